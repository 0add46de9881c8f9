/*
 * Tests Bildirimler against the server from JobTest, using user 1's three seeded notifications. It
 * covers the top-right toggle that shows a remove control on each row, removal through the server,
 * and a removal refused because another screen already removed that notification. It also covers
 * replies with no rows and titles that are empty or begin with a space. The helpers read the
 * adapter directly rather than laid-out children: rows counts it, row builds one view by position,
 * and titles joins every tv_name.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;

/** The notifications list (opened from TabProfile), edit mode and remove. */
public class BildirimlerTest extends JobTest {

    private static Bildirimler open() {
        Bildirimler screen = Robolectric.buildActivity(Bildirimler.class).setup().get();
        // Waits only until the list view exists; tests that expect a later change wait again for
        // it themselves.
        waitFor(() -> screen.findViewById(R.id.list) != null);
        return screen;
    }

    private static String reply(String part1) {
        // Builds an XML reply with one row whose part1 holds the Base64 of the UTF-8 text, or an
        // empty rows element when part1 is null. As the titles test shows, part1 splits fields on
        // [#] and records on [##].
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>" + (part1 == null ? "" : "<row><part1>"
                + Base64.getEncoder().encodeToString(part1.getBytes(StandardCharsets.UTF_8)) + "</part1></row>") + "</rows>";
    }

    private static int rows(Activity screen) {
        return ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount();
    }

    private static View row(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Passing a null convertView inflates a fresh row on every call, so a row taken before a
        // change is not updated by it.
        return list.getAdapter().getView(position, null, list);
    }

    private static String titles(Activity screen) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows(screen); i++) {
            // There is no separator before the first title, so three rows give "a, b, c".
            s.append(i == 0 ? "" : ", ").append(text(row(screen, i), R.id.tv_name));
        }
        return s.toString();
    }

    @Test
    public void listEditModeAndRemove() {
        signIn("1");
        Bildirimler screen = open();
        assertEquals("Kampanya, Arkadaşlık isteği, Hoş geldiniz", titles(screen));
        View first = row(screen, 0);
        assertEquals("Bu hafta tüm kahvelerde %20 indirim!", text(first, R.id.tv_notification));
        assertEquals("12.05.2024 08:00", text(first, R.id.tv_date));
        assertEquals(View.GONE, first.findViewById(R.id.lay_reddet).getVisibility());

        // top_right toggles edit mode, and only in edit mode does each row show lay_reddet.
        screen.findViewById(R.id.top_right).performClick();
        View request = row(screen, 1);
        assertEquals(View.VISIBLE, request.findViewById(R.id.lay_reddet).getVisibility());
        request.findViewById(R.id.lay_reddet).performClick();
        // Removal waits for a server round trip, so the row count is polled instead of asserted
        // right after the click.
        waitFor(() -> rows(screen) == 2);
        assertEquals("Kampanya, Hoş geldiniz", titles(screen));

        screen.findViewById(R.id.top_right).performClick();
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.lay_reddet).getVisibility());
        // A newly opened screen loads again from the server, which shows the removal was stored
        // there and not only in this adapter.
        assertEquals("Kampanya, Hoş geldiniz", titles(open()));
    }

    @Test
    public void removingANotificationAlreadyGoneFailsAndAnEmptyListShowsItsView() {
        signIn("1");
        // Both screens load the same three rows before either removes one.
        Bildirimler here = open(), there = open();
        here.findViewById(R.id.top_right).performClick();
        row(here, 0).findViewById(R.id.lay_reddet).performClick();
        waitFor(() -> rows(here) == 2);

        there.findViewById(R.id.top_right).performClick();
        // The second screen still shows the notification the first screen removed, so the server
        // refuses the request and the row count stays at 3.
        row(there, 0).findViewById(R.id.lay_reddet).performClick();
        assertEquals("Hata Oluştu ! / Bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...", takeAlert());
        assertEquals(3, rows(there));

        // User 3 has no notifications.
        signIn("3");
        Bildirimler none = open();
        assertEquals(0, rows(none));
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_list_view).getVisibility());
    }

    @Test
    public void aReplyWithoutRowsShowsAnEmptyListOnTheFirstAndOnALaterLoad() {
        signIn("1");
        ActivityController<Bildirimler> shown = Robolectric.buildActivity(Bildirimler.class).setup();
        waitFor(() -> shown.get().findViewById(R.id.list) != null);
        View before = shown.get().findViewById(R.id.list);
        // The reply is replaced before the pause and resume, so the reload that resume triggers
        // gets an empty rows element.
        server.answer("/get_notifications.php", reply(null));
        shown.pause().resume();
        // The reload swaps in a new list view rather than refilling the old one, so the wait
        // compares identity with the earlier view.
        waitFor(() -> shown.get().findViewById(R.id.list) != before);
        assertEquals(0, rows(shown.get()));

        Bildirimler first = Robolectric.buildActivity(Bildirimler.class).setup().get();
        // A first load with no rows may end with either a list or a refresh view. Either way, the
        // empty view must be visible.
        waitFor(() -> first.findViewById(R.id.list) != null || first.findViewById(R.id.refresh) != null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.empty_list_view).getVisibility());
    }

    @Test
    public void titlesThatAreEmptyOrStartWithASpaceAreShown() {
        signIn("1");
        // Three records: the second has an empty title and the third a single space. titles
        // therefore gives " Yeni kampanya" + ", " + "" + ", " + " ", which shows that no title is
        // trimmed or dropped.
        server.answer("/get_notifications.php", reply("7[#] Yeni kampanya[#]Metin[#]12.05.2024 08:00[#]0[#]0[##]"
                + "8[#][#]Boş başlık[#]13.05.2024 09:00[#]0[#]0[##]9[#] [#]Boşluk[#]14.05.2024 10:00[#]0[#]0"));
        Bildirimler screen = open();
        assertEquals(" Yeni kampanya, ,  ", titles(screen));
    }
}
