/*
 * Tests PasswordChange as opened from Account's link: each test signs in user 4, reaches the
 * screen through Account, fills the current, new and repeated password, presses save and reads the
 * alert. One test signs in again with the new password; the other checks that each refusal leaves
 * both the server and the in-memory password unchanged.
 */
package cy.brirovex.mobilestore.app.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.StartMain;

public class PasswordChangeTest extends JobTest {

    private PasswordChange screen;

    /** Opens PasswordChange from Account's link, as the user does. */
    private void open(String userId) {
        signIn(userId);
        Account account = Robolectric.buildActivity(Account.class).setup().get();
        account.findViewById(R.id.tv_sifre).performClick();
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(PasswordChange.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(PasswordChange.class, next).setup().get();
    }

    /**
     * Fills the current password, the new one and its repeat, presses save and returns the alert
     * as "title / message".
     */
    private String change(String current, String password, String again) {
        ((EditText) screen.findViewById(R.id.et_eski)).setText(current);
        ((EditText) screen.findViewById(R.id.et_yeni)).setText(password);
        ((EditText) screen.findViewById(R.id.et_yeni_tekrar)).setText(again);
        screen.findViewById(R.id.btn_kaydet).performClick();
        return takeAlert();
    }

    @Test
    public void newPasswordSignsInAfterwards() {
        open("4");
        assertEquals("İşlem Başarılı ! / Şifreniz değiştirildi.", change("elif123", "kahve2024", "kahve2024"));
        // The in-memory user takes the new password after a successful change.
        assertEquals("kahve2024", StartMain.main_user.pass);

        // Clears the user so the next sign-in must reach the server with the new password.
        StartMain.main_user = null;
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mail)).setText("elif@example.com");
        ((EditText) login.findViewById(R.id.et_pass)).setText("kahve2024");
        login.findViewById(R.id.btn_giris).performClick();
        waitFor(login::isFinishing);
        assertEquals("ok", shadowOf(login).getResultIntent().getStringExtra("mes"));
        assertEquals("4", StartMain.main_user.id);
    }

    @Test
    public void emptyMismatchedShortAndWrongCurrentPasswordsAreRefused() {
        open("4");
        // The checks run empty fields, then mismatch, then length under six ("kahve" has five),
        // and last the server's check of the current password.
        assertEquals("Form Hatası ! / Lütfen tüm alanları doldurunuz...", change("elif123", "", ""));
        assertEquals("Şifre Hatası ! / Şifreler eşleşmiyor.", change("elif123", "kahve2024", "kahve2025"));
        assertEquals("Şifre Hatası ! / Şifreniz en az 6 karakterden oluşmalıdır...", change("elif123", "kahve", "kahve"));
        assertEquals("Hata Oluştu ! / Mevcut şifreniz hatalı.", change("elif124", "kahve2024", "kahve2024"));
        // After all four refusals, both the server and the in-memory user still hold the old
        // password.
        assertEquals("elif123", server.userField("4", "password"));
        assertEquals("elif123", StartMain.main_user.pass);
    }
}
