/*
 * Loads the survey page in an in-app WebView; both exits go through onBackPressed, so the result
 * is set in one place.
 */
package cy.brirovex.mobilestore.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cy.brirovex.mobilestore.R;

/**
 * Shows the survey page from the "link" extra (Main, request 5). Close and back return RESULT_OK.
 */
public class Survey extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("link"));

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
		// Set before finish so the caller receives it.
		setResult(RESULT_OK);
		finish();
	}
}
