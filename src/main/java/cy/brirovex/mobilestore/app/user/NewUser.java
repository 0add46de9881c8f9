/*
 * Runs a five-page sign-up form. The pages collect, in order, the name, then the email and phone,
 * then the password, then the city, and finally a confirmation. Swiping is off, so a page only
 * moves forward after its own checks pass and it has copied its values into the activity's form
 * fields. The email step starts Connection, which asks the server whether the address is already
 * registered. The confirmation step starts CreateAccount. It posts every field along with device
 * and location data, saves the returned user as JSON, and hands RESULT_OK with the server's
 * message back to the caller. One progress dialog is shared: it is shown before each task and
 * dismissed in that task's onPostExecute.
 */
package cy.brirovex.mobilestore.app.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import cy.brirovex.mobilestore.MyApplication;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.USER;
import cy.brirovex.mobilestore.app.StartMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.ClearableEditText;
import tr.brirovex.extras.CustomViewPager;
import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

public class NewUser extends Activity {
	/**
	 * Base64-decoded values from the last "row" element of the account-check reply. Only part1 is
	 * compared: "OK" means the address is free, and anything else means it is taken.
	 */
	public String part1,part2;
	XMLParser parser;
	
	/**
	 * Page titles indexed by pager position. The five entries match getCount, so titles[position]
	 * in onPageSelected stays in range.
	 */
	int[] titles = new int[] { R.string.s21, R.string.s22, R.string.s23,R.string.s24,R.string.s25};
	/**
	 * Built in components with the localized wait text. Each background task is started only after
	 * pd.show(), and its onPostExecute dismisses it.
	 */
	private TransparentProgressDialog pd;
	
	private MyTextView tv_title;
	/**
	 * Decoded fields of the last "row" in the create-account reply. loginPart1 equal to "OK" marks
	 * success, loginPart3 is the first USER constructor argument, and loginPart2 goes back to the
	 * caller under "mes".
	 */
	public String loginPart1,loginPart2,loginPart3,loginPart4;
	
	/**
	 * Index of the page now shown. onPageSelected writes it, and the back control reads it to
	 * decide whether to step back or close the screen.
	 */
	int selected_page = 0;
	
	private LinearLayout top_left;
	/**
	 * Pager with paging turned off, so pages change only through the setCurrentItem calls made in
	 * the listeners below.
	 */
	private CustomViewPager mJazzy;
	
	/**
	 * Localized dialog titles, messages and button text, filled once in onCreate. Every validation
	 * dialog and network error dialog reads them.
	 */
	String text,form,soyad,kapat,ad,alan,tel_bilgi,email,sifre_hata,sifre_info,sifre_info1,kayitli,kullan,hata,hata_info;
	
	String baglanti,baglanti_info;
	
	final String URL_NEW_USER = "/account_panel/new_account.php";
	
	final String URL_CHECK_ACCOUNT = "/account_panel/check_account_exist.php";
	
	MyTextView tv_name,tv_surname,tv_sex,tv_mail,tv_tel,tv_city,tv_sifre;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A language id of "1" selects the Turkish texts, and any other value falls back to
		// English. These must be assigned before components() runs, because the progress dialog is
		// created there with text.
		if(MyApplication.language_id.contentEquals("1")){
			text="Lütfen bekleyiniz...";
			form="Form Hatası !";
			soyad="Soyadınız rakam içeremez...";
			kapat="Kapat";
			ad="Adınız rakam içeremez...";
			alan="Lütfen tüm alanları kontrol ediniz...";
			tel_bilgi="Telefon numaranız (5XX) XXX-XXXX formatına uygun olmalıdır.";
			email="Lütfen geçerli bir e-posta adresi giriniz.";
			sifre_hata="Şifre Hatası !";
			sifre_info="Şifreler eşleşmiyor.";
			sifre_info1="Şifreniz en az 6 karakterden oluşmalıdır...";
			kayitli="Kayıtlı Kullanıcı";
			kullan=" Kullanılmaktadır.";
			hata="Hata Oluştu !";
			hata_info="Lütfen bilgilerinizi ve bağlantı ayarlarınızı kontrol edip tekrar deneyiniz...";
			baglanti="Bağlantı Hatası !";
			baglanti_info="Bağlantı ayarlarınızı kontrol edip tekrar deneyin...";
		}
		else{
			text="Please Wait...";
			form="Form Error !";
			soyad="Surname cannot contains figures ...";
			kapat="Close ";
			ad="Name cannot contains figures ...";
			alan="Please check all fields ...";
			tel_bilgi="Your telephone number ( 8XX )XXX-XXXX  must comply with the format .";
			email="Please enter a valid e-mail address.";
			sifre_hata="Password Error !";
			sifre_info="Passwords do not match .";
			sifre_info1="Your password should consist of at least 6 characters ...";
			kayitli="Registered users";
			kullan=" is used.";
			hata="An error occurred !";
			hata_info="Please check your information and connection settings and try again ...";
			baglanti="Connection error !";
			baglanti_info="Check your connection settings and try again...";
		}
		
		// Must run before the page listener is attached, because it inflates the layout and
		// assigns mJazzy and tv_title, which the listener uses.
		components();
		
		mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			// Keeps the title and selected_page in step with the page shown, whether the move came
			// from a form button or from the back control.
			@Override
			public void onPageSelected(int position) {
				tv_title.setText(titles[position]);
				selected_page = position;
				// The confirmation page hides the back control and the title. Any other page shows
				// them again, so stepping from 4 back to 3 restores both.
				if(position == 4){
					top_left.setVisibility(View.INVISIBLE);
					tv_title.setVisibility(View.INVISIBLE);
				}
				else{
					top_left.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
				}
			}
		});
		// An offscreen limit of five with only five pages keeps every page alive. Typed text and
		// each page's listeners survive moving back and forth.
		mJazzy.setCurrentItem(0);
		mJazzy.setOffscreenPageLimit(5);
		// Set directly as well, so the back control sees page 0 even without a page-selected
		// callback.
		selected_page = 0;
		
		
	}

	/**
	 * Called once from onCreate: inflates the layout, creates the progress dialog, wires the back
	 * control and attaches the adapter.
	 */
	private void components() {
		setContentView(R.layout.yeni_kullanici);
		pd = new TransparentProgressDialog(NewUser.this, text, true);
		top_left = (LinearLayout)findViewById(R.id.top_left);
		// Steps back one page with animation from pages 1 to 4, for example 3 to 2. On page 0 it
		// finishes the activity instead.
		top_left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(selected_page == 4){
					mJazzy.setCurrentItem(3,true);
				}
				else if(selected_page == 3){
					mJazzy.setCurrentItem(2,true);
				}
				else if(selected_page == 2){
					mJazzy.setCurrentItem(1,true);
				}
				else if(selected_page == 1){
					mJazzy.setCurrentItem(0,true);
				}
				else{
					finish();
				}
			}
		});
		tv_title = (MyTextView)findViewById(R.id.tv2);
		tv_title.setText(titles[0]);
		
		mJazzy = (CustomViewPager)findViewById(R.id.jazzy_pager);
		mJazzy.setPagingEnabled(false);
		mJazzy.setAdapter(new pageAdapter());

	}
	
	/**
	 * Builds each page on demand. The position picks the layout and binds that page's checks and
	 * navigation. Pages keep no state of their own and write only into the activity's fields.
	 */
	private class pageAdapter extends PagerAdapter{

		public Object instantiateItem(ViewGroup container,int position){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Used only if the position is outside 0 to 4. Every known position replaces it with
			// an inflated layout.
			View vi = new LinearLayout(NewUser.this);
			
			if(position == 0){
				vi = inflater.inflate(R.layout.page2, null);
				final EditText et_name = (EditText)vi.findViewById(R.id.et_name);
				// Both name fields capitalize their first letter while typing, so "ayşe" shows as
				// "Ayşe".
				setCapitalizeTextWatcher(et_name);
				final EditText et_surname = (EditText)vi.findViewById(R.id.et_surname);
				setCapitalizeTextWatcher(et_surname);
				MyTextView tv_positive = (MyTextView)vi.findViewById(R.id.tv_positive);
				tv_positive.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Checks run in order: empty fields first, then the name, then the
						// surname. Only the first failure shows a dialog, and the page stays put.
						if(et_name.getText().toString().contentEquals("") || et_surname.getText().toString().contentEquals("")){
							//alert
							final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
							mMaterialDialog
							.setTitle(form)
							.setMessage(alan)
							.setPositiveButton(kapat, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							})
							.setCanceledOnTouchOutside(true)
							.setCanceledOnTouchOutside(true)
							.show();
						}
						else{
							
							// Letters of any script plus whitespace, at least one character. "Ayşe
							// Nur" passes, while "Ali2" fails and shows the name message.
							Pattern ps = Pattern.compile("[\\p{L}\\s]+");
							Matcher ms=ps.matcher(et_name.getText().toString());
							boolean bs=ms.matches();
							if(bs){
								Pattern ps_surname = Pattern.compile("[\\p{L}\\s]+");
								Matcher ms_surname=ps_surname.matcher(et_surname.getText().toString());
								boolean bs_surname=ms_surname.matches();
								if(bs_surname){
									// Values reach the fields only after both checks pass. Then
									// page 1 is shown and the keyboard is closed.
									name = et_name.getText().toString();
									surname = et_surname.getText().toString();
									
									mJazzy.setCurrentItem(1);
									hideKeyboard(et_name);
								}
								else{
									//alert
									final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
									mMaterialDialog
									.setTitle(form)
									.setMessage(soyad)
									.setPositiveButton(kapat, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									})
									.setCanceledOnTouchOutside(true)
									.setCanceledOnTouchOutside(true)
									.show();
									
								}
							}
							else{
								//alert
								final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
								mMaterialDialog
								.setTitle(form)
								.setMessage(ad)
								.setPositiveButton(kapat, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								})
								.setCanceledOnTouchOutside(true)
								.setCanceledOnTouchOutside(true)
								.show();
							}
							
						}
						
					}
				});
				// Enter on the surname field repeats the button's checks. Returning true consumes
				// the key, while any other key returns false and the field handles it normally.
				et_surname.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
							
							if(et_name.getText().toString().contentEquals("") || et_surname.getText().toString().contentEquals("")){
								//alert
								final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
								mMaterialDialog
								.setTitle(form)
								.setMessage(alan)
								.setPositiveButton(kapat, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								})
								.setCanceledOnTouchOutside(true)
								.setCanceledOnTouchOutside(true)
								.show();
							}
							else{
								// Spaces are removed from the name only for matching, so "Ayşe
								// Nur" is tested as "AyşeNur". The stored name keeps its spaces.
								String yeni_name=et_name.getText().toString().replaceAll(" ","");
								Pattern ps = Pattern.compile("[\\p{L}\\s]+");
								Matcher ms=ps.matcher(yeni_name);
								boolean bs=ms.matches();
								if(bs){
									Pattern ps_surname = Pattern.compile("[\\p{L}\\s]+");
									Matcher ms_surname=ps_surname.matcher(et_surname.getText().toString());
									boolean bs_surname=ms_surname.matches();
									if(bs_surname){
										name = et_name.getText().toString();
										surname = et_surname.getText().toString();
										
										mJazzy.setCurrentItem(1);
										hideKeyboard(et_name);
									}
									else{
										//alert
										final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
										mMaterialDialog
										.setTitle(form)
										.setMessage(soyad)
										.setPositiveButton(kapat, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												mMaterialDialog.dismiss();
											}
										})
										.setCanceledOnTouchOutside(true)
										.setCanceledOnTouchOutside(true)
										.show();
										
									}
								}
								else{
									//alert
									final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
									mMaterialDialog
									.setTitle(form)
									.setMessage(ad)
									.setPositiveButton(kapat, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									})
									.setCanceledOnTouchOutside(true)
									.setCanceledOnTouchOutside(true)
									.show();
								}
								
							}
				        	return true;
						}
						else{
							return false;
						}
					}
				});
			}
			if(position == 1){
				vi = inflater.inflate(R.layout.page3, null);
				final EditText et_mail = (EditText)vi.findViewById(R.id.et_mail);
				final ClearableEditText et_tel = (ClearableEditText)vi.findViewById(R.id.et_tel);
				// Formats the number as (5XX) XXX-XXXX while typing; keyDel marks a backspace press
				et_tel.addTextChangedListener(new TextWatcher() {
					
					// An edit counts as a deletion when keyDel is set, or when it starts at index
					// 1, 4 or 9, the places of the first digit, ")" and "-" in "(5XX) XXX-XXXX".
					// Each setText below re-enters this method with start 0, and none of the
					// length checks match again on that pass.
					@Override
				    public void onTextChanged(CharSequence s, int start, int before, int count) {
				        if(!(keyDel == 0) || start ==9 || start ==4 || start ==1)
				        {
				        	
				            // Deletion trims leftover punctuation. "(5" → "(" (length 1) is
				            // cleared. "(532) 1" → "(532) " (length 6) loses two characters to
				            // become "(532)" with the trailing space removed. "(532) 123-4" →
				            // "(532) 123-" (length 10) loses the "-". The cursor then goes to the
				            // end.
				            int len = et_tel.getText().length();
				            if(len == 1){ et_tel.setText("");et_tel.setSelection(et_tel.getText().length()); }
				            if(len == 6){ et_tel.setText(et_tel.getText().subSequence(0, et_tel.getText().length()-2)); et_tel.setSelection(et_tel.getText().length());}
				            if(len == 10){ et_tel.setText(et_tel.getText().subSequence(0, et_tel.getText().length()-1)); et_tel.setSelection(et_tel.getText().length());}
				            keyDel = 0;
				        }
				        else
				        {
				            // Typing adds punctuation at fixed lengths. "5" becomes "(5", "(532"
				            // becomes "(532) ", and "(532) 123" becomes "(532) 123-". Typing
				            // 5321234567 therefore ends as "(532) 123-4567".
				            int len = et_tel.getText().length();
				            if(len == 1){ et_tel.setText("("+et_tel.getText()); et_tel.setSelection(et_tel.getText().length());}
				            if(len == 4){ et_tel.setText(et_tel.getText()+") "); et_tel.setSelection(et_tel.getText().length());}
				            if(len == 9){ et_tel.setText(et_tel.getText()+"-");et_tel.setSelection(et_tel.getText().length()); }
				        }
				    }           
				     
				    @Override
				    public void beforeTextChanged(CharSequence s, int start,int count, int after) {}           
				     
				    @Override
				    public void afterTextChanged(Editable s) {}
				}); 
				
				// Checks empty fields, then the email, then the phone. On success it stores mail
				// and tel and starts Connection. Moving on to page 2 happens in Connection's
				// onPostExecute, not here.
				MyTextView tv_positive = (MyTextView)vi.findViewById(R.id.tv_positive);
				tv_positive.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(et_mail.getText().toString().contentEquals("") || et_tel.getText().toString().contentEquals("")){
							//alert
							final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
							mMaterialDialog
							.setTitle(form)
							.setMessage(alan)
							.setPositiveButton(kapat, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							})
							.setCanceledOnTouchOutside(true)
							.setCanceledOnTouchOutside(true)
							.show();
						}
						else{
							if(isValidEmail(et_mail.getText().toString())){
								boolean tel_sonuc = isPhoneNumberValid(et_tel.getText().toString());
								if(tel_sonuc){
									mail = et_mail.getText().toString();
									tel = et_tel.getText().toString();
									hideKeyboard(et_mail);
									pd.show();
									new Connection().execute("");
								}
								else{
									//alert
									final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
									mMaterialDialog
									.setTitle(form)
									.setMessage(tel_bilgi)
									.setPositiveButton(kapat, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									})
									.setCanceledOnTouchOutside(true)
									.setCanceledOnTouchOutside(true)
									.show();
								}
								
							}
							else{
								//alert
								final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
								mMaterialDialog
								.setTitle(form)
								.setMessage(email)
								.setPositiveButton(kapat, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								})
								.setCanceledOnTouchOutside(true)
								.setCanceledOnTouchOutside(true)
								.show();
							}
						}
						
					}
				});
				// DEL only sets keyDel and returns false, so the field still performs the delete,
				// and onTextChanged, running after this listener, sees the flag. Every Enter path
				// returns true after the same checks as the button.
				et_tel.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if(event.getAction() == KeyEvent.ACTION_DOWN) {
				            switch(keyCode)
				            {
				                case KeyEvent.KEYCODE_DEL:
				                    keyDel = 1;
				                break;
				                case KeyEvent.KEYCODE_ENTER:
				                	if(et_mail.getText().toString().contentEquals("") || et_tel.getText().toString().contentEquals("")){
				                		//alert
				    					final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
				    					mMaterialDialog
				    					.setTitle(form)
				    					.setMessage(alan)
				    					.setPositiveButton(kapat, new View.OnClickListener() {
				    						@Override
				    						public void onClick(View v) {
				    							mMaterialDialog.dismiss();
				    						}
				    					})
				    					.setCanceledOnTouchOutside(true)
				    					.setCanceledOnTouchOutside(true)
				    					.show();
				    					return true;
				    				}
				                	else{
				                		if(isValidEmail(et_mail.getText().toString())){
											boolean tel_sonuc = isPhoneNumberValid(et_tel.getText().toString());
											if(tel_sonuc){
												mail = et_mail.getText().toString();
												tel = et_tel.getText().toString();
												hideKeyboard(et_mail);
												pd.show();
												new Connection().execute("");
												return true;
											}
											else{
												//alert
												final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
												mMaterialDialog
												.setTitle(form)
												.setMessage(tel_bilgi)
												.setPositiveButton(kapat, new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														mMaterialDialog.dismiss();
													}
												})
												.setCanceledOnTouchOutside(true)
												.setCanceledOnTouchOutside(true)
												.show();
												return true;
											}
											
										}
										else{
											//alert
											final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
											mMaterialDialog
											.setTitle(form)
											.setMessage(email)
											.setPositiveButton(kapat, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mMaterialDialog.dismiss();
												}
											})
											.setCanceledOnTouchOutside(true)
											.setCanceledOnTouchOutside(true)
											.show();
											return true;
										}
				                	}
				            }
				        }
						
				        // Reached for DEL, for key-up events and for any other key, leaving them
				        // to the field.
				        return false;
						
					}
				});
			}
			
			// Password page: both entries must be at least six characters and equal before page 3
			// is shown.
			if(position == 2){
				vi = inflater.inflate(R.layout.page4, null);
				final EditText et_pass = (EditText)vi.findViewById(R.id.et_pass);
				final EditText et_repass = (EditText)vi.findViewById(R.id.et_repass);
				
				MyTextView tv_positive = (MyTextView)vi.findViewById(R.id.tv_positive);
				tv_positive.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(et_pass.getText().toString().contentEquals("") || et_repass.getText().toString().contentEquals("")){
							//alert
							final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
							mMaterialDialog
							.setTitle(form)
							.setMessage(alan)
							.setPositiveButton(kapat, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							})
							.setCanceledOnTouchOutside(true)
							.setCanceledOnTouchOutside(true)
							.show();
						}
						else{
							// length()>5 means six or more characters, and length is tested before
							// equality. "abc12"/"abc12" fails with the length message, and
							// "secret1"/"secret2" fails with the mismatch message.
							if(et_pass.getText().toString().length()>5 && et_repass.getText().toString().length()>5){
								if(et_pass.getText().toString().contentEquals(et_repass.getText().toString())){
									 // Only the first entry is stored, since the two are equal at
									 // this point.
									 pass = et_pass.getText().toString();
									 mJazzy.setCurrentItem(3);
									 hideKeyboard(et_pass);
								 }
								 else{
									//alert
									final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
									mMaterialDialog
									.setTitle(sifre_hata)
									.setMessage(sifre_info)
									.setPositiveButton(kapat, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									})
									.setCanceledOnTouchOutside(true)
									.setCanceledOnTouchOutside(true)
									.show();
								 }
							}
							else{
								//alert
								final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
								mMaterialDialog
								.setTitle(sifre_hata)
								.setMessage(sifre_info1)
								.setPositiveButton(kapat, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								})
								.setCanceledOnTouchOutside(true)
								.setCanceledOnTouchOutside(true)
								.show();
							}
						}

					}
				});
				// Enter on the repeat field runs the same password checks as the button and
				// consumes the key.
				et_repass.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
							if(et_pass.getText().toString().contentEquals("") || et_repass.getText().toString().contentEquals("")){
								//alert
								final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
								mMaterialDialog
								.setTitle(form)
								.setMessage(alan)
								.setPositiveButton(kapat, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								})
								.setCanceledOnTouchOutside(true)
								.setCanceledOnTouchOutside(true)
								.show();
							}
							else{
								if(et_pass.getText().toString().length()>5 && et_repass.getText().toString().length()>5){
									if(et_pass.getText().toString().contentEquals(et_repass.getText().toString())){
										 pass = et_pass.getText().toString();
										 mJazzy.setCurrentItem(3);
										 hideKeyboard(et_pass);
									 }
									 else{
										//alert
										final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
										mMaterialDialog
										.setTitle(sifre_hata)
										.setMessage(sifre_info)
										.setPositiveButton(kapat, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												mMaterialDialog.dismiss();
											}
										})
										.setCanceledOnTouchOutside(true)
										.setCanceledOnTouchOutside(true)
										.show();
									 }
								}
								else{
									//alert
									final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
									mMaterialDialog
									.setTitle(sifre_hata)
									.setMessage(sifre_info1)
									.setPositiveButton(kapat, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMaterialDialog.dismiss();
										}
									})
									.setCanceledOnTouchOutside(true)
									.setCanceledOnTouchOutside(true)
									.show();
								}
							}
				        	return true;
						}
						else{
							return false;
						}
					}
				});
			}
			// City page: the rows come from a string array resource, and tapping a row jumps
			// straight to confirmation.
			if(position == 3){
				vi = inflater.inflate(R.layout.page5, null);
				
				final String[] items =  getResources().getStringArray(R.array.titles);
				
				ListView list = (ListView)vi.findViewById(R.id.list);
				list.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Here position is the tapped row and shadows instantiateItem's parameter,
						// so items[position] is the chosen city.
						city = items[position];
						mJazzy.setCurrentItem(4);
					}
				});
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewUser.this,R.layout.list_item, R.id.text1, items);
				list.setAdapter(adapter);
			}
			
			if(position == 4){
				vi = inflater.inflate(R.layout.page6, null);
				
				MyTextView tv_negative = (MyTextView)vi.findViewById(R.id.tv_negative);
				tv_negative.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						mJazzy.setCurrentItem(4);
					}
				});
				
				MyTextView tv_positive = (MyTextView)vi.findViewById(R.id.tv_positive);
				tv_positive.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Returns to the first page. The stored values stay in the fields until a
						// page's checks pass again and overwrite them.
						mJazzy.setCurrentItem(0);
					}
				});
				
				MyTextView tv_complete = (MyTextView)vi.findViewById(R.id.tv_complete);
				tv_complete.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Posts whatever the fields hold now. CreateAccount's onPostExecute
						// dismisses the dialog.
						pd.show();
						new CreateAccount().execute("");
					}
				});
			}
			
			// The page view is both attached and returned as the key object, which
			// isViewFromObject compares by identity.
			container.addView(vi);

			return vi;
			
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        container.removeView((LinearLayout) object);
	    }
		
	}
	/**
	 * Closes the soft keyboard for the window holding the given field. Callers pass a field of the
	 * page they are leaving.
	 */
	private void hideKeyboard(EditText et) {
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	/**
	 * Returns false for null. Otherwise the whole text must match the platform EMAIL_ADDRESS
	 * pattern, so "ali" without an "@" fails.
	 */
	public static boolean isValidEmail(CharSequence target) {
	    if (target == null) {
	        return false;
	    } else {
	        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
	 
	/**
	 * Accepts only "(5DD) DDD-DDDD" or the same with a space instead of the hyphen. "(532)
	 * 123-4567" and "(532) 123 4567" pass, while "(432) 123-4567" and "5321234567" fail. The
	 * formatter on page 1 produces the hyphen form.
	 */
	public static boolean isPhoneNumberValid(String phoneNumber)
  	{
		boolean isValid = false;
  		String expression = "^\\(5(\\d{2})\\)[ ](\\d{3})[- ](\\d{4})$";
  		CharSequence inputStr = phoneNumber;
  		Pattern pattern = Pattern.compile(expression);
  		Matcher matcher = pattern.matcher(inputStr);
  		
  		if(matcher.matches())
  		{
  			isValid = true;
  		}
  		return isValid;
  	}
	
	/**
	 * Filled by pages 0 to 3, then read by postCheck, postNewAccount and the USER built on
	 * success. mail is also reused in the "already used" dialog.
	 */
	String name,surname,mail,tel,city,pass;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK result for request code 2 is passed on as RESULT_OK with an empty "mes"
		// extra, and this screen closes.
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("mes", "");
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		}
	}
	
	/**
	 * Set to 1 by the phone field's DEL key listener. The phone watcher resets it to 0 once it has
	 * handled a deletion.
	 */
	int keyDel;
	
	/**
	 * Checks the email with the server in the background. It returns "" when free and "mail" when
	 * taken. It returns "hata" when the post fails or the parser's online check is false. It
	 * returns "false" when the status reply isn't exactly "ONLINE" or an exception was thrown.
	 */
	private class Connection extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String result = "false";
			try {
				// The server must answer "ONLINE" before the account check is posted
				String link = "http://status.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// A read timeout of 10 s and a connect timeout of 15 s. A timeout lands in the
				// catch, leaves result "false" and ends in the generic error dialog.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String data = "", webPage = "";
				// Lines are joined without separators, so a body of "ONLINE" followed by a newline
				// still equals "ONLINE".
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				if(webPage.contentEquals("ONLINE")){
					String xml;
					parser = new XMLParser();
					boolean g = parser.isOnline();
					if(g){
						xml = postCheck();
						if (xml == null || xml.contentEquals("fail"))
							result = "hata";
						else {
							// Drops everything up to and including the first ">", such as a
							// leading XML declaration, before parsing. With no ">" at all, indexOf
							// gives -1 and substring(0) keeps the whole text.
							xml = xml.substring(xml.indexOf(">") + 1);

							Document doc = parser.getDomElement(xml);

							NodeList nl = doc.getElementsByTagName("row");

							// Every row overwrites part1 and part2, so the last row decides the
							// outcome.
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								part1 = StartMain.base64Decode(parser.getValue(e,
										"part1"));
								part2 = StartMain.base64Decode(parser.getValue(e,
										"part2"));
							}
							// Any decoded value other than "OK" is read as the address being in
							// use.
							if(part1.contentEquals("OK")){
								result = "";
							}
							else{
								result = "mail";
							}
						}
					}
					else{
						result = "hata";
					}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			// Dismissed before branching, so the progress dialog closes whatever the outcome.
			if (pd != null) {
				pd.dismiss();
			}
			// A free address moves to the password page. The email page stays shown for the other
			// results.
			if (result.contentEquals("")) {
				mJazzy.setCurrentItem(2);
			}
			else if (result.contentEquals("mail")) {
				final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
				mMaterialDialog
				.setTitle(kayitli)
				.setMessage(mail+kullan)
				.setPositiveButton(kapat, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				})
				.setCanceledOnTouchOutside(true)
				.setCanceledOnTouchOutside(true)
				.show();
			}
			else{
				final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
      			mMaterialDialog
      			.setTitle(hata)
      			.setMessage(hata_info)
      			.setPositiveButton(kapat, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				})
				.setCanceledOnTouchOutside(true)
				.setCanceledOnTouchOutside(true)
				.show();
			}
		}
	}
	
	/**
	 * Runs on Connection's background thread. Posts the base64 of mail and language_id as param1
	 * and param2, and returns the raw body, or "fail" on a protocol or I/O error, which the caller
	 * maps to "hata".
	 */
	public String postCheck(){
		String xml;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost= new HttpPost(MyApplication.path+"/account_panel/check_account_exist.php");

		try {
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(mail)));
		    nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(MyApplication.language_id)));
		    
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		    HttpResponse response = httpclient.execute(httppost);
		    xml = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			xml = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			xml = "fail";
		}
		
		return xml;
	}
	
	/**
	 * Creates the account, gated by the same "ONLINE" status reply and parser check as Connection.
	 * It returns "" on success and "hata" when the post fails or the reply is not "OK". It returns
	 * "false" when the status check fails or an exception is thrown.
	 */
	private class CreateAccount extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... args) {
			String result = "false";

			try {
				String link = "http://status.example/check_con.php";
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String data = "", webPage = "";
				while ((data = reader.readLine()) != null) {
					webPage += data;
				}
				if (webPage.contentEquals("ONLINE")) {
					String xml;
					NodeList nl = null;
					XMLParser parser = new XMLParser();
					Document doc;
					boolean g = parser.isOnline();
					if (g) {
						xml = postNewAccount();
						if (xml == null || xml.contentEquals("fail"))
							result = "hata";
						else {
							// Same trimming as in Connection: text up to the first ">" is removed
							// before parsing.
							xml = xml.substring(xml.indexOf(">") + 1);

							doc = parser.getDomElement(xml);

							if (doc != null) {
								nl = doc.getElementsByTagName("row");
							}

							// Each row overwrites the four login fields, so the last row decides.
							for (int i = 0; i < nl.getLength(); i++) {
								Element e = (Element) nl.item(i);
								loginPart1 = StartMain.base64Decode(parser.getValue(e,
										"part1"));
								loginPart2 = StartMain.base64Decode(parser.getValue(e,
										"part2"));
								loginPart3 = StartMain.base64Decode(parser.getValue(e,
										"part3"));
								loginPart4 = StartMain.base64Decode(parser.getValue(e,
										"part4"));
							}
							if (loginPart1.contentEquals("OK")) {
								result = "";

								// On success the user is built from loginPart3 and the form
								// fields, with "0" as the last argument. It is set as
								// StartMain.main_user with welcome "no", and committed as JSON
								// under "USER" through StartMain.e.
								USER user = new USER(loginPart3, name, surname, mail, tel,city,pass, "0");
								StartMain.welcome = "no";
								StartMain.main_user = user;
								Gson gson = new Gson();
								String userString = gson.toJson(user);
								StartMain.e.putString("USER", userString);
								StartMain.e.commit();
								
							}
							else{
								result = "hata";
							}
						}
					} else {
						result = "hata";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			// Success returns RESULT_OK with loginPart2 as "mes" and closes the screen. Any other
			// result shows the connection error and stays on the confirmation page.
			if (result.contentEquals("")) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("mes", loginPart2);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
			 else {
				final MaterialDialog mMaterialDialog = new MaterialDialog(NewUser.this);
      			mMaterialDialog
      			.setTitle(baglanti)
      			.setMessage(baglanti_info)
      			.setPositiveButton(kapat, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				})
				.setCanceledOnTouchOutside(true)
				.setCanceledOnTouchOutside(true)
				.show();
			 }
		}
	}
	
	/**
	 * Runs on CreateAccount's background thread, so the location lookup, geocoding and HTTP post
	 * block only that thread. Returns the raw reply body, or "fail" on a protocol or I/O error.
	 */
	public String postNewAccount(){
		String xml;
		String device_model = "",os_version = "";
		try {
			// If reading the build fields throws, the model and version stay "".
			device_model = Build.MANUFACTURER+" "+Build.MODEL;
			os_version= Build.VERSION.RELEASE;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Without a location, lat and lng stay 0 and the place names stay "", and these defaults
		// are what gets posted.
		double lat=0,lng=0;
		String coor_city="",coor_sub_city="";
		GPSTracker gps = new GPSTracker(NewUser.this);
		if (gps.canGetLocation()) {
			lat = gps.getLatitude();
			lng = gps.getLongitude();
			Geocoder geocoder;
			List<Address> addresses;
			geocoder = new Geocoder(this, Locale.getDefault());
			try {
				// Asks for at most one address. Its locality and sub-admin area fill the place
				// names, and an I/O failure leaves them "".
				addresses = geocoder.getFromLocation(lat, lng, 1);
				if (addresses.size() > 0) {
					coor_city = addresses.get(0).getLocality();
					coor_sub_city = addresses.get(0).getSubAdminArea();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		}
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost= new HttpPost(MyApplication.path+"/account_panel/new_account.php");

		try {
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    // Every value is base64-encoded by StartMain.base64Encode before form encoding.
		    // android_id is sent as both param7 and param17, param8 is the fixed "A", and a null
		    // version is sent as "".
		    nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(name)));
		    nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(surname)));
		    nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(mail)));
		    nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(pass)));
		    nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(tel)));
		    nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(city)));
		    
		    nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode(StartMain.android_id)));
		    nameValuePairs.add(new BasicNameValuePair("param8", StartMain.base64Encode("A")));

		    nameValuePairs.add(new BasicNameValuePair("param9", StartMain.base64Encode(String.valueOf(lat))));
		    nameValuePairs.add(new BasicNameValuePair("param10", StartMain.base64Encode(String.valueOf(lng))));

		    nameValuePairs.add(new BasicNameValuePair("param11", StartMain.base64Encode(coor_city)));
		    nameValuePairs.add(new BasicNameValuePair("param12", StartMain.base64Encode(coor_sub_city)));
		    
		    nameValuePairs.add(new BasicNameValuePair("param15", StartMain.base64Encode(device_model)));
		    nameValuePairs.add(new BasicNameValuePair("param16", StartMain.base64Encode(os_version)));
		    nameValuePairs.add(new BasicNameValuePair("param17", StartMain.base64Encode(StartMain.android_id)));
		    nameValuePairs.add(new BasicNameValuePair("param18", StartMain.base64Encode((StartMain.version != null ? StartMain.version : ""))));
		    nameValuePairs.add(new BasicNameValuePair("param19", StartMain.base64Encode(MyApplication.language_id)));
		    
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		    HttpResponse response = httpclient.execute(httppost);
		    xml = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		    
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			xml = "fail";
		} catch (IOException e) {
			e.printStackTrace();
			xml = "fail";
		}
		
		return xml;
	}
	
	/**
	 * Attaches a watcher that uppercases the first character after every edit and then puts the
	 * cursor at mStart.
	 */
	public void setCapitalizeTextWatcher(final EditText editText) {
    	TextWatcher textWatcher = new TextWatcher() {
        	int mStart = 0;

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        	}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// mStart becomes the index just past the latest inserted text. For example, typing
            	// one letter at index 2 gives 3.
            	mStart = start + count;
        	}

        	@Override
        	public void afterTextChanged(Editable s) {
            	String input = s.toString();
            	String capitalizedText = "";
            	// Empty text stays empty. Otherwise only the first character changes, so "ali"
            	// becomes "Ali" and "Ali" is left as is.
            	if (input.length() < 1) {
                	capitalizedText = input;
            	} 
            	else {
                	capitalizedText = input.substring(0, 1).toUpperCase() + input.substring(1);                                                    
            	}
            	// This comparison ends the recursion. setText re-enters this watcher, and the
            	// second pass finds the text already capitalized and changes nothing.
            	if (!capitalizedText.equals(editText.getText().toString())) {
                	// One-shot watcher that restores the cursor after the text is replaced
                	editText.addTextChangedListener(new TextWatcher() {
                    	@Override
                    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    	}

                    	@Override
                    	public void onTextChanged(CharSequence s, int start, int before, int count) {

                    	}

                    	@Override
                    	public void afterTextChanged(Editable s) {
                        	editText.setSelection(mStart);

                        	// Removes itself after one use, so later edits don't move the cursor.
                        	editText.removeTextChangedListener(this);
                    	}
                	});
                	// Called after the one-shot watcher is added, so that watcher sees this change
                	// and sets the cursor.
                	editText.setText(capitalizedText);
            	}
        	}
    	};
    	editText.addTextChangedListener(textWatcher);
	}
}
