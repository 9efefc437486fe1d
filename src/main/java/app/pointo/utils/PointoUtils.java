/*
 * Small static helpers: a share link prefix, two checks of the device's current local date, and a
 * routine that colours a Snackbar from the current theme's attributes and caps its message lines.
 */
package app.pointo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.pointo.R;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.Calendar;

public class PointoUtils {

    /**
     * Public and mutable; ShareController.shareDynamicLink appends the uploaded file's get URL to
     * it to form the link target.
     */
    public static String shareLinkBase = "https://share.example/you?id=";

    public static boolean isOctober() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        return (month == Calendar.OCTOBER);
    }

    public static boolean isHolidaySeason() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);

        // The window spans the year end, so it is two month tests joined by or: December 20 and
        // January 3 both return true, while December 13 and January 6 do not.
        return (month == Calendar.DECEMBER && day >= 14) || (month == Calendar.JANUARY && day <= 5);
    }

    public static Snackbar styleSnackbar(Context context, Snackbar snackbar, int maxLines) {
        Resources.Theme themeStyles = context.getTheme();
        TypedValue typedValue = new TypedValue();

        // The same TypedValue is reused for all three lookups, so each colour is copied into its
        // own int before the next resolve overwrites data.
        themeStyles.resolveAttribute(R.attr.snackbarBgColor, typedValue, true);
        int bgColor = typedValue.data;

        themeStyles.resolveAttribute(R.attr.snackbarTextColor, typedValue, true);
        int textColor = typedValue.data;

        themeStyles.resolveAttribute(R.attr.snackbarActionColor, typedValue, true);
        int actionTextColor = typedValue.data;

        snackbar.setTextColor(textColor);
        snackbar.setActionTextColor(actionTextColor);

        View snackView = snackbar.getView();
        snackView.setBackgroundColor(bgColor);
        ViewGroup snackGroup = (ViewGroup) snackView;
        // The first child of the Snackbar view is cast to its content layout; only the message
        // view's line limit is changed, not the action's.
        SnackbarContentLayout layout = (SnackbarContentLayout)snackGroup.getChildAt(0);
        if (layout != null) {
            TextView textView = layout.getMessageView();
            if (textView != null) {
                textView.setMaxLines(maxLines);
            }
        }
        return snackbar;
    }
}
