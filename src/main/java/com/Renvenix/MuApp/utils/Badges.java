/*
 * Finds the default home launcher, picks a provider by its package name and passes the count to
 * that provider. Only the listed broadcast launchers get DefaultBadgeProvider. A fresh provider is
 * built on every call, so nothing is cached.
 */
package com.Renvenix.MuApp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.Renvenix.MuApp.Provider.BadgeProvider;
import com.Renvenix.MuApp.Provider.DefaultBadgeProvider;
import com.Renvenix.MuApp.Provider.NullBadgeProvider;

import java.util.Arrays;
import java.util.List;

/**
 * Shows a count on the launcher icon through the BadgeProvider of the home launcher. A launcher
 * that shows no count gets NullBadgeProvider, so the call ends in BadgesNotSupportedException.
 */
public class Badges {

    /**
     * Exact package names are checked with contains. A launcher not in this list, or no resolved
     * launcher at all, falls through to NullBadgeProvider.
     */
    private static final List<String> BROADCAST_LAUNCHERS = Arrays.asList("com.sec.android.app.launcher",
            "com.sec.android.app.twlauncher", "com.lge.launcher", "com.lge.launcher2");

    public static void setBadge(Context context, int count) throws BadgesNotSupportedException {
        BadgeProvider badgeProvider = getBadgeProvider(context);
        try {
            badgeProvider.setBadge(count);
        } catch (UnsupportedOperationException e) {
            throw new BadgesNotSupportedException("Badges are not supported on this launcher.");
        }
    }

    private static BadgeProvider getBadgeProvider(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        if (launcher != null && BROADCAST_LAUNCHERS.contains(launcher.activityInfo.packageName)) {
            return new DefaultBadgeProvider(context);
        }
        return new NullBadgeProvider();
    }
}
