/*
 * Lets the signed-in user edit name, surname, email, phone and city and change the profile photo,
 * with every field seeded from the shared main_user. The screen is wired by component(), which
 * runs once write-storage permission is settled or on pre-M devices, and again after a save, a
 * photo cancel or an upload so the fields reload from main_user. Saving validates the form in a
 * fixed order, then Connection checks the server, calls post() and, on an OK reply, replaces
 * main_user and stores it as JSON. Photo changes run camera or gallery, then crop, then a preview
 * panel, then UploadActivity, all through the single scratch file mFileTemp.
 */
package cy.brirovex.mobilestore.app.user;

import static cy.brirovex.mobilestore.app.StartMain.main_user;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.google.gson.Gson;

import cy.brirovex.mobilestore.MyApplication;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.USER;
import cy.brirovex.mobilestore.app.StartMain;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.LetterImageView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

/**
 * Form values and UI state live in instance fields that the background Connection task reads and
 * writes directly.
 */
public class Account extends Activity {

	/**
	 * CAMERA_REQUEST and REQUEST_WRITE_STORAGE share the value 0 without clashing, because
	 * permission codes come back through onRequestPermissionsResult and activity codes through
	 * onActivityResult.
	 */
	protected static final int CAMERA_REQUEST = 0;
	protected static final int GALLERY_PICTURE = 1;
	protected static final int REQUEST_WRITE_STORAGE = 0;
	
	private Intent pictureActionIntent = null;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Gallery picks are started and matched with GALLERY_PICTURE, which has the same value 1;
	 * codes 2, 3 and 4 are the ones onActivityResult dispatches on for camera, crop and upload.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	public static final int REQUEST_UPLOAD_IMAGE = 0x4;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * One scratch file shared by the camera output, the gallery copy, the cropper and the upload;
	 * it is chosen again on every component() call.
	 */
	private File mFileTemp;
	private Uri fileUri;
	
	public static String selectedImagePath;
	
	/**
	 * Copied from the form on each save click and read later by post() and by the USER built in
	 * Connection, so they must be set before the task starts.
	 */
	public String name = "";
	public String surname = "";
	public String email = "";
	public String phone = "";
	public String statu = "";
	public String city = "";
	public String gender = "";
	
	EditText etName,etSurname,etMail;
	ClearableEditText etMobil;
	TextView tv_user,tv_sifre,tv_yukle,tv_vazgec,txtError;
	
	private LinearLayout top,top_foto,top_left,top_right;
	private ImageView img_galery,img_kamera;
	
	LetterImageView iv_letter;
	BootstrapCircleThumbnail iv_photo;
	
	boolean passSeen = false;
	/**
	 * checkValidation only ever sets these to true, so they are reset to false before each
	 * validation; otherwise a field that passed once would keep passing after being cleared.
	 */
	boolean checkMail = false;
	boolean checkValid = false;
	boolean checkName = false;
	boolean checkSurname = false;
	boolean checkMobil = false;
	boolean checkCity = false;
	Boolean isInternetPresent = false;
	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	/**
	 * Relative endpoint; post() prefixes it with MyApplication.path.
	 */
	String URL = "/account_panel/change_account_settings.php";
	/**
	 * The respPart fields are filled from the last parsed row of the server reply; respPart2 is
	 * the message shown in the result dialog.
	 */
	private String str,respPart1,respPart2;
	protected String respPart3,UPDATE_BOOL;
	Spinner spinner1;
	/**
	 * Read by the phone watcher: any nonzero value sends the next edit down the trimming branch,
	 * which sets it back to 0.
	 */
	int keyDel;
	/**
	 * Shown just before Connection starts and dismissed in its onPostExecute.
	 */
	private TransparentProgressDialog pd;
	Bitmap bitmap;
	public ImageLoaderPhoto imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.acoount);
		
		// Created before the permission check so it exists whichever path later leads to
		// component().
		pd = new TransparentProgressDialog(Account.this,"Lütfen bekleyiniz...",true);
		
		// From Android M on, the screen is only built after the storage permission is granted or
		// refused; older versions build it at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
	                != PackageManager.PERMISSION_GRANTED){
	            // The rationale dialog only asks again; component() waits for
	            // onRequestPermissionsResult.
	            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

	            	final MaterialDialog mMaterialDialog = new MaterialDialog(Account.this);	 			 				
	            	mMaterialDialog.setTitle(getResources().getString(R.string.s10))	 
	            	.setMessage(getResources().getString(R.string.s11))
	            	.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener(){
					public void onClick(View v){
						mMaterialDialog.dismiss();
						ActivityCompat.requestPermissions(Account.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_STORAGE);
					}
	            	})
	            	.show();

	            }else{
	                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_STORAGE);
	            }
	        }else{
	        	component();
	        }
	  }else{
		  component();
	  }
	}

	/**
	 * Refusal does not block the screen: the dialog's positive button asks again and its negative
	 * button builds the screen anyway.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[], @NonNull int[] grantResults) {
	    switch (requestCode) {
	        case REQUEST_WRITE_STORAGE:{
	            // An empty grantResults array, as when the request is interrupted, is handled like
	            // a refusal.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
	            	component();
	            }else{	            	
	            	final MaterialDialog mMaterialDialog = new MaterialDialog(Account.this);
		 			 				
	            	mMaterialDialog.setTitle(getResources().getString(R.string.s10))	 
	            	.setMessage(getResources().getString(R.string.s11))
	            	.setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
	            		@Override
						public void onClick(View v) {
						mMaterialDialog.dismiss();
						ActivityCompat.requestPermissions(Account.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_STORAGE);
	            		}
	            	}).setNegativeButton(getResources().getString(R.string.s15), new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
							component();
						}
	            	}).show();
	            }
	        }
	    }
	}
    
    /**
     * Returns true only when name, surname, email and phone are non-empty and the spinner is off
     * its placeholder; it checks presence only, and the caller applies the format rules
     * afterwards.
     */
    public boolean checkValidation(){
		boolean ret = true;
		
		if(etName.length() > 0){
			checkName = true;
		}
		if(etSurname.length() > 0){
			checkSurname = true;
		}
		if(etMail.length() > 0){
			checkMail = true;
		}
		if(etMobil.length() > 0){
			checkMobil = true;
		}
		// R.string.s152 is the placeholder entry, so leaving it selected counts as no city.
		if(!spinner1.getSelectedItem().toString().contentEquals(getResources().getString(R.string.s152))){
			checkCity = true;
		}
		
		if(!checkMail || !checkMobil || !checkName || !checkSurname || !checkCity){
			ret = false;
		}
		return ret;
	}

    @SuppressWarnings("unused")
	private void component(){
    	
    	// Storage state is read again on each call, so mFileTemp can move between external storage
    	// and the app's files directory if mounting changes.
    	final String state = Environment.getExternalStorageState();
    	if(Environment.MEDIA_MOUNTED.equals(state)){
    		mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
    	}else{
    		mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
    	}
    	
    	imageLoader = new ImageLoaderPhoto(getApplicationContext());
    	
		// Rebuilding the screen also clears the validation flags so a fresh save starts from
		// false.
		checkMail = false;
		checkSurname = false;
		checkValid = false;
		checkName = false;
		checkMobil = false;
		checkCity = false;
		
		etName = (EditText)findViewById(R.id.etName);
		etName.setText(main_user.name);
		etSurname = (EditText)findViewById(R.id.etSurname);
		etSurname.setText(main_user.surname);
		
		spinner1 = (Spinner)findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(Account.this, R.array.titles, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter);
		// Selects the stored city by its text in R.array.titles; with no stored city the spinner
		// keeps its first entry.
		if(main_user.city != null){
			int spinnerPostion = adapter.getPosition(main_user.city);
			spinner1.setSelection(spinnerPostion);
		}
		
		tv_user = (TextView)findViewById(R.id.tv_user);
		tv_user.setText(main_user.email);
		
		etMail = (EditText)findViewById(R.id.etMail);
		etMail.setText(main_user.email);
		
		etMobil = (ClearableEditText)findViewById(R.id.etMobil);
		// Formats the phone number as "(5xx) xxx-xxxx" while typing and undoes the separators on delete
		etMobil.addTextChangedListener(new TextWatcher(){
			
			@Override
			public void afterTextChanged(Editable arg0) {			
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing adds separators by length: the first digit turns "5" into "(5", the
				// fourth character makes "(532" into "(532) ", and the ninth makes "(532) 123"
				// into "(532) 123-", giving "(532) 123-4567" once 14 characters are typed. Each
				// setText re-enters this watcher with start 0, which lands here and matches none
				// of the lengths.
				if(keyDel == 0 && start != 9 && start != 4 && start != 1){				
					int len1 = etMobil.getText().length();
					if(len1 == 1){
						etMobil.setText("("+ etMobil.getText());
						etMobil.setSelection(etMobil.getText().length());
					}
					if(len1 == 4){
						etMobil.setText(etMobil.getText() + ") ");
						etMobil.setSelection(etMobil.getText().length());
					}
					if(len1 == 9){
						etMobil.setText(etMobil.getText() + "-");
						etMobil.setSelection(etMobil.getText().length());
					}
				}else{
					// Runs when keyDel is nonzero or an edit starts at index 1, 4 or 9: length 1
					// clears the field, length 6 drops the last two characters and length 10 drops
					// the last one.
					int len = etMobil.getText().length();
					if(len == 1){
						etMobil.setText("");
						etMobil.setSelection(etMobil.getText().length());
					}
					if(len == 6){
						etMobil.setText(etMobil.getText().subSequence(0, etMobil.getText().length() - 2));
						etMobil.setSelection(etMobil.getText().length());
					}
					if(len == 10){
						etMobil.setText(etMobil.getText().subSequence(0, etMobil.getText().length() - 1));
						etMobil.setSelection(etMobil.getText().length());
					}
					keyDel = 0;					
				}
			}
		});
		// Set after the watcher is attached, so the stored number passes through it too; a stored
		// value of length 1, 4 or 9 would gain a separator here.
		etMobil.setText(main_user.phone);

		top = (LinearLayout)findViewById(R.id.top);
		top_foto = (LinearLayout)findViewById(R.id.top_foto);
	
		top_left = (LinearLayout)findViewById(R.id.top_left);
		// Save button: checks run in order presence, name letters, surname letters, email, phone,
		// city, and the first failure shows its own error dialog.
		top_left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
			
				// Reset so checkValidation judges only the current field contents.
				checkMail = false;
				checkValid = false;
				checkName = false;
				checkSurname = false;
				checkMobil = false;
				checkCity = false;
				
				name = etName.getText().toString();
				surname = etSurname.getText().toString();
				email = etMail.getText().toString();
				phone = etMobil.getText().toString();
				city = spinner1.getSelectedItem().toString();
										
				if(checkValidation()){
										
					// Spaces are removed before the letter check, so a name of only spaces becomes
					// empty and fails the "+" pattern; the surname is matched as typed, where
					// spaces are allowed.
					String yeni_name = name.replaceAll(" ","");
					Pattern ps = Pattern.compile("[\\p{L}\\s]+");
					Matcher ms = ps.matcher(yeni_name);
					boolean bs = ms.matches();
					
					if(bs == true){
						
						Matcher ms2 = ps.matcher(surname);
						boolean bs2 = ms2.matches();
						if(bs2){
													
							if(isValidEmail(email)){
							
								if(isPhoneNumberValid(phone)){
							
									if(!spinner1.getSelectedItem().toString().contentEquals(getResources().getString(R.string.s152))){
										
										// The progress dialog stays up until Connection's
										// onPostExecute dismisses it.
										pd.show();
										
										new Connection().execute("IMAGE_IDS");
									
									}else{								
										new SweetAlertDialog(Account.this, SweetAlertDialog.ERROR_TYPE)
										.setTitleText(getResources().getString(R.string.s153))
										.setContentText(getResources().getString(R.string.s154))
										.show();
									}						
								}else{
									new SweetAlertDialog(Account.this, SweetAlertDialog.ERROR_TYPE)
									.setTitleText(getResources().getString(R.string.s155))
									.setContentText(getResources().getString(R.string.s156))
									.show();						
								}
								
							}else{
								new SweetAlertDialog(Account.this, SweetAlertDialog.ERROR_TYPE)
								.setTitleText(getResources().getString(R.string.s157))
								.setContentText(getResources().getString(R.string.s158))
								.show();
							}
						}else{
							new SweetAlertDialog(Account.this, SweetAlertDialog.ERROR_TYPE)
							.setTitleText(getResources().getString(R.string.s49))
							.setContentText(getResources().getString(R.string.s159))
							.show();
						}
					}else{
						new SweetAlertDialog(Account.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText(getResources().getString(R.string.s49))
						.setContentText(getResources().getString(R.string.s160))
						.show();
					}				
				}else{
					new SweetAlertDialog(Account.this, SweetAlertDialog.ERROR_TYPE)
					.setTitleText(getResources().getString(R.string.s49))
					.setContentText(getResources().getString(R.string.s161))
					.show();
				}
			}			
		});
		top_right = (LinearLayout)findViewById(R.id.top_right);		
		top_right.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Leaves without saving; nothing from the form is kept.
				finish();	
			}
		});		
		
		img_kamera = (ImageView)findViewById(R.id.img_kamera);
		img_kamera.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
							
				// The camera writes to mFileTemp when external storage is mounted, otherwise to
				// InternalStorageContentProvider.CONTENT_URI; onActivityResult then crops
				// mFileTemp.
				final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		        
				try{
		        	final String state = Environment.getExternalStorageState();
		        	
		        	Uri mImageCaptureUri = null;
		        	
		        	if (Environment.MEDIA_MOUNTED.equals(state))
		        	{
		        		mImageCaptureUri = Uri.fromFile(mFileTemp);
		        	}else{
		        		mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
		        	}
		        	
		        	intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		        	intent.putExtra("return-data", true);
		        	
		        	startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		        }catch (ActivityNotFoundException e){
		        	Toast.makeText(getApplicationContext(), "Kamera hatası...", Toast.LENGTH_SHORT).show();
		        }
			}
		});
		
		img_galery = (ImageView)findViewById(R.id.img_galery);
		img_galery.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
					
				// The picked image arrives in onActivityResult under GALLERY_PICTURE and is copied
				// into mFileTemp before cropping.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, GALLERY_PICTURE);
			}
		});
	
		tv_sifre = (TextView)findViewById(R.id.tv_sifre);
		tv_sifre.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {			
				// Password changes happen on a separate screen; this form never sends the
				// password.
				Intent in = new Intent(Account.this,PasswordChange.class);
				startActivity(in);			
			}
		});
		
		tv_yukle = (TextView)findViewById(R.id.tv_yukle);
		tv_yukle.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
	        	// Sends the cropped image in mFileTemp to UploadActivity; its result reloads the
	        	// screen through component().
	        	launchUploadActivity(true);		
			}
		});
		tv_vazgec = (TextView)findViewById(R.id.tv_vazgec);
		tv_vazgec.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Discards the cropped preview: the main panel returns and component() reloads the
				// stored photo or letter.
				top.setVisibility(View.VISIBLE);
				top_foto.setVisibility(View.GONE);
				component();
			}
		});	
		
		iv_letter = (LetterImageView)findViewById(R.id.iv_letter);
		iv_photo = (BootstrapCircleThumbnail)findViewById(R.id.iv_photo);
		// A photo value of "0" means no picture, so a letter avatar is drawn instead of loading a
		// URL.
		if(main_user.photo.contentEquals("0")){
			iv_letter.setVisibility(View.VISIBLE);
			iv_photo.setVisibility(View.GONE);
			String[] letters = main_user.name.split(" ");
			// Uses the first character of the first space-separated word: "Ali Veli" gives "A",
			// while an empty name or one starting with a space gives "".
			iv_letter.setLetter(String.valueOf(letters.length > 0 ? (letters[0].length() > 0 ? Character.valueOf(letters[0].charAt(0)) : "") : ""));
		}else{
			iv_letter.setVisibility(View.GONE);
			iv_photo.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(main_user.photo, iv_photo);
		}
	}
	
	  /**
	   * Null or empty input returns false before the Android email pattern is tried.
	   */
	  public static final boolean isValidEmail(CharSequence target) {
	        if (TextUtils.isEmpty(target)) {
	            return false;
	        } else {
	            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	        }
       }

	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == GALLERY_PICTURE){
    		if(resultCode == Activity.RESULT_OK){	    						
				if(data != null){	
			        try {
			    		// The picked content is copied into mFileTemp because the cropper is given
			    		// a file path, not a content URI.
			    		final InputStream inputStream = getContentResolver().openInputStream(data.getData());
			    		final FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
			    		copyStream(inputStream, fileOutputStream);
			    		fileOutputStream.close();
			    		inputStream.close();
			    		
			    		startCropImage();
	
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
						top.setVisibility(View.VISIBLE);
						top_foto.setVisibility(View.GONE);
					}
				}else{
					Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
					top.setVisibility(View.VISIBLE);
					top_foto.setVisibility(View.GONE);
				}
			}else if(resultCode == Activity.RESULT_CANCELED){
				Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
				top.setVisibility(View.VISIBLE);
				top_foto.setVisibility(View.GONE);
    		}	
		}else if(requestCode == REQUEST_CODE_TAKE_PICTURE){
			if(resultCode == Activity.RESULT_OK){
				// The camera already wrote into mFileTemp, so cropping can start directly.
				startCropImage();
			}else if(resultCode == Activity.RESULT_CANCELED){
				Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode == REQUEST_CODE_CROP_IMAGE){
			if(resultCode == Activity.RESULT_OK){
				
				final String path = data.getStringExtra(CropImage.IMAGE_PATH);
				// A crop result without a path returns to the main panel with no preview.
				if (path == null){
					top.setVisibility(View.VISIBLE);
					top_foto.setVisibility(View.GONE);
					return;
				}
				
				// Decodes mFileTemp, the path handed to the cropper, rather than the returned
				// path.
				bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
				iv_photo.setImageBitmap(bitmap);
				iv_letter.setVisibility(View.GONE);
				iv_photo.setVisibility(View.VISIBLE);
				iv_photo.setImageBitmap(bitmap);
				// Hides the form and shows the photo panel, where the image can be uploaded or
				// discarded.
				top.setVisibility(View.GONE);
				top_foto.setVisibility(View.VISIBLE);
				
			}else if(resultCode == Activity.RESULT_CANCELED){
				Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "Hata oluştu...", Toast.LENGTH_SHORT).show();
			}	
		}else if(requestCode == REQUEST_UPLOAD_IMAGE){
			if(resultCode == Activity.RESULT_OK){
				data.getStringExtra("ans");
				
				top.setVisibility(View.VISIBLE);
				top_foto.setVisibility(View.GONE);
			}
			// Runs for every upload result code, so the fields and photo are reloaded from
			// main_user even after a cancel.
			component();
		}
	}
	
	public Uri getOutputMediaFileUri(int type){
		return Uri.fromFile(getOutputMediaFile(type));
	}
	
	/**
	 * Builds a timestamped file in a "temp1" folder under public Pictures, creating the folder if
	 * needed; returns null if the folder cannot be made or the type is neither image nor video.
	 */
	private static File getOutputMediaFile(int type){

	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp1");
	    
	    if (!mediaStorageDir.exists()){
	        if (!mediaStorageDir.mkdirs()){
	            Log.e("", "Oops! Failed create temp1 directory");
	            return null;
	        }
	    }

	    // Names follow "yyyyMMdd_HHmmss" in the default locale, so two calls within the same
	    // second give the same name.
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());	    
	    File mediaFile = null;
	    
	    if(type == MEDIA_TYPE_IMAGE){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
	    }else if(type == MEDIA_TYPE_VIDEO){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
	    }else{
	    	return null;
	    }
	    return mediaFile;
	}
	
	private void launchUploadActivity(boolean isImage){
		final Intent i = new Intent(Account.this, UploadActivity.class);
		// UploadActivity receives the cropped file path, the user id and the isImage flag as
		// extras, and replies under REQUEST_UPLOAD_IMAGE.
		i.putExtra("filePath", mFileTemp.getPath());
		i.putExtra("user_id", main_user.id);
		i.putExtra("isImage", isImage);
		startActivityForResult(i, REQUEST_UPLOAD_IMAGE);
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is flushed or closed here, which
	 * is left to the caller.
	 */
	public static void copyStream(final InputStream input, final OutputStream output) throws IOException{
		final byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1){
			output.write(buffer, 0, bytesRead);
		}
	}
	
	// Checks that the server is online, then posts the account changes and stores the updated user
	private class Connection extends AsyncTask<String, Void, String>{
				
		@Override
		protected String doInBackground(String... urls){			
			String respInner = "false";
			try{
				final String link = "http://store.example/check_con.php";
				final HttpURLConnection conn = (HttpURLConnection)new URL(link).openConnection();
				// Waits up to 15 s to connect and 10 s per read.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				
				final InputStream is = conn.getInputStream();
				final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		        String webPage = "";
		        String data = "";
		        
		        // Lines are joined without separators, so the check passes only when the body,
		        // ignoring line breaks, is exactly "ONLINE".
		        while((data = reader.readLine()) != null){
		               webPage += data;
		        }
		        
		        if(webPage.contentEquals("ONLINE")){

						final XMLParser parser = new XMLParser();
						final String xml = post();
						if(xml != null){
							if(!xml.contentEquals("fail")){
								
								// Drops everything through the first '>'; if there is none,
								// indexOf gives -1 and substring(0) keeps the whole body.
								String responseBody = xml.substring(xml.indexOf(">")+1);
								
							   	final Document doc = parser.getDomElement(responseBody);
							   	
							   	NodeList nl=null;
		       					if(doc!=null){
		       						nl = doc.getElementsByTagName("row");
		       					}
			       				// Each row overwrites the three parts, so only the last row
			       				// counts.
			       				for(int i=0;i<nl.getLength();i++){
			       					final Element e = (Element)nl.item(i);
			       				   	respPart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
			       				   	respPart2 = StartMain.base64Decode(parser.getValue(e, "part2"));
			       				   	respPart3 = StartMain.base64Decode(parser.getValue(e, "part3"));
			       				}	
			       				
			       				if(respPart1.contentEquals("OK")){
			       					// Keeps id, password and photo from the old user and takes the
			       					// rest from the form, then carries over profile and chat.
			       					final USER user = new USER(main_user.id,name,surname,email,phone,city,main_user.pass,main_user.photo);
			       					user.setProfile(main_user.getProfile()); user.setChat(main_user.getChat());
									main_user = user;

				 					// Saved as JSON under "USER" through StartMain.e, with commit
				 					// writing it synchronously on this background thread.
				 					final String json = new Gson().toJson(user);
				 					StartMain.e.putString("USER", json);
				 					StartMain.e.commit();					 				
				
				 					respInner = "true"; 
			       				}else{
				       					respInner = "fail";
				       			}
			       				
							}else{
								respInner = "false";
							}	
						}else{
							respInner = "false";
						}
						
				}else{
					respInner = "false";
				}
					
			}catch(final Exception e){}
			return respInner;
		}
		
		@Override
		protected void onPostExecute(String resp){
			
			pd.dismiss();

			if(resp.contentEquals("true")){
				
				new SweetAlertDialog(Account.this, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText(getResources().getString(R.string.s96))
				.setContentText(respPart2)
				.show();
				
				// Rebuilds the form so it shows the updated main_user.
				component();
			}else{
				new SweetAlertDialog(Account.this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(getResources().getString(R.string.s54))
				.setContentText(respPart2)
				.show();
			}
		}			
	}
	
	/**
	 * Sends the form fields, the language id, the constant "A" and the user id, each
	 * base64-encoded, as a UTF-8 form POST; returns the response body, or "fail" on a protocol or
	 * I/O error.
	 */
	public String post(){
    	final HttpClient httpclient = new DefaultHttpClient();
		final HttpPost httppost = new HttpPost(MyApplication.path + URL);
        
        String str = "";
        
        try{         
	        // This local list shadows the field of the same name, so each call starts with exactly
	        // these eight pairs.
	        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(name)));
	        nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(surname)));
	        nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(email)));
	        nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(phone)));
	        nameValuePairs.add(new BasicNameValuePair("param8", StartMain.base64Encode(MyApplication.language_id)));
	        nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(city)));
	        nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode("A")));
	        nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(main_user.id)));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	
	        final HttpResponse response = httpclient.execute(httppost);
	        str = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
	        
        }catch(ClientProtocolException e){
        	str = "fail";
        	e.printStackTrace();
        	return str;
        }catch(IOException e){
        	str = "fail";
        	e.printStackTrace();
        	return str;
        }
        return str;
    }
	
	private void startCropImage(){
		final Intent intent = new Intent(Account.this, CropImage.class);
		// The cropper reads and rewrites the same mFileTemp path, which is why the crop result is
		// decoded from mFileTemp.
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);
		// An aspect of 2 by 2 keeps the crop square.
		intent.putExtra(CropImage.ASPECT_X, 2);
		intent.putExtra(CropImage.ASPECT_Y, 2);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}
	
	/**
	 * Accepts only "(5dd) ddd-dddd", or a space instead of the dash: "(532) 123-4567" passes,
	 * while "(432) 123-4567" and "5321234567" fail.
	 */
	public static boolean isPhoneNumberValid(String phoneNumber){
		boolean isValid = false;
		 
	    String expression = "^\\(5(\\d{2})\\)[ ](\\d{3})[- ](\\d{4})$";
	    CharSequence inputStr = phoneNumber;

	    Pattern pattern = Pattern.compile(expression);
	    Matcher matcher = pattern.matcher(inputStr);
	    if(matcher.matches()){
	        isValid = true;
	    }

	    return isValid;
	}	
}
