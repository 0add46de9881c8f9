/*
 * Starts the store's tabbed home screen from two server calls and routes the user through a
 * maintenance message, special-day, survey or gift step before the tabs appear. onCreate shows the
 * progress dialog and starts ConnectionAddress. That task checks a status page, stores branch
 * contact details and, on success, starts Connection. Connection fetches the category payload,
 * splits it into menu lists and other fields, and its onPostExecute picks the next screen. SelfAd
 * and Survey results come back through onActivityResult, which resumes or restarts the chain; a
 * failed step shows an error dialog and a refresh layout that reruns the failed task. Parsed data
 * lands in public static fields, shared by every instance and readable without one.
 */
package cy.brirovex.mobilestore.app;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cy.brirovex.mobilestore.MyApplication;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.Register;
import cy.brirovex.mobilestore.app.contact.ParentContact;
import cy.brirovex.mobilestore.app.menu.ParentMenu;
import cy.brirovex.mobilestore.app.promotion.PromosyonParent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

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

import tr.brirovex.classes.MenuItems;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.extras.XMLParser;
import tr.brirovex.gaziantep.bellapaiscafe.app.profile.ParentProfile;

public class Main extends TabActivity {
    /**
     * Assigned in setupTabHost; being static, it points at the most recently built host.
     */
    public static TabHost mTabHost;
    private TransparentProgressDialog pd;
    /**
     * Count label on the fourth tab, looked up after the tabs are built; it stays null if that
     * tab's view has no tvMiktar.
     */
    public static TextView profileBadge;

    private String bildirim;
    LinearLayout layMain, layRefresh, layMainTenance;
    TextView tvBakim;
    Button txtCikis;
    /**
     * Raw entries of part1, part2 and part3 after splitting on [##]; each entry is split again on
     * [#] into the fields of one MenuItems.
     */
    String[] service_donus;
    public String[] service_donus2;
    public String[] service_donus3;
    public String[] onemliGunler;
    /**
     * Badge counts kept as decoded strings; setBadge parses total_badge as an int.
     */
    public String total_badge, req_badge, msg_badge;

    /**
     * Built by Connection from service_donus, service_donus2 and service_donus3 respectively.
     */
    public static ArrayList<MenuItems> menuItems;
    public static ArrayList<MenuItems> menuItems2;
    public static ArrayList<MenuItems> menuItems3;
    // The three lists as parsed; Menu's search narrows menuItems..menuItems3 in place.
    public static ArrayList<MenuItems> allMenuItems;

    /**
     * popupItems is split on [-]; ozelHediye is split on [#], with index 0 deciding whether the
     * gift dialog opens and index 1 holding its text.
     */
    public static String[] popupItems;
    public static String[] ozelHediye;
    public static String anketLink;

    /**
     * Branch contact details, filled by ConnectionAddress from fixed positions of its split part1
     * field.
     */
    public static String conMerkezAdres, conTel, conFaks, conEmail, conTel2, subeAdi, hakkimizda;
    public static String[] slider_images;
    public static String onemliMessage;
    public static String notif_badge;
    /**
     * Two coordinate strings, taken from positions 7 and 8 of that split.
     */
    public static String[] conKoor;
    public static String[] suggestIds;
    public static String[] iletisim;
    public static String[] list_titles;
    public static String videos;
    public static String mobilApp;
    public static int sabitDeger;
    public static String newestVersion;
    public static String[] conFb;

    public static boolean closeOK = false;
    public static boolean changesInside = false;

    /**
     * Endpoint paths appended to MyApplication.path when each POST request is built.
     */
    final String  URL_GET_ADDRESS_DETAILS = "/get_address_details.php";
    public final String  URL_ANA_SAYFA = "/get_category.php";

    public String[] respart1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress dialog must exist before show(), so component() runs first; the dialog
        // stays up until one of the tasks dismisses it.
        component();

        pd.show();
        new ConnectionAddress().execute("");
    }

    /**
     * Also called from onActivityResult, where it replaces pd with a new dialog and resets the
     * content view before the fetch chain restarts.
     */
    private void component() {
        pd = new TransparentProgressDialog(this, "", true);
        setContentView(R.layout.tab);
    }



    /**
     * Uses a dot separator whatever the device locale and exactly two decimals. For example, 3.456
     * gives "3.46" and 0.5 gives "0.50", while 1234.5 gives "1234.50" because the pattern has no
     * grouping.
     */
    public static String formatFigureTwoPlaces(Double figures) {
        DecimalFormat myFormatter = new DecimalFormat("##0.00");

        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');

        myFormatter.setMaximumFractionDigits(2);
        myFormatter.setMinimumFractionDigits(2);
        myFormatter.setDecimalFormatSymbols(dfs);

        return myFormatter.format(figures);
    }


    /**
     * Same as formatFigureTwoPlaces with one decimal: 12.0 gives "12.0" and 0.06 gives "0.1".
     */
    public static String formatFigureOnePlaces(Double figures) {
        DecimalFormat myFormatter = new DecimalFormat("##0.0");

        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');

        myFormatter.setMaximumFractionDigits(1);
        myFormatter.setMinimumFractionDigits(1);
        myFormatter.setDecimalFormatSymbols(dfs);

        return myFormatter.format(figures);
    }


    /**
     * Binds the status views and hides all three layouts, then starts RegisterTask. Callers make
     * one layout visible afterwards (layMain, layMainTenance or layRefresh), so the binding must
     * happen here first or those fields would be null.
     */
    public void setLay() {
        ///////layout///////
        layMain = (LinearLayout) findViewById(R.id.layMain);
        layRefresh = (LinearLayout) findViewById(R.id.layResfresh);
        layMainTenance = (LinearLayout) findViewById(R.id.layMaintenance);
        tvBakim = (TextView) findViewById(R.id.tv_bakim);
        txtCikis = (Button) findViewById(R.id.txtCikis);
        layVisibility();

        new RegisterTask().execute();
    }

    /**
     * Opens the registration screen and hides the progress dialog.
     */
    private class RegisterTask extends AsyncTask<String, Void, String> {

        /**
         * Does no background work. The task only defers register() and the dialog dismissal until
         * onPostExecute runs on the UI thread.
         */
        @Override
        protected String doInBackground(String... params) {

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            register();

            if (pd != null) pd.dismiss();
        }
    }

    private void layVisibility() {
        layMain.setVisibility(View.GONE);
        layRefresh.setVisibility(View.GONE);
        layMainTenance.setVisibility(View.GONE);
    }

    /**
     * Every call to setLay reaches this through RegisterTask, so the registration screen opens on
     * each path that calls setLay, including setupTabActivities.
     */
    public void register() {
        bildirim = "YES";
        Intent i = new Intent(getApplicationContext(), Register.class);
        startActivity(i);
    }


    // Shows the special gift message dialog
    public void gift() {

        // The dialog cannot be cancelled by the back key or an outside touch, so the OK button is
        // the only way on. That button dismisses both dialogs and builds the tabs; the dialog
        // expects the gift text at ozelHediye[1].
        final Dialog giftDialog = new Dialog(this);
        giftDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to run before setContentView, or Android throws.
        giftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        giftDialog.setContentView(R.layout.dialog_gift_menu);

        giftDialog.setCancelable(false);
        giftDialog.setCanceledOnTouchOutside(false);

        TextView tvGift = (TextView) giftDialog.findViewById(R.id.tvGift);
        tvGift.setText(ozelHediye[1]);

        Button btnOk = (Button) giftDialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                giftDialog.dismiss();
                pd.dismiss();
                setupTabActivities();
            }
        });

        giftDialog.show();

    }

    /**
     * Order matters here. setLay binds layMain before it is shown, and setupTabHost must run
     * before setupTab and touch, which both read mTabHost.
     */
    protected void setupTabActivities() {
        setLay();
        layMain.setVisibility(View.VISIBLE);
        setupTabHost();
        Intent menu = new Intent(this, ParentMenu.class);
        Intent contact = new Intent(this, ParentContact.class);
        Intent promotion = new Intent(this, PromosyonParent.class);
        Intent profile = new Intent(this, ParentProfile.class);

        // The labels double as tab tags, so touch() matches on these strings; the fourth tab added
        // is the profile tab used for the badge.
        setupTab(new TextView(this), "Mobile Store", R.drawable.tab_ana_menu, menu);
        setupTab(new TextView(this), getResources().getString(R.string.s65), R.drawable.tab_iletisim, contact);
        setupTab(new TextView(this), getResources().getString(R.string.s66), R.drawable.tab_promosyon, promotion);
        setupTab(new TextView(this), getResources().getString(R.string.s67), R.drawable.tab_sepetim, profile);

        touch();

        try {
            // Index 3 is the profile tab added last above. A missing badge view, or a null or
            // non-numeric total_badge, is swallowed and leaves the badge in its layout default.
            profileBadge = (TextView) mTabHost.getTabWidget().getChildTabViewAt(3).findViewById(R.id.tvMiktar);
            setBadge();
        } catch (NullPointerException | NumberFormatException e) {
        }
    }

    /**
     * For example, total_badge "3" shows "3", while "0" or a negative count hides the label.
     */
    private void setBadge() {

        if (Integer.parseInt(total_badge) > 0) {
            profileBadge.setVisibility(View.VISIBLE);
            profileBadge.setText(total_badge);
        } else {
            profileBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        // Closes the activity directly rather than stepping back through the tab content.
        finish();
    }

    private void setupTabHost() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id needs setup() before any tab can be added.
        mTabHost.setup();
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            private int currentTab;

            @Override
            public void onTabChanged(String tabId) {
                View currentView = getTabHost().getCurrentView();
                currentTab = getTabHost().getCurrentTab();
            }
        });
    }

    /**
     * setContent(i) replaces the content factory set just before it, so each tab hosts the
     * activity its intent starts.
     */
    private void setupTab(final View view, final String tag, final int iconResId, Intent i) {
        View tabview = createTabView(mTabHost.getContext(), tag, iconResId);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {

                return view;
            }
        });
        tabSpec.setContent(i);
        mTabHost.addTab(tabSpec);
    }

    private static View createTabView(final Context context, final String text, final int iconResId) {
        // Builds the indicator from tabs_bg, with the icon set as the image view's background and
        // the label as its text.
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        ImageView iv = (ImageView) view.findViewById(R.id.tabsImage);
        iv.setBackgroundResource(iconResId);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    /**
     * Installs one listener per tab indicator. A finger lift over the tab that is already selected
     * is consumed, so the TabWidget does not reselect it; any other touch returns false and tab
     * switching proceeds normally.
     */
    private void touch() {
        int numberOfTabs = mTabHost.getTabWidget().getChildCount();
        for (int t = 0; t < numberOfTabs; ++t) {

            mTabHost.getTabWidget().getChildAt(t).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        String currentSelectedTag = getTabHost().getCurrentTabTag();
                        String currentTag = (String) v.getTag();
                        if (currentSelectedTag.equalsIgnoreCase(currentTag)) {

                            if (currentTag.contentEquals("Sepetim")) {
                                getTabHost().setCurrentTabByTag(currentTag);
                                mTabHost.setCurrentTab(4);
                                mTabHost.setCurrentTab(3);
                            }
                            return true;// Currently selected, so we're not
                            // changing
                        }

                    }
                    return false;
                }
            });
        }
    }


    /**
     * Blocking POST of the branch id and language id as UTF-8 form fields, each passed through
     * StartMain.base64Encode. It returns the whole response body, or the literal "fail" on a
     * protocol or I/O error, and so has to run off the main thread, as it does from
     * ConnectionAddress.
     */
    public String getInfos() {
        String respBody;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(MyApplication.path + URL_GET_ADDRESS_DETAILS);
        try {
            // 	Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(Start.subeId)));
            nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(MyApplication.language_id)));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

            // 	Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            // EntityUtils reads the entire body into memory as UTF-8.
            respBody = EntityUtils.toString(response.getEntity(), "UTF-8");

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            respBody = "fail";
        } catch (IOException e) {
            e.printStackTrace();
            respBody = "fail";
        }
        return respBody;
    }


    /**
     * Null or empty input returns false before the pattern is tried; otherwise the whole text must
     * match Android's EMAIL_ADDRESS pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * Same request shape as getInfos, sent to the category endpoint. It sends user id, device id
     * in three fields, branch id, app version and language id; the caller treats the literal
     * "fail" as an error.
     */
    public String getXML() {
        String respBody;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(MyApplication.path + URL_ANA_SAYFA);
        try {
            // 	Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("param1", StartMain.base64Encode(StartMain.main_user.id)));
            nameValuePairs.add(new BasicNameValuePair("param2", StartMain.base64Encode(StartMain.android_id)));
            nameValuePairs.add(new BasicNameValuePair("param4", StartMain.base64Encode(StartMain.android_id)));
            nameValuePairs.add(new BasicNameValuePair("param5", StartMain.base64Encode(Start.subeId)));
            nameValuePairs.add(new BasicNameValuePair("param6", StartMain.base64Encode(StartMain.android_id)));
            // A null version becomes an empty string, so the encoder always gets a value.
            String ver = StartMain.version != null ? StartMain.version : "";
            nameValuePairs.add(new BasicNameValuePair("param7", StartMain.base64Encode(ver)));
            nameValuePairs.add(new BasicNameValuePair("param8", StartMain.base64Encode(MyApplication.language_id)));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

            // 	Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            respBody = EntityUtils.toString(response.getEntity(), "UTF-8");

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            respBody = "fail";
        } catch (IOException e) {
            e.printStackTrace();
            respBody = "fail";
        }
        return respBody;
    }


    /**
     * Returns "true" for a parsed payload and "bos" when getXML failed. It returns "hata" for a
     * status other than ONLINE or a null row list, and "false" when anything in the try throws;
     * onPostExecute treats every result except "true" as failure.
     */
    private class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String res = "false";
            try {

                String link = "http://app-backend.example/check_con.php";
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                // Waits up to 15 s to connect and 10 s per read; a timeout throws and ends in
                // "false".
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                String data;
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "UTF-8"));
                String webPage = "";

                // readLine drops line breaks, so "ONLINE\n" still equals ONLINE below, but any
                // extra text fails the check.
                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }
                reader.close();
                conn.disconnect();

                if (webPage.contentEquals("ONLINE")) {

                    XMLParser parser = new XMLParser();
                    String xml = getXML();// getting XML
                    String responseBody = "";
                    if (xml != null && !xml.contentEquals("fail")) {

                        // Drops everything up to and including the first '>', such as a leading
                        // XML declaration: "<?xml ...?><rows>" becomes "<rows>". With no '>',
                        // indexOf gives -1 and the whole string is kept.
                        responseBody = xml.substring(xml.indexOf(">") + 1);

                        Document doc = parser.getDomElement(responseBody); // getting
                        // DOM
                        // element

                        menuItems = new ArrayList<>();
                        menuItems2 = new ArrayList<>();
                        menuItems3 = new ArrayList<>();
                        allMenuItems = new ArrayList<>();
                        NodeList nl = doc.getElementsByTagName("row");

                        if (nl != null) {

                            // looping through all row nodes <row>
                            for (int i = 0; i < nl.getLength(); i++) {
                                // Every row overwrites the same fields, so with several rows only
                                // the last row's values survive.
                                Element e = (Element) nl.item(i);

                                service_donus = StartMain.base64Decode(parser.getValue(e, "part1")).split("\\[##\\]");
                                service_donus2 = StartMain.base64Decode(parser.getValue(e, "part2")).split("\\[##\\]");
                                service_donus3 = StartMain.base64Decode(parser.getValue(e, "part3")).split("\\[##\\]");

                                slider_images = StartMain.base64Decode(parser.getValue(e, "part4")).split("\\[##\\]");
                                // part5 is kept whole; a non-empty value switches the screen to
                                // maintenance mode in onPostExecute.
                                onemliMessage = StartMain.base64Decode(parser.getValue(e, "part5"));

                                onemliGunler = StartMain.base64Decode(parser.getValue(e, "part6")).split("\\[#\\]");
                                ozelHediye = StartMain.base64Decode(parser.getValue(e, "part7")).split("\\[#\\]");
                                anketLink = StartMain.base64Decode(parser.getValue(e, "part8"));

                                iletisim = StartMain.base64Decode(parser.getValue(e, "part9")).split("\\[#\\]");

                                popupItems = StartMain.base64Decode(parser.getValue(e, "part12")).split("\\[-\\]");
                                list_titles = StartMain.base64Decode(parser.getValue(e, "part11")).split("\\[#\\]");

                                videos = StartMain.base64Decode(parser.getValue(e, "part14"));

                                total_badge = StartMain.base64Decode(parser.getValue(e, "part15"));
                                req_badge = StartMain.base64Decode(parser.getValue(e, "part16"));
                                notif_badge = StartMain.base64Decode(parser.getValue(e, "part17"));
                                msg_badge = StartMain.base64Decode(parser.getValue(e, "part18"));
                            }

                            // An empty first entry in part1 skips building all three lists but
                            // still reports success, leaving the lists empty.
                            if (!service_donus[0].contentEquals("")) {

                                for (int i = 0; i < service_donus.length; i++) {
                                    String[] temp = service_donus[i].split("\\[#\\]");
                                    // MenuItems takes 11 fields, and missing positions become "".
                                    // For example, "a[#]b" splits to two values, so the other nine
                                    // are empty. String.split also drops trailing empty strings,
                                    // so "a[#]b[#][#]" gives the same result.
                                    MenuItems items = new MenuItems(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "", temp.length > 2 ? temp[2] : "", temp.length > 3 ? temp[3] : "", temp.length > 4 ? temp[4] : "", temp.length > 5 ? temp[5] : "", temp.length > 6 ? temp[6] : "", temp.length > 7 ? temp[7] : "", temp.length > 8 ? temp[8] : "", temp.length > 9 ? temp[9] : "", temp.length > 10 ? temp[10] : "");
                                    menuItems.add(items);
                                }

                                for (int i = 0; i < service_donus2.length; i++) {
                                    String[] temp = service_donus2[i].split("\\[#\\]");
                                    MenuItems items = new MenuItems(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "", temp.length > 2 ? temp[2] : "", temp.length > 3 ? temp[3] : "", temp.length > 4 ? temp[4] : "", temp.length > 5 ? temp[5] : "", temp.length > 6 ? temp[6] : "", temp.length > 7 ? temp[7] : "", temp.length > 8 ? temp[8] : "", temp.length > 9 ? temp[9] : "", temp.length > 10 ? temp[10] : "");
                                    menuItems2.add(items);
                                }

                                for (int i = 0; i < service_donus3.length; i++) {
                                    String[] temp = service_donus3[i].split("\\[#\\]");
                                    MenuItems items = new MenuItems(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "", temp.length > 2 ? temp[2] : "", temp.length > 3 ? temp[3] : "", temp.length > 4 ? temp[4] : "", temp.length > 5 ? temp[5] : "", temp.length > 6 ? temp[6] : "", temp.length > 7 ? temp[7] : "", temp.length > 8 ? temp[8] : "", temp.length > 9 ? temp[9] : "", temp.length > 10 ? temp[10] : "");
                                    menuItems3.add(items);
                                }

                                // allMenuItems keeps the unfiltered union in list order: all of
                                // menuItems, then menuItems2, then menuItems3.
                                allMenuItems.addAll(menuItems);
                                allMenuItems.addAll(menuItems2);
                                allMenuItems.addAll(menuItems3);
                                return "true";
                            }else return "true";
                        } else
                            return "hata";

                    } else
                        return "bos";
                } else
                    return "hata";

            } catch (Exception e) {

            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Steps are checked in fixed priority: a maintenance message first, then special days
            // (SelfAd, request 101), then a survey link (Survey, request 5), then a gift, and only
            // then the tabs. The two activity steps resume in onActivityResult.
            if (result.contentEquals("true")) {
                if (onemliMessage.contentEquals("")) {

                    if (onemliGunler[0].contentEquals("")) {

                        if (anketLink.contentEquals("")) {

                            if (ozelHediye[0].contentEquals("")) {
                                pd.dismiss();
                                setupTabActivities();
                            } else {
                                if (pd.isShowing()) pd.dismiss();
                                gift();
                            }

                        } else {
                            if (pd.isShowing()) pd.dismiss();
                            Intent i = new Intent(Main.this, Survey.class);
                            i.putExtra("link", anketLink);
                            // Request code 5 marks the survey in onActivityResult; the link
                            // travels as the "link" extra.
                            startActivityForResult(i, 5);
                        }

                    } else {

                        if (pd.isShowing()) pd.dismiss();
                        Intent i = new Intent(Main.this, SelfAd.class);
                        i.putExtra("onemli", onemliGunler);
                        // Request code 101 marks the special-days screen; the whole onemliGunler
                        // array goes along as the "onemli" extra.
                        startActivityForResult(i, 101);
                    }

                } else {

                    if (pd.isShowing()) pd.dismiss();

                    // Maintenance mode shows only the message and an exit button; the tabs are not
                    // built on this path.
                    setLay();

                    layMainTenance.setVisibility(View.VISIBLE);
                    tvBakim.setText(onemliMessage);

                    txtCikis.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            finish();
                        }
                    });
                }
            } else {// FALSE
                // Any result other than "true" lands here. The refresh layout retries Connection
                // only, because ConnectionAddress already stored the address details.
                if (pd.isShowing()) pd.dismiss();
                final MaterialDialog mMaterialDialog = new MaterialDialog(Main.this);
                mMaterialDialog.setTitle(getResources().getString(R.string.s16))
                        .setMessage(getResources().getString(R.string.s17))
                        .setPositiveButton(getResources().getString(R.string.s6), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        })
                        .setCanceledOnTouchOutside(true)
                        .setCanceledOnTouchOutside(true)
                        .show();

                setLay();

                layRefresh.setVisibility(View.VISIBLE);


                layRefresh.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pd.show();
                        new Connection().execute("");
                    }
                });
            }

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Whether the survey finished or was cancelled, both results rebuild the dialog and
        // content view and restart from ConnectionAddress. The server response then decides again
        // which step comes next.
        if (requestCode == 5) {

            if (resultCode == RESULT_OK) {
                component();
                pd.show();
                new ConnectionAddress().execute("");
            }

            if (resultCode == RESULT_CANCELED) {

                component();
                pd.show();
                new ConnectionAddress().execute("");
            }

        }

        // On OK from the special-days screen, the priority order resumes at the survey step; any
        // other result code leaves the screen unchanged.
        if (requestCode == 101 && resultCode == RESULT_OK) {

            if (anketLink.contentEquals("")) {

                if (ozelHediye[0].contentEquals("")) {

                    if (pd.isShowing()) pd.dismiss();
                    setupTabActivities();
                } else
                    gift();
            } else {

                if (pd.isShowing()) pd.dismiss();
                Intent i = new Intent(Main.this, Survey.class);
                i.putExtra("link", anketLink);
                startActivityForResult(i, 5);
            }

        }

    }

    /**
     * Returns "" on success, which onPostExecute uses to start Connection. It returns "false" for
     * a status other than ONLINE or any exception, and "hata" for the remaining failures.
     */
    private class ConnectionAddress extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String res = "false";
            try {

                String link = "http://app-backend.example/check_con.php";
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                String data;
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "UTF-8"));
                String webPage = "";

                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }
                reader.close();
                conn.disconnect();

                if (webPage.contentEquals("ONLINE")) {

                    XMLParser parser = new XMLParser();

                    if (XMLParser.isOnline()) {
                        String xml = getInfos();// getting XML
                        String responseBody = "";

                        if (xml != null) {

                            responseBody = xml.substring(xml.indexOf(">") + 1);

                            Document doc = parser.getDomElement(responseBody); // getting
                            // DOM
                            // element
                            NodeList nl = doc.getElementsByTagName("row");
                            // looping through all row nodes <row>
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);
                                // Unlike the category payload, part1 here is split as received,
                                // without base64Decode; with several rows, the last one is kept.
                                respart1 = parser.getValue(e, "part1").split("\\[#\\]");
                            }

                            // Fields are read by fixed index: 0 branch name, 2 address, 3 and 4
                            // phones, 5 fax, 6 email, 7 and 8 coordinates, and index 1 is not
                            // read. Fewer than nine fields throws, and the task returns "false".
                            if (!respart1[0].contentEquals("")) {
                                conKoor = new String[2];

                                conEmail = respart1[6];
                                conFaks = respart1[5];
                                conKoor[0] = respart1[7];
                                conKoor[1] = respart1[8];
                                conMerkezAdres = respart1[2];
                                conTel = respart1[3];
                                conTel2 = respart1[4];
                                subeAdi = respart1[0];

                                return "";
                            } else
                                return "hata";
                        } else
                            return "hata";
                    } else
                        return "hata";
                } else
                    return "false";
            } catch (Exception e) {

            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result.contentEquals("")) {
                // An empty result means the address details are stored, so the category fetch
                // starts while pd is still showing.
                new Connection().execute("");
            } else if (result.contentEquals("version")) {
                if (pd != null) pd.dismiss();
                setLay();
            } else {
                if (pd != null) pd.dismiss();
                final MaterialDialog mMaterialDialog = new MaterialDialog(Main.this);
                mMaterialDialog.setTitle(getResources().getString(R.string.s16))
                        .setMessage(getResources().getString(R.string.s17))
                        .setPositiveButton(getResources().getString(R.string.s6), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        })
                        .setCanceledOnTouchOutside(true)
                        .setCanceledOnTouchOutside(true)
                        .show();

                setLay();
                layRefresh.setVisibility(View.VISIBLE);


                // The retry reruns ConnectionAddress, which on success chains into Connection
                // again.
                layRefresh.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pd.show();
                        new ConnectionAddress().execute("");
                    }
                });
            }

        }

    }

}
