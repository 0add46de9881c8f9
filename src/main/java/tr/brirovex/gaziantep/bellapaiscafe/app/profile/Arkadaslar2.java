/*
 * Shows the signed-in user's friend entries in two switchable lists, loaded from the server each
 * time the screen resumes. ConnectionList first checks that a connectivity endpoint answers
 * "ONLINE". It then posts the user's encoded id through postList and splits the XML reply into the
 * static lists arraylist and arraylist2. On success components() builds the screen; on failure
 * setRefresh() shows an error and a tap-to-retry layout. The lazy adapter binds the rows, and taps
 * on a row open a profile or chat screen, with the selection passed through static fields.
 * ConnectionRemove posts a block request for selected_item and, on "OK", drops that entry from the
 * first list.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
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

import tr.brirovex.classes.ArkadaslarItem;
import tr.brirovex.classes.ChatMenuItem;
import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class Arkadaslar2 extends ActivityGroup {
	private LinearLayout lay_out, lay_mekan, btn1, btn2;
	private lazy adapter;
	/**
	 * Written by the row click listener in getView; postRemove reads the item's id and
	 * ConnectionRemove.onPostExecute removes index selected_pos.
	 */
	public static ArkadaslarItem selected_item;
	/**
	 * 0 means the first list (arraylist) is shown and 1 the second (arraylist2); the two tab
	 * listeners in components() set it.
	 */
	public static int selected_pos, selection_type = 0;
	/**
	 * arraylist is filled from the decoded part1 text and arraylist2 from part2; each
	 * ConnectionList run replaces both lists with new ones.
	 */
	public static ArrayList<ArkadaslarItem> arraylist, arraylist2;
	private ListView list;
	private TransparentProgressDialog pd;
	/**
	 * Hold the decoded part1/part2 strings of the last parsed row; ConnectionRemove reuses
	 * respPart1 for its own reply.
	 */
	public String respPart1, respPart2;
	private ImageLoaderPhoto imageLoader;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
	private TextDrawable.IBuilder mDrawableBuilder;
	/**
	 * Relative script paths, appended to MyApplication.path when the POST requests are built.
	 */
	private String URL_LIST = "/get_friends_list.php",
			URL_REMOVE = "/blocked_user.php";
	private LinearLayout top_left;

	@Override
	public void onBackPressed() {
		finish();

	}

	/**
	 * Back key finishes the activity just like onBackPressed; other keys fall through to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The progress dialog is created once and reused, so later resumes show the same instance.
		if (pd == null)
			pd = new TransparentProgressDialog(Arkadaslar2.this,
					"L\u00c3\u00bctfen bekleyiniz...", true);
		pd.show();
		// The list reloads on every resume, so coming back from ArkadasBul, Chat or Profile2
		// fetches fresh data; doInBackground ignores the argument.
		new ConnectionList().execute("");

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Builds the whole list UI and is called only after a successful load, because the lazy
	 * constructor copies its items and needs arraylist to be assigned already.
	 */
	private void components() {
		setContentView(R.layout.arkadaslar);
		imageLoader = new ImageLoaderPhoto(getApplicationContext());
		mDrawableBuilder = TextDrawable.builder().round();

		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		btn1 = (LinearLayout) findViewById(R.id.btn1);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(), ArkadasBul.class);
				startActivity(i);

			}
		});

		// First tab: marks itself active and rebinds the list to arraylist with a new adapter.
		lay_mekan = (LinearLayout) findViewById(R.id.lay_mekan);
		lay_mekan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selection_type = 0;
				lay_mekan.setActivated(true);
				lay_out.setActivated(false);
				lay_mekan.setSelected(true);
				lay_out.setSelected(false);
				adapter = new lazy(Arkadaslar2.this, arraylist);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}
		});
		// Second tab: same as the first, but over arraylist2.
		lay_out = (LinearLayout) findViewById(R.id.lay_out);
		lay_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selection_type = 1;
				lay_mekan.setActivated(false);
				lay_out.setActivated(true);
				lay_mekan.setSelected(false);
				lay_out.setSelected(true);
				adapter = new lazy(Arkadaslar2.this, arraylist2);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}
		});
		list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty_list_view));

		// The initial state matches the first tab, so each rebuild starts on arraylist.
		selection_type = 0;
		lay_mekan.setActivated(true);
		lay_out.setActivated(false);
		lay_mekan.setSelected(true);
		lay_out.setSelected(false);
		adapter = new lazy(this, arraylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Posts the base64-encoded user id as param1 and returns the response body as UTF-8 text, or
	 * the sentinel "fail" when a ClientProtocolException or IOException occurs; doInBackground
	 * checks for that sentinel.
	 */
	public String postList() {
		String response = "fail";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_LIST);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain
					.base64Encode(StartMain.main_user.id)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity httpEntity = httpResponse.getEntity();
			response = EntityUtils.toString(httpEntity, HTTP.UTF_8);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Same request shape as postList, with param2 set to the selected entry's encoded id and
	 * param3 set to an encoded "0"; selected_item must be set before this runs.
	 */
	public String postRemove() {
		String response = "fail";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_REMOVE);
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain
					.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain
					.base64Encode(selected_item.getId())));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain
					.base64Encode("0")));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity httpEntity = httpResponse.getEntity();
			response = EntityUtils.toString(httpEntity, HTTP.UTF_8);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Replaces the content view with the refresh layout; a tap reruns ConnectionList, and on
	 * success components() calls setContentView to restore the list layout.
	 */
	private void setRefresh() {
		if (pd != null)
			pd.dismiss();
		new SweetAlertDialog(Arkadaslar2.this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(getResources().getString(R.string.s54))
				.setContentText(getResources().getString(R.string.s17)).show();
		setContentView(R.layout.refresh);
		LinearLayout refresh = (LinearLayout) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// pd is non-null here because onResume creates it before any ConnectionList can
				// finish.
				pd.show();
				new ConnectionList().execute("IMAGE_IDS");
			}
		});

	}

	/**
	 * doInBackground returns "true" when parsing succeeds, "hata" when postList fails, and "false"
	 * when the check does not answer "ONLINE" or any exception is caught.
	 */
	private class ConnectionList extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String result = "false";
			try {
				// The server must answer "ONLINE" before the list is requested
				String link = "http://connectivity-check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Timeouts are in milliseconds: 10 s to read, 15 s to connect.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String line = null;
				String webPage = "";
				// Lines are joined without separators, so a body of just "ONLINE", with or without
				// a trailing newline, matches exactly.
				while ((line = reader.readLine()) != null) {
					webPage += line;
				}
				reader.close();
				conn.disconnect();
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					String xml = postList();
					Document doc = null;
					NodeList nl = null;
					if (xml == null || xml.contentEquals("fail")) {
						return "hata";
					} else {
						// Fresh lists are assigned before parsing, so entries from an earlier load
						// are discarded even when this run later fails.
						arraylist = new ArrayList<ArkadaslarItem>();
						arraylist2 = new ArrayList<ArkadaslarItem>();
						// Drops everything up to and including the first '>', such as an XML
						// declaration; for "<?xml ...?><rows>..." parsing starts at "<rows>".
						int start = xml.indexOf(">") + 1;
						String resp = xml.substring(start);
						doc = parser.getDomElement(resp);
						if (doc != null)
							nl = doc.getElementsByTagName("row");
						respPart1 = respPart2 = "";
						// Each row overwrites respPart1 and respPart2, so the values of the last
						// row are the ones split below.
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);

							respPart1 = StartMain.base64Decode(parser.getValue(
									e, "part1"));
							respPart2 = StartMain.base64Decode(parser.getValue(
									e, "part2"));

						}
						// An empty value or the marker "NOFRD" leaves the first list empty without
						// failing the load.
						if (respPart1 == null
								|| respPart1.contentEquals("")
								|| respPart1.contentEquals("NOFRD")) {
							// Do nothing

						} else {
							// Records are separated by "[##]" and fields by "[#]"; for
							// "a[#]b...[##]c[#]d..." there are two records. Each record must have
							// at least 15 fields, or the index error is caught below and the load
							// returns "false".
							String[] info = respPart1.split("\\[##\\]");
							for (int i = 0; i < info.length; i++) {
								String temp[] = info[i].split("\\[#\\]");
								ArkadaslarItem item = new ArkadaslarItem(temp[0],
										temp[1], temp[2], temp[3], temp[4],
										temp[5], temp[6], temp[7], temp[8],
										temp[9], temp[10], temp[11], temp[12],
										temp[13], temp[14]);
								arraylist.add(item);
							}

						}
						if (respPart2 == null
								|| respPart2.contentEquals("")
								|| respPart2.contentEquals("NOFRD")) {
							// An empty second part still counts as success, so the screen builds
							// with an empty second list.
							return "true";

						} else {
							String[] info = respPart2.split("\\[##\\]");
							for (int i = 0; i < info.length; i++) {
								String temp[] = info[i].split("\\[#\\]");
								ArkadaslarItem item = new ArkadaslarItem(temp[0],
										temp[1], temp[2], temp[3], temp[4],
										temp[5], temp[6], temp[7], temp[8],
										temp[9], temp[10], temp[11], temp[12],
										temp[13], temp[14]);
								arraylist2.add(item);
							}
							return "true";
						}

					}
				} else
					return "false";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null)
				pd.dismiss();
			// Only "true" and "bos" build the list screen; "hata" and "false" lead to the retry
			// screen.
			if (result.contentEquals("true") || result.contentEquals("bos"))
				components();
			else
				setRefresh();
		}

	}

	/**
	 * Binds ArkadaslarItem entries to arkadaslar_row views and reads from the list it was given,
	 * by reference. Its arraylist field is a separate copy that hides the activity's field of the
	 * same name inside this class.
	 */
	public class lazy extends BaseAdapter {
		private Activity activity;
		private List<ArkadaslarItem> items = null;
		private LayoutInflater inflater = null;

		Context mContext;

		private ArrayList<ArkadaslarItem> arraylist;

		// Constructor to initialize values
		public lazy(Context context,
				List<ArkadaslarItem> items) {
			// Copy the values
			this.mContext = context;
			this.items = items;
			arraylist = new ArrayList<ArkadaslarItem>();
			arraylist.addAll(this.items);
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return items.size();
		}

		public ArkadaslarItem getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// A new row inflates its views once and keeps them in a ViewHolder tag; recycled rows
			// reuse those lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.arkadaslar_row, null);
				holder.tv_name = (MyTextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_date = (MyTextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_badge = (MyTextView) convertView
						.findViewById(R.id.tv_badge);
				holder.lay_chat = (LinearLayout) convertView
						.findViewById(R.id.lay_chat);
				holder.iv_letter = (ImageView) convertView
						.findViewById(R.id.iv_letter);
				holder.iv_photo = (BootstrapCircleThumbnail) convertView
						.findViewById(R.id.iv_photo);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.tv_name.setText(items.get(position).getName());
			// Subtitle is the city, a comma, the follower count, then the s106 string resource
			// appended.
			holder.tv_date.setText(items.get(position).getCity()
					+ "," + items.get(position).getFollower()
					+ getResources().getString(R.string.s106));
			holder.tv_badge.setText(items.get(position).getBadge());
			// A badge value of "0" hides the badge; any other value is shown as text.
			if (items.get(position).getBadge().contentEquals("0"))
				holder.tv_badge.setVisibility(View.GONE);
			else
				holder.tv_badge.setVisibility(View.VISIBLE);
			// The listener is set again on every bind so it captures the current position, not the
			// one from when a recycled view was first inflated.
			holder.lay_chat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChatMenuItem item = new ChatMenuItem(
							items.get(position).getId(),
							items.get(position).getName(),
							items.get(position).getImage(),
							items.get(position).getCity(),
							items.get(position).getChat(),
							items.get(position).getBadge());
					StartMain.selected_chat_item = item;
					Intent i = new Intent(getApplicationContext(), Chat.class);
					startActivity(i);

				}
			});

			// An image value of "0" means no photo: a round letter tile is shown instead.
			// Otherwise the image value is handed to imageLoader for the thumbnail.
			if (items.get(position).getImage().contentEquals("0")) {
				holder.iv_letter.setVisibility(View.VISIBLE);
				holder.iv_photo.setVisibility(View.GONE);
				TextDrawable drawable = null;

				String[] parts = items.get(position).getName().split(" ");
				// Takes the first character of the first space-separated word: "Ali Veli" gives
				// "A". An empty name or one with a leading space gives an empty first part and so
				// an empty letter.
				String normal = parts.length > 0 ? "" + (parts[0].length() > 0 ? parts[0].charAt(0) : "")	: "";
				
				// The tile colour is chosen with the ImageView object as the key, not the name.
				drawable = mDrawableBuilder.build(normal, mColorGenerator.getColor(holder.iv_letter));
				holder.iv_letter.setImageDrawable(drawable);
			} else {
				holder.iv_letter.setVisibility(View.GONE);
				holder.iv_photo.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(items.get(position)
						.getImage(), holder.iv_photo);
			}

			// A profile value of "1" dims the whole row and disables its chat button.
			if (items.get(position).getProfile()
					.contentEquals("1")) {

				convertView.setEnabled(false);
				convertView.setClickable(false);
				convertView.setAlpha(0.5f);
				holder.lay_chat.setClickable(false);
				holder.lay_chat.setEnabled(false);
			} else {
				convertView.setEnabled(true);
				convertView.setClickable(true);
				convertView.setAlpha(1.0f);
				// Chat "1" or block_me "1" disables only the chat button; the row still opens the
				// profile.
				if (items.get(position).getChat().contentEquals("1")
						|| items.get(position).getBlock_me()
								.contentEquals("1")) {
					// Enabled state and alpha are set in both branches because a recycled row
					// keeps whatever state its previous item left.
					holder.lay_chat.setEnabled(false);
					holder.lay_chat.setClickable(false);
					holder.lay_chat.setAlpha(0.5f);
				} else {
					holder.lay_chat.setEnabled(true);
					holder.lay_chat.setClickable(true);
					holder.lay_chat.setAlpha(1.0f);
				}
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection goes into static fields before Profile2 starts.
					selected_item = items.get(position);
					selected_pos = position;
					Intent i = new Intent(getApplicationContext(),
							Profile2.class);
					startActivity(i);

				}
			});

			return convertView;
		}

		public class ViewHolder {
			MyTextView tv_name, tv_date, tv_badge;
			ImageView iv_letter;
			BootstrapCircleThumbnail iv_photo;
			LinearLayout lay_chat;
		}
	}

	/**
	 * Uses the same connectivity check as ConnectionList, then sends postRemove. A decoded part1
	 * of "OK" returns "true"; any other reply returns "bos"; a failed post returns "hata".
	 */
	private class ConnectionRemove extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String result = "false";
			try {
				String link = "http://connectivity-check.example/check_con.php";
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
				String line = null;
				String webPage = "";
				while ((line = reader.readLine()) != null) {
					webPage += line;
				}
				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					String xml = postRemove();
					Document doc = null;
					NodeList nl = null;
					if (xml == null || xml.contentEquals("fail")) {
						return "hata";
					} else {

						int start = xml.indexOf(">") + 1;
						String resp = xml.substring(start);
						doc = parser.getDomElement(resp);
						if (doc != null)
							nl = doc.getElementsByTagName("row");
						respPart1 = "";
						// As in ConnectionList, only the last row's part1 is kept for the "OK"
						// check.
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);

							respPart1 = StartMain.base64Decode(parser.getValue(
									e, "part1"));

						}

						if (respPart1.contentEquals("OK"))
							return "true";
						else
							return "bos";
					}
				} else
					return "false";
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null)
				pd.dismiss();
			if (result.contentEquals("true")) {
				// Removes index selected_pos from arraylist and rebinds the list to a new adapter
				// over it.
				arraylist.remove(selected_pos);
				adapter = new lazy(Arkadaslar2.this, arraylist);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else
				new SweetAlertDialog(Arkadaslar2.this,
						SweetAlertDialog.ERROR_TYPE)
						.setTitleText(getResources().getString(R.string.s54))
						.setContentText(getResources().getString(R.string.s17))
						.show();

		}

	}
}
