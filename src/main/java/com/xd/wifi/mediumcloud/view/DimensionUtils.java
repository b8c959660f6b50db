/*
 * Converts dp to pixels by scaling with the display's dpi over the 160 dpi baseline, and returns
 * the screen's width and height in pixels.
 */
package com.xd.wifi.mediumcloud.view;

import android.content.Context;

public class DimensionUtils {
     public static int dpToPx(Context context, int dp) {
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }


    public static int screenWidth(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context){
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
