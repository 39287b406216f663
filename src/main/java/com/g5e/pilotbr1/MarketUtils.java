/*
 * Holds store constants and opens outside pages by starting ACTION_VIEW intents from the shared
 * activity. Any failure, such as no app that can handle the intent, is logged and not thrown. It
 * also chooses which billing back end the game uses.
 */
package com.g5e.pilotbr1;

import android.content.Intent;
import android.net.Uri;

import com.g5e.pilotbr1.billing.BillingProvider;
import com.g5e.pilotbr1.billing.google.GoogleProvider;

public class MarketUtils {
    public final static boolean TRACE = true;
    public static final String UnlockString = "com.galsatix.pilotbrothers3.google.unlock";

    public static final String MARKET_NAME = "Google Play";

    public final static boolean LoadResFromApk = true;

    public static final String RATE_LINK_GOOGLE = "market://details?id=com.galsatix.pilotbrothers1.google.full";
    public static final String FB_POST_LINK = "http://play.google.com/store/apps/details?id=com.galsatix.pilotbrothers1.google.full";

    /**
     * Reports the rating to Utils only when startActivity returns without throwing.
     */
    public static void callRateGame() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(RATE_LINK_GOOGLE));
            App.sActivity.startActivity(intent);
            Utils.rateComplete(RATE_LINK_GOOGLE);
        } catch (Exception e) {
            Utils.error("callRateGame exception: " + e);
        }
    }

    /**
     * A malformed or unhandled url only logs an error.
     */
    public static void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            App.sActivity.startActivity(intent);
        } catch (Exception e) {
            Utils.error("openUrl exception: " + e);
        }
    }

    /**
     * Returns a new provider on each call, so callers should keep the instance they get.
     */
    public static BillingProvider createBillingProvider() {
        return new GoogleProvider();
    }
}
