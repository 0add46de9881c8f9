/*
 * Shows the profile of the friend held in the static Arkadaslar2.selected_item and lets the user
 * dial, e-mail, open a chat, block or unblock, or remove that friend. Each onResume rebuilds the
 * whole screen from that shared item, so changes made elsewhere show up on return. Block and
 * remove each run an AsyncTask that first GETs a check page, which must return exactly "ONLINE",
 * then asks XMLParser.isOnline(), and only then POSTs base64-encoded form fields. The reply's
 * "row" elements are decoded, and a decoded part1 of "OK" counts as success. On success a block
 * writes its flag back into selected_item and into the Arkadaslar2 list slot it came from, while a
 * removal closes the screen.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;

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

import tr.brirovex.classes.ChatMenuItem;
import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

/**
 * The activity has no state of its own to restore. Which friend it shows comes from Arkadaslar2's
 * static fields, and the logged-in user's id comes from StartMain.main_user.
 */
public class Profile2 extends ActivityGroup {
	ImageView iv_letter;
	BootstrapCircleThumbnail iv_photo;
	LinearLayout lay_info,lay_call,lay_mail,lay_sohbet,lay_delete,top_left;
	ToggleButton tb_block;
	TextView tv_name,tv_statu,tv_city,tv_check,tv_arkadas,tv;
	MyTextView badge_sohbet;
	public ImageLoaderPhoto imageLoader;
	/**
	 * Relative endpoint paths. postBlock and postDelete append them to MyApplication.path.
	 */
	private String URL_BLOCK = "/blocked_user.php";
	private String URL_DELETE = "/remove_friend.php";
	protected String UPDATE_BOOL;
	/**
	 * One progress dialog per activity instance, shared by the block and remove tasks. Each task
	 * shows it before it runs and dismisses it in onPostExecute.
	 */
	private TransparentProgressDialog pd;
	private TextDrawable.IBuilder mDrawableBuilder;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	/**
	 * The toggle state the user asked for. It is set in the toggle's click handler, then read on
	 * the worker thread by postBlock and on the UI thread by onPostExecute.
	 */
	public boolean secim;
	/**
	 * Decoded results from the last task run. They are written in doInBackground and read by
	 * onPostExecute, which is why they are fields rather than locals.
	 */
	public String respart1,delpart1,delpart2;
	@Override
	protected void onResume(){
		super.onResume();
		// The null check makes the dialog be built once, not on every resume.
		if(pd == null) pd = new TransparentProgressDialog(this, "L\u00c3\u00bctfen bekleyiniz...", true);
		components();
	}
	private void components(){
		// Setting the content view again on every resume replaces all views and listeners, so the
		// lookups below must run after it.
		setContentView(R.layout.friend_profil);
		mDrawableBuilder = TextDrawable.builder().round();
		imageLoader = new ImageLoaderPhoto(getApplicationContext());
		lay_info = (LinearLayout) findViewById(R.id.lay_info);
		iv_letter = (ImageView) findViewById(R.id.iv_letter);
		iv_photo = (BootstrapCircleThumbnail) findViewById(R.id.iv_photo);
		tb_block = (ToggleButton) findViewById(R.id.tb_block);
		tb_block.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The checked state is captured into secim before the task starts, because postBlock()
				// and onPostExecute read secim rather than the button. On failure the button is
				// set back to !secim.
				ToggleButton vi = (ToggleButton) v;
				boolean isChecked = vi.isChecked();
				secim = isChecked;
				pd.show();
				new ConnectionBlock().execute("IMAGE_IDS");
				vi.setChecked(isChecked);
			}
		});
		badge_sohbet = (MyTextView) findViewById(R.id.badge_sohbet);
		// The badge comes from the shared item, so it reflects whatever value that item holds when
		// the screen resumes.
		badge_sohbet.setText(Arkadaslar2.selected_item.getBadge());
		tv = (TextView) findViewById(R.id.tv);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_statu = (TextView) findViewById(R.id.tv_statu);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_check = (TextView) findViewById(R.id.tv_check);
		tv_arkadas = (TextView) findViewById(R.id.tv_arkadas);
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		lay_call = (LinearLayout) findViewById(R.id.lay_call);
		lay_call.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				callDialog();
			}
		});
		lay_mail = (LinearLayout) findViewById(R.id.lay_mail);
		lay_mail.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				Intent i = new Intent(getApplicationContext(), Eposta2.class);
				startActivity(i);
			}
		});
		lay_delete = (LinearLayout) findViewById(R.id.lay_delete);
		lay_delete.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				pd.show();
				new ConnectionDelete().execute("IMAGE_IDS");
			}
		});
		lay_sohbet = (LinearLayout) findViewById(R.id.lay_sohbet);
		lay_sohbet.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Copies the friend's fields into a new chat item and publishes it through
				// StartMain.selected_chat_item before Chat starts. The Chat screen is opened with
				// no extras.
				ChatMenuItem item = new ChatMenuItem(Arkadaslar2.selected_item.getId(), Arkadaslar2.selected_item.getName(), Arkadaslar2.selected_item.getImage(), Arkadaslar2.selected_item.getCity(), Arkadaslar2.selected_item.getChat(), Arkadaslar2.selected_item.getBadge());
				StartMain.selected_chat_item = item;
				Intent i = new Intent(getApplicationContext(), Chat.class);
				startActivity(i);
			}
		});
		// A chat flag of "1" turns the chat row off and dims it to half opacity. Any other value
		// turns it back on, so a resume after the flag changes restores it.
		if(Arkadaslar2.selected_item.getChat().contentEquals("1")){
			lay_sohbet.setEnabled(false);
			lay_sohbet.setClickable(false);
			lay_sohbet.setAlpha((float) 0.5);
		}else{
			lay_sohbet.setEnabled(true);
			lay_sohbet.setClickable(true);
			lay_sohbet.setAlpha((float) 1.0);
		}
		tv_arkadas.setText(Arkadaslar2.selected_item.getFollower());
		tv_check.setText(Arkadaslar2.selected_item.getCheck());
		tv_city.setText(Arkadaslar2.selected_item.getCity());
		tv_name.setText(Arkadaslar2.selected_item.getName());
		tv_statu.setText(Arkadaslar2.selected_item.getStatu());
		// An image value of "0" means there is no photo, and a round letter badge is drawn
		// instead.
		if(Arkadaslar2.selected_item.getImage().contentEquals("0")){
			iv_letter.setVisibility(View.VISIBLE);
			iv_photo.setVisibility(View.GONE);
			String[] letters = Arkadaslar2.selected_item.getName().split(" ");
			// Takes the first character of the first space-separated word: "ab cd" gives "a". An
			// empty name, or one that starts with a space, leaves the first word empty, and the
			// badge text becomes "". The ternary mixes char and String, and String.valueOf turns
			// either result into text.
			TextDrawable drawable = mDrawableBuilder.build(String.valueOf(letters.length > 0 ? (letters[0].length() > 0 ? letters[0].charAt(0) : "") : ""), mColorGenerator.getColor(iv_letter));
			iv_letter.setImageDrawable(drawable);
		}else{
			iv_letter.setVisibility(View.GONE);
			iv_photo.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(Arkadaslar2.selected_item.getImage(), iv_photo);
		}
		// This only ever checks the toggle. A block value other than "1" leaves it as the freshly
		// inflated layout has it.
		if(Arkadaslar2.selected_item.getBlock().contentEquals("1")){
			tb_block.setChecked(true);
		}
		// When block_me is "1", the info section is hidden and the text view tv is shown in its
		// place.
		if(Arkadaslar2.selected_item.getBlock_me().contentEquals("1")){
			lay_info.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
		}else{
			lay_info.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * Back finishes the activity and reports the key as handled. Every other key goes to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}else{
			retval = super.onKeyDown(keyCode, event);
		}
		return retval;
	}

	/**
	 * Runs on the AsyncTask worker thread because it does blocking network I/O. It returns the raw
	 * response body, or "fail" when a protocol or I/O error occurs; an unsupported encoding also
	 * counts as an I/O error. It sends the user id, the friend id and the wanted state ("1" to
	 * block, "0" to unblock), each base64-encoded.
	 */
	public String postBlock() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_BLOCK);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(Arkadaslar2.selected_item.getId())));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(secim ? "1" : "0")));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "fail";
		} catch (IOException e) {
			e.printStackTrace();
			return "fail";
		}
	}
	/**
	 * The same request shape as postBlock, minus the state field. It returns the body, or "fail"
	 * on a protocol or I/O error.
	 */
	public String postDelete() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_DELETE);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(Arkadaslar2.selected_item.getId())));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "fail";
		} catch (IOException e) {
			e.printStackTrace();
			return "fail";
		}
	}
	/**
	 * The number is stored in a field so the dial listener, created later, reads the value taken
	 * when the dialog was built.
	 */
	private String phone;
	private Dialog callDialog;
	private void callDialog(){
		phone = Arkadaslar2.selected_item.getPhone();
		callDialog = new Dialog(Profile2.this);
		callDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		callDialog.setContentView(R.layout.dialog_call2);
		// The back key can close the dialog, but a touch outside it cannot.
		callDialog.setCancelable(true);
		callDialog.setCanceledOnTouchOutside(false);
		TextView tv_cancel = (TextView) callDialog.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				callDialog.dismiss();
			}
		});
		TextView tv_call = (TextView) callDialog.findViewById(R.id.tv_call);
		tv_call.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// ACTION_DIAL opens the dialer with the number filled in. The user still has to
				// press call.
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				startActivity(i);
				callDialog.dismiss();
			}
		});
		TextView txt_no = (TextView) callDialog.findViewById(R.id.txt_no);
		txt_no.setText(phone);
		callDialog.show();
	}
	private class ConnectionBlock extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... args){
			String status = "false";
			try{
				// connectivity check before posting
				String link = "http://connectivity.example/check_con.php";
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
				// readLine drops line breaks, so a page of "ONLINE" followed by a newline still
				// matches below.
				while ((data = reader.readLine()) != null){
					webPage += data;
				}
				if(webPage.contentEquals("ONLINE")){
					XMLParser parser = new XMLParser();
					if(XMLParser.isOnline()){
						String xml = postBlock();
						if(xml == null || xml.contentEquals("fail")){
							return "hata";
						}else{
							// Cuts the reply off after its first ">", which drops a leading XML
							// declaration. For example, "<?xml version=\"1.0\"?><rows>…" starts
							// parsing at "<rows>". If the reply has no ">", indexOf gives -1, the
							// start index is 0, and the whole string is kept.
							String responseBody = xml.substring(xml.indexOf(">") + 1);
							final Document doc = parser.getDomElement(responseBody); // getting DOM element
							NodeList nl = doc.getElementsByTagName("row");
							// Only the last row's part1 survives the loop. With no rows, respart1
							// stays empty and the task returns "no".
							respart1 = "";
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								respart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
							}
							if(respart1.contentEquals("OK")){
								return "true";
							}else{
								return "no";
							}
						}
					}else{
						return "hata";
					}
				}else{
					return "false";
				}
			}catch (Exception e){
			}
			return status;
		}
		@Override
		protected void onPostExecute(String result){
			if(pd != null){
				pd.dismiss();
			}
			if(result.contentEquals("true")){
				// Stores the state that was asked for, then writes the item back into the list it
				// was picked from: selection_type 0 means arraylist, and any other value means
				// arraylist2, at selected_pos.
				Arkadaslar2.selected_item.setBlock(secim ? "1" : "0");
				if(Arkadaslar2.selection_type == 0){
					Arkadaslar2.arraylist.set(Arkadaslar2.selected_pos, Arkadaslar2.selected_item);
				}else{
					Arkadaslar2.arraylist2.set(Arkadaslar2.selected_pos, Arkadaslar2.selected_item);
				}
			}else{
				new SweetAlertDialog(Profile2.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getResources().getString(R.string.s54)).setContentText(getResources().getString(R.string.s17)).show();
				// Any result other than "true" is treated as a failure, and the toggle is put back
				// to the opposite of the requested state.
				tb_block.setChecked(!secim);
			}
		}
	}
	private class ConnectionDelete extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... args){
			String status = "false";
			try{
				// connectivity check before posting
				String link = "http://connectivity.example/check_con.php";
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
				while ((data = reader.readLine()) != null){
					webPage += data;
				}
				if(webPage.contentEquals("ONLINE")){
					XMLParser parser = new XMLParser();
					if(XMLParser.isOnline()){
						String xml = postDelete();
						if(xml == null || xml.contentEquals("fail")){
							return "hata";
						}else{
							String responseBody = xml.substring(xml.indexOf(">") + 1);
							final Document doc = parser.getDomElement(responseBody); // getting DOM element
							NodeList nl = doc.getElementsByTagName("row");
							// When there are several rows, only the last row's part1 and part2 are
							// kept. part2 holds the message text shown to the user.
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								delpart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
								delpart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
							}
							if(delpart1.contentEquals("OK")){
								return "true";
							}else{
								return "no";
							}
						}
					}else{
						return "hata";
					}
				}else{
					return "false";
				}
			}catch (Exception e){
			}
			return status;
		}
		@Override
		protected void onPostExecute(String result){
			if(pd != null){
				pd.dismiss();
			}
			// On success the server's part2 message is shown and the screen closes. A server
			// refusal ("no") shows part2 as the error text. Every other result shows the generic
			// error strings and sets the block toggle back to the flag stored in selected_item.
			if(result.contentEquals("true")){
				new SweetAlertDialog(Profile2.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText(delpart2).setContentText("").show();
				finish();
			}else if(result.contentEquals("no")){
				new SweetAlertDialog(Profile2.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getResources().getString(R.string.s54)).setContentText(delpart2).show();
			}else{
				new SweetAlertDialog(Profile2.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getResources().getString(R.string.s54)).setContentText(getResources().getString(R.string.s17)).show();
				tb_block.setChecked(Arkadaslar2.selected_item.getBlock().contentEquals("1"));
			}
		}
	}
}
