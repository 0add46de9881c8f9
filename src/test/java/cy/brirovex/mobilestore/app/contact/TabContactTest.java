/*
 * Tests for the contact tab, which ParentContact hosts as "Screen1a" in its local activity
 * manager. The tests check the branch details and map marker, the call dialog, directions in
 * MoulinRougeMap, and the mail form. openContact stores the tab in a field that openForm reads, so
 * openContact must run first. type and fill enter text one character at a time so the phone mask
 * can act. server.outbox() is checked to see whether a message went out.
 */
package cy.brirovex.mobilestore.app.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;

public class TabContactTest extends JobTest {

    /**
     * Null until openContact runs; openForm clicks through it.
     */
    private TabContact contact;

    private TabContact openContact() {
        signIn("1");
        // Tab index 1 is the contact tab group.
        ParentContact group = (ParentContact) openTab(1);
        contact = (TabContact) group.getLocalActivityManager().getActivity("Screen1a");
        return contact;
    }

    private static List<Marker> markers(android.support.v4.app.FragmentActivity screen) {
        GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.haritafragment1)).getMap();
        return map.getMarkers();
    }

    private Dialog openForm() {
        // topMail opens the form. The waitForDialog predicate picks the dialog that holds et_name.
        contact.findViewById(R.id.topMail).performClick();
        return waitForDialog(d -> d.findViewById(R.id.et_name) != null);
    }

    /** Types like a keyboard, one character at a time (the phone field masks as it goes). */
    private static void type(Dialog form, int id, String s) {
        // Clearing first makes a repeated fill replace the old value instead of adding to it.
        // Appending one char at a time lets the field react after each keystroke, which turns
        // "5321234567" into "(532) 123-4567".
        EditText et = (EditText) form.findViewById(id);
        et.setText("");
        for (char c : s.toCharArray()) {
            et.getText().append(c);
        }
    }

    /**
     * Each call overwrites all four fields, so a later fill leaves no trace of an earlier one.
     */
    private static void fill(Dialog form, String name, String mail, String phoneDigits, String message) {
        type(form, R.id.et_name, name);
        type(form, R.id.et_mail, mail);
        type(form, R.id.et_tel, phoneDigits);
        type(form, R.id.et_not, message);
    }

    @Test
    public void contactShowsBranchDetailsMarkerCallAndDirections() {
        View root = openContact().getWindow().getDecorView();
        assertEquals("Dereboyu Cad. No:48, Lefkoşa", text(root, R.id.tv_adres));
        // The screen shows a number ending in 44, but the call dialog offers one ending in 45; the
        // two are separate values.
        assertEquals("(392) 228 33 44", text(root, R.id.tv_tel));
        assertEquals("dereboyu@example.com", text(root, R.id.tv_mail));
        Marker branch = markers(contact).get(0);
        assertEquals("Dereboyu", branch.getTitle());
        assertEquals(35.188, branch.getPosition().latitude, 1e-9);
        assertEquals(33.356, branch.getPosition().longitude, 1e-9);

        root.findViewById(R.id.topTel).performClick();
        Dialog call = waitForDialog(d -> d.findViewById(R.id.tv_call) != null);
        assertEquals("(392) 228 33 45", text(call.getWindow().getDecorView(), R.id.txt_no));
        // Tapping tv_call must start ACTION_DIAL with a tel: URI of the number exactly as shown,
        // parentheses and spaces kept, and must dismiss the dialog.
        call.findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:(392) 228 33 45", dial.getData().toString());
        assertFalse(call.isShowing());

        // Directions open MoulinRougeMap. Built from that intent, it shows two markers, the branch
        // first and then a second point at latitude 35.175, plus the distance "1.5 km".
        root.findViewById(R.id.ll_yol_tarifi).performClick();
        Intent route = shadowOf(contact).getNextStartedActivity();
        assertEquals(MoulinRougeMap.class.getName(), route.getComponent().getClassName());
        MoulinRougeMap map = Robolectric.buildActivity(MoulinRougeMap.class, route).setup().get();
        List<Marker> onRoute = markers(map);
        assertEquals(2, onRoute.size());
        assertEquals("Dereboyu", onRoute.get(0).getTitle());
        assertEquals(35.175, onRoute.get(1).getPosition().latitude, 1e-9);
        assertEquals("1.5 km", text(map.getWindow().getDecorView(), R.id.tv_mesafe));
    }

    @Test
    public void formChecksEachFieldBeforeSending() {
        openContact();
        Dialog form = openForm();
        // An empty form gives the generic alert. Each later fill corrects the previous fault and
        // breaks one new field: a digit in the name, an address with nothing after '@', then a
        // phone number that starts with 2 instead of 5.
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals("Form Hatası ! / Lütfen tüm alanları uygun formatta doldurunuz...", takeAlert());

        fill(form, "Ali 2", "ali@example.com", "5321234567", "Merhaba");
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals("Form Hatası ! / Adınız rakam içeremez.", takeAlert());

        fill(form, "Ali Veli", "ali@", "5321234567", "Merhaba");
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals("E-posta Hatası ! / Lütfen geçerli bir e-posta giriniz...", takeAlert());

        fill(form, "Ali Veli", "ali@example.com", "2121234567", "Merhaba");
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals("Telefon Numarası Hatası ! / Telefon numaranız (5XX)XXX-XXXX formatına uygun olmalıdır.", takeAlert());
        // After all four rejections the form stays open and nothing has reached the outbox.
        assertTrue(form.isShowing());
        assertTrue(server.outbox().isEmpty());
    }

    @Test
    public void refusedMessageKeepsTheFormThenAMessageIsSent() {
        openContact();
        Dialog form = openForm();
        // A message of only spaces passes the field checks, but it ends in the try-again alert
        // with the form still open.
        fill(form, "Ali Veli", "ali@example.com", "5321234567", "   ");
        assertEquals("(532) 123-4567", ((EditText) form.findViewById(R.id.et_tel)).getText().toString());
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals("Hata Oluştu ! / Lütfen tekrar deneyiniz...", takeAlert());
        assertTrue(form.isShowing());

        type(form, R.id.et_not, "Sütlaç çok güzeldi");
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals("GÖNDERİM BAŞARILI ! / E-postanız bizlere ulaşmıştır.", takeAlert());
        assertFalse(form.isShowing());
        // An outbox entry is "contact" followed by the fields joined with '|'. The order is name,
        // masked phone, mail, message, so the phone comes before the mail even though the form
        // fills the mail first.
        assertEquals("contact|Ali Veli|(532) 123-4567|ali@example.com|Sütlaç çok güzeldi", server.outbox().get(0));
    }
}
