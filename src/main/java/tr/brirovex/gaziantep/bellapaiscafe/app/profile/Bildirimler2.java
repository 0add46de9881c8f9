/*
 * Shows the signed-in user's notifications as a list and lets the user delete them one at a time.
 * Each onResume shows the shared progress dialog and starts ConnectionNotifications, which checks
 * reachability, posts the base64-encoded user id, parses the XML reply and fills arraylist with
 * BildirimlerItem records. On success components() inflates the layout and binds the lazy adapter;
 * on failure setRefresh() shows an error and a retry screen. The top-right toggle flips edit,
 * which getView reads to show each row's delete button. A delete tap stores selected_pos and
 * selected_item before ConnectionRemove runs, because postRemove and its onPostExecute read them.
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
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class Bildirimler2 extends ActivityGroup {
	private LinearLayout top_left, top_right;
	private ListView list;
	/**
	 * Both paths are relative and get appended to MyApplication.path when each request is built.
	 */
	private String URL_NOTIFICATIONS = "/get_notifications.php";

	private String URL_REMOVE = "/remove_notification.php";

	/**
	 * Holds the decoded part1 of the last parsed row; both background tasks overwrite it.
	 */
	public String respPart1;
	/**
	 * Replaced with a new list on the background thread at each successful fetch; the adapter
	 * holds this same list object, so removing from it changes what the adapter shows.
	 */
	ArrayList<BildirimlerItem> arraylist;

	private TransparentProgressDialog pd;
	/**
	 * Read by getView on every bind, so a change takes effect only after notifyDataSetChanged.
	 */
	boolean edit = false;
	private MyTextView tv_edit;

	private ImageLoaderPhoto imageLoader;
	private TextDrawable.IBuilder mDrawableBuilder;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;

	/**
	 * Set by a row's delete click and read by ConnectionRemove; a second tap before the first task
	 * finishes overwrites both.
	 */
	int selected_pos;
	BildirimlerItem selected_item;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {

		super.onResume();

		if (pd == null) {
			pd = new TransparentProgressDialog(Bildirimler2.this,
					"LÃ¼tfen bekleyiniz...", true);
		}
		pd.show();

		new ConnectionNotifications().execute("");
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
	 * Must run only after a fetch has filled arraylist, because the lazy constructor calls addAll
	 * on it and a null list would throw.
	 */
	private void components() {
		setContentView(R.layout.bildirimler);

		imageLoader = new ImageLoaderPhoto(getApplicationContext());
		mDrawableBuilder = TextDrawable.builder().round();

		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		top_right = (LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles between normal and edit mode and swaps the button label to match.
				if (edit) {
					edit = false;
					tv_edit.setText("DÃ¼zenle");
				} else {
					edit = true;
					tv_edit.setText("VazgeÃ§");
				}
				// Rebinding every visible row makes the delete buttons follow the new edit value.
				adapter.notifyDataSetChanged();
			}
		});

		tv_edit = (MyTextView) findViewById(R.id.tv_edit);

		list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty_list_view));
		adapter = new lazy(Bildirimler2.this, arraylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Blocking call made from a background task; returns the raw body, or "fail" on a protocol or
	 * I/O exception.
	 */
	public String postNotifications() {
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(MyApplication.path + URL_NOTIFICATIONS);

		String response = "";

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The server receives the user id base64-encoded in the form field param1.
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain
					.base64Encode(StartMain.main_user.id)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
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
	 * Same request shape as postNotifications plus param2, the base64 id of selected_item, so
	 * selected_item must be set first.
	 */
	public String postRemove() {
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(MyApplication.path + URL_REMOVE);

		String response = "";

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain
					.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain
					.base64Encode(selected_item.getId())));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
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
	 * Result codes: "false" when the check fails or parsing throws, "hata" when the post fails,
	 * "bos" for an empty payload and "true" when items were parsed.
	 */
	private class ConnectionNotifications extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {

			String webPage = "";
			String data = "";
			boolean connected = false;

			// the check page answers "ONLINE" when the server is reachable
			try {
				String link = "http://connectivity.example/check_con.php";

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

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();
				// Lines are joined without separators, so a body of "ONLINE" followed by a newline
				// still matches exactly.
				if (webPage.contentEquals("ONLINE")) {
					connected = true;
				} else {
					connected = false;
				}

			} catch (Exception e) {
				connected = false;
			}

			if (connected == false) {
				return "false";
			} else {
				try {
					String resp1;
					XMLParser parser = new XMLParser();
					NodeList nl = null;

					resp1 = postNotifications();

					if (resp1 == null || resp1.contentEquals("fail"))
						return "hata";

					else {
						arraylist = new ArrayList<BildirimlerItem>();

						// Drops everything through the first '>', so "<?xml
						// version='1.0'?><rows>..." becomes "<rows>..."; with no '>' the index is
						// -1 and the whole string is kept.
						int cuttingPos = resp1.indexOf(">");
						resp1 = resp1.substring(cuttingPos + 1);

						Document doc = parser.getDomElement(resp1);

						if (doc != null) {

							nl = doc.getElementsByTagName("row");
						}

						// looping through all row nodes
						respPart1 = "";
						// Each row overwrites respPart1, so only the last row's part1 is used.
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);

							respPart1 = parser.getValue(e, "part1");
							respPart1 = StartMain.base64Decode(respPart1);
						}

						if (respPart1 == null || respPart1.contentEquals("")) {
							return "bos";
						} else {
							// Records are separated by "[##]" and fields by "[#]"; for example
							// "a[#]b[#]c[#]d[#]e[#]f[##]g[#]h[#]i[#]j[#]k[#]l" gives two items. A
							// record with fewer than six fields throws, and the catch turns that
							// into "false".
							String infos[] = respPart1.split("\\[##\\]");

							for (int i = 0; i < infos.length; i++) {
								String[] temp = infos[i].split("\\[#\\]");

								BildirimlerItem item = new BildirimlerItem(temp[0],
										temp[1], temp[2], temp[3], temp[4], temp[5]);
								arraylist.add(item);
							}
							return "true";
						}

					}
				} catch (Exception e) {
					return "false";
				}

			}

		}

		@Override
		protected void onPostExecute(String msg) {
			if (pd != null)
				pd.dismiss();

			// "bos" is a success as well: components() runs with an empty list and the list's
			// empty view is shown. "hata" and "false" lead to the retry screen.
			if (msg.contentEquals("true") || msg.contentEquals("bos")) {
				components();
			} else {

				setRefresh();

			}
		}
	}

	/**
	 * Returns "true" only when the decoded part1 of the reply equals "OK", "bos" for any other
	 * reply, and the same "false" and "hata" codes as the fetch.
	 */
	private class ConnectionRemove extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {

			String webPage = "";
			String data = "";
			boolean connected = false;

			// the check page answers "ONLINE" when the server is reachable
			try {
				String link = "http://connectivity.example/check_con.php";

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

				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();
				if (webPage.contentEquals("ONLINE")) {
					connected = true;
				} else {
					connected = false;
				}

			} catch (Exception e) {
				connected = false;
			}

			if (connected == false) {
				return "false";
			} else {
				try {
					String resp1;
					XMLParser parser = new XMLParser();
					NodeList nl = null;

					resp1 = postRemove();

					if (resp1 == null || resp1.contentEquals("fail"))
						return "hata";

					else {

						int cuttingPos = resp1.indexOf(">");
						resp1 = resp1.substring(cuttingPos + 1);

						Document doc = parser.getDomElement(resp1);

						if (doc != null) {

							nl = doc.getElementsByTagName("row");
						}

						// looping through all row nodes
						respPart1 = "";
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);

							respPart1 = parser.getValue(e, "part1");
							respPart1 = StartMain.base64Decode(respPart1);
						}

						if (respPart1.contentEquals("OK")) {

							return "true";
						} else
							return "bos";

					}
				} catch (Exception e) {
					return "false";
				}

			}

		}

		@Override
		protected void onPostExecute(String msg) {
			if (pd != null)
				pd.dismiss();

			if (msg.contentEquals("true")) {
				// Removes by the stored position from the list the adapter shares, then rebuilds
				// the adapter so the row disappears at once without a new fetch.
				arraylist.remove(selected_pos);

				adapter = new lazy(Bildirimler2.this, arraylist);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				new SweetAlertDialog(Bildirimler2.this,
						SweetAlertDialog.ERROR_TYPE)
						.setTitleText(
								getResources().getString(R.string.s54))
						.setContentText(
								getResources().getString(R.string.s17))
						.show();
			}
		}
	}

	/**
	 * Replaces the whole content view with the refresh layout; tapping it shows the dialog again
	 * and reruns the fetch. The task's argument is not read by doInBackground.
	 */
	private void setRefresh() {
		if (pd != null) {
			pd.dismiss();
		}
		new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(getResources()
						.getString(R.string.s54))
				.setContentText(
						getResources()
								.getString(R.string.s17))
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

	private lazy adapter;

	/**
	 * getCount, getItem and getView all read items, the list passed in, so they reflect later
	 * changes made to that list.
	 */
	public class lazy extends BaseAdapter {

		private List<BildirimlerItem> items = null;
		private Activity activity;
		Context mContext;
		private LayoutInflater inflater = null;
		private ArrayList<BildirimlerItem> arraylist;

		public lazy(Context context, List<BildirimlerItem> items) {

			mContext = context;
			this.items = items;
			this.arraylist = new ArrayList<BildirimlerItem>();
			this.arraylist.addAll(items);
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// Row ids are plain positions, so they change when an earlier row is removed.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder holder;
			// A recycled row reuses its cached views through the tag and skips inflation and
			// lookups.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.bildirimler_row2, null);

				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_notification = (TextView) convertView
						.findViewById(R.id.tv_notification);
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

			holder.tv_name.setText(items.get(position).getTitle());
			holder.tv_notification.setText(items.get(position)
					.getText());
			holder.tv_date.setText(items.get(position).getDate());

			// The listener is set again on every bind, so the captured position always matches the
			// row being shown, including after recycling.
			holder.lay_reddet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selected_pos = position;
					selected_item = items.get(position);

					pd.show();

					new ConnectionRemove().execute("");

				}
			});

			// The photo view is always hidden here, and the initials avatar is always shown.
			holder.iv_letter.setVisibility(View.VISIBLE);
			holder.iv_photo.setVisibility(View.GONE);
			String[] letters = items.get(position).getTitle()
					.split(" ");
			// Initials come from the first and last words, so "Ali Veli Can" gives "AC" and a
			// single word gives its first letter. An empty first word gives no letter.
			if (letters.length > 1) {

				// The color is keyed by the ImageView object rather than the title, so it goes
				// with the recycled view, not with the name.
				TextDrawable drawable = mDrawableBuilder.build((letters[0].length() > 0 ? letters[0]
						.charAt(0) : "")
						+ ""
						+ letters[letters.length - 1].charAt(0) + "",
						mColorGenerator.getColor(holder.iv_letter));
				holder.iv_letter.setImageDrawable(drawable);
			} else {
				TextDrawable drawable = mDrawableBuilder.build((letters.length > 0 && letters[0].length() > 0 ? letters[0]
						.charAt(0) : "") + "", mColorGenerator.getColor(holder.iv_letter));
				holder.iv_letter.setImageDrawable(drawable);
			}

			// Delete buttons appear only in edit mode; this runs on every bind, so recycled rows
			// never keep a stale state.
			if (edit) {
				holder.lay_reddet.setVisibility(View.VISIBLE);
			} else {
				holder.lay_reddet.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Caches one row's views so getView can skip findViewById when a row is recycled.
		 */
		public class ViewHolder {
			TextView tv_name;
			TextView tv_date;
			LinearLayout lay_reddet;
			TextView tv_notification;
			BootstrapCircleThumbnail iv_photo;
			ImageView iv_letter;
		}

	}
}
