/*
 * Lets the user type a suggestion and send it together with their name, phone and email. The first
 * onResume inflates the layout and calls components, which wires the top-left button to close the
 * screen and the top-right button to check the text and start ConnectionMail. That task checks a
 * status page, posts four base64-encoded fields through postMail, and reports the server's part2
 * text in a success or error alert. The keyboard is hidden on back, on the top-left button and on
 * pause.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import android.app.Activity;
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
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class Oneri extends ActivityGroup{

	ActionEditText etUser;

	private TransparentProgressDialog pd;
	/**
	 * Copied from the text box on the UI thread just before ConnectionMail starts, and read by
	 * postMail on its worker thread.
	 */
	public String message;
	
	
	/**
	 * Hold the decoded part1 and part2 of the last row in the latest reply; part2 is the text the
	 * result alert shows.
	 */
	public String respPart1,respPart2;

	private String URL_MAIL = "/send_proposal.php";
	
	private LinearLayout top_left, top_right;

	MyTextView tv2;

	@Override
	public void onBackPressed() {
		hideKeyboard(etUser);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideKeyboard(etUser);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onResume() {		
		super.onResume();		
		// The layout and views are built on the first resume only, so text typed before a pause
		// and a progress dialog shown during a send stay.
		if(etUser == null) {
			setContentView(R.layout.sorun);
			
			components();
		}
	}
	

	@Override
	protected void onPause() {
		// etUser exists here because the first onResume runs components before any pause.
		hideKeyboard(etUser);
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Asks the input method manager to close the soft keyboard for the window that holds the given
	 * field.
	 */
	private void hideKeyboard(final EditText et) {
        InputMethodManager imm= (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }
	
	private void components(){
		pd = new TransparentProgressDialog(Oneri.this, "L\u00c3\u00bctfen bekleyiniz...", true);
		
		tv2 = (MyTextView) findViewById(R.id.tv2);
		tv2.setText(getResources().getString(R.string.s117));
		
		etUser = (ActionEditText) findViewById(R.id.etUser);
		etUser.setHint(getResources().getString(R.string.s118));
		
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
				
				// Text made only of whitespace counts as empty and shows the error alert instead
				// of sending; when text is sent, it is the untrimmed version.
				if(message.trim().length()>0){
					pd.show();		
					new ConnectionMail().execute("");		
				}
				else{
					new SweetAlertDialog(Oneri.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.s49))
                    .setContentText(getResources().getString(R.string.s119))
                    .show();
				}
			}
		});
	}
	
	/**
	 * Blocking POST from ConnectionMail's worker thread. It sends the full name (name and surname
	 * joined by a space), phone, email and message as param1 to param4, each base64-encoded, and
	 * returns the body or "fail".
	 */
	public String postMail() {
		String response = "fail";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path+URL_MAIL);
		
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.name+" "+StartMain.main_user.surname)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.main_user.phone)));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.main_user.email)));
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(message)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

			// Execute HTTP Post Request
			HttpResponse responseHttp = httpclient.execute(httppost);
			response = EntityUtils.toString(responseHttp.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			response = "fail";
			e.printStackTrace();
		} catch (IOException e) {
			response = "fail";
			e.printStackTrace();
		}

		return response;
	}

	private class ConnectionMail extends AsyncTask<String, Void, String> {
		@Override 
		protected String doInBackground(String... args) {		
			
			// Returns "true" only when the reply's part1 is OK, "hata" for any other part1 or a
			// failed post, and "false" when the status page is not ONLINE or anything throws.
			String result = "false";
			  
			try {
				String link = "http://status-check.example/check_con.php";         
				URL url = new URL( link );
    			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    			
    			conn.setReadTimeout(10000);// Milliseconds
    			conn.setConnectTimeout(15000);// Milliseconds
    			conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "", data = "";
				
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				
				if(webPage.contentEquals("ONLINE")){
					XMLParser parser = new XMLParser();
		        	NodeList nl=null;
					String xml = postMail();

					if(xml!=null&&!xml.contentEquals("fail")){
						// Drops the text up to and including the first ">" so that only the part
						// after it is passed to the DOM parser.
						String responseBody = xml.substring(xml.indexOf(">")+1);
			        	Document doc = parser.getDomElement(responseBody);
			        	        	
			        	if(doc!=null)
			        	    nl = doc.getElementsByTagName("row");
			        	
						respPart1 = "";
						// When several rows come back, both fields end up holding the last row's
						// values.
						for (int i = 0; i < nl.getLength(); i++) {
				            Element e = (Element) nl.item(i);
				            respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
				            respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
				        }
						
						if(respPart1.contentEquals("OK")){
							result = "true";
						}
						else{
							result = "hata";
						}
					}
					else{
						result = "hata";
					}
				}
				else{
					result = "false";
				}
			}
			catch(Exception e){e.printStackTrace();}

			return  result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(pd != null){
				pd.dismiss();
			}
			// Both alerts show respPart2 as their body. When no reply was parsed, it holds
			// whatever an earlier send left there, or null if there was none.
			if(result.contentEquals("true")){
				new SweetAlertDialog(Oneri.this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(getResources().getString(R.string.s96))
                .setContentText(respPart2)
                .show();
			}
			else{
				new SweetAlertDialog(Oneri.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getResources().getString(R.string.s54))
                .setContentText(respPart2)
                .show();
			}
		}	
	}
	
}
