package app.pointo.utils;

import android.content.Context;

import com.google.android.material.snackbar.Snackbar;

public class UiUtils {

    /**
     * Same styling as PointoUtils.styleSnackbar: theme colours and a line cap.
     */
    public static Snackbar styleSnackbar(Context context, Snackbar snackbar, int maxLines) {
        return PointoUtils.styleSnackbar(context, snackbar, maxLines);
    }
}
