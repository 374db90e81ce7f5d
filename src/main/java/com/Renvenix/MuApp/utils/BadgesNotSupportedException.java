/*
 * Checked exception that Badges.setBadge throws when the home launcher shows no count.
 */
package com.Renvenix.MuApp.utils;

public class BadgesNotSupportedException extends Exception {

    public BadgesNotSupportedException(String message) {
        super(message);
    }
}
