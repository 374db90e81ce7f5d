/*
 * Abstract base for showing or clearing a numeric badge: subclasses implement setBadge and
 * removeBadge, and can use the stored context to get the app package and its launcher activity
 * class name.
 */
package com.Renvenix.MuApp.Provider;

import android.content.Context;

public abstract class BadgeProvider {

    protected Context context;

    public BadgeProvider(Context context) {
        this.context = context;
    }

    protected String getAppPackage() {
        return context.getPackageName();
    }

    protected String getLaunchActivityClass() {
        return context.getPackageManager().getLaunchIntentForPackage(getAppPackage())
                .getComponent().getClassName();
    }

    public abstract void setBadge(int badgeNumber);

    public abstract void removeBadge();
}
