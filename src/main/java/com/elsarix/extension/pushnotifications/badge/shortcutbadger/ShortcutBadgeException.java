package com.elsarix.extension.pushnotifications.badge.shortcutbadger;

/**
 * A badger could not apply the count.
 */
public class ShortcutBadgeException extends Exception {
    public ShortcutBadgeException(String message) {
        super(message);
    }
}
