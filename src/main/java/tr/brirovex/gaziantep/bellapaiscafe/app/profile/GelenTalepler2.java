/*
 * Shows the signed-in user's incoming requests as a list and lets each one be answered through the
 * server. On every resume a progress dialog appears and ConnectionList checks connectivity, posts
 * the user id and parses the XML reply into arraylist. It then either builds the list screen in
 * components() or falls back to the refresh screen in setRefresh(). Tapping a row's lay_kabul or
 * lay_red area stores the choice in the selected_* fields and starts ConnectionAnswer, which posts
 * it and, on an OK reply, drops that row. The two tasks share pd, respPart1 and arraylist, and all
 * network work runs inside their doInBackground methods.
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

public class GelenTalepler2 extends ActivityGroup {

    private TransparentProgressDialog pd;
    private ListView list;
    /**
     * Rebuilt by components() and again after each successful answer, so it always wraps the
     * current arraylist.
     */
    private lazy adapter;
    /**
     * Both paths are appended to MyApplication.path when a request is built.
     */
    private String URL_LIST = "/get_friend_request.php";
	private String URL_ANSWER = "/accept_reject_friend_request.php";
    /**
     * Written by both tasks; holds the decoded part1 of the last row in the most recent reply.
     */
    public String respPart1;
    private LinearLayout top_left;
	/**
	 * Replaced with a new list on each successful list reply before parsing, so a reply with no
	 * entries leaves it empty rather than null.
	 */
	ArrayList<GonderilenTaleplerItem> arraylist;

	private TextDrawable.IBuilder mDrawableBuilder;
	private ImageLoaderPhoto imageLoader;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
	/**
	 * Set together by a row's click handler and read by ConnectionAnswer. selected_type is 1 from
	 * lay_kabul and 2 from lay_red, and selected_pos indexes arraylist.
	 */
	int selected_pos;int selected_type;GonderilenTaleplerItem selected_item;


	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * The back key is consumed here and closes the screen directly; any other key goes to the
	 * default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

	/**
	 * Runs on first start and on every return, so the list is fetched again each time; the dialog
	 * is created once and then reused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (pd == null) {
			pd = new TransparentProgressDialog(this, "L\u00c3\u00bctfen bekleyiniz...", true);
		}
		pd.show();
		new ConnectionList().execute("");
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * No content view is set here; the screen stays blank until ConnectionList finishes and calls
     * components() or setRefresh().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * This must run after ConnectionList has filled arraylist, because the adapter wraps that
     * list. It rebuilds the whole screen each time it is called.
     */
    private void components() {
        setContentView(R.layout.gelen_talepler);
        imageLoader = new ImageLoaderPhoto(getApplicationContext());
        mDrawableBuilder = TextDrawable.builder()
                .round();

        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GelenTalepler2.this.finish();
            }
        });
        list = (ListView) findViewById(R.id.list);
        // The empty view shows when arraylist has no entries, which is the "bos" case.
        list.setEmptyView(findViewById(R.id.empty_list_view));
        adapter = new lazy(this, arraylist);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called from ConnectionList on its background thread. Sends the user id, Base64-encoded, as
     * param1 and returns the raw response body, or the marker "fail" when the request throws an
     * I/O or protocol error.
     */
    public String postList() {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(MyApplication.path + URL_LIST);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("param1",
                    StartMain.base64Encode(StartMain.main_user.id)));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return "fail";
        } catch (IOException e) {
            e.printStackTrace();
            return "fail";
        }
    }
	/**
	 * Same request shape as postList but for the answer endpoint: param1 carries the chosen type,
	 * param2 the item id and param3 the user id, each Base64-encoded.
	 */
	public String postAnswer() {
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_ANSWER);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			// This runs on the background thread and reads selected_type and selected_item. The
			// click handlers must set both before starting ConnectionAnswer.
			nameValuePairs.add(new BasicNameValuePair("param1",
					StartMain.base64Encode(""+selected_type)));
			nameValuePairs.add(new BasicNameValuePair("param3",
					StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2",
					StartMain.base64Encode(selected_item.getId())));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "fail";
		} catch (IOException e) {
			e.printStackTrace();
			return "fail";
		}
	}
    /**
     * Fetches and parses the request list. Returns "true" when entries were parsed, "bos" when
     * part1 was empty, "hata" when postList returned "fail", and "false" when the connectivity
     * check did not answer ONLINE or anything threw.
     */
    private class ConnectionList extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "false";
            try {
                // A plain GET whose whole body, with its lines joined without separators, must
                // equal ONLINE before the list request is sent.
                String link = "http://connectivity.example/check_con.php";

                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // Starts the query
                conn.connect();
                InputStream is = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String response = "";
                    String data = "";
                    while ((data = reader.readLine()) != null) {
                        response += data;
                    }
                    reader.close();
                    conn.disconnect();
                    if (response.contentEquals("ONLINE")) {
                        XMLParser parser = new XMLParser();
                        Document doc;
                        NodeList nl =null;
                        // postList() runs here, still on the background thread, so the network
                        // call never blocks the UI.
                        String xml = GelenTalepler2.this.postList(); // getting XML from server
                        if (xml != null && !xml.contentEquals("fail")) {
                            arraylist = new ArrayList<>();
                            // Drops everything up to and including the first '>', such as a
                            // leading declaration: for "<?xml version='1.0'?><rows>…" parsing
                            // starts at "<rows>". With no '>' at all, indexOf gives -1 and the
                            // whole string is kept.
                            int start_index = xml.indexOf(">");
                            String resp_xml = xml.substring(start_index + 1);
                            doc = parser.getDomElement(resp_xml); // getting DOM element
                            if (doc!=null){
                                nl = doc.getElementsByTagName("row");
                            }

                            respPart1 = "";
                            // Each pass overwrites respPart1, so only the last row's part1 is
                            // used.
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);
                                respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
                            }
                            if (respPart1!=null&&!respPart1.contentEquals("")) {
                                // Records are separated by [##] and fields by [#]. For
                                // "7[#]Name[#]x[#]0[#]text" the item gets 7, Name, 0 and text, and
                                // the third field is skipped. A record with fewer than five fields
                                // throws, which the outer catch reports as "false".
                                String[] info = respPart1.split("\\[##\\]");
                                for (int i = 0; i < info.length; i++) {
                                    String[] temp = info[i].split("\\[#\\]");
                                    GonderilenTaleplerItem item = new GonderilenTaleplerItem(temp[0], temp[1], temp[3], temp[4],"");
                                    arraylist.add(item);
                                }
                                result = "true";
                            } else {
                                result = "bos";
                            }
                        } else {
                            result = "hata";
                        }
                    } else {
                        result = "false";
                    }
            } catch (Exception e) {
                result = "false";
            }
            return result;
        }

        /**
         * Runs on the UI thread. An empty result still builds the list screen so the empty view
         * can show; every other result switches to the refresh screen.
         */
        @Override
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
            }
            if (result.contentEquals("true") || result.contentEquals("bos")) {
                components();
            } else {
                setRefresh();
            }
        }

    }
	
	/**
	 * Posts the chosen answer for selected_item. Returns "true" only when the last row's decoded
	 * part1 is OK. Any other reply or an unparsable document gives "bos", a failed post gives
	 * "hata", and a failed check or an exception gives "false".
	 */
	private class ConnectionAnswer extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "false";
			try {
				String link = "http://connectivity.example/check_con.php";

                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // Starts the query
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String response = "";
                String data = "";
                while ((data = reader.readLine()) != null) {
                    response += data;
                }
                if (response.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
					Document doc;
					// postAnswer() reads the selected_* fields, so they must not change while this
					// task runs.
					String xml = GelenTalepler2.this.postAnswer(); // getting XML from server
					if (xml != null && !xml.contentEquals("fail")) {
						int start_index = xml.indexOf(">");
						String resp_xml = xml.substring(start_index + 1);
						doc = parser.getDomElement(resp_xml);
						if (doc!=null){
							NodeList nl = doc.getElementsByTagName("row");
							respPart1 = "";
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
							}
							if (respPart1.contentEquals("OK")) {
								result = "true";
							} else {
								result = "bos";
							}
						}
						else{result = "bos";}
					} else {result = "hata";}
				}
                else {result = "false";}
			}
			catch (Exception e) {result = "false";}
			return result;
		}


		
		
		/**
		 * Only "true" changes the list. All other results leave it as it was and show the same
		 * error dialog that setRefresh() uses.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
                pd.dismiss();
            }
			if (result.contentEquals("true")) {
				// selected_pos is the position captured when the row was clicked, so the removal
				// assumes arraylist has not changed since then.
				arraylist.remove(selected_pos);
				// The adapter reads arraylist itself, so binding a new adapter over the shortened
				// list redraws the rows without the answered entry.
				adapter = new lazy(GelenTalepler2.this, arraylist);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
            } else {
				new SweetAlertDialog(GelenTalepler2.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText(getResources().getString(R.string.s54))
						.setContentText(getResources().getString(R.string.s17))
						.show();
            }
		}

	}
    /**
     * Called when ConnectionList ends with "hata" or "false"; it dismisses the dialog again, so it
     * works even if onPostExecute already did.
     */
    private void setRefresh() {
        if (null != pd) {
            pd.dismiss();
        }
		new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(getResources().getString(R.string.s54))
				.setContentText(getResources().getString(R.string.s17))
				.show();
        // The error layout replaces the content view. Tapping it reloads, and ConnectionList
        // ignores its argument.
        setContentView(R.layout.refresh);

        LinearLayout refresh = (LinearLayout) findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pd.show();
                new ConnectionList().execute("IMAGE_IDS");
            }
        });
    }
	/**
	 * Adapter over the list passed in. getCount, getItem and getView all read that list directly,
	 * so changes to it appear after the next notify or rebind.
	 */
	public class lazy extends BaseAdapter {

		private Activity activity;
		private List<GonderilenTaleplerItem> items = null;
		private LayoutInflater inflater = null;
		Context mContext ;
		private ArrayList<GonderilenTaleplerItem> arraylist;
		
		public lazy(Context context, List<GonderilenTaleplerItem> items) {
			mContext = context;
			this.items = items;
			arraylist = new ArrayList<GonderilenTaleplerItem>();
			arraylist.addAll(items);
			inflater = LayoutInflater.from(mContext);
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

		
		/**
		 * Inflates a row only when no recycled view is supplied and caches its children in a
		 * ViewHolder tag; recycled rows reuse that holder.
		 */
		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;
            if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.gelen_talep_row, null);
				holder.tv_name = (MyTextView) view.findViewById(R.id.tv_name);
				holder.tv_date = (MyTextView) view.findViewById(R.id.tv_date);
				holder.lay_red = (LinearLayout) view.findViewById(R.id.lay_red);
				holder.lay_kabul = (LinearLayout) view.findViewById(R.id.lay_kabul);
				holder.iv_letter = (ImageView) view.findViewById(R.id.iv_letter);
				holder.iv_photo = (BootstrapCircleThumbnail) view.findViewById(R.id.iv_photo);
				view.setTag(holder);
            } else {
				holder = (ViewHolder) view.getTag();
            }
			holder.tv_name.setText(items.get(position).getName());
			holder.tv_date.setText(items.get(position).getText());
			// Listeners are set on every bind, not only on inflation, so a recycled row's buttons
			// act on the position it now shows.
			holder.lay_red.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected_type = 2;
					selected_pos = position;
					selected_item = items.get(position);
					pd.show();
					new ConnectionAnswer().execute("");
				}
			});
			holder.lay_kabul.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected_type = 1;
					selected_pos = position;
					selected_item = items.get(position);
					pd.show();
					new ConnectionAnswer().execute("");
				}
			});


			// An image value of "0" shows the letter avatar and hides the photo view; any other
			// value does the reverse. Setting both visibilities each time keeps recycled rows from
			// showing both views.
			if (items.get(position).getImage().contentEquals("0")) {
				holder.iv_letter.setVisibility(View.VISIBLE);
				holder.iv_photo.setVisibility(View.GONE);
				// Takes the first character of the first space-separated word, so "Ada Lin" gives
				// "A", while an empty name splits to one empty string and gives an empty label.
				// The colour is keyed on the ImageView object, so it follows the recycled view
				// rather than the name.
				String[] letters = items.get(position).getName().split(" ");
				TextDrawable drawable = mDrawableBuilder.build(String.valueOf(letters.length > 0 ? (letters[0].length() > 0 ? letters[0].charAt(0) : ""): ""), mColorGenerator.getColor(holder.iv_letter));
				holder.iv_letter.setImageDrawable(drawable);
			} else {
				holder.iv_letter.setVisibility(View.GONE);
				holder.iv_photo.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(items.get(position).getImage(), holder.iv_photo);
			}
			return view;
		}

		/**
		 * Holds a row's child views so getView avoids repeated findViewById calls on recycled
		 * rows.
		 */
		public class ViewHolder {
			MyTextView tv_name;
			MyTextView tv_date;
			LinearLayout lay_red;
			LinearLayout lay_kabul;
			ImageView iv_letter;
			BootstrapCircleThumbnail iv_photo;
		}

	}

}
