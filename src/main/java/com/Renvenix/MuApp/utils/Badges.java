package com.Renvenix.MuApp.utils;

import android.content.Context;

import com.Renvenix.MuApp.Provider.BadgeProvider;
import com.Renvenix.MuApp.Provider.NullBadgeProvider;

/**
 * Shows a count on the launcher icon through a BadgeProvider. The tree has no launcher-specific
 * provider, only NullBadgeProvider, so every call ends in BadgesNotSupportedException.
 */
public class Badges {

    public static void setBadge(Context context, int count) throws BadgesNotSupportedException {
        BadgeProvider badgeProvider = new NullBadgeProvider();
        try {
            badgeProvider.setBadge(count);
        } catch (UnsupportedOperationException e) {
            throw new BadgesNotSupportedException("Badges are not supported on this launcher.");
        }
    }
}
