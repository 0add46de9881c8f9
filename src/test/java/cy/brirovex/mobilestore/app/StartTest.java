/*
 * Robolectric tests for the branch-choice screen Start and its detail screen StartDetay.
 * branches() returns a signed-in Start only once its main layout is visible. rows() and map() read
 * the branch list and the map markers, and map() also serves StartDetay. The tests cover the first
 * branch with its marker and the choice that opens Main, a row's detail screen, an empty server
 * reply, and offline retry. Choosing a branch writes static fields of Start (subeId, siparisTutar,
 * selected_branch), and the tests assert on them directly.
 */
package cy.brirovex.mobilestore.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;

public class StartTest extends JobTest {

    /**
     * signIn runs before the activity is built. setup() takes Start through create, start and
     * resume. The waitFor condition on layMain keeps callers from reading views before the
     * branches are on screen.
     */
    private static Start branches() {
        signIn("1");
        Start s = Robolectric.buildActivity(Start.class).setup().get();
        waitFor(() -> s.findViewById(R.id.layMain).getVisibility() == View.VISIBLE);
        return s;
    }

    /**
     * Builds one "name, city" string per child of llSubeler, in child order. Comparing whole lists
     * therefore checks both the content and the order of the rows.
     */
    private static List<String> rows(Start s) {
        ViewGroup list = (ViewGroup) s.findViewById(R.id.llSubeler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tv_sube_adi) + ", " + text(list.getChildAt(i), R.id.tv_sehir));
        }
        return names;
    }

    /**
     * Casts the fragment with id haritafragment1 to SupportMapFragment. If the layout has no such
     * fragment, findFragmentById returns null and getMap throws a NullPointerException.
     */
    static GoogleMap map(android.support.v4.app.FragmentActivity a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.haritafragment1)).getMap();
    }

    @Test
    public void nearestBranchIsShownWithAMarkerAndChoosingItOpensMain() {
        Start s = branches();

        View root = s.getWindow().getDecorView();
        assertEquals("Surlariçi", text(root, R.id.tv_sube_adi));
        assertEquals("Arasta Sok. No:3, Lefkoşa", text(root, R.id.tv_adres));
        assertEquals("Lefkoşa", text(root, R.id.tv_il));
        // The first row matches the branch in the top card, and four more follow in this exact
        // order; the other tests index rows by this order.
        assertEquals(List.of("Surlariçi, Lefkoşa", "Dereboyu, Lefkoşa", "Gönyeli, Lefkoşa", "Girne Limanı, Girne",
                "Gazimağusa, Gazimağusa"), rows(s));
        // The top card's branch is the first marker. Its title joins the name and the city with a
        // newline, and the latitude is compared to within 1e-9.
        Marker marker = map(s).getMarkers().get(0);
        assertEquals("Surlariçi\nLefkoşa", marker.getTitle());
        assertEquals(35.176, marker.getPosition().latitude, 1e-9);

        s.findViewById(R.id.btnSubeSec).performClick();
        // Advancing the main looper by two seconds lets any delayed work from the click run before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Main.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // The choice is kept in static fields of Start, so they can be read without a Start
        // instance; "4" and "15" are what the test server sends for this branch.
        assertEquals("4", Start.subeId);
        assertEquals("15", Start.siparisTutar);
        assertTrue(s.isFinishing());
    }

    @Test
    public void aRowOpensItsDetailWhereItCanBeChosenOrLeft() {
        // Child index 3 is the fourth row, "Girne Limanı, Girne", in the order asserted by the
        // first test.
        Start s = branches();
        ((ViewGroup) s.findViewById(R.id.llSubeler)).getChildAt(3).performClick();
        Intent detail = shadowOf(s).getNextStartedActivity();
        assertEquals(StartDetay.class.getName(), detail.getComponent().getClassName());

        // The same intent builds two detail screens: one to test leaving with tv_baska_sube, and a
        // fresh one to test choosing, because the first is finishing.
        StartDetay back = Robolectric.buildActivity(StartDetay.class, detail).setup().get();
        assertEquals("Girne Limanı", text(back.getWindow().getDecorView(), R.id.tv_sube_adi));
        assertEquals("Kordonboyu Cad. No:12, Girne", text(back.getWindow().getDecorView(), R.id.tv_adres));
        assertEquals("Girne Limanı", map(back).getMarkers().get(0).getTitle());
        back.findViewById(R.id.tv_baska_sube).performClick();
        assertTrue(back.isFinishing());

        StartDetay choose = Robolectric.buildActivity(StartDetay.class, detail).setup().get();
        choose.findViewById(R.id.tv_sube_sec).performClick();
        Intent main = shadowOf(choose).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // Main must start with FLAG_ACTIVITY_CLEAR_TASK set, checked by masking the flags.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("1", Start.subeId);
        assertEquals("1", Start.selected_branch.getId());
    }

    @Test
    public void noBranchesFromTheServerShowsTheErrorAndTheRetryLayout() {
        // The branch endpoint now replies with a single short part1 value and no branch data, so
        // the screen must take its error path.
        server.answer("/get_branches_details.php",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><row><part1>Tk8=</part1></row></rows>"); // "NO"
        // branches() would wait for layMain, which this case keeps hidden, so the activity is
        // built directly.
        signIn("1");
        Start s = Robolectric.buildActivity(Start.class).setup().get();

        // An empty reply must show the retry layout and a dialog with a message view, and it must
        // leave layMain hidden.
        waitFor(() -> s.findViewById(R.id.layResfresh).getVisibility() == View.VISIBLE);
        waitForDialog(d -> d.findViewById(R.id.message) != null);
        assertEquals(View.GONE, s.findViewById(R.id.layMain).getVisibility());
    }

    @Test
    public void aLocationOnTheEquatorStillShowsTheBranches() {
        // A latitude of exactly zero must still count as a location and list all five branches.
        setLocation(0.0, 33.362);
        assertEquals(5, rows(branches()).size());
    }

    @Test
    public void offlineShowsTheRetryLayoutAndATapLoadsTheBranches() {
        signIn("1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is saved before it is cleared, so that it can be restored before
        // the retry tap.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Start s = Robolectric.buildActivity(Start.class).setup().get();

        View retry = s.findViewById(R.id.layResfresh);
        assertEquals(View.VISIBLE, retry.getVisibility());
        View dialog = waitForDialog(d -> d.findViewById(R.id.message) != null).getWindow().getDecorView();
        // The offline dialog must show string resource s17.
        assertEquals(s.getString(R.string.s17), ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network restored, a tap on the retry layout must load the branches, show
        // layMain, hide the retry layout and list all five rows.
        retry.performClick();
        waitFor(() -> s.findViewById(R.id.layMain).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(5, rows(s).size());
    }
}
