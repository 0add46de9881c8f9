/*
 * Builds the promotion grid once in onCreate from Main.allMenuItems. An item is kept when its new
 * price is non-empty and not zero, and the first qualifying entry for each id wins. The same list
 * backs both the adapter and the click handler, so a grid position maps straight to an item. A tap
 * passes that item's fields as extras to ProductDetail. When nothing qualifies, the empty view is
 * shown instead of the grid.
 */
package cy.brirovex.mobilestore.app.promotion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.Main;
import cy.brirovex.mobilestore.app.menu.ProductDetail;

import java.util.ArrayList;
import java.util.HashSet;

import tr.brirovex.classes.MenuItems;
import tr.brirovex.extras.MyTextView;

/**
 * Promotions tab: every product of Main's three home lists as parsed that has a discounted price (new price
 * other than "0", "0.0", "0.00", as in Menu), once each, in a grid; a cell opens ProductDetail.
 */
public class PromosyonParent extends Activity {

	/**
	 * Filled once in onCreate before the adapter is set, and only read after that.
	 */
	final ArrayList<MenuItems> promosyonlar = new ArrayList<MenuItems>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promosyon);

		HashSet<String> ids = new HashSet<String>();
		for (MenuItems item : Main.allMenuItems) {
			String np = item.getNew_price();
			// ids.add runs last and only for items that passed the price test, so a zero-price
			// copy does not block a later discounted copy with the same id. For two discounted
			// copies with id "7", add returns false the second time and that copy is skipped.
			if (!np.contentEquals("") && !np.contentEquals("0") && !np.contentEquals("0.0") && !np.contentEquals("0.00") && ids.add(item.getId())) {
				promosyonlar.add(item);
			}
		}

		GridView gridview = (GridView) findViewById(R.id.gv_promosyon);
		gridview.setEmptyView(findViewById(R.id.tv_bos));
		gridview.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return promosyonlar.size();
			}

			@Override
			public Object getItem(int position) {
				return promosyonlar.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View cell = getLayoutInflater().inflate(R.layout.gridview_row, null);
				MenuItems liste = promosyonlar.get(position);
				// Ion loads the image asynchronously into the cell, showing logo1 while loading
				// and if loading fails.
				Ion.with((ImageView) cell.findViewById(R.id.image)).fitCenter().placeholder(R.drawable.logo1)
						.error(R.drawable.logo1).load(liste.getImage());
				((MyTextView) cell.findViewById(R.id.desc)).setText(Html.fromHtml(liste.getName()));
				MyTextView product_price = (MyTextView) cell.findViewById(R.id.product_price);
				product_price.setText(liste.getMoney_type() + " " + liste.getPrice());
				// OR-ing in the strike-through flag crosses out the old price and keeps the view's
				// other paint flags.
				product_price.setPaintFlags(product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				((MyTextView) cell.findViewById(R.id.product_newprice)).setText(liste.getMoney_type() + " " + liste.getNew_price());
				return cell;
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuItems item = promosyonlar.get(position);
				Intent i = new Intent(PromosyonParent.this, ProductDetail.class);
				i.putExtra("product_id", item.getId());
				i.putExtra("product_name", item.getName());
				i.putExtra("product_desc", item.getDesc());
				i.putExtra("product_newprice", item.getNew_price());
				i.putExtra("product_image", item.getImage());
				i.putExtra("product_money_rate", item.getEarn_money_rate());
				i.putExtra("product_earn_money", item.getEarning_money());
				i.putExtra("product_money_type", item.getMoney_type());
				startActivity(i);
			}
		});
	}
}
