/*
 * Tests the profile tab. ParentProfile hosts TabProfile as the local activity Screen4a, which
 * loads the signed-in user's dashboard through several server calls. The tests cover the counts
 * and badges shown and the screen each link starts. They cover the two privacy toggles, saved on
 * the server and in the user stored under USER in the myPrefs preferences, and a toggle whose save
 * fails. They also cover sign-out, the privacy flags brought by the automatic and the Login
 * sign-in, and a first load without rows followed by a resume that loads the dashboard.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.USER;
import cy.brirovex.mobilestore.app.Start;
import cy.brirovex.mobilestore.app.StartMain;
import cy.brirovex.mobilestore.app.menu.QrKodum;
import cy.brirovex.mobilestore.app.user.Account;
import cy.brirovex.mobilestore.app.user.Login;

public class TabProfileTest extends JobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // As StartMain leaves it; the app-settings link reads it.
        StartMain.pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
    }

    /** Main's fourth tab: ParentProfile hosts TabProfile, which loads the dashboard. */
    private View openDashboard() {
        ParentProfile group = Robolectric.buildActivity(ParentProfile.class).setup().get();
        // Screen4a is the tab's id in ParentProfile's LocalActivityManager, and the tab is reached
        // through that manager.
        Activity tab = group.getLocalActivityManager().getActivity("Screen4a");
        // tv_puan exists only once the dashboard layout is shown, so its presence marks the end of
        // the first load.
        waitFor(() -> tab.findViewById(R.id.tv_puan) != null);
        return tab.getWindow().getDecorView();
    }

    private USER storedUser() {
        // Read fresh on each call so that waits see later commits. With no stored USER, the null
        // string makes Gson return null.
        return new Gson().fromJson(app.getSharedPreferences("myPrefs", 0).getString("USER", null), USER.class);
    }

    @Test
    public void dashboardShowsServerCountsAndOpensEachScreen() {
        signIn("1");
        View root = openDashboard();

        assertEquals("Ahmet Yılmaz", text(root, R.id.tv_name));
        assertEquals("2", text(root, R.id.tv_arkadas));
        assertEquals("12", text(root, R.id.tv_check));
        // The load in onCreate shows the points, and the refresh that onResume starts after it shows them again.
        waitFor(() -> "Puan: 45.50".equals(text(root, R.id.tv_puan)));
        // One incoming request, two unread chats and two notifications, matching the data the
        // other tests use for user 1.
        assertEquals("1", text(root, R.id.badge_gelen));
        assertEquals("2", text(root, R.id.badge_sohbet));
        assertEquals("2", text(root, R.id.badge_bildirim));
        // For this user, iv_letter is shown and iv_photo is taken out of layout.
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_letter).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.iv_photo).getVisibility());

        // Each pair holds a clickable view id and the activity class it must start. The loop
        // checks one started intent per click, in order, so an extra or missing launch shifts
        // every later check.
        Object[][] links = {{R.id.lay_arkadas, Arkadaslar.class}, {R.id.lay_sohbet, ChatMenu.class},
                {R.id.lay_gelen, GelenTalepler.class}, {R.id.lay_giden, GonderilenTalepler.class},
                {R.id.lay_bildirimler, Bildirimler.class}, {R.id.lay_engel, Engellenenler.class},
                {R.id.lay_qr, QrKodum.class}, {R.id.lay_oneri, Oneri.class}, {R.id.lay_yardim, Yardim.class},
                {R.id.top_right, Account.class}};
        for (Object[] link : links) {
            root.findViewById((Integer) link[0]).performClick();
            assertEquals(((Class<?>) link[1]).getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        root.findViewById(R.id.lay_uygulama).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI is "package:" followed by the application's package name.
        assertEquals("package:cy.brirovex.mobilestore", settings.getDataString());

        // Yardim is built on its own only to check that top_left closes it.
        Yardim help = Robolectric.buildActivity(Yardim.class).setup().get();
        help.findViewById(R.id.top_left).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void privacyTogglesAreSavedOnServerAndInStoredUser() {
        // User 3 starts with the profile toggle off and the chat toggle on.
        signIn("3");
        View root = openDashboard();
        ToggleButton profile = (ToggleButton) root.findViewById(R.id.tb_profile);
        ToggleButton chat = (ToggleButton) root.findViewById(R.id.tb_chat);
        assertFalse(profile.isChecked());
        assertTrue(chat.isChecked());

        profile.performClick();
        // Each click is followed by a wait on the stored copy, so the two saves never overlap.
        waitFor(() -> "1".equals(storedUser().getProfile()));
        chat.performClick();
        waitFor(() -> "0".equals(storedUser().getChat()));

        assertTrue(profile.isChecked());
        assertFalse(chat.isChecked());
        assertEquals("1", server.userField("3", "profile"));
        assertEquals("0", server.userField("3", "chat"));
        // The in-memory StartMain.main_user follows the stored copy.
        assertEquals("1", StartMain.main_user.getProfile());
    }

    @Test
    public void failedToggleSaveTurnsTheToggleBack() {
        // The id is changed on the object signIn returned, after sign-in. The dashboard still
        // loads, and only the toggle's save fails.
        signIn("5").id = "404"; // a stored user the server no longer knows
        View root = openDashboard();
        ToggleButton chat = (ToggleButton) root.findViewById(R.id.tb_chat);

        chat.performClick();
        // The toggle flips as soon as it is clicked, before the server replies. The failed save
        // flips it back.
        assertTrue(chat.isChecked());
        assertEquals("Hata Oluştu ! / Bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...", takeAlert());
        assertFalse(chat.isChecked());
        // Neither the in-memory user nor the stored one keeps the value that failed to save.
        assertEquals("0", StartMain.main_user.getChat());
        assertEquals("0", storedUser().getChat());
    }

    @Test
    public void signOutAsksThenClearsUserAndReturnsToStartMain() {
        signIn("2");
        View root = openDashboard();

        root.findViewById(R.id.lay_cikis).performClick();
        Dialog ask = waitForDialog(d -> d instanceof SweetAlertDialog);
        assertEquals("Hesabınızdan çıkış yapmak istediğinize emin misiniz?",
                text(ask.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.content_text));
        // Cancelling leaves the same user signed in and starts no activity.
        ask.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertEquals("2", StartMain.main_user.id);
        assertNull(shadowOf(app).peekNextStartedActivity());

        root.findViewById(R.id.lay_cikis).performClick();
        waitForDialog(d -> d instanceof SweetAlertDialog).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartMain.class.getName(), start.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK removes the existing task's activities before StartMain starts.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(StartMain.main_user);
        // The USER entry is removed from preferences, not only from memory.
        assertNull(app.getSharedPreferences("myPrefs", 0).getString("USER", null));
    }

    @Test
    public void signInsKeepTheServersPrivacyFlags() {
        // The chat was closed on another device; the launch's automatic sign-in brings the flag.
        USER stored = signIn("3");
        // The stored copy says chat is off, while the server still has it on.
        stored.setChat("0");
        StartMain.e.putString("USER", new Gson().toJson(stored)).commit();
        Activity launch = Robolectric.buildActivity(StartMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The launch goes on to Start, and the automatic sign-in replaces the stored chat flag
        // with the server's "1".
        assertEquals(Start.class.getName(), waitForStarted(launch).getComponent().getClassName());
        assertEquals("1", storedUser().getChat());

        // Signing in on the Login screen.
        StartMain.main_user = null;
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mail)).setText("zeynep@example.com");
        ((EditText) login.findViewById(R.id.et_pass)).setText("zeynep123");
        login.findViewById(R.id.btn_giris).performClick();
        // Login finishes after a successful sign-in. The server's profile flag "1" then appears on
        // main_user and on the dashboard toggle.
        waitFor(login::isFinishing);
        assertEquals("1", StartMain.main_user.getProfile());
        assertTrue(((ToggleButton) openDashboard().findViewById(R.id.tb_profile)).isChecked());
    }

    @Test
    public void firstLoadWithoutRowsShowsRefreshAndAResumeLoadsTheDashboard() {
        signIn("1");
        // Only this dashboard call answers with no rows, so the first load ends in the refresh
        // view with an error alert.
        server.answer("/account_panel/get_nof_follower.php", NO_ROWS);
        ActivityController<ParentProfile> group = Robolectric.buildActivity(ParentProfile.class).setup();
        Activity tab = group.get().getLocalActivityManager().getActivity("Screen4a");
        waitFor(() -> tab.findViewById(R.id.refresh) != null);
        assertEquals("Hata Oluştu ! / Bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...", takeAlert());

        server.reset(); // the server answers again; the user leaves the app and comes back
        group.pause().resume();
        // tv_arkadas appears once the resume has loaded the dashboard in place of the refresh
        // view.
        waitFor(() -> tab.findViewById(R.id.tv_arkadas) != null);
        assertEquals("2", text(tab.getWindow().getDecorView(), R.id.tv_arkadas));
    }
}
