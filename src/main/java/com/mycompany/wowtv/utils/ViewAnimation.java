package com.mycompany.wowtv.utils;

import android.view.View;

public class ViewAnimation {

    /**
     * Fades the view out and leaves it gone.
     */
    public static void fadeOut(final View v) {
        v.animate().alpha(0f).setDuration(500).withEndAction(() -> v.setVisibility(View.GONE));
    }
}
