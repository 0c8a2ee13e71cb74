// Stand-in for AppCompat's AppCompatImageView (androidx.appcompat), which is not served as a jar:
// a plain ImageView with the two constructors used by code and layout inflation.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {

    public AppCompatImageView(Context context) {
        super(context);
    }

    public AppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
