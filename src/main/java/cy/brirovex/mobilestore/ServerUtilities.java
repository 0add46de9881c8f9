/*
 * Reports the device's push registration id to the customer server and records whether the server
 * has it. register takes the user from StartMain.main_user, or else from the Gson copy in prefs,
 * posts both ids base64-encoded, and parses the XML reply. Only a last-row part1 of "OK" sets
 * GCMRegistrar's registered-on-server flag, which Register checks to decide whether to send again.
 * unregister only clears that flag.
 */
package cy.brirovex.mobilestore;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import cy.brirovex.mobilestore.app.StartMain;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.XMLParser;

/**
 * Sends the GCM registration id of the signed-in user to register_customer.php (param1 user id,
 * param2 regId). Blocking: call it off the UI thread.
 */
public final class ServerUtilities {

	static void register(Context context, String regId) {
		USER user = StartMain.main_user;
		if (user == null) {
			String json = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString("USER", null);
			// With no user in memory or in prefs, nothing is sent and the flag keeps its value.
			if (json == null) {
				return;
			}
			user = new Gson().fromJson(json, USER.class);
		}
		HttpPost httppost = new HttpPost(MyApplication.SERVER_URL_CUSTOMER);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(user.id)));
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(regId)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			String xml = EntityUtils.toString(new DefaultHttpClient().execute(httppost).getEntity(), "UTF-8");
			XMLParser parser = new XMLParser();
			// Drops everything up to the first '>', such as an XML declaration; with no '>' at
			// all, indexOf gives -1 and substring(0) keeps the whole reply.
			Document doc = parser.getDomElement(xml.substring(xml.indexOf(">") + 1));
			NodeList nl = doc.getElementsByTagName("row");
			String part1 = "";
			for (int i = 0; i < nl.getLength(); i++) {
				part1 = StartMain.base64Decode(parser.getValue((Element) nl.item(i), "part1"));
			}
			if (part1.contentEquals("OK")) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void unregister(Context context, String regId) {
		GCMRegistrar.setRegisteredOnServer(context, false);
	}
}
