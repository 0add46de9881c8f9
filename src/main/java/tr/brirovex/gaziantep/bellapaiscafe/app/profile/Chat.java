/*
 * Shows a chat with one partner and keeps it in sync with a server. The partner comes from a
 * "message" intent extra or from StartMain's selected chat item. On every resume a background task
 * checks that a connectivity endpoint answers ONLINE, posts the user and partner ids to the
 * messages script, and parses the XML reply into ChatItem rows. On success components() inflates
 * the chat layout and binds the rows to the inner lazy adapter; on failure setRefresh() shows an
 * error and a tap-to-retry screen. Sending adds the message locally, then a second task posts it.
 * The static update() lets other code play a sound and reload through a handler made in onCreate.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.gson.Gson;

import cy.brirovex.mobilestore.MyApplication;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.USER;
import cy.brirovex.mobilestore.app.StartMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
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

import tr.brirovex.classes.ChatItem;
import tr.brirovex.classes.ChatMenuItem;
import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class Chat extends ActivityGroup {
	public SharedPreferences myPrefs;
	public SharedPreferences.Editor editor;
	private TransparentProgressDialog pd;
	private String mes;
	ProgressBar pb;
	/**
	 * Replaced by a new list on each successful load. The adapter built in components() holds this
	 * same list, so items added by the send button appear after notifyDataSetChanged.
	 */
	ArrayList<ChatItem> arraylist;
	private ListView list;
	private lazy adapter;
	ChatMenuItem selected;
	ChatItem selected_item;
	int selected_pos;
	int selected_type;
	MyTextView tv3, tv2;
	private ImageView img_more;
	/**
	 * Appended to MyApplication.path to form the endpoint that postGetMessages posts to.
	 */
	private String URL_MESSAGES = "/get_messages.php";
	/**
	 * Decoded fields of the last row in the messages reply: part1 is the status, part2 the packed
	 * message list and part3 the text shown in tv3.
	 */
	public String respPart1, respPart2, respPart3, respPart4;
	public String respSend1, respSend2;
	protected String msg;
	private USER main_user;
	/**
	 * Set only in onCreate, so update() needs a Chat instance to have been created first.
	 */
	static Handler myHandler;
	private LinearLayout top_left, top_right;
	private EditText et_mesaj;
	private ImageView img;
	private String URL_SEND = "/send_message.php";
	private ImageLoaderPhoto imageLoader;
	/** Material Design LETTER TILE **/
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
	private TextDrawable.IBuilder mDrawableBuilder;

	/**
	 * True from onResume until pause, back or the top-left button. It is public and static so
	 * other classes can read it.
	 */
	public static boolean visible = false;

	@Override
	public void onBackPressed() {
		visible = false;
		Chat.this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here (returns true) after closing the screen; other keys get the
		// default handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			visible = false;
			Chat.this.finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Created once and reused; whichever task finishes dismisses it, as does setRefresh.
		if (pd == null)
			pd = new TransparentProgressDialog(Chat.this,
					"LÃ¼tfen bekleyiniz...", true);
		pd.show();
		mes = getIntent().getStringExtra("message");
		if (mes != null) {
			// The extra is split on "[#]" and field 0 is not used. Fields 1 and 2 are
			// Base64-decoded, and decoded field 1 also names the image file under
			// account_panel/custormer_images.
			String[] infos = mes.split("\\[#\\]");
			selected = new ChatMenuItem(base64Decode(infos[1]),
					base64Decode(infos[2]), MyApplication.path
							+ "/account_panel/custormer_images/"
							+ base64Decode(infos[1]), "", "", "");
		} else {
			selected = StartMain.selected_chat_item;
		}
		// Messages are reloaded on every resume, including the first one right after onCreate.
		new ConnectionMessages().execute("");
		visible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		visible = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		// This second assignment replaces the default preferences, so the user is read from the
		// private "myPrefs" file.
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		editor = myPrefs.edit();
		Gson gson = new Gson();
		String json = myPrefs.getString("USER", null);

		// Without a stored "USER" JSON, main_user stays null.
		if (json != null) {
			main_user = gson.fromJson(json, USER.class);
		}
		mes = getIntent().getStringExtra("message");
		if (mes != null) {
			String[] infos = mes.split("\\[#\\]");
			// Unlike onResume, this uses decoded field 3 as the image. The result is also stored
			// in StartMain.selected_chat_item, so a later open without an extra reuses this
			// partner.
			selected = new ChatMenuItem(base64Decode(infos[1]),
					base64Decode(infos[2]), base64Decode(infos[3]), "", "", "");
			StartMain.selected_chat_item = selected;
		} else {
			selected = StartMain.selected_chat_item;
		}
		// Runs on the main thread: it plays the pop sound and starts a fresh load of the message
		// list.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
						R.raw.pop);
				mp.start();
				new ConnectionMessages().execute("");
			}
		};
	}

	private void components() {
		// Called from ConnectionMessages.onPostExecute after each successful load, so the layout
		// and a new adapter are rebuilt every time.
		setContentView(R.layout.chat);

		imageLoader = new ImageLoaderPhoto(getApplicationContext());
		/** Material Design LETTER TILE **/
		mDrawableBuilder = TextDrawable.builder().round();

		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				visible = false;
				Chat.this.finish();
			}
		});

		top_right = (LinearLayout) findViewById(R.id.top_right);
		top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		img_more = (ImageView) findViewById(R.id.img_more);
		pb = (ProgressBar) findViewById(R.id.pb);
		img_more.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);

		tv2 = (MyTextView) findViewById(R.id.tv2);
		tv2.setText(selected.getName());
		tv3 = (MyTextView) findViewById(R.id.tv3);
		// respPart3 comes from the last parsed row of the messages reply.
		tv3.setText(respPart3);

		et_mesaj = (EditText) findViewById(R.id.et_mesaj);
		img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				msg = et_mesaj.getText().toString();
				// Blank or whitespace-only input is ignored.
				if (msg.trim().length() > 0) {
					// Added locally as type "1", which lazy.getView draws with chat_user2_item.
					// The text is stored Base64-encoded because getView decodes it, and the date
					// is the s163 string.
					ChatItem cht = new ChatItem(
							"1",
							"",
							StartMain.base64Encode(Chat.this.msg),
							Chat.this.getResources().getString(R.string.s163));
					Chat.this.arraylist.add(cht);
					et_mesaj.setText("");

					// The send icon is swapped for the progress bar until
					// SendMessage.onPostExecute swaps them back.
					img_more.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);

					new SendMessage().execute("");
				}
			}
		});

		list = (ListView) findViewById(R.id.list);
		// The adapter reads the same arraylist, so messages added by the send button show after
		// notifyDataSetChanged.
		adapter = new lazy(Chat.this, arraylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs on SendMessage's background thread. It posts the Base64-encoded user id, partner id and
	 * message text as UTF-8 form fields and returns the response body, or "fail" on a protocol or
	 * I/O error.
	 */
	public String postMessage() {
		String ret = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_SEND);
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1",
					StartMain.base64Encode(main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2",
					StartMain.base64Encode(selected.getId())));
			nameValuePairs.add(new BasicNameValuePair("param3",
					StartMain.base64Encode(msg)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			ret = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (ClientProtocolException e) {
			ret = "fail";
			e.printStackTrace();
		} catch (IOException e) {
			ret = "fail";
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same request as postMessage but without param3; ConnectionMessages parses the XML reply.
	 */
	public String postGetMessages() {
		String ret = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_MESSAGES);
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1",
					StartMain.base64Encode(main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2",
					StartMain.base64Encode(selected.getId())));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			ret = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (ClientProtocolException e) {
			ret = "fail";
			e.printStackTrace();
		} catch (IOException e) {
			ret = "fail";
			e.printStackTrace();
		}
		return ret;
	}

	/*
	 * Shows an error and a refresh screen when loading from the server fails.
	 */
	private void setRefresh() {
		if (pd != null)
			pd.dismiss();
		final SweetAlertDialog sw = new SweetAlertDialog(Chat.this,
				SweetAlertDialog.ERROR_TYPE);
		sw.setTitleText(getResources().getString(R.string.s54))
				.setContentText(getResources().getString(R.string.s17)).show();
		// The whole content is swapped for the refresh layout. A successful retry calls
		// components(), which sets the chat layout again.
		setContentView(R.layout.refresh);
		LinearLayout refresh = (LinearLayout) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pd.show();
				// doInBackground ignores its argument, so this runs a normal reload.
				new ConnectionMessages().execute("IMAGE_IDS");
			}
		});
	}

	/**
	 * Plays a notification sound and reloads the messages via the handler.
	 */
	public static void update() {
		// myHandler is null until some Chat has run onCreate.
		myHandler.sendEmptyMessage(1);
	}

	public String base64Decode(String in) {
		String ret = "fail";
		// If the UTF-8 charset is not supported, the method returns "fail" instead of the decoded
		// text.
		byte[] inByte = Base64.decode(in, Base64.DEFAULT);
		try {
			ret = new String(inByte, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public String base64Encode(String in) {
		byte[] inByte = null;
		try {
			inByte = in.getBytes(HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Base64.DEFAULT output ends with a line break and wraps long output.
		return Base64.encodeToString(inByte, Base64.DEFAULT);
	}

	private class ConnectionMessages extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {
			// Results: "false" when offline or on any exception, "hata" when the post failed,
			// "bos" when part1 is not OK, and "true" when rows were parsed.
			String ret = "false";
			try {
				String link = "http://connectivity.example/check_con.php";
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
				String data = null;
				String webPage = "";
				// Lines are joined without separators, so the check below needs a body of exactly
				// ONLINE.
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();
				if (webPage.contentEquals("ONLINE")) {
					// parsing xml
					XMLParser parser = new XMLParser();
					Document doc;
					NodeList nl = null;
					String xml = postGetMessages();
					String responseBody;
					if ((xml != null) && (!xml.contentEquals("fail"))) {
						arraylist = new ArrayList<ChatItem>();
						// Text up to and including the first '>' is dropped before parsing, such
						// as a leading XML declaration.
						responseBody = xml.substring(xml.indexOf(">") + 1);
						doc = parser.getDomElement(responseBody);
						if (doc != null) {
							// If parsing gives no document, nl stays null, the loop throws, and
							// the catch below turns that into "false".
							nl = doc.getElementsByTagName("row");
						}
						respPart1 = "";
						// Each row overwrites the fields, so only the last row counts. With no
						// rows respPart1 stays "" and the result is "bos".
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							respPart1 = StartMain.base64Decode(parser
									.getValue(e, "part1"));
							respPart2 = StartMain.base64Decode(parser
									.getValue(e, "part2"));
							respPart3 = StartMain.base64Decode(parser
									.getValue(e, "part3"));
							respPart4 = StartMain.base64Decode(parser
									.getValue(e, "part4"));
						}
						if (!respPart1.contentEquals("OK") || respPart1 == null)
							ret = "bos";
						else {
							ret = "true";
							// part2 packs messages split by "[##]", with fields split by "[#]" in
							// the same order as the send button's ChatItem: type, second field,
							// encoded text, date. "2[#]a[#]t1[#]d1[##]1[#]b[#]t2[#]d2" gives two
							// items, and the first is drawn as the partner's.
							String[] info = respPart2.split("\\[##\\]");
							for (int i = 0; i < info.length; i++) {
								String[] temp = info[i].split("\\[#\\]");
								ChatItem item = new ChatItem(temp[0], temp[1],
										temp[2], temp[3]);
								arraylist.add(item);
							}
						}
					} else
						ret = "hata";
				}
			} catch (Exception e) {
				ret = "false";
			}
			return ret;
		}

		protected void onPostExecute(String result) {
			if (pd != null)
				pd.dismiss();
			// An empty conversation ("bos") still shows the chat screen. Any other result shows
			// the refresh screen.
			if (result.contentEquals("true") || result.contentEquals("bos")) {
				components();
			} else {
				setRefresh();
			}
		}
	}

	/**
	 * Checks that the server is online, then posts the typed message.
	 * */
	private class SendMessage extends AsyncTask<String, Void, String> {
		/**
		 * Results: "false" when offline or on any exception, "hata" when the post failed, "true"
		 * for an unparseable reply, "fail" when the last row's part1 is FAIL, and "bos" otherwise.
		 */
		protected String doInBackground(String... urls) {
			String ret = "false";
			try {
				String link = "http://connectivity.example/check_con.php";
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
				String data = null;
				String webPage = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();
				if (webPage.contentEquals("ONLINE")) {
					// parsing xml
					XMLParser parser = new XMLParser();
					Document doc;
					NodeList nl = null;
					String xml = postMessage();
					String responseBody;
					if ((xml != null) && (!xml.contentEquals("fail"))) {
						// Unlike ConnectionMessages, a reply that gives no document counts as
						// success ("true").
						responseBody = xml.substring(xml.indexOf(">") + 1);
						doc = parser.getDomElement(responseBody);
						if (doc != null) {
							nl = doc.getElementsByTagName("row");
							respSend1 = "";
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								respSend1 = StartMain.base64Decode(parser
										.getValue(e, "part1"));
								respSend2 = StartMain.base64Decode(parser
										.getValue(e, "part2"));
							}
							if (!respSend1.contentEquals("FAIL")
									|| respSend1 == null)
								ret = "bos";
							else
								ret = "fail";
						} else
							ret = "true";
					} else
						ret = "hata";
				}
			} catch (Exception e) {
				ret = "false";
			}
			return ret;
		}

		protected void onPostExecute(String result) {
			if (pd != null)
				pd.dismiss();
			// The send icon comes back whatever the result.
			img_more.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
			if (result.contentEquals("true") || result.contentEquals("bos")) {
				// Both success results only redraw the list, showing the item the send button
				// already added.
				adapter.notifyDataSetChanged();
			} else {
				if (result.contentEquals("fail")) {
					// respSend2 from the last reply row becomes the error text. The locally added
					// item stays in the list.
					final SweetAlertDialog sw = new SweetAlertDialog(Chat.this,
							SweetAlertDialog.ERROR_TYPE);
					sw.setTitleText(getResources().getString(R.string.s54))
							.setContentText(respSend2).show();
				} else
					setRefresh();
			}
		}
	}

	/**
	 * Adapter over the activity's message list. All methods read the shared items list, so outside
	 * additions show on the next notify.
	 */
	public class lazy extends BaseAdapter {

		Context mContext;
		private List<ChatItem> items = null;
		private ArrayList<ChatItem> arraylist;
		private LayoutInflater inflater = null;
		private Activity activity;

		public lazy(Context context, List<ChatItem> items) {
			mContext = context;
			this.items = items;
			arraylist = new ArrayList<ChatItem>();
			arraylist.addAll(items);
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ChatItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Type "2" rows use chat_user1_item and show the partner's name from selected. Any
			// other type uses chat_user2_item without a name.
			if (items.get(position).getType()
					.contentEquals("2")) {
				// A new row is inflated on every call rather than reusing convertView.
				convertView = inflater
						.inflate(R.layout.chat_user1_item, null);
				TextView tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				TextView tv_text = (TextView) convertView
						.findViewById(R.id.tv_text);
				TextView tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				tv_date.setText(items.get(position).getDate());
				tv_text.setText(StartMain.base64Decode(items.get(position)
						.getText()));
				tv_name.setText(selected.getName());
			} else {
				convertView = inflater
						.inflate(R.layout.chat_user2_item, null);
				TextView tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				TextView tv_text = (TextView) convertView
						.findViewById(R.id.tv_text);
				tv_date.setText(items.get(position).getDate());
				tv_text.setText(StartMain.base64Decode(items.get(position)
						.getText()));
			}
			return convertView;
		}
	}
}
