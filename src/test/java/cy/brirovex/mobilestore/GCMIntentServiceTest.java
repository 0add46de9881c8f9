/*
 * Robolectric tests of push handling from end to end. Each test has the server queue a push
 * through post, delivers it the way GCMBroadcastReceiver does, then checks the notification text,
 * the screen a tap opens, the launcher badge count, and the rows that screen loads. The setup puts
 * a badge-accepting launcher on top and signs in user 1, so each test starts as a background cold
 * start. Individual tests then switch to foreground delivery, an open Chat, or no stored user. The
 * last test checks that registration reaches the server only once a user is stored.
 */
package cy.brirovex.mobilestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import cy.brirovex.mobilestore.app.StartMain;
import tr.brirovex.gaziantep.bellapaiscafe.app.profile.Bildirimler3;
import tr.brirovex.gaziantep.bellapaiscafe.app.profile.Chat;
import tr.brirovex.gaziantep.bellapaiscafe.app.profile.GelenTalepler3;

/** Pushes delivered as the GCM stand-in does (RECEIVE broadcast -> GCMIntentService). */
public class GCMIntentServiceTest extends JobTest {

    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void launcherWithBadges() {
        // A launcher that takes ShortcutBadger's default badge broadcast; the app's task is not on top.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        // Registers a receiver with a filter for the badge action, so the badge broadcasts have a
        // receiver to reach.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(BADGE));
        // With the launcher as the top task, the app counts as being in the background, so pushes
        // post notifications.
        topActivity("com.example.launcher");
        signIn("1");
        StartMain.main_user = null; // cold start: only the stored user
        Chat.visible = false; // a Chat an earlier test left open
    }

    /**
     * Replaces the whole task list with a single task whose top activity is in pkg.
     */
    private void topActivity(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Delivers what the backend queued for the user, as GCMBroadcastReceiver hands it to the service. */
    private void deliverPushesOf(String userId) {
        List<String> pushes = server.takePushes(userId);
        // Exactly one push must be queued per action; a missing or extra push fails here.
        assertEquals(1, pushes.size());
        deliver(pushes.get(0));
    }

    private void deliver(String payload) {
        // The payload travels in the price extra. The receiver only starts the service, which the
        // next lines run synchronously, and idling the main looper then flushes the UI work it
        // posted.
        new GCMBroadcastReceiver().onReceive(app,
                new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", payload));
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        // Notifications are looked up under id 0. This returns null when none is showing, which
        // the foreground and open-chat checks rely on.
        return shadowOf(nm()).getNotification(0);
    }

    private static String textOf(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static Intent tapped(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private Integer lastBadge() {
        // Stays null when no badge broadcast was sent. The last matching broadcast wins, and one
        // without badge_count reads as -1.
        Integer count = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction().endsWith("BADGE_COUNT_UPDATE")) count = i.getIntExtra("badge_count", -1);
        }
        return count;
    }

    private static int rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.list);
        // -1 marks a screen without a list, so it is never mistaken for an empty one.
        return list == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void friendRequestNotifiesInBackgroundAndOpensIncomingRequestsFromColdStart() throws Exception {
        post("/send_friend_request.php", "1", "10", "");
        deliverPushesOf("1");

        Notification n = notification();
        assertEquals("Deniz Yıldız size arkadaşlık isteği gönderdi.", textOf(n));
        assertEquals(GelenTalepler3.class.getName(), tapped(n).getComponent().getClassName());
        // requests from 4 and 10, 3 unread notifications, 2 unread messages
        waitFor(() -> Integer.valueOf(7).equals(lastBadge()));

        // Building the screen from the tap intent reproduces the user opening the notification.
        GelenTalepler3 requests = Robolectric.buildActivity(GelenTalepler3.class, tapped(n)).setup().get();
        waitFor(() -> rows(requests) == 2);

        // With the app on top the screen opens at once instead.
        topActivity(app.getPackageName());
        post("/send_friend_request.php", "1", "9", "Burak");
        // Clearing first lets the assertNull below prove that this second push posted no
        // notification.
        nm().cancelAll();
        deliverPushesOf("1");
        assertEquals(GelenTalepler3.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(notification());
    }

    @Test
    public void chatNotificationOpensChatThatThenUpdatesLiveOnlyForItsPartner() throws Exception {
        post("/send_message.php", "2", "1", "Neredesin?");
        deliverPushesOf("1");
        Notification n = notification();
        assertEquals("Ayşe Demir: Neredesin?", textOf(n));
        assertEquals(Chat.class.getName(), tapped(n).getComponent().getClassName());

        // The chat opens with five rows of history and the partner's name in the header.
        Chat chat = Robolectric.buildActivity(Chat.class, tapped(n)).setup().get();
        waitFor(() -> rows(chat) == 5);
        assertEquals("Ayşe Demir", text(chat.findViewById(android.R.id.content), R.id.tv2));

        nm().cancelAll();
        post("/send_message.php", "2", "1", "Geldim.");
        deliverPushesOf("1");
        // While this Chat is open, a message from its partner is appended as a sixth row instead
        // of posting a notification.
        waitFor(() -> rows(chat) == 6);
        assertNull(notification());

        // A message from a different sender still notifies, even with a Chat open.
        post("/send_message.php", "3", "1", "Selam!");
        deliverPushesOf("1");
        assertEquals("Mehmet Kaya: Selam!", textOf(notification()));
    }

    @Test
    public void otherPushNotifiesWithItsTextAndOpensNotificationsFromColdStart() throws Exception {
        post("/accept_reject_friend_request.php", "1", "1", "5");
        deliverPushesOf("1");
        Notification n = notification();
        assertEquals("Can Öztürk arkadaşlık isteğinizi kabul etti.", textOf(n));
        assertEquals(Bildirimler3.class.getName(), tapped(n).getComponent().getClassName());

        Bildirimler3 notes = Robolectric.buildActivity(Bildirimler3.class, tapped(n)).setup().get();
        waitFor(() -> rows(notes) == 4);
        // top_right is clicked first; then the first row's lay_reddet removes a row, taking the
        // list from 4 rows to 3.
        notes.findViewById(R.id.top_right).performClick();
        ListView list = (ListView) notes.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.lay_reddet).performClick();
        waitFor(() -> rows(notes) == 3);

        // After a cold start, pressing back leads to StartMain rather than just closing the
        // screen.
        notes.onBackPressed();
        assertEquals(StartMain.class.getName(),
                shadowOf((Activity) notes).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badgeFollowsTheServerCountOnlyForAStoredUser() {
        // A plain-text payload is shown as is, and the badge still follows user 1's count from the
        // server.
        deliver("Hafta sonu tüm tatlılarda %10 indirim!");
        assertEquals("Hafta sonu tüm tatlılarda %10 indirim!", textOf(notification()));
        waitFor(() -> Integer.valueOf(5).equals(lastBadge()));

        // User 10 has nothing pending, and a zero count is still broadcast.
        signIn("10");
        deliver("Yeni şubemiz açıldı.");
        waitFor(() -> Integer.valueOf(0).equals(lastBadge()));

        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().remove("USER").commit();
        // Counts the broadcasts so far; with no stored user the push still notifies but sends no
        // badge broadcast.
        int sent = shadowOf(app).getBroadcastIntents().size();
        deliver("Kampanya bitti.");
        assertEquals("Kampanya bitti.", textOf(notification()));
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void registrationReachesTheServerOnceAUserIsStored() {
        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().remove("USER").commit();
        // With no stored user, Register starts registration, and running the service it started
        // yields a registration id locally.
        Robolectric.buildActivity(Register.class).setup();
        Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        String regId = GCMRegistrar.getRegistrationId(app);
        assertFalse(regId.isEmpty());
        // The id is not sent to the server while no user is stored.
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        assertNull(server.regIdOf("1"));

        signIn("1");
        // Reopening Register with user 1 stored sends the existing id, and GCMRegistrar then
        // records it as registered on the server.
        Robolectric.buildActivity(Register.class).setup();
        waitFor(() -> regId.equals(server.regIdOf("1")));
        waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
        assertTrue(GCMRegistrar.isRegistered(app));
    }
}
