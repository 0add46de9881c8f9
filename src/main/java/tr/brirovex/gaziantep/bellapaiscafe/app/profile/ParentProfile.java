/*
 * Hosts the profile tab as an ActivityGroup that keeps its own back stack of decor views in
 * history. onCreate starts TabProfile under the id "Screen4a" and pushes its view, tagged idMain,
 * as the root. Other screens reach this class through the static group field and push views with
 * replaceView. back pops one view and finishes when none remain, and all_back_new trims the stack
 * to its root. Whenever the main view returns to the top, TabProfile.onResume is called directly.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;

import cy.brirovex.mobilestore.R;

import java.util.ArrayList;

public class ParentProfile extends ActivityGroup {

	/**
	 * These constants serve as view ids to tell stack entries apart; only idMain is checked in
	 * this class.
	 */
	public static int idSub = 101;
	public static int idMain = 100;
	public static int idSubSUb = 102;
	public static int idNull = 200;
	public static int arkadas = 1000;
	public static int LOGIN_REQUEST_CODE=5001;
	/**
	 * Set in onCreate to the newest instance; the back-key handlers route through it.
	 */
	public static ParentProfile group;
	public ArrayList<View> history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		history = new ArrayList<View>();
		group = this;

		Intent i = new Intent(ParentProfile.this, TabProfile.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The local activity manager keeps TabProfile under this id, and back and onResume look it
		// up by the same id and cast it.
		Window window = getLocalActivityManager().startActivity("Screen4a", i);
		View view = window.getDecorView();
		view.setId(ParentProfile.idMain);
		replaceView(view);
	}

	 /** Workaround: puts a placeholder entry into the saved state. */  
    @Override  
    protected void onSaveInstanceState(Bundle outState) {  
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");    
        super.onSaveInstanceState(outState);  
    }  
	/**
	 * Each call pushes v and shows it, so the stack grows by one each time, even for a view that
	 * is already in it.
	 */
	public void replaceView(View v) {
		AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		history.add(v);
		setContentView(v);
	}

	public void back() {
		if (history.size() > 0) {
			// For a stack [main, A, B], this removes B and shows A. For a stack of only [main],
			// the removal leaves it empty and the group finishes.
			history.remove(history.size() - 1);
			if (history.size() <= 0)
				finish();
			else {
				View v = history.get(history.size() - 1);
				AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
				setContentView(v);
				
				// Swapping the content view does not resume the child activity, so its onResume is
				// invoked here to let the main screen refresh.
				if (v.getId() == ParentProfile.idMain) {
					TabProfile currentActivity = (TabProfile) getLocalActivityManager().getActivity("Screen4a");
					currentActivity.onResume();
				}
				
			}
		} else
			finish();
	}

	public void all_back_new() {
		if (history.size()>1) {
			// Keeps only the root, so [main, A, B] becomes [main]. Unlike back, this path does not
			// call TabProfile.onResume.
			history.subList(1, history.size()).clear();
			setContentView(history.get(0));
		} else
			finish();
	}
	
	@Override
	public void onBackPressed() {
		group.back();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			group.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// After onCreate, history holds at least the main view, so index size - 1 is the view on
		// top.
		View v = history.get(history.size() - 1);
		if (v.getId() == ParentProfile.idMain) {
			TabProfile currentActivity = (TabProfile) getLocalActivityManager().getActivity("Screen4a");
			currentActivity.onResume();
		}
	}
}
