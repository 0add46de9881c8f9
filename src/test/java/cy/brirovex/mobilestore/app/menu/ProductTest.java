/*
 * Tests for the Product grid, which opens inside ParentMenu as "Screen1c" from the home screen's
 * show-all buttons. showAll signs in, opens tab 0, applies a home search through lyt_search and
 * then clicks the button. It stores group and menu for later assertions. The tests cover
 * struck-through prices, name search in the grid, plain and zero new prices, going back to the
 * home screen, and the category title of a subcategory.
 */
package cy.brirovex.mobilestore.app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;
import tr.brirovex.extras.HorizontalListView;

public class ProductTest extends JobTest {

    private ParentMenu group;
    private Menu menu;

    private Product showAll(int buttonId) {
        return showAll(buttonId, "");
    }

    private Product showAll(int buttonId, String homeSearch) {
        signIn("1");
        group = (ParentMenu) openTab(0);
        // The home search is applied before show-all, so a test can check whether the grid ignores
        // it.
        menu = (Menu) group.getLocalActivityManager().getActivity("Screen1a");
        ((EditText) menu.findViewById(R.id.ed_arama)).setText(homeSearch);
        menu.findViewById(R.id.lyt_search).performClick();
        menu.findViewById(buttonId).performClick();
        return (Product) group.getLocalActivityManager().getActivity("Screen1c");
    }

    /**
     * Returns a fresh cell from the adapter, without a recycled view, so it reads the current
     * filtered data.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void gridShowsTheListWithStruckPricesAndSearchFiltersByName() {
        Product product = showAll(R.id.show_all_discount);
        GridView grid = (GridView) product.findViewById(R.id.gv_product);
        assertEquals("İndirimli Ürünler", text(product.getWindow().getDecorView(), R.id.category_name));
        // The discount grid holds three products. The first cell shows TL 14.00 struck through and
        // TL 11.00 as the new price.
        assertEquals(3, grid.getAdapter().getCount());
        TextView price = (TextView) cell(grid, 0).findViewById(R.id.product_price);
        assertEquals("TL 14.00", price.getText().toString());
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("TL 11.00", text(cell(grid, 0), R.id.product_newprice));

        EditText search = (EditText) product.findViewById(R.id.ed_arama);
        search.setText("BRO");
        // "BRO" matches "Brownie", so the filter ignores case. The count is read right after
        // setText, so filtering must take effect at once.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Brownie", text(cell(grid, 0), R.id.desc));
        grid.performItemClick(null, 0, 0);
        // Position 0 of the filtered grid is Brownie, id 302, not the first product of the full
        // list.
        assertEquals("302", shadowOf(product).getNextStartedActivity().getStringExtra("product_id"));

        // Nothing matches, then the cleared box brings every product back.
        search.setText("xyz");
        // "xyz" matches nothing; clearing the box must bring all three back.
        assertEquals(0, grid.getAdapter().getCount());
        search.setText("");
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void showAllOpensTheWholeListWhateverTheHomeSearchHolds() {
        // "mocha" is applied on the home screen first, yet the discount grid still lists all
        // three.
        Product product = showAll(R.id.show_all_discount, "mocha");
        assertEquals(3, ((GridView) product.findViewById(R.id.gv_product)).getAdapter().getCount());
    }

    @Test
    public void plainPricesAndBackReturnsToMenu() {
        Product product = showAll(R.id.show_all);
        GridView grid = (GridView) product.findViewById(R.id.gv_product);
        assertEquals("TL 18.50", text(cell(grid, 0), R.id.product_newprice));
        // Without a discount, the old-price view is empty and the new-price view holds the regular
        // price.
        assertEquals("", text(cell(grid, 0), R.id.product_price));

        ((EditText) product.findViewById(R.id.ed_arama)).setText("latte");
        // The grid search is still set to "latte" when back is tapped. Back must leave the home
        // screen's main view last in history.
        product.findViewById(R.id.productback).performClick();
        assertEquals(ParentMenu.idMain, group.history.get(group.history.size() - 1).getId());
        // Menu's first list shares the list the search narrowed; a row shown there still opens its product.
        HorizontalListView list = (HorizontalListView) menu.findViewById(R.id.new_productlist);
        // The rows are laid out after going back, so the test waits until the child count equals
        // the adapter count before it clicks. Row 0 must open id 101.
        waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("101", shadowOf((android.app.Activity) menu).getNextStartedActivity().getStringExtra("product_id"));
    }

    @Test
    public void aNewPriceOfZeroPointZeroZeroShowsAndOpensTheRegularPrice() throws IOException {
        // "0.00" must behave like "0": the regular price is shown, the old-price view stays empty,
        // and the click passes 18.50.
        MenuTest.latteNewPrice("0.00");
        Product product = showAll(R.id.show_all);
        GridView grid = (GridView) product.findViewById(R.id.gv_product);
        assertEquals("TL 18.50", text(cell(grid, 0), R.id.product_newprice));
        assertEquals("", text(cell(grid, 0), R.id.product_price));
        grid.performItemClick(null, 0, 0);
        assertEquals("18.50", shadowOf(product).getNextStartedActivity().getStringExtra("product_newprice"));
    }

    @Test
    public void categoryTitleOfASubcategoryGoesBackToMenuAndTheTabResumes() {
        signIn("1");
        openTab(0);
        // openTab(0) signs the tab in, and then a separate ParentMenu is built, so its history and
        // local activity manager start fresh.
        ActivityController<ParentMenu> tab = Robolectric.buildActivity(ParentMenu.class).setup();
        group = tab.get();
        // Opened as a category screen opens it for a subcategory.
        Intent i = new Intent(group, Product.class).putExtra("all_product", "0").putExtra("from_where", "from_category")
                .putExtra("is_sub", "1").putExtra("Category_name", "Kahveler");
        // Product's decor view is placed in the group by hand. Clicking its category title must
        // leave history with only the main view, and a pause and resume must not finish the group.
        group.replaceView(group.getLocalActivityManager().startActivity("Screen1c", i).getDecorView());
        group.getLocalActivityManager().getActivity("Screen1c").findViewById(R.id.category_name).performClick();
        assertEquals(1, group.history.size());
        assertEquals(ParentMenu.idMain, group.history.get(0).getId());
        tab.pause().resume();
        assertFalse(group.isFinishing());
    }
}
