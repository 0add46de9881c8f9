/*
 * Shows the store's contact screen and sends the contact form. component() fills the address,
 * phone and mail texts from Main, puts a marker at the Main.conKoor coordinates, and wires the
 * route buttons to MoulinRougeMap and the phone and mail rows to their dialogs. Sending a form
 * validates the fields, shows pdConnection and runs Connection. Connection checks a status page,
 * and on success a worker thread fills nameValuePairs, posts them with call_Http, and parses the
 * reply with getResult. It leaves UPDATE_BOOL for a main-thread Handler, which reports the
 * outcome. Dialogs are built on getParent(), the activity hosting this one.
 */
package cy.brirovex.mobilestore.app.contact;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cy.brirovex.mobilestore.MyApplication;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.Main;
import cy.brirovex.mobilestore.app.StartMain;
import cy.brirovex.mobilestore.app.user.NewUser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class TabContact extends FragmentActivity {

	/**
	 * Reset to null at the start of each send and set to "YES" only when the server reply contains
	 * YES; the handler reads it after the worker thread ends.
	 */
	protected String UPDATE_BOOL;

	private GoogleMap googleHarita;

	private LinearLayout topMail;

	LinearLayout topTel;

	LatLng myLocation;

	/**
	 * Destination coordinates, parsed in component() from Main.conKoor.
	 */
	public static double dlat, dlon;

	RelativeLayout yolTarifi;

	ImageView imgRoute;

	private static double lat, lon;

	GPSTracker gps;

	LatLng dest;

	/**
	 * Set to 0 just before MoulinRougeMap is started from either route control.
	 */
	public static int selectedAdres;

	public static int selectedLink;

	Marker marker;

	/**
	 * Holds the device location first, when GPS gives one, then the destination once the map is
	 * available.
	 */
	ArrayList<LatLng> markerPoints;

	Button btn_ok;
	
	int keyDel;
	
	Button btn_cancel;
	
	Dialog mailDialog, callDialog;
	
	EditText et_name, et_mail, et_not, et_tel;
	
	TextView tvAdres, tvTel, tvMail;

	boolean routeIsDisplayed = false;
	
	/**
	 * The form fields posted by call_Http; the worker thread clears and refills them on each send.
	 */
	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	ArrayList<String> markerTitles, markerAddress;

	TransparentProgressDialog pdConnection;

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);

		// Shown when a valid form is submitted; the Connection and handler paths dismiss it in
		// each outcome.
		pdConnection = new TransparentProgressDialog(getParent(), "Lütfen bekleyiniz...", true);

		gps = new GPSTracker(getParent());

		markerPoints = new ArrayList<LatLng>();

		component();
	}

	/**
	 * Runs only when the tracker reports it can get a location; otherwise myLocation stays null
	 * and nothing is added to markerPoints.
	 */
	private void konumBul() {
		if (gps.canGetLocation()) {
			lat = gps.getLatitude();
			lon = gps.getLongitude();
			myLocation = new LatLng(lat, lon);
			markerPoints.add(myLocation); // MARKER'IN İÇERİSİNE EKLENİYOR
		}
	}

	private void component() {
		// Runs before the map setup, so a device location, if any, takes index 0 of markerPoints
		// ahead of the destination.
		konumBul();
		
		yolTarifi = (RelativeLayout) findViewById(R.id.ll_yol_tarifi);
		yolTarifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectedAdres = 0;
				Intent i = new Intent(TabContact.this, MoulinRougeMap.class);
				startActivity(i);
			}
		});
		tvAdres = (TextView) findViewById(R.id.tv_adres);
		tvTel = (TextView) findViewById(R.id.tv_tel);
		tvMail = (TextView) findViewById(R.id.tv_mail);
		
		tvAdres.setText(Main.conMerkezAdres);
		tvTel.setText(Main.conTel);
		tvMail.setText(Main.conEmail);
		
		topMail = (LinearLayout) findViewById(R.id.topMail);
		topTel = (LinearLayout) findViewById(R.id.topTel);
		
		topTel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callDialog();
			}
		});
		
		topMail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mailDialog();
			}
		});
		
		// Main.conKoor must hold latitude then longitude as parseable numbers, or parseDouble
		// throws and screen setup fails.
		dlat = Double.parseDouble(Main.conKoor[0]);
		dlon = Double.parseDouble(Main.conKoor[1]);
		
		marker = null;
		
		// Splits on the literal "[#]"; the first piece becomes the marker title, e.g. "A[#]B"
		// gives "A".
		String[] dizi = Main.subeAdi.split("\\[#\\]");
		
			// getMap can return null while the map is unavailable; then no marker is added and
			// dest stays null.
			if (googleHarita == null) {

				googleHarita = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.haritafragment1)).getMap();

				if (googleHarita != null) {
					
					googleHarita.setMyLocationEnabled(true);
					googleHarita.getUiSettings().setZoomControlsEnabled(true);

					dest = new LatLng(dlat, dlon);
					markerPoints.add(dest);

					marker = googleHarita.addMarker(new MarkerOptions()
							.position(dest)
							.title(dizi[0])
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.redmappin)));

					// Centres the camera on the destination at zoom level 14.
					googleHarita.animateCamera(CameraUpdateFactory
							.newLatLngZoom(dest, 14));

				}

			}

		

		imgRoute = (ImageView) findViewById(R.id.imgMapRoute);
		imgRoute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedAdres = 0;
				Intent i = new Intent(TabContact.this, MoulinRougeMap.class);
				startActivity(i);
			}
		});
	}
	
	public void callDialog(){
		callDialog = new Dialog(getParent());
		// A transparent window, so only the layout's own background shows.
		callDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		/** "WINDOW_NO_TITLE" for hid the title of the layout */
		callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		callDialog.setContentView(R.layout.dialog_call2);
		callDialog.setCancelable(true);
		// Back closes the call dialog, but a touch outside it does not.
		callDialog.setCanceledOnTouchOutside(false);
		
		TextView tv_cancel = (TextView) callDialog.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callDialog.dismiss();
			}
		});
		
		TextView tv_call = (TextView) callDialog.findViewById(R.id.tv_call);
		tv_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with conTel2 filled in; the user still places the
				// call.
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Main.conTel2));
				startActivity(i);
				callDialog.dismiss();
			}
		});
		
		TextView txt_no = (TextView) callDialog.findViewById(R.id.txt_no);
		txt_no.setText(Main.conTel2);
		callDialog.show();
	}

	private void mailDialog() {
		
		mailDialog = new Dialog(getParent());
		/** "WINDOW_NO_TITLE" for hid the title of the layout */
		mailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mailDialog.setContentView(R.layout.dilaog_iletisim_form);

		mailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Only the cancel button or a successful send closes the form, since back and outside
		// touches are ignored.
		mailDialog.setCancelable(false);
		mailDialog.setCanceledOnTouchOutside(false);

		btn_cancel = (Button) mailDialog.findViewById(R.id.btn_cancel);

		et_name = (EditText) mailDialog.findViewById(R.id.et_name);
		et_mail = (EditText) mailDialog.findViewById(R.id.et_mail);
		et_not = (EditText) mailDialog.findViewById(R.id.et_not);
		et_tel = (EditText) mailDialog.findViewById(R.id.et_tel);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mailDialog.dismiss();
			}
		});

		btn_ok = (Button) mailDialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {

				// All four fields must be non-empty; then the name, the email and the phone are
				// checked in that order, and the first failure shows its own error alert and stops
				// the send.
				if (et_name.getText().toString().length() > 0 && et_mail.getText().toString().length() > 0 
						&& et_not.getText().toString().length() > 0 && et_tel.getText().toString().length() > 0) {
					
					// Spaces are removed before matching, and the pattern accepts letters of any
					// script, so "Ali Veli" becomes "AliVeli" and passes, while "Ali2" fails.
					String yeni_name = et_name.getText().toString().replaceAll(" ", "");

					// BURDA ADIN İÇİNDE UYGUN KARAKTER VAR MI DIYE BAKALIM
					// YANI KUCLUK BUCUK HARF
					Pattern ps = Pattern.compile("[\\p{L}\\s]+");
					Matcher ms = ps.matcher(yeni_name);
					boolean bs = ms.matches();
					if (bs == true) {

						if (NewUser.isValidEmail(et_mail.getText().toString())) {

							if (NewUser.isPhoneNumberValid(
									et_tel.getText().toString())) {
								
								pdConnection.show();
								
								new Connection().execute("IMAGE_IDS");
								
							} else {
								new SweetAlertDialog(getParent(),
										SweetAlertDialog.ERROR_TYPE)
										.setTitleText(
												"Telefon Numarası Hatası !")
										.setContentText(
												"Telefon numaranız (5XX)XXX-XXXX formatına uygun olmalıdır.")
										.show();
							}

						} else {
							new SweetAlertDialog(getParent(),
									SweetAlertDialog.ERROR_TYPE)
									.setTitleText("E-posta Hatası !")
									.setContentText(
											"Lütfen geçerli bir e-posta giriniz...")
									.show();
						}

					} else {
						new SweetAlertDialog(getParent(),
								SweetAlertDialog.ERROR_TYPE)
								.setTitleText("Form Hatası !")
								.setContentText("Adınız rakam içeremez.")
								.show();
					}

				} else {
					new SweetAlertDialog(getParent(),
							SweetAlertDialog.ERROR_TYPE)
							.setTitleText("Form Hatası !")
							.setContentText(
									"Lütfen tüm alanları uygun formatta doldurunuz...")
							.show();
				}

			}
		});
		

		et_tel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When the typing position is not 1, 4 or 9 and keyDel is 0, it formats by length.
				// A first digit gives "(5", four characters get ") " appended, and nine get "-".
				// The setText calls re-enter this listener, but the new lengths 2, 6 and 10 match
				// none of those cases, so it does not loop.
				if (keyDel == 0 && start != 9 && start != 4 && start != 1) {
					int len = et_tel.getText().length();
					if (len == 1) {
						et_tel.setText("(" + et_tel.getText());
						et_tel.setSelection(et_tel.getText().length());
					}
					if (len == 4) {
						et_tel.setText(et_tel.getText() + ") ");
						et_tel.setSelection(et_tel.getText().length());
					}
					
					if (len == 9) {
						et_tel.setText(et_tel.getText() + "-");
						et_tel.setSelection(et_tel.getText().length());
					}
					
				} else {
					// Taken when the position is 1, 4 or 9 or keyDel is non-zero. Length 1 clears
					// the field, length 6 drops the last two characters and length 10 drops the
					// last one; then keyDel goes back to 0.
					int len = et_tel.getText().length();
					if (len == 1) {
						et_tel.setText("");
						et_tel.setSelection(et_tel.getText().length());
					}
					if (len == 6) {
						et_tel.setText(et_tel.getText().subSequence(0,
								et_tel.getText().length() - 2));
						et_tel.setSelection(et_tel.getText().length());
					}
					if (len == 10) {
						et_tel.setText(et_tel.getText().subSequence(0,
								et_tel.getText().length() - 1));
						et_tel.setSelection(et_tel.getText().length());
					}
					keyDel = 0;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int after,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mailDialog.show();
		
	}

	/**
	 * Posts nameValuePairs URL-encoded as UTF-8 to MyApplication.path + "/send_mail.php" and
	 * returns the response body stream. Any exception is swallowed, so the caller gets null. It
	 * makes a blocking network call and is only called from the worker thread.
	 */
	private InputStream call_Http() {

		InputStream is = null;

		try {

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(MyApplication.path
					+ "/send_mail.php");
			// GEREKLİ KISIM POST EDİLİYOR
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			// ARRAY'IN SONUNDA BIR CEVAP GELMESİ İÇİN HttpResponce NESNESİ
			// ÇALIŞTIRILIYOR
			HttpResponse response = httpclient.execute(httppost);
			// ENTITY'SİNE CEVAP ALINIYOR
			final HttpEntity entity = response.getEntity();
			// ENTITY'İ CEVAP OLARAK GÖNDERİYOR->BAŞARI
			is = entity.getContent();

		} catch (Exception e) {
		}

		return is;

	}

	/**
	 * Reads the whole stream into one string with a newline after each line. A null stream throws
	 * inside the try and leaves result null, so null is returned. Otherwise the text up to the
	 * first '>' is cut off, for example a leading "<?xml ...?>" declaration, and the rest is
	 * parsed. The base64-decoded part1 of each row element is kept, so the last row wins.
	 */
	private String getResult(InputStream is1) {

		String result = null;
		try {
			// GELEN SONUÇ STRING OLARAK ALINIYOR
			BufferedReader bufr = new BufferedReader(new InputStreamReader(
					is1, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			sb.append(bufr.readLine() + "\n");

			String line = "0";
			while ((line = bufr.readLine()) != null) {
				sb.append(line + "\n");
			}
			is1.close();
			result = sb.toString();

		} catch (Exception e) {
		}

		XMLParser parser = new XMLParser();

		String respart1 = null;

		if ((result != null) && (!result.contentEquals("fail"))) {

			String responseBody = result.substring(result.indexOf(">") + 1);

			Document doc = parser.getDomElement(responseBody);

			NodeList nl = doc.getElementsByTagName("row");

			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				respart1 = StartMain.base64Decode(parser.getValue(e, "part1"));

			}
			// RESPART1'İ RETURN EDERİZ
			return respart1;

		}

		return respart1;

	}
	
	
	/**
	 * Runs the reachability check off the main thread, then drives the send from onPostExecute on
	 * the main thread.
	 */
	private class Connection extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... args) {
			String s = "false";
			try { 
				
			      
			       // Connect and read time out after 15 and 10 seconds. Lines are joined without
			       // separators, and the result is "true" only when the body is exactly "ONLINE".
			       // Any exception leaves "false".
			       String link = "http://status-host.example/check_con.php";
			       URL url = new URL(link);
			 
			       HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			       conn.setReadTimeout(10000);
			       conn.setConnectTimeout(15000);
			       conn.setRequestMethod("GET");
			       conn.setDoInput(true);
			       conn.connect();
			       
			       InputStream is = conn.getInputStream();
			       BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			       String webPage = "";
			       String data = "";
			 
			       while ((data = reader.readLine()) != null) {
			           webPage += data;
			       }
			       reader.close();
			       conn.disconnect();
			       
			       if (webPage.contentEquals("ONLINE")) {
			    	   s = "true";
				} else {
					s = "false";
				}
			       
			      	      
			} catch (Exception e) {
				
			}
			
			return s;
		}
		
		@SuppressWarnings("deprecation")
		@Override
    	protected void onPostExecute(String result) {
        	
			if (result.contentEquals("true")) {

				// The views are read here on the main thread, and the worker thread gets plain
				// strings.
				final String name = et_name.getText().toString();
				final String tel = et_tel.getText().toString();
				final String mail = et_mail.getText().toString();
				final String not = et_not.getText().toString();

				// A no-argument Handler binds to the current thread's looper, so handleMessage
				// runs on the main thread, where dialogs may be shown.
				final Handler handler = new Handler() {
					
					@Override
					public void handleMessage(Message msg) {

						if (UPDATE_BOOL == "YES") {
							
							if (pdConnection != null) {
								pdConnection.dismiss();
							}
							
							new SweetAlertDialog(getParent(),
									SweetAlertDialog.SUCCESS_TYPE)
									.setTitleText("GÖNDERİM BAŞARILI !")
									.setContentText(
											"E-postanız bizlere ulaşmıştır.")
									.show();

							// On success the form closes. On failure it stays open with the
							// entered values, so the user can retry.
							mailDialog.dismiss();

							
						} else {
							
							if (pdConnection != null) {
								pdConnection.dismiss();
							}
							
							new SweetAlertDialog(getParent(),
									SweetAlertDialog.ERROR_TYPE)
									.setTitleText("Hata Oluştu !")
									.setContentText(
											"Lütfen tekrar deneyiniz...")
									.show();

							// KULLANICIDAN TEKRAR DENEMESİNİ İSTERİZ

						}

					}

				};

				new Thread() {
					String str;

					public void run() {

						try {

							// Each send starts with a fresh result flag and form
							UPDATE_BOOL = null;
							// Drops the pairs from any earlier send so that fields are not posted
							// twice.
							nameValuePairs.clear();

							// Each value is base64-encoded before the form entity URL-encodes it.
							nameValuePairs.add(new BasicNameValuePair("name", ""
									+ StartMain.base64Encode(name)));
							nameValuePairs.add(new BasicNameValuePair("phone", ""
									+ StartMain.base64Encode(tel)));
							nameValuePairs.add(new BasicNameValuePair("email", ""
									+ StartMain.base64Encode(mail)));
							nameValuePairs.add(new BasicNameValuePair("message", ""
									+ StartMain.base64Encode(not)));

							// HTTP BİR FONKSIYONU VASITASYLA 'InputStrean'A
							// CEVAP KAYIT EDİLİYOR
							InputStream is1 = call_Http();

							// INPUTSTREAM'DEN GELEN CEVAP 'getResult' İLE BURDA
							// ARRAY'E KAYIT EDİLİYOR
							String reply = getResult(is1);

							// Success means the decoded part1 contains "YES"; a null reply, from a
							// failed post or unreadable response, counts as failure.
							if (reply != null && (reply.contains("YES"))) {
								// semaforu yeşile çektiriyoruz, içerdeki işlemlerin başarıyla
								// işlendiğini söylüyoruz
								UPDATE_BOOL = "YES";
							}
						} catch (Exception e) {

						}

						// Sent after the try/catch, so the handler runs even after an exception;
						// UPDATE_BOOL is then still null and the error branch shows.
						handler.sendEmptyMessage(0);
					};
				}.start();

			} else {
				
				// The status page was unreachable or not "ONLINE", so nothing is posted and a
				// connection error is shown.
				if (pdConnection != null) {
					pdConnection.dismiss();
				}
				
				new SweetAlertDialog(getParent(),
						SweetAlertDialog.ERROR_TYPE)
						.setTitleText("Bağlantı Hatası !")
						.setContentText(
								"Lütfen ayarlarınızı kontrol edip tekrar deneyiniz..")
						.show();
				
				
			}
        	
        	
        	
        }
		
	}
	
	

}
