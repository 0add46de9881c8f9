/*
 * Tests the suggestion form Oneri for user 2. Blank text is refused before anything is sent. Real
 * text is sent with the user's name, phone and e-mail, and confirmed in an alert. A pause and
 * resume while the send runs still ends in the success alert, with the progress dialog closed and
 * the typed text kept.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;
import tr.brirovex.extras.TransparentProgressDialog;

public class OneriTest extends JobTest {

    @Test
    public void emptySuggestionIsRefusedAndTextIsSent() {
        signIn("2");
        Oneri screen = Robolectric.buildActivity(Oneri.class).setup().get();
        assertEquals("Öneri ve Şikayetler", text(screen.getWindow().getDecorView(), R.id.tv2));

        ((EditText) screen.findViewById(R.id.etUser)).setText("   ");
        // Text of only spaces counts as empty, so a form alert shows and nothing reaches the
        // outbox.
        screen.findViewById(R.id.top_right).performClick();
        assertEquals("Form Hatası ! / Lütfen öneri veya şikayetinizi yazınız...", takeAlert());
        assertTrue(server.outbox().isEmpty());

        ((EditText) screen.findViewById(R.id.etUser)).setText("Dereboyu şubesine tatlı çeşidi gelsin.");
        screen.findViewById(R.id.top_right).performClick();
        assertEquals("İşlem Başarılı ! / Öneriniz için teşekkür ederiz.", takeAlert());
        // Each outbox entry is its fields joined by "|", starting with its kind: here the kind,
        // then the sender's name, phone and e-mail, then the text.
        assertEquals("[proposal|Ayşe Demir|(533) 222-3344|ayse@example.com|Dereboyu şubesine tatlı çeşidi gelsin.]",
                server.outbox().toString());
    }

    @Test
    public void pauseDuringSendKeepsTextAndClosesProgress() {
        signIn("2");
        ActivityController<Oneri> c = Robolectric.buildActivity(Oneri.class).setup();
        ((EditText) c.get().findViewById(R.id.etUser)).setText("Kahve soğuk geldi.");
        c.get().findViewById(R.id.top_right).performClick();
        // The pause and resume happen while the send is still running.
        c.pause().resume();
        assertEquals("İşlem Başarılı ! / Öneriniz için teşekkür ederiz.", takeAlert());
        // Only a progress dialog that is still showing fails this check; one that was opened and
        // then dismissed passes.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TransparentProgressDialog && d.isShowing()));
        assertEquals("Kahve soğuk geldi.", text(c.get().getWindow().getDecorView(), R.id.etUser));
    }
}
