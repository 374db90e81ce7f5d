/*
 * TextView with only the layout-inflation constructor, meant for XML layouts.
 */
package com.Renvenix.MuApp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AppText extends TextView {

    public AppText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
