/*
 * Tests for the promotions tab PromosyonParent, tab index 2. Its grid must list each discounted
 * product once, show the old price struck through, keep the empty label hidden, and open
 * ProductDetail with the product's id and new price. A second test checks that a search on the
 * home screen does not narrow the promotions.
 */
package cy.brirovex.mobilestore.app.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.menu.Menu;
import cy.brirovex.mobilestore.app.menu.ParentMenu;
import cy.brirovex.mobilestore.app.menu.ProductDetail;

public class PromosyonParentTest extends JobTest {

    @Test
    public void promotionsListEachDiscountedProductOnceAndOpenIt() {
        signIn("1");
        PromosyonParent promotions = (PromosyonParent) openTab(2);
        GridView grid = (GridView) promotions.findViewById(R.id.gv_promosyon);
        // Americano is both popular and discounted: shown once.
        assertEquals(3, grid.getAdapter().getCount());
        String[] names = {"Americano", "Brownie", "Ev Yapımı Limonata"};
        // The cells must come in this order: Americano, Brownie, Ev Yapımı Limonata.
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(grid.getAdapter().getView(i, null, grid), R.id.desc));
        }
        // Cell 1 is Brownie: TL 20.00 struck through, then TL 15.00.
        View cell = grid.getAdapter().getView(1, null, grid);
        TextView old = (TextView) cell.findViewById(R.id.product_price);
        assertEquals("TL 20.00", old.getText().toString());
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("TL 15.00", text(cell, R.id.product_newprice));
        // tv_bos stays hidden while the grid has products.
        assertEquals(View.GONE, promotions.findViewById(R.id.tv_bos).getVisibility());

        // Position 2 is Ev Yapımı Limonata, which must open id 303 at 9.50.
        grid.performItemClick(null, 2, 2);
        Intent detail = shadowOf(promotions).getNextStartedActivity();
        assertEquals(ProductDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("303", detail.getStringExtra("product_id"));
        assertEquals("9.50", detail.getStringExtra("product_newprice"));
    }

    @Test
    public void aHomeSearchLeavesEveryPromotionListed() {
        signIn("1");
        Menu menu = (Menu) ((ParentMenu) openTab(0)).getLocalActivityManager().getActivity("Screen1a");
        ((EditText) menu.findViewById(R.id.ed_arama)).setText("limon");
        // "limon" is applied on the home screen, yet a promotions screen built afterwards still
        // lists all three products.
        menu.findViewById(R.id.lyt_search).performClick();
        PromosyonParent promotions = Robolectric.buildActivity(PromosyonParent.class).setup().get();
        assertEquals(3, ((GridView) promotions.findViewById(R.id.gv_promosyon)).getAdapter().getCount());
    }
}
