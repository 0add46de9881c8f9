/*
 * Hosts child activities as a stack of views inside one window. onCreate starts TabContact through
 * the local activity manager, tags its window view with idMain and pushes it as the root.
 * replaceView pushes and shows a new view, back pops one and shows the one below, and all_back_new
 * trims the stack back to the root. The static group field points at the latest created instance,
 * and both back-key hooks route through it.
 */
package cy.brirovex.mobilestore.app.contact;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

public class ParentContact extends ActivityGroup {
	
	public static int idSub = 101;
	
	public static int idMain = 100;
	
	public static int idSubSUb = 102;
	
	public static int idSubSUbSub = 103;
	
	public static int FEED_REQUEST_CODE = 5001;
	
	public static int CHECK_REQUEST_CODE = 6001;
	
	public static int SURVEY_REQUEST_CODE = 1001;
	
	public ArrayList<View> history;
	
	/**
	 * Assigned in onCreate, so it refers to the most recently created group; onBackPressed and
	 * onKeyDown call back() through it.
	 */
	public static ParentContact group;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        history = new ArrayList<View>();
        group = this;
        
        View view = getLocalActivityManager().startActivity("Screen1a", new Intent(this, TabContact.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        
        view.setId(idMain);
        // The root view lands at index 0 of history, which all_back_new keeps.
        replaceView(view);
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	    super.onSaveInstanceState(outState);
	}
    
	public void replaceView(View v) {
	    history.add(v);
	    setContentView(v);
	}
	
	public void back() {
		
	    // With three views, popping leaves two and shows index 1; with one view, popping empties
	    // the stack and the group finishes.
	    if(history.size() > 0) {
	    	history.remove(history.size()-1);
	        if(history.size() <= 0)
	        	finish();
	        else {
		        View v = history.get(history.size()-1);
		        setContentView(v);
	        }
	    }else {
	        finish();
	    }
	}
	
	public void all_back_new() {
				
		if(history.size() > 1 ) {
			
	    	// Clearing the subList view removes indices 1 to the end from history itself; for
	    	// example, size 4 leaves only the root.
	    	history.subList(1, history.size()).clear();
	    	setContentView(history.get(0));
		    	
	    }else {
	    	
	        finish();
	    }
	}
	
	@Override
	public void onBackPressed() {
	    group.back();
	    return;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Returning true consumes the back key, so the default handling does not run after back().
	    if(keyCode== KeyEvent.KEYCODE_BACK)
	    {
	        group.back();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	}
    
}
