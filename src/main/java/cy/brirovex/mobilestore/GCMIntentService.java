/*
 * Receives push messages through GCM's base intent service, passes registration changes to
 * ServerUtilities, and routes each message by the type field in its "[#]"-separated payload. A
 * "friend" message opens the requests screen directly when the app is in front, and otherwise
 * posts a notification. A "chat" message refreshes the open chat if it belongs to the same
 * conversation, and otherwise notifies. Any other message posts a generic notification. When a
 * stored user exists, each message also starts the Connection task, which checks that the server
 * is reachable, fetches the user's badge count and applies it to the launcher icon through
 * ShortcutBadger.
 */
package cy.brirovex.mobilestore;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;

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

import me.leolin.shortcutbadger.ShortcutBadger;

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

import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.bellapaiscafe.app.profile.Bildirimler3;
import tr.brirovex.gaziantep.bellapaiscafe.app.profile.Chat;
import tr.brirovex.gaziantep.bellapaiscafe.app.profile.GelenTalepler3;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Deserialised from the "USER" preference in onMessage. getBadgeCount reads its id, so it must
	 * be set before Connection runs.
	 */
	private USER main_user;
	private static final String TAG = "GCMIntentService";
	/**
	 * Each of the three notification builders sets this to true after preparing its pending
	 * intent, and nothing here resets it.
	 */
	public static boolean flag = false;
	SharedPreferences myPrefs;
	/**
	 * Replaced by a new editor on "myPrefs" with every non-empty message.
	 */
	public static android.content.SharedPreferences.Editor e;
	public static String time, date;
	/**
	 * The sender id given to the base class is the GCM project this device registers with.
	 */
	public GCMIntentService() {
		super(MyApplication.SENDER_ID);
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(final Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		// Hands the new registration id to ServerUtilities so the backend can address this device.
		ServerUtilities.register(context, registrationId);
	}

	/**
	 * Method called on device unregistred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		// Tells the backend, through ServerUtilities, to drop the given registration id.
		ServerUtilities.unregister(context, registrationId);
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		// The payload arrives in the "price" extra as one string whose fields are separated by
		// "[#]".
		message = intent.getExtras().getString("price");
		if(message!=null && !message.isEmpty()){
			CommonUtilities.displayMessage(context, message);
			myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
			e = myPrefs.edit();
			Gson gson = new Gson();
			String json = myPrefs.getString("USER", null);
			// The badge refresh runs only when a user is stored, because getBadgeCount posts that
			// user's id.
			if(json!=null){
			main_user = gson.fromJson(json, USER.class);
			// Runs the network work off the main thread, and onPostExecute then applies the result
			// to the launcher badge.
			new Connection(context).execute("");
		}
		// Splits on the literal "[#]", so "friend[#]NAME" gives {"friend", "NAME"} and infos[1]
		// becomes the friend notification text. Chat payloads must have at least five fields,
		// because infos[4] holds their notification text.
		String[] infos = message.split("\\[#\\]");
		if(infos[0].contentEquals("friend")){
			// When this app's task is on top, the requests screen opens at once with the full
			// payload instead of a notification.
			if(isForeground(getPackageName())){
				Intent i1 = new Intent(context,GelenTalepler3.class);
					// NEW_TASK is required to start an activity from a service context.
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_TASK_ON_HOME);
					i1.putExtra("message", message);
					startActivity(i1);
			}
			else{
				friendNotification(context, message,infos[1]);
			}
		}
		else if(infos[0].contentEquals("chat")){
			// The open chat is refreshed only when the chat screen is visible and its selected
			// conversation id equals the Base64-decoded infos[1]. Every other chat message becomes
			// a notification.
			if(Chat.visible && StartMain.selected_chat_item.getId().contentEquals(base64Decode(infos[1])) ){
				Chat.update();
			}
			else{
				chatNotification(context, message,infos[4]);
			}
		}
		else{
			// Any type other than "friend" or "chat", including a payload with no separator, lands
			// here and shows the full raw string as its text.
			generateNotification(context, message);
		}
	}
	}

	/**
	 * Method called on receiving a deleted message
	 * */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Returns the base class's answer, which tells GCM whether to retry after this error.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	String message;
	/**
	 * The three notification builders all use notification id 0 and request code 0, so a new
	 * notification replaces whichever one is showing. FLAG_UPDATE_CURRENT refreshes the extras of
	 * a matching pending intent. This builder opens Bildirimler3 with the whole message and shows
	 * that message as the text.
	 */
	private static void generateNotification(Context context, String message) {
		
		Intent intent = new Intent(context, Bildirimler3.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra("message", message);
		// CLEAR_TOP reuses an existing Bildirimler3 in the task by finishing the activities above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		flag = true;
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The sound is the raw resource named "not" in this app's package, addressed through an
		// android.resource URI.
		Uri alarmSound = Uri.parse("android.resource://"+MyApplication.package_name+"/raw/not");
		
		NotificationCompat.Builder noBuilder =	new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.onerivesikayetler)
				.setLargeIcon(icon)
				.setContentTitle(
						context.getString(R.string.app_name)).setContentText(message)
				.setAutoCancel(true).setSound(alarmSound).setContentIntent(contentIntent);
		

				
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, noBuilder.build());
	}
	
	/**
	 * Reports whether the top activity of the most recent running task belongs to the given
	 * package. getRunningTasks(1) returns at most that one task.
	 */
	public boolean isForeground(String myPackage) {
	    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    List< ActivityManager.RunningTaskInfo > runningTaskInfo = manager.getRunningTasks(1);

	    ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
	    return componentInfo.getPackageName().equals(myPackage);
	}
      /**
       * Background task that refreshes the launcher badge. It returns "true" only when the
       * reachability check answered "ONLINE" and the badge response was parsed, while "hata" and
       * "bos" mark the failure branches. An exception leaves the starting value "false", and in
       * that case onPostExecute changes nothing.
       */
      private class Connection extends AsyncTask<String, Void, String> {
    	  Context context;
          public Connection(Context context) {
          this.context=context;            
          }
          
          @Override
          protected String doInBackground(String... params)
          {
              URL url;
              String result = "false";
              try
              {
                  url = new URL(MyApplication.online);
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
                  String data = null;
                  // Lines are joined with no separator, because readLine strips terminators, so a
                  // body of "ONLINE" followed by a line break still compares equal.
                  String webPage = "";
                  while ((data = reader.readLine()) != null)
                  {
                	  webPage += data;
                  }
                  reader.close();
                  conn.disconnect();
                  if (webPage.contentEquals("ONLINE")) {
					XMLParser parser = new XMLParser();
			    	String xml = getBadgeCount();
			        if(xml!=null && !xml.contentEquals("fail")){
			            // Drops everything up to and including the first ">", such as an XML
			            // declaration, before the DOM parse.
			            xml = xml.substring(xml.indexOf(">")+1);
			          Document doc = parser.getDomElement(xml);
				      NodeList nl = doc.getElementsByTagName("row");
				            if(nl!=null){
					        // Each row overwrites part1, so when there are several rows the last
					        // one's decoded value becomes the count.
					        for (int i = 0; i < nl.getLength(); i++) {
						       Element e = (Element) nl.item(i);
						            part1 = base64Decode(parser.getValue(e, "part1"));
					         }
					         result = "true";
			          }
			          else
			          result="hata";
			        }
			        else
			          result="bos";
				} else {
					result = "hata";
				}
              }
              catch (Exception e)
              {
                  
              }
              return result;
          }
               
          @Override
          protected void onPostExecute(String result)
          {
            if(result.contentEquals("true")){
            	 int count;
            	 try {
            		 // A missing or non-numeric part1 makes parseInt throw, and the count falls
            		 // back to 0. For example, "3" sets the badge to 3, while "" or "x" removes
            		 // the badge.
            		 count = Integer.parseInt(part1);
            	 } catch (NumberFormatException nfe) {
            		 count = 0;
            	 }
            	 if(count>0){
               			badgeCount = count;
                     ShortcutBadger.applyCount(context, badgeCount);
                    }
                    else{
                     ShortcutBadger.removeCount(context);
                    }
            }    
       }
      }
	/**
	 * Decodes standard Base64 and reads the bytes as UTF-8. It returns "fail" only when UTF-8
	 * decoding is unsupported.
	 */
	public String base64Decode(String value){
  		byte[] data = Base64.decode(value, Base64.DEFAULT);
  		value="fail";
  			try {
  				value = new String(data, "UTF-8");
  			} catch (UnsupportedEncodingException e1) {
  				e1.printStackTrace();
  			}
  		return value;
      }
      public String part1;
      public int badgeCount;
      /**
       * POSTs the stored user's id, Base64-encoded, as form field param1 to the badge endpoint and
       * returns the raw response body. It returns "fail" when the request throws a protocol or I/O
       * error. It runs on the Connection worker thread.
       */
      public String getBadgeCount(){
  	        HttpClient httpclient = new DefaultHttpClient();
  	        HttpPost httppost = new HttpPost(MyApplication.launcher_badge);
  	        String response_data="";
  	        try {
  	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
  	        	 nameValuePairs.add(new BasicNameValuePair("param1", base64Encode(main_user.id)));
  	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));
  	            HttpResponse response = httpclient.execute(httppost);
  	            response_data = EntityUtils.toString(response.getEntity(),"UTF-8");
  	        
  	        } catch (ClientProtocolException e) {
  	            e.printStackTrace();
  	            response_data="fail";
  	        } catch (IOException e) {
  	            e.printStackTrace();
  	            response_data="fail";
  	        }
  	        // Shuts down the client's connection manager after every call, whether the request
  	        // succeeded or failed.
  	        httpclient.getConnectionManager().shutdown();
  	        return response_data;
  	    }
      /**
       * Encodes the UTF-8 bytes with Base64.DEFAULT, which wraps long output and appends a line
       * terminator.
       */
      public String base64Encode(String value){
  		byte[] data = null;
  		try {
  			data = value.getBytes("UTF-8");
  		} catch (UnsupportedEncodingException e1) {
  			e1.printStackTrace();
  		}
  		return Base64.encodeToString(data, Base64.DEFAULT);
      }
	/**
	 * Follows the same pattern as generateNotification, but opens GelenTalepler3 and shows the
	 * name from infos[1] as the text.
	 */
	private static void friendNotification(Context context, String message,String name) {

		Intent intent = new Intent(context, GelenTalepler3.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra("message", message);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		flag = true;
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Uri alarmSound = Uri.parse("android.resource://"+MyApplication.package_name+"/raw/not");
		
		NotificationCompat.Builder noBuilder =	new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.onerivesikayetler)
				.setLargeIcon(icon)
				.setContentTitle(
						context.getString(R.string.app_name)).setContentText(name)
				.setAutoCancel(true).setSound(alarmSound).setContentIntent(contentIntent);
		

				
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, noBuilder.build());
	}
	/**
	 * Follows the same pattern again, but opens Chat, uses the comment icon and shows infos[4] as
	 * the text.
	 */
	private static void chatNotification(Context context, String message,String name) {

		Intent intent = new Intent(context, Chat.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra("message", message);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		flag = true;
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Uri alarmSound = Uri.parse("android.resource://"+MyApplication.package_name+"/raw/not");
		
		NotificationCompat.Builder noBuilder =	new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.comment)
				.setLargeIcon(icon)
				.setContentTitle(
						context.getString(R.string.app_name)).setContentText(name)
				.setAutoCancel(true).setSound(alarmSound).setContentIntent(contentIntent);
		

				
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, noBuilder.build());
	}
}
