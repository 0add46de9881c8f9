/*
 * Shows one friend's profile and lets the user open a chat, dial the friend, open the mail screen,
 * block or unblock the friend, or remove the friend. Everything it renders and sends comes from
 * the static Arkadaslar.selected_item. The layout is built in onResume through components(), so
 * each return to the screen rebuilds it from the current item. Block and remove run as AsyncTasks:
 * each does a connectivity GET, then a Base64-encoded POST through postBlock() or postDelete(),
 * then parses the XML reply into a result string that onPostExecute handles on the main thread.
 * The fields secim, respart1, delpart1 and delpart2 carry state across these steps, and pd is
 * shown before each task and dismissed after it.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;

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

import tr.brirovex.classes.ChatMenuItem;
import tr.brirovex.extras.ImageLoaderPhoto;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;

/**
 * Every getter call on Arkadaslar.selected_item here is made without a null check, so that item
 * has to be set before this activity is shown.
 */
public class Profile extends Activity {


    /**
     * Holds the decoded part1 of the block reply. It is written on the background thread and read
     * there to choose the result string.
     */
    public String respart1;
    /**
     * Both endpoint paths are appended to MyApplication.path to form the full POST URL.
     */
    private String URL_BLOCK = "/blocked_user.php";
    private String URL_DELETE = "/remove_friend.php";
    /**
     * Holds the block state the user asked for, with true meaning block. It is set on the toggle
     * click and read by postBlock() and by ConnectionBlock.onPostExecute.
     */
    public boolean secim;
    private TransparentProgressDialog pd;
    protected String UPDATE_BOOL;
    LinearLayout lay_delete, lay_info;
    LinearLayout top_left, lay_sohbet, lay_call, lay_mail;
    BootstrapCircleThumbnail iv_photo;
    ImageView iv_letter;
    private TextDrawable.IBuilder mDrawableBuilder;
    TextView tv_check, tv_name, tv_statu, tv_city, tv_arkadas, tv;
    EditText et_name, et_tel, et_mail, et_not;
    public ImageLoaderPhoto imageLoader;
    /**
     * Hold the decoded part1 and part2 of the last row in the remove reply. part1 decides success
     * and part2 becomes the dialog text. Neither is cleared between runs.
     */
    public String delpart1, delpart2;
    MyTextView badge_sohbet;
    ToggleButton tb_block;
    private Dialog callDialog;
    private Dialog mailDialog;
    /**
     * Kept in a field so the dial click listener in callDialog() can read the number the dialog
     * was built with.
     */
    private String phone;

    @Override
    protected void onResume() {
        super.onResume();
        // The null check creates the progress dialog only once, even though onResume runs many
        // times; later resumes reuse it.
        if (pd == null) {
            pd = new TransparentProgressDialog(Profile.this, "LÃ¼tfen bekleyiniz...", true);
        }
        // components() is called on every resume, not in onCreate. This re-inflates the layout and
        // re-reads the selected item, so changes such as a new block state appear when the user
        // comes back.
        components();
    }

    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

    private void components() {
        // Setting the content view again replaces all views, so every listener below is attached
        // fresh to new view objects.
        this.setContentView(R.layout.friend_profil);

        mDrawableBuilder = TextDrawable.builder()
                .round();
        imageLoader = new ImageLoaderPhoto(getApplicationContext());

        lay_info = (LinearLayout) findViewById(R.id.lay_info);

        iv_letter = (ImageView) findViewById(R.id.iv_letter);
        iv_photo = (BootstrapCircleThumbnail) findViewById(R.id.iv_photo);


        tb_block = (ToggleButton) findViewById(R.id.tb_block);
        tb_block.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton vi = (ToggleButton) v;

                // By the time onClick runs, the ToggleButton has already switched, so isChecked is
                // the new state the user wants.
                final boolean isChecked = vi.isChecked();
                // The task and postBlock() read secim to know the requested state. true sends param3
                // "1", false sends "0".
                secim = isChecked;

                // The progress dialog stays up until the task's onPostExecute dismisses it.
                pd.show();
                new ConnectionBlock().execute("IMAGE_IDS");
                vi.setChecked(isChecked);
            }
        });
        badge_sohbet = (MyTextView) findViewById(R.id.badge_sohbet);
        badge_sohbet.setText(Arkadaslar.selected_item.getBadge());

        tv = (TextView) findViewById(R.id.tv);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_statu = (TextView) findViewById(R.id.tv_statu);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_check = (TextView) findViewById(R.id.tv_check);
        tv_arkadas = (TextView) findViewById(R.id.tv_arkadas);

        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        lay_call = (LinearLayout) findViewById(R.id.lay_call);
        lay_call.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callDialog();
            }
        });

        lay_mail = (LinearLayout) findViewById(R.id.lay_mail);
        lay_mail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), Eposta.class);
                startActivity(i);

            }
        });

        lay_delete = (LinearLayout) findViewById(R.id.lay_delete);
        lay_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                pd.show();
                new ConnectionDelete().execute("IMAGE_IDS");

            }
        });

        lay_sohbet = (LinearLayout) findViewById(R.id.lay_sohbet);
        lay_sohbet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // Copies only the fields ChatMenuItem takes from the friend item. It is handed on
                // through the static StartMain.selected_chat_item, not through intent extras.
                ChatMenuItem item = new ChatMenuItem(Arkadaslar.selected_item.getId(),
                        Arkadaslar.selected_item.getName(), Arkadaslar.selected_item.getImage(),
                        Arkadaslar.selected_item.getCity(), Arkadaslar.selected_item.getChat(),
                        Arkadaslar.selected_item.getBadge());

                StartMain.selected_chat_item = item;

                Intent i = new Intent(getApplicationContext(), Chat.class);

                startActivity(i);

            }
        });
        // A chat value of "1" disables the chat button and dims it to half opacity. Any other
        // value, "0" included, enables it at full opacity.
        if (Arkadaslar.selected_item.getChat().contentEquals("1")) {
            lay_sohbet.setEnabled(false);
            lay_sohbet.setClickable(false);
            lay_sohbet.setAlpha((float) 0.5);
        } else {
            lay_sohbet.setEnabled(true);
            lay_sohbet.setClickable(true);
            lay_sohbet.setAlpha(1);
        }

        tv_arkadas.setText(Arkadaslar.selected_item.getFollower());
        tv_check.setText(Arkadaslar.selected_item.getCheck());
        tv_city.setText(Arkadaslar.selected_item.getCity());
        tv_name.setText(Arkadaslar.selected_item.getName());
        tv_statu.setText(Arkadaslar.selected_item.getStatu());

        // An image value of "0" means there is no photo, so a round letter avatar is shown
        // instead. Any other value is passed to the image loader as the photo source.
        if (Arkadaslar.selected_item.getImage().contentEquals("0")) {
            iv_letter.setVisibility(View.VISIBLE);
            iv_photo.setVisibility(View.GONE);
            String[] names = Arkadaslar.selected_item.getName().split(" ");
            // The letter is the first character of the first space-separated word, so "Ab Cd"
            // gives "A". A name that starts with a space splits to an empty first word and gives
            // "". The colour is picked from the MATERIAL palette, keyed on the ImageView object.
            TextDrawable drawable = mDrawableBuilder.build(String.valueOf(names.length > 0 ? names[0].length() > 0 ? names[0].charAt(0) : "" : ""), mColorGenerator.getColor(iv_letter));
            iv_letter.setImageDrawable(drawable);
        } else {
            iv_letter.setVisibility(View.GONE);
            iv_photo.setVisibility(View.VISIBLE);
            imageLoader.DisplayImage(Arkadaslar.selected_item.getImage(), iv_photo);
        }

        // There is no else branch. When block is not "1", the toggle keeps the state it has in the
        // freshly inflated layout.
        if (Arkadaslar.selected_item.getBlock().contentEquals("1")) {
            tb_block.setChecked(true);
        }
        // When block_me is "1", the profile details are hidden and the tv text view is shown in
        // their place.
        if (Arkadaslar.selected_item.getBlock_me().contentEquals("1")) {
            lay_info.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        } else {
            lay_info.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing is built here. The view setup happens in onResume, which always runs after
        // onCreate.
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onKeyDown(int Keycode, KeyEvent event) {
        // Back is handled here and in onBackPressed, and both simply close this screen.
        if (Keycode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(Keycode, event);
    }

    /**
     * Sends the current user id, the friend id and the block flag, each Base64-encoded, to
     * MyApplication.path plus URL_BLOCK. Returns "fail" if the request throws.
     */
    public String postBlock() {
        // "fail" is the value the tasks check for. It stays the result when either caught
        // exception is thrown, because responseBody is only replaced after a full response is
        // read.
        String responseBody = "fail";
        HttpClient httpclient = new DefaultHttpClient();
        // This makes a blocking network call, so it must run off the main thread; ConnectionBlock
        // calls it from doInBackground.
        HttpPost httppost = new HttpPost(MyApplication.path + URL_BLOCK);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Each value is Base64-encoded on its own before the list is form-encoded as UTF-8.
            nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
            nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(Arkadaslar.selected_item.getId())));
            nameValuePairs.add(new BasicNameValuePair("param3", StartMain.base64Encode(secim ? "1" : "0")));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
            HttpResponse response = httpclient.execute(httppost);
            // The whole response body is read into one UTF-8 string, which ConnectionBlock then
            // trims and parses as XML.
            responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseBody;
    }

    /**
     * Same as postBlock() but for friend removal. It has no flag parameter and also returns "fail" on
     * error.
     */
    public String postDelete() {
        String responseBody = "fail";
        HttpClient httpclient = new DefaultHttpClient();
        // Like postBlock(), this blocks on the network and is only called from
        // ConnectionDelete.doInBackground.
        HttpPost httppost = new HttpPost(MyApplication.path + URL_DELETE);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
            nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(Arkadaslar.selected_item.getId())));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
            HttpResponse response = httpclient.execute(httppost);
            responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseBody;
    }


    private void callDialog() {
        // The phone number is read at the moment the dialog opens and stored for the dial
        // listener.
        phone = Arkadaslar.selected_item.getPhone();
        callDialog = new Dialog(this);
        callDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Android needs requestWindowFeature to be called before setContentView, so this order
        // must be kept.
        callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        callDialog.setContentView(R.layout.dialog_call2);
        // The back key can close the dialog, but a touch outside it cannot.
        callDialog.setCancelable(true);
        callDialog.setCanceledOnTouchOutside(false);

        TextView tv_cancel = (TextView) callDialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callDialog.dismiss();
            }
        });

        TextView tv_call = (TextView) callDialog.findViewById(R.id.tv_call);
        tv_call.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(i);
                callDialog.dismiss();
            }
        });
        TextView txt_no = (TextView) callDialog.findViewById(R.id.txt_no);
        txt_no.setText(phone);

        callDialog.show();
    }

    /**
     * Returns one of four strings: "true" when the server replied with OK, "no" when it replied
     * with something else, "hata" when the POST failed or the second online check fails, and
     * "false" when the connectivity reply is not "ONLINE" or any exception is thrown.
     */
    private class ConnectionBlock extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Starting as "false" means any exception before a later assignment, for example while
            // parsing, gives "false".
            String response = "false";
            InputStream is = null;
            try {
                String link = "http://connectivity.example/check_con.php";
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String webPage = "";
                String data = "";


                // readLine drops line breaks, so a reply of "ONL" and "INE" on two lines still
                // joins to "ONLINE". The body must equal "ONLINE" exactly to go on.
                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }
                if (webPage.contentEquals("ONLINE")) {
                    XMLParser parser = new XMLParser();
                    if (parser.isOnline()) {
                        String xml = postBlock();
                        if (xml != null && !xml.contentEquals("fail")) {
                            // Drops everything up to and including the first '>'. For example,
                            // "<?xml version=\"1.0\"?><rows>" becomes "<rows>". If there is no
                            // '>', indexOf returns -1, the start index is 0, and the whole string
                            // is kept.
                            String responseBody = xml.substring(xml.indexOf(">") + 1);
                            Document doc = parser.getDomElement(responseBody); // getting DOM element

                            NodeList nl = doc.getElementsByTagName("row");
                            respart1 = "";
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);

                                // part1 is Base64-decoded, the same encoding postBlock() uses for
                                // its request values.
                                respart1 = StartMain.base64Decode(parser.getValue(e, "part1"));


                            }
                            // Only the last row's part1 counts, because the loop overwrites
                            // respart1. If there are no rows, respart1 stays empty and gives "no",
                            // which takes the error path.
                            if (respart1.contentEquals("OK")) {
                                response = "true";
                            } else {
                                response = "no";
                            }

                        } else {
                            response = "hata";
                        }

                    } else {
                        response = "hata";
                    }
                } else {
                    response = "false";

                }
                return response;
            } catch (Exception e) {
                return response;
            }
        }

        @Override
        protected void onPostExecute(final String result) {

            // The progress dialog is dismissed before any branch, so it closes on both success and
            // error.
            if (pd != null) {
                pd.dismiss();
            }


            if (result.contentEquals("true")) {
                // The new state is written into the shared item, then stored back at selected_pos
                // in the list it came from. A selection_type of 0 means arraylist and any other
                // value means arraylist2.
                Arkadaslar.selected_item.setBlock(secim ? "1" : "0");
                if (Arkadaslar.selection_type == 0) {
                    Arkadaslar.arraylist.set(Arkadaslar.selected_pos, Arkadaslar.selected_item);
                } else {
                    Arkadaslar.arraylist2.set(Arkadaslar.selected_pos, Arkadaslar.selected_item);
                }

            } else {
                new SweetAlertDialog(Profile.this, SweetAlertDialog.ERROR_TYPE)

                        .setTitleText(getResources().getString(R.string.s54)).setContentText(getResources().getString(R.string.s17)).show();
                // Sets the toggle to !secim, the state it had before the click, so the button
                // matches the server again. This covers all four non-"true" results.
                tb_block.setChecked(secim ? false : true);

            }
        }

    }

    /**
     * Gives the same four result strings as ConnectionBlock, but success depends on delpart1, and
     * delpart2 carries the server's message text.
     */
    private class ConnectionDelete extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String response = "false";
            InputStream is = null;
            try {
                String link = "http://connectivity.example/check_con.php";
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String webPage = "";
                String data = "";


                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }
                // The same connectivity check as in ConnectionBlock: the body must be exactly
                // "ONLINE" or the result is "false".
                if (webPage.contentEquals("ONLINE")) {
                    XMLParser parser = new XMLParser();
                    if (parser.isOnline()) {
                        String xml = postDelete();
                        if (xml != null && !xml.contentEquals("fail")) {
                            // The same trim up to the first '>' as in ConnectionBlock, done before
                            // DOM parsing.
                            String responseBody = xml.substring(xml.indexOf(">") + 1);
                            Document doc = parser.getDomElement(responseBody); // getting DOM element

                            NodeList nl = doc.getElementsByTagName("row");
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);

                                // Both fields are overwritten on each row, so only the last row's
                                // values are kept.
                                delpart1 = StartMain.base64Decode(parser.getValue(e, "part1"));
                                delpart2 = StartMain.base64Decode(parser.getValue(e, "part2"));

                            }
                            // When the reply has no rows, delpart1 keeps whatever an earlier run
                            // left in it. If it is still null, this call throws and the catch
                            // returns "false".
                            if (delpart1.contentEquals("OK")) {
                                response = "true";
                            } else {
                                response = "no";
                            }

                        } else {
                            response = "hata";
                        }

                    } else {
                        response = "hata";
                    }
                } else {
                    response = "false";

                }
                return response;
            } catch (Exception e) {
                return response;
            }
        }

        @Override
        protected void onPostExecute(final String result) {

            if (pd != null) {
                pd.dismiss();
            }


            if (result.contentEquals("true")) {
                // On success the message comes from the server's part2, and the activity finishes
                // right after the dialog is shown.
                new SweetAlertDialog(Profile.this, SweetAlertDialog.SUCCESS_TYPE)

                        .setTitleText(delpart2).setContentText("").show();

                finish();


            } else if (result.contentEquals("no")) {
                // "no" shows the server's part2 as the error text.
                new SweetAlertDialog(Profile.this, SweetAlertDialog.ERROR_TYPE)

                        .setTitleText(getResources().getString(R.string.s54)).setContentText(delpart2).show();
            } else {
                new SweetAlertDialog(Profile.this, SweetAlertDialog.ERROR_TYPE)

                        .setTitleText(getResources().getString(R.string.s54)).setContentText(getResources().getString(R.string.s17)).show();
                // For "hata" and "false", the toggle is reset to the block state stored on the
                // selected item.
                tb_block.setChecked(Arkadaslar.selected_item.getBlock().contentEquals("1"));

            }
        }
    }

}
