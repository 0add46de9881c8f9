/*
 * Runs the store's home screen inside ParentMenu's activity group. It shows the selected branch
 * name, a muted looping video and three horizontal product lists backed by Main's static lists
 * menuItems, menuItems2 and menuItems3. onCreate must find the views before it wires listeners and
 * builds the adapters, because onResume and every click handler use them. One search box filters
 * all three lists in place. A row tap opens ProductDetail as a normal activity, while the QR icon
 * and the "show all" sections go through ParentMenu.group.replaceView so that back returns here.
 */
package cy.brirovex.mobilestore.app.menu;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.koushikdutta.ion.Ion;

import cy.brirovex.mobilestore.HomeWatcher;
import cy.brirovex.mobilestore.OnHomePressedListener;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.Main;
import cy.brirovex.mobilestore.app.Start;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.brirovex.classes.MenuItems;
import tr.brirovex.extras.ClearableEditText;
import tr.brirovex.extras.HorizontalListView;
import tr.brirovex.extras.ImageLoader;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;

public class Menu extends ActivityGroup {
	/**
	 * One adapter per list, in the same order as the three lists and Main.list_titles; each
	 * filters its Main list in place.
	 */
	private HomeProduct adapter, adapter2, adapter3;
	private HorizontalListView newProductlist, populerProductlist,
			atDiscountProductlist;
	LinearLayout show_all_product, show_all_populer, lyt_empty,
			show_all_discount, lyt_search_button;
	ImageView menu, qr_scan;
	MyTextView itemone, itemtwo, itemthree;
	EditText arama;
	TextView c_one, c_two, c_three;
	public static boolean search_icon_flag = false;
	/**
	 * Holds the last text submitted with the search button; being static, it outlives this
	 * instance.
	 */
	public static String search_word = "";
	static boolean searching = false;
	ClearableEditText ed_arama;
	public static String slider_images[];
	private MyTextView tv_sube;
	private VideoView video;
	/**
	 * Called when the video is ready; playback starts only here, since initialize never calls
	 * start on the VideoView.
	 */
	MediaPlayer.OnPreparedListener PreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer m) {

			try {
				if (m.isPlaying()) {
					m.stop();
					m.release();
					m = new MediaPlayer();
				}

				// Volume 0 on both channels mutes the video, and looping restarts it at the end,
				// so it plays silently without stopping.
				m.setVolume(0f, 0f);
				m.setLooping(true);
				m.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Built on getParent(), the hosting group activity, because this activity is embedded and has
	 * no window of its own for a dialog.
	 */
	private TransparentProgressDialog pd;
	/**
	 * Non-null only between onResume and onPause, so Home is watched only while this screen is
	 * showing.
	 */
	private HomeWatcher mHomeWatcher;

	/**
	 * ParentMenu calls this directly whenever this screen comes back to the top, so the HomeWatcher
	 * of an earlier call is stopped before a new one is registered. Pressing Home finishes this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Product's search narrows these same lists; coming back, they follow this screen's search box again.
		adapter.filter(ed_arama.getText().toString());
		adapter2.filter(ed_arama.getText().toString());
		adapter3.filter(ed_arama.getText().toString());

		if (mHomeWatcher != null) mHomeWatcher.stopWatch();
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				finish();
			}

			@Override
			public void onHomeLongPressed() {
			}
		});
		mHomeWatcher.startWatch();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Relies on onResume having set the watcher; the lifecycle always runs onResume before
		// onPause.
		mHomeWatcher.stopWatch();
		mHomeWatcher = null;
		hideKeyboard(ed_arama);
	}

	/**
	 * Uses the search field's window token to close the soft keyboard; flag 0 sets no extra hide
	 * conditions.
	 */
	private void hideKeyboard(ClearableEditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * Order matters: initialize finds the views that component_event wires, and fillMenu..3 create
	 * the adapters that onResume and the search button call filter on.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pd = new TransparentProgressDialog(getParent(), "Lütfen bekleyiniz...",
				true);
		setContentView(R.layout.birfirsathome);
		initialize();
		component_event();
		fillMenu();
		fillMenu2();
		fillMenu3();
	}

	private void component_event() {
		// Main.list_titles needs at least three entries; the same titles are sent to Product as
		// Category_name.
		c_one.setText(Main.list_titles[0]);
		c_two.setText(Main.list_titles[1]);
		c_three.setText(Main.list_titles[2]);
		lyt_search_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The text is kept in a static field and filters the three lists. The keyboard is
				// hidden only when the text is not empty.
				search_word = ed_arama.getText().toString();
				adapter.filter(search_word);
				adapter2.filter(search_word);
				adapter3.filter(search_word);

				if (!search_word.contentEquals("")) {
					hideKeyboard(ed_arama);
				}
			}
		});

		// position indexes Main.menuItems directly, which matches the row because the adapter
		// filters that same list in place. For example, if a search leaves 2 of 10 items, position
		// 1 is the second match, not the original second product.
		newProductlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, final long id) {
				hideKeyboard(ed_arama);
				Intent i = new Intent(Menu.this, ProductDetail.class);
				i.putExtra("product_id", Main.menuItems.get(position).getId());
				i.putExtra("product_name", Main.menuItems.get(position)
						.getName());
				i.putExtra("product_desc", Main.menuItems.get(position)
						.getDesc());
				// A new price of "0", "0.0" or "0.00" counts as "no new price", as in the list rows,
				// and then the regular price is sent.
				if (Main.menuItems.get(position).getNew_price()
						.contentEquals("0") || Main.menuItems.get(position).getNew_price().contentEquals("0.0")
						|| Main.menuItems.get(position).getNew_price().contentEquals("0.00")) {
					i.putExtra("product_newprice", Main.menuItems.get(position)
							.getPrice());
				} else {
					i.putExtra("product_newprice", Main.menuItems.get(position)
							.getNew_price());
				}
				i.putExtra("product_image", Main.menuItems.get(position)
						.getImage());
				i.putExtra("product_money_rate", Main.menuItems.get(position)
						.getEarn_money_rate());
				i.putExtra("product_earn_money", Main.menuItems.get(position)
						.getEarning_money());
				i.putExtra("product_money_type", Main.menuItems.get(position)
						.getMoney_type());
				// Started as a normal activity rather than through ParentMenu.group, so it is not
				// pushed onto the group's view history.
				startActivity(i);
			}
		});

		// Same as the first list, but reading Main.menuItems2, which adapter2 filters.
		populerProductlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, final long id) {
				hideKeyboard(ed_arama);
				Intent i = new Intent(Menu.this, ProductDetail.class);
				i.putExtra("product_id", Main.menuItems2.get(position).getId());
				i.putExtra("product_name", Main.menuItems2.get(position)
						.getName());
				i.putExtra("product_desc", Main.menuItems2.get(position)
						.getDesc());
				if (Main.menuItems2.get(position).getNew_price()
						.contentEquals("0") || Main.menuItems2.get(position).getNew_price().contentEquals("0.0")
						|| Main.menuItems2.get(position).getNew_price().contentEquals("0.00")) {
					i.putExtra("product_newprice", Main.menuItems2
							.get(position).getPrice());
				} else {
					i.putExtra("product_newprice", Main.menuItems2
							.get(position).getNew_price());
				}
				i.putExtra("product_image", Main.menuItems2.get(position)
						.getImage());
				i.putExtra("product_money_rate", Main.menuItems2.get(position)
						.getEarn_money_rate());
				i.putExtra("product_earn_money", Main.menuItems2.get(position)
						.getEarning_money());
				i.putExtra("product_money_type", Main.menuItems2.get(position)
						.getMoney_type());
				startActivity(i);
			}
		});

		// Same again for Main.menuItems3, which adapter3 filters.
		atDiscountProductlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, final long id) {
				hideKeyboard(ed_arama);
				Intent i = new Intent(Menu.this, ProductDetail.class);
				i.putExtra("product_id", Main.menuItems3.get(position).getId());
				i.putExtra("product_name", Main.menuItems3.get(position)
						.getName());
				i.putExtra("product_desc", Main.menuItems3.get(position)
						.getDesc());
				if (Main.menuItems3.get(position).getNew_price()
						.contentEquals("0") || Main.menuItems3.get(position).getNew_price().contentEquals("0.0")
						|| Main.menuItems3.get(position).getNew_price().contentEquals("0.00")) {
					i.putExtra("product_newprice", Main.menuItems3
							.get(position).getPrice());
				} else {
					i.putExtra("product_newprice", Main.menuItems3
							.get(position).getNew_price());
				}
				i.putExtra("product_image", Main.menuItems3.get(position)
						.getImage());
				i.putExtra("product_money_rate", Main.menuItems3.get(position)
						.getEarn_money_rate());
				i.putExtra("product_earn_money", Main.menuItems3.get(position)
						.getEarning_money());
				i.putExtra("product_money_type", Main.menuItems3.get(position)
						.getMoney_type());
				startActivity(i);
			}
		});
		qr_scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				final Intent h = new Intent(Menu.this, QrKodum.class);

				// The QR screen runs inside the group under id "Screen1b". replaceView pushes its
				// decor view, so ParentMenu.back shows this screen again.
				View v = ParentMenu.group
						.getLocalActivityManager()
						.startActivity("Screen1b",
								h.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				ParentMenu.group.replaceView(v);
			}
		});

		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Uses the parent group as context, then finishes this embedded screen.
				Intent h = new Intent(Menu.this.getParent(), Start.class);
				startActivity(h);
				finish();

			}
		});

		// Each "show all" button passes its section index as a string ("0", "1", "2"), matching
		// the Main.list_titles index. All three reuse the id "Screen1c".
		show_all_product.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				showAllItems();
				final Intent i = new Intent(Menu.this, Product.class);
				i.putExtra("all_product", "0");
				i.putExtra("from_where", "main");
				i.putExtra("Category_name", Main.list_titles[0]);
				View v = ParentMenu.group
						.getLocalActivityManager()
						.startActivity("Screen1c",
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				ParentMenu.group.replaceView(v);

			}
		});

		show_all_populer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				showAllItems();
				final Intent i = new Intent(Menu.this, Product.class);
				i.putExtra("all_product", "1");
				i.putExtra("from_where", "main");
				i.putExtra("Category_name", Main.list_titles[1]);
				View v = ParentMenu.group
						.getLocalActivityManager()
						.startActivity("Screen1c",
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				ParentMenu.group.replaceView(v);
			}
		});

		show_all_discount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				showAllItems();
				final Intent i = new Intent(Menu.this, Product.class);
				i.putExtra("all_product", "2");
				i.putExtra("from_where", "main");
				i.putExtra("Category_name", Main.list_titles[2]);
				View v = ParentMenu.group
						.getLocalActivityManager()
						.startActivity("Screen1c",
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				ParentMenu.group.replaceView(v);
			}
		});

	}

	// Product opens on a whole list; onResume applies the search box again on the way back.
	private void showAllItems() {
		adapter.filter("");
		adapter2.filter("");
		adapter3.filter("");
	}

	/**
	 * Start.selected_branch and Main.videos must be set before this screen is created, since both
	 * are read here without checks.
	 */
	private void initialize() {

		tv_sube = (MyTextView) findViewById(R.id.tv_sube);
		tv_sube.setText(Start.selected_branch.getIlce_SubeAdi());
		newProductlist = (HorizontalListView) findViewById(R.id.new_productlist);
		populerProductlist = (HorizontalListView) findViewById(R.id.populer);
		atDiscountProductlist = (HorizontalListView) findViewById(R.id.indirim);
		menu = (ImageView) findViewById(R.id.menu);
		show_all_product = (LinearLayout) findViewById(R.id.show_all);
		show_all_populer = (LinearLayout) findViewById(R.id.show_all_populer);
		show_all_discount = (LinearLayout) findViewById(R.id.show_all_discount);
		c_one = (TextView) findViewById(R.id.c_one);
		c_two = (TextView) findViewById(R.id.c_two);
		c_three = (TextView) findViewById(R.id.c_three);
		qr_scan = (ImageView) findViewById(R.id.qr_scan);
		itemone = (MyTextView) findViewById(R.id.itemone);
		itemtwo = (MyTextView) findViewById(R.id.itemtwo);
		itemthree = (MyTextView) findViewById(R.id.itemthree);
		lyt_search_button = (LinearLayout) findViewById(R.id.lyt_search);
		ed_arama = (ClearableEditText) findViewById(R.id.ed_arama);
		Uri video_link = Uri.parse(Main.videos);
		video = (VideoView) findViewById(R.id.videoView1);
		// Setting the URI starts preparation; PreparedListener then mutes the video and starts it.
		video.setVideoURI(video_link);
		video.setOnPreparedListener(PreparedListener);
		video.requestFocus();

	}

	private void fillMenu() {

		// The adapter gets Main.menuItems itself, not a copy, so filtering changes the static list
		// that the row click handler reads.
		adapter = new HomeProduct(this, Main.menuItems);
		newProductlist.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	private void fillMenu2() {

		adapter2 = new HomeProduct(this, Main.menuItems2);
		populerProductlist.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();

	}

	private void fillMenu3() {

		adapter3 = new HomeProduct(this, Main.menuItems3);
		atDiscountProductlist.setAdapter(adapter3);
		adapter3.notifyDataSetChanged();

	}

	/**
	 * Returns the text of e's first child only when that child is character data (a text or CDATA
	 * node); otherwise, for example with no children or an element child, it returns "".
	 */
	public static String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		String data = "";
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		}
		return data;
	}

	/**
	 * menu is the live list the view shows and is shared with Main. arraylist is a snapshot of all
	 * items taken in the constructor, and every filter rebuilds menu from it.
	 */
	class HomeProduct extends BaseAdapter {
		LayoutInflater inflater;
		Activity activity;
		List<MenuItems> menu;
		ImageLoader imageLoader;
		private ArrayList<MenuItems> arraylist;

		public HomeProduct(Activity activity, List<MenuItems> menu2) {// Constructor
			inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			this.activity = activity;
			this.menu = menu2;
			arraylist = new ArrayList<MenuItems>();
			this.arraylist.addAll(menu2);
			imageLoader = new ImageLoader(getParent());
		}

		@Override
		public int getCount() {
			return menu.size();
		}

		@Override
		public Object getItem(int position) {
			return menu.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; ids are not stable across filtering.
			return position;
		}

		@Override
		public View getView(int position, final View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call; convertView is never reused.
			View horizontal_list = inflater.inflate(R.layout.horizontal_list_row, null);

			ImageView image = (ImageView) horizontal_list
					.findViewById(R.id.image);
			MyTextView product_name = (MyTextView) horizontal_list.findViewById(R.id.product_name);
			MyTextView product_oldprice = (MyTextView) horizontal_list
					.findViewById(R.id.old_price);
			MyTextView product_newprice = (MyTextView) horizontal_list
					.findViewById(R.id.new_price);
			ImageView cargo_image = (ImageView) horizontal_list.findViewById(R.id.cargo_image);

			MenuItems liste = menu.get(position);
			// Ion loads the image URL asynchronously, showing logo1 while loading and if loading
			// fails.
			Ion.with(image).fitCenter().placeholder(R.drawable.logo1)
					.error(R.drawable.logo1).load(liste.getImage());
			
			// The name is parsed as HTML, so tags and entities in product names render as
			// formatted text.
			product_name.setText(Html.fromHtml(liste.getName()));
			
			// A new price other than "0.00", "0.0" or "0" means a discount. For example, price 100
			// with new price 80 shows the old price struck through and 80 as the current price.
			// With a new price of "0.00", the old-price view is hidden and 100 is shown as the
			// current price.
			if((!liste.getNew_price().contentEquals("0.00") && (!liste.getNew_price().contentEquals("0.0")))&& (!liste.getNew_price().contentEquals("0"))){
				product_oldprice.setText(liste.getMoney_type()
					+ " " + liste.getPrice());
				  product_oldprice.setPaintFlags(product_oldprice.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
				  product_newprice.setText(liste.getMoney_type() + " "
							+ liste.getNew_price());
			}else{
				product_oldprice.setVisibility(View.GONE);
				product_newprice.setText(liste.getMoney_type()
						+ " " + liste.getPrice());
			}
			
			return horizontal_list;
		}

		/**
		 * Matching is a case-insensitive substring test on the name, lowercased with the default
		 * locale, so "CASE" matches "Phone Case". Empty text restores every item in snapshot
		 * order. The list is cleared first because it is the shared Main list.
		 */
		public void filter(String charText) { // arama fonksiyonun methodu
			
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
			// Redraws the list from the rebuilt menu contents.
			notifyDataSetChanged();
		}
	}

}
