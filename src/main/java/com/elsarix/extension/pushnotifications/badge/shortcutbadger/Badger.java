/*
 * Contract for one launcher-specific way of applying a badge count to a component, plus the
 * launchers it supports.
 */
package com.elsarix.extension.pushnotifications.badge.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface Badger {
    void executeBadge(Context context, ComponentName componentName, int badgeCount)
            throws ShortcutBadgeException;

    List<String> getSupportLaunchers();
}
