/*
 * Tests ArkadasBul, the people search: it signs in, reads the shown list through ArkadaslarTest's
 * helpers, and checks the name filter, the gender dialog, sending a request from a row, and the
 * retry after the server is stopped. Rows are read by their tv_name texts joined with ", ", so
 * each assertion checks names and order together.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.brirovex.gaziantep.bellapaiscafe.app.profile.ArkadaslarTest.row;
import static tr.brirovex.gaziantep.bellapaiscafe.app.profile.ArkadaslarTest.shownList;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.StubServer;
import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;

public class ArkadasBulTest extends JobTest {

    /**
     * Builds the rows first, then joins the names; an empty list gives "".
     */
    private static String names(ListView list) {
        shadowOf(list).populateItems();
        String s = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            s += (i > 0 ? ", " : "") + text(list.getChildAt(i), R.id.tv_name);
        }
        return s;
    }

    @Test
    public void resultsNameFilterAndGenderFilter() {
        signIn("1");
        ArkadasBul a = Robolectric.buildActivity(ArkadasBul.class).setup().get();
        ListView list = shownList(a);
        assertEquals("Selin Aydın, Burak Koç, Deniz Yıldız", names(list));
        TextView search = (TextView) a.findViewById(R.id.etAra);
        // "SE" keeps only Selin Aydın, so the filter ignores case.
        search.setText("SE");
        assertEquals("Selin Aydın", names(list));
        search.setText("xyz");
        // A filter with no match shows the empty-list view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_list_view).getVisibility());
        search.setText("");
        // Clearing the filter brings back all three results.
        assertEquals(3, list.getAdapter().getCount());

        a.findViewById(R.id.top_right).performClick();
        Dialog genders = waitForDialog(d -> d.findViewById(R.id.lv_gender) != null);
        ListView options = (ListView) genders.findViewById(R.id.lv_gender);
        shadowOf(options).populateItems();
        assertEquals("Bayan", text(options.getChildAt(0), R.id.tv_gender));
        ListAdapter before = list.getAdapter();
        options.getChildAt(0).performClick();
        // Choosing a gender replaces the list's adapter, so the test waits for a new adapter
        // rather than for fresh rows.
        waitFor(() -> list.getAdapter() != before);
        assertEquals("Selin Aydın, Deniz Yıldız", names(list));
        assertFalse(genders.isShowing());
    }

    @Test
    public void sentRequestLeavesTheListAndReachesTheOtherUser() {
        signIn("9");
        ArkadasBul a = Robolectric.buildActivity(ArkadasBul.class).setup().get();
        ListView list = shownList(a);
        // User 9 sends Ahmet Yılmaz a request from the row's chat area; the row then leaves the
        // list.
        row(list, "Ahmet Yılmaz").findViewById(R.id.lay_chat).performClick();
        assertEquals("İşlem Başarılı ! / Arkadaşlık isteğiniz gönderildi.", takeAlert());
        assertEquals(-1, names(list).indexOf("Ahmet"));
        assertEquals("0", server.requestStatus("9", "1"));
        // The push text is "friend[#]" followed by the sender's name and message, with the sender
        // here being user 9.
        assertEquals("[friend[#]Burak Koç size arkadaşlık isteği gönderdi.]", server.takePushes("1").toString());

        signIn("1");
        GelenTalepler in = Robolectric.buildActivity(GelenTalepler.class).setup().get();
        // User 1's incoming requests now list Burak Koç after the earlier one from Elif Şahin.
        assertEquals("Elif Şahin", text(shownList(in).getChildAt(0), R.id.tv_name));
        assertEquals("Burak Koç", text(shownList(in).getChildAt(1), R.id.tv_name));
    }

    @Test
    public void requestSentWhileFilteredKeepsTheHiddenRows() {
        signIn("1");
        ArkadasBul a = Robolectric.buildActivity(ArkadasBul.class).setup().get();
        ListView list = shownList(a);
        TextView search = (TextView) a.findViewById(R.id.etAra);
        search.setText("SE");
        assertEquals("Selin Aydın", names(list));
        // Sending while filtered removes only Selin Aydın; clearing the filter shows the other two
        // rows.
        list.getChildAt(0).findViewById(R.id.lay_chat).performClick();
        assertEquals("İşlem Başarılı ! / Arkadaşlık isteğiniz gönderildi.", takeAlert());
        search.setText("");
        assertEquals("Burak Koç, Deniz Yıldız", names(list));
    }

    @Test
    public void requestWhoseReplyHasNoRowsFailsAndKeepsTheRow() {
        signIn("9");
        ArkadasBul a = Robolectric.buildActivity(ArkadasBul.class).setup().get();
        ListView list = shownList(a);
        // The send gets a reply with no rows, which gives the connection error and keeps the row.
        server.answer("/send_friend_request.php", NO_ROWS);
        row(list, "Ahmet Yılmaz").findViewById(R.id.lay_chat).performClick();
        assertEquals("Hata Oluştu ! / Bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...", takeAlert());
        assertTrue(names(list).contains("Ahmet Yılmaz"));
    }

    @Test
    public void retryAfterOfflineShowsTheResults() {
        signIn("1");
        // With the server stopped, loading fails and the retry button appears.
        server.stop();
        ArkadasBul a = Robolectric.buildActivity(ArkadasBul.class).setup().get();
        try {
            waitFor(() -> a.findViewById(R.id.refresh) != null);
        } finally {
            // Restarts the server even if the wait fails, so the retry and later tests have a
            // server to reach.
            server = StubServer.start();
        }
        assertEquals("Bağlantı Hatası ! / Bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...", takeAlert());
        // Retry reloads from the restarted server and shows all three results.
        a.findViewById(R.id.refresh).performClick();
        assertEquals(3, shownList(a).getAdapter().getCount());
    }
}
