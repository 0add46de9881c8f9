// Reports Home key presses through the ACTION_CLOSE_SYSTEM_DIALOGS broadcast.
package cy.brirovex.mobilestore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class HomeWatcher {

    private final Context mContext;
    /**
     * Read on each broadcast, so it can be set or replaced before or after startWatch; while it is
     * null, broadcasts are ignored.
     */
    private OnHomePressedListener mListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "reason" is "homekey" for a press and "recentapps" for a long press / recents key.
            String reason = intent.getStringExtra("reason");
            // Other close-dialog broadcasts, such as one with no reason extra, also arrive here
            // and are dropped.
            if (mListener == null || reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                mListener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                mListener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // From API 33 the export flag is passed explicitly; the receiver stays exported so the
        // system's broadcast can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Call only after startWatch, and once per start: unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    public void stopWatch() {
        mContext.unregisterReceiver(mReceiver);
    }
}
