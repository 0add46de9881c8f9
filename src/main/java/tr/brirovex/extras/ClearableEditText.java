// An EditText with a clear button at its end while it holds text.
package tr.brirovex.extras;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ClearableEditText extends EditText {

    private final Drawable clear;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        int size = getLineHeight();
        // setCompoundDrawables draws each drawable at its current bounds, so the bounds must be
        // set here; one line height keeps the icon as tall as a line of text.
        clear.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClear();
            }
        });
        // Text from the layout is applied inside super() before the watcher exists, so the icon
        // state is set once here.
        showClear();
    }

    private void showClear() {
        Drawable[] d = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and replaces only the right slot: the icon
        // while there is text, null when the field is empty.
        setCompoundDrawables(d[0], d[1], length() > 0 ? clear : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clears only on finger lift inside the icon strip. With width 400, right padding 16 and a
        // 40 px icon, x must be at least 344.
        if (getCompoundDrawables()[2] == clear && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            // The watcher then runs showClear, which removes the icon.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
