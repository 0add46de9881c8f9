/*
 * Loads the current user's blocked-friends list from the server and lets each entry be removed
 * from it. Each onResume shows the shared progress dialog and starts ConnectionList. That task
 * first GETs a connectivity-check page, and only when the body is "ONLINE" does it post the user
 * id, parse the XML rows and split the decoded part1 payload into EngellenenlerItem objects in
 * arraylist. A successful or empty result builds the screen through components(); any other result
 * goes to setRefresh. Tapping a row's remove area stores selected_pos and selected_item, which
 * postRemove and ConnectionRemove then read to delete that entry on the server and in the list.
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class Engellenenler extends ActivityGroup
{
	/**
	 * Both paths are appended to MyApplication.path to form the POST URLs used by postList and
	 * postRemove.
	 */
	private String URL_LIST = "/get_blocked_friends_list.php";
	private String URL_REMOVE = "/blocked_user.php";

	private ImageLoaderPhoto imageLoader;
	private ListView list;
	/**
	 * ConnectionList replaces this with a fresh list on every successful fetch, on the worker
	 * thread, before components() reads it; row positions in it are what selected_pos refers to.
	 */
	ArrayList<EngellenenlerItem> arraylist;
	private lazy adapter;
	private TransparentProgressDialog pd;
	/**
	 * Shared by both tasks, so each parse resets it to "" before reading the rows.
	 */
	public String respPart1;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
	private TextDrawable.IBuilder mDrawableBuilder;
	private LinearLayout top_left;
	/**
	 * Set by a row click just before ConnectionRemove starts: postRemove sends selected_item's id,
	 * and onPostExecute removes index selected_pos.
	 */
	EngellenenlerItem selected_item;
	int selected_pos;

	public void onBackPressed() {
		finish();
		return;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    

	/**
	 * The list is refetched on every resume; the progress dialog is created once and reused by
	 * both tasks and setRefresh.
	 */
	public void onResume() {
		super.onResume();
		if(pd == null) pd = new TransparentProgressDialog(this, "LÃ¼tfen bekleyiniz...", true);
		pd.show();
		new ConnectionList().execute("");
	}

    @Override
    protected void onPause() 
    {
        super.onPause();
    }
    

	/**
	 * No layout is set here; the content view is set only after the first fetch ends, by
	 * components() or setRefresh().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Called from ConnectionList.onPostExecute on "true" or "bos"; each call re-inflates the
	 * layout and builds a new adapter over the current arraylist, which on "bos" is a new empty
	 * list, so the empty view appears.
	 */
	private void components()
	{
		setContentView(R.layout.engellenenler);
		imageLoader = new ImageLoaderPhoto(
				getApplicationContext());
		mDrawableBuilder = TextDrawable.builder().rect(); 
		top_left = (LinearLayout)findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty_list_view));
		adapter = new lazy(this, arraylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
   


	private class ConnectionList extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String...params)
		{
			try {
				String link = "http://netcheck-one.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000); // milliseconds
				conn.setConnectTimeout(15000); // milliseconds
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data1 = null;
				String webPage = "";
				while(( data1 = reader.readLine()) != null) {
					webPage += data1;
				}
				reader.close();
				conn.disconnect();

				// readLine drops line breaks, so the body must equal exactly "ONLINE" once
				// concatenated; any other body yields "false".
				if(webPage.contentEquals("ONLINE"))
				{
					XMLParser parser = new XMLParser();
					NodeList nl = null;
					String xml = postList();
					// "hata" marks a failed POST in postList; onPostExecute handles it the same
					// way as "false".
					if(xml == null || xml.contentEquals("fail")) return "hata";
					else
					{
						arraylist = new ArrayList<EngellenenlerItem>();
						// Drops everything up to and including the first '>', such as an XML
						// declaration; with no '>' indexOf gives -1 and the whole string is kept.
						String responseBody = xml.substring(xml.indexOf(">") + 1);
						
						Document doc = parser.getDomElement(responseBody);
						if(doc!=null) nl = doc.getElementsByTagName("row");
						respPart1 = "";
						// With several rows, each pass overwrites respPart1, so only the last
						// row's part1 is used.
						for (int i = 0; i < nl.getLength(); i++)
						{
							Element e = (Element) nl.item(i);
							respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
						}

						// An empty decoded payload means no blocked users; "bos" still builds the
						// list screen, just with no rows.
						if(respPart1 == null || respPart1.contentEquals("")) return "bos";
						else
						{
							// Entries are separated by [##], fields within an entry by [#]
							String[] info = respPart1.split("\\[##\\]");
							for(int i=0; i<info.length; i++)
							{
								// Each entry needs at least four [#]-separated fields, passed in
								// order to the constructor; for example
								// "a[#]b[#]c[#]d[##]e[#]f[#]g[#]h" gives two items, while an entry
								// with fewer fields throws and the catch below turns the whole
								// load into "false".
								String[] temp = info[i].split("\\[#\\]");
								EngellenenlerItem item = new EngellenenlerItem(temp[0], temp[1], temp[2], temp[3]);
								arraylist.add(item);
							}
							return "true";
						}
					}
				} else return "false";
			} catch (Exception e) {
				return "false";
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			if(pd!=null) pd.dismiss();
			// Only "true" and "bos" build the list; "false" and "hata" lead to the error dialog
			// and refresh screen.
			if(result.contentEquals("true") || result.contentEquals("bos")) components();
			else setRefresh();
		}

	}





	/**
	 * Sends the current user's id, base64-encoded, as form field param1 and returns the raw
	 * response body, or "fail" on a protocol or I/O error.
	 */
	public String postList()
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_LIST);
		String resp = "";
		try
		{  
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			resp = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		}
		catch(ClientProtocolException e){e.printStackTrace(); resp = "fail";} 
		catch (IOException e){e.printStackTrace(); resp = "fail";}
		return resp;
	}

	

	/**
	 * Row adapter: items is the caller's list and drives the count and every row, while arraylist
	 * holds a separate copy made at construction.
	 */
	public class lazy extends BaseAdapter
	{
		private Activity activity;
		private List<EngellenenlerItem> items = null;
		private LayoutInflater inflater = null;
		Context mContext;
		private ArrayList<EngellenenlerItem> arraylist;

		public lazy(Context context, List<EngellenenlerItem> items)
		{
			mContext = context;
			this.items = items;
			this.arraylist = new ArrayList<EngellenenlerItem>();
			this.arraylist.addAll(items);
			inflater = LayoutInflater.from(mContext);
		}

		public class ViewHolder
		{
			MyTextView tv_name, tv_date;
			ImageView iv_letter;
			BootstrapCircleThumbnail iv_photo;
			LinearLayout lay_reddet;
		}

		public int getCount()
		{
			return items.size();
		}

		public EngellenenlerItem getItem(int position)
		{
			return items.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * A recycled row is reused through its ViewHolder tag; otherwise engellenenler_row is
		 * inflated. Every bind resets the texts, the click listener and which image view is
		 * visible, because a recycled row still shows its previous entry.
		 */
		public View getView(final int position, View view, ViewGroup parent)
		{
			final ViewHolder holder;
			if (view == null)
			{
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.engellenenler_row, null);
				holder.tv_name = (MyTextView) view.findViewById(R.id.tv_name);
				holder.tv_date = (MyTextView) view.findViewById(R.id.tv_date);
				holder.lay_reddet = (LinearLayout) view.findViewById(R.id.lay_reddet);
				holder.iv_letter = (ImageView) view.findViewById(R.id.iv_letter);
				holder.iv_photo = (BootstrapCircleThumbnail) view.findViewById(R.id.iv_photo);
				view.setTag(holder);
			}
			else
				holder = (ViewHolder) view.getTag();

			holder.tv_name.setText(items.get(position).getName());
			holder.tv_date.setText(items.get(position).getDate());

			// The listener is replaced on every bind, so it always captures this row's current
			// position.
			holder.lay_reddet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected_pos = position;
					selected_item = items.get(position);
					pd.show();
					new ConnectionRemove().execute("");
				}
			});
			// An image value of "0" means there is no photo, so a letter tile is shown; any other
			// value is handed to imageLoader as the image to load.
			if(items.get(position).getImage().contentEquals("0"))
			{
				holder.iv_letter.setVisibility(View.VISIBLE);
				holder.iv_photo.setVisibility(View.GONE);
				
				// No photo: show the first letter of the name instead
				String[] mystring = items.get(position).getName().split(" ");
				
				String txt_display = "";
				if(mystring.length > 0)
				{
					if(mystring[0].length() > 0)
					{
						txt_display = mystring[0].charAt(0) + "";
					}
				}
				TextDrawable drawable = mDrawableBuilder.build(txt_display, mColorGenerator.getColor(holder.iv_letter));
				holder.iv_letter.setImageDrawable(drawable);
			} else
			{
				holder.iv_letter.setVisibility(View.GONE);
				holder.iv_photo.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(items.get(position).getImage(), holder.iv_photo);
			}
			
			
			
			return view;
		}

	}
	
	
	/**
	 * Runs the same connectivity check as ConnectionList, then postRemove; the result is "true"
	 * only when the decoded part1 is exactly "OK", and any other server answer gives "bos".
	 */
	private class ConnectionRemove extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String...params)
		{
			try {
				String link = "http://netcheck-one.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000); // milliseconds
				conn.setConnectTimeout(15000); // milliseconds
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data1 = null;
				String webPage = "";
				while(( data1 = reader.readLine()) != null) {
					webPage += data1;
				}

				if(webPage.contentEquals("ONLINE"))
				{
					XMLParser parser = new XMLParser();
					NodeList nl = null;
					String xml = postRemove();
					if(xml == null || xml.contentEquals("fail")) return "hata";
					else
					{
						String responseBody = xml.substring(xml.indexOf(">") + 1);
						
						Document doc = parser.getDomElement(responseBody);
						if(doc!=null) nl = doc.getElementsByTagName("row");
						respPart1 = "";
						for (int i = 0; i < nl.getLength(); i++)
						{
							Element e = (Element) nl.item(i);
							respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
						}

						if(respPart1.contentEquals("OK"))
						{
							return "true";
						}
						else
						{
							return "bos";
						}
					}
				} else return "false";
			} catch (Exception e) {
				return "false";
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			if(pd!=null) pd.dismiss();
			// Only "true" changes the list; every other result shows the error dialog and leaves
			// the rows as they were.
			if(result.contentEquals("true")) 
			{
				// The tapped entry is removed by its stored position, then a new adapter is built
				// over the shortened list and attached.
				arraylist.remove(selected_pos);
				adapter = new lazy(Engellenenler.this, arraylist);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();  
			}
			else  new SweetAlertDialog(Engellenenler.this, SweetAlertDialog.ERROR_TYPE)
			.setTitleText(getResources().getString(R.string.s54))
			.setContentText(getResources().getString(R.string.s17))
			.show();
		}

	}
	
	/**
	 * Sends the user id as param1, selected_item's id as param2 and a fixed "0" as param3, all
	 * base64-encoded; a row click must have set selected_item first.
	 */
	public String postRemove()
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_REMOVE);
		String resp = "";
		try
		{  
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(selected_item.getId())));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("0")));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			resp = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		}
		catch(ClientProtocolException e){e.printStackTrace(); resp = "fail";} 
		catch (IOException e){e.printStackTrace(); resp = "fail";}
		return resp;
	}
	
	/**
	 * Shows the error dialog, then replaces the whole screen with the refresh layout; tapping it
	 * shows pd again and starts a new ConnectionList.
	 */
	private void setRefresh()
	{
		pd.dismiss();
		new SweetAlertDialog(Engellenenler.this, SweetAlertDialog.ERROR_TYPE)
		.setTitleText(getResources().getString(R.string.s54))
		.setContentText(getResources().getString(R.string.s17))
		.show();
		
		setContentView(R.layout.refresh);
		LinearLayout refresh = (LinearLayout)findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd.show();
		    	// doInBackground does not read its params, so this argument has no effect on the
		    	// request.
		    	new ConnectionList().execute("IMAGE_IDS");
			}
		});
		
	}
}
