/*
 * Tests FriendsMain, which shows random people in rows of bubbles: the rows are built, a bubble is
 * tapped, the confirmation dialog accepted, and the alert, the server's request status and the
 * pushes queued for the other user are checked. The remaining tests have the stub server answer a
 * request with no rows, and check the error alert or the empty list that results.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.skyfishjy.library.RippleBackground;

import org.junit.Test;
import org.robolectric.Robolectric;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;

public class FriendsMainTest extends JobTest {

    /** Taps a person's bubble and confirms the request dialog. */
    private static void sendRequest(View bubble) {
        bubble.performClick();
        Dialog confirm = waitForDialog(d -> d.findViewById(R.id.btn_p) != null);
        assertEquals("Burak Koç adlı kişiye arkadaşlık isteği göndermek istiyor musunuz?",
                text(confirm.getWindow().getDecorView(), R.id.message));
        confirm.findViewById(R.id.btn_p).performClick();
    }

    @Test
    public void peopleShownAndRequestSentOnce() {
        signIn("1");
        FriendsMain a = Robolectric.buildActivity(FriendsMain.class).setup().get();
        // The list view appears only after the people list loads, so the test waits for it.
        waitFor(() -> a.findViewById(R.id.list_view_left) != null);
        ListView list = (ListView) a.findViewById(R.id.list_view_left);
        // Robolectric lays out no list rows on its own, so populateItems builds them before
        // getChildAt.
        shadowOf(list).populateItems();
        assertTrue(((RippleBackground) a.findViewById(R.id.content)).isRippleAnimationRunning());
        // The first row holds the user as "Sen" plus three people in the name, name1 and name2
        // views.
        View row = list.getChildAt(0);
        assertEquals("Sen", text(row, R.id.name4));
        assertEquals("Selin Aydın", text(row, R.id.name));
        assertEquals("Burak Koç", text(row, R.id.name1));
        assertEquals("Deniz Yıldız", text(row, R.id.name2));

        sendRequest(row.findViewById(R.id.gelen1));
        assertEquals("İşlem Başarılı ! / Arkadaşlık isteğiniz gönderildi.", takeAlert());
        // A sent request is stored with status "0", and exactly one push is queued for user 9.
        assertEquals("0", server.requestStatus("1", "9"));
        assertEquals(1, server.takePushes("9").size());

        // the bubble stays: a second request is refused with the server's reason
        sendRequest(row.findViewById(R.id.gelen1));
        assertEquals("Hata Oluştu ! / Bu kişiye daha önce istek gönderdiniz.", takeAlert());
    }

    @Test
    public void requestWhoseReplyHasNoRowsIsNotReportedSent() {
        signIn("1");
        FriendsMain a = Robolectric.buildActivity(FriendsMain.class).setup().get();
        waitFor(() -> a.findViewById(R.id.list_view_left) != null);
        ListView list = (ListView) a.findViewById(R.id.list_view_left);
        shadowOf(list).populateItems();
        // The send request now gets a reply with no rows, which is reported as a connection error.
        server.answer("/send_friend_request.php", NO_ROWS);
        sendRequest(list.getChildAt(0).findViewById(R.id.gelen1));
        assertEquals("Hata Oluştu ! / Bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...", takeAlert());
    }

    @Test
    public void listReplyWithNoRowsShowsNoPeople() {
        signIn("1");
        server.answer("/get_random_people_list.php", NO_ROWS);
        FriendsMain a = Robolectric.buildActivity(FriendsMain.class).setup().get();
        // Waits for either the list or the retry button, whichever the screen shows, then checks
        // that the list has no items.
        waitFor(() -> a.findViewById(R.id.list_view_left) != null || a.findViewById(R.id.refresh) != null);
        assertEquals(0, ((ListView) a.findViewById(R.id.list_view_left)).getAdapter().getCount());
    }
}
