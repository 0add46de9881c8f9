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

    private String names(int id) {
        StringBuilder s = new StringBuilder();
        HorizontalListView l = list(id);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            s.append(i == 0 ? "" : ", ").append(text(l.getAdapter().getView(i, null, l), R.id.product_name));
        }
        return s.toString();
    }

    private Intent clickProduct(int listId, int position) {
        HorizontalListView l = list(listId);
        l.performItemClick(null, position, position);
        Intent detail = shadowOf((Activity) menu).getNextStartedActivity();
        assertEquals(ProductDetail.class.getName(), detail.getComponent().getClassName());
        return detail;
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

        View plain = list(R.id.new_productlist).getChildAt(0);
        assertEquals(View.GONE, plain.findViewById(R.id.old_price).getVisibility());
        assertEquals("TL 18.50", text(plain, R.id.new_price));
        View discount = list(R.id.indirim).getChildAt(1);
        TextView old = (TextView) discount.findViewById(R.id.old_price);
        assertEquals("TL 20.00", old.getText().toString());
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("TL 15.00", text(discount, R.id.new_price));

        // No discount ("0"): the detail gets the regular price; a discount: the new price.
        Intent detail = clickProduct(R.id.new_productlist, 0);
        assertEquals("Karamelli Latte", detail.getStringExtra("product_name"));
        assertEquals("18.50", detail.getStringExtra("product_newprice"));
        detail = clickProduct(R.id.indirim, 1);
        assertEquals("302", detail.getStringExtra("product_id"));
        assertEquals("15.00", detail.getStringExtra("product_newprice"));
        assertEquals("0.75", detail.getStringExtra("product_earn_money"));

        // "Show all" of the popular list opens Product inside the menu tab.
        menu.findViewById(R.id.show_all_populer).performClick();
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
        waitFor(() -> list(R.id.indirim).getChildCount() == 1);
        assertEquals("Karamelli Latte", names(R.id.new_productlist));
        assertEquals("Hellimli Tost", names(R.id.populer));
        assertEquals("Ev Yapımı Limonata", names(R.id.indirim));
        // The row clicked is the filtered one.
        assertEquals("303", clickProduct(R.id.indirim, 0).getStringExtra("product_id"));

        search.setText("");
        menu.findViewById(R.id.lyt_search).performClick();
        waitFor(() -> list(R.id.indirim).getChildCount() == 3);
        assertEquals("Türk Kahvesi, Hellimli Tost, Sütlaç, Americano", names(R.id.populer));
    }

    @Test
    public void menuIconReturnsToBranchChoice() {
        openMenu();
        menu.findViewById(R.id.menu).performClick();
        assertEquals(Start.class.getName(), shadowOf((Activity) menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }
}
