/*
 * Tests the sent-requests screen GonderilenTalepler for user 1, who has one request to user 5 and
 * one to user 6. Withdrawing or deleting each one removes it from the server. A second screen
 * loaded earlier then fails with an error when it tries to withdraw a request that is already
 * gone.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static tr.brirovex.gaziantep.bellapaiscafe.app.profile.ArkadaslarTest.row;
import static tr.brirovex.gaziantep.bellapaiscafe.app.profile.ArkadaslarTest.shownList;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;

public class GonderilenTaleplerTest extends JobTest {

    @Test
    public void withdrawPendingAndDeleteRejectedRequests() {
        signIn("1");
        GonderilenTalepler a = Robolectric.buildActivity(GonderilenTalepler.class).setup().get();
        GonderilenTalepler stale = Robolectric.buildActivity(GonderilenTalepler.class).setup().get();
        ListView list = shownList(a), staleList = shownList(stale);
        assertEquals(2, list.getChildCount());
        // Rows are looked up by name because the order of the two requests is not fixed by the
        // assertions.
        assertEquals("Talebi Sil", text(row(list, "Zeynep Arslan"), R.id.tv_reddet));

        row(list, "Can Öztürk").findViewById(R.id.lay_reddet).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // A withdrawn request leaves no status on the server, unlike a rejection, which keeps one.
        assertNull(server.requestStatus("1", "5"));
        // The list is laid out again because the remaining request has moved to position 0.
        shownList(a).getChildAt(0).findViewById(R.id.lay_reddet).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertNull(server.requestStatus("1", "6"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_list_view).getVisibility());

        // a list opened before: withdrawing a request that is gone shows an error and keeps the row
        row(staleList, "Can Öztürk").findViewById(R.id.lay_reddet).performClick();
        assertEquals("Hata Oluştu ! / Bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...", takeAlert());
        // The failed withdrawal leaves both rows of the earlier screen in place.
        assertEquals(2, staleList.getAdapter().getCount());
    }
}
