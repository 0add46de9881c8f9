// A TextView in the app font (MyApplication.tfHelvetica, loaded by Start) once it is loaded.
package tr.brirovex.extras;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import cy.brirovex.mobilestore.MyApplication;

public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (MyApplication.tfHelvetica != null) {
            // Keeps a bold/italic textStyle from the layout.
            setTypeface(MyApplication.tfHelvetica, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }
}
