/*
 * Shows a list of incoming requests fetched from the server and lets the user answer each one,
 * then drops answered rows from the list. onCreate restores the saved USER and starts
 * ConnectionList, which first checks a status endpoint and then posts the user id to the list
 * script. It parses the reply into GonderilenTaleplerItem objects and, on the UI thread, either
 * builds the list screen or swaps in a retry screen. Each row's two buttons record the choice in
 * the shared selected_type, selected_pos and selected_item fields and start ConnectionAnswer,
 * which posts them and removes the row when the server replies OK.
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

import tr.brirovex.classes.GonderilenTaleplerItem;
import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

/**
 * ActivityGroup screen; every way out (back key, back press, the top_left bar) starts StartMain
 * with REORDER_TO_FRONT, which brings an existing StartMain forward instead of stacking a new one,
 * and finishes this activity.
 */
public class GelenTalepler3 extends ActivityGroup {


	private ListView list;
	private LinearLayout top_left;
	private lazy adapter;
	private USER main_user;
	private TransparentProgressDialog pd;
	private ImageLoaderPhoto imageLoader;
	private String URL_LIST="/get_friend_request.php";
	private String URL_ANSWER="/accept_reject_friend_request.php";
	/**
	 * Filled by ConnectionList on its worker thread and shared by reference with the adapter, so
	 * removing an element here also removes the row the adapter shows.
	 */
	ArrayList<GonderilenTaleplerItem> arraylist;
	/**
	 * Holds the decoded part1 of the last parsed row; both background tasks write it.
	 */
	public String respPart1;
	public SharedPreferences myPrefs;
	public SharedPreferences.Editor editor;
	private TextDrawable.IBuilder mDrawableBuilder;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
	/**
	 * Set by a row button just before ConnectionAnswer runs: 2 from lay_red, 1 from lay_kabul, and
	 * sent as param1.
	 */
	int selected_type;
	int selected_pos;
	GonderilenTaleplerItem selected_item;
	
	@Override
	public void onBackPressed(){
		Intent i=new Intent(GelenTalepler3.this,StartMain.class);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
		GelenTalepler3.this.finish();
	}
	/**
	 * Handles the back key directly and returns true so the default back handling does not also
	 * run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			Intent i=new Intent(GelenTalepler3.this,StartMain.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
			GelenTalepler3.this.finish();
			return true; 
		} 
		return super.onKeyDown(keyCode, event); 
	}
	@Override
	public void onResume() {
		super.onResume();	
	}
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	/**
	 * Only starts loading here; the real layout is set later by components() or setRefresh() once
	 * ConnectionList finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		myPrefs = this.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		editor = myPrefs.edit();
		Gson gson=new Gson();
		// The user is stored as JSON under the key "USER"; if nothing is saved, main_user stays
		// null.
		String json = myPrefs.getString("USER", null);
		if(json!=null){
			main_user=gson.fromJson(json, USER.class);
		}
	
		 pd = new TransparentProgressDialog(GelenTalepler3.this, "LÃ¼tfen bekleyiniz...",true);
		 pd.show();
		new ConnectionList().execute("");
	}
	/**
	 * Needs arraylist to be non-null, because the lazy constructor copies it, so it is only called
	 * after ConnectionList has built the list; on a "bos" result the list is empty and the empty
	 * view shows.
	 */
	private void components(){
		setContentView(R.layout.gelen_talepler);
		imageLoader = new ImageLoaderPhoto(GelenTalepler3.this.getApplicationContext());
		mDrawableBuilder = TextDrawable.builder()
                .round();
			top_left=(LinearLayout)findViewById(R.id.top_left);
					
			top_left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i=new Intent(GelenTalepler3.this,StartMain.class);
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i);
					GelenTalepler3.this.finish();
						
				}
			});	
			
			list = (ListView) findViewById(R.id.list);
			list.setEmptyView(findViewById(R.id.empty_list_view));

			adapter = new lazy(GelenTalepler3.this, arraylist);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
	}
		/**
		 * Runs on the worker thread; returns the raw response body, or "fail" when the request
		 * throws a protocol or I/O exception.
		 */
		public String  postList()
		{	
			 HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost( MyApplication.path+URL_LIST);  
		         // add data
		        String respStr="fail";
		        try {
		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		            // The user id goes through StartMain.base64Encode before it is form-encoded as
		            // UTF-8.
		            nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(main_user.id)));
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));  

		            HttpResponse response = httpclient.execute(httppost);
		            respStr = EntityUtils.toString(response.getEntity(),"UTF-8"); 
		          
		        } catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
		            e.printStackTrace();
		        }
		        return respStr;
		}	
		/**
		 * Reads the selected_* fields set by the row button, so it must run after a click has
		 * filled them; returns "fail" on a protocol or I/O exception.
		 */
		public String  postAnswer()
		{	
			 HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost( MyApplication.path+URL_ANSWER);  
		         // add data
		        String respStr="fail";
		        try {
		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		            // selected_type is turned into text first, so 2 is sent as the encoding of
		            // "2".
		            nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(selected_type+"")));
		            nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(main_user.id)));
		            nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(selected_item.getId())));
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));  

		            HttpResponse response = httpclient.execute(httppost);
		            respStr = EntityUtils.toString(response.getEntity(),"UTF-8"); 
		          
		        } catch (ClientProtocolException e) {
					e.printStackTrace();

				} catch (IOException e) {
		            e.printStackTrace();
		        }
		        return respStr;
		}	
		/**
		 * Shown when the list load does not succeed: dismisses the spinner, shows an error dialog
		 * and replaces the whole content with the refresh layout, where a tap starts a new
		 * ConnectionList.
		 */
		private void setRefresh(){
			 if (pd!=null){
			    	pd.dismiss();
				}
			new SweetAlertDialog(GelenTalepler3.this, SweetAlertDialog.ERROR_TYPE)
	        .setTitleText(getResources().getString(R.string.s54))
	        .setContentText(getResources().getString(R.string.s17))
	        .show();
			setContentView(R.layout.refresh);
			LinearLayout refresh=(LinearLayout)findViewById(R.id.refresh);
			refresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pd.show();
					// doInBackground does not read its argument, so the string passed here has no
					// effect.
					new ConnectionList().execute("IMAGE_IDS");
					
				}
			});
		}
		/**
		 * Returns one of four status strings: "true" when at least one record was parsed, "bos"
		 * when part1 is empty, "hata" when the list request failed, and "false" when the server is
		 * not reported online or any exception is thrown.
		 */
		private class ConnectionList extends AsyncTask< String, Void, String> {
			@Override
			protected String doInBackground(String... args) {
				String result="false";
				String link = "http://status.example/check_con.php";
				URL url;
				try {
					url = new URL(link);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Waits up to 15 seconds to connect and 10 seconds per read before throwing, which
				// the catch turns into "false".
				conn.setReadTimeout(10000);
		    	conn.setConnectTimeout(15000);
		    	conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
		    	InputStream is = conn.getInputStream();
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		        String webPage = "";
		        String data = "";
					 // Lines are joined without separators, so a body of "ONLINE" plus a trailing
					 // newline still matches exactly.
					 while ((data = reader.readLine()) != null) {
					       webPage += data;
					 }
					 if(webPage.contentEquals("ONLINE")){
						 XMLParser parser = new XMLParser();
					    NodeList nl=null;
					    String xml=postList();
					   if(xml!=null){
						   if(!xml.contentEquals("fail")){
							   arraylist=new ArrayList<GonderilenTaleplerItem>();
							   // Drops everything up to and including the first '>', for example
							   // an XML declaration; with no '>' indexOf gives -1 and substring(0)
							   // keeps the whole string.
							   int start=xml.indexOf(">");
							   String new_msg=xml.substring(start+1);
							   Document doc = parser.getDomElement(new_msg);
							   if(doc!=null){
								   nl=doc.getElementsByTagName("row");
							   }
							   
							   respPart1 = "";
							   // Each row overwrites respPart1, so only the last row's part1 is
							   // kept.
							   for (int i = 0; i < nl.getLength(); i++) {
								   Element e = (Element) nl.item(i);
								   respPart1 = StartMain.base64Decode(parser.getValue(e,"part1"));
							   }
							   
							   if(respPart1!=null && !respPart1.contentEquals("")){
								  // Records are split on "[##]" and fields on "[#]"; a record
								  // "a[#]b[#]c[#]d[#]e" becomes an item from a, b, d and e, with
								  // the third field skipped, so each record needs at least five
								  // fields.
								  String[] info=respPart1.split("\\[##\\]");
										for(int i=0;i<info.length;i++){
											 String[] temp=info[i].split("\\[#\\]");
											 GonderilenTaleplerItem item = new GonderilenTaleplerItem(temp[0],temp[1],temp[3],temp[4],"");
											arraylist.add(item);
										}
						
										
									return "true";
							   }
							   else{
								   return "bos";
							   }
		
							   
						   }
						   else{
		
							   return "hata";
						   }
					   }
					   else{
						   return "hata";
					   }
					 }
					 else{

						 return "false";
					 }
					
				} catch (Exception e) {
		          return result;
				}
   
			}
			@Override
			protected void onPostExecute(String result) {
			   if (pd!=null){
			    	pd.dismiss();
				}
			  
				// Both "true" and "bos" lead to the list screen; "hata" and "false" lead to the
				// retry screen.
				if(result.contentEquals("true") || result.contentEquals("bos")){
					components();
				}
				else{
					setRefresh();
				}
	     
			}
		}
		/**
		 * Same online check and parsing as ConnectionList, but it posts the selected answer and
		 * returns "true" only when the last row's decoded part1 is exactly "OK"; a missing
		 * document or any other value gives "bos".
		 */
		private class ConnectionAnswer extends AsyncTask< String, Void, String> {
			@Override
			protected String doInBackground(String... args) {
				String result="false";
				String link = "http://status.example/check_con.php";
				URL url;
				try {
					url = new URL(link);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
		    	conn.setConnectTimeout(15000);
		    	conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
		    	InputStream is = conn.getInputStream();
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		        String webPage = "";
		        String data = "";
					 while ((data = reader.readLine()) != null) {
					       webPage += data;
					 }
					 if(webPage.contentEquals("ONLINE")){
						 XMLParser parser = new XMLParser();
						    String xml=postAnswer();
						   if(xml!=null){
							   if(!xml.contentEquals("fail")){
								   int start=xml.indexOf(">");
								   String new_msg=xml.substring(start+1);
								   Document doc = parser.getDomElement(new_msg);
								   if(doc!=null){
									   NodeList nl=doc.getElementsByTagName("row");
									   respPart1 = "";
									   for (int i = 0; i < nl.getLength(); i++) {
										   Element e = (Element) nl.item(i);
										   respPart1 = StartMain.base64Decode(parser.getValue(e,"part1"));
									   }
									   if(respPart1.contentEquals("OK")){
										   return "true";
									   }
									   else{
										   return "bos";
									   }
								   }
								   else{
									   return "bos";
								   }
								   
							   }
							   else{
									return "hata";
								}
						   } else{
								return "hata";
							}
					 }
					 else{
						 return "false";
					 }
					
				} catch (Exception e) {
		          return result;
				}
   
			}
			@Override
			protected void onPostExecute(String result) {
			   if (pd!=null){
			    	pd.dismiss();
				}
			  
				// Only "true" changes the list; every other result leaves the rows as they are and
				// shows the same error dialog as setRefresh.
				if(result.contentEquals("true")){
					// selected_pos comes from the clicked row's position, so it indexes the same
					// list the adapter reads.
					arraylist.remove(selected_pos);
					// A new adapter is built instead of only notifying the old one, which also
					// refreshes the adapter's private copy of the list.
					adapter=new lazy(GelenTalepler3.this, arraylist);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				else{
					new SweetAlertDialog(GelenTalepler3.this, SweetAlertDialog.ERROR_TYPE)
			        .setTitleText(getResources().getString(R.string.s54))
			        .setContentText(getResources().getString(R.string.s17))
			        .show();
				}
	     
			}
		}
	 /**
	  * Adapter whose count and rows come from the list passed in (items); the constructor also
	  * copies it into its own arraylist.
	  */
	 public class lazy extends BaseAdapter {

			Context mContext;
			private Activity activity;
			private List<GonderilenTaleplerItem> items = null;
			private ArrayList<GonderilenTaleplerItem> arraylist;
			private LayoutInflater inflater = null;

			public lazy(Context context,
					List<GonderilenTaleplerItem> items) {
				mContext = context;
				this.items = items;
				inflater = LayoutInflater.from(mContext);
				this.arraylist = new ArrayList<GonderilenTaleplerItem>();
				this.arraylist.addAll(items);
			
			}

			/**
			 * Caches the row's child views in the row's tag so that reused rows skip the
			 * findViewById calls.
			 */
			public class ViewHolder {
				MyTextView tv_name;
				MyTextView tv_date;
				LinearLayout lay_red;
				LinearLayout lay_kabul;
				ImageView iv_letter;
				BootstrapCircleThumbnail iv_photo;
				
			}

			public int getCount() {
				return items.size();
			}

			public GonderilenTaleplerItem getItem(int position) {
				return items.get(position);
			}

			/**
			 * Uses the position as the id, so ids move when a row above is removed.
			 */
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Rows are reused by the ListView, so both click listeners are set again on every bind
			 * so that they capture the current position.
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
				holder.lay_red.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selected_type=2;
						selected_pos=position;
						selected_item=items.get(position);
						pd.show();
						new ConnectionAnswer().execute("");
						
					}
				});
				holder.lay_kabul.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selected_type=1;
						selected_pos=position;
						selected_item=items.get(position);
						pd.show();
						new ConnectionAnswer().execute("");
						
					}
				});
				
				// An image value of "0" means the row shows a round letter avatar; any other value
				// is handed to imageLoader as the image to show.
				if(items.get(position).getImage().contentEquals("0")){
					holder.iv_letter.setVisibility(View.VISIBLE);
					holder.iv_photo.setVisibility(View.GONE);
					String[] letters= items.get(position).getName().split(" ");
					// Uses the first character of the first space-separated word, so "Ali Veli"
					// gives "A"; a name of " " splits into an empty array and gives an empty
					// label. The color is keyed on the ImageView object, not on the name.
					TextDrawable drawable = mDrawableBuilder.build(String.valueOf(letters.length>0 ?(letters[0].length() >0 ? letters[0].charAt(0):""):"" ), mColorGenerator.getColor(holder.iv_letter));
					holder.iv_letter.setImageDrawable(drawable);
				}
				else{
					holder.iv_letter.setVisibility(View.GONE);
					holder.iv_photo.setVisibility(View.VISIBLE);
					 imageLoader.DisplayImage(items.get(position).getImage(),holder.iv_photo);
				}

				return view;
			}

		}

}
