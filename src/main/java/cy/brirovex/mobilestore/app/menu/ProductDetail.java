/*
 * Shows one product passed in the extras of Product's grid click. onCreate calls getProductValues,
 * which reads the extras and calls initialize; that binds the views and back button and calls
 * setProductValues to fill them. The chain fixes the order: the strings must be read before views
 * are filled, and views must be bound before text is set.
 */
package cy.brirovex.mobilestore.app.menu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.Main;

import tr.brirovex.extras.ImageLoader;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;

public class ProductDetail extends Activity {

	TextView name, urun_adi, product_detayadi, urun_bedeli, urun_fiyati;
	private TextView product_aciklama, urun_bedel;
	TextView urun_desc;
	public ImageLoader imageLoader;
	public String product_id, product_name, product_desc, product_price,
			product_maximum, product_new_price, product_image,
			product_earn_money, product_money_type;
	ImageView returnmenu, backproduct, image;

	public int adet = 1;

	public Double para_puan = 0.0;
	double total = 0;
	TransparentProgressDialog pd;
	MyTextView price, parapuan;

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detay);
		pd = new TransparentProgressDialog(ProductDetail.this,
				"Lütfen bekleyiniz", true);
		imageLoader = new ImageLoader(ProductDetail.this);
		getProductValues();
	}

	private void getProductValues() {
		Bundle extras = getIntent().getExtras();
		// Each of these extras is required; a missing one yields null and toString throws.
		// product_newprice already holds the discounted or the regular price.
		product_id = extras.getString("product_id").toString();
		product_desc = extras.getString("product_desc").toString();
		product_name = extras.getString("product_name").toString();
		product_price = extras.getString("product_newprice").toString();
		product_image = extras.getString("product_image").toString();
		product_earn_money = extras.getString("product_earn_money").toString();
		product_money_type = extras.getString("product_money_type").toString();
		initialize();
	}

	private void initialize() {
		name = (TextView) findViewById(R.id.name);
		urun_adi = (TextView) findViewById(R.id.urun_adi);
		product_detayadi = (TextView) findViewById(R.id.urun_detayadi);
		urun_bedel = (TextView) findViewById(R.id.urun_bedeli);
		urun_fiyati = (TextView) findViewById(R.id.urun_fiyati);
		product_aciklama = (TextView) findViewById(R.id.aciklama);
		image = (ImageView) findViewById(R.id.image);
		parapuan = (MyTextView) findViewById(R.id.parapuan);
		backproduct = (ImageView) findViewById(R.id.backproduct);
		backproduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back closes this screen directly.
				finish();
			}
		});

		setProductValues();

	}

	private void setProductValues() {

		name.setText(Html.fromHtml(product_name));
		urun_adi.setText(Html.fromHtml(product_name));
		product_detayadi.setText(Html.fromHtml(product_name));
		product_aciklama.setText(Html.fromHtml(product_desc));

		// A price containing "..." is shown as given, without currency; any other value is parsed
		// as a double and formatted by Main.formatFigureTwoPlaces after the money type, so
		// non-numeric text throws NumberFormatException.
		if (product_price.contains("...")) {
			urun_bedel.setText(product_price);
			urun_fiyati.setText(product_price);
		} else {
			urun_bedel.setText(product_money_type
					+ " "
					+ Main.formatFigureTwoPlaces(Double
							.parseDouble(product_price)));
			urun_fiyati.setText(product_money_type
					+ " "
					+ Main.formatFigureTwoPlaces(Double
							.parseDouble(product_price)));
		}

		imageLoader.DisplayImage(product_image, image);

		// Shadow with radius 2, shifted 2 right and 2 up.
		parapuan.setShadowLayer(2, 2, -2, Color.parseColor("#FFE57700"));
		parapuan.setText(product_earn_money);

	}

}
