package cy.brirovex.mobilestore;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import backend.StubServer;
import cy.brirovex.mobilestore.app.Main;
import cy.brirovex.mobilestore.app.Start;
import cy.brirovex.mobilestore.app.StartMain;
import tr.brirovex.classes.Branches;

/**
 * Base of the job tests: the backend stand-in runs in-process (fresh seed state per test), the
 * device has its permissions and a location, and the helpers wait for the app's AsyncTasks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobTest.ShadowGroupChild.class, JobTest.ShadowChildGroup.class, JobTest.ShadowMain.class})
public abstract class JobTest {

    protected static StubServer server;

    /** A well-formed reply with no row in it, for server.answer. */
    protected static final String NO_ROWS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows></rows>";

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Before
    public void resetState() {
        server.reset();
        StartMain.main_user = null;
        StartMain.selected_chat_item = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        setLocation(35.175, 33.362);
        // Robolectric's MediaPlayer needs to be told the raw sounds' length before create() works.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The tab groups' LocalActivityManager: its SDK-sandbox check needs a system context Robolectric lacks.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    /** A tab group's child (ParentMenu, ParentProfile...) gets the parent its LocalActivityManager attached. */
    @Implements(Activity.class)
    public static class ShadowGroupChild extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        @Override
        protected Activity getParent() {
            Activity parent = super.getParent();
            return parent != null ? parent : ReflectionHelpers.getField(real, "mParent");
        }
    }

    /** The same for a child that is itself a group (Menu inside ParentMenu). */
    @Implements(ActivityGroup.class)
    public static class ShadowChildGroup extends ShadowGroupChild {
    }

    /** Main's getTabHost() is its layout's TabHost (Robolectric's own shadow answers a new, empty one). */
    @Implements(TabActivity.class)
    public static class ShadowMain extends ShadowChildGroup {
    }

    protected static void setLocation(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, l);
        }
    }

    /** Stores a seed user as the signed-in user, as StartMain and Login leave it. */
    protected static USER signIn(String id) {
        USER u = new USER(id, server.userField(id, "name"), server.userField(id, "surname"),
                server.userField(id, "email"), server.userField(id, "phone"), server.userField(id, "city"),
                server.userField(id, "password"), server.userField(id, "photo"));
        u.setProfile(server.userField(id, "profile"));
        u.setChat(server.userField(id, "chat"));
        StartMain.e = RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit();
        StartMain.e.putString("USER", new Gson().toJson(u)).putString("welcome", "no").commit();
        StartMain.main_user = u;
        return u;
    }

    /**
     * Runs Main as Start leaves it (branch 3 chosen; sign in first) up to its four tabs and builds the
     * screen of tab index, which Robolectric's TabHost does not start itself.
     */
    protected static Activity openTab(int index) {
        Start.selected_branch = new Branches("3", "Dereboyu", "Lefkoşa", "Dereboyu Cad. No:48, Lefkoşa", "(392) 228 33 44",
                "(392) 228 33 45", "(392) 228 33 46", "dereboyu@example.com", "35.1880", "33.3560", "20", "", "", "", "");
        Start.subeId = "3";
        Main.mTabHost = null;
        Robolectric.buildActivity(Main.class).setup();
        waitFor(() -> Main.mTabHost != null && Main.mTabHost.getCurrentTabTag() != null);
        Main.mTabHost.setCurrentTab(index);
        Intent tab = shadowOf(shadowOf(Main.mTabHost).getCurrentTabSpec()).getContentAsIntent();
        try {
            return Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks work on real threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static Intent waitForStarted(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The latest shown dialog that matches (the app shows progress dialogs in between). */
    protected static Dialog waitForDialog(java.util.function.Predicate<Dialog> match) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && match.test(d)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for a SweetAlertDialog, dismisses it and returns "title / text". */
    protected static String takeAlert() {
        Dialog d = waitForDialog(x -> x instanceof SweetAlertDialog);
        String shown = text(d.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.title_text) + " / "
                + text(d.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.content_text);
        d.dismiss();
        return shown;
    }

    /** Posts to a backend endpoint as another user's device would (param1.. Base64-encoded, as the app sends them). */
    protected static String post(String endpoint, String... params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i++) {
            body.append(i == 0 ? "" : "&").append("param").append(i + 1).append('=').append(URLEncoder.encode(
                    Base64.getEncoder().encodeToString(params[i].getBytes(StandardCharsets.UTF_8)), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(MyApplication.path + endpoint).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
