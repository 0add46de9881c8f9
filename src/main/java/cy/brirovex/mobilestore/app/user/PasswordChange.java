/*
 * Validates the three password fields, then posts the user id with the current and new passwords
 * through Login.send in a background Connection. On an "OK" reply, the new password replaces
 * main_user.pass and the user is saved again to prefs. The server's second part is shown in the
 * success or the error dialog.
 */
package cy.brirovex.mobilestore.app.user;

import static cy.brirovex.mobilestore.app.StartMain.main_user;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;

import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.StartMain;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tr.brirovex.extras.TransparentProgressDialog;

/**
 * Changes the password (change_password.php: user id, current password, new password) and keeps
 * the stored user's password in step.
 */
public class PasswordChange extends Activity {

	EditText et_eski, et_yeni, et_yeni_tekrar;
	/**
	 * eski and yeni are captured on the click for the background task; respPart2 carries the
	 * server's message to onPostExecute.
	 */
	String eski, yeni, respPart2;
	private TransparentProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change);
		// Shown for each save and dismissed in onPostExecute.
		pd = new TransparentProgressDialog(PasswordChange.this, "Lütfen bekleyiniz...", true);

		et_eski = (EditText) findViewById(R.id.et_eski);
		et_yeni = (EditText) findViewById(R.id.et_yeni);
		et_yeni_tekrar = (EditText) findViewById(R.id.et_yeni_tekrar);

		LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btn_kaydet = (Button) findViewById(R.id.btn_kaydet);
		btn_kaydet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eski = et_eski.getText().toString();
				yeni = et_yeni.getText().toString();
				// Checks run in order: any field empty, then new and repeat differing, then new
				// shorter than 6. "abc12" typed twice fails only the last check.
				if (eski.contentEquals("") || yeni.contentEquals("") || et_yeni_tekrar.getText().toString().contentEquals("")) {
					dialog(SweetAlertDialog.ERROR_TYPE, getResources().getString(R.string.s49), getResources().getString(R.string.s161));
				} else if (!yeni.contentEquals(et_yeni_tekrar.getText().toString())) {
					dialog(SweetAlertDialog.ERROR_TYPE, getResources().getString(R.string.scr_sifre_hata), getResources().getString(R.string.scr_sifre_eslesmiyor));
				} else if (yeni.length() < 6) {
					dialog(SweetAlertDialog.ERROR_TYPE, getResources().getString(R.string.scr_sifre_hata), getResources().getString(R.string.scr_sifre_kisa));
				} else {
					pd.show();
					new Connection().execute("");
				}
			}
		});
	}

	private void dialog(int type, String title, String text) {
		new SweetAlertDialog(PasswordChange.this, type)
				.setTitleText(title)
				.setContentText(text)
				.show();
	}

	/**
	 * Returns "true", "hata" (server refusal) or "false" (offline or exception) to onPostExecute.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String result = "false";
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// main_user comes from StartMain; if it is null, this throws inside the try and
				// the result stays "false".
				nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(main_user.id)));
				nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(eski)));
				nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(yeni)));
				String[] parts = Login.send("http://store.example/check_con.php", "/account_panel/change_password.php", nameValuePairs);
				// A null from send means the online check failed, which leaves "false".
				if (parts != null) {
					respPart2 = parts[1];
					if (parts[0].contentEquals("OK")) {
						// Updated only after the server accepts, so a refused change leaves the
						// stored password as it was.
						main_user.pass = yeni;
						getSharedPreferences("myPrefs", MODE_PRIVATE).edit().putString("USER", new Gson().toJson(main_user)).commit();
						result = "true";
					} else {
						result = "hata";
					}
				}
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result.contentEquals("true")) {
				// The screen stays open after success; only top_left closes it.
				dialog(SweetAlertDialog.SUCCESS_TYPE, getResources().getString(R.string.s96), respPart2);
			} else if (result.contentEquals("hata")) {
				dialog(SweetAlertDialog.ERROR_TYPE, getResources().getString(R.string.s54), respPart2);
			} else {
				// Offline or failed request: shows a generic connection error.
				dialog(SweetAlertDialog.ERROR_TYPE, getResources().getString(R.string.s16), getResources().getString(R.string.s17));
			}
		}
	}
}
