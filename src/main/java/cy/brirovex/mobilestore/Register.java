package cy.brirovex.mobilestore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

/**
 * No UI. Started by Main: registers the device for pushes, or sends a known registration id to the
 * server when the server does not have it yet, then finishes.
 */
public class Register extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			GCMRegistrar.register(this, MyApplication.SENDER_ID);
		} else if (!GCMRegistrar.isRegisteredOnServer(this)) {
			final Context context = getApplicationContext();
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServerUtilities.register(context, regId);
				}
			}).start();
		}
		finish();
	}
}
