/*
 * Lets the user write a message with an optional subject and send it through a server endpoint to
 * the friend held in Arkadaslar.selected_item. The layout is inflated on the first resume, while
 * etUser is still null, and components() wires the back and send buttons. The send button copies
 * the message and subject into fields; if the message is not blank it starts ConnectionMail. That
 * task runs a connectivity check, calls postMail and reads part1 and part2 from the XML reply.
 * onPostExecute shows a success or error dialog whose text is part2.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import cy.brirovex.mobilestore.MyApplication;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.StartMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.ActionEditText;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class Eposta extends Activity
{
	/**
	 * Appended to MyApplication.path to form the POST URL in postMail.
	 */
	private String URL_MAIL = "/send_friend_mail.php";

	private LinearLayout top_left, top_right;
	
	/**
	 * respPart1 decides success (it must be "OK"); respPart2 is the server text shown in the
	 * result dialog.
	 */
	public String respPart1;
	public String respPart2;
	public String message;
	/**
	 * Starts as "" and is overwritten only by a non-blank subject, so after one non-blank subject,
	 * clearing the field still sends the earlier value.
	 */
	public String konu = "";
	ActionEditText etUser;
	EditText et_konu;
	private TransparentProgressDialog pd;

	public void onBackPressed() {
		hideKeyboard(etUser);
		finish();
		return;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideKeyboard(etUser);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    

	/**
	 * The layout is inflated only once, detected by etUser being null, so typed text is kept
	 * across pause and resume.
	 */
	public void onResume() {
		super.onResume();
		if(etUser == null) {
			setContentView(R.layout.mail);
			components();
		}
	}

    @Override
    protected void onPause() 
    {
		hideKeyboard(etUser);
        super.onPause();
    }
    

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Hides the soft keyboard using the edit text's window token.
	 */
	private void hideKeyboard(EditText et)
	{
		 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	private void components()
	{
		// Created once here; shown before each send and dismissed in onPostExecute.
		pd = new TransparentProgressDialog(Eposta.this, "L\u00c3\u00bctfen bekleyiniz...", true);
		etUser = (ActionEditText)findViewById(R.id.etUser);
		et_konu = (EditText)findViewById(R.id.et_konu);
		
		top_left = (LinearLayout)findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard(etUser);
				finish();
			}
		});
		
		top_right = (LinearLayout)findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				message = etUser.getText().toString();
				if(et_konu.getText().toString().trim().length() > 0)
				{
					konu = et_konu.getText().toString();
				}
				// A blank or whitespace-only message shows the form error dialog and sends
				// nothing.
				if(message.trim().length() > 0)
				{
					pd.show();
					new ConnectionMail().execute("");
				} else
				{
					new SweetAlertDialog(Eposta.this, SweetAlertDialog.ERROR_TYPE)
					.setTitleText("FORM HATASI !")
					.setContentText("L\u00c3\u00bctfen iletmek istedi\u00c4\u0178iniz sorun ile ilgli a\u00c3\u00a7\u00c4\u00b1klama giriniz...")
					.show();
				}
			}
		});
		
	}
   


	private class ConnectionMail extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String...params)
		{
			try {
				String link = "http://netcheck-two.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000); // milliseconds
				conn.setConnectTimeout(15000); // milliseconds
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data1 = null;
				String webPage = "";
				while(( data1 = reader.readLine()) != null) {
					webPage += data1;
				}
				reader.close();
				conn.disconnect();

				// Same exact "ONLINE" check as the other screens; any other body returns "false"
				// without posting.
				if(webPage.contentEquals("ONLINE"))
				{
					XMLParser parser = new XMLParser();
					NodeList nl = null;
					String xml = postMail();
					if(xml == null || xml.contentEquals("fail")) return "hata";
					else
					{
						// Cuts off everything up to the first '>', such as an XML declaration,
						// before DOM parsing.
						String responseBody = xml.substring(xml.indexOf(">") + 1);
						
						Document doc = parser.getDomElement(responseBody);
						if(doc!=null) nl = doc.getElementsByTagName("row");
						respPart1 = "";
						// With several rows, each pass overwrites both parts, so the last row
						// wins.
						for (int i = 0; i < nl.getLength(); i++)
						{
							Element e = (Element) nl.item(i);
							respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
							respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
						}

						// Only an exact "OK" counts as success; any other decoded value gives
						// "hata".
						if(respPart1.contentEquals("OK")) return "true";
						else return "hata";
					}
				} else return "false";
			} catch (Exception e) {
				return "false";
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			// When the task ends before parsing ("false", or "hata" from postMail), respPart2
			// still holds whatever the last parsed reply set, or null if there was none.
			if(pd!=null) pd.dismiss();
			if(result.contentEquals("true"))
			{
				new SweetAlertDialog(Eposta.this, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText("G\u00c3\u00b6nderim Ba\u00c5\u0178ar\u00c4\u00b1l\u00c4\u00b1 '")
				.setContentText(respPart2)
				.show();
			}
			else
			{
				new SweetAlertDialog(Eposta.this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText("Hata Olu\u00c5\u0178tu !")
				.setContentText(respPart2)
				.show();
			}
		}

	}





	/**
	 * Posts six base64-encoded form fields: the sender's "name surname", phone, email, the message
	 * and the subject, with the recipient email from Arkadaslar.selected_item as param1. Returns
	 * the raw body, or "fail" on a protocol or I/O error.
	 */
	public String postMail()
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_MAIL);
		String resp = "";
		try
		{  
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.main_user.name + " " + StartMain.main_user.surname)));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.main_user.getPhone())));
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(StartMain.main_user.email)));
			nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(message)));
			nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(konu)));
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(Arkadaslar.selected_item.getEmail())));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			resp = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		}
		catch(ClientProtocolException e){e.printStackTrace(); resp = "fail";} 
		catch (IOException e){e.printStackTrace(); resp = "fail";}
		return resp;
	}


}
