// Stand-in for tr.kadir.CircularProgressButton (a circular progress button widget): a Button whose text and
// background colour show its progress state (0 idle, 1-99 working, 100 done, -1 error).
package tr.kadir;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {
    private final CharSequence idleText;
    private final Drawable idleBackground;
    private int progress;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        idleText = getText();
        idleBackground = getBackground();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progress == 0) {
            setText(idleText);
            setBackground(idleBackground);
        } else if (progress == 100) {
            show("Tamamlandı", 0xff99cc00);
        } else if (progress == -1) {
            show("Hata", 0xffff4444);
        } else {
            show("Yükleniyor %" + progress, 0xff0099cc);
        }
    }

    private void show(String text, int color) {
        setText(text);
        setBackgroundColor(color);
    }
}
