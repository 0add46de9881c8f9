/*
 * Activity that lists the friend requests the signed-in user has sent and lets each one be
 * withdrawn on the server. Each onResume shows the progress dialog and runs ConnectionList, which
 * checks connectivity, posts the user id to the list endpoint and splits the decoded XML reply
 * into items in arraylist; its onPostExecute then builds the list screen through components, or
 * shows an error and a refresh screen. A row's button stores its position and item in selected_pos
 * and selected_item before ConnectionRemove runs, because postRemove reads selected_item. On
 * success, ConnectionRemove deletes that position from arraylist and rebinds a new adapter.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import android.app.Activity;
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
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.GonderilenTaleplerItem;
import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class GonderilenTalepler extends Activity {

	/**
	 * Bound by components; the layout holding it is only set once a list load succeeds, so it is
	 * null before then.
	 */
	private ListView list;
	private ImageLoaderPhoto imageLoader;
	private lazy adapter;
	private LinearLayout top_left;
	private TransparentProgressDialog pd;
	/**
	 * Shared list of sent requests: ConnectionList replaces it on each load, the adapter reads it,
	 * and ConnectionRemove deletes from it by selected_pos.
	 */
	ArrayList<GonderilenTaleplerItem> arraylist;
	/**
	 * Decoded "part1" text of the last "row" element in the latest server reply, reused by both
	 * background tasks.
	 */
	public String respPart1;
	private TextDrawable.IBuilder mDrawableBuilder;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
	/**
	 * Relative paths appended to MyApplication.path to form the POST URLs.
	 */
	private String URL_LIST = "/get_sended_friend_request.php";
	private String URL_REMOVE = "/remove_friend_request.php";
	/**
	 * Set by a row click before ConnectionRemove runs; postRemove sends this item's id, and
	 * onPostExecute removes this position.
	 */
	GonderilenTaleplerItem selected_item;
	int selected_pos;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here (returns true) and just closes the screen; other keys keep default
		// handling.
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
		// The dialog is created once and reused, so repeated resumes show the same instance.
		if (pd == null) {
			pd = new TransparentProgressDialog(this, "LÃ¼tfen bekleyiniz...",
					true);
		}
		pd.show();
		// The list is reloaded on every resume, not only on first creation.
		new ConnectionList().execute("");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No layout is set here; components or setRefresh sets the content view after the first
		// load finishes.
		super.onCreate(savedInstanceState);
	}

	private void components() {
		// The content view is set again each time a load succeeds, so all views and the adapter
		// are rebuilt over the current arraylist.
		setContentView(R.layout.giden_talepler);
		imageLoader = new ImageLoaderPhoto(getApplicationContext());
		mDrawableBuilder = TextDrawable.builder().round();
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list = (ListView) findViewById(R.id.list);
		// When arraylist is empty (the "bos" result), the ListView shows this empty view instead
		// of rows.
		list.setEmptyView(findViewById(R.id.empty_list_view));

		// Pass results to the adapter
		adapter = new lazy(this, arraylist);
		// Binds the Adapter to the ListView
		list.setAdapter(adapter);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs on the background thread. It posts the Base64-encoded user id as param1 and returns the
	 * whole response body, or the literal "fail" when the request throws.
	 */
	public String postList() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_LIST);
		String resp;
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain
					.base64Encode(StartMain.main_user.id)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			resp = EntityUtils.toString(response.getEntity(), "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			resp = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			resp = "fail";
		}
		return resp;
	}

	/**
	 * Same request shape as postList plus param2, the Base64-encoded id of selected_item, so a row
	 * must be selected first.
	 */
	public String postRemove() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_REMOVE);
		String resp;
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain
					.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain
					.base64Encode(selected_item.getId())));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			resp = EntityUtils.toString(response.getEntity(), "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			resp = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			resp = "fail";
		}
		return resp;
	}

	private class ConnectionList extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			// Result codes read by onPostExecute: "true" (items parsed), "bos" (empty part1),
			// "hata" (request failed) and "false" (offline or any exception). The args value is
			// not read.
			String resultx = "false";
			try {
				// http get: connectivity check before calling the API
				String link = "http://check.example/check_con.php";
				HttpURLConnection yc = (HttpURLConnection) new URL(link)
						.openConnection();
				yc.setReadTimeout(10000);
				yc.setConnectTimeout(15000);
				yc.setRequestMethod("GET");
				yc.setDoInput(true);
				yc.connect();
				InputStream is = yc.getInputStream();

				// convert response to string
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String webPage = "";
				String data = "";
				// readLine drops line breaks, so the body must be exactly "ONLINE" once the lines
				// are joined.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				yc.disconnect();

				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					Document doc;
					String xml = postList();
					if (xml != null && !xml.contentEquals("fail")) {
						NodeList nl = null;
						// The list is replaced before parsing, so the "bos" result still gives
						// components an empty, non-null list.
						arraylist = new ArrayList<GonderilenTaleplerItem>();
						// Drops everything up to the first '>', such as a leading XML declaration;
						// with no '>', indexOf gives -1 and the whole string is kept.
						xml = xml.substring((xml.indexOf(">") + 1));
						doc = parser.getDomElement(xml);
						if (doc != null) {
							// If parsing failed, nl stays null, the loop below throws, and the
							// catch leaves resultx as "false".
							nl = doc.getElementsByTagName("row");
						}

						respPart1 = "";
						// Each row overwrites respPart1, so only the last row's part1 is used.
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							respPart1 = StartMain.base64Decode(parser.getValue(
									e, "part1"));
						}

						if (respPart1 == null
								|| respPart1.contentEquals("")) {
							resultx = "bos";
						} else {
							// Records are split on "[##]" and fields on "[#]"; field 2 is skipped.
							// Example: "a[#]b[#]c[#]d[#]e[#]f" gives an item built from a, b, d, e
							// and f. A record with fewer than six fields throws here, and the
							// result becomes "false".
							String[] info = respPart1.split("\\[##\\]");
							for (int i = 0; i < info.length; i++) {
								String[] temp = info[i].split("\\[#\\]");
								GonderilenTaleplerItem item = new GonderilenTaleplerItem(
										temp[0], temp[1], temp[3], temp[4],
										temp[5]);
								arraylist.add(item);
							}
							resultx = "true";
						}
					} else {
						resultx = "hata";
					}

				} else {
					resultx = "false";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return (resultx);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			// An empty result ("bos") still builds the list screen; any other code, including
			// "hata", shows the error and refresh screen.
			if (result.contentEquals("true") || result.contentEquals("bos")) {
				components();
			} else {
				setRefresh();
			}

		}
	}

	private class ConnectionRemove extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			// Result codes: "true" only when the decoded reply is "OK", "bos" for any other reply,
			// "hata" when the POST failed, and "false" when offline or on an exception.
			String resultx = "false";
			try {
				// http get: connectivity check before calling the API
				String link = "http://check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection yc = (HttpURLConnection) url
						.openConnection();
				yc.setReadTimeout(10000);
				yc.setConnectTimeout(15000);
				yc.setRequestMethod("GET");
				yc.setDoInput(true);
				yc.connect();
				InputStream is = yc.getInputStream();

				// convert response to string
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String webPage = "";
				String data = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					Document doc;
					String xml = postRemove();
					if (xml != null && !xml.contentEquals("fail")) {
						NodeList nl = null;
						xml = xml.substring((xml.indexOf(">") + 1));
						doc = parser.getDomElement(xml);
						if (doc != null) {
							nl = doc.getElementsByTagName("row");
						}

						respPart1 = "";
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							respPart1 = StartMain.base64Decode(parser.getValue(
									e, "part1"));
						}

						// An empty or missing row leaves respPart1 as "", which counts as "bos".
						if (respPart1.contentEquals("OK")) {
							resultx = "true";
						} else {
							resultx = "bos";
						}

					} else {
						resultx = "hata";
					}

				} else {
					resultx = "false";
				}

			} catch (Exception e) {
			}

			return (resultx);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result.contentEquals("true")) {
				// Removing from the shared list also removes the row from the adapter, whose items
				// refer to this same list; the new adapter then rebinds the ListView.
				arraylist.remove(selected_pos);
				adapter = new lazy(GonderilenTalepler.this, arraylist);
				// Binds the Adapter to the ListView
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				// Every non-"true" result, including "bos", shows the same error dialog, and the
				// list is left unchanged.
				new SweetAlertDialog(GonderilenTalepler.this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(getResources().getString(R.string.s54))
				.setContentText(getResources().getString(R.string.s17))
				.show();
			}

		}
	}

	private void setRefresh() {
		if (pd != null) {
			pd.dismiss();
		}
		new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
		.setTitleText(getResources().getString(R.string.s54))
		.setContentText(getResources().getString(R.string.s17))
		.show();
		// Replaces the whole screen with the refresh layout; list and adapter are rebound only
		// when a later load reaches components.
		setContentView(R.layout.refresh);
		LinearLayout refresh = (LinearLayout) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd.show();
				// Retries the full load, including the connectivity check; the "IMAGE_IDS"
				// argument is not read by doInBackground.
				new ConnectionList().execute("IMAGE_IDS");
			}
		});
	}

	/**
	 * Adapter whose count, rows and click targets all come from items, the list reference passed
	 * in.
	 */
	public class lazy extends BaseAdapter {

		private Activity activity;

		Context mContext;

		private LayoutInflater inflater = null;
		private List<GonderilenTaleplerItem> items = null;
		private ArrayList<GonderilenTaleplerItem> arraylist;

		public lazy(Context context,
				List<GonderilenTaleplerItem> items) {
			mContext = context;
			// items keeps the caller's list, not a copy, so removals from the activity's arraylist
			// show up here.
			this.items = items;
			inflater = LayoutInflater.from(mContext);
			this.arraylist = new ArrayList<GonderilenTaleplerItem>();
			this.arraylist.addAll(items);

		}

		public class ViewHolder {
			BootstrapCircleThumbnail iv_photo;
			ImageView iv_letter;
			MyTextView tv_name;
			MyTextView tv_date;
			TextView tv_reddet;
			LinearLayout lay_reddet;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public GonderilenTaleplerItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// Row views are inflated once and their children cached in a ViewHolder tag; recycled
			// rows reuse the holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.giden_talep_row, null);
				holder.tv_name = (MyTextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_date = (MyTextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_reddet = (TextView) convertView
						.findViewById(R.id.tv_reddet);
				holder.lay_reddet = (LinearLayout) convertView
						.findViewById(R.id.lay_reddet);
				holder.iv_letter = (ImageView) convertView
						.findViewById(R.id.iv_letter);
				holder.iv_photo = (BootstrapCircleThumbnail) convertView
						.findViewById(R.id.iv_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(items.get(position).getName());
			holder.tv_date.setText(items.get(position).getText());
			// Only statuses "0" and "2" set the button label; any other status keeps the label
			// from the layout or from the row this view last showed.
			if (items.get(position).getStatus().contentEquals("0")) {
				holder.tv_reddet.setText("VazgeÃ§");
			}
			if (items.get(position).getStatus().contentEquals("2")) {
				holder.tv_reddet.setText("Talebi Sil");
			}
			// The listener is set again on each bind, so a recycled view always acts on the
			// position it now shows.
			holder.lay_reddet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected_pos = position;
					selected_item = items.get(position);
					pd.show();
					new ConnectionRemove().execute("");
				}
			});

			// An image value of "0" means a letter avatar instead of a loaded photo; the
			// visibility of both views is set in each branch, which resets recycled rows.
			if (items.get(position).getImage().contentEquals("0")) {
				holder.iv_letter.setVisibility(View.VISIBLE);
				holder.iv_photo.setVisibility(View.GONE);
				String[] temp = items.get(position).getName()
						.split(" ");
				// The letter is the first character of the first space-separated word, e.g. "Ali
				// Veli" gives "A"; an empty name splits to one empty word and gives "". The color
				// is keyed on the ImageView object, not the name.
				TextDrawable drawable = mDrawableBuilder.build(
						String.valueOf(temp.length > 0 ? temp[0].length() > 0 ? temp[0]
								.charAt(0) : "" : ""),
						mColorGenerator.getColor(holder.iv_letter));
				holder.iv_letter.setImageDrawable(drawable);
			} else {
				holder.iv_letter.setVisibility(View.GONE);
				holder.iv_photo.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(items.get(position)
						.getImage(), holder.iv_photo);
			}

			return convertView;
		}
	}
}
