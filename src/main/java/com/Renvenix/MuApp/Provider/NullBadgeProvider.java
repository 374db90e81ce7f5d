/*
 * A badge provider with no context whose setBadge and removeBadge both throw
 * UnsupportedOperationException instead of changing anything.
 */
package com.Renvenix.MuApp.Provider;

public class NullBadgeProvider extends BadgeProvider {

    public NullBadgeProvider() {
        super(null);
    }

    @Override
    public void setBadge(int badgeNumber) {
        throw new UnsupportedOperationException();

    }

    @Override
    public void removeBadge() {
        throw new UnsupportedOperationException();
    }
}
