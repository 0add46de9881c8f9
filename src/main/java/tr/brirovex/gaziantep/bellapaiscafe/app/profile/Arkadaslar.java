/*
 * Shows the signed-in user's friend data in a list with two tabs, loaded from the server each time
 * the screen resumes. onResume shows a progress dialog and runs ConnectionList. It checks a
 * connectivity endpoint, posts the user id through postList, base64-decodes the part1 and part2
 * fields of the XML reply and fills arraylist and arraylist2. On success components() builds the
 * layout and a lazy adapter over the active tab's list; otherwise setRefresh shows an error and a
 * retry screen. Tapping a row sets the static selected_item and selected_pos, which postRemove and
 * ConnectionRemove later use to delete that entry from arraylist.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import android.app.Activity;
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

import tr.brirovex.classes.ArkadaslarItem;
import tr.brirovex.classes.ChatMenuItem;
import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.bellapaiscafe.app.friends.FriendsMain;

public class Arkadaslar extends Activity {
	
	/**
	 * Written by the tab handlers and by components(); nothing in this class reads it back.
	 */
	public static int selection_type = 0; // 0 lay_mekan - 1 lay_out
	/**
	 * Hold the decoded part1 and part2 of the last XML row; the background tasks write them on
	 * their worker thread.
	 */
	public String respPart1, respPart2;
	/**
	 * Set together with selected_pos when a row is tapped, just before Profile starts; postRemove
	 * sends this item's id.
	 */
	public static ArkadaslarItem selected_item;
	/**
	 * Position in whichever list the tapped adapter showed, but ConnectionRemove always removes it
	 * from arraylist.
	 */
	public static int selected_pos;
	/**
	 * Both lists are replaced with new empty lists on each fetch that reaches the server;
	 * arraylist takes the part1 entries and arraylist2 the part2 entries.
	 */
	public static ArrayList<ArkadaslarItem> arraylist,arraylist2;
	
	private TransparentProgressDialog pd;
	private ListView list;
	private lazy adapter;
	private LinearLayout lay_mekan, lay_out;
	private LinearLayout top_left, btn1, btn2;
	private ImageLoaderPhoto imageLoader;
	private TextDrawable.IBuilder mDrawableBuilder;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
	
	/**
	 * Relative paths that are appended to MyApplication.path to form the POST URLs.
	 */
	private String URL_LIST = "/get_friends_list.php";
	private String URL_REMOVE = "/blocked_user.php";
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
       // The back key finishes the Activity and consumes the event; every other key goes to the
       // default handling.
       if (keyCode == KeyEvent.KEYCODE_BACK){
    	   finish();
          return true;
       } else {
          return super.onKeyDown(keyCode, event);
       } 
    }
	
	//*********************************************************************** ON RESUME
	@Override
	public void onResume() {
		super.onResume();
		// The dialog is created once and reused, so retries from setRefresh show the same
		// instance.
		if(pd == null)
			pd = new TransparentProgressDialog(this,"L\u00c3\u00bctfen bekleyiniz...", true);
		pd.show();
		// Runs on every resume, including the first, so the list reloads after returning from
		// Profile, Chat or the other screens.
		new ConnectionList().execute("");
	}
	
	//*********************************************************************** ON PAUSE
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	//*********************************************************************** ON CREATE
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No content view is set here; the screen gets a layout only after the first fetch
		// finishes, in components() or setRefresh.
		super.onCreate(savedInstanceState);
	}
	
	//*********************************************************************** COMPONENTS
	private void components(){
		// Called only from ConnectionList.onPostExecute, after the lists are filled. Each call
		// inflates a fresh layout, so every listener below is bound again.
		setContentView(R.layout.arkadaslar);
		
		imageLoader = new ImageLoaderPhoto(this.getApplicationContext());
		mDrawableBuilder = TextDrawable.builder().round();
		
		top_left = (LinearLayout)findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Arkadaslar.this.finish();
			}
		});
		
		btn1 = (LinearLayout)findViewById(R.id.btn1);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(), ArkadasBul.class);
				startActivity(i);
			}
		});
		
		btn2 = (LinearLayout)findViewById(R.id.btn2);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(), FriendsMain.class);
				startActivity(i);
			}
		});
		
		lay_mekan = (LinearLayout)findViewById(R.id.lay_mekan);
		lay_mekan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switching tabs builds a new adapter over the other list instead of changing the
				// data in the current one; activated and selected are toggled on both tabs so only
				// one is highlighted.
				selection_type = 0;
				lay_mekan.setActivated(true);
				lay_out.setActivated(false);
				lay_mekan.setSelected(true);
				lay_out.setSelected(false);
				adapter = new lazy(Arkadaslar.this, arraylist);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
		
		lay_out = (LinearLayout)findViewById(R.id.lay_out);
		lay_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selection_type = 1;
				lay_mekan.setActivated(false);
				lay_out.setActivated(true);		
				lay_mekan.setSelected(false);
				lay_out.setSelected(true);
				adapter = new lazy(Arkadaslar.this, arraylist2);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
		
		list=(ListView)findViewById(R.id.list);
		// The empty view shows whenever the adapter's count is 0, for example when part1 came back
		// as "NOFRD".
		list.setEmptyView(findViewById(R.id.empty_list_view));
		
		// The first tab and arraylist are the default after each load. The lazy constructor copies
		// its list with addAll, so arraylist must be non-null here.
		selection_type = 0;
		lay_mekan.setActivated(true);
		lay_out.setActivated(false);		
		lay_mekan.setSelected(true);
		lay_out.setSelected(false);
		adapter = new lazy(this, arraylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
		
	//*********************************************************************** LIST
	public String postList() {

		// A blocking HTTP POST, called from ConnectionList's worker thread. It returns the raw
		// reply body, or "fail" after a protocol or I/O error; other exceptions reach the caller's
		// catch.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_LIST);
		String respString;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The only form field is the main user's id, base64-encoded and then URL-encoded as
			// UTF-8.
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			
			HttpResponse resp = httpclient.execute(httppost); 
            respString = EntityUtils.toString(resp.getEntity(), "UTF-8");
            
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			respString = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			respString = "fail";
		}

		return respString ;
	}
	
/**
 * Reports "true" when the lists were parsed, "hata" when the POST failed, and "false" when the
 * connectivity check did not return ONLINE or any step threw.
 */
private class ConnectionList extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... args) {

		String status = "false";
		try {
			String link = "http://connectivity-check.example/check_con.php";
			URL url = new URL(link); 
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Timeouts are in milliseconds: 10 s to read and 15 s to connect.
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
	        String webPage = "",data="";  
	        while ((data = reader.readLine()) != null) 
	        {  
	            // Lines are joined without separators, so a body of "ONLINE" followed by a newline
	            // still matches exactly at the check below.
	            webPage += data;  
	        }  
	        reader.close();
	        conn.disconnect();
	        
	        if(webPage.contentEquals("ONLINE")){
	        	XMLParser parser = new XMLParser();
	        	String respString;
	        	NodeList nl = null;
	       
        	    respString = postList();   
        	    if(respString!=null && !respString.contentEquals("fail")){  
       	       
        	    	// The old lists are discarded before parsing, so a later exception leaves them
        	    	// empty or partly filled.
        	    	arraylist = new ArrayList<ArkadaslarItem>();
        	    	arraylist2 = new ArrayList<ArkadaslarItem>();
        	    	// Skips everything up to and including the first '>', for example an XML
        	    	// declaration before the root element. With no '>' at all, indexOf gives -1
        	    	// and start becomes 0, so the whole string is kept.
        	    	int start = respString.indexOf(">")+1;
        	    	String responseBody = respString.substring(start );
        	    
        	    	Document doc = parser.getDomElement(responseBody);
        	    
        	    	if (doc != null)
        	    		nl = doc.getElementsByTagName("row");
        	    	// Each row overwrites the previous values, so only the last row counts; with
        	    	// zero rows both parts stay "" and both lists stay empty.
        	    	respPart1 = respPart2 = "";
        	    	for (int i = 0; i < nl.getLength(); i++) {
        	    		Element e = (Element) nl.item(i);
        	    		respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
        	    		respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
        	    	} 
        	    	
        	    
        	    	// An empty value or "NOFRD" means no entries for this tab. A trailing "[##]"
        	    	// adds no empty entry, because String.split drops trailing empty strings.
        	    	if(respPart1!=null && !respPart1.contentEquals("") && !respPart1.contentEquals("NOFRD")){  	    		
            	    	// Entries are separated by "[##]" and fields by "[#]". Each entry must
            	    	// have at least 15 fields. A shorter entry throws
            	    	// ArrayIndexOutOfBoundsException, which the catch below prints, so the
            	    	// status stays "false".
            	    	String [] line = respPart1.split("\\[##\\]");
        	            for(int i=0; i<line.length; i++){
        	             
        	            	String [] temp = line[i].split("\\[#\\]");
        	            
        	            	ArkadaslarItem item = new ArkadaslarItem(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5], temp[6], temp[7], temp[8], temp[9], temp[10], temp[11], temp[12], temp[13], temp[14]);
        	            	arraylist.add(item); 
        	            }  
        	            
        	    	}
        	    		      	    	
        	    	if(respPart2!=null && !respPart2.contentEquals("") && !respPart2.contentEquals("NOFRD")){  	    		
            	    	String [] line = respPart2.split("\\[##\\]");
        	            for(int i=0; i<line.length; i++){
        	             
        	            	String [] temp = line[i].split("\\[#\\]");
        	            
        	            	ArkadaslarItem item = new ArkadaslarItem(temp[0], temp[1], temp[2], temp[3], temp[4], temp[5], temp[6], temp[7], temp[8], temp[9], temp[10], temp[11], temp[12], temp[13], temp[14]);
        	            	arraylist2.add(item); 
        	            }      	    		      	    		  
        	    	   // Status becomes "true" whether or not part2 had entries, so an empty
        	    	   // second tab still counts as success.
        	    	   status = "true";     
        	    	}
        	    	else
        	    		   status = "true";   
        	    	
        	    } 
        	    else   
        	    	   status = "hata";   
	        }
	        else 
	        	status = "false";

		} catch (Exception e) {	
			e.printStackTrace();
		} 

		// Any exception caught above leaves status at its initial "false".
		return status;
	}
 
	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread. "true" or "bos" builds the list screen; any other status switches
		// to the retry layout.
		if(pd!=null)
			pd.dismiss();
		if (result.contentEquals("true") || result.contentEquals("bos")) {
			components();
		} else {
			setRefresh();
		}
	}
}

/**
 * Runs the same connectivity check, then postRemove. Its status is "true" only when the decoded
 * part1 of the last row equals "OK", and "bos" for any other reply.
 */
private class ConnectionRemove extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... args) {

		String status = "false";
		try {
			String link = "http://connectivity-check.example/check_con.php";
			URL url = new URL(link); 
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
	        String webPage = "",data="";  
	        while ((data = reader.readLine()) != null) 
	        {  
	            // Same connectivity check as ConnectionList.
	            webPage += data;  
	        }  
	        
	        if(webPage.contentEquals("ONLINE")){
	        	XMLParser parser = new XMLParser();
	        	String respString;
	        	NodeList nl = null;
	       
        	    respString = postRemove();   
        	    if(respString!=null && !respString.contentEquals("fail")){  
	    	      	    		      	    	
	    	    	int start = respString.indexOf(">")+1;
	    	    	String responseBody = respString.substring(start );
	    	    
	    	    	Document doc = parser.getDomElement(responseBody);
	    	    
	    	    	if (doc != null)
	    	    		nl = doc.getElementsByTagName("row");
	    	    	// Reset before the loop so that a reply with no rows ends up as "bos" rather
	    	    	// than reusing a value from the list fetch.
	    	    	respPart1 = "";
	    	    	for (int i = 0; i < nl.getLength(); i++) {
	    	    		Element e = (Element) nl.item(i);
	    	    		respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
	    	    	}         	    	
        	    	if(respPart1.contentEquals("OK"))  	    		      	    	
        	    		   status = "true";     
        	    	else
        	    		   status = "bos";   
        	    } 
        	    else   
        	    	   status = "hata";   
	        }
	        else 
	        	status = "false";

		} catch (Exception e) {	
		} 

		return status;
	}
 
	@Override
	protected void onPostExecute(String result) {
		if(pd!=null)
			pd.dismiss();
		if (result.contentEquals("true")) {
			// Only arraylist is changed locally, and a fresh adapter is set over it. On any other
			// status the list is left as it was and an error dialog is shown.
			arraylist.remove(selected_pos);
			adapter = new lazy(Arkadaslar.this, arraylist);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			new SweetAlertDialog(Arkadaslar.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getResources().getString(R.string.s54)).setContentText(getResources().getString(R.string.s17)).show();
		}
	}
}
	
/**
 * Adapter that reads rows straight from the list it is given, so changes to that list show after
 * notifyDataSetChanged. The constructor also keeps a separate copy in arraylist, which only the
 * constructor touches.
 */
public class lazy extends BaseAdapter {
Context mContext;
private Activity activity;
private List<ArkadaslarItem> items = null;
private ArrayList<ArkadaslarItem> arraylist;
private LayoutInflater inflater=null;

public lazy(Context context, List<ArkadaslarItem> list1) {
	mContext = context;
	this.items = list1;
	arraylist = new ArrayList<ArkadaslarItem>();
	// addAll copies only the element references, and a null list1 throws NullPointerException
	// here.
	arraylist.addAll(list1);
	inflater = LayoutInflater.from(mContext);
}

public int getCount() {
	// The count comes from the shared items list, not from the copy.
	return items.size();
}

public ArkadaslarItem getItem(int position) {
	return items.get(position);
}

public long getItemId(int position) {
	// The position doubles as the id, so ids shift after a removal.
	return position;
}

/**
 * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
 */
public class ViewHolder {  
	MyTextView tv_name, tv_date, tv_badge;
	LinearLayout lay_chat;
	BootstrapCircleThumbnail iv_photo;	
	ImageView iv_letter;
}  

/**
 * Recycled rows keep the previous item's visibility, enabled state, alpha and listeners. Each
 * branch below therefore sets every one of these again rather than only the ones it changes.
 */
public View getView(final int position, View convertView, ViewGroup parent) {
	View vi=convertView;
	ViewHolder holder;
	if(convertView==null) {			
		holder = new ViewHolder();
		vi = inflater.inflate(R.layout.arkadaslar_row, null);
		holder.tv_name=(MyTextView)vi.findViewById(R.id.tv_name);
		holder.tv_date=(MyTextView)vi.findViewById(R.id.tv_date);
		holder.tv_badge=(MyTextView)vi.findViewById(R.id.tv_badge);
		holder.lay_chat = (LinearLayout)vi.findViewById(R.id.lay_chat);
		holder.iv_letter=(ImageView)vi.findViewById(R.id.iv_letter);
		holder.iv_photo=(BootstrapCircleThumbnail)vi.findViewById(R.id.iv_photo);
			
		vi.setTag(holder);
	} else {
		holder=(ViewHolder)vi.getTag();
	}
		holder.tv_name.setText(items.get(position).getName());
	    // Shows the city, a comma, the follower value, then the s106 string; for example "X" and
	    // "12" give "X,12" followed by that suffix.
	    holder.tv_date.setText(items.get(position).getCity()+","+items.get(position).getFollower()+getResources().getString(R.string.s106));
		holder.tv_badge.setText(items.get(position).getBadge());
		// A badge of "0" hides the badge view; any other value is shown as text.
		if(items.get(position).getBadge().contentEquals("0"))
			holder.tv_badge.setVisibility(View.GONE);
		else
			holder.tv_badge.setVisibility(View.VISIBLE);
		
		holder.lay_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chat button copies the row's fields into a ChatMenuItem and stores it in the
				// static StartMain.selected_chat_item before starting Chat.
				ChatMenuItem chat = new ChatMenuItem(items.get(position).getId(), items.get(position).getName(), items.get(position).getImage(), 
						items.get(position).getCity(), items.get(position).getChat(), items.get(position).getBadge());
				StartMain.selected_chat_item = chat;
				Intent i4 = new Intent(getApplicationContext(), Chat.class);
				startActivity(i4);
			}
		});
			
		// An image value of "0" means there is no photo. A round letter tile is drawn from the
		// first character of the first space-separated word: "Ayse Kaya" gives "A". A name of ""
		// or one starting with a space gives an empty tile.
		if(items.get(position).getImage().contentEquals("0")){
			holder.iv_letter.setVisibility(View.VISIBLE);
			holder.iv_photo.setVisibility(View.GONE);
			String [] splitItems = items.get(position).getName().split(" ");
			// The color is keyed on the ImageView object, not the name, so a recycled view keeps
			// its color when it shows a different name.
			TextDrawable drawable = mDrawableBuilder.build(String.valueOf(""+(splitItems.length>0?(splitItems[0].length() > 0 ?splitItems[0].charAt(0):""):"")), mColorGenerator.getColor(holder.iv_letter));
			holder.iv_letter.setImageDrawable(drawable);
		}
		else{
			holder.iv_letter.setVisibility(View.GONE);
			holder.iv_photo.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(items.get(position).getImage(), holder.iv_photo);	
		}
		
		// A profile value of "1" dims the whole row and disables the chat button.
		if(items.get(position).getProfile().contentEquals("1")){
			vi.setEnabled(false);
			vi.setClickable(false);
			vi.setAlpha((float) 0.5);
			holder.lay_chat.setClickable(false);
			holder.lay_chat.setEnabled(false);
		}
		else{
			vi.setEnabled(true);
			vi.setClickable(true);
			vi.setAlpha((float) 1.0);
		
			// A chat or block_me value of "1" disables and dims only the chat button.
			if(items.get(position).getChat().contentEquals("1") || items.get(position).getBlock_me().contentEquals("1")){		
				holder.lay_chat.setEnabled(false);
				holder.lay_chat.setClickable(false);
				holder.lay_chat.setAlpha((float)0.5);
			}
			else{		
				holder.lay_chat.setEnabled(true);
				holder.lay_chat.setClickable(true);
				holder.lay_chat.setAlpha((float)1.0);	
			}
		}
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {            
				// The tapped item and position are stored in the statics before Profile starts.
				selected_item = items.get(position);
				selected_pos = position;
				Intent i = new Intent(getApplicationContext(), Profile.class);
				startActivity(i);
			}
		});
		
	return vi;
   }
  }
	
	/**
	 * Replaces the screen with a retry layout after a failed load. Tapping it reruns
	 * ConnectionList; its doInBackground ignores the argument passed here.
	 */
	private void setRefresh(){ 
		if(pd!=null)
			pd.dismiss();
		 new SweetAlertDialog(Arkadaslar.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getResources().getString(R.string.s54)).setContentText(getResources().getString(R.string.s17)).show();
	 	 // This replaces the whole content view. The list views from components are no longer on
	 	 // screen until a retry succeeds.
	 	 setContentView(R.layout.refresh);
	 	 LinearLayout refresh = (LinearLayout)findViewById(R.id.refresh);
	 	 refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd.show();
				new ConnectionList().execute("IMAGE_IDS");
			}
	 	 });
	}
	
	//*********************************************************************** REMOVE SINGLE
	public String postRemove() {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_REMOVE);
		String respString;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(selected_item.getId())));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode("0")));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			
			HttpResponse resp = httpclient.execute(httppost); 
            respString = EntityUtils.toString(resp.getEntity(), "UTF-8");
             
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			respString = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			respString = "fail";
		}

		return respString ;
	}

}
