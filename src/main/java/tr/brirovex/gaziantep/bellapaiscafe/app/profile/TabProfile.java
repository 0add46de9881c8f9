/*
 * Shows the signed-in user's profile screen inside a parent activity, filling counters and badges
 * from a server reply and offering two settings toggles and links to related screens. onCreate
 * starts Connection, which checks connectivity, calls post() and parses the XML rows into the
 * respart fields; on success components() inflates the layout and wires every listener. onResume
 * starts ConnectionRefresh, which repeats the fetch and updates the existing views through
 * setcomponents(). A toggle tap stores its choice in selected_toggle and secim, then
 * ConnectionStatus sends it through postStatus() and either saves the updated user or reverts the
 * toggle. All tasks share the single progress dialog pd, and failures lead to an error dialog or
 * the setRefresh() retry screen.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.google.gson.Gson;

import cy.brirovex.mobilestore.MyApplication;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.Main;
import cy.brirovex.mobilestore.app.StartMain;
import cy.brirovex.mobilestore.app.menu.QrKodum;
import cy.brirovex.mobilestore.app.user.Account;
import cy.brirovex.mobilestore.app.user.Login;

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

import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class TabProfile extends Activity{

	/**
	 * Decoded part values from the last row of the counts reply, written on a background thread in
	 * doInBackground and read on the UI thread by components() and setcomponents(). respart3 must
	 * parse as a double there, and respart4 to respart6 must be non-null. There is no respart7,
	 * because part7 goes to Main.notif_badge.
	 */
	public String respart1, respart2, respart3, respart4, respart5, respart6, respart8;
	BootstrapCircleThumbnail iv_photo;
	ToggleButton tb_chat, tb_profile;
	ImageView iv_letter;
	TextView tv_name, tv_statu, tv_puan, tv_check, tv_arkadas, tv_puan_title, tv_arkadas_title, tv_check_title;
	LinearLayout lay_arkadas, lay_oneri, lay_gelen, lay_giden, lay_bildirimler, 
	lay_cikis, lay_yardim, lay_chat, lay_uygulama, lay_engel, lay_profile,
	lay_geri_bildirim, lay_reyting, lay_siparis, lay_sorun, topLeft, top_right, lay_qr, lay_sohbet ;
	EditText et_mail, et_tel, et_name, et_not;
	private Dialog mailDialog;
	/**
	 * Loaded in onResume and applied to tv_puan by components().
	 */
	Typeface type;
	MyTextView badge_gelen, badge_bildirim, badge_sohbet;
	ImageView iv_share, iv_edit;

	protected String UPDATE_BOOL;

	/**
	 * Both paths are appended to MyApplication.path to form the POST URLs used by post() and
	 * postStatus().
	 */
	private String URL_COUNTS = "/account_panel/get_nof_follower.php";
	private String URL_SETTINGS = "/account_panel/close_settings.php";
	/**
	 * Supplies the background colour of the letter avatar drawn when the user has no photo.
	 */
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;

	private TextDrawable.IBuilder mDrawableBuilder;

	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	public int selected_toggle;
	public boolean secim;
	/**
	 * One dialog shared by every task; each onPostExecute dismisses it, and it is built on
	 * getParent() so it shows over the hosting activity.
	 */
	private TransparentProgressDialog pd;
	/**
	 * Status reply of the last row, reset to empty before each ConnectionStatus parse.
	 */
	public String part1;

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate normally creates pd first, so this only builds one if it is still missing.
		if(pd==null) pd = new TransparentProgressDialog(getParent(), "LÃ¼tfen bekleyiniz...", true);
		// Refreshes the counters and badges each time the tab returns to the front, through
		// setcomponents(), or components() while no load has built the views.
		new ConnectionRefresh().execute("");
		// This runs before any task's onPostExecute can reach the UI thread, so components()
		// always finds the typeface set. On first start onResume follows onCreate, so
		// ConnectionRefresh runs alongside Connection.
		type = Typeface.createFromAsset(getParent().getAssets(), "Fonts/TRY.ttf");
	}

	/**
	 * Replaces the content view with the profile layout, looks up the views, attaches listeners
	 * and fills them from the respart fields and StartMain.main_user. It needs main_user to be
	 * non-null and respart3 to be numeric. It can run more than once, because both Connection and
	 * ConnectionRefresh may call it, and each call rebuilds the views and listeners from scratch.
	 */
	private void components(){
		setContentView(R.layout.profile);
		mDrawableBuilder = TextDrawable.builder().round();
		// Created here rather than in onCreate, so it exists only after a successful load, which
		// is the only time a photo is shown.
		imageLoader = new ImageLoaderPhoto(getApplicationContext());

		iv_letter =	(ImageView) findViewById(R.id.iv_letter);
		iv_photo =	(BootstrapCircleThumbnail) findViewById(R.id.iv_photo);

		tb_chat = (ToggleButton) findViewById(R.id.tb_chat);
		tb_chat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToggleButton vi = (ToggleButton) v;
				boolean isChecked = vi.isChecked();
				// selected_toggle and secim are shared fields read by postStatus() and
				// ConnectionStatus. A second tap before the reply arrives overwrites them. The value 2
				// selects chat and 1 selects profile.
				selected_toggle = 2;
				secim = isChecked;	
				pd.show();
				new ConnectionStatus().execute("IMAGE_IDS");
				// Re-applies the state the click produced. ConnectionStatus puts it back if the server
				// does not confirm.
				vi.setChecked(isChecked);
			}
		});
		tb_profile = (ToggleButton) findViewById(R.id.tb_profile);
		tb_profile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToggleButton vi = (ToggleButton) v;
				boolean isChecked = vi.isChecked();
				selected_toggle = 1;
				secim = isChecked;	
				pd.show();
				new ConnectionStatus().execute("IMAGE_IDS");
				vi.setChecked(isChecked);
			}
		});

		badge_gelen = (MyTextView)findViewById(R.id.badge_gelen);
		badge_bildirim = (MyTextView)findViewById(R.id.badge_bildirim);
		badge_sohbet = (MyTextView)findViewById(R.id.badge_sohbet);
		tv_puan_title = (TextView) findViewById(R.id.tv_para_puan_title);
		tv_arkadas_title = (TextView) findViewById(R.id.arkadas_title);
		tv_check_title = (TextView) findViewById(R.id.tv_check_in_title);
		tv_name = (TextView) findViewById(R.id.tv_name);		
		tv_statu = (TextView) findViewById(R.id.tv_statu);
		tv_puan = (TextView) findViewById(R.id.tv_puan);
		tv_puan.setTypeface(type);
		tv_check = (TextView) findViewById(R.id.tv_check);
		tv_arkadas = (TextView) findViewById(R.id.tv_arkadas);

		// Closes this screen, the same action as the back key.
		topLeft = (LinearLayout) findViewById(R.id.ll_top_left);
		topLeft.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  { finish(); }});

		top_right = (LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {
				// A user object without an id is sent to Login; otherwise the Account screen
				// opens.
				if(StartMain.main_user.id == null){
					Intent i = new Intent(getApplicationContext(), Login.class);
					startActivity(i);
				}
				else{
					Intent in = new Intent(getParent(), Account.class);
					startActivity(in);
				}
			}});


		lay_cikis = (LinearLayout) findViewById(R.id.lay_cikis);
		lay_cikis.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Logout asks for confirmation first; cancelling only closes the dialog.
				new SweetAlertDialog(getParent(), SweetAlertDialog.WARNING_TYPE)
				.setTitleText(getResources().getString(R.string.s149))
				.setContentText(getResources().getString(R.string.s150))
				.setCancelText(getResources().getString(R.string.s15))
				.setConfirmText(getResources().getString(R.string.s151))
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						// Clears the in-memory user and the stored "USER" preference, with
						// commit() writing synchronously. It then restarts StartMain with flags
						// that clear the whole task, so no earlier screen stays on the back stack.
						StartMain.main_user = null;
						StartMain.e.putString("USER", null);
						StartMain.e.commit();	
						Intent i = new Intent(getParent(), StartMain.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);

					}
				})
				.show();		

			}
		});

		lay_uygulama = (LinearLayout) findViewById(R.id.lay_uygulama);
		lay_uygulama.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {
				// Opens this app's details page in system settings. If no activity handles that
				// action, it falls back to the general list of applications.
				try {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:" + StartMain.pInfo.packageName));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
					startActivity(intent);
				}
			}});
		lay_engel = (LinearLayout) findViewById(R.id.lay_engel);
		lay_engel.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {
				Intent i = new Intent(getApplicationContext(), Engellenenler.class);
				startActivity(i);
			}});
		lay_yardim = (LinearLayout) findViewById(R.id.lay_yardim);
		lay_yardim.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {
				Intent i = new Intent(getApplicationContext(), Yardim.class);
				startActivity(i);
			}});
		lay_oneri = (LinearLayout) findViewById(R.id.lay_oneri);
		lay_oneri.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {
				Intent i = new Intent(getApplicationContext(), Oneri.class);
				startActivity(i);
			}});
		lay_giden = (LinearLayout) findViewById(R.id.lay_giden);
		lay_giden.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {
				Intent i = new Intent(getApplicationContext(), GonderilenTalepler.class);
				startActivity(i);
			}});
		lay_bildirimler = (LinearLayout) findViewById(R.id.lay_bildirimler);
		lay_bildirimler.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {
				Intent i = new Intent(getApplicationContext(), Bildirimler.class);
				startActivity(i);
			}});
		lay_gelen = (LinearLayout) findViewById(R.id.lay_gelen);
		lay_gelen.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {
				Intent i = new Intent(getApplicationContext(), GelenTalepler.class);
				startActivity(i);
			}});
		lay_arkadas = (LinearLayout) findViewById(R.id.lay_arkadas);
		lay_arkadas.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {
				Intent i = new Intent(getApplicationContext(), Arkadaslar.class);
				startActivity(i);
			}});
		lay_sohbet = (LinearLayout) findViewById(R.id.lay_sohbet);
		lay_sohbet.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {
				StartMain.badgeFlag = true;
				Intent i = new Intent(getApplicationContext(), ChatMenu.class);
				startActivity(i);
			}});
		lay_qr = (LinearLayout) findViewById(R.id.lay_qr);
		lay_qr.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {
				Intent i = new Intent(getApplicationContext(), QrKodum.class);
				startActivity(i);
			}});
		// The count text and its title open Arkadaslar, the same screen lay_arkadas opens.
		tv_arkadas.setText(respart1);
		tv_arkadas.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {
				Intent i = new Intent(getApplicationContext(), Arkadaslar.class);
				startActivity(i);
			}});	
		tv_arkadas_title.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {
				Intent i = new Intent(getApplicationContext(), Arkadaslar.class);
				startActivity(i);
			}});			
		tv_check.setText(respart2);
		tv_check.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {


			}});		
		tv_check_title.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {


			}});		
		// Example: a respart3 of "12.5" is parsed to 12.5, formatted by Main.formatFigureOnePlaces
		// and prefixed with the respart8 text. A null or non-numeric respart3 throws here and
		// stops the layout setup.
		tv_puan.setText(respart8 + Main.formatFigureOnePlaces(Double.parseDouble(respart3)));	
		tv_puan.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {


			}});	
		tv_puan_title.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {


			}});	
		// The full name is the stored name and surname joined by one space.
		tv_name.setText(StartMain.main_user.name + " " + StartMain.main_user.surname);

		// A photo value of "0" means no picture, so the round letter avatar is shown and the
		// thumbnail is hidden.
		if(StartMain.main_user.photo.contentEquals("0")){
			iv_letter.setVisibility(View.VISIBLE);
			iv_photo.setVisibility(View.GONE);
			// Takes the first character of the first space-separated word. For example, "Ali Veli"
			// gives 'A'. An empty name splits to a single empty element and gives "", and " Ali"
			// also gives "", because its first element is empty.
			String full_name[] = StartMain.main_user.name.split(" ");
			// The colour comes from the MATERIAL palette keyed on the ImageView object itself, not
			// on the name.
			TextDrawable drawable = mDrawableBuilder.build(String.valueOf(full_name.length > 0 ? full_name[0].length() > 0 ? full_name[0].charAt(0) : "" : ""), mColorGenerator.getColor(iv_letter));
			iv_letter.setImageDrawable(drawable);
		}
		else{
			iv_letter.setVisibility(View.GONE);
			iv_photo.setVisibility(View.VISIBLE);
			// Otherwise the photo string is passed to the image loader as the image to fetch into
			// the thumbnail.
			imageLoader.DisplayImage(StartMain.main_user.photo, iv_photo);
		}
		// Toggles are only ever set to checked here. Any value other than "1" leaves the state the
		// layout gave them.
		if(StartMain.main_user.getProfile().contentEquals("1"))
			tb_profile.setChecked(true);

		if(StartMain.main_user.getChat().contentEquals("1"))
			tb_chat.setChecked(true);

		// A badge stays hidden for "0". Any other string is shown exactly as received; for
		// example, "3" shows "3".
		if(!(respart4.contentEquals("0"))){
			badge_gelen.setText(respart4);
			badge_gelen.setVisibility(View.VISIBLE);
		}
		else badge_gelen.setVisibility(View.GONE);

		if(!(respart5.contentEquals("0"))){
			badge_bildirim.setText(respart5);
			badge_bildirim.setVisibility(View.VISIBLE);
		}
		else badge_bildirim.setVisibility(View.GONE);

		if(!(respart6.contentEquals("0"))){
			badge_sohbet.setText(respart6);
			badge_sohbet.setVisibility(View.VISIBLE);
		}
		else badge_sohbet.setVisibility(View.GONE);

	}

	/**
	 * No content view is set here, so the screen stays blank behind the progress dialog until
	 * Connection ends in components() or setRefresh().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pd = new TransparentProgressDialog(getParent(), "LÃ¼tfen bekleyiniz...", true);
		pd.show();
		new Connection().execute("IMAGE_IDS");
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * Back is consumed by returning true after finish(); all other keys keep the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean exit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			exit=true;	

		}
		else
			exit = super.onKeyDown(keyCode, event);
		return exit;
	}


	/**
	 * Assigned only by components(), so it stays null until a load succeeds.
	 */
	public ImageLoaderPhoto imageLoader;


	/**
	 * Shows the error dialog and swaps the whole content for the refresh layout. Tapping it shows
	 * pd again and reruns Connection, which rebuilds the profile through components() on success.
	 */
	private void setRefresh() {
		if(pd!=null)
			pd.dismiss();
		new SweetAlertDialog(getParent(), SweetAlertDialog.ERROR_TYPE)
		.setTitleText(getResources().getString(R.string.s54))
		.setContentText(getResources().getString(R.string.s17))
		.show();
		// The earlier profile views are detached here, but fields such as tv_arkadas keep their
		// references.
		setContentView(R.layout.refresh);
		LinearLayout refresh = (LinearLayout) findViewById(R.id.refresh);
		refresh.setOnClickListener(new OnClickListener() 
		{  
			public void onClick(View view)  {
				pd.show();
				new Connection().execute("IMAGE_IDS");
			}});
	}

	/**
	 * Returns "true" when at least one row was parsed, and "hata" when post() failed or the parser
	 * reports offline. It returns "false" when the check page does not say ONLINE, when there are
	 * no rows, or when any exception is caught.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			try {
				String link = "http://connectivity-check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// The check request waits at most 15 seconds to connect and 10 seconds between
				// reads; a timeout throws and ends as "false".
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				String webPage = "";
				String data = "";

				// Lines are joined without separators, so a body of "ONLINE" followed by a newline
				// still matches exactly.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					if (parser.isOnline()) {
						String xml = post();
						if(xml == null || xml.contentEquals("fail")) return "hata";
						else{	
							// Drops everything up to and including the first '>', for example a
							// leading XML declaration. If there is no '>', indexOf gives -1, so
							// the whole string is kept.
							String responseBody = xml.substring(xml.indexOf(">")+1);
							Document doc = parser.getDomElement(responseBody); 
							NodeList nl = doc.getElementsByTagName("row");
							// With several rows the last one wins. With no rows the task reports
							// "false".
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								respart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
								respart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
								respart3 = StartMain.base64Decode(parser.getValue(e, "part3"));
								respart4 = StartMain.base64Decode(parser.getValue(e, "part4"));
								respart5 = StartMain.base64Decode(parser.getValue(e, "part5"));
								respart6 = StartMain.base64Decode(parser.getValue(e, "part6"));
								// Part7 is stored in the static Main.notif_badge, visible outside
								// this activity, not in a field of this screen.
								Main.notif_badge = StartMain.base64Decode(parser.getValue(e, "part7"));
								respart8 = StartMain.base64Decode(parser.getValue(e, "part8"));
							}
							return nl.getLength() > 0 ? "true" : "false";
						}

					} else {
						return "hata";
					}
				} else {
					return "false";
				}
			} catch (Exception e) {
			}
			// Reached only when an exception was caught, so that failure also leads to the refresh
			// screen.
			return "false";
		}

		@Override
		protected void onPostExecute(final String result) {
			// A "hata" result only shows the dialog and keeps the current content, unlike "false",
			// which replaces it with the retry layout.
			if(pd!=null)
				pd.dismiss();
			if(result.contentEquals("true"))
				components();
			else if(result.contentEquals("hata")) {
				new SweetAlertDialog(getParent(), SweetAlertDialog.ERROR_TYPE)
				.setTitleText(getResources().getString(R.string.s54))
				.setContentText(getResources().getString(R.string.s17))
				.show();
			}
			else setRefresh();
		}
	} 

	/**
	 * Sends the base64-encoded user id as param1 to MyApplication.path + URL_COUNTS. Returns the raw
	 * UTF-8 body, or "fail" on any protocol or I/O error.
	 */
	public String post() {					
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path+URL_COUNTS);
		String s;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Reads StartMain.main_user on the background thread, so a logout that clears it
			// before this runs makes the request fail outside the two caught exception types. The
			// enclosing task's catch then turns that into "false".
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			s = EntityUtils.toString(response.getEntity(), "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			s = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			s = "fail";
		}
		return s;
	}

	/**
	 * Updates text and badges of views that components() already built, without inflating again.
	 * The photo, the letter avatar and the toggles are left untouched. Calling it before
	 * components() has run fails, because the view fields are still null.
	 */
	public void setcomponents(){

		tv_arkadas.setText(respart1);		
		tv_check.setText(respart2);
		tv_puan.setText(respart8 + Main.formatFigureTwoPlaces(Double.parseDouble(respart3)));
		tv_name.setText(StartMain.main_user.name + " " + StartMain.main_user.surname);
		if(!(respart4.contentEquals("0"))){
			badge_gelen.setText(respart4);
			badge_gelen.setVisibility(View.VISIBLE);
		}
		else badge_gelen.setVisibility(View.GONE);
		if(!(respart5.contentEquals("0"))){
			badge_bildirim.setText(respart5);
			badge_bildirim.setVisibility(View.VISIBLE);
		}
		else badge_bildirim.setVisibility(View.GONE);
		if(!(respart6.contentEquals("0"))){
			badge_sohbet.setText(respart6);
			badge_sohbet.setVisibility(View.VISIBLE);
		}
		else badge_sohbet.setVisibility(View.GONE);
	}


	/**
	 * Returns "true" only when the decoded part1 of the last row equals "OK", and "no" for any
	 * other reply. It also returns "hata" when postStatus() fails or the parser reports offline,
	 * and "false" when the check fails or an exception is caught.
	 */
	private class ConnectionStatus extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			try {
				String link = "http://connectivity-check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				String webPage = "";
				String data = "";

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					if (parser.isOnline()) {
						String xml = postStatus();
						if(xml == null || xml.contentEquals("fail")) return "hata";
						else{	
							String responseBody = xml.substring(xml.indexOf(">")+1);
							Document doc = parser.getDomElement(responseBody); 
							NodeList nl = doc.getElementsByTagName("row");
							// Reset so that a reply from an earlier tap can never be taken as this
							// tap's "OK".
							part1 = "";
							for (int i = 0; i < nl.getLength(); i++) {

								Element e = (Element) nl.item(i);
								part1 = StartMain.base64Decode(parser.getValue(e, "part1"));
							}
							// With no row, part1 stays empty and the task returns "no", which rolls
							// the toggle back like any other failure.
							if(part1.contentEquals("OK")) return "true";
							else return "no";
						}
					} else {
						return "hata";
					}
				} else {
					return "false";
				}
			} catch (Exception e) {
			}
			return "false";
		}

		@Override
		protected void onPostExecute(final String result) {
			if(pd!=null)
				pd.dismiss();
			// Example: checking the profile toggle sets selected_toggle to 1 and secim to true. An
			// "OK" reply stores "1" with setProfile; any other result sets tb_profile back to
			// unchecked.
			if(result.contentEquals("true")){
				if(selected_toggle == 1)
					StartMain.main_user.setProfile(secim ? "1" : "0");
				else
					StartMain.main_user.setChat(secim ? "1" : "0");
				// The whole user object is serialized again under "USER", the same key the logout
				// handler clears, so the new setting survives a restart.
				Gson gson = new Gson();
				String json = gson.toJson(StartMain.main_user);
				StartMain.e.putString("USER", json);
				StartMain.e.commit();
			}
			else{
				new SweetAlertDialog(getParent(), SweetAlertDialog.ERROR_TYPE)
				.setTitleText(getResources().getString(R.string.s54))
				.setContentText(getResources().getString(R.string.s17))
				.show();
				// Restores the state from before the tap, since the click handler left the toggle
				// at secim.
				if(selected_toggle == 1)
					tb_profile.setChecked(!secim);
				else
					tb_chat.setChecked(!secim);
			}
		}
	} 

	/**
	 * Sends the user id, selected_toggle as text ("1" or "2") and secim as "1" or "0", each
	 * base64-encoded as param1 to param3. It returns the UTF-8 body, or "fail" on a protocol or
	 * I/O error. Both shared fields are read when the background thread runs, not when the tap
	 * happened.
	 */
	public String postStatus() {					
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path+URL_SETTINGS);
		String s;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode((selected_toggle)+"")));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode((secim ? "1" : "0"))));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			s = EntityUtils.toString(response.getEntity(), "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			s = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			s = "fail";
		}
		return s;
	}
	/**
	 * Same request and parsing as Connection, but the results go to setcomponents() instead of
	 * components(), unless no load has built the views yet.
	 */
	private class ConnectionRefresh extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			try {
				String link = "http://connectivity-check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				String webPage = "";
				String data = "";

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					if (parser.isOnline()) {
						String xml = post();
						if(xml == null || xml.contentEquals("fail")) return "hata";
						else{	
							String responseBody = xml.substring(xml.indexOf(">")+1);
							Document doc = parser.getDomElement(responseBody); 
							NodeList nl = doc.getElementsByTagName("row");
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								respart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
								respart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
								respart3 = StartMain.base64Decode(parser.getValue(e, "part3"));
								respart4 = StartMain.base64Decode(parser.getValue(e, "part4"));
								respart5 = StartMain.base64Decode(parser.getValue(e, "part5"));
								respart6 = StartMain.base64Decode(parser.getValue(e, "part6"));
								Main.notif_badge = StartMain.base64Decode(parser.getValue(e, "part7"));
								respart8 = StartMain.base64Decode(parser.getValue(e, "part8"));
							}
							return nl.getLength() > 0 ? "true" : "false";
						}

					} else {
						return "hata";
					}
				} else {
					return "false";
				}
			} catch (Exception e) {
			}
			return "false";
		}

		@Override
		protected void onPostExecute(final String result) {
			if(pd!=null)
				pd.dismiss();
			// tv_arkadas is assigned only inside components(), so a null value shows that the
			// layout has not been built yet.
			if(result.contentEquals("true") && tv_arkadas == null)
				components();
			else if(result.contentEquals("true"))
				setcomponents();
			else if(result.contentEquals("hata")) {
				new SweetAlertDialog(getParent(), SweetAlertDialog.ERROR_TYPE)
				.setTitleText(getResources().getString(R.string.s54))
				.setContentText(getResources().getString(R.string.s17))
				.show();
			}
			else setRefresh();
		}
	} 
}
