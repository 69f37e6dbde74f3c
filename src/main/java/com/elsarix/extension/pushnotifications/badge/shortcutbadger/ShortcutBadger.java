package com.elsarix.extension.pushnotifications.badge.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elsarix.extension.pushnotifications.badge.shortcutbadger.impl.DefaultBadger;

/**
 * Applies a badge count to the app's launcher icon.
 */
public final class ShortcutBadger {

    private static final Badger BADGER = new DefaultBadger();

    private ShortcutBadger() {
    }

    /**
     * @return whether the count was handed to the launcher; false when the badger failed, e.g.
     * the app has no launcher activity
     */
    public static boolean applyCount(Context context, int badgeCount) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = (launchIntent == null) ? null : launchIntent.getComponent();
        try {
            BADGER.executeBadge(context, componentName, badgeCount);
            return true;
        } catch (ShortcutBadgeException e) {
            return false;
        }
    }
}
