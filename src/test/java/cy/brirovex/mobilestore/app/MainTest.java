/*
 * Drives Main's home-screen paths against the in-process server, which is reseeded before each
 * test: branch contacts and home data building four tabs with a profile badge, a maintenance text,
 * a special-day ad, a survey, a gift dialog, an empty badge count and an unknown branch with
 * retry. Each test calls open to sign a seed user in and pick a branch, then polls the main looper
 * until the expected view, dialog or started activity appears. Screens that return a result,
 * SelfAd and Survey, are built on their own, and their result is handed back to Main with
 * receiveResult before the tabs are expected.
 */
package cy.brirovex.mobilestore.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabHost;

import cy.brirovex.mobilestore.GCMIntentService;
import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.Register;

/**
 * ShadowTabWidgetHost is applied on top of JobTest's shadows so that Main's tab count and profile
 * badge lookup see the indicators inside the TabWidget.
 */
@Config(shadows = MainTest.ShadowTabWidgetHost.class)
public class MainTest extends JobTest {

    /** Robolectric's TabHost adds the tab indicators to itself; the real one adds them to its TabWidget, where Main finds the badge. */
    @Implements(TabHost.class)
    public static class ShadowTabWidgetHost extends ShadowTabHost {
        @Implementation
        @Override
        public void addTab(TabHost.TabSpec spec) {
            // The superclass attaches the indicator to the host. It must be detached before it is
            // re-added, because a View may have only one parent and addView would throw
            // IllegalStateException otherwise.
            super.addTab(spec);
            View indicator = shadowOf(spec).getIndicatorAsView();
            ((ViewGroup) indicator.getParent()).removeView(indicator);
            getTabWidget().addView(indicator);
        }
    }

    /**
     * Start.subeId is set before the activity is built because Main reads it on its first load;
     * branch "99" in unknownBranchShowsTheErrorAndRefreshRetries already fails at that point.
     */
    private static Main open(String userId, String branchId) {
        signIn(userId);
        Start.subeId = branchId;
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /**
     * Main shows layMain only once the tabs exist, so its visibility is the readiness signal the
     * tests poll on.
     */
    private static boolean tabsBuilt(Main m) {
        View tabs = m.findViewById(R.id.layMain);
        return tabs != null && tabs.getVisibility() == View.VISIBLE;
    }

    /**
     * The test peeks while polling and takes the entry only once it exists, so the recorded start
     * is consumed exactly once.
     */
    private static ShadowActivity.IntentForResult waitForResultStart(Main m) {
        waitFor(() -> shadowOf((Activity) m).peekNextStartedActivityForResult() != null);
        return shadowOf((Activity) m).getNextStartedActivityForResult();
    }

    @Test
    public void branchContactsAndHomeDataBuildTheTabsWithBadgeAndPushRegistrationReachesTheServer() {
        Main m = open("1", "4");
        waitFor(() -> tabsBuilt(m));

        // These values come from branch "4" of the seed data. The badge text "5" is user "1"'s
        // count from the home data.
        assertEquals("Surlariçi", Main.subeAdi);
        assertEquals("(392) 227 55 67", Main.conTel2);
        assertArrayEquals(new String[] {"35.1760", "33.3630"}, Main.conKoor);
        assertEquals(3, Main.menuItems.size());
        assertEquals("Brownie", Main.menuItems3.get(1).getName());
        TabHost tabs = Main.mTabHost;
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertEquals("5", Main.profileBadge.getText().toString());
        assertEquals(View.VISIBLE, Main.profileBadge.getVisibility());

        Intent register = waitForStarted(m);
        assertEquals(Register.class.getName(), register.getComponent().getClassName());
        Register r = Robolectric.buildActivity(Register.class, register).create().get();
        assertTrue(r.isFinishing());
        // Robolectric only records started services, so the intent Register left behind is run
        // through GCMIntentService by hand.
        Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, delivered).create().startCommand(0, 1);
        String regId = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
        // The first wait proves that user "1"'s registration id reached the server. The second
        // proves that the app then marked itself as registered on the server.
        waitFor(() -> regId.equals(server.regIdOf("1")));
        waitFor(() -> GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void maintenanceTextShowsTheMaintenanceViewInsteadOfTheTabs() {
        server.set("home_maintenance", "Şubemiz bugün bakım nedeniyle kapalıdır.");
        Main m = open("1", "4");
        waitFor(() -> m.findViewById(R.id.layMaintenance).getVisibility() == View.VISIBLE);

        assertEquals("Şubemiz bugün bakım nedeniyle kapalıdır.", text(m.getWindow().getDecorView(), R.id.tv_bakim));
        assertEquals(View.GONE, m.findViewById(R.id.layMain).getVisibility());
        m.findViewById(R.id.txtCikis).performClick();
        assertTrue(m.isFinishing());
    }

    @Test
    public void specialDayOpensSelfAdThenTheTabs() {
        // The value is "title[#]message". SelfAd shows the two halves split at "[#]", as the
        // asserts on tv_baslik and tv_mesaj check.
        server.set("special_day", "Anneler Günü[#]Bugün tüm tatlılarda %20 indirim!");
        Main m = open("1", "4");
        ShadowActivity.IntentForResult ad = waitForResultStart(m);
        assertEquals(SelfAd.class.getName(), ad.intent.getComponent().getClassName());
        assertEquals(101, ad.requestCode);

        SelfAd s = Robolectric.buildActivity(SelfAd.class, ad.intent).setup().get();
        assertEquals("Anneler Günü", text(s.getWindow().getDecorView(), R.id.tv_baslik));
        assertEquals("Bugün tüm tatlılarda %20 indirim!", text(s.getWindow().getDecorView(), R.id.tv_mesaj));
        s.findViewById(R.id.btn_kapat).performClick();
        assertTrue(s.isFinishing());

        // The tabs are built only after SelfAd's result reaches Main, so Main never gets past the
        // ad without this call.
        shadowOf((Activity) m).receiveResult(ad.intent, shadowOf(s).getResultCode(), null);
        waitFor(() -> tabsBuilt(m));
    }

    @Test
    public void surveyOpensOnceThenTheTabs() {
        server.set("survey", "http://www.app-server.example/MOBILESTORE/mobil/anket/1");
        Main m = open("1", "4");
        ShadowActivity.IntentForResult survey = waitForResultStart(m);
        assertEquals(Survey.class.getName(), survey.intent.getComponent().getClassName());
        assertEquals(5, survey.requestCode);
        assertEquals("http://www.app-server.example/MOBILESTORE/mobil/anket/1", survey.intent.getStringExtra("link"));

        Survey s = Robolectric.buildActivity(Survey.class, survey.intent).setup().get();
        s.findViewById(R.id.btn_kapat).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

        shadowOf((Activity) m).receiveResult(survey.intent, Activity.RESULT_OK, null);
        waitFor(() -> tabsBuilt(m));
        // The plain start that follows the tabs is Register, the same push-registration step the
        // first test follows.
        assertEquals(Register.class.getName(), shadowOf((Activity) m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void giftDialogShowsTheGiftThenTheTabsWithoutBadgeWhenNothingIsNew() {
        server.set("gift", "1[#]Doğum gününüz kutlu olsun, kahveniz bizden!");
        Main m = open("10", "4");
        Dialog gift = waitForDialog(d -> d.findViewById(R.id.tvGift) != null);

        assertEquals("Doğum gününüz kutlu olsun, kahveniz bizden!", text(gift.getWindow().getDecorView(), R.id.tvGift));
        gift.findViewById(R.id.btnOk).performClick();
        // No wait is needed here: the tabs are already built when the gift's OK click returns.
        assertTrue(tabsBuilt(m));
        assertEquals(View.GONE, Main.profileBadge.getVisibility());
    }

    @Test
    public void homeDataWithAnEmptyBadgeCountBuildsTheTabsWithoutBadge() {
        // The reply's single row has an empty part15. This hides the badge instead of failing the
        // home load.
        server.answer("/get_category.php", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><row><part15></part15></row></rows>");
        Main m = open("1", "4");
        waitFor(() -> tabsBuilt(m));
        assertEquals(View.GONE, Main.profileBadge.getVisibility());
    }

    @Test
    public void unknownBranchShowsTheErrorAndRefreshRetries() {
        Main m = open("1", "99");
        View refresh = m.findViewById(R.id.layResfresh);
        waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        waitForDialog(d -> d.findViewById(R.id.message) != null);

        // Switching to a known branch before the refresh click shows that the retry reads
        // Start.subeId again.
        Start.subeId = "4";
        refresh.performClick();
        waitFor(() -> tabsBuilt(m));
        assertEquals("Surlariçi", Main.subeAdi);
    }
}
