/*
 * Tests the friend Profile screen as the user reaches it. openProfile signs in, opens Arkadaslar,
 * taps the friend's row and starts Profile with the intent that tap produced. It keeps the friends
 * controller in a field so a test can resume the list later. The tests cover block and unblock,
 * the call dialog and its dial intent, chat, mail through Eposta, and removing a friend, including
 * a refused and a failed removal. They also cover how being blocked by the friend hides their info
 * and chat.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.brirovex.gaziantep.bellapaiscafe.app.profile.ArkadaslarTest.row;
import static tr.brirovex.gaziantep.bellapaiscafe.app.profile.ArkadaslarTest.shownList;
import static tr.brirovex.gaziantep.bellapaiscafe.app.profile.ArkadaslarTest.started;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.StartMain;
import tr.brirovex.extras.TransparentProgressDialog;

public class ProfileTest extends JobTest {

    /**
     * Set by each openProfile call and paused there, so a test can resume it and see the list
     * reload.
     */
    private ActivityController<Arkadaslar> friends;

    /** Signs in, opens the friends list and taps the friend's row, as the user reaches Profile. */
    private Profile openProfile(String me, String friend) {
        signIn(me);
        friends = Robolectric.buildActivity(Arkadaslar.class).setup();
        row(shownList(friends.get()), friend).performClick();
        // Taken from the friends screen's shadow, so it is exactly the intent the row tap built
        // for Profile.
        Intent i = shadowOf(friends.get()).getNextStartedActivity();
        // Paused as it would be when Profile covers it, so a later resume reloads the list.
        friends.pause();
        return Robolectric.buildActivity(Profile.class, i).setup().get();
    }

    @Test
    public void blockUnblockCallAndChat() {
        Profile p = openProfile("1", "Ayşe Demir");
        assertEquals("Bugün tatlı günü", text(p.getWindow().getDecorView(), R.id.tv_statu));
        ToggleButton block = (ToggleButton) p.findViewById(R.id.tb_block);
        block.performClick();
        // Blocking sets the shared Arkadaslar.selected_item's block flag to "1" once it completes,
        // so that flag is what the test waits on.
        waitFor(() -> "1".equals(Arkadaslar.selected_item.getBlock()));
        assertTrue(server.isBlocked("1", "2"));
        block.performClick();
        waitFor(() -> "0".equals(Arkadaslar.selected_item.getBlock()));
        assertFalse(server.isBlocked("1", "2"));
        // After block then unblock, the toggle is off again.
        assertFalse(block.isChecked());

        p.findViewById(R.id.lay_call).performClick();
        // The call dialog is picked out by its tv_call view, since other dialogs may also be
        // showing.
        Dialog call = waitForDialog(d -> d.findViewById(R.id.tv_call) != null);
        assertEquals("(533) 222-3344", text(call.getWindow().getDecorView(), R.id.txt_no));
        call.findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel URI keeps the number exactly as it is displayed, including parentheses and
        // spaces.
        assertEquals("tel:(533) 222-3344", dial.getData().toString());

        p.findViewById(R.id.lay_sohbet).performClick();
        assertEquals(Chat.class.getName(), started(p));
        assertEquals("2", StartMain.selected_chat_item.getId());
    }

    @Test
    public void mailRefusesEmptyTextThenSends() {
        Profile p = openProfile("1", "Ayşe Demir");
        p.findViewById(R.id.lay_mail).performClick();
        // Eposta is built from the intent Profile started, so it receives the recipient Profile
        // put there.
        Eposta e = Robolectric.buildActivity(Eposta.class, shadowOf(p).getNextStartedActivity()).setup().get();
        e.findViewById(R.id.top_right).performClick();
        // Subject and body are both empty here, so a form error alert is expected.
        assertTrue(takeAlert().startsWith("FORM HATASI !"));
        ((TextView) e.findViewById(R.id.et_konu)).setText("Akşam");
        ((TextView) e.findViewById(R.id.etUser)).setText("Saat 8'de kafede misin?");
        e.findViewById(R.id.top_right).performClick();
        assertTrue(takeAlert().endsWith(" / E-postanız gönderildi."));
        List<String> out = server.outbox();
        // Only the last entry is checked. Its fields are the kind, the friend's e-mail, the
        // sender's name, phone and e-mail, the subject and the body.
        assertEquals("friend_mail|ayse@example.com|Ahmet Yılmaz|(532) 111-2233|ahmet@example.com|Akşam|"
                + "Saat 8'de kafede misin?", out.get(out.size() - 1));
    }

    @Test
    public void removeFriendShowsServerTextAndTheListDropsThem() {
        Profile p = openProfile("1", "Ayşe Demir");
        p.findViewById(R.id.lay_delete).performClick();
        // The alert's text part is empty. After a successful removal, Profile finishes itself.
        assertEquals("Arkadaşlıktan çıkarıldı. / ", takeAlert());
        assertTrue(p.isFinishing());
        assertFalse(server.areFriends("1", "2"));
        // Resuming the paused friends list reloads it with one friend left.
        friends.resume();
        waitFor(() -> shownList(friends.get()).getAdapter().getCount() == 1);

        // a profile of the same friend opened before the removal: the server's refusal is shown
        Profile stale = Robolectric.buildActivity(Profile.class).setup().get();
        stale.findViewById(R.id.lay_delete).performClick();
        assertEquals("Hata Oluştu ! / Bu kişi arkadaş listenizde değil.", takeAlert());
        // After a refused removal, the screen stays open.
        assertFalse(stale.isFinishing());
    }

    @Test
    public void failedRemovalLeavesTheBlockToggleOff() {
        Profile p = openProfile("1", "Ayşe Demir");
        // A plain-text body in place of the XML reply makes the removal fail.
        server.answer("/remove_friend.php", "Internal Server Error");
        p.findViewById(R.id.lay_delete).performClick();
        assertEquals("Hata Oluştu ! / Bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...", takeAlert());
        // The failed removal must not switch the block toggle on.
        assertFalse(((ToggleButton) p.findViewById(R.id.tb_block)).isChecked());
    }

    @Test
    public void friendWhoBlockedMeHidesInfoAndChat() {
        // User 2 first blocks user 1 from user 2's own view of user 1's profile.
        openProfile("2", "Ahmet Yılmaz").findViewById(R.id.tb_block).performClick();
        waitFor(() -> "1".equals(Arkadaslar.selected_item.getBlock()));

        Profile p = openProfile("1", "Ayşe Demir");
        // User 1's list then disables that friend's chat area, and Profile hides lay_info and
        // shows the tv view instead.
        assertFalse(row(shownList(friends.get()), "Ayşe Demir").findViewById(R.id.lay_chat).isEnabled());
        assertEquals(View.GONE, p.findViewById(R.id.lay_info).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv).getVisibility());
    }

    @Test
    public void mailPausedDuringSendKeepsTextAndClosesProgress() {
        Profile p = openProfile("1", "Ayşe Demir");
        p.findViewById(R.id.lay_mail).performClick();
        ActivityController<Eposta> c = Robolectric.buildActivity(Eposta.class, shadowOf(p).getNextStartedActivity()).setup();
        ((TextView) c.get().findViewById(R.id.etUser)).setText("Saat 8'de kafede misin?");
        c.get().findViewById(R.id.top_right).performClick();
        // The pause and resume fall while the mail is still being sent.
        c.pause().resume();
        assertTrue(takeAlert().endsWith(" / E-postanız gönderildi."));
        assertEquals("Saat 8'de kafede misin?", text(c.get().getWindow().getDecorView(), R.id.etUser));
        // As with Oneri, the alert is shown, the body is kept, and no progress dialog is left
        // showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TransparentProgressDialog && d.isShowing()));
    }
}
