/*
 * Sets the launcher icon's badge by broadcast, with no check of which launcher is installed.
 * executeBadge() refuses a null component with ShortcutBadgeException, which makes
 * ShortcutBadger.applyCount return false. Otherwise it sends one intent with the default action,
 * and on Oreo and later a second intent with the Oreo action. Both intents are built by
 * badgeIntent().
 */
package com.elsarix.extension.pushnotifications.badge.shortcutbadger.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elsarix.extension.pushnotifications.badge.shortcutbadger.Badger;
import com.elsarix.extension.pushnotifications.badge.shortcutbadger.ShortcutBadgeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts the count with the launcher component for any launcher that listens to the badge
 * count update action; from Oreo the extension's own action is sent as well.
 */
public class DefaultBadger implements Badger {
    /**
     * Extra keys that launchers read from the broadcast: the count, the package and the launcher
     * activity's class.
     */
    public static final String INTENT_EXTRA_BADGE_COUNT = "badge_count";
    public static final String INTENT_EXTRA_PACKAGENAME = "badge_count_package_name";
    public static final String INTENT_EXTRA_ACTIVITY_NAME = "badge_count_class_name";

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException {
        // ShortcutBadger passes null when the package has no launch intent, so there is no
        // activity to badge.
        if (componentName == null) {
            throw new ShortcutBadgeException("No launcher activity in " + context.getPackageName());
        }
        context.sendBroadcast(badgeIntent(IntentConstants.DEFAULT_INTENT_ACTION, componentName, badgeCount));
        // API 26 and later get both broadcasts, not one in place of the other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.sendBroadcast(badgeIntent(IntentConstants.DEFAULT_OREO_INTENT_ACTION, componentName, badgeCount));
        }
    }

    /**
     * Empty: not bound to particular launchers.
     */
    @Override
    public List<String> getSupportLaunchers() {
        // A new empty list on every call.
        return new ArrayList<String>();
    }

    /**
     * For a count of 3 and the launcher component p/p.Main, the intent carries badge_count=3,
     * badge_count_package_name=p and badge_count_class_name=p.Main.
     */
    private static Intent badgeIntent(String action, ComponentName componentName, int badgeCount) {
        Intent intent = new Intent(action);
        intent.putExtra(INTENT_EXTRA_BADGE_COUNT, badgeCount);
        intent.putExtra(INTENT_EXTRA_PACKAGENAME, componentName.getPackageName());
        intent.putExtra(INTENT_EXTRA_ACTIVITY_NAME, componentName.getClassName());
        return intent;
    }
}
