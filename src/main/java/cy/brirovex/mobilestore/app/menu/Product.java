/*
 * Shows one of three product lists held in Main as a searchable grid and opens a detail screen for
 * the tapped product. onCreate reads the launch extras, binds views and listeners, then fillMenu
 * picks Main.menuItems, menuItems2 or menuItems3 by the all_product flag and wraps it in
 * GridAdapterTwo. The adapter displays the very list object it was given and keeps its own copy
 * for search, so filtering rewrites that shared Main list. The click handler looks up the same
 * Main list by grid position, which keeps a tap in step with the filtered grid. Back navigation
 * goes through ParentMenu.group instead of finishing the activity.
 */
package cy.brirovex.mobilestore.app.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tr.brirovex.classes.GetProduct;
import tr.brirovex.classes.MenuItems;
import tr.brirovex.extras.ClearableEditText;
import tr.brirovex.extras.ImageLoader;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;

public class Product extends Activity {

	/**
	 * Holds "0", "1" or "2" and selects which Main list backs both the grid and the click lookup;
	 * no other value is handled.
	 */
	String all_product;
	String from_where;
	private GridView gridview;
	MyTextView category_ad;
	private GridAdapterTwo adapter;
	String subcategory_id;
	String subcategory_name;
	MyTextView urun_yok;
	LinearLayout lyt_empty;
	ClearableEditText ed_arama;
	List<GetProduct> menulist;
	List<GetProduct> mainlist = new ArrayList<GetProduct>();
	/**
	 * Set in fillMenu to the adapter's unfiltered copy; search does nothing while this list is
	 * empty.
	 */
	List<MenuItems> check_for_search = new ArrayList<MenuItems>();
	private TransparentProgressDialog pd;
	ImageView productback;
	public String respart1, respart2;
	/**
	 * "1" when opened from a subcategory; stays "0" when the extra is absent.
	 */
	private String is_sub = "0";

	/**
	 * Called before leaving the screen so the keyboard opened by the search box does not stay up.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ed_arama.getWindowToken(), 0);

	}

	@Override
	public void onBackPressed() {
		// Back steps back inside the ParentMenu group rather than finishing this activity.
		ParentMenu.group.back();
	}

	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {
		// The back key is routed the same way and consumed by returning true, so the default
		// finish never runs.
		if (iKeyCode == KeyEvent.KEYCODE_BACK) {

			ParentMenu.group.back();
			return true;
		} else {
			return super.onKeyDown(iKeyCode, event);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enpopulerhome);
		// Built on getParent(), the hosting activity, because this activity is embedded in the
		// group.
		pd = new TransparentProgressDialog(getParent(),
				"Lütfen bekleyiniz...", true);
		pd.show();
		// Views must be bound before component_event attaches listeners to them.
		initialize();
		component_event();
		Bundle extras = getIntent().getExtras();
		// from_where, all_product and Category_name are required extras; a missing one makes
		// getString return null and the toString call throws.
		from_where = extras.getString("from_where").toString();
		if (extras.containsKey("is_sub")) {
			is_sub = extras.getString("is_sub");
		}
		all_product = extras.getString("all_product").toString();
		if (pd != null) {
			pd.dismiss();
		}
		subcategory_name = extras.getString("Category_name").toString();
		category_ad.setText(extras.getString("Category_name").toString());
		category_ad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Coming from a category with is_sub "1" calls all_back_new; every other case
				// steps back once.
				if (from_where.contentEquals("from_category")) {
					if (is_sub.contentEquals("1")) {
						ParentMenu.group.all_back_new();
					} else {
						ParentMenu.group.back();
					}
				} else {
					ParentMenu.group.back();
				}
			}
		});

		// Runs last because it needs all_product, which is read from the extras above.
		fillMenu();
	}

	private void component_event() {

		ed_arama.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed_arama.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				// Runs after every edit, e.g. typing "Tel" passes "tel" and keeps names containing
				// it in any case.
				if (check_for_search != null && check_for_search.size() > 0) {
					String text = ed_arama.getText().toString()
							.toLowerCase(Locale.getDefault());
					adapter.filter(text);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hideKeyboard();
				ArrayList<MenuItems> menuItems = null;
				// Same mapping as fillMenu, so position indexes the list the grid is showing,
				// filtered or not.
				if (all_product.contentEquals("0")) {

					menuItems = Main.menuItems;

				} else if (all_product.contentEquals("1")) {

					menuItems = Main.menuItems2;

				} else if (all_product.contentEquals("2")) {

					menuItems = Main.menuItems3;

				}

				Intent i = new Intent(Product.this, ProductDetail.class);
				i.putExtra("product_id", menuItems.get(position).getId());
				i.putExtra("product_name", menuItems.get(position).getName());
				i.putExtra("product_desc", menuItems.get(position).getDesc());
				// A new price of "0", "0.0" or "0.00" means no discount, so the regular price is
				// sent instead; e.g. price "150" with new price "0.00" sends "150", while new
				// price "120" sends "120".
				if (menuItems.get(position).getNew_price().contentEquals("0")
						|| menuItems.get(position).getNew_price().contentEquals("0.0")
						|| menuItems.get(position).getNew_price().contentEquals("0.00")) {
					i.putExtra("product_newprice", menuItems.get(position)
							.getPrice());
				} else {
					i.putExtra("product_newprice", menuItems.get(position)
							.getNew_price());
				}
				i.putExtra("product_image", menuItems.get(position).getImage());
				i.putExtra("product_money_rate", menuItems.get(position)
						.getEarn_money_rate());
				i.putExtra("product_earn_money", menuItems.get(position)
						.getEarning_money());
				i.putExtra("product_money_type", menuItems.get(position)
						.getMoney_type());
				startActivity(i);
			}
		});

		// An empty listener makes the empty-state layout clickable, so it consumes taps on itself.
		lyt_empty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		productback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				ParentMenu.group.back();
			}
		});
	}

	private void initialize() {
		gridview = (GridView) findViewById(R.id.gv_product);
		category_ad = (MyTextView) findViewById(R.id.category_name);
		productback = (ImageView) findViewById(R.id.productback);
		urun_yok = (MyTextView) findViewById(R.id.urun_yok);
		lyt_empty = (LinearLayout) findViewById(R.id.lyt_empty);
		ed_arama = (ClearableEditText) findViewById(R.id.ed_arama);
	}

	/**
	 * Requires all_product to be "0", "1" or "2"; for any other value no adapter is created.
	 */
	private void fillMenu() {
		if (all_product.contentEquals("0")) {
			adapter = new GridAdapterTwo(this, Main.menuItems);
		} else if (all_product.contentEquals("1")) {
			adapter = new GridAdapterTwo(this, Main.menuItems2);
		} else if (all_product.contentEquals("2")) {
			adapter = new GridAdapterTwo(this, Main.menuItems3);
		}

		// Points at the adapter's copy, which filter reads but never changes.
		check_for_search = adapter.arraylist;
		gridview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Grid adapter whose visible rows are the menu list and whose arraylist keeps every item so
	 * filter can rebuild menu from it.
	 */
	public class GridAdapterTwo extends BaseAdapter {
		LayoutInflater inflater;
		Activity activity;
		List<MenuItems> menu;
		private ArrayList<MenuItems> arraylist;
		public ImageLoader imageLoader;

		/**
		 * menu is the caller's list itself while arraylist is a copy taken now; the copy is the
		 * source for every later filter.
		 */
		public GridAdapterTwo(Activity activity, List<MenuItems> page) {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.activity = activity;
			menu = page;
			arraylist = new ArrayList<MenuItems>();
			this.arraylist.addAll(page);
			imageLoader = new ImageLoader(activity);
		}

		@Override
		public int getCount() {
			// Follows menu, so the count shrinks while a filter is active.
			return menu.size();
		}

		@Override
		public MenuItems getItem(int position) {
			return menu.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call; convertView is not reused.
			View cell = inflater.inflate(R.layout.gridview_row, null);

			ImageView image = (ImageView) cell.findViewById(R.id.image);
			final MyTextView product_desc = (MyTextView) cell
					.findViewById(R.id.desc);
			final MyTextView product_price = (MyTextView) cell
					.findViewById(R.id.product_price);
			final MyTextView product_newprice = (MyTextView) cell
					.findViewById(R.id.product_newprice);
			final ImageView cargo_image = (ImageView) cell
					.findViewById(R.id.cargo_image);
			final MenuItems liste = menu.get(position);

			imageLoader.DisplayImage(liste.getImage(), image);
			// Product names are treated as HTML.
			product_desc.setText(Html.fromHtml(liste.getName()));
			// With a price and a real discount, e.g. price "150" and new price "120", the old
			// price is struck through beside "120"; without a discount the regular price goes in
			// the new-price field; with price "0" the new price is shown.
			if (!liste.getPrice().contentEquals("0")
					&& !liste.getPrice().contentEquals("0")) {

				if (!liste.getNew_price().contentEquals("0")
						&& !liste.getNew_price().contentEquals("0.0")
						&& !liste.getNew_price().contentEquals("0.00")) {
					product_price.setText(liste.getMoney_type() + " "
							+ liste.getPrice());

					product_price.setPaintFlags(product_price.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);
					product_newprice
							.setText(liste.getMoney_type()
									+ " "
									+ liste.getNew_price());
				} else {
					product_newprice.setText(liste.getMoney_type() + " "
							+ liste.getPrice());

				}

			} else {
				product_newprice.setText(liste.getMoney_type() + " "
						+ liste.getNew_price());

			}

			return cell;
		}

		/**
		 * Clears menu and refills it from arraylist: empty text restores everything, otherwise
		 * items whose lowercased name contains the text stay, e.g. "sam" keeps "Samsung".
		 * notifyDataSetChanged then redraws the grid.
		 */
		public void filter(String charText) {
			charText = charText.toLowerCase(Locale.getDefault());
			menu.clear();
			if (charText.length() == 0) {
				menu.addAll(arraylist);

			} else {
				for (MenuItems item : arraylist) {
					if (item.getName().toLowerCase(Locale.getDefault())
							.contains(charText)) {
						menu.add(item);
					}

				}
			}
			notifyDataSetChanged();
		}

	}

}
