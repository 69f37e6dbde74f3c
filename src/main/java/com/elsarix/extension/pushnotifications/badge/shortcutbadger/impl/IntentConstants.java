/*
 * Broadcast action names for badge-count update intents: a default one and one used on Oreo.
 */
package com.elsarix.extension.pushnotifications.badge.shortcutbadger.impl;

public interface IntentConstants {
    String DEFAULT_INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    String DEFAULT_OREO_INTENT_ACTION = "com.elsarix.extension.pushnotifications.badge.shortcutbadger.BADGE_COUNT_UPDATE";
}
