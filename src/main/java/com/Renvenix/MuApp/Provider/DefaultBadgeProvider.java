/*
 * Builds one broadcast with the count, this app's package and its launch activity class, and sends
 * it. Removing the badge is the same broadcast with a count of 0.
 */
package com.Renvenix.MuApp.Provider;

import android.content.Context;
import android.content.Intent;

/**
 * For launchers that take the count from the BADGE_COUNT_UPDATE broadcast (Samsung, LG).
 */
public class DefaultBadgeProvider extends BadgeProvider {

    public DefaultBadgeProvider(Context context) {
        super(context);
    }

    @Override
    public void setBadge(int badgeNumber) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badgeNumber);
        intent.putExtra("badge_count_package_name", getAppPackage());
        intent.putExtra("badge_count_class_name", getLaunchActivityClass());
        // sendBroadcast returns nothing, so the caller never learns whether any launcher acted on
        // the count.
        context.sendBroadcast(intent);
    }

    @Override
    public void removeBadge() {
        setBadge(0);
    }
}
