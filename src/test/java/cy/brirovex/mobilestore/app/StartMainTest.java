/*
 * Drives StartMain's launch checks against the in-process server: the welcome dialog with intro
 * pages, automatic sign-in of a stored user, the phone-state permission request, forgetting a
 * stored user whose password the server rejects, local rejection of a bad stored email or empty
 * password, a version mismatch leading to UpdateApp, a maintenance message leading to Repair, and
 * an unreachable server with retry. Stored state lives in the "myPrefs" SharedPreferences under
 * "USER" and "welcome", written by signIn or store before launch builds the activity. One test
 * points MyApplication.online at an unreachable address, so backOnline restores it after every
 * test.
 */
package cy.brirovex.mobilestore.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.MyApplication;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.Repair;
import cy.brirovex.mobilestore.USER;
import cy.brirovex.mobilestore.UpdateApp;
import cy.brirovex.mobilestore.app.user.Login;
import tr.brirovex.extras.TransparentProgressDialog;

public class StartMainTest extends JobTest {

    /**
     * The address is captured when the class loads, before any test changes it.
     */
    private static final String ONLINE = MyApplication.online;

    @After
    public void backOnline() {
        // @After runs even when a test fails, so a failed unreachable-server test cannot leave
        // later tests offline.
        MyApplication.online = ONLINE;
    }

    static StartMain launch() {
        return Robolectric.buildActivity(StartMain.class).setup().get();
    }

    /**
     * The flag is inverted on storage. welcomed=true writes "no", the same value signIn writes,
     * and false writes "yes", which makes StartMain show the welcome dialog.
     */
    private static void store(USER u, boolean welcomed) {
        RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
                .putString("USER", new Gson().toJson(u)).putString("welcome", welcomed ? "no" : "yes").commit();
    }

    private static String storedUser() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
                .getString("USER", null);
    }

    /**
     * The welcome dialog is recognised by its jazzy_pager. Progress dialogs shown in between lack
     * that view.
     */
    static Dialog welcomeDialog() {
        return waitForDialog(d -> d.findViewById(R.id.jazzy_pager) != null);
    }

    @Test
    public void newInstallShowsWelcomeDialogWithServerIntroPages() {
        // Resolving the launch intent through the package manager checks that the manifest makes
        // StartMain the launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cy.brirovex.mobilestore");
        assertEquals(StartMain.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(StartMain.class, launch).setup();

        Dialog welcome = waitForDialog(d -> d.findViewById(R.id.jazzy_pager) != null);
        assertEquals("v1.0", text(welcome.getWindow().getDecorView(), R.id.tv_version));
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.jazzy_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Welcome", text(pager.getChildAt(0), R.id.wt));
    }

    @Test
    public void storedUserSignsInByItselfAndGoesToBranchChoice() {
        signIn("2");
        StartMain a = launch();

        assertEquals(Start.class.getName(), waitForStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The location set in resetState (35.175) reaching user "2" on the server shows that
        // sign-in sends the device's position.
        assertEquals("35.175", server.userField("2", "lat"));
    }

    @Test
    public void storedUserAskedForThePhoneStatePermissionIsTakenOnlyToBranchChoice() {
        signIn("2");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        StartMain a = launch();
        // The permission request itself arrives as a started activity, and the move to Start
        // follows it without waiting for the answer. After that, granting the permission must
        // start nothing further.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, waitForStarted(a).getAction());
        assertEquals(Start.class.getName(), waitForStarted(a).getComponent().getClassName());

        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void introPageWithoutDescriptionOrImageStillShowsTheWelcomeDialog() {
        Base64.Encoder b64 = Base64.getEncoder();
        // The row has only part1 to part3, Base64-encoded as the server's replies are, so the page
        // has neither a description nor an image.
        server.answer("/get_intro_screen_items.php", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><row><part1>"
                + b64.encodeToString("Hoş geldiniz".getBytes(StandardCharsets.UTF_8)) + "</part1><part2>"
                + b64.encodeToString("NO".getBytes()) + "</part2><part3>" + b64.encodeToString("1.0".getBytes())
                + "</part3></row></rows>");
        launch();

        ViewPager pager = (ViewPager) welcomeDialog().findViewById(R.id.jazzy_pager);
        assertEquals("Hoş geldiniz", text(pager.getChildAt(0), R.id.wt));
    }

    @Test
    public void storedUserWhosePasswordNoLongerMatchesIsForgottenAndAskedToSignIn() {
        USER u = signIn("2");
        // The password is changed locally to one the server does not hold. Sign-in then fails, the
        // stored USER is removed and Login opens.
        u.pass = "eskisifre";
        store(u, true);
        StartMain a = launch();

        Intent next = waitForStarted(a);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertNull(storedUser());
    }

    @Test
    public void storedUserWithBadEmailOrEmptyPasswordGetsTheWelcomeDialogWithoutProgress() {
        // The two cases are an email without "@" and an empty password. Both are stored with
        // welcome "yes".
        for (String[] mailPass : new String[][] {{"ayse.example.com", "ayse123"}, {"ayse@example.com", ""}}) {
            USER u = signIn("2");
            u.email = mailPass[0];
            u.pass = mailPass[1];
            store(u, false);
            StartMain a = launch();

            welcomeDialog();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse(d instanceof TransparentProgressDialog && d.isShowing());
                // Every shown dialog is dismissed because waitForDialog only matches showing
                // dialogs. Without this, the next iteration would find the previous welcome
                // dialog.
                d.dismiss();
            }
            assertNull(shadowOf(a).peekNextStartedActivity());
        }
    }

    @Test
    public void otherServerVersionOpensUpdateAppWhichOffersTheStorePage() {
        // A server version other than the app's "1.0" sends StartMain to UpdateApp, whose button
        // opens the store page for the package id.
        server.set("version", "2.0");
        StartMain a = launch();

        Intent next = waitForStarted(a);
        assertEquals(UpdateApp.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());

        UpdateApp update = Robolectric.buildActivity(UpdateApp.class, next).setup().get();
        update.findViewById(R.id.btn_guncelle).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=cy.brirovex.mobilestore"), store.getData());
    }

    @Test
    public void maintenanceMessageOpensRepairWithBothLinesAndClose() {
        // The two parts split at "[#]" are shown in tv2 joined by a newline.
        server.set("maintenance", "Sistemimiz bakımdadır.[#]Lütfen daha sonra tekrar deneyiniz.");
        StartMain a = launch();

        Intent next = waitForStarted(a);
        assertEquals(Repair.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());

        Repair repair = Robolectric.buildActivity(Repair.class, next).setup().get();
        assertEquals("Sistemimiz bakımdadır.\nLütfen daha sonra tekrar deneyiniz.", text(repair.getWindow().getDecorView(), R.id.tv2));
        repair.findViewById(R.id.close).performClick();
        assertTrue(repair.isFinishing());
    }

    @Test
    public void maintenanceMessageWithAnEmptySecondLineOpensRepairWhoseCloseEndsTheAnimation() {
        server.set("maintenance", "Sistemimiz bakımdadır.[#]");
        Intent next = waitForStarted(launch());

        Repair repair = Robolectric.buildActivity(Repair.class, next).setup().get();
        assertEquals("Sistemimiz bakımdadır.\n", text(repair.getWindow().getDecorView(), R.id.tv2));
        // After the close click and ten idle seconds, an empty main-looper schedule shows that
        // close stopped every repeating task Repair had posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        repair.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void unreachableServerShowsRetryDialogAndRetryReachesTheWelcomeDialog() {
        MyApplication.online = "http://unreachable.example/check_con.php";
        StartMain a = launch();

        Dialog retry = waitForDialog(d -> d.findViewById(R.id.btn_p) != null);
        assertEquals(a.getString(R.string.s17), text(retry.getWindow().getDecorView(), R.id.message));
        // The working address is restored before the retry click, so the retry reaches the server
        // and ends at the welcome dialog while StartMain stays open.
        MyApplication.online = ONLINE;
        retry.findViewById(R.id.btn_p).performClick();

        welcomeDialog();
        assertFalse(a.isFinishing());
    }
}
