/*
 * Shows people fetched from the server, three to a list row, and lets the user send one of them a
 * friend request. onCreate shows a progress dialog and starts ConnectionList. That task first
 * needs a status page to answer ONLINE, then posts the user id, parses the XML reply into
 * arrayleft and, back on the main thread, calls components to build the layout, adapter and a
 * ripple-stop timer. Tapping a cell stores that person's name and id in eklenen_isim and id, which
 * requestDialog and postRequest then read through ConnectionRequest. Failures show an error alert
 * and a tap-to-retry layout.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.friends;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;

import cy.brirovex.mobilestore.MyApplication;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.StartMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.ArkadasimBulRow;
import tr.brirovex.extras.ImageTrans_CircleTransform;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class FriendsMain extends Activity {

	/**
	 * Builder for round letter avatars; it stays null until components runs, and getView uses it,
	 * so components must create it before setting the adapter.
	 */
	private TextDrawable.IBuilder mDrawableBuilder;
	/**
	 * Material palette for letter avatars; getColor is keyed on the ImageView passed in, not on
	 * the name, so a recycled view keeps its color.
	 */
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;

	private LinearLayout top_left, top_right;
	private ListView listViewLeft;
	/**
	 * One-shot task that stops the ripple animation; kept in a field so onPause can cancel it
	 * through stopTask.
	 */
	TimerTask doAsynchronousTask;

	Handler handler;
	Timer timer;

	private TransparentProgressDialog pd;
	/**
	 * Rows parsed by ConnectionList, each holding three people; the lazy adapter reads this same
	 * list object.
	 */
	ArrayList<tr.brirovex.classes.ArkadasimBulRow> arrayleft;
	/**
	 * Path appended to MyApplication.path for the list request.
	 */
	String URL_LIST = "/get_random_people_list.php";
	/**
	 * Decoded part1 of the last row element in the list reply; the literal NO means no people were
	 * returned.
	 */
	public String respPart1;
	/**
	 * boyut is the number of [##]-separated entries and azalacak is that count mod 3, the entries
	 * that do not fill a row; for 7 entries boyut is 7 and azalacak is 1.
	 */
	public Integer boyut, azalacak;

	boolean edit = false;

	/**
	 * Sized in onPostExecute to the row count, (boyut - azalacak) / 3.
	 */
	int[] leftViewsHeights, rightViewsHeights, middleViewsHeights;

	ImageView iv_geri;
	ImageView iv_letter;
	ImageView iv_photo;
	ArkadasimBulRow selected_item;
	int selected_pos;
	private MyTextView tv_edit;
	private lazy adapterLeft;
	/**
	 * Name of the last tapped person, shown in requestDialog's message.
	 */
	public String eklenen_isim;

	private Dialog cikisDialog;
	private TextView btn_ok, btn_cancel;
	RippleBackground rippleBackground;

	/**
	 * Back closes the screen at once, with no exit confirmation.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Consumes the back key by finishing and returning true; any other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == (KeyEvent.KEYCODE_BACK)) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void onResume() {
		super.onResume();

	}

	/**
	 * Cancels the pending ripple-stop task so it is not posted while the screen is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopTask();
	}

	/**
	 * No layout is set here; the content view comes later from components on success or from
	 * setRefresh on failure, and until then only the progress dialog shows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The dialog is created once per instance and reshown by retries and friend requests.
		if (pd == null) {
			pd = new TransparentProgressDialog(this, "L\u00fctfen bekleyiniz...", true);
		}
		pd.show();
		// The argument is not read by doInBackground.
		new ConnectionList().execute("");
	}

	/**
	 * Runs on the main thread from onPostExecute once arrayleft is filled; it inflates the list
	 * screen, starts the ripple and schedules the ripple's stop after six seconds.
	 */
	private void components() {
		setContentView(R.layout.friend_main);

		rippleBackground = (RippleBackground) findViewById(R.id.content);
		rippleBackground.startRippleAnimation();

		mDrawableBuilder = TextDrawable.builder().round();

		iv_geri = (ImageView) findViewById(R.id.iv_geri);
		iv_geri.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FriendsMain.this.finish();
				// Detaches the adapter as the screen finishes.
				listViewLeft.setAdapter(null);
			}
		});

		listViewLeft = (ListView) findViewById(R.id.list_view_left);
		// The adapter gets arrayleft itself, not a copy, so its rows are exactly what
		// ConnectionList parsed.
		adapterLeft=new lazy(FriendsMain.this, arrayleft);
		listViewLeft.setAdapter(adapterLeft);
		adapterLeft.notifyDataSetChanged();
		callAsynchronousTask();

	}

	/**
	 * Background fetch of the people list. Returns true once arrayleft is rebuilt, even when it is
	 * empty, and hata when the post fails or yields null. It returns false when the status page is
	 * not ONLINE or anything throws, because both catch blocks fall through to return process.
	 */
	private class ConnectionList extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			String process = "false";
			try {
				String link = "http://status.example/check_con.php";
				try {
					URL url = new URL(link);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// The 10 s read and 15 s connect timeouts bound how long the status check can
					// block the worker thread.
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.connect();

					InputStream is = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String webPage = "", data = "";

					// Lines are joined with no separator, so a reply of ONLINE followed by a
					// newline still matches exactly.
					while ((data = reader.readLine()) != null) {
						webPage += data;
					}
					if (webPage.contentEquals("ONLINE")) {

						int i;
						NodeList nl = null;
						XMLParser parser = new XMLParser();
						String xml = postList();

						if ((xml == null) || (xml.contentEquals("fail"))) {
							return "hata";
						} else {
							// A fresh list is built on each run, so a retry never appends to
							// earlier rows.
							arrayleft = new ArrayList<tr.brirovex.classes.ArkadasimBulRow>();

							// Drops everything up to and including the first > before parsing,
							// such as an XML declaration; with no > at all, indexOf gives -1 and
							// the whole string is kept.
							String responseBody = xml.substring(xml.indexOf(">") + 1);
							Document doc = parser.getDomElement(responseBody);

							if (doc != null) {
								nl = doc.getElementsByTagName("row");
							}

							respPart1 = "";
							// When several row elements arrive, only the last one's part1
							// survives.
							for (i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);

								respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
							}

							// Reset here so an empty or NO reply yields zero rows and zero-length
							// height arrays.
							azalacak = 0;
							boyut = 0;

							if (!respPart1.contentEquals("NO")) {
								if (respPart1 != null){
									// For 8 entries azalacak is 2, so the loop runs for i = 0 and
									// 3 and builds two rows, and entries 6 and 7 are left out.
									String parts[] = respPart1.split("\\[##\\]");
									azalacak = parts.length % 3;
									boyut = parts.length;

									// Each list row holds three people; leftover entries are dropped
									for (i = 0; i < parts.length - azalacak; i += 3) {

										String part1 = parts[i];
										// Each entry must split into at least four [#] fields;
										// fewer throws, and the outer catch turns that into false.
										String ayıri1[] = part1.split("\\[#\\]");
										String part2 = parts[i + 1];
										String ayıri2[] = part2.split("\\[#\\]");
										String part3 = parts[i + 2];
										String ayıri3[] = part3.split("\\[#\\]");

										// The twelve strings are passed in entry order: the four
										// fields of the first person, then of the second, then of
										// the third.
										tr.brirovex.classes.ArkadasimBulRow item = new tr.brirovex.classes.ArkadasimBulRow(ayıri1[0],ayıri1[1],ayıri1[2],ayıri1[3],ayıri2[0],ayıri2[1],ayıri2[2],ayıri2[3],ayıri3[0],ayıri3[1],ayıri3[2],ayıri3[3]);
										arrayleft.add(item);
									}
								}
							}
							return "true";
						}
					} else {
						process = "false";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {

			}
			return process;

		}

		/**
		 * Runs on the main thread. Only true builds the screen here, since doInBackground returns
		 * true, hata or false; hata and false both lead to setRefresh.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result.contentEquals("true") || result.contentEquals("bos")) {

					// For example, boyut 7 and azalacak 1 give arrays of length 2, one slot per
					// list row.
					leftViewsHeights=new int[(boyut-azalacak)/3];
					rightViewsHeights=new int[(boyut-azalacak)/3];
					middleViewsHeights=new int[(boyut-azalacak)/3];
					components();

			} else {
				setRefresh();
			}
		}
	}

	/**
	 * Runs on the worker thread; posts the user's id, base64 encoded, as param1 and returns the
	 * raw body, or fail on protocol or I/O errors.
	 */
	public String postList() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_LIST);

		try {
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "fail";
		} catch (IOException e) {
			e.printStackTrace();
			return "fail";
		}
	}

	/**
	 * Shows an error alert and swaps in the refresh layout; tapping it reshows pd and starts a new
	 * ConnectionList, which rebuilds arrayleft and, on success, calls components again.
	 */
	private void setRefresh() {
		if (pd != null) {
			pd.dismiss();
		}
		new SweetAlertDialog(FriendsMain.this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(getResources().getString(R.string.s54))
				.setContentText(getResources().getString(R.string.s17)).show();

		setContentView(R.layout.refresh);
		LinearLayout refresh = (LinearLayout) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pd.show();
				// The IMAGE_IDS argument is not read by doInBackground.
				new ConnectionList().execute("IMAGE_IDS");

			}
		});
	}

	/**
	 * Adapter over the shared row list; each position draws one row of three people, plus the
	 * current user's own cell on position 0.
	 */
	public class lazy extends BaseAdapter {
		private Activity activity;
		private List<tr.brirovex.classes.ArkadasimBulRow> items = null;
		private LayoutInflater inflater = null;
		private ArrayList<tr.brirovex.classes.ArkadasimBulRow> arraylist;
		Context mContext;

		public lazy(Context context,List<tr.brirovex.classes.ArkadasimBulRow> wpl) {
			mContext = context;
			// items is the list passed in, and getCount, getItem and getView all read it.
			this.items = wpl;
			this.arraylist = new ArrayList<tr.brirovex.classes.ArkadasimBulRow>();
			this.arraylist.addAll(wpl);
			inflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public tr.brirovex.classes.ArkadasimBulRow getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since rows carry no key of their own.
			return position;
		}

		/**
		 * Caches the views of one grid_row so recycled rows skip findViewById; the group ending in
		 * 4 holds the current user's cell.
		 */
		public class ViewHolder {
			ImageView iv_photo,iv_letter,iv_photo1,iv_photo2,iv_photo4,iv_letter1,iv_letter2,iv_letter4;
			LinearLayout gelen,gelen1,gelen2,gelen4;
			MyTextView name,name1,name2,name4;
			Animation zoomin,zoomin1,zoomin2;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// Views are inflated and looked up only for a new row; a recycled convertView brings
			// its holder back through the tag.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.grid_row, null);

				holder.iv_letter = (ImageView) convertView.findViewById(R.id.iv_letter);
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.name = (MyTextView) convertView.findViewById(R.id.name);
				holder.gelen = (LinearLayout) convertView.findViewById(R.id.gelen);


				holder.iv_letter1 = (ImageView) convertView.findViewById(R.id.iv_letter1);
				holder.iv_photo1 = (ImageView) convertView.findViewById(R.id.iv_photo1);
				holder.name1 = (MyTextView) convertView.findViewById(R.id.name1);
				holder.gelen1 = (LinearLayout) convertView.findViewById(R.id.gelen1);


				holder.iv_letter2 = (ImageView) convertView.findViewById(R.id.iv_letter2);
				holder.iv_photo2 = (ImageView) convertView.findViewById(R.id.iv_photo2);
				holder.name2 = (MyTextView) convertView.findViewById(R.id.name2);
				holder.gelen2 = (LinearLayout) convertView.findViewById(R.id.gelen2);

				holder.gelen4 = (LinearLayout) convertView.findViewById(R.id.gelen4);
				holder.iv_letter4 = (ImageView) convertView.findViewById(R.id.iv_letter4);
				holder.iv_photo4 = (ImageView) convertView.findViewById(R.id.iv_photo4);
				holder.name4 = (MyTextView) convertView.findViewById(R.id.name4);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// One of three zoom animations is picked at random for the first cell each time the
			// row is bound.
			Random generator = new Random();
			int sayi = generator.nextInt(3);
			if (sayi == 0) {
				holder.zoomin = AnimationUtils.loadAnimation(FriendsMain.this, R.anim.zoom_enter);
			} else if (sayi == 1) {
				holder.zoomin = AnimationUtils.loadAnimation(FriendsMain.this, R.anim.zoom1);
			} else if (sayi == 2) {
				holder.zoomin = AnimationUtils.loadAnimation(FriendsMain.this, R.anim.zoom2);
			} else {
				holder.zoomin = AnimationUtils.loadAnimation(FriendsMain.this, R.anim.zoom_enter);
			}
			holder.gelen.setAnimation(holder.zoomin);

			// Visibility and padding are reset on every bind because a recycled view may still
			// show another row's photo.
			holder.iv_letter.setVisibility(View.VISIBLE);
			holder.iv_letter.setPadding(2, 2, 2, 2);
			holder.iv_letter.setBackgroundResource(R.drawable.arkadas_bul);
			holder.iv_photo.setVisibility(View.GONE);
			holder.name.setText(items.get(position).getF_name());
			// An image value of 0 means no photo, so a round letter avatar is drawn. Any other
			// value is loaded by Picasso as an image address, scaled to 80 by 80 and cropped by
			// ImageTrans_CircleTransform, with the man drawable shown until it loads.
			if (items.get(position).getF_image().contentEquals("0")) {
				holder.iv_letter.setVisibility(View.VISIBLE);
				holder.iv_photo.setVisibility(View.GONE);
				String name = items.get(position).getF_name();
				String[] parts = name.toUpperCase().split(" ");
				// The label is the first character of the first space-separated word, upper-cased:
				// for ali veli it is A; an empty name gives an empty first part and so an empty
				// label.
				TextDrawable drawable = mDrawableBuilder.build(String.valueOf(parts.length > 0 ? (parts[0].length() > 0 ? parts[0].charAt(0) : "") : ""), mColorGenerator.getColor(holder.iv_letter));
				holder.iv_letter.setImageDrawable(drawable);
			} else {
				holder.iv_letter.setVisibility(View.GONE);
				holder.iv_photo.setVisibility(View.VISIBLE);
				holder.iv_photo.setPadding(2, 2, 2, 2);
				holder.iv_photo.setBackgroundResource(R.drawable.arkadas_bul);
				Picasso.with(FriendsMain.this).load(items.get(position).getF_image()).placeholder(R.drawable.man).resize(80, 80).transform(new ImageTrans_CircleTransform()).into(holder.iv_photo);
			}
			// The tap stores this person's name and id in activity fields before opening the
			// dialog, because requestDialog and postRequest read them from there, not from the
			// row.
			holder.gelen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					eklenen_isim = items.get(position).getF_name();
					id = items.get(position).getF_id();

					requestDialog();
				}
			});

			// Only the first row carries the user's own cell, labelled Sen; other positions hide
			// it, which also clears it from a recycled first-row view.
			if (position==0){
				holder.gelen4.setVisibility(View.VISIBLE);
				holder.iv_letter4.setVisibility(View.VISIBLE);
				holder.iv_photo4.setVisibility(View.GONE);
				holder.name4.setText("Sen");
				if (StartMain.main_user.photo.contentEquals("0")) {
					holder.iv_letter4.setVisibility(View.VISIBLE);
					holder.iv_letter4.setPadding(2, 2, 2, 2);
					holder.iv_letter4.setBackgroundResource(R.drawable.arkadas_bul);
					holder.iv_photo4.setVisibility(View.GONE);


					// Built from the signed-in user's name and surname, so the letter comes from
					// the name.
					String name = StartMain.main_user.name+" "+ StartMain.main_user.surname;

					String[] parts = name.toUpperCase().split(" ");
					TextDrawable drawable = mDrawableBuilder.build(String.valueOf(parts.length > 0 ? (parts[0].length() > 0 ? parts[0].charAt(0) : "") : ""), mColorGenerator.getColor(holder.iv_letter4));
					holder.iv_letter4.setImageDrawable(drawable);
				} else {
					holder.iv_letter4.setVisibility(View.GONE);
					holder.iv_photo4.setVisibility(View.VISIBLE);

					Picasso.with(FriendsMain.this).load(StartMain.main_user.photo).placeholder(R.drawable.man).resize(80, 80).transform(new ImageTrans_CircleTransform()).into(holder.iv_photo4);
				}
			}
			else {
				holder.gelen4.setVisibility(View.GONE);
			}

			// The second cell repeats the first cell's binding with the S fields.
			Random generator1 = new Random();
			int sayi1 = generator1.nextInt(3);
			if (sayi1 == 0) {
				holder.zoomin1 = AnimationUtils.loadAnimation(FriendsMain.this, R.anim.zoom_enter);
			} else if (sayi1 == 1) {
				holder.zoomin1 = AnimationUtils.loadAnimation(FriendsMain.this, R.anim.zoom1);
			} else if (sayi1 == 2) {
				holder.zoomin1 = AnimationUtils.loadAnimation(FriendsMain.this, R.anim.zoom2);
			} else {
				holder.zoomin1 = AnimationUtils.loadAnimation(FriendsMain.this, R.anim.zoom1);
			}
			holder.gelen1.setAnimation(holder.zoomin1);

			holder.iv_letter1.setVisibility(View.VISIBLE);
			holder.iv_letter1.setPadding(2, 2, 2, 2);
			holder.iv_letter1.setBackgroundResource(R.drawable.arkadas_bul);
			holder.iv_photo1.setVisibility(View.GONE);
			holder.name1.setText(items.get(position).getS_name());
			if (items.get(position).getS_image().contentEquals("0")) {
				holder.iv_letter1.setVisibility(View.VISIBLE);
				holder.iv_photo1.setVisibility(View.GONE);
				String name = items.get(position).getS_name();
				String[] parts = name.toUpperCase().split(" ");
				TextDrawable drawable = mDrawableBuilder.build(String.valueOf(parts.length > 0 ? (parts[0].length() > 0 ? parts[0].charAt(0) : "") : ""), mColorGenerator.getColor(holder.iv_letter1));
				holder.iv_letter1.setImageDrawable(drawable);
			} else {
				holder.iv_letter1.setVisibility(View.GONE);
				holder.iv_photo1.setVisibility(View.VISIBLE);
				holder.iv_photo1.setPadding(2, 2, 2, 2);
				holder.iv_photo1.setBackgroundResource(R.drawable.arkadas_bul);
				Picasso.with(FriendsMain.this).load(items.get(position).getS_image()).placeholder(R.drawable.man).resize(80, 80).transform(new ImageTrans_CircleTransform()).into(holder.iv_photo1);
			}
			holder.gelen1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					eklenen_isim = items.get(position).getS_name();
					id = items.get(position).getS_id();
					requestDialog();
				}
			});

			// The third cell binds the T fields the same way as the first two.
			Random generator2 = new Random();
			int sayi2 = generator2.nextInt(3);
			if (sayi2 == 0) {
				holder.zoomin2 = AnimationUtils.loadAnimation(FriendsMain.this, R.anim.zoom_enter);
			} else if (sayi2 == 1) {
				holder.zoomin2 = AnimationUtils.loadAnimation(FriendsMain.this, R.anim.zoom1);
			} else if (sayi2 == 2) {
				holder.zoomin2 = AnimationUtils.loadAnimation(FriendsMain.this, R.anim.zoom2);
			} else {
				holder.zoomin2 = AnimationUtils.loadAnimation(FriendsMain.this, R.anim.zoom2);
			}
			holder.zoomin2 = AnimationUtils.loadAnimation(FriendsMain.this, R.anim.zoom2);
			holder.gelen2.setAnimation(holder.zoomin2);

			holder.iv_letter2.setVisibility(View.VISIBLE);
			holder.iv_photo2.setVisibility(View.GONE);
			holder.name2.setText(items.get(position).getT_name());
			if (items.get(position).getT_image().contentEquals("0")) {
				holder.iv_letter2.setVisibility(View.VISIBLE);
				holder.iv_photo2.setVisibility(View.GONE);
				String name = items.get(position).getT_name();
				String[] parts = name.toUpperCase().split(" ");
				TextDrawable drawable = mDrawableBuilder.build(String.valueOf(parts.length > 0 ? (parts[0].length() > 0 ? parts[0].charAt(0) : "") : ""), mColorGenerator.getColor(holder.iv_letter2));
				holder.iv_letter2.setImageDrawable(drawable);
			} else {
				holder.iv_letter2.setVisibility(View.GONE);
				holder.iv_photo2.setVisibility(View.VISIBLE);
				holder.iv_photo2.setPadding(2, 2, 2, 2);
				holder.iv_photo2.setBackgroundResource(R.drawable.arkadas_bul);
				Picasso.with(FriendsMain.this).load(items.get(position).getT_image()).placeholder(R.drawable.man).resize(80, 80).transform(new ImageTrans_CircleTransform()).into(holder.iv_photo2);
			}
			holder.gelen2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					eklenen_isim = items.get(position).getT_name();
					id=items.get(position).getT_id();
					requestDialog();
				}
			});

			return convertView;
		}

	}

	/**
	 * Id of the last tapped person; a cell tap sets it and postRequest sends it as param1.
	 */
	public String id;
	/**
	 * Asks the user to confirm a friend request to eklenen_isim; only the positive button shows pd
	 * and starts ConnectionRequest, and the negative one just closes.
	 */
	private void requestDialog() {
		final MaterialDialog md = new MaterialDialog(FriendsMain.this);
		md.setTitle(getResources().getString(R.string.s109))
				.setMessage(eklenen_isim+getResources().getString(R.string.s110))
				.setNegativeButton(getResources().getString(R.string.s15), new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						md.dismiss();
					}
				})

				.setPositiveButton(getResources().getString(R.string.s104), new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						md.dismiss();
						pd.show();
						new ConnectionRequest().execute("");
					}
				}).show();
	}

	/**
	 * Path appended to MyApplication.path for the friend request.
	 */
	String URL_REQUEST = "/send_friend_request.php";

	/**
	 * Runs on the worker thread; posts the user's own id as param2, the target id as param1 and
	 * the user's full name as param3, each base64 encoded, and returns the raw body or fail on
	 * protocol or I/O errors.
	 */
	public String postRequest() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MyApplication.path + URL_REQUEST);

		try {
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.main_user.id)));
			nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(id)));
			nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(StartMain.main_user.name+" "+StartMain.main_user.surname)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "fail";
		} catch (IOException e) {
			e.printStackTrace();
			return "fail";
		}
	}

	/**
	 * Decoded part1 and part2 of the last row in the request reply; part1 FAIL marks a refused
	 * request, and part2 then holds the message shown to the user.
	 */
	public String sendPart1;
	public String sendPart2;

	/**
	 * Background friend request. Returns fail when the server's part1 is FAIL, bos on any other
	 * parsed reply, and hata when the post fails or the body does not parse. It returns false when
	 * the status check fails or anything throws, since the catches are empty.
	 */
	private class ConnectionRequest extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			String process = "false";
			try {
				String link = "http://status.example/check_con.php";
				try {
					URL url = new URL(link);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.connect();

					InputStream is = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String webPage = "", data = "";

					while ((data = reader.readLine()) != null) {
						webPage += data;
					}
					if (webPage.contentEquals("ONLINE")) {

						XMLParser parser = new XMLParser();
						String xml = postRequest();

						if ((xml == null) || (xml.contentEquals("fail"))) {
							return "hata";
						} else {
							// Same prefix strip as in ConnectionList before parsing.
							String responseBody = xml.substring(xml.indexOf(">") + 1);
							Document doc = parser.getDomElement(responseBody);

							NodeList nl = null;
							if (doc != null) {
								nl = doc.getElementsByTagName("row");
							} else {
								return "hata";
							}

							// With several row elements, the last one's values are kept.
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								sendPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
								sendPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
							}
							if (sendPart1.contentEquals("FAIL")){
								return "fail";
							}
							else {
								return "bos";
							}
						}
					} else {
						process = "false";
					}
				} catch (Exception e) {
				}
			} catch (Exception e) {

			}
			return process;
		}

		/**
		 * Runs on the main thread. fail shows the server's own text from sendPart2, bos shows the
		 * success message, and any other result shows a generic error.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result.contentEquals("fail")) {

				new SweetAlertDialog(FriendsMain.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText(getResources().getString(R.string.s54))
						.setContentText(sendPart2).show();
			} else if (result.contentEquals("bos")) {
				new SweetAlertDialog(FriendsMain.this, SweetAlertDialog.SUCCESS_TYPE)
						.setTitleText(getResources().getString(R.string.s96))
						.setContentText(getResources().getString(R.string.s97)).show();
			} else {
				new SweetAlertDialog(FriendsMain.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText(getResources().getString(R.string.s54))
						.setContentText(getResources().getString(R.string.s17)).show();
			}
		}
	}

	/**
	 * Must run on the main thread, since the Handler binds to the calling thread's looper. The
	 * Timer fires once after 6000 ms on its own thread and posts the ripple stop back through that
	 * handler.
	 */
	public void callAsynchronousTask() {

		handler = new Handler();
		timer = new Timer();
		doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							// Exceptions are swallowed, so a stop that arrives late does not crash
							// the posted runnable.
							rippleBackground.stopRippleAnimation();
						} catch (Exception e) {
						}
					}
				});
			}
		};
		timer.schedule(doAsynchronousTask, 6000);
	}

	/**
	 * Cancels only the task, and does nothing before components runs, since the field is null
	 * until then.
	 */
	public void stopTask() {
		if (doAsynchronousTask != null) {
			doAsynchronousTask.cancel();
		}
	}

	/**
	 * A two-button dialog whose buttons both only close it.
	 */
	private void messageDialog() {
		final MaterialDialog md = new MaterialDialog(FriendsMain.this);
		md.setTitle(getResources().getString(R.string.s109))
				.setMessage(getResources().getString(R.string.s111))
				.setNegativeButton(getResources().getString(R.string.s54), new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						md.dismiss();
					}
				})

				.setPositiveButton(getResources().getString(R.string.s104), new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						md.dismiss();
					}
				}).show();
	}
}
