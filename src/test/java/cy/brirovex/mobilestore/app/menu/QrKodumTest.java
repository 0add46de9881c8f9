/*
 * Tests for the QR code screen QrKodum, opened from the menu (inside ParentMenu as "Screen1b") and
 * from the profile tab (as a standalone activity). assertUserCode reads the image back with ZXing,
 * passes the text through StartMain.base64Decode and checks that the payload ties the code to the
 * signed-in user id. Back must return to the menu inside the group, or finish the screen when it
 * was opened from the profile.
 */
package cy.brirovex.mobilestore.app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.StartMain;

public class QrKodumTest extends JobTest {

    /** Reads the QR image back and checks it is the user's code: the id times the two digits that end it. */
    private static void assertUserCode(Activity qr, int userId) throws Exception {
        // The pixels are copied row by row with a stride equal to the width, as RGBLuminanceSource
        // needs. PURE_BARCODE tells the reader that the image holds only the code.
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr)).getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // Group 1 is the run of digits before the three-digit field, and group 2 is the last two
        // digits. For user 4 with final digits 12, group 1 must be 48.
        Matcher m = Pattern.compile("MBLSTR-\\d{4}-\\d{2}-\\d{4}-(\\d+)-\\d{3}-(\\d{2})").matcher(StartMain.base64Decode(read));
        assertTrue(m.matches());
        assertEquals(Integer.parseInt(m.group(2)) * userId, Integer.parseInt(m.group(1)));
    }

    @Test
    public void fromMenuShowsTheCodeAndBackReturnsToMenu() throws Exception {
        signIn("4");
        ParentMenu group = (ParentMenu) openTab(0);
        // qr_scan on the home screen puts QrKodum in the group and pushes its view last in
        // history.
        group.getLocalActivityManager().getActivity("Screen1a").findViewById(R.id.qr_scan).performClick();
        Activity qr = group.getLocalActivityManager().getActivity("Screen1b");
        assertEquals(qr.getWindow().getDecorView(), group.history.get(group.history.size() - 1));
        assertUserCode(qr, 4);

        // Inside the group, back only swaps views: history ends at the main view and neither
        // activity finishes.
        qr.findViewById(R.id.back).performClick();
        assertEquals(ParentMenu.idMain, group.history.get(group.history.size() - 1).getId());
        assertFalse(qr.isFinishing());
        assertFalse(group.isFinishing());
    }

    @Test
    public void fromProfileShowsTheCodeAndBackCloses() throws Exception {
        signIn("7");
        Activity profile = Robolectric.buildActivity(tr.brirovex.gaziantep.bellapaiscafe.app.profile.ParentProfile.class)
                .setup().get();
        Activity tab = ((android.app.ActivityGroup) profile).getLocalActivityManager().getActivity("Screen4a");
        // The profile tab's lay_qr is waited for before it is clicked. The started intent then
        // builds a standalone QrKodum for user 7.
        waitFor(() -> tab.findViewById(R.id.lay_qr) != null);
        tab.findViewById(R.id.lay_qr).performClick();
        QrKodum qr = Robolectric.buildActivity(QrKodum.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        assertUserCode(qr, 7);

        qr.findViewById(R.id.back).performClick();
        assertTrue(qr.isFinishing());
    }
}
