/*
 * Holds app-wide server endpoints built from path and shared font fields, and on process start
 * sets up the Universal Image Loader singleton with default settings. It also derives language_id
 * from the locale, "1" for Turkish and "2" for anything else. It recomputes language_id on
 * configuration changes, so later readers see the current language.
 */
package cy.brirovex.mobilestore;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Typeface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

public class MyApplication extends  Application{

    public static Typeface tfHelveticaNeueBold;
    public static Typeface tfHelvetica;
    public static String package_name = "cy.brirovex.mobilestore";
    public static String path = "http://www.app-server.example/MOBILESTORE/mobil";
    /**
     * GCMIntentService passes this to its base class as the GCM sender.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    static final String SERVER_URL_CUSTOMER = path+"/gcm/register_customer.php";
    public static final String FILE_UPLOAD_CHILD_URL = path + "/uploads/mobil_image_uploads.php";
    public static final String FILE_UPLOAD_RESOURCE_URL = path + "/uploads/mobil_resource_uploads.php";
    /**
     * POST target used by GCMIntentService.getBadgeCount.
     */
    public static String launcher_badge = path + "/account_panel/get_launcher_notitication_count.php";
    public static String language_id;

    /**
     * Fetched by GCMIntentService.Connection, whose badge refresh proceeds only if the body reads
     * exactly "ONLINE".
     */
    public static String online = "http://app-server.example/check_con.php";

    @Override
    public void onCreate() {
        super.onCreate();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);
        Locale locale = Locale.getDefault();
        Locale locale_turkish = new Locale("tr");
        // Comparing language codes matches any Turkish locale regardless of region, so "tr_TR"
        // gives "1" and "en_US" gives "2".
        if (locale.getLanguage().equals(locale_turkish.getLanguage())) {
            language_id = "1";
        }
        else{
            language_id ="2";
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){

        super.onConfigurationChanged(newConfig);
        Locale locale = newConfig.locale;
        Locale locale_turkish = new Locale("tr");
        if(locale.getLanguage().equals(locale_turkish.getLanguage())){
            language_id = "1";
        }else{
            language_id = "2";
        }
    }
}
