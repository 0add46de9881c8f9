/*
 * Shows the current user's sent requests as a list and lets each one be withdrawn or deleted.
 * Every resume shows the progress dialog and runs ConnectionList, which checks a status page,
 * posts the user id and rebuilds the shared arraylist from the server reply. Its result then
 * either builds the list screen through components or swaps in a retry screen through setRefresh.
 * A row's button stores selected_pos and selected_item and runs ConnectionRemove, which posts that
 * item's id and, on an OK reply, drops the same index from arraylist and resets the adapter. Both
 * tasks share the dialog pd and dismiss it in onPostExecute.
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

import tr.brirovex.classes.GonderilenTaleplerItem;
import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class GonderilenTalepler2 extends ActivityGroup{

	private LinearLayout top_left;
	private ImageLoaderPhoto imageLoader;
	private ListView list;
	private TransparentProgressDialog pd;

	/**
	 * Rebuilt after each successful load and after each removal; its items list is the same object
	 * as arraylist.
	 */
	private lazy adapter;
	/**
	 * Filled only by ConnectionList on its worker thread, replaced by a new list on each parsed
	 * reply, and read on the UI thread after the task finishes.
	 */
	ArrayList<GonderilenTaleplerItem> arraylist;

	/**
	 * Holds the decoded part1 of the last row in the latest reply; both tasks overwrite it.
	 */
	public String respPart1;
	private TextDrawable.IBuilder mDrawableBuilder;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;

	/**
	 * Endpoint paths that are appended to MyApplication.path.
	 */
	private String URL_LIST = "/get_sended_friend_request.php";
	private String URL_REMOVE = "/remove_friend_request.php";
	

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * The hardware back key and onBackPressed both just finish this activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * Runs on first show and again on every return to this screen, so the list is reloaded each
	 * time; the dialog is created once and then reused.
	 */
	@Override
	public void onResume() {		
		super.onResume();
		if(pd == null){
			pd= new TransparentProgressDialog(GonderilenTalepler2.this, "L\u00c3\u00bctfen bekleyiniz...", true);
		}
		pd.show();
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
	 * Called from ConnectionList.onPostExecute only when the load returned "true" or "bos". It
	 * sets the list layout again each time, so views and listeners are rebound after every reload.
	 */
	private void components(){
		setContentView(R.layout.giden_talepler);
		
		imageLoader = new ImageLoaderPhoto(getApplicationContext());
		mDrawableBuilder = TextDrawable.builder()
				.round();
		
		top_left = (LinearLayout)findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		list=(ListView)findViewById(R.id.list);
		// After a "bos" result the list is empty, so this view is shown instead.
		list.setEmptyView(findViewById(R.id.empty_list_view));
		// arraylist is set here because components runs only after ConnectionList has rebuilt it.
		adapter = new lazy(GonderilenTalepler2.this, arraylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Adapter that reads the passed list directly through items, so removing from arraylist
	 * changes what it reports once it is notified.
	 */
	public class lazy extends BaseAdapter {
	    private Activity activity;
	    private List<GonderilenTaleplerItem> items = null;
	    private ArrayList<GonderilenTaleplerItem> arraylist;
    	private LayoutInflater inflater=null;
    	Context mContext;

	    public lazy(Context context, List<GonderilenTaleplerItem> items) {
	    	
	    	mContext = context;
	    	this.items = items;
			arraylist = new ArrayList<GonderilenTaleplerItem>();
			this.arraylist.addAll(items);
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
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
	        // The row index doubles as the id, so ids shift after a removal.
	        return position;
	    }

	    @Override
	    public View getView(final int position, View view, ViewGroup parent) {
	        final ViewHolder holder;
	        if (view == null) {
	        	holder = new ViewHolder();
				view = inflater.inflate(R.layout.giden_talep_row, null);
				
				holder.tv_name = (MyTextView) view.findViewById(R.id.tv_name);
				holder.tv_date = (MyTextView) view.findViewById(R.id.tv_date);
				holder.tv_reddet = (TextView) view.findViewById(R.id.tv_reddet);
				holder.lay_reddet = (LinearLayout)view.findViewById(R.id.lay_reddet);	
				holder.iv_letter = (ImageView)view.findViewById(R.id.iv_letter);
				holder.iv_photo= (BootstrapCircleThumbnail)view.findViewById(R.id.iv_photo);
	            
	            view.setTag(holder);
	        } else {
	        	holder = (ViewHolder) view.getTag();
	        }
	        
	        holder.tv_name.setText(items.get(position).getName());
	        holder.tv_date.setText(items.get(position).getText());
	        
	        // Only statuses "0" and "2" set the label; any other status leaves the text that the
	        // layout or the recycled row already had.
	        if(items.get(position).getStatus().contentEquals("0")){
	        	holder.tv_reddet.setText("Vazge\u00c3\u00a7");
	        }
	        if(items.get(position).getStatus().contentEquals("2")){
	        	holder.tv_reddet.setText("Talebi Sil");
	        }
	        // A new listener on each bind captures this position. The click stores the index and
	        // the item in activity fields that ConnectionRemove and its onPostExecute read.
	        holder.lay_reddet.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					selected_pos = position;
					selected_item = items.get(position);
					pd.show();
					new ConnectionRemove().execute("");
				}
			});

	        // An image value of "0" means there is no photo: a round letter tile is shown and the
	        // photo view is hidden.
	        if(items.get(position).getImage().contentEquals("0")){
	        	holder.iv_letter.setVisibility(View.VISIBLE);
	        	holder.iv_photo.setVisibility(View.GONE);
	        	
	        	// The letter is the first char of the first space-separated word, so "Ali Veli"
	        	// gives "A". An empty name splits to one empty string and yields an empty label.
	        	String[] letters = items.get(position).getName().split(" ");
				// The color key is the ImageView object, so the tile color follows the recycled
				// view rather than the person shown.
				TextDrawable drawable = mDrawableBuilder.build(String.valueOf(letters.length > 0 ? letters[0].length() > 0 ? letters[0].charAt(0) :"" :""), mColorGenerator.getColor(holder.iv_letter));
				holder.iv_letter.setImageDrawable(drawable);	
	        }
			else{
				holder.iv_letter.setVisibility(View.GONE);
				holder.iv_photo.setVisibility(View.VISIBLE);
				
	        	// Any other image value is passed to ImageLoaderPhoto as the source for the
	        	// circular thumbnail.
	        	imageLoader.DisplayImage(items.get(position).getImage(), holder.iv_photo);	
			}
	        
	        return view;
	    }
	    public class ViewHolder {
	    	MyTextView tv_name,tv_date;
	        TextView tv_reddet;
		    LinearLayout lay_reddet;
		    ImageView iv_letter;
		    BootstrapCircleThumbnail iv_photo;
	    }
	    
	}
	
	/**
	 * Blocking POST, called from ConnectionList's worker thread. It sends the base64-encoded user
	 * id as param1 and returns the body text, or "fail" on a protocol or I/O error.
	 */
	public String postList() {
		String response = "fail";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path+URL_LIST);
		
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

			// Execute HTTP Post Request
			HttpResponse responseHttp = httpclient.execute(httppost);
			response = EntityUtils.toString(responseHttp.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			response = "fail";
			e.printStackTrace();
		} catch (IOException e) {
			response = "fail";
			e.printStackTrace();
		}

		return response;
	}
	
	/**
	 * Blocking POST from ConnectionRemove's worker thread. It adds the selected item's id as
	 * param2, so selected_item must be set before the task starts.
	 */
	public String postRemove() {
		String response = "fail";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path+URL_REMOVE);
		
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(selected_item.getId())));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

			// Execute HTTP Post Request
			HttpResponse responseHttp = httpclient.execute(httppost);
			response = EntityUtils.toString(responseHttp.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			response = "fail";
			e.printStackTrace();
		} catch (IOException e) {
			response = "fail";
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Error path for a load that returned "hata" or "false": it dismisses the dialog, shows the
	 * error alert and offers a tap-to-retry area.
	 */
	private void setRefresh(){
		if(pd != null){
			pd.dismiss();
		}
		
		 new SweetAlertDialog(GonderilenTalepler2.this, SweetAlertDialog.ERROR_TYPE)
         .setTitleText(getResources().getString(R.string.s54))
         .setContentText(getResources().getString(R.string.s17))
         .show();
		
		// This replaces the whole screen with the refresh layout. A later successful load calls
		// components, which sets the list layout again.
		setContentView(R.layout.refresh);
		
		LinearLayout refresh = (LinearLayout)findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				pd.show();
				// doInBackground does not read this argument; the tap simply reruns the same load.
				new ConnectionList().execute("IMAGE_IDS");				
			}
		});		
	}
	/**
	 * Set by a row click just before ConnectionRemove runs; selected_pos indexes arraylist.
	 */
	GonderilenTaleplerItem selected_item;
	int selected_pos;
	private class ConnectionRemove extends AsyncTask<String, Void, String> {
		@Override 
		protected String doInBackground(String... args) {		
			
			// Possible outcomes: "true" on an OK reply, "bos" on any other part1, "hata" if the
			// post failed, and "false" if the status page was not ONLINE or anything threw.
			String result = "false";
			  
			try {
				String link = "http://status-check.example/check_con.php";         
				URL url = new URL( link );
    			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    			
    			conn.setReadTimeout(10000);// Milliseconds
    			conn.setConnectTimeout(15000);// Milliseconds
    			conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "", data = "";
				
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				
				// The whole body, with its lines joined without separators, must equal ONLINE
				// exactly.
				if(webPage.contentEquals("ONLINE")){
					XMLParser parser = new XMLParser();
		        	NodeList nl=null;
					String xml = postRemove();

					if(xml!=null&&!xml.contentEquals("fail")){
						// Drops everything up to and including the first ">", such as a leading
						// XML declaration, before DOM parsing. With no ">", indexOf gives -1 and
						// the whole string is kept.
						String responseBody = xml.substring(xml.indexOf(">")+1);
			        	Document doc = parser.getDomElement(responseBody);
			        	
			        	if(doc!=null)
			        	    nl = doc.getElementsByTagName("row");
			        	
						respPart1 = "";
						// If several row elements come back, only the last one's part1 is kept.
						for (int i = 0; i < nl.getLength(); i++) {
				            Element e = (Element) nl.item(i);
				            respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
				        }
						
						if(!respPart1.contentEquals("OK")){
							result = "bos";
						}
						else{
							result = "true";
						}
					}
					else{
						result = "hata";
					}
				}
				else{
					result = "false";
				}
			}
			catch(Exception e){}

			return  result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(pd != null){
				pd.dismiss();
			}
			// Only a confirmed removal edits the list. selected_pos is the index the row had when
			// it was clicked, and a new adapter is set so the positions captured by row listeners
			// match the shortened list.
			if(result.contentEquals("true")){
				arraylist.remove(selected_pos);
				adapter = new lazy(GonderilenTalepler2.this, arraylist);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			else{
				new SweetAlertDialog(GonderilenTalepler2.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getResources().getString(R.string.s54))
                .setContentText(getResources().getString(R.string.s17))
                .show();
			}
		}	
	}
	
	private class ConnectionList extends AsyncTask<String, Void, String> {
		@Override 
		protected String doInBackground(String... args) {		
			
			String result = "false";
			  
			try {
				String link = "http://status-check.example/check_con.php";         
				URL url = new URL( link );
    			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    			
    			conn.setReadTimeout(10000);// Milliseconds
    			conn.setConnectTimeout(15000);// Milliseconds
    			conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String webPage = "", data = "";
				
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				reader.close();
				conn.disconnect();
				
				if(webPage.contentEquals("ONLINE")){
					XMLParser parser = new XMLParser();
		        	NodeList nl=null;
					String xml = postList();

					if(xml!=null&&!xml.contentEquals("fail")){
						String responseBody = xml.substring(xml.indexOf(">")+1);
			        	Document doc = parser.getDomElement(responseBody);
			        	
			        	// A fresh list is assigned before parsing, so each load starts from empty
			        	// instead of appending to the previous results.
			        	arraylist = new ArrayList<GonderilenTaleplerItem>();
			        	if(doc!=null)
			        	    nl = doc.getElementsByTagName("row");
			        	
						respPart1 = "";
						for (int i = 0; i < nl.getLength(); i++) {
				            Element e = (Element) nl.item(i);
				            respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
				        }
						
						// A non-empty part1 is split into records by "[##]" and each record into
						// fields by "[#]". For example, "a[#]b[#]c[#]d[#]e[#]f" makes one item
						// from a, b, d, e and f. An empty part1 means there are no requests and
						// gives "bos".
						if(respPart1!=null&&!respPart1.contentEquals("")){
							
							String[] info = respPart1.split("\\[##\\]");
					        for(int i=0; i<info.length;i++){
					        	String[] temp = info[i].split("\\[#\\]");
					        	// Each record needs at least six "[#]" fields. Field 2 is skipped.
					        	// A shorter record throws, the catch prints it, the task
					        	// returns its initial "false", and the refresh screen is shown.
					        	GonderilenTaleplerItem item = new GonderilenTaleplerItem(temp[0], temp[1],temp[3],temp[4], temp[5]);
					        	arraylist.add(item);
					        }
					        result = "true";
						}
						else{
							result = "bos";
						}
					}
					else{
						result = "hata";
					}
				}
				else{
					result = "false";
				}
			}
			catch(Exception e){e.printStackTrace();}

			return  result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(pd != null){
				pd.dismiss();
			}
			// "bos" builds the list screen too, so an empty reply shows the empty view rather than
			// the retry screen.
			if(result.contentEquals("true")||result.contentEquals("bos")){
				components();
			}
			else{
				setRefresh();
			}
		}	
	}
}
