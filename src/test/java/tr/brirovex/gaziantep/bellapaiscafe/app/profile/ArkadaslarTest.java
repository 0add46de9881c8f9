/*
 * Drives the friends-list screen Arkadaslar under Robolectric. Each test signs a user in by id,
 * builds the screen, and checks the rows bound from the server. It also checks the switch between
 * tabs to the empty view, and which activity each row, chat area and button starts. The three
 * static helpers are reused by the other profile tests: shownList waits for the bound list and
 * lays out its rows, row finds a row by its name text, and started reads the class of the next
 * started activity.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.StartMain;
import tr.brirovex.gaziantep.bellapaiscafe.app.friends.FriendsMain;

public class ArkadaslarTest extends JobTest {

    /** The screen's list once its fetch has bound it, with its rows laid out. */
    public static ListView shownList(Activity a) {
        // Both the view and its adapter are checked because the list can exist before its fetch
        // binds an adapter.
        waitFor(() -> a.findViewById(R.id.list) != null && ((ListView) a.findViewById(R.id.list)).getAdapter() != null);
        ListView list = (ListView) a.findViewById(R.id.list);
        // A Robolectric ListView has no child views until it is laid out. populateItems creates
        // them so that getChildCount and getChildAt return rows.
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Searches only laid-out children, so shownList must run first. When no row's tv_name matches,
     * it fails the test instead of returning null.
     */
    public static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tv_name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    public static String started(Activity a) {
        // Takes the next started intent off the queue, so successive calls check successive
        // launches in order. It throws a NullPointerException if nothing was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void friendsListOpensProfileChatAndTheFinders() {
        // User 1 has two friends on the server: the first has an unread badge of 2 and the second
        // has chat disabled.
        signIn("1");
        Arkadaslar a = Robolectric.buildActivity(Arkadaslar.class).setup().get();
        ListView list = shownList(a);
        assertEquals(2, list.getChildCount());
        View ayse = list.getChildAt(0), mehmet = list.getChildAt(1);
        assertEquals("Ayşe Demir", text(ayse, R.id.tv_name));
        assertEquals("Lefkoşa,3 arkadaş", text(ayse, R.id.tv_date));
        assertEquals("2", text(ayse, R.id.tv_badge));
        // A friend with no unread messages has the badge taken out of layout with GONE rather than
        // left blank.
        assertEquals(View.GONE, mehmet.findViewById(R.id.tv_badge).getVisibility());
        assertFalse(mehmet.findViewById(R.id.lay_chat).isEnabled()); // Mehmet closed his chat

        // the stand-in lists every friend under the first tab
        a.findViewById(R.id.lay_out).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_list_view).getVisibility());
        a.findViewById(R.id.lay_mekan).performClick();
        list = shownList(a);

        // A row tap stores the row's item in Arkadaslar.selected_item before starting Profile. The
        // chat area stores it in StartMain.selected_chat_item instead.
        list.getChildAt(0).performClick();
        assertEquals(Profile.class.getName(), started(a));
        assertEquals("2", Arkadaslar.selected_item.getId());
        list.getChildAt(0).findViewById(R.id.lay_chat).performClick();
        assertEquals(Chat.class.getName(), started(a));
        assertEquals("2", StartMain.selected_chat_item.getId());
        a.findViewById(R.id.btn1).performClick();
        assertEquals(ArkadasBul.class.getName(), started(a));
        a.findViewById(R.id.btn2).performClick();
        assertEquals(FriendsMain.class.getName(), started(a));
    }

    @Test
    public void userWithoutFriendsSeesTheEmptyText() {
        // User 10 has no friends, so an adapter is still bound, with zero rows, and the empty view
        // shows.
        signIn("10");
        Arkadaslar a = Robolectric.buildActivity(Arkadaslar.class).setup().get();
        assertEquals(0, shownList(a).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_list_view).getVisibility());
    }
}
