/*
 * Opens the menu tab, clicks the third discounted product, builds ProductDetail from the started
 * intent and checks its name, description, prices and points. The back button must then finish the
 * detail.
 */
package cy.brirovex.mobilestore.app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;
import tr.brirovex.extras.HorizontalListView;

public class ProductDetailTest extends JobTest {

    @Test
    public void detailShowsTheChosenProductAndBackCloses() {
        signIn("1");
        ParentMenu group = (ParentMenu) openTab(0);
        Activity menu = group.getLocalActivityManager().getActivity("Screen1a");
        ((HorizontalListView) menu.findViewById(R.id.indirim)).performItemClick(null, 2, 2);
        // Position 2 of the discount list is Ev Yapımı Limonata, in the order MenuTest asserts.
        Intent chosen = shadowOf(menu).getNextStartedActivity();

        ProductDetail detail = Robolectric.buildActivity(ProductDetail.class, chosen).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("Ev Yapımı Limonata", text(root, R.id.name));
        assertEquals("Ev Yapımı Limonata", text(root, R.id.urun_detayadi));
        assertEquals("Taze nane ile", text(root, R.id.aciklama));
        // Both price views show the same TL 9.50, and the points view shows 0.48.
        assertEquals("TL 9.50", text(root, R.id.urun_bedeli));
        assertEquals("TL 9.50", text(root, R.id.urun_fiyati));
        assertEquals("0.48", text(root, R.id.parapuan));

        // The detail is a standalone activity built by Robolectric, so back finishes it instead of
        // popping a group view.
        root.findViewById(R.id.backproduct).performClick();
        assertTrue(detail.isFinishing());
    }
}
