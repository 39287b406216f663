/*
 * Static bridge between Java and the native library, working in two directions. NativeCall methods
 * let Java code reach private native functions. The remaining static methods expose app services
 * such as Utils, MusicPlayer, BillingHelper, SQLHelper, MarketUtils, SurfaceViewStub and
 * VideoActivity. Most service wrappers catch every exception, log it and return a fallback: an
 * empty string, null, false, an empty array or 0. A few forward with no catch, and several bodies
 * are empty.
 */
package com.g5e.pilotbr1;

import android.util.DisplayMetrics;
import android.util.Log;

// Bridge between Java and the native library; names are bound by JNI.
public class j {

    /**
     * Each NativeCall method only forwards its arguments to the private native of the same name.
     * This keeps the natives private while other Java classes can still call them.
     */
    public static void NativeCallSurfaceViewStubOnTouchDown(float x, float y) { SurfaceViewStubOnTouchDown(x, y); }

    public static void NativeCallSurfaceViewStubRenderSuspend() { SurfaceViewStubRenderSuspend(); }

    /**
     * The level is passed through unchanged. Failures are logged, not thrown.
     */
    public static void MusicPlayerStartLevel(int level) {
        try {
            MusicPlayer.startLevel(level);
        } catch (Exception e) {
            Utils.error("MusicPlayerStartLevel", e);
        }
    }

    public static void NativeCallAppOnBackPressedNative() {
        AppOnBackPressedNative();
    }

    public static void NativeCallAppRenderLoad() {
        AppRenderLoad();
    }

    public static boolean NativeCallAppGetBuyStatus() {
        return AppGetBuyStatus();
    }

    public static void NativeCallSurfaceViewStubRenderCreate() {
        SurfaceViewStubRenderCreate();
    }

    public static void NativeCallSurfaceViewStubRenderInit(int w, int h) {
        SurfaceViewStubRenderInit(w, h);
    }

    public static void NativeCallSurfaceViewStubRenderTick(float t) {
        SurfaceViewStubRenderTick(t);
    }

    public static void NativeCallSurfaceViewStubRenderResume() {
        SurfaceViewStubRenderResume();
    }

    public static void NativeCallSurfaceViewStubSplashFinished(int id) {
        SurfaceViewStubSplashFinished(id);
    }

    public static void NativeCallSurfaceViewStubOnTouchMove(float x, float y) {
        SurfaceViewStubOnTouchMove(x, y);
    }

    public static void NativeCallSurfaceViewStubOnTouchUp(float x, float y) {
        SurfaceViewStubOnTouchUp(x, y);
    }

    /**
     * Returns an empty string rather than null on failure, so a string is always returned.
     */
    public static String UtilsGetDefaultLocale() {
        try {
            return Utils.getDefaultLocale();
        } catch (Exception e) {
            Utils.error("UtilsGetDefaultLocale", e);
        }
        return "";
    }

    public static String UtilsGetDataDirectory() {
        try {
            return Utils.getDataDirectory();
        } catch (Exception e) {
            Utils.error("UtilsGetDataDirectory", e);
        }
        return "";
    }

    /**
     * Every request is logged with its path before loading. Null comes back on failure, so the
     * caller must check for it.
     */
    public static byte[] UtilsLoadAsset(String filePath) {
        Log.i(App.TAG, "j.UtilsLoadAsset(\"" + filePath + "\")");
        try {
            return Utils.loadAsset(filePath);
        } catch (Exception e) {
            Utils.error("UtilsLoadAsset", e);
        }
        return null;
    }

    public static boolean UtilsIsFileExist(String filePath) {
        try {
            return Utils.isFileExist(filePath);
        } catch (Exception e) {
            Utils.error("UtilsIsFileExist", e);
        }
        return false;
    }

    /**
     * An empty array, not null, signals failure.
     */
    public static String[] UtilsLoadStrings(int id) {
        try {
            return Utils.loadStrings(id);
        } catch (Exception e) {
            Utils.error("UtilsLoadStrings", e);
        }
        return new String[0];
    }

    public static boolean UtilsHasConnection() {
        try {
            return Utils.hasConnection();
        } catch (Exception e) {
            Utils.error("UtilsHasConnection", e);
        }
        return false;
    }

    public static void UtilsTraceLog(int active, int interval) {
        try {
            Utils.traceLog(active, interval);
        } catch (Exception e) {
            Utils.error("UtilsTraceLog", e);
        }
    }

    public static void UtilsTrace(String s) {
        try {
            Utils.trace(s);
        } catch (Exception e) {
            Utils.error("UtilsTrace", e);
        }
    }

    /**
     * Empty string on failure, the same fallback as the other string getters.
     */
    public static String UtilsGetImei() {
        try {
            return Utils.getImei();
        } catch (Exception e) {
            Utils.error("UtilsGetImei", e);
        }
        return "";
    }

    /**
     * No catch here. Type 0 plays the intro and any other value the final video; allowSound false
     * mutes the player.
     */
    public static void VideoActivityPlayVideo(int type, boolean allowSound) {
        VideoActivity.playVideo(type, allowSound);
    }

    public static void AppExit() {
        try {
            App.exit();
        } catch (Exception e) {
            Utils.error("AppExit", e);
        }
    }

    /**
     * Once App.exit is set, crash reports are skipped, so a crash during shutdown is not passed
     * on.
     */
    public static void AppNativeCrashed(int info, int level) {
        try {
            if (!App.exit) {
                App.nativeCrashed(info, level);
            }
        } catch (Exception e) {
            Utils.error("AppNativeCrashed", e);
        }
    }

    public static void MarketUtilsCallRateGame() {
        try {
            MarketUtils.callRateGame();
        } catch (Exception e) {
            Utils.error("MarketUtilsCallRateGame", e);
        }
    }

    public static void MarketUtilsOpenUrl(String s) {
        try {
            MarketUtils.openUrl(s);
        } catch (Exception e) {
            Utils.error("MarketUtilsOpenUrl", e);
        }
    }

    /**
     * Forwards the value unchanged. Errors are logged and dropped.
     */
    public static void SurfaceViewStubSetFps(int fps) {
        try {
            SurfaceViewStub.setFps(fps);
        } catch (Exception e) {
            Utils.error("SurfaceViewStubSetFps", e);
        }
    }

    public static void SurfaceViewStubShowSplash(int id) {
        try {
            SurfaceViewStub.showSplash(id);
        } catch (Exception e) {
            Utils.error("SurfaceViewStubShowSplash", e);
        }
    }

    /**
     * The id is forwarded unchanged to the purchase flow. Errors are logged rather than returned.
     */
    public static void BillingHelperBuyFullVersion(int id) {
        try {
            BillingHelper.buyFullVersion(id);
        } catch (Exception e) {
            Utils.error("BillingHelperBuyFullVersion", e);
        }
    }

    public static void BillingHelperRestorePurchase(int id) {
        try {
            BillingHelper.restorePurchase(id);
        } catch (Exception e) {
            Utils.error("BillingHelperRestorePurchase", e);
        }
    }

    /**
     * Sound and music calls forward names and volumes unchanged. Each failure is logged
     * separately.
     */
    public static void MusicPlayerStaticPlaySound(String soundName) {
        try {
            MusicPlayer.staticPlaySound(soundName);
        } catch (Exception e) {
            Utils.error("MusicPlayerStaticPlaySound", e);
        }
    }

    public static void MusicPlayerStaticPlayMusic(String musicName, boolean loop) {
        try {
            MusicPlayer.staticPlayMusic(musicName, loop);
        } catch (Exception e) {
            Utils.error("MusicPlayerStaticPlayMusic", e);
        }
    }

    public static void MusicPlayerStaticSetSoundVolume(float volume) {
        try {
            MusicPlayer.staticSetSoundVolume(volume);
        } catch (Exception e) {
            Utils.error("MusicPlayerStaticSetSoundVolume", e);
        }
    }

    public static void MusicPlayerStaticSetMusicVolume(float volume) {
        try {
            MusicPlayer.staticSetMusicVolume(volume);
        } catch (Exception e) {
            Utils.error("MusicPlayerStaticSetMusicVolume", e);
        }
    }

    public static void MusicPlayerStaticStopMusicPlayer() {
        try {
            MusicPlayer.staticStopMusicPlayer();
        } catch (Exception e) {
            Utils.error("MusicPlayerStaticStopMusicPlayer", e);
        }
    }

    public static void MusicPlayerStaticStopSounds() {
        try {
            MusicPlayer.staticStopSounds();
        } catch (Exception e) {
            Utils.error("MusicPlayerStaticStopSounds", e);
        }
    }

    /**
     * A failed read returns 0, which looks the same as a stored score of 0.
     */
    public static int SQLHelperReadRecord(int id) {
        try {
            return SQLHelper.readRecord(id);
        } catch (Exception e) {
            Utils.error("SQLHelperReadRecord failed", e);
        }
        return 0;
    }

    public static void SQLHelperAddOrUpdateRecord(int id, int score) {
        try {
            SQLHelper.addOrUpdateRecord(id, score);
        } catch (Exception e) {
            Utils.error("SQLHelperAddOrUpdateRecord failed", e);
        }
    }

    /**
     * No catch here. The steps run in order: tag, trace log, purchase report. An exception stops
     * the later steps.
     */
    public static void UtilsReportBuy() {
        App.sendTag("Stage", "Monetized");
        Utils.traceLog("UnlockGame", "0", 0);
        Utils.reportBuy();
    }

    public static void UtilsAlreadyOwned() {
        Utils.alreadyOwned();
    }

    /**
     * Writes straight into BillingHelper's static field, with no check on the value.
     */
    public static void UtilsSetNumber(int number) {
        BillingHelper.purchaseConstStart = number;
    }

    /**
     * Music resumes first. The video restarts only if doPause found it playing.
     */
    public static void ResumeMusic() {
        MusicPlayer.onResume();
        App.sActivity.videoView.doResume();
    }

    /**
     * Physical size comes from pixels divided by dpi. At 1920x1200 and 240 dpi that is 8 by 5
     * inches, a diagonal of about 9.43, so the result is true. The threshold is 7 inches.
     */
    private static boolean isTablet() {
        DisplayMetrics metrics = Utils.getDisplayMetrics(App.sActivity);
        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;
        double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        Utils.error("diagonalInches: " + diagonalInches);
        return diagonalInches >= 7;
    }


    /**
     * The private natives are reachable from Java only through the NativeCall wrappers above. The
     * public natives can be called directly.
     */
    private static native void AppOnBackPressedNative();

    private static native void AppRenderLoad();

    private static native boolean AppGetBuyStatus();

    public static native void AppSertInit(String intent);

    private static native void SurfaceViewStubRenderCreate();

    private static native void SurfaceViewStubRenderInit(int w, int h);

    private static native void SurfaceViewStubRenderTick(float t);

    private static native void SurfaceViewStubRenderSuspend();

    private static native void SurfaceViewStubRenderResume();

    private static native void SurfaceViewStubSplashFinished(int id);

    private static native void SurfaceViewStubOnTouchDown(float x, float y);

    private static native void SurfaceViewStubOnTouchMove(float x, float y);

    private static native void SurfaceViewStubOnTouchUp(float x, float y);

    /**
     * Empty bodies: these calls are accepted and ignored.
     */
    public static void sendAchivment(int i) {}

    public static void sendTag(String name, String value) {}

    public static native void UtilsPlatformReport(String value);

    public static native void UtilsDataLength(int length);

    public static void platformOnMain() {}

    public static void FacebookHelperFbPublishFeed(String name, String caption) {}

    public static void showAchivments() {}

    public static void xpromo_loaded() {}

    /**
     * VideoActivity.stopVideo calls this with the ended clip's type, 0 for the start clip.
     */
    public static native void VideoActivityOnEndVideo(int videoType);

    /**
     * Three purchase-update natives, differing only in parameters: a duration in days, or success
     * and in-app result codes.
     */
    public static native void BillingHelperUpdatePurchase1(String sku, int durationDay, boolean resume);

    public static native void BillingHelperUpdatePurchase2(String sku, int successResult, int inAppResult, boolean resume);

    public static native void BillingHelperUpdatePurchase3(String sku, int successResult, int inAppResult, boolean resume);

    public static native void NativeGameCircleInited(boolean inited);

}
