/*
 * Hosts Menu and the screens it opens as embedded activities, keeping a stack of their decor views
 * in history. Children reach it through the static group field, which onCreate sets before
 * starting Menu. replaceView pushes a view and shows it, and back pops one. Whenever Menu's view
 * (tagged idMain) comes back on top, Menu.onResume is called directly to filter the lists again
 * and re-arm the HomeWatcher.
 */
package cy.brirovex.mobilestore.app.menu;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

public class ParentMenu extends ActivityGroup {
	public static ParentMenu group;
	/**
	 * idMain tags Menu's decor view so that back and onResume can tell when Menu is on top.
	 */
	public static int idMain = 100, idSub = 101, idSubSUb = 102;
	public static int SURVEY_REQUEST_CODE = 1001;
	public ArrayList<View> history;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();
		group = this;
		// run the first activity
		View view = getLocalActivityManager().startActivity("Screen1a",
				new Intent(this, Menu.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		view.setId(idMain);
		replaceView(view);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	public void replaceView(View v) {
		history.add(v);
		setContentView(v);
	}

	/**
	 * Pops the top view and shows the one below. For example, with history [Menu, Product], back
	 * shows Menu and calls its onResume; pressing back again empties the stack and finishes the
	 * group.
	 */
	public void back() {
		
		if (history.size() > 0) {
			history.remove(history.size() - 1);
			if (history.size() <= 0) {
				finish();

			} else {
				View v = history.get(history.size() - 1);
				setContentView(v);

				if (v.getId() == idMain) {
					Menu currentActivity = (Menu) getLocalActivityManager().getActivity("Screen1a");
					currentActivity.onResume();
				}
			}
		} else {
			finish();
		}
	}
	
/**
 * Goes all the way back: shows the first view (Menu's) and drops every view above it, so the
 * next back() finishes the group.
 */
public void all_back_new() {
		
		if (history.size() > 1) {
			history.subList(1, history.size()).clear();
			View v = history.get(0);
			setContentView(v);
			
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Both back routes go to back(); onKeyDown returns true so the key is consumed and the
		// default back handling never runs.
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
	
	public void onResume() {
		super.onResume();
		// history is never empty here, because onCreate pushes Menu's view before the first
		// onResume.
		View v = history.get(history.size() - 1);

		if (v.getId() == idMain) {
			Menu currentActivity = (Menu) getLocalActivityManager().getActivity("Screen1a");
			currentActivity.onResume();
		}
		
	}
}
