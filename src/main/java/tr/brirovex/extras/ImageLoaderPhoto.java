// ImageLoader for people's photos, with the generic person picture as stub.
package tr.brirovex.extras;

import android.content.Context;

import cy.brirovex.mobilestore.R;

public class ImageLoaderPhoto extends ImageLoader {

    public ImageLoaderPhoto(Context context) {
        super(context, R.drawable.man);
    }
}
