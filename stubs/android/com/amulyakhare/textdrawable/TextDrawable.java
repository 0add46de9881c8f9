// Stand-in for com.amulyakhare.textdrawable.TextDrawable (TextDrawable library): a text drawn on a filled circle or rectangle.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

public class TextDrawable extends ShapeDrawable {
    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Shape shape, String text, int color) {
        super(shape);
        this.text = text;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
    }

    public static IBuilder builder() {
        return new IBuilder();
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws the text in the default typeface, whereas the library's builder defaults to a
        // light sans-serif font.
        super.draw(canvas);
        Rect r = getBounds();
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        canvas.drawText(text, r.centerX(), r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    public static class IBuilder {
        private boolean round;

        public IBuilder round() {
            round = true;
            return this;
        }

        public IBuilder rect() {
            round = false;
            return this;
        }

        public TextDrawable build(String text, int color) {
            return new TextDrawable(round ? new OvalShape() : new RectShape(), text, color);
        }
    }
}
