/*
 * A Picasso Transformation that crops a loaded bitmap into an anti-aliased circle with a thin
 * black outline. Picasso calls transform with the decoded image and uses key to tell this
 * transformation's cached results apart from others.
 */
package tr.brirovex.extras;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

@SuppressLint("ResourceAsColor")
public class ImageTrans_CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap sourceImage) {

        // A missing or already recycled bitmap cannot be drawn, so this returns null instead of
        // throwing.
        if (sourceImage == null || sourceImage.isRecycled()) {
            return null;
        }

        // The output is one pixel larger in each direction than the source, which leaves room for
        // the 1-pixel outline.
        int w = sourceImage.getWidth()+1;
        int h = sourceImage.getHeight()+1;

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        BitmapShader shader = new BitmapShader(sourceImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        Canvas canvas = new Canvas(output);
        // The radius is half the shorter side, so the circle fits inside the bitmap. For example,
        // a 100x60 source gives a 101x61 output and a radius of 30.5.
        float circle = w>h?h/2f:w/2f;

        // w / 2 and h / 2 are integer divisions, so the center is truncated: for 101x61 it is (50,
        // 30). The shader with CLAMP fills any area outside the source with its edge pixels.
        canvas.drawCircle(w / 2, h / 2, circle, paint);

        // The same Paint is reused, with the shader cleared and the style set to stroke, so the
        // second drawCircle draws only a black ring around the image.
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        canvas.drawCircle(w / 2, h / 2, circle, paint);

        // Picasso expects a transformation that returns a new bitmap to recycle its input. The
        // output is always a new bitmap here, so the source is recycled.
        if (output != sourceImage) {
            sourceImage.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        return "circle";
    }
}
