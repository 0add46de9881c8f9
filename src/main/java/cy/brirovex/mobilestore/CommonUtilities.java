// Hands each received push message to the app as a local broadcast.
package cy.brirovex.mobilestore;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Static helper with no instance state; each call builds and sends a new intent.
 */
public final class CommonUtilities {

    /**
     * Receivers must filter on this exact action string to get the message.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "cy.brirovex.mobilestore.DISPLAY_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Only receivers registered through LocalBroadcastManager for this action get the message,
     * within this app's process.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
