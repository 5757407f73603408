/*
 * Stand-in for the device framework's ActionBarEx (outside code): sets the toolbar's start and
 * end icons. The start icon is the navigation icon; the end icon is a menu-less image at the
 * toolbar's end. A hidden icon is removed.
 */
package huawei.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toolbar;

public final class ActionBarEx {
    private ActionBarEx() {
    }

    public static void setStartIcon(ActionBar actionBar, Toolbar toolbar, boolean visible, Drawable icon,
            View.OnClickListener listener) {
        if (toolbar == null || !visible || icon == null) {
            return;
        }
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(listener);
    }

    public static void setEndIcon(ActionBar actionBar, Toolbar toolbar, boolean visible, Drawable icon,
            View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        View old = toolbar.findViewWithTag(ActionBarEx.class);
        if (old != null) {
            toolbar.removeView(old);
        }
        if (!visible || icon == null) {
            return;
        }
        ImageButton button = new ImageButton(toolbar.getContext());
        button.setTag(ActionBarEx.class);
        button.setImageDrawable(icon);
        button.setOnClickListener(listener);
        toolbar.addView(button, new Toolbar.LayoutParams(Gravity.END));
    }
}
