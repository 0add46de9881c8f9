/*
 * Start-up screen that picks a store branch near the device. onCreate gets fine-location
 * permission on API 23 and up, then startPage builds the layout, reads coordinates from GPSTracker
 * and, if either is 0, asks the fused location API through GoogleApiClient. When a network is
 * active, a blocking location dialog opens and a one-shot ConnectionBranches task runs 3 seconds
 * later. The task checks the server, downloads and parses the branch list into the static
 * branchesList, and onPostExecute sorts it by distance, shows the nearest branch on text and map,
 * and lists every branch. Failures show layResfresh, whose tap reruns acilis.
 */
package cy.brirovex.mobilestore.app;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.skyfishjy.library.RippleBackground;

import cy.brirovex.mobilestore.HomeWatcher;
import cy.brirovex.mobilestore.MyApplication;
import cy.brirovex.mobilestore.OnHomePressedListener;
import cy.brirovex.mobilestore.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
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

import tr.kadir.CircularProgressButton;
import tr.brirovex.classes.Branches;
import tr.brirovex.extras.CustomViewPager;
import tr.brirovex.extras.GPSTracker;
import tr.brirovex.extras.XMLParser;

/**
 * Implements both GoogleApiClient callback interfaces so buildGoogleApiClient can register this
 * activity itself for connection results.
 */
public class Start extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set together with siparisTutar and selected_branch from element 0 of branchesList when
     * btnSubeSec is clicked, just before Main is started.
     */
    public static String subeId = "";
    public static String siparisTutar = "";
    public static String adres = "";
    public static String adres_id = "";
    /**
     * Device coordinates, written by component from GPSTracker, by onConnected from the fused
     * location, and by onPostExecute from GPSTracker again; 0 is read as no fix.
     */
    public static double longitude;
    public static double latitude;
    /**
     * Rebuilt in subeDetay from latitude and longitude before distances are computed.
     */
    public static LatLng myLocation;
    public TextView tvRefresh;
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult;
     * other codes are ignored there.
     */
    protected static final int REQUEST_LOCATION = 11;
    static public Branches selected_branch;

    public TextView tvTitle;
    LinearLayout layMain;
    LinearLayout layResfresh;
    LinearLayout llSubeler;
    ListView listSube;

    CircularProgressButton btnSubeSec;

    /**
     * Replaced with a new list on every successful ConnectionBranches parse, then sorted in place
     * by subeDetay, so element 0 is the nearest branch once distances exist.
     */
    public static List<Branches> branchesList;

    /**
     * Appended to MyApplication.path in getBranches to form the POST target.
     */
    final String URL_BRANCHES = "/get_branches_details.php";

    Animation animSlideDown;

    TextView tvAdres;
    TextView tvSehir;
    TextView tvSubeAdi;

    public static String aratoplam = null;

    /**
     * Coordinates of the branch marked on the map, parsed from the strings held by the first
     * sorted branch.
     */
    public double tempLong;
    public double tempLat;

    private GoogleMap googleHarita;

    /**
     * Records from the last parsed row, split on "[##]"; each record is later split on "[#]" into
     * fields.
     */
    String[] service_donus;

    /**
     * Created on the UI thread in callAsynchronousTask; the timer thread posts to it, and the
     * btnSubeSec click also delays its work through it.
     */
    Handler handler;
    Timer timer;
    TimerTask doAsynchronousTask;

    GPSTracker gps;
    Location location;

    Dialog welcomeDialog;
    /**
     * The full-screen location dialog from konumDialog; it stays up until onPostExecute dismisses
     * it.
     */
    private Dialog ozelDialog;

    // konum
    GoogleApiClient mGoogleApiClient;
    private double lat;
    private double lon;
    private CustomViewPager mJazzy;
    Location mLastLocation;

    /**
     * Recreated on every resume and stopped on every pause, so only the watcher of the current
     * visible period is running.
     */
    HomeWatcher mHomeWatcher;

    /**
     * The onHomePressed callback finishes this activity instead of leaving it in the background;
     * the long-press callback does nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
        mHomeWatcher.stopWatch();
    }

    /**
     * Up to API 22 permissions come with installation, so startPage runs at once; from API 23 it
     * waits for fine-location permission unless that is already granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fonts go onto MyApplication before startPage, because component applies
        // tfHelveticaNeueBold to the title.
        MyApplication.tfHelvetica = Typeface.createFromAsset(getAssets(), "Fonts/HelveticaNeue.otf");
        MyApplication.tfHelveticaNeueBold = Typeface.createFromAsset(getAssets(), "Fonts/HelveticaNeue-Bold.otf");

        // izinler dizisi
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // The rationale dialog appears only when the system says the user refused before;
                // its single button requests the permission again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    final MaterialDialog mMaterialDialog = new MaterialDialog(this);
                    mMaterialDialog.setTitle(getResources().getString(R.string.s10))
                            .setMessage(getResources().getString(R.string.s11))
                            .setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                    ActivityCompat.requestPermissions(Start.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);

                                }
                            })
                            .show();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                }
            } else {
                startPage();
            }
        } else {
            startPage();
        }
    }

    /**
     * A grant continues to startPage. A denial shows a dialog offering another request or, through
     * the negative button, startPage without the permission, so the screen still loads and
     * location falls back to whatever GPSTracker or the fused API return.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION: {
                // An empty grantResults array, as when the request is interrupted, is handled like
                // a denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startPage();
                } else {
                    final MaterialDialog mMaterialDialog = new MaterialDialog(this);
                    mMaterialDialog.setTitle(getResources().getString(R.string.s10))
                            .setMessage(getResources().getString(R.string.s11))
                            .setPositiveButton(getResources().getString(R.string.s12), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                    ActivityCompat.requestPermissions(Start.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.s15), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mMaterialDialog.dismiss();
                                    startPage();
                                }
                            })
                            .show();
                }
                return;
            }
        }
    }

    /**
     * Order matters: component sets the layout, gps, layResfresh and the coordinates that konumBul
     * checks, and acilis then relies on layResfresh existing.
     */
    private void startPage() {
        component();
        // konum bulma
        konumBul();

        acilis();
    }

    /**
     * Returns true only when an active network is connected or connecting; a null NetworkInfo,
     * meaning no active network, gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Online, it opens the location dialog and schedules the branch download. Offline, it shows
     * layResfresh and an alert, and a tap on layResfresh calls acilis again, so each retry repeats
     * the connectivity check.
     */
    private void acilis() {
        boolean internet = isOnline();
        if (internet) {
            konumDialog();
            callAsynchronousTask();
        } else {
            layResfresh.setVisibility(View.VISIBLE);
            // alert
            final MaterialDialog mMaterialDialog = new MaterialDialog(this);
            mMaterialDialog.setTitle(getResources().getString(R.string.s54))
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
            layResfresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    acilis();
                }
            });
        }
    }

    /**
     * TimerTask runs on the Timer's own thread, so it posts to a Handler made on the UI thread and
     * the AsyncTask is executed from the main thread. schedule with one delay fires once, 3000 ms
     * later, and does not repeat.
     */
    public void callAsynchronousTask() {

        // Each call replaces handler, timer and task, so every online pass through acilis
        // schedules one more download.
        handler = new Handler();
        timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Any exception from starting the task is swallowed, leaving the
                            // location dialog open with no result.
                            new ConnectionBranches().execute("");
                        } catch (final Exception ignored) {
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 3000); // run once after 3000 ms
    }

    /**
     * setContentView must come first, because every findViewById below searches the layout it
     * inflates.
     */
    private void component() {
        setContentView(R.layout.start);

        animSlideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        gps = new GPSTracker(this);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setTypeface(MyApplication.tfHelveticaNeueBold);
        llSubeler = (LinearLayout) findViewById(R.id.llSubeler);
        btnSubeSec = (CircularProgressButton) findViewById(R.id.btnSubeSec);
        btnSubeSec.startAnimation(animSlideDown);
        btnSubeSec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress 50 switches the button to its in-progress look; a click while progress
                // is already non-zero leaves it unchanged.
                if (btnSubeSec.getProgress() == 0) {
                    btnSubeSec.setProgress(50);
                }
                // After 2000 ms the first branch is chosen; subeDetay has sorted the list by
                // distance by then, so this is the nearest branch, and this activity finishes so
                // Main replaces it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selected_branch = branchesList.get(0);
                        subeId = branchesList.get(0).getId();
                        siparisTutar = branchesList.get(0).getMinimumOrderPrice();

                        Intent i = new Intent(Start.this, Main.class);
                        startActivity(i);
                        finish();
                    }
                }, 2000);
            }
        });

        // GPSTracker's coordinates are read right after construction; a 0 in either makes konumBul
        // turn to the fused location API.
        latitude = gps.getLatitude();
        longitude = gps.getLongitude();

        setLay();
    }

    /**
     * Only when latitude or longitude is 0 does it build a GoogleApiClient and connect; connect
     * returns at once and onConnected writes the coordinates later.
     */
    public void konumBul() {
        if (latitude == 0 || longitude == 0) {
            // konumBul
            buildGoogleApiClient();
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            } else {
                Toast.makeText(this, "Not connected...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks only the network location provider; onPostExecute tries GPSTracker only when this is
     * enabled.
     */
    public boolean isNetworkEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The dialog cannot be cancelled by back or outside touch, so it blocks the screen until
     * onPostExecute dismisses it.
     */
    public void konumDialog() {

        ozelDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        ozelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // requestWindowFeature must run before setContentView, which this order keeps.
        ozelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ozelDialog.setContentView(R.layout.dialog_konum);
        ozelDialog.setCancelable(false);
        ozelDialog.setCanceledOnTouchOutside(false);
        final RippleBackground rippleBackground = (RippleBackground) ozelDialog.findViewById(R.id.content);

        // Konum bulamazsa
        tvRefresh = (TextView) ozelDialog.findViewById(R.id.tv_yenile);
        // The refresh text starts another ConnectionBranches at once; onPostExecute reveals it
        // only when no location could be found, and the dialog stays open for this retry.
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ConnectionBranches().execute("");
            }
        });

        rippleBackground.startRippleAnimation();
        ozelDialog.show();
    }

    /**
     * Both layouts start hidden; each caller then reveals the one it needs.
     */
    public void setLay() {
        layMain = (LinearLayout) findViewById(R.id.layMain);
        layResfresh = (LinearLayout) findViewById(R.id.layResfresh);

        setLayVisibility();
    }

    public void setLayVisibility() {
        layMain.setVisibility(View.GONE);
        layResfresh.setVisibility(View.GONE);
    }

    /**
     * Gives every branch a distance from the device, sorts branchesList ascending, shows the
     * nearest branch's name, address and city, and on first use marks it on the map.
     */
    void subeDetay() {
        // Start
        tvSubeAdi = (TextView) findViewById(R.id.tv_sube_adi);
        tvAdres = (TextView) findViewById(R.id.tv_adres);
        tvSehir = (TextView) findViewById(R.id.tv_il);

        myLocation = new LatLng(latitude, longitude);

        Branches info = new Branches();
        for (int j = 0; j < branchesList.size(); j++) {
            info = branchesList.get(j);
            // A coordinate string that is not numeric makes parseDouble throw out of this method.
            double lat_a = Double.parseDouble(info.getLatitude());
            double lng_a = Double.parseDouble(info.getLongitude());
            // A branch with 0 in either coordinate gets distance 0.0 and sorts first; for example,
            // one at (0, 33.3) comes before one 5.2 km away.
            if (lat_a == 0 || lng_a == 0 || myLocation == null) {
                info.setdistance(0.0);
            } else {
                info.setdistance(distanceInKm(
                        (float) lat_a, (float) lng_a, (float) latitude, (float) longitude));
            }
            branchesList.set(j, info);
        }
        // Collections.sort is stable, so branches with equal distances keep their downloaded
        // order.
        Collections.sort(branchesList,
                new Comparator<Branches>() {
                    @Override
                    public int compare(Branches acc1, Branches acc2) {
                        return acc1.getdistance().compareTo(
                                acc2.getdistance());
                    }
                });
        tvSubeAdi.setText(branchesList.get(0).getIlce_SubeAdi());
        tvAdres.setText(branchesList.get(0).getAdres());
        tvSehir.setText(branchesList.get(0).getSehir());

        // haritayi yapilandir
        if (googleHarita == null) {
            googleHarita = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
                    R.id.haritafragment1))
                    .getMap();
            if (googleHarita != null) {
                tempLat = Double.parseDouble(branchesList.get(0).getLatitude());
                // Reads the longitude field directly while latitude goes through its getter; both
                // come from element 0, the nearest branch.
                tempLong = Double.parseDouble(branchesList.get(0).longitude);
                LatLng branchLocation = new LatLng(tempLat, tempLong);
                googleHarita.addMarker(new MarkerOptions().position(branchLocation)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.redmappin))
                        .title(branchesList.get(0).getIlce_SubeAdi() + "\n" + branchesList.get(0).getSehir()));
                // Zoom 14 centres the camera on the branch with the street around it in view.
                googleHarita.animateCamera(CameraUpdateFactory.newLatLngZoom(branchLocation, 14));
            }
        }
    }

    /**
     * Coordinates pass as float, so they keep about seven significant digits; Location.distanceTo
     * returns metres, which the division turns into kilometres, e.g. 5200 m becomes 5.2.
     */
    private double distanceInKm(float lat_a, float lng_a, float lat_b, float lng_b) {
        Location locationA = new Location("point A");

        locationA.setLatitude(lat_a);
        locationA.setLongitude(lng_a);

        Location locationB = new Location("point B");

        locationB.setLatitude(lat_b);
        locationB.setLongitude(lng_b);

        // Kaç km den uzak
        return locationA.distanceTo(locationB) / 1000;
    }

    /**
     * Adds one row per branch in the current list order; because it runs after subeDetay, each
     * row's captured index is the branch's position in the sorted list, which is the value sent to
     * StartDetay as "position".
     */
    private void fillMenu() {
        for (int i = 0; i < branchesList.size(); i++) {
            final int index = i;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View child = inflater.inflate(R.layout.subeler_row, null);
            child.setTag(i);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(Start.this, StartDetay.class);
                    in.putExtra("position", index);
                    startActivity(in);
                }
            });
            TextView tvSubeAdi = (TextView) child.findViewById(R.id.tv_sube_adi);
            TextView tvSehirAdi = (TextView) child.findViewById(R.id.tv_sehir);

            tvSubeAdi.setText(branchesList.get(i).getIlce_SubeAdi());
            tvSehirAdi.setText(branchesList.get(i).getSehir());
            llSubeler.addView(child);
        }
    }

    /**
     * Always gives exactly two decimals with '.' as separator, whatever the device locale, and no
     * grouping: 3.5 becomes "3.50" and 1234.567 becomes "1234.57".
     */
    public static String formatFigureTwoPlaces(Double value) {

        DecimalFormat myFormatter = new DecimalFormat("##0.00");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        myFormatter.setMaximumFractionDigits(2);
        myFormatter.setMinimumFractionDigits(2);
        myFormatter.setDecimalFormatSymbols(dfs);

        return myFormatter.format(value);
    }

    /*
        1-) Post Url
     */
    public String getBranches() {
        // Runs blocking on the caller's thread and is called from doInBackground. It posts param1
        // and param2, each passed through StartMain.base64Encode, and returns the UTF-8 response
        // body, or "fail" on a protocol or I/O error.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(MyApplication.path + URL_BRANCHES);

        String postReturnData;

        try {
            // add data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(
                    new BasicNameValuePair(
                            "param1", StartMain.base64Encode(StartMain.main_user.id)));
            nameValuePairs.add(
                    new BasicNameValuePair(
                            "param2", StartMain.base64Encode(MyApplication.language_id)));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

            // execute http post
            HttpResponse response = httpclient.execute(httppost);
            postReturnData = EntityUtils.toString(response.getEntity(), "UTF-8");

        } catch (ClientProtocolException e) {
            postReturnData = "fail";
            e.printStackTrace();
        } catch (IOException e) {
            postReturnData = "fail";
            e.printStackTrace();
        }
        return postReturnData;
    }

    /**
     * Uses the TelephonyManager device id and falls back to Build.SERIAL when that is null.
     */
    public static String getDeviceId(Context ctx) {
        String id = ((TelephonyManager) ctx.getSystemService(ctx.TELEPHONY_SERVICE))
                .getDeviceId();
        if (id == null) {
            id = android.os.Build.SERIAL;
        }
        return id;
    }

    /**
     * Registers this activity for both connected and failed callbacks with the location API;
     * konumBul calls connect afterwards.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Stores the last known fused location; a null location sets both coordinates to 0, which
     * onPostExecute treats as no location.
     */
    @Override
    public void onConnected(Bundle bundle) {
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
        } else {
            latitude = 0;
            longitude = 0;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Only a toast is shown; the coordinates stay as they were, so a 0 keeps the no-location path
     * in onPostExecute.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Toast.makeText(this, "Failed to connect...", Toast.LENGTH_SHORT).show();
    }

    /*
        -1 Internet var mi yok mu kontrol et
        -2 şubeler yükle
        -3 tekrar dene ya da konumdan kendin gir
    */
    private class ConnectionBranches extends AsyncTask<String, Void, String> {
        /**
         * Returns "true" on a full parse; "bos" when getBranches fails; "hata" when the check page
         * differs from "ONLINE", the row list is null, or the first record is "NO"; and "false"
         * when any exception is caught.
         */
        @Override
        protected String doInBackground(String... params) {
            // Server cevap verdi yada sunucu ulaşabilir
            String result = "false";
            try {
                // Enter URL address where your html file is located
                String url = "http://store-backend.example/check_con.php";
                // Connect to website
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // The read timeout is 10 seconds and the connect timeout 15 seconds; either throws
                // into the catch below, leaving "false".
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");

                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                String data = null;
                String webPage = "";

                while ((data = reader.readLine()) != null) {
                    webPage += data;
                }
                // readLine drops line breaks, so a body of "ONLINE" followed by a newline still
                // matches, but any other text fails.
                if (webPage.contentEquals("ONLINE")) {
                    // listeyi getir
                    XMLParser parser = new XMLParser();
                    String xml = getBranches(); // xml getiren alan
                    if (xml == null || xml.contentEquals("fail")) {
                        return "bos";
                    } else {
                        // Everything up to and including the first '>' is dropped before parsing;
                        // without a '>', indexOf gives -1 and the whole string is kept.
                        xml = xml.substring(xml.indexOf(">") + 1);
                        // parse string into Document
                        Document doc = parser.getDomElement(xml);
                        // The list is replaced before parsing, so if a later step throws,
                        // branchesList stays as this new, possibly partial list.
                        branchesList = new ArrayList<Branches>();

                        //parse the data
                        NodeList nl = doc.getElementsByTagName("row");
                        if (nl == null) {
                            //hata olustu
                            return "hata";
                        } else {
                            String parse_ids;
                            // service_donus is overwritten on every row, so only the last row's
                            // part1 supplies the records; with zero rows it keeps its earlier
                            // value.
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);
                                parse_ids = parser.getValue(e, "part1");
                                parse_ids = StartMain.base64Decode(parse_ids);
                                service_donus = parse_ids.split("\\[##\\]");
                            }
                            if (service_donus[0].contentEquals("NO")) {
                                // şube yok
                                return "hata";
                            } else {
                                // Each record must split into at least 15 "[#]" fields; fewer
                                // throws ArrayIndexOutOfBoundsException, caught below, so the
                                // result stays "false". For example, two records joined by "[##]"
                                // give two branches.
                                for (int i = 0; i < service_donus.length; i++) {
                                    String[] temp = service_donus[i].split("\\[#\\]");
                                    Branches items = new Branches(temp[0], temp[1], temp[2],
                                            temp[3], temp[4], temp[5],temp[6],
                                            temp[7], temp[8],temp[9], temp[10],
                                            temp[11], temp[12],temp[13], temp[14]);
                                    branchesList.add(items);
                                }
                            }
                            result = "true";
                        }
                    }
                } else {
                    return "hata";
                }
            } catch (final Exception ignored) {
            }
            return result;
        }

        /**
         * A "true" result with a latitude shows the main layout, then runs subeDetay before
         * fillMenu so rows follow the sorted order. Without a latitude it tries GPSTracker;
         * otherwise it restarts the fused lookup, shows the refresh text and the settings alert,
         * and keeps the dialog open. Every other result takes the same error path as being offline
         * in acilis.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.contentEquals("true")) {
                // önce konuma bak
                if (latitude != 0) {
                    // en yakın şubeyi bul
                    ozelDialog.dismiss();
                    setLayVisibility();
                    layMain.setVisibility(View.VISIBLE);
                    // Start
                    subeDetay();
                    fillMenu();
                } else {
                    // With the network provider off, GPSTracker is not tried; the user gets the
                    // settings alert and can retry with tvRefresh once a location is available.
                    if (isNetworkEnabled()) {
                        // Konumu almaya calis
                        if (gps.canGetLocation) {
                            latitude = gps.getLatitude();
                            longitude = gps.getLongitude();
                            ozelDialog.dismiss();
                            setLayVisibility();
                            layMain.setVisibility(View.VISIBLE);
                            subeDetay();
                            fillMenu();
                        } else {
                            // Restarts the fused location lookup, so a later tvRefresh tap can
                            // find latitude set by onConnected.
                            konumBul();
                            tvRefresh.setVisibility(View.VISIBLE);
                            gps.showSettingsAlert();
                        }
                    } else {
                        tvRefresh.setVisibility(View.VISIBLE);
                        gps.showSettingsAlert();
                    }
                }
            } else {
                // Any result other than "true" ("false", "bos" or "hata") hides both layouts,
                // closes the location dialog and shows layResfresh, whose tap reruns acilis.
                setLayVisibility();
                ozelDialog.dismiss();
                // hata olustu tekrar dene
                layResfresh.setVisibility(View.VISIBLE);
                final MaterialDialog mMaterialDialog = new MaterialDialog(Start.this);
                mMaterialDialog.setTitle(getResources().getString(R.string.s54))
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
                layResfresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        acilis();
                    }
                });
            }
        }
    }
}
