// Stand-in for com.truba.touchgallery.GalleryWidget.FileTouchImageView (TouchGallery library): shows the value given to setUrl as a QR code image.
package com.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class FileTouchImageView extends ImageView {

    public FileTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the library, which loads the image file at this path, this stub draws the string
     * itself as a QR code.
     */
    public void setUrl(String url) {
        try {
            BitMatrix m = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 512, 512);
            int w = m.getWidth(), h = m.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            setImageBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            setImageDrawable(null);
        }
    }
}
