/*
 * Startup screen that decides where the app goes first. onCreate loads preferences, any saved user
 * and a best-effort location, then runs Connection, which checks a status URL and fetches intro
 * data (slides in part1, a flag in part2, a version in part3). Its result leads to UpdateApp,
 * Repair, a retry dialog, an automatic sign-in of the stored user through ConnectionLogin and
 * post(), or start(). start() obtains READ_PHONE_STATE where needed and then shows the welcome
 * pager or Login. onActivityResult handles what Login (1), NewUser (2) and request 3 return,
 * keeping the "welcome" preference and the static welcome field in step before opening Start,
 * showing welcome again or finishing.
 */
package cy.brirovex.mobilestore.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.viewpagerindicator.CirclePageIndicator;

import cy.brirovex.mobilestore.MyApplication;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.Repair;
import cy.brirovex.mobilestore.USER;
import cy.brirovex.mobilestore.UpdateApp;
import cy.brirovex.mobilestore.app.user.Login;
import cy.brirovex.mobilestore.app.user.NewUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.HttpEntity;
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

import tr.brirovex.classes.ChatMenuItem;
import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class StartMain extends FragmentActivity {

	/**
	 * Request code for the READ_PHONE_STATE prompt raised from start(); onRequestPermissionsResult
	 * follows it with the welcome-or-login choice, while code 11, used on the automatic sign-in
	 * path, only refreshes android_id.
	 */
	private static final int REQUEST_READ_PHONE_STATE = 10;
	public String[] slider_images, iletisim, onemliGunler, login_user_info,
			ozelHediye, part1;
	public String part2, part3, anketLink;
	public static PackageInfo pInfo;
	/**
	 * Restored from the JSON stored under "USER" in onCreate and null when nothing is stored;
	 * post() sends its email and pass, and ConnectionLogin copies pass into the refreshed user.
	 */
	public static USER main_user;
	/**
	 * welcome mirrors the "welcome" preference as "yes" or "no"; version is the installed
	 * versionName that Connection compares with part3.
	 */
	public static String version, ear_point, welcome, hakkimizda_text;
	public static String[] hakkimizda_slider;
	private boolean showWelcome;
	/**
	 * Shown in onCreate and before each network task, then dismissed in start() and in the
	 * onPostExecute branches, so every path that leaves the spinner must close it.
	 */
	private TransparentProgressDialog pd;
	public static ChatMenuItem selected_chat_item;
	SharedPreferences myPrefs;
	/**
	 * Static editor on the "myPrefs" file; ConnectionLogin also writes and commits through it from
	 * its background thread.
	 */
	public static SharedPreferences.Editor e;
	private double lat;
	private double lon;
	/**
	 * Filled in onCreate from the geocoder's admin and sub-admin area, and left "" when there is
	 * no location, no address or a geocoder IOException; post() sends them as param5 and param6.
	 */
	private String city = "";
	private String sub_city = "";

	private ViewPager mJazzy;

	private Dialog welcomeDialog;

	/**
	 * Keeps this default until getDeviceId runs, which only happens once READ_PHONE_STATE is
	 * granted or the device predates Marshmallow.
	 */
	public static String android_id = "NOT_PERMITED";
	public static boolean badgeFlag = false;

	private GPSTracker gps;

	/**
	 * Appended to MyApplication.path by getStart().
	 */
	final String URL_START = "/get_intro_screen_items.php";
	private int STORAGE_PERMISSION_CODE = 23;

	/**
	 * Order matters: version needs pInfo, welcome and main_user need the preferences, and pd must
	 * exist before Connection so its callbacks can dismiss it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		myPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Everything from here on reads and writes the private "myPrefs" file, the one the static
		// editor e also commits to.
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		e = myPrefs.edit();

		version = pInfo.versionName;

		// With no stored value the default "yes" makes a first run show the welcome pager.
		welcome = myPrefs.getString("welcome", "yes");

		gps = new GPSTracker(this);
		if (gps.canGetLocation()) {
			lat = gps.getLatitude();
			lon = gps.getLongitude();

			Geocoder geocoder;
			List<Address> addresses;
			geocoder = new Geocoder(this, Locale.getDefault());
			try {
				// Asks for at most one address and only that first match is read.
				addresses = geocoder.getFromLocation(lat, lon, 1);
				if (addresses.size() > 0) {
					city = addresses.get(0).getAdminArea() != null ? addresses
							.get(0).getAdminArea() : "";
					sub_city = addresses.get(0).getSubAdminArea() != null ? addresses
							.get(0).getSubAdminArea() : "";
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		Gson gson = new Gson();
		// ConnectionLogin stores null here after a refused sign-in, so the next launch finds no
		// user and skips the automatic sign-in.
		String json = myPrefs.getString("USER", null);
		if (json != null) {
			main_user = gson.fromJson(json, USER.class);
		}

		pd = new TransparentProgressDialog(this,
				getResources().getString(R.string.s16), true);
		pd.show();

		// The argument is not read by doInBackground.
		new Connection().execute("IMAGE_IDS");
	}

	private void components() {
	}

	/**
	 * finish() removes this screen, so going back from UpdateApp does not return here; openRepair
	 * and startMenu do the same.
	 */
	private void openUpdateApp() {
		Intent i = new Intent(this, UpdateApp.class);
		startActivity(i);
		finish();
	}

	private void openRepair() {
		Intent i = new Intent(this, Repair.class);
		// part2 holds whatever text the server sent when it was not "NO", passed on as the
		// "message" extra.
		i.putExtra("message", part2);
		startActivity(i);
		finish();
	}

	@SuppressLint("NewApi")
	public String getDeviceId(Context context) {
		String id = ((TelephonyManager) context.getSystemService(TELEPHONY_SERVICE))
				.getDeviceId();

		// Fallback..
		if (id == null) {
			id = Build.SERIAL;
		}
		return id;
	}

	/**
	 * Runs on Connection's background thread; posts the base64 language id as param4 and returns
	 * the response body, or "fail" on a protocol or IO error, which Connection turns into "bos".
	 */
	public String getStart() {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(
				MyApplication.path + URL_START);

		String response;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("param4", base64Encode(MyApplication.language_id)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse execute = httpclient.execute(httppost);

			HttpEntity entity = execute.getEntity();

			response = EntityUtils.toString(entity, HTTP.UTF_8);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			response = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			response = "fail";
		}

		return response;
	}

	/**
	 * Dismisses pd, sets showWelcome, then on Marshmallow and later grants the permission before
	 * choosing welcome or Login; when a prompt is raised the choice is made later in
	 * onRequestPermissionsResult.
	 */
	public void start() {
		pd.dismiss();

		// Any stored value other than "yes", including "no", means no welcome dialog.
		if (welcome.contentEquals("yes")) {
			showWelcome = true;
		} else if (welcome.contentEquals("no")) {
			showWelcome = false;
		} else {
			showWelcome = false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Marshmallow+
			int hasPhoneStatePermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE);

			if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
				// This is true after an earlier refusal, so an explanation dialog comes before the
				// system prompt is raised again.
				if (ActivityCompat.shouldShowRequestPermissionRationale(
						this, Manifest.permission.READ_PHONE_STATE)) {
					final MaterialDialog mMaterialDialog = new MaterialDialog(
							this);
					mMaterialDialog
							.setTitle(
									getResources().getString(R.string.s10))
							.setMessage(
									getResources().getString(R.string.s11))
							.setPositiveButton(
									getResources().getString(R.string.s12),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
											ActivityCompat
													.requestPermissions(
															StartMain.this,
															new String[] { Manifest.permission.READ_PHONE_STATE },
															REQUEST_READ_PHONE_STATE);
										}
									}).show();

				} else {
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.READ_PHONE_STATE }, REQUEST_READ_PHONE_STATE);
				}
			} else {
				android_id = getDeviceId(StartMain.this);
				if (showWelcome) {
					welcome();
				} else {
					Intent i = new Intent(StartMain.this, Login.class);
					// Login reports back to onActivityResult under request code 1.
					startActivityForResult(i, 1);
				}
			}
		} else {
			// Pre-Marshmallow
			android_id = getDeviceId(StartMain.this);
			if (showWelcome) {
				welcome();
			} else {
				Intent i = new Intent(StartMain.this, Login.class);
				startActivityForResult(i, 1);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case REQUEST_READ_PHONE_STATE: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Only after a grant is the real device id read; the path then continues exactly
				// as in start().
				android_id = getDeviceId(StartMain.this);
				if (showWelcome) {
					welcome();
				} else {
					Intent i = new Intent(StartMain.this, Login.class);
					startActivityForResult(i, 1);
				}
			} else {
				// A refusal offers a retry that asks again, or a negative button that continues
				// with android_id unchanged.
				final MaterialDialog mMaterialDialog = new MaterialDialog(this);
				mMaterialDialog
						.setTitle(getResources().getString(R.string.s10))
						.setMessage(getResources().getString(R.string.s11))
						.setPositiveButton(
								getResources().getString(R.string.s12),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										ActivityCompat
												.requestPermissions(
														StartMain.this,
														new String[] { Manifest.permission.READ_PHONE_STATE },
														REQUEST_READ_PHONE_STATE);
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.s15),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										if (showWelcome) {
											welcome();
										} else {
											Intent i = new Intent(
													StartMain.this, Login.class);
											startActivityForResult(i, 1);
										}
									}
								}).show();
			}

			break;
		}
		case 11: {
			// Asked while the stored user signs in: that sign-in goes on to the next screen.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				android_id = getDeviceId(StartMain.this);
			}
			break;
		}
		}
	}

	/**
	 * Builds a full-screen dialog where Login opens Login (request 1) and Skip opens NewUser
	 * (request 2), and turns part1 into pager pages; part1 must already be filled by Connection.
	 */
	private void welcome() {

		welcomeDialog = new Dialog(StartMain.this,
				android.R.style.Theme_Black_NoTitleBar);
		welcomeDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		welcomeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		welcomeDialog.setContentView(R.layout.welcome);
		welcomeDialog.setCancelable(true);
		welcomeDialog.setCanceledOnTouchOutside(false);

		welcomeDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				// Back closes the whole activity, and returning true consumes every key, not only
				// back.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return true;
			}
		});

		MyTextView tv_version = (MyTextView) welcomeDialog
				.findViewById(R.id.tv_version);
		tv_version.setText("v" + (version));

		Button btnLogin = (Button) welcomeDialog.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				welcomeDialog.dismiss();

				Intent i = new Intent(StartMain.this, Login.class);
				startActivityForResult(i, 1);
			}
		});
		Button btnSkip = (Button) welcomeDialog.findViewById(R.id.btnSkip);
		btnSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				welcomeDialog.dismiss();

				Intent i = new Intent(StartMain.this, NewUser.class);
				startActivityForResult(i, 2);
			}
		});

		// Each part1 entry is "title[#]description[#]picture"; missing pieces become "", so
		// "Hi[#]Text" gives title "Hi", description "Text" and picture "".
		titles = new String[part1.length];
		descriptions = new String[part1.length];
		pictures = new String[part1.length];
		String[] sp;
		for (int i = 0; i < part1.length; i++) {
			sp = part1[i].split("\\[#\\]");
			titles[i] = sp[0];
			descriptions[i] = sp.length > 1 ? sp[1] : "";
			pictures[i] = sp.length > 2 ? sp[2] : "";
		}

		mJazzy = (ViewPager) welcomeDialog.findViewById(R.id.jazzy_pager);
		mJazzy.setAdapter(new pageAdapter());

		CirclePageIndicator circleIndicator = (CirclePageIndicator) welcomeDialog.findViewById(R.id.indicator);
		circleIndicator.setViewPager(mJazzy);

		// A limit equal to the page count keeps every page alive, so the pager never destroys and
		// rebuilds a slide while swiping.
		mJazzy.setOffscreenPageLimit(pictures.length);

		welcomeDialog.show();
	}

	/**
	 * Background check and intro fetch; doInBackground returns "true", "version", "repair",
	 * "hata", "bos" or "false", and onPostExecute routes the screen on that word.
	 */
	private class Connection extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String result = "false";

			try {
				String link = MyApplication.online;

				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Read times out after 10 s and connect after 15 s; either raises an exception
				// that yields "false".
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String webPage = "", data = "";
				// Lines are joined without separators, so the body must be exactly "ONLINE" once
				// line breaks are removed.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					String responseBody = getStart();

					if (responseBody != null && !responseBody.contentEquals("fail")) {

						// Drops everything up to and including the first '>', so a body starting
						// "<?xml version="1.0"?><rows>" is parsed from "<rows>".
						String xml = responseBody.substring(responseBody
								.indexOf(">") + 1);

						Element e;
						NodeList nl;
						String temp;

						Document doc = parser.getDomElement(xml); // getting DOM

						nl = doc.getElementsByTagName("row");

						if (nl != null) {
							// Each field is base64-decoded; with several rows the last row's
							// values are the ones kept.
							for (int i = 0; i < nl.getLength(); i++) {
								e = (Element) nl.item(i);

								part3 = base64Decode(parser.getValue(e, "part3"));
								part2 = base64Decode(parser.getValue(e, "part2"));
								temp = base64Decode(parser.getValue(e, "part1"));

								// "[##]" separates slides, so "A[#]a[##]B[#]b" gives two entries.
								part1 = temp.split("\\[##\\]");

							}

							// part2 "NO" with part3 equal to version gives "true", e.g. 1.3
							// against 1.3; "NO" with part3 1.2 against 1.3 gives "version"; any
							// other part2, "" included, gives "repair".
							if (!part2.contentEquals("") && part2.contentEquals("NO")) {
								if (part3.contentEquals(version))
									result = "true";
								else
									result = "version";
							} else if (!part2.contentEquals("NO")) {
								result = "repair";
							} else {
								result = "hata";
							}
						} else {
							result = "hata";
						}

					} else {
						result = "bos";
					}
				} else {
					result = "hata";
				}

			} catch (Exception e) {
				// Any exception, such as a timeout, bad base64 or an unparsable response, ends as
				// "false", which shows the retry dialog.
				result = "false";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// A stored user with an id, email, password and a valid email is signed in again; any
			// missing piece falls back to start().
			if (result.contentEquals("true")) {
				if (main_user != null && main_user.id != null && !main_user.id.equals("")) {
					if (main_user.email != null && main_user.email.length() > 0) {
						if (main_user.pass != null && main_user.pass.length() > 0) {
							if (isValidEmail(main_user.email)) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									// Marshmallow+
									int hasPhoneStatePermission = ContextCompat
											.checkSelfPermission(
													StartMain.this,
													Manifest.permission.READ_PHONE_STATE);

									if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
										if (ActivityCompat
												.shouldShowRequestPermissionRationale(
														StartMain.this,
														Manifest.permission.READ_PHONE_STATE)) {
											final MaterialDialog mMaterialDialog = new MaterialDialog(
													StartMain.this);
											mMaterialDialog
													.setTitle(
															getResources().getString(R.string.s10))
													.setMessage(
															getResources().getString(R.string.s11))
													.setPositiveButton(
															getResources().getString(R.string.s12),
															new View.OnClickListener() {
																@Override
																public void onClick(
																		View v) {
																	mMaterialDialog
																			.dismiss();
																	ActivityCompat
																			.requestPermissions(
																					StartMain.this,
																					new String[] { Manifest.permission.READ_PHONE_STATE },
																					11);
																}
															}).show();

										} else {
											// Code 11 is handled in onRequestPermissionsResult;
											// ConnectionLogin below starts without waiting for
											// that answer.
											ActivityCompat
													.requestPermissions(
															StartMain.this,
															new String[] { Manifest.permission.READ_PHONE_STATE },
															11);
										}
									} else {
										android_id = getDeviceId(StartMain.this);
									}
								} else {
									// Pre-Marshmallow
									android_id = getDeviceId(StartMain.this);
								}
								// The spinner is shown again for the sign-in and ConnectionLogin
								// dismisses it.
								pd.show();
								new ConnectionLogin().execute("IMAGE_IDS");
							} else {
								start();
							}
						} else {
							start();
						}
					} else {
						start();
					}
				} else {
					if (pd != null) {
						pd.dismiss();
					}
					start();
				}
			} else if (result.contentEquals("version")) {
				if (pd != null) {
					pd.dismiss();
				}
				openUpdateApp();
			} else if (result.contentEquals("repair")) {
				if (pd != null) {
					pd.dismiss();
				}
				openRepair();
			} else {
				if (pd != null) {
					pd.dismiss();
				}
				final MaterialDialog mMaterialDialog = new MaterialDialog(StartMain.this);
				mMaterialDialog
						.setTitle(getResources().getString(R.string.s16))
						.setMessage(getResources().getString(R.string.s17))
						.setPositiveButton(
								getResources().getString(R.string.s18),
								new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										mMaterialDialog.dismiss();
										pd.show();
										new Connection().execute("IMAGE_IDS");
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.s15),
								new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {

										mMaterialDialog.dismiss();
										finish();

									}
								}).show();
			}
		}
	}

	/**
	 * Opens Start and closes this screen.
	 */
	private void startMenu() {
		Intent i = new Intent(this, Start.class);
		startActivity(i);
		finish();
	}

	/**
	 * Re-signs the stored user; returns "true" after saving the refreshed user, "fail" after
	 * clearing it, and "false" when the status check, the post or the parsing does not get that
	 * far.
	 */
	private class ConnectionLogin extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {

			String result = "false";

			try {
				String link = "http://connection-check.example/check_con.php";

				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String webPage = "", data = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				// Unlike Connection, this status check uses a fixed URL, not MyApplication.online.
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					String responseBody = post();

					if (responseBody != null && !responseBody.contentEquals("fail")) {

						String xml = responseBody.substring(responseBody
								.indexOf(">") + 1);

						Element e;
						NodeList nl = null;

						Document doc = parser.getDomElement(xml); // getting
																	// DOM
																	// element

						if (doc != null)
							nl = doc.getElementsByTagName("row");

						// Each row's four fields are decoded; the last row's values win.
						for (int i = 0; i < nl.getLength(); i++) {
							e = (Element) nl.item(i);

							respPart1 = base64Decode(parser.getValue(e, "part1"));
							respPart2 = base64Decode(parser.getValue(e, "part2"));
							respPart3 = base64Decode(parser.getValue(e, "part3"));
							respPart4 = base64Decode(parser.getValue(e, "part4"));
						}

						if (respPart1.contentEquals("OK")) {
							// On "OK", respPart2 holds the customer fields joined by "[#]",
							// respPart3 the profile and respPart4 the chat data.
							String[] customer_info = respPart2.split("\\[#\\]");
							int key = 0;
							// key only advances when a field exists, so "a[#]b" gives "a", "b",
							// then "" for the remaining fields, with the stored password always
							// placed seventh.
							USER user = new USER(
									customer_info.length > key ? customer_info[key++] : "", 
											customer_info.length > key ? customer_info[key++] : "", 
													customer_info.length > key ? customer_info[key++] : "", 
															customer_info.length > key ? customer_info[key++] : "", 
																	customer_info.length > key ? customer_info[key++] : "", 
																			customer_info.length > key ? customer_info[key++] : "", 
																					main_user.pass,
																					customer_info.length > key ? customer_info[key++] : "");
							user.setProfile(respPart3); user.setChat(respPart4);

							Gson gson = new Gson();
							String json = gson.toJson(user);
							StartMain.e.putString("USER", json);

							// Marks the welcome screen as done for this run and for later
							// launches.
							welcome = "no";
							StartMain.e.putString("welcome", "no");
							StartMain.e.commit();

							result = "true";
						} else {
							// Storing null for the key removes it, so the next onCreate leaves
							// main_user unset.
							StartMain.e.putString("USER", null);
							StartMain.e.commit();
							result = "fail";
						}
					}
				}
			} catch (Exception e) {
				result = "false";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (pd != null) {
				pd.dismiss();
			}

			// Only a successful sign-in opens Start; "fail" and "false" both go through start().
			if (result.contentEquals("true")) {
				startMenu();
			} else {
				start();
			}
		}
	};

	/**
	 * Decodes with DEFAULT flags and reads the bytes as UTF-8; "fail" is returned only if UTF-8 is
	 * unsupported, while malformed base64 throws and is caught by the callers' tasks.
	 */
	public static String base64Decode(String stringValue) {
		byte[] data = Base64.decode(stringValue, android.util.Base64.DEFAULT);
		String text = "";
		try {
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			text = "fail";
		}
		return text;
	}

	/**
	 * Encodes the UTF-8 bytes with DEFAULT flags, which wrap long output and end it with a newline
	 * that form encoding then escapes.
	 */
	public static String base64Encode(String stringValue) {
		byte[] data = null;
		try {
			data = stringValue.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return Base64.encodeToString(data, android.util.Base64.DEFAULT);
	}

	/**
	 * Null or empty text is rejected before the platform e-mail pattern must match the whole
	 * value.
	 */
	public boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	/**
	 * Runs on ConnectionLogin's background thread; posts credentials, location, device and app
	 * details as base64 form fields and returns the body, or "fail" on a protocol or IO error.
	 */
	public String post() {

		String device_model = "";
		String os_version = "";
		try {
			// Model text is "MANUFACTURER MODEL"; os_version is the release string.
			device_model = (Build.MANUFACTURER) + " " + Build.MODEL;
			os_version = Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These locals hide the fields set in onCreate; without a GPS fix both are sent as "0.0".
		double lat = 0.0;
		double lon = 0.0;

		GPSTracker gps = new GPSTracker(this);
		if (gps.canGetLocation()) {
			lat = gps.getLatitude();
			lon = gps.getLongitude();

			Geocoder geocoder;
			List<Address> addresses;
			geocoder = new Geocoder(this, Locale.getDefault());
			try {
				addresses = geocoder.getFromLocation(lat, lon, 1);
				if (addresses.size() > 0) {
					addresses.get(0).getLocality(); // This is city
					addresses.get(0).getSubAdminArea();// This is district
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_LOGIN);

		httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");

		String response;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			nameValuePairs.add(new BasicNameValuePair("param1", base64Encode(main_user.email)));
			nameValuePairs.add(new BasicNameValuePair("param2", base64Encode(main_user.pass)));
			nameValuePairs.add(new BasicNameValuePair("param3", base64Encode(lat + "")));
			nameValuePairs.add(new BasicNameValuePair("param4", base64Encode(lon + "")));
			// city and sub_city are the fields resolved in onCreate.
			nameValuePairs.add(new BasicNameValuePair("param5", base64Encode(city)));
			nameValuePairs.add(new BasicNameValuePair("param6", base64Encode(sub_city)));
			// The same android_id goes out as both param7 and param13; param8 is always the text
			// "A".
			nameValuePairs.add(new BasicNameValuePair("param7", base64Encode(android_id)));
			nameValuePairs.add(new BasicNameValuePair("param8", base64Encode("A")));			
			nameValuePairs.add(new BasicNameValuePair("param10", base64Encode(device_model)));			
			nameValuePairs.add(new BasicNameValuePair("param12", base64Encode(os_version)));			
			nameValuePairs.add(new BasicNameValuePair("param13", base64Encode(android_id)));
			nameValuePairs.add(new BasicNameValuePair("param14", base64Encode(version != null ? version : "")));
			nameValuePairs.add(new BasicNameValuePair("param15", base64Encode(MyApplication.language_id)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse execute = httpclient.execute(httppost);

			HttpEntity entity = execute.getEntity();

			response = EntityUtils.toString(entity, HTTP.UTF_8);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			response = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			response = "fail";
		}

		return response;
	}

	/**
	 * Results arrive from NewUser (2), Login (1) and request 3; each path updates welcome together
	 * with its preference before moving on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {

				// A NewUser success must carry "mes"; it becomes the dialog text, and confirming
				// opens Start.
				String mes = data.getStringExtra("mes");
				welcome = "no";

				e.putString("welcome", "no");
				e.commit();

				final MaterialDialog mMaterialDialog = new MaterialDialog(this);
				mMaterialDialog.setTitle(getResources().getString(R.string.s36)).setMessage(mes).setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
					@Override public void onClick(View v) {
						mMaterialDialog.dismiss();

						startMenu();					}
				}).setCanceledOnTouchOutside(true)
				.setCanceledOnTouchOutside(true).show();

			}
			// Leaving NewUser without success returns to the welcome pager.
			if (resultCode == Activity.RESULT_CANCELED) {
				welcome();
			}
		}
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {

				String mes = data.getStringExtra("mes");

				// "ok" means a finished sign-in and opens Start; "new" resets welcome to "yes" and
				// reopens the pager; any other message leaves the screen as it is.
				if (mes.contentEquals("ok")) {
					welcome = "no";

					e.putString("welcome", "no");
					e.commit();
					
					startMenu();
				} else if (mes.contentEquals("new")) {
					welcome = "yes";

					e.putString("welcome", "yes");
					e.commit();
					
					welcome();
				} 
			}
			// Cancelling Login closes this activity.
			if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
		}
		if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				String mes = data.getStringExtra("mes");
				if (mes.contentEquals("ok")) {
					welcome = "no";

					e.putString("welcome", "no");
					e.commit();
					
					startMenu();
				}
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				welcome();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	int seleected_pos = 0;
	/**
	 * Appended to MyApplication.path by post().
	 */
	String URL_LOGIN = "/account_panel/regis.php";
	/**
	 * Filled by welcome() with one entry per part1 item and read by pageAdapter by position, so
	 * all three arrays share one length.
	 */
	private String[] titles;
	private String[] descriptions;
	private String[] pictures;
	/**
	 * Written by ConnectionLogin's background thread from the last parsed row: status, customer
	 * fields, profile and chat.
	 */
	public String respPart1;
	public String respPart2;
	public String respPart3;
	public String respPart4;
	public String respQr1;
	public String respQr2;
	public String respQr3;
	public String respQr4;

	/**
	 * Serves the welcome slides: the count is the number of pictures, and each page shows one
	 * title, one description and one image.
	 */
	private class pageAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = inflater.inflate(R.layout.welcome_row, null);

			MyTextView wt = (MyTextView) vi.findViewById(R.id.wt);
			MyTextView wd = (MyTextView) vi.findViewById(R.id.wd);
			ImageView wp = (ImageView) vi.findViewById(R.id.wp);

			wt.setText(titles[position]);
			wd.setText(descriptions[position]);

			// Ion loads the picture URL with fitCenter and shows logo1 if loading fails.
			Ion.with(wp).fitCenter().error(R.drawable.logo1)
					.load(pictures[position]);

			container.addView(vi);

			return vi;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// The cast expects the welcome_row root to be a LinearLayout.
			container.removeView((LinearLayout) obj);
		}

		@Override
		public int getCount() {
			return pictures.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so matching by identity is enough.
			return view == object;
		}

	}

}
