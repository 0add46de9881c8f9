package cy.brirovex.mobilestore.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cy.brirovex.mobilestore.R;

/**
 * Shows the special-day message from the "onemli" extra (get_category part6 split by "[#]": [0]
 * title, [1] text) for Main, request 101. Close and back return RESULT_OK.
 */
public class SelfAd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_ad);
		String[] onemli = getIntent().getStringArrayExtra("onemli");
		((TextView) findViewById(R.id.tv_baslik)).setText(onemli[0]);
		((TextView) findViewById(R.id.tv_mesaj)).setText(onemli.length > 1 ? onemli[1] : "");

		Button btn_kapat = (Button) findViewById(R.id.btn_kapat);
		btn_kapat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
