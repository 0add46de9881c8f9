/*
 * Tests the blocked-users screen Engellenenler. User 6 has two blocked users; each lay_reddet
 * click unblocks one on the server and drops its row, until the empty view shows. User 5 has none.
 * open signs in, builds the screen and lays out its rows so tests can read children by position.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;

public class EngellenenlerTest extends JobTest {

    private ListView open(String userId) {
        signIn(userId);
        Engellenenler screen = Robolectric.buildActivity(Engellenenler.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.list) != null);
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Laid-out children go stale when the adapter shrinks, so tests call populateItems again
        // after each removal.
        shadowOf(list).populateItems();
        return list;
    }

    private static View emptyView(ListView list) {
        // Looked up through the list's root view, since the test holds the list and not the
        // activity.
        return list.getRootView().findViewById(R.id.empty_list_view);
    }

    @Test
    public void blockedUsersAreListedAndUnblocked() {
        ListView list = open("6");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Burak Koç", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("07.05.2024 10:30", text(list.getChildAt(0), R.id.tv_date));
        assertEquals("Deniz Yıldız", text(list.getChildAt(1), R.id.tv_name));

        // Unblocking the first row, user 9, leaves user 10 blocked. After a new layout, the second
        // name moves to position 0.
        list.getChildAt(0).findViewById(R.id.lay_reddet).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertFalse(server.isBlocked("6", "9"));
        assertTrue(server.isBlocked("6", "10"));
        assertEquals("Deniz Yıldız", text(list.getChildAt(0), R.id.tv_name));

        list.getChildAt(0).findViewById(R.id.lay_reddet).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertFalse(server.isBlocked("6", "10"));
        // After the last unblock the adapter is empty and the empty view is shown in place of
        // rows.
        assertEquals(View.VISIBLE, emptyView(list).getVisibility());
    }

    @Test
    public void noBlockedUsersShowsTheEmptyList() {
        ListView list = open("5");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, emptyView(list).getVisibility());
    }
}
