/*
 * Lets the user send a written message, with an optional subject, to the friend held in
 * Arkadaslar2.selected_item. The layout is built on the first onResume. Tapping the top-right bar
 * copies the form into the message and konu fields and starts ConnectionMail. That task first
 * requires a status page to answer exactly "ONLINE", then calls postMail and parses the XML reply
 * into respPart1 and respPart2. onPostExecute then shows a success or error dialog, using
 * respPart2 as the dialog text in both cases.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import android.app.ActivityGroup;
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
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.ActionEditText;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class Eposta2 extends ActivityGroup {
	ActionEditText etUser;
	EditText et_konu;
	private LinearLayout top_left,top_right;
	private TransparentProgressDialog pd;
	/**
	 * Set by the send click on the UI thread and read by postMail on the worker thread.
	 */
	public String message;
	/**
	 * Starts empty, so a blank subject field posts an empty param6.
	 */
	public String konu="";
	public String respPart1;
	public String respPart2;
	/**
	 * Relative path, appended to MyApplication.path when the POST is built.
	 */
	private String URL_MAIL="/send_friend_mail.php";
	@Override
	public void onBackPressed()
	{
		hideKeyboard(etUser);
		finish();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret=false;
        // The back key is consumed here so that the keyboard is hidden before the screen closes.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	hideKeyboard(etUser);
        	finish();
            ret=true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }
	@Override
	public void onResume() {
		super.onResume();
		// etUser is only null before the first resume, so the layout is inflated once; later
		// resumes keep the views and any text already typed.
		if(etUser == null) {
			setContentView(R.layout.mail);
			components();
		}
	}
	@Override
	protected void onPause() {
		// onResume always runs before onPause, so etUser has already been assigned when this runs.
		hideKeyboard(etUser);
		super.onPause();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
	private void hideKeyboard(EditText et) {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	private void components() {
		// One dialog per built layout; ConnectionMail.onPostExecute dismisses this same instance.
		pd=new TransparentProgressDialog(this, "L\u00c3\u00bctfen bekleyiniz...", true);
		etUser = (ActionEditText) findViewById(R.id.etUser);
		et_konu=(EditText) findViewById(R.id.et_konu);
		top_left =(LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(etUser);
				finish();
			}
		});
		top_right=(LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				message=etUser.getText().toString();
				// The subject is copied only if it is non-blank after trimming, and the untrimmed
				// text is what gets sent.
				if(et_konu.getText().toString().trim().length()>0){
					konu=et_konu.getText().toString();
				}
				// A blank message shows the form error dialog and sends no request.
				if(message.trim().length()>0){
					pd.show();
					// The "" argument is not read by doInBackground.
					new ConnectionMail().execute("");
				}
				else{
					new SweetAlertDialog(Eposta2.this,SweetAlertDialog.ERROR_TYPE)
							.setTitleText("FORM HATASI !")
							.setContentText("L\u00c3\u00bctfen iletmek istedi\u00c4\u0178iniz sorun ile ilgli a\u00c3\u00a7\u00c4\u00b1klama giriniz...")
							.show();
				}
			}
		});
	}
	 /**
	  * Runs on the worker thread from doInBackground. Each value is base64-encoded with
	  * StartMain.base64Encode before form encoding, and param2 joins name and surname with a
	  * space. Returns the raw response body, or "fail" if a protocol or I/O exception occurs.
	  */
	 public String postMail()
	 {
		 String respBody="";
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httppost = new HttpPost(MyApplication.path+URL_MAIL);
		    try {
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.main_user.name+" "+StartMain.main_user.surname)));
		        nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.main_user.phone)));
		        nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(StartMain.main_user.email)));
		        nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(message)));
		        nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(konu)));
		        nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(Arkadaslar2.selected_item.getEmail())));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,  "utf-8"));
				// Execute HTTP Post Request
		        HttpResponse response = httpclient.execute(httppost);
		        respBody =  EntityUtils.toString(response.getEntity(), "UTF-8");
		    } catch (ClientProtocolException e) {e.printStackTrace();respBody="fail";} 
		    catch (IOException e) {respBody="fail";e.printStackTrace();}
		    return respBody;
	 }
	 /**
	  * Returns "true" when the reply's part1 is "OK", "hata" for a failed POST or any other part1,
	  * and "false" when the status check fails or anything throws.
	  */
	 private class ConnectionMail extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... args) {
				String ret="false";
				try
				{
					String link="http://vendor-one.example/check_con.php";
					URL url = new URL(link);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(10000 );
					conn.setConnectTimeout(15000 );
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					
					conn.connect();
					InputStream is = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String data = ""; 
					String webPage = "";
				    // Lines are joined without separators, so a body of "ONLINE" plus a trailing
				    // newline still matches below.
				    while ((data = reader.readLine()) != null) {
				        webPage += data;
				    }
					if(webPage.contentEquals("ONLINE"))
					{
						XMLParser parser =new XMLParser();
						NodeList nl = null;
						 String xml=postMail();
						 if(xml!=null && !xml.contentEquals("fail")){
							 // Drops everything up to and including the first '>'. For example,
							 // "<?xml version=\"1.0\"?><rows>…" becomes "<rows>…". With no '>',
							 // indexOf gives -1 and the whole string is kept.
							 String responseBody=xml.substring(xml.indexOf(">")+1);
							 Document doc = parser.getDomElement(responseBody);
					         if (doc != null) {nl = doc.getElementsByTagName("row");}
							      respPart1 = "";
							      // If there are several rows, only the values from the last row
							      // remain.
							      for (int i = 0; i < nl.getLength(); i++) {
										Element e = (Element) nl.item(i);
										respPart1=StartMain.base64Decode(parser.getValue(e, "part1"));
										respPart2=StartMain.base64Decode(parser.getValue(e, "part2"));
								  }
							      if(respPart1.contentEquals("OK")){
							    	  ret="true";
							    	  
							      }
							      else{ret="hata";}
						 }
						 else{ret="hata";}
					  }
	    			else{ret="false";}		
				}
	    	 catch(Exception ex){ret="false";}
				return ret;
			}
			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread after doInBackground has set respPart2, which fills the
				// dialog body for both outcomes.
				if (pd != null){pd.dismiss();}
				if(result.contentEquals("true")){
					new SweetAlertDialog(Eposta2.this,SweetAlertDialog.SUCCESS_TYPE)
					.setTitleText("G\u00c3\u00b6nderim Ba\u00c5\u0178ar\u00c4\u00b1l\u00c4\u00b1 '")
					.setContentText(respPart2).show();
				}
				else
				{
					new SweetAlertDialog(Eposta2.this,SweetAlertDialog.ERROR_TYPE)
					.setTitleText("Hata Olu\u00c5\u0178tu !")
					.setContentText(respPart2).show();

				}
				
			}	
		}
}
