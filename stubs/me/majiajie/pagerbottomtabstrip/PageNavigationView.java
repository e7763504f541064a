/* Stand-in for the bottom tab strip library, which no registry serves: a plain view. */
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PageNavigationView extends FrameLayout {
    public PageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
