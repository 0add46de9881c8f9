/*
 * Tests the Login screen alone and as started from StartMain's welcome dialog on a fresh install,
 * checking its result code and "mes" extra, the signed-in user in memory and in preferences, its
 * form checks, and what StartMain does with each result it gets back.
 */
package cy.brirovex.mobilestore.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.Start;
import cy.brirovex.mobilestore.app.StartMain;

public class LoginTest extends JobTest {

    /** StartMain on a new install, its welcome dialog's "Giriş Yap" pressed: the Login it starts. */
    private static Intent loginFromWelcome(StartMain a) {
        // The welcome dialog is the one holding the pager.
        Dialog welcome = waitForDialog(d -> d.findViewById(R.id.jazzy_pager) != null);
        welcome.findViewById(R.id.btnLogin).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Login.class.getName(), started.intent.getComponent().getClassName());
        // StartMain starts Login for result with request code 1, which the result tests pass back
        // unchanged.
        assertEquals(1, started.requestCode);
        return started.intent;
    }

    /**
     * Types both fields, presses the sign-in button and returns the same Login so calls can be
     * chained.
     */
    private static Login type(Login login, String mail, String pass) {
        ((EditText) login.findViewById(R.id.et_mail)).setText(mail);
        ((EditText) login.findViewById(R.id.et_pass)).setText(pass);
        login.findViewById(R.id.btn_giris).performClick();
        return login;
    }

    /**
     * Waits for the error dialog and joins its title and text as "title / text".
     */
    private static String errorText() {
        Dialog d = waitForDialog(x -> x.findViewById(R.id.content_text) != null);
        View root = d.getWindow().getDecorView();
        return text(root, R.id.title_text) + " / " + text(root, R.id.content_text);
    }

    @Test
    public void signInFromWelcomeDialogStoresTheUserAndGoesToBranchChoice() {
        StartMain a = Robolectric.buildActivity(StartMain.class).setup().get();
        Intent intent = loginFromWelcome(a);
        // Spaces around the e-mail are trimmed, since sign-in still succeeds.
        Login login = type(Robolectric.buildActivity(Login.class, intent).setup().get(), " ayse@example.com ", "ayse123");

        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals("ok", result.getStringExtra("mes"));
        assertEquals("2", StartMain.main_user.id);
        assertEquals("Ayşe", StartMain.main_user.name);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
                .getString("USER", "").contains("\"email\":\"ayse@example.com\""));

        // Passing Login's OK result to StartMain makes it start Start, the branch choice.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, result);
        assertEquals(Start.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        Login login = type(Robolectric.buildActivity(Login.class).setup().get(), "ayse@example.com", "yanlis123");

        assertEquals("Giriş Başarısız ! / E-posta adresiniz veya şifreniz hatalı.", errorText());
        // A refused password leaves Login open and no user signed in.
        assertFalse(login.isFinishing());
        assertNull(StartMain.main_user);
    }

    @Test
    public void emptyFieldsBadEmailAndShortPasswordAreCheckedBeforePosting() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Checks run empty fields first, then the e-mail shape, then a length under six ("ayse"
        // has four), all before any post.
        type(login, "", "ayse123");
        assertEquals("Form Hatası ! / Lütfen tüm alanları doldurunuz...", errorText());
        type(login, "ayse.example.com", "ayse123");
        assertEquals("E-posta Hatası ! / Lütfen geçerli bir e-posta adresi giriniz.", errorText());
        type(login, "ayse@example.com", "ayse");
        assertEquals("Form Hatası ! / Şifreniz en az 6 karakterden oluşmalıdır...", errorText());
        // User 2's android_id stays unset on the server after the three refusals.
        assertNull(server.userField("2", "android_id"));
    }

    @Test
    public void signUpLinkReopensTheWelcomeDialogAndBackLeavesTheApp() {
        StartMain a = Robolectric.buildActivity(StartMain.class).setup().get();
        Intent intent = loginFromWelcome(a);
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        login.findViewById(R.id.tv_yeni).performClick();
        // The sign-up link ends Login with "mes" set to "new".
        assertEquals("new", shadowOf(login).getResultIntent().getStringExtra("mes"));

        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        Dialog again = waitForDialog(d -> d.findViewById(R.id.jazzy_pager) != null);
        again.findViewById(R.id.btnLogin).performClick();
        // A cancelled Login started from the reopened dialog finishes StartMain.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
    }
}
