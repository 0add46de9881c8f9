/*
 * Tests for the menu tab's home screen Menu, which ParentMenu hosts as "Screen1a". The tests cover
 * the branch name, the three horizontal product lists and their prices, the ProductDetail intents
 * for clicked rows, search, "show all" into Product, the return to Start, and how many receivers
 * are registered after repeated navigation. openMenu fills the group and menu fields that every
 * helper reads, so each test calls it first. latteNewPrice edits the server's home reply to test
 * new prices that are written as zero.
 */
package cy.brirovex.mobilestore.app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.Start;
import tr.brirovex.extras.HorizontalListView;

public class MenuTest extends JobTest {

    private ParentMenu group;
    private Menu menu;

    private void openMenu() {
        signIn("1");
        group = (ParentMenu) openTab(0);
        menu = (Menu) group.getLocalActivityManager().getActivity("Screen1a");
    }

    private HorizontalListView list(int id) {
        return (HorizontalListView) menu.findViewById(id);
    }

    /**
     * Builds each row through the adapter's getView with no recycled view. It reads the adapter's
     * data even for rows that are not laid out, joined with ", ".
     */
    private String names(int id) {
        StringBuilder s = new StringBuilder();
        HorizontalListView l = list(id);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            s.append(i == 0 ? "" : ", ").append(text(l.getAdapter().getView(i, null, l), R.id.product_name));
        }
        return s.toString();
    }

    /**
     * Clicks with a null view, using the position as the id too. It asserts that the started
     * intent targets ProductDetail and returns that intent for its extras.
     */
    private Intent clickProduct(int listId, int position) {
        HorizontalListView l = list(listId);
        l.performItemClick(null, position, position);
        Intent detail = shadowOf((Activity) menu).getNextStartedActivity();
        assertEquals(ProductDetail.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    /** The home lists as the server sends them, Karamelli Latte's new price written newPrice instead of "0". */
    static void latteNewPrice(String newPrice) throws IOException {
        // Takes the text between the first <part1> and </part1>; 7 is the length of "<part1>". The
        // decoded list has "18.50[#]0[#]", a regular price followed by a "0" new price, and that
        // is rewritten with the given value. The result is re-encoded and installed as the reply
        // for the same path.
        String reply = post("/get_category.php", "1", "", "", "", "3");
        String part1 = reply.substring(reply.indexOf("<part1>") + 7, reply.indexOf("</part1>"));
        String list = new String(Base64.getDecoder().decode(part1), StandardCharsets.UTF_8);
        server.answer("/get_category.php", reply.replace(part1, Base64.getEncoder().encodeToString(
                list.replace("18.50[#]0[#]", "18.50[#]" + newPrice + "[#]").getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void homeShowsBranchAndThreeListsAndOpensProducts() {
        openMenu();
        View root = menu.getWindow().getDecorView();
        assertEquals("Dereboyu", text(root, R.id.tv_sube));
        assertEquals("Yeni Ürünler", text(root, R.id.c_one));
        assertEquals("Popüler Ürünler", text(root, R.id.c_two));
        assertEquals("İndirimli Ürünler", text(root, R.id.c_three));
        assertEquals("Karamelli Latte, Soğuk Demleme, Frambuazlı Cheesecake", names(R.id.new_productlist));
        assertEquals("Türk Kahvesi, Hellimli Tost, Sütlaç, Americano", names(R.id.populer));
        assertEquals("Americano, Brownie, Ev Yapımı Limonata", names(R.id.indirim));

        // getChildAt reads the laid-out row, unlike names(), which goes through the adapter. A "0"
        // new price leaves old_price hidden.
        View plain = list(R.id.new_productlist).getChildAt(0);
        assertEquals(View.GONE, plain.findViewById(R.id.old_price).getVisibility());
        assertEquals("TL 18.50", text(plain, R.id.new_price));
        View discount = list(R.id.indirim).getChildAt(1);
        TextView old = (TextView) discount.findViewById(R.id.old_price);
        assertEquals("TL 20.00", old.getText().toString());
        // A discounted row shows its old price struck through with STRIKE_THRU_TEXT_FLAG, and its
        // new price beside it.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("TL 15.00", text(discount, R.id.new_price));

        // No discount ("0"): the detail gets the regular price; a discount: the new price.
        Intent detail = clickProduct(R.id.new_productlist, 0);
        assertEquals("Karamelli Latte", detail.getStringExtra("product_name"));
        assertEquals("18.50", detail.getStringExtra("product_newprice"));
        // Position 1 of the discount list is Brownie, whose detail gets id 302, new price 15.00
        // and earn money 0.75.
        detail = clickProduct(R.id.indirim, 1);
        assertEquals("302", detail.getStringExtra("product_id"));
        assertEquals("15.00", detail.getStringExtra("product_newprice"));
        assertEquals("0.75", detail.getStringExtra("product_earn_money"));

        // "Show all" of the popular list opens Product inside the menu tab.
        menu.findViewById(R.id.show_all_populer).performClick();
        // Product joins the group's local activity manager as "Screen1c", and its decor view is
        // pushed last in group.history. Its grid holds the four popular products.
        Product product = (Product) group.getLocalActivityManager().getActivity("Screen1c");
        assertEquals(product.getWindow().getDecorView(), group.history.get(group.history.size() - 1));
        assertEquals("Popüler Ürünler", text(product.getWindow().getDecorView(), R.id.category_name));
        assertEquals(4, ((android.widget.GridView) product.findViewById(R.id.gv_product)).getAdapter().getCount());
    }

    @Test
    public void searchFiltersTheThreeListsAndEmptySearchRestoresThem() {
        openMenu();
        EditText search = (EditText) menu.findViewById(R.id.ed_arama);
        search.setText("li");
        menu.findViewById(R.id.lyt_search).performClick();
        // The test waits for the discount list's child count because the laid-out rows may lag
        // behind the search.
        waitFor(() -> list(R.id.indirim).getChildCount() == 1);
        assertEquals("Karamelli Latte", names(R.id.new_productlist));
        assertEquals("Hellimli Tost", names(R.id.populer));
        assertEquals("Ev Yapımı Limonata", names(R.id.indirim));
        // The row clicked is the filtered one.
        assertEquals("303", clickProduct(R.id.indirim, 0).getStringExtra("product_id"));

        // An empty search must bring back the full lists.
        search.setText("");
        menu.findViewById(R.id.lyt_search).performClick();
        waitFor(() -> list(R.id.indirim).getChildCount() == 3);
        assertEquals("Türk Kahvesi, Hellimli Tost, Sütlaç, Americano", names(R.id.populer));
    }

    @Test
    public void menuIconReturnsToBranchChoice() {
        openMenu();
        // The menu icon must start Start and finish the home screen.
        menu.findViewById(R.id.menu).performClick();
        assertEquals(Start.class.getName(), shadowOf((Activity) menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aNewPriceOfZeroPointZeroOpensTheRegularPrice() throws IOException {
        // latteNewPrice must run before openMenu, so that the screen loads the edited reply; "0.0"
        // must be handled like "0".
        latteNewPrice("0.0");
        openMenu();
        assertEquals("TL 18.50", text(list(R.id.new_productlist).getChildAt(0), R.id.new_price));
        assertEquals("18.50", clickProduct(R.id.new_productlist, 0).getStringExtra("product_newprice"));
    }

    @Test
    public void comingBackFromProductsKeepsOneHomeWatcher() {
        openMenu();
        // Three trips out to Product and back. Afterwards exactly one receiver for
        // ACTION_CLOSE_SYSTEM_DIALOGS is registered, so a return must not register a second one.
        for (int i = 0; i < 3; i++) {
            menu.findViewById(R.id.show_all).performClick();
            group.getLocalActivityManager().getActivity("Screen1c").findViewById(R.id.productback).performClick();
        }
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).count());
    }
}
