/*
 * Lets the signed-in user type a free-text message and post it to the server along with their
 * name, phone and email, each Base64-encoded. The layout and listeners are built on the first
 * onResume. Tapping the right header area starts ConnectionMail, which posts only when a check
 * page answers exactly ONLINE, then parses the XML reply. The background task stores respPart1 and
 * respPart2 in fields, and onPostExecute reads them on the UI thread to choose a success or error
 * dialog. The back key and the left header both hide the keyboard and finish.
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
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class Oneri2 extends ActivityGroup {

	private LinearLayout top_left, top_right;
	/**
	 * message is read from the field on the UI thread before the task starts; respPart1 and
	 * respPart2 are written in doInBackground and read afterwards in onPostExecute.
	 */
	public String respPart1, respPart2,  message;
	MyTextView tv2;
	ActionEditText etUser;
	private TransparentProgressDialog pd;


	/**
	 * This relative path is appended to MyApplication.path in postMail.
	 */
	private String URL_MAIL = "/send_proposal.php";


	@Override
	public void onBackPressed() {
		hideKeyboard(etUser);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed here, and it always returns true; every other key goes to
		// the superclass, whose result is returned.
		boolean handled = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			{
				hideKeyboard(etUser);
				finish();
				break;
			}
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}

	/**
	 * Layout and listeners are built on the first resume only, so typed text and a shown progress
	 * dialog stay across a pause.
	 */
	@Override
	public void onResume() {
		// now activity visible or become again active
		super.onResume();
		if (etUser == null) {
			setContentView(R.layout.sorun);
			components();
		}
	}

	@Override
	protected void onPause() {
		// Another Activity comes into foreground
		hideKeyboard(etUser);
		super.onPause();

	} // onPause

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	/**
	 * The window token ties the hide request to the window that holds e.
	 */
	private void hideKeyboard(EditText e) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
	}

	private void components() {

		// One progress dialog is created here and reused for every send; it is shown before the
		// task starts and dismissed in onPostExecute.
		pd = new TransparentProgressDialog(this, "LÃ¼tfen bekleyiniz...", true);		
		tv2 = (MyTextView) findViewById(R.id.tv2);
		tv2.setText(getResources().getString(R.string.s117));
		
		etUser = (ActionEditText) findViewById(R.id.etUser);
		etUser.setHint(getResources().getString(R.string.s118));		

		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideKeyboard(etUser);
				finish();
			}
		});		

		top_right = (LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				message = etUser.getText().toString();

				// Input that is only whitespace counts as empty and shows an error dialog instead
				// of sending; when the check passes, the untrimmed text is what gets posted.
				if (message.trim().length() > 0) {
					pd.show();
					// doInBackground ignores the string argument.
					new ConnectionMail().execute("");
				}
				else {
					new SweetAlertDialog(Oneri2.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText(getResources().getString(R.string.s49))
						.setContentText(getResources().getString(R.string.s119))
						.show();
				}
			}
		});

	}

	/**
	 * Blocks on network I/O, so it is called only from ConnectionMail.doInBackground. It sends
	 * four form fields, UTF-8 form-encoded: param1 is "name surname", param2 the phone, param3 the
	 * email and param4 the message, each Base64-encoded by StartMain first. It returns the raw
	 * response body, or "fail" if a ClientProtocolException or IOException is caught.
	 */
	public String postMail() {
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_MAIL);

		String respStr = "fail";
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.name + " "
					+ StartMain.main_user.surname)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.main_user.phone)));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.main_user.email)));
			nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(message)));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			respStr = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return respStr;
	}

	/**
	 * It returns three result strings: "true" when the decoded part1 of the reply is OK, "hata"
	 * when the post returned "fail" or part1 is anything else, and "false" when the check page is
	 * not ONLINE or any exception is thrown.
	 */
	private class ConnectionMail extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			try {
				String link = "http://connectivity-check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// If the 10 s read timeout or the 15 s connect timeout is exceeded, an exception
				// is thrown, caught below, and the result is "false".
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "";
				String data = "";
				// Lines are joined without separators, so a body of "ONLINE" followed by a newline
				// still matches the comparison below.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					Document doc = null;
					NodeList nl = null;
					String xml = postMail();
					if (xml == null || xml.contentEquals("fail"))
						return "hata";
					// Drops everything up to and including the first '>', such as an XML
					// declaration. With no '>', indexOf gives -1 and substring(0) keeps the whole
					// string.
					String respondBody = xml.substring(xml.indexOf(">") + 1);
					doc = parser.getDomElement(respondBody);

					if (doc != null) {
						nl = doc.getElementsByTagName("row");
					}

					// Reset before each parse so a value from an earlier send is not reused; if
					// there are several row elements, the last one's values win.
					respPart1 = "";
					for (int i = 0; i < nl.getLength(); i++) {
						Element e = (Element) nl.item(i);
						respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
						respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
					}
					// The decoded part1 must equal "OK" exactly, case included.
					if (respPart1.contentEquals("OK"))
						return "true";
					else
						return "hata";
				} else
					return "false";

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return "false";
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null)
				pd.dismiss();

			// Both dialogs show respPart2 as their text; only the dialog type and title differ.
			if (result.contentEquals("true")) {
				new SweetAlertDialog(Oneri2.this, SweetAlertDialog.SUCCESS_TYPE)
					.setTitleText(getResources().getString(R.string.s96))
					.setContentText(respPart2)
					.show();
			}
			else {
				new SweetAlertDialog(Oneri2.this, SweetAlertDialog.ERROR_TYPE)
					.setTitleText(getResources().getString(R.string.s54))
					.setContentText(respPart2)
					.show();
			}

		}
	}

}
