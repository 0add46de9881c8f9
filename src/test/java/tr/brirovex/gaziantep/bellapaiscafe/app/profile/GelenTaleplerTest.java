/*
 * Tests the incoming friend-request screens GelenTalepler and GelenTalepler2. Accepting makes both
 * users friends and sends the sender a push, and rejecting sets a status on the request. Answering
 * a request that another screen already answered, or getting a reply that cannot be read, shows an
 * error and keeps the row. A reload after the list empties shows an empty list, not a refresh
 * view. The tests rely on ArkadaslarTest.shownList to wait for and lay out each list.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tr.brirovex.gaziantep.bellapaiscafe.app.profile.ArkadaslarTest.shownList;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;

public class GelenTaleplerTest extends JobTest {

    @Test
    public void acceptMakesFriendsAndRejectMarksTheRequest() {
        signIn("1");
        GelenTalepler a = Robolectric.buildActivity(GelenTalepler.class).setup().get();
        ListView list = shownList(a);
        assertEquals("Elif Şahin", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("10.05.2024 18:20", text(list.getChildAt(0), R.id.tv_date));
        // lay_kabul accepts. The request from user 4 is user 1's only one, so the list becomes
        // empty.
        list.getChildAt(0).findViewById(R.id.lay_kabul).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(server.areFriends("1", "4"));
        // The push to user 4 names the accepting user.
        assertEquals("[Ahmet Yılmaz arkadaşlık isteğinizi kabul etti.]", server.takePushes("4").toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_list_view).getVisibility());

        signIn("2");
        GelenTalepler b = Robolectric.buildActivity(GelenTalepler.class).setup().get();
        ListView list2 = shownList(b);
        assertEquals("Can Öztürk", text(list2.getChildAt(0), R.id.tv_name));
        // lay_red rejects. The server keeps the request with status "2" instead of deleting it.
        list2.getChildAt(0).findViewById(R.id.lay_red).performClick();
        waitFor(() -> list2.getAdapter().getCount() == 0);
        // Arguments run sender first: user 5 sent this request to user 2.
        assertEquals("2", server.requestStatus("5", "2"));
    }

    @Test
    public void answeringARequestAlreadyAnsweredShowsAnError() {
        signIn("1");
        GelenTalepler first = Robolectric.buildActivity(GelenTalepler.class).setup().get();
        // Two screens load the same pending request before either one answers it.
        GelenTalepler second = Robolectric.buildActivity(GelenTalepler.class).setup().get();
        ListView list1 = shownList(first), list2 = shownList(second);
        list1.getChildAt(0).findViewById(R.id.lay_kabul).performClick();
        waitFor(() -> list1.getAdapter().getCount() == 0);
        // This screen answers a request the first screen already accepted. The server refuses, the
        // row stays, and the friendship made by the accept is kept.
        list2.getChildAt(0).findViewById(R.id.lay_red).performClick();
        assertEquals("Hata Oluştu ! / Bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...", takeAlert());
        assertEquals(1, list2.getAdapter().getCount());
        assertTrue(server.areFriends("1", "4"));
    }

    @Test
    public void answerWhoseReplyCannotBeReadFailsAndKeepsTheRow() {
        signIn("1");
        GelenTalepler a = Robolectric.buildActivity(GelenTalepler.class).setup().get();
        ListView list = shownList(a);
        // A plain-text body in place of the XML reply makes the answer count as failed, so the row
        // stays.
        server.answer("/accept_reject_friend_request.php", "Internal Server Error");
        list.getChildAt(0).findViewById(R.id.lay_kabul).performClick();
        assertEquals("Hata Oluştu ! / Bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...", takeAlert());
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Accepts the only request, then comes back to a list reply without rows. */
    private static void reloadWithoutRowsAfterAnAccept(Class<? extends Activity> screen) {
        signIn("1");
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
        ListView list = shownList(c.get());
        list.getChildAt(0).findViewById(R.id.lay_kabul).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // Set after the accept, so only the reload on resume gets the reply without rows.
        server.answer("/get_friend_request.php", NO_ROWS);
        c.pause().resume();
        // Waits for either outcome of the reload, a refresh view or a replaced list, so the
        // asserts below can tell which one occurred.
        waitFor(() -> c.get().findViewById(R.id.refresh) != null || c.get().findViewById(R.id.list) != list);
        // An empty reply on a later load gives an empty list rather than the refresh view.
        assertNull(c.get().findViewById(R.id.refresh));
        assertEquals(0, shownList(c.get()).getAdapter().getCount());
    }

    @Test
    public void reloadWithoutRowsShowsAnEmptyList() {
        reloadWithoutRowsAfterAnAccept(GelenTalepler.class);
    }

    @Test
    public void reloadWithoutRowsShowsAnEmptyListInTheSecondScreen() {
        reloadWithoutRowsAfterAnAccept(GelenTalepler2.class);
    }
}
