/*
 * Builds a fresh code for the signed-in user on each creation and passes it Base64-encoded to
 * FileTouchImageView.setUrl for display. The code mixes random digit groups with the numeric user
 * id multiplied by a random two-digit factor, and ends with that factor. Back, the back key and
 * the back layout all call finish, which steps back in ParentMenu when hosted there.
 */
package cy.brirovex.mobilestore.app.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.truba.touchgallery.GalleryWidget.FileTouchImageView;

import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.StartMain;

import java.util.Random;

import tr.brirovex.extras.MyTextView;

public class QrKodum extends Activity {
	ImageView back_color;
	LinearLayout top_left, back;
	FileTouchImageView qr;
	public static String seedValue = "SEED_VALUE_PLACEHOLDER";
	MyTextView tv_pro;
	/**
	 * Starts as the prefix; onCreate appends every later group to it.
	 */
	String code = "MBLSTR";

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrkodum);
		initialize();
		component_event();
		// Random digit groups around the user id multiplied by a random
		// two-digit factor, which is appended at the end.
		code += "-";
		// E.g. groups 1234, 56 and 7890, factor 37, user id 5 and filler 042 give
		// "MBLSTR-1234-56-7890-185-042-37".
		for (int i = 0; i < 4; i++) {
			code += String.valueOf(getRandomInt(0, 9));
		}
		code += "-";
		for (int i = 0; i < 2; i++) {
			code += String.valueOf(getRandomInt(0, 9));
		}
		code += "-";
		for (int i = 0; i < 4; i++) {
			code += String.valueOf(getRandomInt(0, 9));
		}
		String sayi = "";

		for (int i = 0; i < 2; i++) {
			// The first digit is drawn from 1 to 9, so the factor is always between 10 and 99 and
			// never starts with zero.
			sayi += String.valueOf(getRandomInt(i == 0 ? 1 : 0, 9));
		}
		// The user id must be a numeric string; e.g. 37 times 5 gives 185, and 185 divided by the
		// trailing 37 gives 5 back.
		int id = Integer.parseInt(sayi) * Integer.parseInt(StartMain.main_user.id);
		
		code += "-" + id + "-";
		for (int i = 0; i < 3; i++) {
			code += String.valueOf(getRandomInt(0, 9));
		}
		code += "-" + sayi;
		
		qr.setUrl(StartMain.base64Encode(code));
	}

	/**
	 * Inclusive at both ends: nextInt(max - min + 1) gives 0 to max - min, then min is added, e.g.
	 * 1 to 9 for (1, 9).
	 */
	public int getRandomInt(int min, int max) {
		Random r = new Random();
		return r.nextInt(max - min + 1) + min;
	}

	// Inside ParentMenu (opened from Menu) finishing would close the whole tab: step back to Menu.
	@Override
	public void finish() {
		if (getParent() instanceof ParentMenu) ParentMenu.group.back(); else super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {
		// The back key is consumed and routed through finish.
		if (iKeyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			return true;
		} else {
			return super.onKeyDown(iKeyCode, event);
		}
	}

	private void component_event() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initialize() {
		back = (LinearLayout) findViewById(R.id.back);
		qr = (FileTouchImageView) findViewById(R.id.qr);
		back_color = (ImageView) findViewById(R.id.back_color);

	}

}
