/*
 * Shows the friend requests received by StartMain.main_user and lets each one be accepted or
 * rejected. Every onResume shows the progress dialog and runs ConnectionList. That task checks a
 * status page, posts the user id, and splits the reply into GonderilenTaleplerItem rows. On
 * success it calls components to build the list; on failure setRefresh shows a retry screen. Each
 * row's two buttons record the choice in selected_type, selected_pos and selected_item, then run
 * ConnectionAnswer. When the reply is "OK", that row is removed and the adapter is rebuilt.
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

public class GelenTalepler extends ActivityGroup {
	private LinearLayout top_left;
	private ListView list;
	private TransparentProgressDialog pd;
	/**
	 * Replaced by a new list on each fetch that reaches the parsing step; the adapter reads this
	 * same list object.
	 */
	ArrayList<GonderilenTaleplerItem> arraylist;
	GonderilenTaleplerItem selected_item;
	/**
	 * selected_type is 1 for the lay_kabul button and 2 for lay_red. All three fields are written
	 * by a row click before ConnectionAnswer reads them.
	 */
	int selected_pos,selected_type;
	public String respPart1;
	private String URL_LIST="/get_friend_request.php";
	private String URL_ANSWER="/accept_reject_friend_request.php";
	private ImageLoaderPhoto imageLoader;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL; 
	private TextDrawable.IBuilder mDrawableBuilder;
	private lazy adapter;
	@Override
	public void onBackPressed()
	{
		finish();
	}
 	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret=false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
            ret=true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
	@Override
	public void onResume() {
		super.onResume();
		// Created once and reused by both tasks and the refresh button.
		if(pd==null){pd=new TransparentProgressDialog(this, "L\u00c3\u00bctfen bekleyiniz...", true);}
		pd.show();
		// The list is fetched again on every resume, including returns from other screens.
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
	 * Only called from ConnectionList.onPostExecute, after arraylist has been assigned. The lazy
	 * constructor copies the list, so a null list would fail there. Each call sets the layout
	 * again and creates a fresh image loader and adapter.
	 */
	private void components() {
		setContentView(R.layout.gelen_talepler);
		imageLoader=new ImageLoaderPhoto(getApplicationContext());
		mDrawableBuilder = TextDrawable.builder().round();
		top_left =(LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list=(ListView) findViewById(R.id.list);
		// Shown when the fetch found no requests (the "bos" result).
		list.setEmptyView(findViewById(R.id.empty_list_view));
		adapter=new lazy(this, arraylist);
		list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
	}
	
	 /**
	  * Called on the worker thread. It posts the base64 user id as param1 and returns the body, or
	  * "fail" on a protocol or I/O exception.
	  */
	 public String postList()
	 {
		 String respBody="";
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httppost = new HttpPost(MyApplication.path+URL_LIST);
		    try {List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,  "utf-8"));
		        HttpResponse response = httpclient.execute(httppost);
		        respBody =  EntityUtils.toString(response.getEntity(), "UTF-8");
		    } catch (ClientProtocolException e) {respBody="fail";
		    e.printStackTrace();} 
		    catch (IOException e) {respBody="fail";
		    e.printStackTrace();}
		    return respBody;
	 }
	 /**
	  * Reads selected_type and selected_item, so a row click must set them before ConnectionAnswer
	  * starts.
	  */
	 public String postAnswer()
	 {
		 String respBody="";
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httppost = new HttpPost(MyApplication.path+URL_ANSWER);
		    try {List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(selected_type+""))); //1 : KABUL 2: RED
		        nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.main_user.id)));
		        nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(selected_item.getId())));
		       
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,  "utf-8"));
		        HttpResponse response = httpclient.execute(httppost);
		        respBody =  EntityUtils.toString(response.getEntity(), "UTF-8");
		    } catch (ClientProtocolException e) {respBody="fail";
		    e.printStackTrace();} 
		    catch (IOException e) {respBody="fail";
		    e.printStackTrace();}
		    return respBody;
	 }
	 /**
	  * Shows an error dialog and replaces the screen with the refresh layout; tapping it retries
	  * the fetch.
	  */
	 private void setRefresh(){
			if (pd != null){pd.dismiss();}
			new SweetAlertDialog(GelenTalepler.this,SweetAlertDialog.ERROR_TYPE)
			.setTitleText(getResources().getString(R.string.s54))
			.setContentText(getResources().getString(R.string.s17)).show();
			setContentView(R.layout.refresh);
			LinearLayout refresh=(LinearLayout) findViewById(R.id.refresh);
			refresh.setOnClickListener(new View.OnClickListener() {	
				@Override
					public void onClick(View v) {
						pd.show();
						// The "IMAGE_IDS" argument is not read by doInBackground.
						new ConnectionList().execute("IMAGE_IDS");
				}
	        });
		}
	private class ConnectionList extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... args) {
				String ret="false";
				try
				{
					String link="http://vendor-two.example/check_con.php";
					URL url = new URL(link);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(10000 );
					conn.setConnectTimeout(15000 );
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					
					conn.connect();
					InputStream is = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String data = ""; 
					String webPage = "";
				    while ((data = reader.readLine()) != null) {
				        webPage += data;
				    }
				    // The status connection is closed before the POST begins.
				    reader.close();
				    conn.disconnect();
				    	
					if(webPage.contentEquals("ONLINE"))
					{
						XMLParser parser =new XMLParser();
						NodeList nl = null;
						 String xml=postList();
						 if(xml!=null && !xml.contentEquals("fail")){
							 arraylist=new ArrayList<GonderilenTaleplerItem>();
							 // Strips up to the first '>' so a leading XML declaration is not
							 // passed to the parser.
							 String responseBody=xml.substring(xml.indexOf(">")+1);
							 Document doc = parser.getDomElement(responseBody);
					         if (doc != null) {nl = doc.getElementsByTagName("row");}
							      respPart1="";
							      for (int i = 0; i < nl.getLength(); i++) {
										Element e = (Element) nl.item(i);
										respPart1=StartMain.base64Decode(parser.getValue(e, "part1"));
						           }
		    			// Records are separated by "[##]" and fields by "[#]", taken from the last
		    			// row's part1.
		    			if(respPart1!=null && !respPart1.contentEquals("")){
					    	 String [] info=respPart1.split("\\[##\\]");
					    	 for(int i=0; i<info.length;i++)
					    	 {
					    		 // Field index 2 is skipped. For example, "a[#]b[#]c[#]d[#]e"
					    		 // builds an item from a, b, d, e and "". A record with fewer than
					    		 // five fields throws, and the catch turns that into "false".
					    		 String [] temp=info[i].split("\\[#\\]");
				    			 GonderilenTaleplerItem item = new GonderilenTaleplerItem(temp[0],temp[1],temp[3],temp[4],"");
				    			 arraylist.add(item);
					    	 }   
		    				ret="true"; 
				     }
				     else{ret="bos";	}
				    }
				    else{ret="hata";}
		    	}
					else{ret="false";}		
				}
	    	 catch(Exception ex){ret="false";}
				return ret;
			}
			
			@Override
			protected void onPostExecute(String result) {
				if (pd != null){pd.dismiss();}	
				// Both "true" and "bos" build the list screen; "hata" and "false" lead to the
				// retry screen.
				if(result.contentEquals("true") || result.contentEquals("bos")){components();}
				else{setRefresh();}
			}	
		}
	
	/**
	 * Sends the accept or reject choice. The result is "true" only when part1 is "OK". It is "bos"
	 * for any other reply or an unparsable document, "hata" when the POST fails, and "false" when
	 * the status check fails or anything throws.
	 */
	private class ConnectionAnswer extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String ret="false";
			try
			{
				String link="http://vendor-two.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 );
				conn.setConnectTimeout(15000 );
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = ""; 
				String webPage = "";
			    while ((data = reader.readLine()) != null) {
			        webPage += data;
			    }
				if(webPage.contentEquals("ONLINE"))
				{
					XMLParser parser =new XMLParser();
					NodeList nl = null;
					 String xml=postAnswer();
					 if(xml!=null && !xml.contentEquals("fail")){
						 String responseBody=xml.substring(xml.indexOf(">")+1);
						 Document doc = parser.getDomElement(responseBody);
				         // A null document skips the loop and yields "bos".
				         if (doc != null) {nl = doc.getElementsByTagName("row");
				         respPart1="";
				         for (int i = 0; i < nl.getLength(); i++) {
									Element e = (Element) nl.item(i);
									respPart1=StartMain.base64Decode(parser.getValue(e, "part1"));
							  }
					      if(respPart1.contentEquals("OK")){ret="true";}
					      else{ret="bos";}
				         }
				         else{ret="bos";}
				     
			    }
			    else{ret="hata";}
	    	}
				else{ret="false";}		
			}
    	 catch(Exception ex){ret="false";}
			return ret;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (pd != null){pd.dismiss();}	
			if(result.contentEquals("true")){
				// The adapter holds this same list, so the removal shifts later rows up; a new
				// adapter is set so the stored positions match again.
				arraylist.remove(selected_pos);
				adapter=new lazy(GelenTalepler.this, arraylist);
				list.setAdapter(adapter);
		        adapter.notifyDataSetChanged();
			}
			else{	 new SweetAlertDialog(GelenTalepler.this,SweetAlertDialog.ERROR_TYPE)
				.setTitleText(getResources().getString(R.string.s54))
				.setContentText(getResources().getString(R.string.s17)).show();}
		}	
	}
	/**
	 * getCount, getItem and getView read items, which is the list passed in rather than a copy.
	 */
	public class lazy extends BaseAdapter {
		private Activity activity;
		private List<GonderilenTaleplerItem> items = null;
		private LayoutInflater inflater=null;
		Context mContext;
		private ArrayList<GonderilenTaleplerItem> arraylist;
		public lazy(Context context,List<GonderilenTaleplerItem> items) {
			mContext = context;
			this.items = items;
			inflater = LayoutInflater.from(mContext);
			this.arraylist = new ArrayList<GonderilenTaleplerItem>();
			this.arraylist.addAll(items);
		}
		public int getCount() {return items.size();}
		public GonderilenTaleplerItem getItem(int position) {return items.get(position);}
		public long getItemId(int position) {return position;}
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi=convertView;
	        final ViewHolder holder;
			// Recycled rows reuse their ViewHolder, so findViewById runs only when a row is first
			// inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				vi = inflater.inflate(R.layout.gelen_talep_row, null);
				holder.tv_name=(MyTextView) vi.findViewById(R.id.tv_name);
				holder.tv_date=(MyTextView) vi.findViewById(R.id.tv_date);
				holder.lay_red=(LinearLayout) vi.findViewById(R.id.lay_red);
				holder.lay_kabul=(LinearLayout) vi.findViewById(R.id.lay_kabul);
				holder.iv_letter = (ImageView) vi.findViewById(R.id.iv_letter);
				holder.iv_photo = (BootstrapCircleThumbnail) vi.findViewById(R.id.iv_photo);
				vi.setTag(holder);
			} else {holder = (ViewHolder) vi.getTag();}
					holder.tv_name.setText(items.get(position).getName());
					holder.tv_date.setText(items.get(position).getText());
					// Listeners are set again on every bind so that they capture the row's current
					// position rather than the one from when the row was inflated.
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
					// An image value of "0" shows a letter avatar instead of loading a photo.
					if(items.get(position).getImage().contentEquals("0")){
		            	holder.iv_letter.setVisibility(View.VISIBLE);
						holder.iv_photo.setVisibility(View.GONE);
						String[] letters = items.get(position).getName().split(" ");
						// Takes the first character of the first space-separated word; "Ab Cd"
						// gives "A". An empty name, or one starting with a space, gives "".
						Object firstLetter = letters.length > 0 ? letters[0].length()>0 ? letters[0].charAt(0) : "" : "";
		            	// The colour is keyed on the ImageView instance, not on the name.
		            	TextDrawable drawable = mDrawableBuilder.build(String.valueOf(firstLetter), mColorGenerator.getColor(holder.iv_letter));
		            	holder.iv_letter.setImageDrawable(drawable);
		            }
		            else{
		            	holder.iv_letter.setVisibility(View.GONE);
		            	holder.iv_photo.setVisibility(View.VISIBLE);
		            	// Any other image value is passed unchanged to
		            	// ImageLoaderPhoto.DisplayImage.
		            	imageLoader.DisplayImage(items.get(position).getImage(), holder.iv_photo);
		            }
		         return vi;
		}
		public class ViewHolder {MyTextView tv_name,tv_date; LinearLayout lay_red,lay_kabul;	ImageView iv_letter; BootstrapCircleThumbnail iv_photo;}
    }
}
