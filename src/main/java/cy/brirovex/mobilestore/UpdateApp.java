package cy.brirovex.mobilestore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Shown by StartMain when the server's version differs: says an update is required and opens the
 * store page of the app.
 */
public class UpdateApp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_app);
		Button btn_guncelle = (Button) findViewById(R.id.btn_guncelle);
		btn_guncelle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MyApplication.package_name)));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MyApplication.package_name)));
				}
			}
		});
	}
}
