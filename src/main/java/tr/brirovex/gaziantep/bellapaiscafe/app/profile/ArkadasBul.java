/*
 * Builds a screen that fetches a list of people from the server, shows them with a name filter,
 * and sends a request to the person on a tapped row. Every network call first does a GET on a
 * status page and goes on only when the body is exactly "ONLINE". ConnectionList posts the user id
 * and selectionGender through postList, parses the reply into arraylist and binds it to the lazy
 * adapter. The gender dialog changes selectionGender and reruns ConnectionList. A row tap stores
 * selected_item and selected_pos and starts ConnectionRequest, which posts through postRequest and
 * removes that row on success.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.koushikdutta.ion.Ion;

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
import java.util.Locale;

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

import tr.brirovex.classes.Gender;
import tr.brirovex.extras.ClearableEditText;
import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class ArkadasBul extends Activity {

	Dialog dialog;

	GenderAdapter genderAdapter;

	private List<Gender> genderList;

	/**
	 * Both paths are appended to MyApplication.path to form the POST address used by postList and
	 * postRequest.
	 */
	private String URL_LIST = "/get_searching_result.php";
	private String URL_REQUEST = "/send_friend_request.php";

	/**
	 * Filled by ConnectionList's parse loop; with several row elements only the last row's values
	 * remain.
	 */
	public String respPart1, respPart2;
	/**
	 * Filled by ConnectionRequest's parse loop the same way; sendPart2 is shown as the error text
	 * when the result is "fail".
	 */
	public String sendPart1, sendPart2;

	/**
	 * Set to true only once a non-empty list arrives and never reset here, so typing filters only
	 * after a list with rows has been bound.
	 */
	private boolean flag;

	private ImageLoaderPhoto imageLoader;

	private LinearLayout top_left, top_right;

	/**
	 * Holds "0", "Bay" or "Bayan"; postList sends it base64-encoded as param3.
	 */
	private String selectionGender;

	private TextDrawable.IBuilder mDrawableBuilder;

	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;

	private lazy adapter;
	private ListView list;

	private ImageView ara;

	ArrayList<ArkadasBulItem> arraylist;
	/**
	 * Static, so this state and the field below are shared by every instance of the activity.
	 */
	static boolean searching = false;
	static ClearableEditText etSearch;
	private TransparentProgressDialog pd;

	@Override
	public void onBackPressed() {
		hideKeyboard();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideKeyboard();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		hideKeyboard();
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress dialog is created once per instance and reused by every request and the
		// refresh path.
		if (pd == null)
			pd = new TransparentProgressDialog(ArkadasBul.this,
					"L\u00c3\u00bctfen bekleyiniz...", true);
		components();
	}

	/**
	 * Acts only when searching is true; clearing the text fires afterTextChanged, which, once flag
	 * is set, filters with "" and restores the full list.
	 */
	private void hideKeyboard() {
		if (searching) {
			etSearch.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			searching = false;
		}
	}

	/**
	 * Called from onCreate and from the refresh button; it reinflates the layout and rebinds every
	 * view, and each call resets selectionGender to "0" before starting a new ConnectionList.
	 */
	private void components() {

		setContentView(R.layout.arkadas_bul);

		etSearch = (ClearableEditText) findViewById(R.id.etAra);
		etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The adapter is created only in ConnectionList.onPostExecute, so this guard keeps
				// filtering off until a non-empty list is bound.
				if (flag) {
					String text = etSearch.getText().toString().toLowerCase(
							Locale.getDefault());
					adapter.filter(text);
				}
			}
		});

		imageLoader = new ImageLoaderPhoto(getApplicationContext());
		mDrawableBuilder = TextDrawable.builder().round();
		// Top left
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard();
				finish();
			}
		});
		top_right = (LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				genderDialog();
			}
		});

		list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty_list_view));

		selectionGender = "0";
		// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
		pd.show();
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		new ConnectionList().execute("");
	}

	/**
	 * Blocking POST, called only from ConnectionList.doInBackground; it returns the response body,
	 * or "fail" when a protocol or I/O exception is caught.
	 */
	public String postList() {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_LIST);
		String result = "fail";

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain
					.base64Encode(StartMain.main_user.id)));
			// param2 is always the encoding of an empty string here.
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain
					.base64Encode("")));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain
					.base64Encode(selectionGender)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			result = EntityUtils.toString(entity, "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Blocking POST, run from ConnectionRequest.doInBackground; it reads selected_item, which the
	 * row click sets before starting the task, and returns "fail" on a caught exception.
	 */
	public String postRequest() {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_REQUEST);
		String result = "fail";

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The parameter order is the reverse of postList: param1 is the selected item's id and
			// param2 the current user's id. param3 is the user's name and surname joined by one
			// space.
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain
					.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain
					.base64Encode(selected_item.getId())));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain
					.base64Encode(StartMain.main_user.name + " "
							+ StartMain.main_user.surname)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			result = EntityUtils.toString(entity, "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Replaces the whole content with the refresh layout, so the list and search views become
	 * unusable until components runs again.
	 */
	private void setRefresh() {
		if (pd != null)
			pd.dismiss();
		new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(getResources().getString(R.string.s16))
				.setContentText(getResources().getString(R.string.s17)).show();
		setContentView(R.layout.refresh);
		LinearLayout refresh = (LinearLayout) findViewById(R.id.refresh);

		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd.show();
				// Rebuilds the search layout, which runs the search again and rebinds its list.
				components();
			}
		});
	}

	/**
	 * A new dialog and a new gender list are built on every open, so all three options start
	 * unselected; ConnectionList.onPostExecute dismisses the dialog after a reload.
	 */
	public void genderDialog() {
		dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
		dialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_selection_gender);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		ListView list = (ListView) dialog.findViewById(R.id.lv_gender);
		LinearLayout llBack = (LinearLayout) dialog
				.findViewById(R.id.ll_top_right);

		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		genderList = new ArrayList<Gender>();
		genderList
				.add(new Gender(getResources().getString(R.string.s95), R.drawable.icon_female, false));
		genderList.add(new Gender(getResources().getString(R.string.s98) , R.drawable.icon_male, false));
		genderList.add(new Gender(getResources().getString(R.string.s99), R.drawable.icon_all, false));
		genderAdapter =  new GenderAdapter(ArkadasBul.this, genderList);
		list.setAdapter(genderAdapter);
		dialog.show();
	}

	/**
	 * Adapter for the three gender options; its rows both toggle a check mark and start a new
	 * search.
	 */
	private class GenderAdapter extends BaseAdapter {

		private List<Gender> genderList;
		Context context;

		public GenderAdapter(Context context, List<Gender> genderList) {
			this.genderList = genderList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return genderList.size();
		}

		@Override
		public Gender getItem(int position) {
			return genderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Gender gender = genderList.get(position);
			final ViewHolder clickHolder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.dialog_gender_row,
						parent, false);
				clickHolder = new ViewHolder(convertView);
				convertView.setTag(clickHolder);
			} else {
				clickHolder = (ViewHolder) convertView.getTag();
			}
			clickHolder.icon.setImageResource(gender.getIcon());
			clickHolder.name.setText(gender.getGender());
			// The check view's tag mirrors the Gender's selected state: "1" when selected, "0"
			// when not.
			if (gender.isSelect()) {
				clickHolder.check.setTag("1");
				clickHolder.check.setVisibility(View.VISIBLE);
			} else {
				clickHolder.check.setTag("0");
				clickHolder.check.setVisibility(View.GONE);
			}

			// A click toggles this row's check, then maps its label to selectionGender: s98 gives
			// "Bay", s95 gives "Bayan", anything else "0". The mapping ignores the new check
			// state, so unchecking a row still applies that row's value.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (gender.isSelect()) {
						gender.setSelect(false);
						clickHolder.check.setVisibility(View.GONE);
						clickHolder.check.setTag("0");
					} else {
						clickHolder.check.setVisibility(View.VISIBLE);
						clickHolder.check.setTag("1");
						gender.setSelect(true);
					}

					if (gender.getGender().contentEquals(
							getResources().getString(R.string.s98))) {
						selectionGender = "Bay";
					} else if (gender.getGender().contentEquals(
							getResources().getString(R.string.s95))) {
						selectionGender = "Bayan";
					} else {
						selectionGender = "0";
					}

					pd.show();
					pd.setCancelable(false);
					pd.setCanceledOnTouchOutside(false);
					new ConnectionList().execute("");
				}
			});
			return convertView;
		}

		private class ViewHolder {
			protected ImageView icon;
			protected TextView name;
			protected ImageView check;

			public ViewHolder(View convertView) {
				icon = (ImageView) convertView.findViewById(R.id.iv_gender);
				name = (TextView) convertView.findViewById(R.id.tv_gender);
				check = (ImageView) convertView.findViewById(R.id.iv_check);
			}
		}
	}

	/**
	 * Result codes: "false" when the status page is not "ONLINE" or any exception is thrown,
	 * "hata" when postList returns "fail", "bos" when part1 is "NO", and "true" in all other
	 * cases.
	 */
	private class ConnectionList extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String result = "false";
			try {
				String link = "http://status.example/check_con.php";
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
				String webPage = "";

				String data = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if (webPage.contentEquals("ONLINE")) {

					// *** Request ***
					XMLParser parser = new XMLParser();
					String xml = postList();
					Document doc = null;
					Element e;

					if (xml != null && !xml.contentEquals("fail")) {

						// *** Response ***
						arraylist = new ArrayList<ArkadasBulItem>();
						// Drops everything up to and including the first '>', so "<?xml
						// version=\"1.0\"?><rows>..." becomes "<rows>..." before parsing.
						String temp = xml.substring(xml.indexOf(">") + 1);

						// *** Members Parser ***
						NodeList nl = null;
						doc = parser.getDomElement(temp);
						if (doc != null)
							nl = doc.getElementsByTagName("row");
						respPart1 = "";
						// Each pass overwrites both parts, so only the last row element counts.
						for (int i = 0; i < nl.getLength(); i++) {
							e = (Element) nl.item(i);
							respPart1 = StartMain.base64Decode(parser.getValue(
									e, "part1"));
							respPart2 = StartMain.base64Decode(parser.getValue(
									e, "part2"));
						}

						if (respPart1.contentEquals("NO")) {
							return "bos";
						} else if (respPart1 != null) {
							if (respPart1.contentEquals("OK")) {
								// part2 holds records split on "[##]" and fields split on "[#]";
								// fields 0, 1, 3 and 4 are kept and field 2 is skipped. For
								// example, "a[#]b[#]c[#]d[#]e" builds an item from a, b, d and e.
								// A record with fewer than five fields throws, and the catch turns
								// that into "false".
								String[] info = respPart2.split("\\[##\\]");
								for (int i = 0; i < info.length; i++) {
									String[] temp2 = info[i].split("\\[#\\]");
									ArkadasBulItem item = new ArkadasBulItem(
											temp2[0], temp2[1], temp2[3],
											temp2[4]);
									arraylist.add(item);
								}
								return "true";
							} else
								return "true";
						} else
							return "bos";
					} else
						return "hata";
				} else
					return "false";

			} catch (Exception e) {
				return result;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null)
				pd.dismiss();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result.contentEquals("true") || result.contentEquals("bos")) {
				if (!arraylist.isEmpty()) {
					flag = true;
				}
				// The adapter keeps arraylist itself as its visible items, so filter and the
				// removal in ConnectionRequest change this same list.
				adapter = new lazy(ArkadasBul.this, arraylist);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				setRefresh();
			}
		}
	}

	/**
	 * Set by a row click in lazy; postRequest sends this item's id, and a successful reply removes
	 * this row.
	 */
	ArkadasBulItem selected_item;
	int selected_pos;

	/**
	 * Result codes: "fail" when part1 is "FAIL", "bos" for any other parsed reply, "hata" when the
	 * POST fails or the reply does not parse, and "false" when offline or on an exception.
	 */
	private class ConnectionRequest extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String result = "false";
			try {
				String link = "http://status.example/check_con.php";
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
				String webPage = "";

				String data = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}

				if (webPage.contentEquals("ONLINE")) {

					// *** Request ***
					XMLParser parser = new XMLParser();
					String xml = null;
					Document doc = null;
					Element e;
					xml = postRequest();
					if (xml != null && !xml.contentEquals("fail")) {

						// *** Response ***
						String temp = xml.substring(xml.indexOf(">") + 1);

						// *** Members Parser ***
						NodeList nl = null;
						doc = parser.getDomElement(temp);
						if (doc != null)
							nl = doc.getElementsByTagName("row");
						else
							return "hata";
						// As in ConnectionList, only the last row's part1 and part2 survive the
						// loop.
						for (int i = 0; i < nl.getLength(); i++) {
							// Part 1
							e = (Element) nl.item(i);
							sendPart1 = StartMain.base64Decode(parser.getValue(
									e, "part1"));
							sendPart2 = StartMain.base64Decode(parser.getValue(
									e, "part2"));
						}

						if (sendPart1.contentEquals("FAIL")) {
							return "fail";
						} else
							return "bos";
					} else
						return "hata";
				} else
					return "false";

			} catch (Exception e) {
				return result;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null)
				pd.dismiss();

			// Only "fail" shows the server's part2 text. Only "bos" takes the success branch and
			// drops the row; every other result shows the connection error.
			if (result.contentEquals("fail")) {
				new SweetAlertDialog(ArkadasBul.this,
						SweetAlertDialog.ERROR_TYPE).setTitleText(
						getResources().getString(R.string.s54)).setContentText(
						sendPart2).show();
			} else if (result.contentEquals("bos")) {
				new SweetAlertDialog(ArkadasBul.this,
						SweetAlertDialog.SUCCESS_TYPE)
						.setTitleText(getResources().getString(R.string.s96))
						.setContentText(
								getResources().getString(R.string.s97)).show();
				// selected_pos indexes the list as currently filtered, which is the same list
				// object, so the right row is removed. The adapter's full set drops the same item,
				// so rows hidden by the filter stay.
				arraylist.remove(selected_pos);
				// Without this removal from the adapter's full copy, the sent row would come back
				// the next time the filter runs.
				adapter.arraylist.remove(selected_item);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				new SweetAlertDialog(ArkadasBul.this,
						SweetAlertDialog.ERROR_TYPE).setTitleText(
						getResources().getString(R.string.s54)).setContentText(
						getResources().getString(R.string.s17)).show();
			}
		}
	}

	/**
	 * items is the caller's list and is shown as-is, while arraylist is a private copy of the full
	 * set that filter rebuilds items from.
	 */
	public class lazy extends BaseAdapter {

		Context mContext;
		private Activity activity;
		private List<ArkadasBulItem> items = null;
		private ArrayList<ArkadasBulItem> arraylist;
		private LayoutInflater inflater = null;

		public lazy(Context context, List<ArkadasBulItem> items) {
			mContext = context;
			this.items = items;
			arraylist = new ArrayList<ArkadasBulItem>();
			this.arraylist.addAll(items);
			inflater = LayoutInflater.from(mContext);
		}

		public class ViewHolder {

			MyTextView tv_name, tv_city;
			LinearLayout lay_chat;
			ImageView iv_photo, iv_letter;

		}

		public int getCount() {
			return items.size();
		}

		public ArkadasBulItem getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				// Rows are inflated with no parent, so the row root's layout params from the XML
				// are not applied.
				view = inflater.inflate(R.layout.arkadas_bul_row, null);
				holder.tv_name = (MyTextView) view.findViewById(R.id.tv_name);
				holder.tv_city = (MyTextView) view.findViewById(R.id.tv_city);
				holder.lay_chat = (LinearLayout) view
						.findViewById(R.id.lay_chat);
				holder.iv_letter = (ImageView) view
						.findViewById(R.id.iv_letter);
				holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.tv_name.setText(items.get(position).getName());
			holder.tv_city.setText(items.get(position).getCity());

			// The listener is set again on every bind, so a recycled view always reports the
			// position it currently shows.
			holder.lay_chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected_item = items.get(position);
					selected_pos = position;
					pd.show();
					new ConnectionRequest().execute("");
				}
			});

			// An image value of "0" means a letter avatar, drawn from the first character of the
			// first space-separated word of the name: "Ali Veli" gives "A", and an empty name
			// gives "" because the split returns one empty string.
			if (items.get(position).getImage().contentEquals("0")) {
				holder.iv_letter.setVisibility(View.VISIBLE);
				holder.iv_photo.setVisibility(View.GONE);
				String[] listArray = items.get(position).getName()
						.split(" ");
				// The round builder is created in components; the color comes from the view, so it
				// depends on the view object rather than the name.
				TextDrawable drawable = mDrawableBuilder.build(
						String.valueOf(listArray.length > 0 ? listArray[0]
								.length() > 0 ? listArray[0].charAt(0) : "" : ""),
						mColorGenerator.getColor(holder.iv_letter));
				holder.iv_letter.setImageDrawable(drawable);
			} else {
				holder.iv_letter.setVisibility(View.GONE);
				holder.iv_photo.setVisibility(View.VISIBLE);
				// Any other image value is loaded by Ion as a source, with logo1 shown while
				// loading and when loading fails.
				Ion.with(holder.iv_photo).fitCenter()
						.placeholder(R.drawable.logo1)
						.error(R.drawable.logo1)
						.load(items.get(position).getImage());
			}

			return view;
		}

		/**
		 * Rebuilds items from the full copy by case-insensitive substring match on the name. For
		 * example, "al" keeps "Ali Veli" and "Halil", and empty text restores every row.
		 */
		public void filter(String charText) {
			String text = charText.toLowerCase(Locale.getDefault());
			items.clear();
			if (text.length() == 0) {
				items.addAll(arraylist);
			} else {
				for (ArkadasBulItem item : arraylist) {
					if (item.getName().toLowerCase(Locale.getDefault())
							.contains(text)) {
						items.add(item);
					}
				}
			}
			notifyDataSetChanged();
		}
	}
}
