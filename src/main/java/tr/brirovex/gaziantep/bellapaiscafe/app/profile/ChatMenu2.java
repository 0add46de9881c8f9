/*
 * Shows the chat friends of StartMain.main_user as a list inside an ActivityGroup and opens a chat
 * when a row is tapped. Every onResume shows a progress dialog and starts ConnectionFriends. On a
 * background thread it checks a connectivity endpoint, posts the user id through postFriends, and
 * parses the XML reply into the shared arraylist field. onPostExecute then picks the content view:
 * components() builds the list over arraylist with a lazy adapter, and setRefresh() shows an error
 * alert and a refresh screen that reruns the task. No layout exists until the task finishes, so
 * every view lookup happens in those two methods.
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

import tr.brirovex.classes.ChatMenuItem;
import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class ChatMenu2 extends ActivityGroup
{
	private LinearLayout top_left;

	/**
	 * Appended to MyApplication.path to form the URL that postFriends posts to.
	 */
	private String URL_FRIENDS = "/get_friends_list_for_chat.php";
	/**
	 * Holds the decoded part1 value of the last row in the reply; doInBackground splits it into
	 * list items.
	 */
	public String respPart1;
	int selected_pos, selected_type;

	private ListView list;
	/**
	 * Each friends reply that is not "fail" replaces this with a new list before parsing, so a
	 * NOFRD reply leaves it empty rather than null.
	 */
	ArrayList<ChatMenuItem> arraylist;
	private lazy adapter;

	/**
	 * Created on the first resume and reused; shown before each load and dismissed in
	 * onPostExecute or setRefresh.
	 */
	private TransparentProgressDialog pd;

	private ImageLoaderPhoto imageLoader;

	private TextDrawable.IBuilder mDrawableBuilder;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;

	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onResume()
	{
		// This runs on every resume, including the return from Chat, so the friends list is
		// fetched and rebuilt each time.
		super.onResume();

		if (pd == null)
			pd = new TransparentProgressDialog(this, "LÃ¼tfen bekleyiniz...", true);
		pd.show();

		new ConnectionFriends().execute("");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// No content view is set here. components() or setRefresh() sets it once ConnectionFriends
		// finishes.
		super.onCreate(savedInstanceState);
	}

	private void components()
	{
		// Called on the UI thread after arraylist is filled; setting the content view here
		// replaces any refresh screen shown before.
		setContentView(R.layout.chat_menu);

		// Both are used by getView, which only runs once the adapter below is attached, so
		// creating them here is early enough.
		imageLoader = new ImageLoaderPhoto(this.getApplicationContext());
		mDrawableBuilder = TextDrawable.builder().round();

		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View arg0)
			{
				finish();
			}
		});

		list = (ListView) findViewById(R.id.list);
		// After a NOFRD reply arraylist is empty, so this view shows instead of rows.
		list.setEmptyView(findViewById(R.id.empty_list_view));
		adapter = new lazy(this, arraylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public String postFriends()
	{
		HttpClient httpclient = new DefaultHttpClient();
		// This is a blocking network call; it is made from doInBackground, off the UI thread.
		HttpPost httppost = new HttpPost(MyApplication.path + URL_FRIENDS);

		String response = "";
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// The main user's id is sent base64 encoded as the form field param1.
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse resp = httpclient.execute(httppost);
			response = EntityUtils.toString(resp.getEntity(), "UTF-8");

		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
			// "fail" is the value doInBackground tests for; any other body, even an empty one,
			// goes on to XML parsing.
			response = "fail";
		} catch (IOException e)
		{
			e.printStackTrace();
			response = "fail";
		}

		return response;
	}

	// checks the connection, then loads the chat friends list
	private class ConnectionFriends extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(final String... args)
		{
			String response = "false", webPage = "";
			try
			{
				String link = "http://connection-check.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				// Connecting may wait 15 s and each read 10 s; a timeout throws into the catch
				// below, so the task returns "false".
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream inputStream = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				String data;
				// Lines are joined with no separator, so "ONLINE" followed by a newline still
				// matches below, while any other text fails the check.
				while ((data = reader.readLine()) != null)
				{
					webPage += data;
				}
				reader.close();
				conn.disconnect();

				if (webPage.contentEquals("ONLINE"))
				{

					XMLParser parser = new XMLParser();
					String xml = postFriends();
					if (xml != null && !xml.contentEquals("fail"))
					{
						arraylist = new ArrayList<ChatMenuItem>();

						// Drops everything up to and including the first '>', such as a leading
						// XML declaration; with no '>' indexOf gives -1 and the whole string is
						// kept.
						String responseBody = xml.substring(xml.indexOf(">") + 1);

						Document doc = parser.getDomElement(responseBody); // getting
																		// DOM
																		// element
						NodeList nl = null;

						if (doc != null)
						{

							nl = doc.getElementsByTagName("row");
						}

						respPart1 = "";
						// Each row overwrites respPart1, so with several rows only the last row's
						// part1 is used.
						for (int i = 0; i < nl.getLength(); i++)
						{
							Element e = (Element) nl.item(i);
							respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
						}

						if (!respPart1.contentEquals("NOFRD") && respPart1 != null)
						{
							// Records are split on [##] and fields on [#]:
							// "a[#]b[#]c[#]d[#]e[#]f[##]g[#]h[#]i[#]j[#]k[#]l" gives two records
							// of six fields each, passed in order to the ChatMenuItem constructor.
							// A record with fewer than six fields throws, which ends in "false".
							String[] info = respPart1.split("\\[##\\]");
							for (int i = 0; i < info.length; i++)
							{
								String[] temp = info[i].split("\\[#\\]");

								ChatMenuItem item = new ChatMenuItem(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5]);
								arraylist.add(item);
							}

							// Result codes: "true" when items were parsed, "bos" for a NOFRD
							// reply, "fail" otherwise; "hata" when postFriends failed, "false"
							// when the check was not ONLINE.
							response = "true";
						} else if (respPart1.contentEquals("NOFRD"))
							response = "bos";
						else
							response = "fail";

					} else
						response = "hata";

				} else
					response = "false";

			} catch (Exception e)
			{
			}
			// Any exception skips the assignments after it; none comes after a result is set, so
			// the task returns "false".
			return response;
		}

		@Override
		protected void onPostExecute(final String result)
		{
			// Runs on the UI thread. Only "true" and "bos" build the list; "fail", "hata" and
			// "false" lead to the refresh screen.
			if (pd != null)
				pd.dismiss();

			if (result.contentEquals("true") || result.contentEquals("bos"))
				components();
			else
				setRefresh();
		}
	}

	private void setRefresh()
	{
		if (pd != null)
			pd.dismiss();

		// The alert is skipped while the activity is finishing, because the dialog needs a live
		// window.
		if (!isFinishing())
			new SweetAlertDialog(ChatMenu2.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getResources().getString(R.string.s54)).setContentText(getResources().getString(R.string.s17)).show();

		// The refresh layout replaces any list shown earlier.
		setContentView(R.layout.refresh);
		LinearLayout refresh = (LinearLayout) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View arg0)
			{
				// pd was created in onResume, which always runs before this screen can exist.
				pd.show();

				new ConnectionFriends().execute("IMAGE_IDS");
			}
		});
	}

	/**
	 * Row adapter over the friends list. Each row shows the item's name, city and badge, and
	 * either a photo or a letter avatar.
	 */
	public class lazy extends BaseAdapter
	{
		private Activity activity;
		private List<ChatMenuItem> items = null;
		private LayoutInflater inflater = null;
		Context mContext;

		private ArrayList<ChatMenuItem> arraylist;

		public lazy(final Context context, final List<ChatMenuItem> items)
		{
			mContext = context;

			this.items = items;
			// A copy is kept, but count, items and rows all come from the list passed in.
			arraylist = new ArrayList<ChatMenuItem>();
			arraylist.addAll(items);
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount()
		{
			// Count and rows come from the list given to the constructor, which is the arraylist
			// current when components() ran.
			return items.size();
		}

		@Override
		public ChatMenuItem getItem(final int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(final int position)
		{
			// The row position doubles as its id.
			return position;
		}

		/**
		 * Caches a row's child views in its tag, so recycled rows skip findViewById.
		 */
		public class ViewHolder
		{
			ImageView iv_letter;
			BootstrapCircleThumbnail iv_photo;
			MyTextView tv_name, tv_city, tv_badge;
		}

		@Override
		public View getView(final int position, View view, final ViewGroup parent)
		{
			final ViewHolder holder;
			// A null view means no row is being recycled; otherwise the holder stored in its tag
			// is reused.
			if (view == null)
			{
				holder = new ViewHolder();

				view = inflater.inflate(R.layout.chat_menu_row, null);

				holder.tv_name = (MyTextView) view.findViewById(R.id.tv_name);
				holder.tv_city = (MyTextView) view.findViewById(R.id.tv_city);
				holder.tv_badge = (MyTextView) view.findViewById(R.id.tv_badge);

				holder.iv_letter = (ImageView) view.findViewById(R.id.iv_letter);
				holder.iv_photo = (BootstrapCircleThumbnail) view.findViewById(R.id.iv_photo);

				view.setTag(holder);
			} else
			{
				holder = (ViewHolder) view.getTag();
			}

			holder.tv_name.setText(items.get(position).getName());
			holder.tv_city.setText(items.get(position).getCity());
			holder.tv_badge.setText(items.get(position).getBadge());
			// Rows are recycled, so each check below sets its state in both branches and nothing
			// carries over from an earlier item. A badge of "0" is hidden with INVISIBLE, which
			// keeps its space in the row.
			if (!items.get(position).getBadge().contentEquals("0"))
			{
				holder.tv_badge.setVisibility(View.VISIBLE);
			} else
			{
				holder.tv_badge.setVisibility(View.INVISIBLE);
			}

			// For an image value of "0" the photo view is removed and a letter avatar drawn; any
			// other value is handed to imageLoader.
			if (items.get(position).getImage().contentEquals("0"))
			{
				holder.iv_letter.setVisibility(View.VISIBLE);
				holder.iv_photo.setVisibility(View.GONE);

				// A name "Ab Cd" gives the label "A"; an empty name splits into one empty string
				// and gives an empty label. The color key is the ImageView, so the color follows
				// the view object rather than the name.
				String[] letters = items.get(position).getName().split(" ");

				// round letter avatar from the first letter of the name
				TextDrawable drawable = mDrawableBuilder.build(String.valueOf((letters.length > 0) ? ((letters[0].length() > 0) ? letters[0].charAt(0) : "") : ""), mColorGenerator.getColor(holder.iv_letter));
				holder.iv_letter.setImageDrawable(drawable);
			} else
			{
				holder.iv_letter.setVisibility(View.GONE);
				holder.iv_photo.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(items.get(position).getImage(), holder.iv_photo);
			}

			// A check value of "1" disables the row and draws it at half opacity; any other value
			// restores the normal state.
			if (items.get(position).getCheck().contentEquals("1"))
			{
				view.setEnabled(false);
				view.setClickable(false);
				view.setAlpha(0.5f);
			} else
			{
				view.setEnabled(true);
				view.setClickable(true);
				view.setAlpha(1.0f);
			}

			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View arg0)
				{
					// The tapped item is passed to Chat through the static
					// StartMain.selected_chat_item, not as an Intent extra.
					StartMain.selected_chat_item = items.get(position);
					Intent i = new Intent(getApplicationContext(), Chat.class);
					startActivity(i);

				}
			});

			return view;
		}
	}
}
