// Shows product pictures through Universal Image Loader, with the logo while loading and on failure.
package tr.brirovex.extras;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cy.brirovex.mobilestore.R;

public class ImageLoader {

    private final DisplayImageOptions options;

    public ImageLoader(Context context) {
        this(context, R.drawable.logo1);
    }

    /**
     * Package-private so subclasses such as ImageLoaderPhoto can choose the stub drawable; the
     * public constructor uses the logo.
     */
    ImageLoader(Context context, int stub) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The library object is a process-wide singleton, so it is configured only by the first
        // instance that finds it uninitialised.
        if (!loader.isInited()) {
            // MyApplication normally does this.
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        // One stub serves while loading, for an empty or null URL, and after a failed load; images
        // are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(stub)
                .showImageForEmptyUri(stub)
                .showImageOnFail(stub)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void DisplayImage(String url, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
