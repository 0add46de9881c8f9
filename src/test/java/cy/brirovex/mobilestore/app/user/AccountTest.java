/*
 * Drives the Account screen under Robolectric against the stub server from JobTest: each test
 * signs a user in, builds Account, edits its fields or photo, and checks the alert text, the
 * server's stored user fields, the saved preferences and the views. Photo steps chain activity
 * results by hand. The request Account started is read from its shadow, the target screen (crop or
 * upload) is built with that intent, and that screen's result code and intent are fed back to
 * Account with receiveResult. The account field is set by open, so open must run first in each
 * test before any instance helper.
 */
package cy.brirovex.mobilestore.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.USER;
import cy.brirovex.mobilestore.app.StartMain;
import eu.janmuller.android.simplecropimage.CropImage;

public class AccountTest extends JobTest {

    /**
     * The screen under test; null until open runs, and every instance helper reads it.
     */
    private Account account;

    /**
     * Signs in before building, because Account reads the signed-in user during setup; the first
     * test's letter and phone assertions check exactly those values.
     */
    private void open(String userId) {
        signIn(userId);
        account = Robolectric.buildActivity(Account.class).setup().get();
    }

    /**
     * Sets name, surname and mail, and picks the city by its label, leaving the phone field as it
     * is.
     */
    private void fill(String name, String surname, String mail, String city) {
        ((EditText) account.findViewById(R.id.etName)).setText(name);
        ((EditText) account.findViewById(R.id.etSurname)).setText(surname);
        ((EditText) account.findViewById(R.id.etMail)).setText(mail);
        Spinner cities = (Spinner) account.findViewById(R.id.spinner1);
        @SuppressWarnings("unchecked")
        ArrayAdapter<CharSequence> list = (ArrayAdapter<CharSequence>) cities.getAdapter();
        // The label must be one of the spinner's entries, since getPosition gives the index of a
        // matching item in the adapter.
        cities.setSelection(list.getPosition(city));
    }

    /** Types the digits one by one, as the keyboard does, so the mask formats them. */
    private void typePhone(String digits) {
        EditText phone = (EditText) account.findViewById(R.id.etMobil);
        // Clears first so the mask formats only the new digits; each append then acts as one
        // keystroke.
        phone.setText("");
        for (char c : digits.toCharArray()) {
            phone.append(String.valueOf(c));
        }
    }

    /**
     * Presses the top-left button, which saves on this screen, and returns the shown alert as
     * "title / message".
     */
    private String save() {
        account.findViewById(R.id.top_left).performClick();
        return takeAlert();
    }

    private int visibility(int id) {
        return account.findViewById(id).getVisibility();
    }

    /**
     * Writes a 40x30 RGB image as JPEG and closes the stream, so the same helper serves a file
     * stream and a content-resolver stream.
     */
    private static void writeJpeg(OutputStream out) throws Exception {
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        out.close();
    }

    /** Runs the crop stand-in on the request Account made and returns its result to Account. */
    private void crop() {
        // Fails unless Account's next for-result start is the crop request.
        IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Account.REQUEST_CODE_CROP_IMAGE, crop.requestCode);
        CropImage screen = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        // Hands the crop screen's own result code and intent back to Account, as the system would
        // after it finishes.
        shadowOf(account).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void savedChangesReachServerAndStoredUser() {
        open("3");
        // User 3 has no photo, so the letter view shows the first letter of the stored name, and
        // the phone comes back already masked.
        assertEquals("M", ReflectionHelpers.getField(account.findViewById(R.id.iv_letter), "letter"));
        assertEquals(View.VISIBLE, visibility(R.id.iv_letter));
        assertEquals("(542) 333-4455", text(account.getWindow().getDecorView(), R.id.etMobil));

        fill("Mehmet Ali", "Kaya", "mali@example.com", "Ankara");
        // Ten typed digits become "(542) 111-2233": the first three go in parentheses, then three,
        // a dash and four.
        typePhone("5421112233");
        assertEquals("(542) 111-2233", text(account.getWindow().getDecorView(), R.id.etMobil));
        assertEquals("İşlem Başarılı ! / Bilgileriniz güncellendi.", save());

        // Joins four server fields with "|" so one assertion checks name, e-mail, phone and city
        // together.
        assertEquals("Mehmet Ali|mali@example.com|(542) 111-2233|Ankara", server.userField("3", "name") + "|"
                + server.userField("3", "email") + "|" + server.userField("3", "phone") + "|" + server.userField("3", "city"));
        // The saved USER JSON takes the new name but keeps the password and chat value from
        // sign-in, so saving merges into the stored user rather than dropping its other fields.
        USER stored = new Gson().fromJson(RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", 0)
                .getString("USER", null), USER.class);
        assertEquals("Mehmet Ali", stored.name);
        assertEquals("mehmet123", stored.pass);
        assertEquals("1", stored.getChat());
        // The in-memory user and the header text follow the new e-mail without the screen being
        // reopened.
        assertEquals("mali@example.com", StartMain.main_user.email);
        assertEquals("mali@example.com", text(account.getWindow().getDecorView(), R.id.tv_user));
    }

    @Test
    public void everyFieldIsChecked() {
        // The checks run in this order: an empty field, digits in the name, digits in the surname,
        // the e-mail shape, the phone format, and last the server's reply; each step fixes the
        // earlier fault so the next message shows.
        open("1");
        fill("Ahmet", "", "ahmet@example.com", "Ankara");
        assertEquals("Form Hatası ! / Lütfen tüm alanları doldurunuz...", save());
        fill("Ahmet2", "Yılmaz", "ahmet@example.com", "Ankara");
        assertEquals("Form Hatası ! / Adınız rakam içeremez...", save());
        fill("Ahmet", "Yılmaz2", "ahmet@example.com", "Ankara");
        assertEquals("Form Hatası ! / Soyadınız rakam içeremez...", save());
        fill("Ahmet", "Yılmaz", "ahmet@example", "Ankara");
        assertEquals("E-posta Hatası ! / Lütfen geçerli bir e-posta adresi giriniz.", save());
        fill("Ahmet", "Yılmaz", "ahmet@example.com", "Ankara");
        ((EditText) account.findViewById(R.id.etMobil)).setText("532 111 2233");
        assertEquals("Telefon Numarası Hatası ! / Telefon numaranız (5XX) XXX-XXXX formatına uygun olmalıdır.", save());
        typePhone("5321112233");
        // Every field is now valid, and another user's e-mail is used, so only the server can
        // refuse it; user 1's e-mail stays unchanged on the server.
        fill("Ahmet", "Yılmaz", "ayse@example.com", "Ankara");
        assertEquals("Hata Oluştu ! / ayse@example.com adresi başka bir hesapta kayıtlı.", save());
        assertEquals("ahmet@example.com", server.userField("1", "email"));
    }

    @Test
    public void galleryPhotoIsCroppedUploadedShownAndReturnedAtNextSignIn() throws Exception {
        // With storage mounted, the gallery path is used; the picked JPEG sits in the app cache
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writeJpeg(new FileOutputStream(picked));
        open("1");

        account.findViewById(R.id.img_galery).performClick();
        IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns the picked file's URI as the gallery would, which leads Account to start the
        // crop request.
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop();
        // After cropping, the photo bar is shown so the user can upload or cancel.
        assertEquals(View.VISIBLE, visibility(R.id.top_foto));

        account.findViewById(R.id.tv_yukle).performClick();
        IntentForResult upload = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Account.REQUEST_UPLOAD_IMAGE, upload.requestCode);
        UploadActivity uploading = Robolectric.buildActivity(UploadActivity.class, upload.intent).setup().get();
        // The upload finishes in the background, so the test waits for UploadActivity to finish
        // before taking its result.
        waitFor(uploading::isFinishing);
        shadowOf(account).receiveResult(upload.intent, shadowOf(uploading).getResultCode(), shadowOf(uploading).getResultIntent());

        String url = server.userField("1", "photo");
        // The stored URL includes the user id after the image path.
        assertTrue(url.contains("/account_panel/custormer_images/1"));
        assertEquals(View.GONE, visibility(R.id.top_foto));
        assertEquals(View.GONE, visibility(R.id.iv_letter));
        // The image loader is asked for the new URL; startsWith allows anything added after the
        // server's URL.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) account.findViewById(R.id.iv_photo)).startsWith(url));

        // Clears the in-memory user and signs in again through Login, so the photo must come from
        // the server's sign-in reply.
        StartMain.main_user = null;
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mail)).setText("ahmet@example.com");
        ((EditText) login.findViewById(R.id.et_pass)).setText("ahmet123");
        login.findViewById(R.id.btn_giris).performClick();
        waitFor(login::isFinishing);
        assertEquals(url, StartMain.main_user.photo);
    }

    @Test
    public void cameraWithoutExternalStorageAndCancelledPicks() throws Exception {
        // With storage removed, the camera is given the internal content provider's URI as its
        // output.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        open("1");

        account.findViewById(R.id.img_kamera).performClick();
        IntentForResult camera = shadowOf(account).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(InternalStorageContentProvider.CONTENT_URI, output);
        // Writes the photo the camera would have saved into that URI; RESULT_OK with no data then
        // suffices, because Account reads the photo from the URI.
        writeJpeg(RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output));
        shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop();
        assertEquals(View.VISIBLE, visibility(R.id.top_foto));
        assertEquals(View.VISIBLE, visibility(R.id.iv_photo));

        // Cancelling hides the photo and brings the letter back, and the server's photo field
        // stays "0".
        account.findViewById(R.id.tv_vazgec).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.iv_letter));
        assertEquals("0", server.userField("1", "photo"));

        account.findViewById(R.id.img_galery).performClick();
        IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        // Each cancelled pick gives its own toast, and neither one starts a crop.
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        account.findViewById(R.id.img_kamera).performClick();
        camera = shadowOf(account).getNextStartedActivityForResult();
        shadowOf(account).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Hata oluştu...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(account).getNextStartedActivityForResult());
    }
}
