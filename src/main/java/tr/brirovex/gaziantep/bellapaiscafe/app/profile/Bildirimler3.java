/*
 * Loads the stored user's notifications from a server, lists them, and lets the user delete them
 * one at a time. onCreate reads the user from preferences and starts ConnectionNotifications. That
 * task checks connectivity, posts the user id, and turns the XML reply into BildirimlerItem
 * objects in arraylist. Its onPostExecute then builds the screen through components, or shows a
 * retry screen through setRefresh. In edit mode, toggled by the top-right view, each row shows a
 * remove control; tapping it runs ConnectionRemove, which drops the row from arraylist if the
 * server answers "OK". The back key, back press and top-left view all bring StartMain to the front
 * and finish this activity.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.google.gson.Gson;

import cy.brirovex.mobilestore.MyApplication;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.USER;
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

import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class Bildirimler3 extends ActivityGroup {

	/**
	 * Written by the background load, then handed by reference to the adapter and changed again by
	 * a removal. A load whose request succeeds replaces it with a new list before parsing, even
	 * when no rows come back.
	 */
	ArrayList<BildirimlerItem> arraylist;
	private ListView list;
	private lazy adapter;
	private TransparentProgressDialog pd;
	private LinearLayout top_right;
	public SharedPreferences myPrefs;
	public SharedPreferences.Editor editor;
	/**
	 * Both paths are appended to MyApplication.path to form the request URLs.
	 */
	private String URL_NOTIFICATIONS = "/get_notifications.php";
	private String URL_REMOVE = "/remove_notification.php";
	/**
	 * Shared by both tasks: each resets it, then keeps the decoded part1 of the last reply row.
	 */
	public String respPart1;
	/**
	 * selected_item and selected_pos are set by a row's remove tap and read later by postRemove
	 * and ConnectionRemove.onPostExecute. A second tap before the first task ends overwrites both.
	 */
	BildirimlerItem selected_item;
	int selected_pos;
	private USER main_user;
	private LinearLayout top_left;
	private MyTextView tv_edit;
	/**
	 * Read by the adapter in getView to show or hide each row's remove control.
	 */
	boolean edit = false;
	private ImageLoaderPhoto imageLoader;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
	private TextDrawable.IBuilder mDrawableBuilder;

	@Override
	public void onBackPressed() {
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing StartMain forward instead of stacking
		// a new one; finish then removes this screen.
		Intent i = new Intent(Bildirimler3.this, StartMain.class);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is handled here and reports true, so super never sees it; every other key goes to
		// the superclass.
		boolean ret = false;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Bildirimler3.this, StartMain.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@
	Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pd = new TransparentProgressDialog(Bildirimler3.this, "L\u00c3\u00bctfen bekleyiniz...", true);
		myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		editor = myPrefs.edit();
		Gson gson = new Gson();
		// The user is stored as Gson JSON under "USER". If it is absent, main_user stays null, the
		// post throws inside the task's catch-all, and the task returns "false", which shows the
		// retry screen.
		String json = myPrefs.getString("USER", null);
		if (json != null)
			main_user = gson.fromJson(json, USER.class);
		pd.show();
		// The content view, list and adapter are created only in components, after the first load
		// returns. Until then adapter and list are null.
		new ConnectionNotifications().execute("");
	}

	private void components() {

		// Runs only after a load has filled arraylist, because the lazy constructor reads that
		// list at once.
		setContentView(R.layout.bildirimler);
		imageLoader = new ImageLoaderPhoto(getApplicationContext());
		mDrawableBuilder = TextDrawable.builder().round();
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(Bildirimler3.this, StartMain.class);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				finish();
			}
		});
		top_right = (LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (edit) {
					edit = false;
					tv_edit.setText("D\u00c3\u00bczenle");
				} else {
					edit = true;
					tv_edit.setText("Vazge\u00c3\u00a7");
				}
				// Redrawing the rows makes getView apply the new edit flag to every visible remove
				// control.
				adapter.notifyDataSetChanged();
			}
		});
		tv_edit = (MyTextView) findViewById(R.id.tv_edit);
		list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty_list_view));
		// The adapter's items is this same list object, so later removals from arraylist change
		// what the adapter shows.
		adapter = new lazy(Bildirimler3.this, arraylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}


	/**
	 * Sends a form-encoded POST whose param1 is the base64 user id and returns the body as UTF-8
	 * text. A protocol or I/O error returns "fail", which the caller checks for. It blocks, so it
	 * is only called from doInBackground.
	 */
	public String postNotifications() {
		String responseBody;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_NOTIFICATIONS);
		try {
			List < NameValuePair > nameValuePairs = new ArrayList < NameValuePair > ();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(main_user.id)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

			HttpResponse response = httpclient.execute(httppost);
			responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			responseBody = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			responseBody = "fail";
		}

		return responseBody;
	}


	/**
	 * Same request shape as postNotifications, with param2 holding the base64 id of selected_item,
	 * which must be set before the call.
	 */
	public String postRemove() {
		String responseBody;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_REMOVE);
		try {
			List < NameValuePair > nameValuePairs = new ArrayList < NameValuePair > ();
			// This sends the id of the stored user loaded in onCreate, as postNotifications does.
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(selected_item.getId())));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

			HttpResponse response = httpclient.execute(httppost);
			responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			responseBody = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			responseBody = "fail";
		}

		return responseBody;
	}

	@SuppressWarnings("deprecation")
	private void setRefresh() {
		if (pd != null)
			pd.dismiss();
		new SweetAlertDialog(Bildirimler3.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getResources().getString(R.string.s54)).setContentText(getResources().getString(R.string.s17)).show();
		// This replaces the whole layout. A successful retry calls components again, which
		// inflates the list layout fresh.
		setContentView(R.layout.refresh);
		LinearLayout refresh = (LinearLayout) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pd.show();
				// The argument is ignored by doInBackground; any value would start the same load.
				new ConnectionNotifications().execute("IMAGE_IDS");
			}
		});
	}

	private class ConnectionNotifications extends AsyncTask < String,
	Void,
	String > {

		@Override
		protected String doInBackground(String...
		args) {
			// Result codes: "true" means rows were parsed, "bos" an empty part1, "hata" a failed
			// request, and "false" no "ONLINE" answer or any exception thrown in the block.
			String result = "false";
			try {
				// Connectivity check; the request is only sent when it answers "ONLINE"
				String link = "http://connectivity-check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = "";
				String webPage = "";
				// Lines are joined without separators, so a reply of "ONLINE" followed by a
				// newline still matches the check below.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					String xml;
					NodeList nl = null;
					Element e;
					xml = postNotifications();
					if (xml != null && !xml.contentEquals("fail")) {
						arraylist = new ArrayList < BildirimlerItem > ();
						// Drops everything up to the first '>', such as an XML declaration, before
						// DOM parsing. With no '>' indexOf gives -1, so substring(0) keeps the
						// whole reply.
						String responseBody = xml.substring(xml.indexOf(">") + 1);
						Document doc = parser.getDomElement(responseBody);
						if (doc != null) {
							nl = doc.getElementsByTagName("row");
						}
						// Every row overwrites respPart1, so only the last row's part1 is used. If
						// there are no rows, respPart1 stays empty.
						respPart1 = "";
						for (int i = 0; i < nl.getLength(); i++) {
							e = (Element) nl.item(i);
							respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
						}
						if (respPart1 != null && !respPart1.contentEquals("")) {
							// Records are separated by [##], fields within a record by [#]
							String[] info = respPart1.split("\\[##\\]");
							for (int i = 0; i < info.length; i++) {
								String[] temp = info[i].split("\\[#\\]");
								// Each record must hold six fields:
								// "a[#]b[#]c[#]d[#]e[#]f[##]g[#]h[#]i[#]j[#]k[#]l" yields two
								// items, with the fields passed in that order.
								BildirimlerItem item = new BildirimlerItem(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5]);
								arraylist.add(item);
							}
							result = "true";
						} else
							result = "bos";
					} else
						result = "hata";
				} else
					result = "false";
			} catch (Exception e) {}
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			// onPostExecute runs on the UI thread, so dismissing the dialog and changing views is
			// allowed here.
			if (pd != null)
				pd.dismiss();
			// "bos" also builds the screen; arraylist is then empty and the list shows
			// empty_list_view.
			if (result.contentEquals("true") || result.contentEquals("bos"))
				components();
			else
				setRefresh();
		}

	}

	private class ConnectionRemove extends AsyncTask < String,
	Void,
	String > {
		@Override
		protected String doInBackground(String...
		args) {
			String result = "false";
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

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = "";
				String webPage = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					String xml;
					NodeList nl = null;
					Element e;
					xml = postRemove();
					if (xml != null && !xml.contentEquals("fail")) {
						// The same prefix trim and last-row part1 decoding as the load task, here
						// applied to the remove reply.
						String responseBody = xml.substring(xml.indexOf(">") + 1);
						Document doc = parser.getDomElement(responseBody);
						if (doc != null) {
							nl = doc.getElementsByTagName("row");
						}
						respPart1 = "";
						for (int i = 0; i < nl.getLength(); i++) {
							e = (Element) nl.item(i);
							respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
						}
						// Only "OK" from the server counts as success; "bos" shows the error dialog
						// just like a failure.
						if (respPart1.contentEquals("OK"))
							result = "true";
						else
							result = "bos";
					} else
						result = "hata";
				} else
					result = "false";
			} catch (Exception e) {}

			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			if (pd != null)
				pd.dismiss();
			if (result.contentEquals("true")) {
				// Removes by the index captured at tap time. A new adapter is then set over the
				// same list so the ListView rebinds every row.
				arraylist.remove(selected_pos);
				adapter = new lazy(Bildirimler3.this, arraylist);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else
				new SweetAlertDialog(Bildirimler3.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getResources().getString(R.string.s54)).setContentText(getResources().getString(R.string.s17)).show();
		}

	}

	public class lazy extends BaseAdapter {
		Context mContext;
		private List < BildirimlerItem > items = null;
		private ArrayList < BildirimlerItem > arraylist;
		private Activity activity;
		private LayoutInflater inflater = null;
		/**
		 * getCount, getItem and getView all read items, the list passed in, not the copy held in
		 * arraylist.
		 */
		public lazy(Context context, List < BildirimlerItem > items) {
			mContext = context;
			this.items = items;
			this.arraylist = new ArrayList < BildirimlerItem > ();
			this.arraylist.addAll(items);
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
			// The id is the position, so ids shift when an earlier row is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// stored in its tag gives the child views without new lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.bildirimler_row2, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_notification = (TextView) convertView.findViewById(R.id.tv_notification);
				holder.lay_reddet = (LinearLayout) convertView.findViewById(R.id.lay_reddet);
				holder.iv_letter = (ImageView) convertView.findViewById(R.id.iv_letter);
				holder.iv_photo = (BootstrapCircleThumbnail) convertView.findViewById(R.id.iv_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(items.get(position).getTitle());
			holder.tv_notification.setText(items.get(position).getText());
			holder.tv_date.setText(items.get(position).getDate());
			// The listener is replaced on every bind, because a recycled view must capture the
			// position it now shows.
			holder.lay_reddet.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				public void onClick(View v) {
					selected_pos = position;
					selected_item = items.get(position);
					pd.show();
					new ConnectionRemove().execute("");
				}
			});
			holder.iv_letter.setVisibility(View.VISIBLE);
			holder.iv_photo.setVisibility(View.GONE);
			// Round badge with the first letter of the title
			String[] arr = items.get(position).getTitle().split(" ");
			// Takes the first character of the first space-separated word: "Kampanya yeni" gives
			// "K". An empty title, or one that starts with a space, gives an empty first word and
			// an empty letter. The color is keyed on the row's ImageView, not on the title.
			TextDrawable drawable = mDrawableBuilder.build(String.valueOf(arr.length > 0 ? arr[0].length() > 0 ? arr[0].charAt(0) : "" : ""), mColorGenerator.getColor(holder.iv_letter));
			holder.iv_letter.setImageDrawable(drawable);
			// This is why toggling edit and then calling notifyDataSetChanged shows or hides every
			// row's remove control.
			if (edit)
				holder.lay_reddet.setVisibility(View.VISIBLE);
			else
				holder.lay_reddet.setVisibility(View.GONE);
			return convertView;
		}

		public class ViewHolder {
			TextView tv_name;
			TextView tv_date;
			TextView tv_notification;
			LinearLayout lay_reddet;
			BootstrapCircleThumbnail iv_photo;
			ImageView iv_letter;
		}
	}

}
