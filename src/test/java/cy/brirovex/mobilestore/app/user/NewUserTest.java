/*
 * Tests the five-page NewUser sign-up pager: each page's fields are filled and its forward button
 * pressed, and the current page index shows whether a page's checks passed. One test starts from
 * StartMain's welcome dialog, completes every page, and checks the server's new user and
 * StartMain's welcome and branch choice; the others check refusals and page-by-page back
 * navigation. Pages are found by a view they contain rather than by index, and dialogs are read as
 * "title / message".
 */
package cy.brirovex.mobilestore.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.Start;
import cy.brirovex.mobilestore.app.StartMain;

public class NewUserTest extends JobTest {

    /** The pager page that holds the view with this id. */
    private static View page(NewUser n, int id) {
        ViewGroup pager = (ViewGroup) n.findViewById(R.id.jazzy_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page with " + id);
    }

    /**
     * The zero-based index of the page now shown.
     */
    private static int current(NewUser n) {
        return ((ViewPager) n.findViewById(R.id.jazzy_pager)).getCurrentItem();
    }

    /** Fills the two fields of the page that holds field1 and presses its "İleri". */
    private static void fill(NewUser n, int field1, String v1, int field2, String v2) {
        View page = page(n, field1);
        ((EditText) page.findViewById(field1)).setText(v1);
        ((EditText) page.findViewById(field2)).setText(v2);
        page.findViewById(R.id.tv_positive).performClick();
    }

    private static String dialogText() {
        // The message dialog is the one holding R.id.message.
        View root = waitForDialog(d -> d.findViewById(R.id.message) != null).getWindow().getDecorView();
        return text(root, R.id.title) + " / " + text(root, R.id.message);
    }

    @Test
    public void signUpThroughAllFivePagesShowsTheServersMessageThenBranchChoice() {
        StartMain a = Robolectric.buildActivity(StartMain.class).setup().get();
        // Skip on the welcome dialog starts NewUser for result with request code 2.
        waitForDialog(d -> d.findViewById(R.id.jazzy_pager) != null).findViewById(R.id.btnSkip).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        NewUser n = Robolectric.buildActivity(NewUser.class, started.intent).setup().get();

        fill(n, R.id.et_name, "Murat", R.id.et_surname, "Aksoy");
        // The name page passes at once, while the e-mail page waits on the server before moving to
        // page 2.
        assertEquals(1, current(n));
        fill(n, R.id.et_mail, "murat@example.com", R.id.et_tel, "(532) 444-5566");
        waitFor(() -> current(n) == 2);
        fill(n, R.id.et_pass, "murat123", R.id.et_repass, "murat123");
        ListView cities = (ListView) page(n, R.id.list).findViewById(R.id.list);
        // Clicking position 3 in the city list picks Girne and jumps to page 4, with no forward
        // button pressed.
        cities.performItemClick(null, 3, 3);
        assertEquals(4, current(n));
        page(n, R.id.tv_complete).findViewById(R.id.tv_complete).performClick();

        waitFor(n::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(n).getResultCode());
        String id = StartMain.main_user.id;
        assertEquals("murat@example.com", server.userField(id, "email"));
        // The server holds the new user's e-mail, password and city under the id now in
        // StartMain.main_user.
        assertEquals("murat123", server.userField(id, "password"));
        assertEquals("Girne", server.userField(id, "city"));

        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(n).getResultIntent());
        // StartMain greets the user by name with the server's message, and only the positive
        // button starts Start.
        assertEquals("Kayıt Başarılı / Hesabınız oluşturuldu. Hoş geldiniz Murat!", dialogText());
        waitForDialog(d -> d.findViewById(R.id.btn_p) != null).findViewById(R.id.btn_p).performClick();
        assertEquals(Start.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void takenEmailIsRefused() {
        NewUser n = Robolectric.buildActivity(NewUser.class).setup().get();
        fill(n, R.id.et_name, "Ayşe", R.id.et_surname, "Demir");
        fill(n, R.id.et_mail, "ayse@example.com", R.id.et_tel, "(533) 222-3344");

        // The server refuses the e-mail and the pager stays on page 1.
        assertEquals("Registered users / ayse@example.com is used.", dialogText());
        assertEquals(1, current(n));
    }

    @Test
    public void eachPageChecksItsFields() {
        NewUser n = Robolectric.buildActivity(NewUser.class).setup().get();
        // The name page checks empty fields, then digits in the name, then digits in the surname,
        // and stays on page 0.
        fill(n, R.id.et_name, "Murat", R.id.et_surname, "");
        assertEquals("Form Error ! / Please check all fields ...", dialogText());
        fill(n, R.id.et_name, "Murat2", R.id.et_surname, "Aksoy");
        assertEquals("Form Error ! / Name cannot contains figures ...", dialogText());
        fill(n, R.id.et_name, "Murat", R.id.et_surname, "Aksoy1");
        assertEquals("Form Error ! / Surname cannot contains figures ...", dialogText());
        assertEquals(0, current(n));

        fill(n, R.id.et_name, "Murat", R.id.et_surname, "Aksoy");
        // The e-mail shape and the phone format are checked on page 1, which stays put while
        // either fails.
        fill(n, R.id.et_mail, "murat.example.com", R.id.et_tel, "(532) 444-5566");
        assertEquals("Form Error ! / Please enter a valid e-mail address.", dialogText());
        fill(n, R.id.et_mail, "murat@example.com", R.id.et_tel, "532 444 5566");
        assertEquals("Form Error ! / Your telephone number ( 8XX )XXX-XXXX  must comply with the format .", dialogText());
        assertEquals(1, current(n));

        fill(n, R.id.et_mail, "murat@example.com", R.id.et_tel, "(532) 444-5566");
        waitFor(() -> current(n) == 2);
        // Page 2 checks the length (five characters fails) before whether the two passwords match.
        fill(n, R.id.et_pass, "murat", R.id.et_repass, "murat");
        assertEquals("Password Error ! / Your password should consist of at least 6 characters ...", dialogText());
        fill(n, R.id.et_pass, "murat123", R.id.et_repass, "murat321");
        assertEquals("Password Error ! / Passwords do not match .", dialogText());
        assertEquals(2, current(n));
    }

    @Test
    public void backGoesPageByPageAndFromTheFirstBackToTheWelcomeDialog() {
        StartMain a = Robolectric.buildActivity(StartMain.class).setup().get();
        Dialog welcome = waitForDialog(d -> d.findViewById(R.id.jazzy_pager) != null);
        welcome.findViewById(R.id.btnSkip).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The welcome dialog closes when NewUser starts.
        assertTrue(!welcome.isShowing());
        NewUser n = Robolectric.buildActivity(NewUser.class, intent).setup().get();
        fill(n, R.id.et_name, "Murat", R.id.et_surname, "Aksoy");

        // Back from page 1 returns to page 0, and back from page 0 finishes NewUser.
        n.findViewById(R.id.top_left).performClick();
        assertEquals(0, current(n));
        n.findViewById(R.id.top_left).performClick();
        assertTrue(n.isFinishing());

        // Feeding NewUser's result to StartMain makes it show the welcome dialog again.
        shadowOf(a).receiveResult(intent, shadowOf(n).getResultCode(), null);
        waitForDialog(d -> d.findViewById(R.id.jazzy_pager) != null);
    }
}
