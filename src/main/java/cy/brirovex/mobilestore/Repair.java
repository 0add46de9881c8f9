/*
 * Shows a message screen whose text comes from the "message" extra, split on "[#]" into two lines,
 * with a close control that finishes the activity. A logo loops between zoom-in and zoom-out
 * animations through two listeners that start each other. Both listeners check isFinishing, so the
 * loop ends with the screen.
 */
package cy.brirovex.mobilestore;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import tr.brirovex.extras.MyTextView;

public class Repair extends FragmentActivity{
    private String message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // The launching intent must carry extras that include "message".
       message = getIntent().getExtras().getString("message");
        setContentView(R.layout.repair);
        final ImageView logo = (ImageView) findViewById(R.id.logo);
        MyTextView tv2 = (MyTextView) findViewById(R.id.tv2);
        // Limit -1 keeps trailing empty fields, so "Title[#]" yields {"Title", ""}. The message
        // must contain at least one "[#]" so that fields[1] exists.
        String[] fields = message.split("\\[#\\]", -1);
        tv2.setText(fields[0]+"\n"+fields[1]);
        LinearLayout close = (LinearLayout) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		// The two listeners trigger each other. The logo zooms in over 1.2 s, holds for 5 s, zooms out
		// over 1.2 s, and then zooms in again, repeating until the screen finishes.
		zoomInListener =  new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				logo.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Once the activity is finishing, no further zoom-out is scheduled, which ends the
				// loop after close.
				if (isFinishing()) return;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						YoYo.with(Techniques.ZoomOutDown).duration(1200).interpolate(new AccelerateDecelerateInterpolator())
		                .withListener(zoomOutListener)
						.playOn(logo);
					}
				}, 5000);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		};
		zoomOutListener =  new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				logo.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				if (isFinishing()) return;
				YoYo.with(Techniques.ZoomInDown).duration(1200).interpolate(new AccelerateDecelerateInterpolator())
                .withListener(zoomInListener)
				.playOn(logo);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		};
		
    	// The first zoom-in starts 100 ms after onCreate, once both listeners have been assigned.
    	Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					YoYo.with(Techniques.ZoomInDown).duration(1200).interpolate(new AccelerateDecelerateInterpolator())
	                .withListener(zoomInListener)
					.playOn(logo);
				}
			}, 100);
    }
    /**
     * Both fields are assigned in onCreate before any animation plays. Each listener reads the
     * other field only when it fires, which lets the two listeners refer to each other.
     */
    Animator.AnimatorListener zoomOutListener = null;
    Animator.AnimatorListener zoomInListener = null; 
}
