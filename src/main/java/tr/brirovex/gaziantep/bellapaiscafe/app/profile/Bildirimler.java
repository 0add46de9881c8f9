/*
 * Shows the signed-in user's notifications in a list and lets them be deleted one at a time. Each
 * resume shows the shared progress dialog and runs ConnectionNotifications, which checks
 * connectivity, posts the user id and parses the base64 "part1" payload into BildirimlerItem
 * objects in arraylist. Its onPostExecute then builds the list screen with components() or falls
 * back to a refresh screen. The top-right button toggles edit, which reveals a delete area on each
 * row. Tapping that area stores selected_pos and selected_item, which postRemove and
 * ConnectionRemove read to delete that entry on the server and then drop it from the list.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class Bildirimler extends ActivityGroup {

	/**
	 * Relative endpoint paths, appended to MyApplication.path to form the full POST URLs.
	 */
	private String URL_NOTIFICATIONS = "/get_notifications.php";
	private String URL_REMOVE = "/remove_notification.php";
	/**
	 * Decoded "part1" text of the last response parsed by either task; it is written and read
	 * within the same background task.
	 */
	public String respPart1;

	private ImageLoaderPhoto imageLoader;

	/**
	 * Replaced by ConnectionNotifications and read by components() to build the adapter;
	 * ConnectionRemove removes entries from it by position.
	 */
	ArrayList<BildirimlerItem> arraylist;
	private ListView list;
	private lazy adapter;

	private LinearLayout top_left;
	private LinearLayout top_right;

	private TransparentProgressDialog pd;
	private MyTextView tv_edit;
	/**
	 * When true, every bound row shows its delete area.
	 */
	boolean edit = false;


	private TextDrawable.IBuilder mDrawableBuilder;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here by finishing the activity, and returning true stops the key from
		// being handled further.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The dialog is created once and reused, since later tasks and the refresh button call
		// show() on this same instance.
		if (pd == null) {
			pd = new TransparentProgressDialog(Bildirimler.this,
					"LÃ¼tfen bekleyiniz...", true);
		}
		pd.show();
		// Loading on every resume means returning to the screen re-fetches the data and rebuilds
		// the layout.
		new ConnectionNotifications().execute("");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No layout is set here; the content view is chosen only after the first load finishes, by
		// components() or setRefresh().
		super.onCreate(savedInstanceState);

	}

	/**
	 * Builds the screen from arraylist, so it must run only after ConnectionNotifications has filled that
	 * list.
	 */
	private void components(){
		setContentView(R.layout.bildirimler);

		imageLoader = new ImageLoaderPhoto(getApplicationContext());

		mDrawableBuilder = TextDrawable.builder().round();

		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		top_right = (LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the flag and label change here; notifyDataSetChanged makes getView run
				// again so delete areas appear or hide.
				if(edit){
					edit = false;
					tv_edit.setText("DÃ¼zenle");
				}else{
					edit = true;
					tv_edit.setText("VazgeÃ§");
				}
				adapter.notifyDataSetChanged();
			}
		});
		tv_edit = (MyTextView) findViewById(R.id.tv_edit);

		list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty_list_view));

		// The adapter receives arraylist as its items list, so count and rows follow that list.
		adapter = new lazy(this, arraylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Result codes: "true" means entries were parsed, "bos" an empty payload, "hata" a failed
	 * request, and "false" an offline check or any exception.
	 */
	private class ConnectionNotifications extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {

			try {
				String link = "http://connection-check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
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
				reader.close();
				conn.disconnect();

				// readLine strips line breaks and the lines are joined, so a body of "ONLINE"
				// followed by a newline still matches exactly.
				if (webPage.contentEquals("ONLINE")) {

					XMLParser parser = new XMLParser();
					NodeList nl = null;

					String xml = postNotifications();

					if (xml == null || xml.contentEquals("fail")) {
						return "hata";
					} else {
						
						// A fresh list is used for each load, so reloading does not duplicate
						// entries.
						arraylist = new ArrayList<BildirimlerItem>();
						
						// Everything through the first '>' is dropped before parsing, so for
						// "<?xml version=\"1.0\"?><rows>..." only "<rows>..." is parsed.
						String responseBody = xml.substring(xml
								.indexOf(">") + 1);
						Document doc = parser.getDomElement(responseBody);
						if (doc != null) {
							nl = doc.getElementsByTagName("row");
						}
						respPart1 = "";
						// Each row overwrites respPart1, so only the last row's part1 value is
						// kept.
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							respPart1 = StartMain.base64Decode(parser
									.getValue(e, "part1"));
						}

						if (!respPart1.contentEquals("")
								&& respPart1 != null) {

							// Records are separated by "[##]" and fields by "[#]", with six fields
							// in constructor order;
							// "a[#]b[#]c[#]d[#]e[#]f[##]g[#]h[#]i[#]j[#]k[#]l" yields two items. A
							// record with fewer than six fields throws, and the catch turns that
							// into "false".
							String[] info = respPart1.split("\\[##\\]");

							for (int i = 0; i < info.length; i++) {

								String[] temp = info[i].split("\\[#\\]");

								BildirimlerItem item = new BildirimlerItem(
										temp[0], temp[1], temp[2], temp[3],
										temp[4], temp[5]);

								arraylist.add(item);

							}

							return "true";

						} else {
							return "bos";
						}
					}
				} else {
					return "false";
				}

			} catch (Exception e) {
			}

			// Any exception, including network, parse and index errors, ends up here as "false",
			// which leads to the refresh screen.
			return "false";
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}

			// "bos" still builds the list, so the list's empty view is shown instead of the
			// refresh screen.
			if (result.contentEquals("true") || result.contentEquals("bos")) {
				components();
			} else {
				setRefresh();
			}

		}
	}

	/**
	 * Blocking network call, run only from doInBackground; it sends param1 as the base64 user id
	 * in a UTF-8 form body and returns the raw body, or "fail" on a protocol or I/O error.
	 */
	public String postNotifications() {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_NOTIFICATIONS);
		String response = "";

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1",
					StartMain.base64Encode(StartMain.main_user.id)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse resp = httpclient.execute(httppost);
			response = EntityUtils.toString(resp.getEntity(), "UTF-8");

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
	 * Uses the same connectivity check and parsing as the load task, but succeeds only when the
	 * last row's part1 decodes to "OK".
	 */
	private class ConnectionRemove extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {

			try {
				String link = "http://connection-check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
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
				reader.close();
				conn.disconnect();

				if (webPage.contentEquals("ONLINE")) {

					XMLParser parser = new XMLParser();
					NodeList nl = null;

					String xml = postRemove();

					if (xml == null || xml.contentEquals("fail")) {
						return "hata";
					} else {
						String responseBody = xml.substring(xml
								.indexOf(">") + 1);
						Document doc = parser.getDomElement(responseBody);
						if (doc != null) {
							nl = doc.getElementsByTagName("row");
						}
						respPart1 = "";
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							respPart1 = StartMain.base64Decode(parser
									.getValue(e, "part1"));
						}

						// Any other value, including the empty string when no rows came back,
						// gives "bos", which onPostExecute treats as a failure.
						if (respPart1.contentEquals("OK")) {
							return "true";
						} else {
							return "bos";
						}
					}
				} else {
					return "false";
				}

			} catch (Exception e) {
			}

			return "false";
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}

			if (result.contentEquals("true")) {
				// Removes the position saved at tap time, then rebuilds the adapter over the
				// shortened list.
				arraylist.remove(selected_pos);
				adapter = new lazy(Bildirimler.this, arraylist);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else{
				new SweetAlertDialog(Bildirimler.this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(getResources().getString(R.string.s54))
				.setContentText(getResources().getString(R.string.s17))
				.show();
			}

		}
	}
	
	/**
	 * param2 is the base64 id of selected_item, which the row's click handler must set before
	 * ConnectionRemove starts.
	 */
	public String postRemove() {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_REMOVE);
		String response = "";

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1",
					StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2",
					StartMain.base64Encode(selected_item.getId())));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse resp = httpclient.execute(httppost);
			response = EntityUtils.toString(resp.getEntity(), "UTF-8");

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
	 * Set by a row's delete tap, then read by postRemove on the background thread and by
	 * ConnectionRemove.onPostExecute.
	 */
	BildirimlerItem selected_item;
	int selected_pos;
	
	/**
	 * Shown when loading fails; it replaces the content with the refresh layout, whose tap runs
	 * the load again. doInBackground ignores the "IMAGE_IDS" argument.
	 */
	private void setRefresh(){
		if (pd != null) {
			pd.dismiss();
		}
		
		new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
			.setTitleText(getResources().getString(R.string.s54))
			.setContentText(getResources().getString(R.string.s17))
			.show();
		
		setContentView(R.layout.refresh);

		LinearLayout refresh = (LinearLayout) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd.show();
				new ConnectionNotifications().execute("IMAGE_IDS");
			}
		});
	}

	/**
	 * Row data comes from items, the list passed to the constructor, which drives both getCount
	 * and getView.
	 */
	public class lazy extends BaseAdapter {
		private Activity activity;
		private List<BildirimlerItem> items = null;
		private LayoutInflater inflater = null;
		Context mContext;
		private ArrayList<BildirimlerItem> arraylist;

		public lazy(Context context, List<BildirimlerItem> items) {
			mContext = context;
			this.items = items;
			arraylist = new ArrayList<BildirimlerItem>();
			arraylist.addAll(items);
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public BildirimlerItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		public class ViewHolder {
			TextView tv_name;
			TextView tv_date;
			TextView tv_notification;
			LinearLayout lay_reddet;
			ImageView iv_letter;
			BootstrapCircleThumbnail iv_photo;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			// A new view is inflated only when no recycled one is given; otherwise the holder
			// stored in its tag supplies the child views.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.bildirimler_row2, null);

				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				holder.tv_notification = (TextView) view.findViewById(R.id.tv_notification);
				holder.lay_reddet = (LinearLayout) view.findViewById(R.id.lay_reddet);
				holder.iv_letter = (ImageView) view.findViewById(R.id.iv_letter);
				holder.iv_photo = (BootstrapCircleThumbnail) view.findViewById(R.id.iv_photo);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.tv_name.setText(items.get(position).getTitle());
			holder.tv_notification.setText(items.get(position).getText());
			holder.tv_date.setText(items.get(position).getDate());
			
			// The listener is replaced on every bind, so a recycled view captures the current
			// position, not the one it first showed.
			holder.lay_reddet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected_pos = position;
					selected_item = items.get(position);
					pd.show();
					new ConnectionRemove().execute("");
				}
			});

			// The photo thumbnail is always hidden here and the letter avatar is always used.
			holder.iv_letter.setVisibility(View.VISIBLE);
			holder.iv_photo.setVisibility(View.GONE);
			
			// With two or more words the avatar shows the first character of the first word, if it
			// is non-empty, plus that of the last word, so "New Order Ready" gives "NR". A single
			// word gives its first character, or an empty string. The color is keyed on the row's
			// ImageView, not on the title.
			String[] letters = items.get(position).getTitle()
					.split(" ");
			if (letters.length > 1) {
				TextDrawable drawable = mDrawableBuilder.build(String.valueOf(letters[0].length() > 0 ? letters[0]
						.charAt(0) : "") + letters[letters.length - 1].charAt(0),
						mColorGenerator.getColor(holder.iv_letter));

				holder.iv_letter.setImageDrawable(drawable);
			} else {
				TextDrawable drawable = mDrawableBuilder.build(String.valueOf(letters.length > 0 && letters[0].length() > 0 ? letters[0]
						.charAt(0) : ""), mColorGenerator.getColor(holder.iv_letter));

				holder.iv_letter.setImageDrawable(drawable);
			}
			
			// Reads the activity's edit flag, so toggling it and notifying the adapter updates
			// every visible row.
			if(edit){
				holder.lay_reddet.setVisibility(View.VISIBLE);
			}else{
				holder.lay_reddet.setVisibility(View.GONE);
			}

			return view;
		}
	}

}
