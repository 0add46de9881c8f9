// An ImageView drawing a letter on a coloured circle (avatar without a photo).
package tr.brirovex.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LetterImageView extends ImageView {

    private static final int[] COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String letter = "";

    public LetterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLetter(String letter) {
        // null becomes an empty string, so onDraw never has to check for it.
        this.letter = letter == null ? "" : letter.toUpperCase();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        // The colour comes from the text's hash, so the same letter always gets the same colour.
        // abs is needed because % keeps the sign: -7 % 6 is -1, which becomes index 1.
        paint.setColor(COLORS[Math.abs(letter.hashCode() % COLORS.length)]);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r);
        paint.setTextAlign(Paint.Align.CENTER);
        // Moving the baseline by half of ascent plus descent centres the glyphs vertically on cy.
        canvas.drawText(letter, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
