/*
 * Validates the form on the UI thread, then runs Connection in the background. Connection posts
 * the credentials plus location and device data through send and turns the reply into a USER. On
 * success the user is stored in StartMain.main_user and in prefs as Gson JSON, and the screen
 * finishes. A server refusal shows the server's text when it has one, and any other failure shows
 * a connection error. send also serves PasswordChange, and parts also serves UploadActivity.
 */
package cy.brirovex.mobilestore.app.user;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;

import cy.brirovex.mobilestore.MyApplication;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.USER;
import cy.brirovex.mobilestore.app.StartMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

/**
 * Sign-in with e-mail and password against regis.php (the same post as StartMain's auto sign-in).
 * Returns RESULT_OK with "mes" = "ok" after a sign-in, or "new" when the user chooses to sign up.
 */
public class Login extends Activity {

	EditText et_mail, et_pass;
	/**
	 * mail and pass are captured on the click and read by params() on the background thread;
	 * respPart2 holds the reply's second part for the error dialog.
	 */
	String mail, pass, respPart2;
	private TransparentProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		pd = new TransparentProgressDialog(Login.this, "Lütfen bekleyiniz...", true);

		et_mail = (EditText) findViewById(R.id.et_mail);
		et_pass = (EditText) findViewById(R.id.et_pass);

		Button btn_giris = (Button) findViewById(R.id.btn_giris);
		btn_giris.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The e-mail is trimmed but the password is taken as typed, so spaces count toward
				// its length.
				mail = et_mail.getText().toString().trim();
				pass = et_pass.getText().toString();
				// Checks run in order and the first failing one wins: empty fields, then e-mail
				// format, then length. A 5-character password such as "abc12" is rejected.
				if (mail.contentEquals("") || pass.contentEquals("")) {
					error(getResources().getString(R.string.s49), getResources().getString(R.string.s161));
				} else if (!Account.isValidEmail(mail)) {
					error(getResources().getString(R.string.s157), getResources().getString(R.string.s158));
				} else if (pass.length() < 6) {
					error(getResources().getString(R.string.s49), getResources().getString(R.string.scr_sifre_kisa));
				} else {
					// The progress dialog stays up until onPostExecute dismisses it.
					pd.show();
					new Connection().execute("");
				}
			}
		});

		TextView tv_yeni = (TextView) findViewById(R.id.tv_yeni);
		tv_yeni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("mes", "new");
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});
	}

	private void error(String title, String text) {
		new SweetAlertDialog(Login.this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(title)
				.setContentText(text)
				.show();
	}

	private List<NameValuePair> params() {
		// Without a location fix, lat and lon stay 0.0 and are sent as "0.0", with empty city
		// fields.
		double lat = 0.0, lon = 0.0;
		String city = "", sub_city = "";
		GPSTracker gps = new GPSTracker(this);
		if (gps.canGetLocation()) {
			lat = gps.getLatitude();
			lon = gps.getLongitude();
			try {
				// Only one address is requested; a null admin or sub-admin area becomes "" so
				// every parameter is a string.
				List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(lat, lon, 1);
				if (addresses.size() > 0) {
					city = addresses.get(0).getAdminArea() != null ? addresses.get(0).getAdminArea() : "";
					sub_city = addresses.get(0).getSubAdminArea() != null ? addresses.get(0).getSubAdminArea() : "";
				}
			} catch (IOException e) {
				// A geocoder failure keeps the coordinates but leaves city and sub_city empty.
				e.printStackTrace();
			}
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Each value is base64-encoded with StartMain.base64Encode before form encoding; the
		// device id goes out as both param7 and param13.
		nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(mail)));
		nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(pass)));
		nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(lat + "")));
		nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(lon + "")));
		nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(city)));
		nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(sub_city)));
		nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode(StartMain.android_id)));
		nameValuePairs.add(new BasicNameValuePair("param8", StartMain.base64Encode("A")));
		nameValuePairs.add(new BasicNameValuePair("param10", StartMain.base64Encode(Build.MANUFACTURER + " " + Build.MODEL)));
		nameValuePairs.add(new BasicNameValuePair("param12", StartMain.base64Encode(Build.VERSION.RELEASE)));
		nameValuePairs.add(new BasicNameValuePair("param13", StartMain.base64Encode(StartMain.android_id)));
		nameValuePairs.add(new BasicNameValuePair("param14", StartMain.base64Encode(StartMain.version != null ? StartMain.version : "")));
		nameValuePairs.add(new BasicNameValuePair("param15", StartMain.base64Encode(MyApplication.language_id)));
		return nameValuePairs;
	}

	/**
	 * The screens' check-then-post: checkUrl must answer "ONLINE" (and XMLParser.isOnline()), then
	 * the params go to MyApplication.path + path. Returns parts() of the reply, or null
	 * when offline. Blocking.
	 */
	static String[] send(String checkUrl, String path, List<NameValuePair> nameValuePairs) throws IOException {
		// Connect timeout is 15 s and read timeout is 10 s; a timeout surfaces as an IOException
		// to the caller.
		HttpURLConnection conn = (HttpURLConnection) new URL(checkUrl).openConnection();
		conn.setReadTimeout(10000);
		conn.setConnectTimeout(15000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		String webPage = "", data;
		// readLine strips line breaks, so "ONLINE" followed by a newline still matches exactly;
		// any other text, including extra spaces, counts as offline.
		while ((data = reader.readLine()) != null) {
			webPage += data;
		}
		if (!webPage.contentEquals("ONLINE") || !XMLParser.isOnline()) {
			return null;
		}
		HttpPost httppost = new HttpPost(MyApplication.path + path);
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		return parts(EntityUtils.toString(new DefaultHttpClient().execute(httppost).getEntity(), "UTF-8"));
	}

	/**
	 * part1 to part4 (base64-decoded) of the last row of a reply envelope.
	 */
	static String[] parts(String xml) {
		XMLParser parser = new XMLParser();
		// Everything up to the first '>' is dropped, such as an XML declaration; if there is none,
		// indexOf is -1 and substring(0) keeps the whole text.
		Document doc = parser.getDomElement(xml.substring(xml.indexOf(">") + 1));
		NodeList nl = doc.getElementsByTagName("row");
		String[] parts = new String[4];
		// Each row overwrites the array, so with two rows the second row's values are returned;
		// with no rows, all four entries stay null.
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			parts[0] = StartMain.base64Decode(parser.getValue(e, "part1"));
			parts[1] = StartMain.base64Decode(parser.getValue(e, "part2"));
			parts[2] = StartMain.base64Decode(parser.getValue(e, "part3"));
			parts[3] = StartMain.base64Decode(parser.getValue(e, "part4"));
		}
		return parts;
	}

	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String result = "false";
			try {
				String[] parts = send("http://connection-check.example/check_con.php", "/account_panel/regis.php", params());
				if (parts != null) {
					respPart2 = parts[1];
					if (parts[0].contentEquals("OK")) {
						// The brackets are escaped because an unescaped "[#]" is a regex character
						// class that matches a lone '#'.
						String[] customer_info = respPart2.split("\\[#\\]");
						int key = 0;
						// Fields are taken in order, and missing ones become "". For example,
						// "5[#]a[#]b" gives id "5", name "a", surname "b" and an empty email,
						// phone, city and photo. The password is the typed one, and the seventh
						// field becomes the photo.
						USER user = new USER(
								customer_info.length > key ? customer_info[key++] : "",
								customer_info.length > key ? customer_info[key++] : "",
								customer_info.length > key ? customer_info[key++] : "",
								customer_info.length > key ? customer_info[key++] : "",
								customer_info.length > key ? customer_info[key++] : "",
								customer_info.length > key ? customer_info[key++] : "",
								pass,
								customer_info.length > key ? customer_info[key++] : "");
						user.setProfile(parts[2]);
						user.setChat(parts[3]);
						StartMain.main_user = user;
						// commit writes synchronously; this runs on the background thread.
						getSharedPreferences("myPrefs", MODE_PRIVATE).edit().putString("USER", new Gson().toJson(user)).commit();
						result = "true";
					} else {
						result = "hata";
					}
				}
			} catch (Exception e) {
			}
			// Any exception, including a null part1 from a reply without rows, leaves result
			// "false"; "false" also stands for an offline check.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result.contentEquals("true")) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("mes", "ok");
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			} else if (result.contentEquals("hata")) {
				// Shows the server's second part when it is non-empty, else a generic sign-in
				// error text.
				error(getResources().getString(R.string.scr_giris_hata),
						respPart2 != null && respPart2.length() > 0 ? respPart2 : getResources().getString(R.string.scr_giris_hata_info));
			} else {
				// Offline or failed request: shows a generic connection error.
				error(getResources().getString(R.string.s16), getResources().getString(R.string.s17));
			}
		}
	}
}
