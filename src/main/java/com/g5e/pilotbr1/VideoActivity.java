/*
 * Plays the start or final clip from the app's raw resources in a video view placed over the
 * game's GL layout. The clip fills the 320x240 box of a 640x480 design, which is cropped to the
 * screen's aspect ratio. The static playVideo records the clip type and sound flag, then on the UI
 * thread picks the clip path and calls playVideo(String). That method inflates the overlay, sizes
 * its border views, computes the pixel rectangle and hands it to the five-argument overload, which
 * starts playback. Completion, error, a touch or the back key each call stopVideo, which tears
 * down the overlay and reports the type to native code.
 */
package com.g5e.pilotbr1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

@SuppressLint("ViewConstructor")
public class VideoActivity extends VideoView implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        View.OnTouchListener {

    /**
     * Languages that have their own start clip. Any other locale falls back to the English clip,
     * where subtitles may be turned on.
     */
    private static List<String> supportLang = Arrays.asList("de", "en", "fr", "it", "ru");
    public static final String finalVideo = "/raw/final1";
    /**
     * Filled with the locale code, so "de" gives "/raw/start_de".
     */
    private static final String startVideo = "/raw/start_%s";
    private static final String startVideoDefault = "/raw/start_en";
    SurfaceHolder mHolder;
    /**
     * 0 selects the start clip and any other value the final clip. The same value is passed to the
     * native side when playback ends.
     */
    int mVideoType;
    String videoFileName;
    public boolean videoPlaing;

    /**
     * Decided before playback starts, and read later in onPrepared, doPause and doResume.
     */
    private boolean needSubtitres;
    public Subtitres subtitres;
    private boolean prepared;
    private boolean surfaceCreated;

    /**
     * Overlay inflated for each playback. stopVideo removes it from the GL layout through this
     * reference.
     */
    private View backView;

    /**
     * When false, onPrepared mutes the player, and for the start clip playVideo(String) turns
     * subtitles on.
     */
    private boolean allowSound = true;

    /**
     * The fields are written on the caller's thread before the runnable is posted.
     * getLocaledStartVideo runs inside the runnable, as the argument, before playVideo(String)
     * adjusts needSubtitres again.
     */
    public static void playVideo(final int aType, boolean aAllowSound) {
        Utils.trace("call playVideo: " + aType);
        App.sActivity.videoView.mVideoType = aType;
        App.sActivity.videoView.allowSound = aAllowSound;
        SurfaceViewStub.currentWindowState = SurfaceViewStub.CurrentWindowState.Video;
        App.sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.sActivity.videoView
                        .playVideo(aType == 0 ? getLocaledStartVideo()
                                : finalVideo); // "/raw/final1"
            }
        });

    }

    /**
     * Registers this view for completion, error and prepared callbacks. Touch handling for the
     * overlay is attached in playVideo(String).
     */
    public VideoActivity(Context context) {
        super(context);
        videoPlaing = false;
        needSubtitres = false;
        subtitres = new Subtitres();
        prepared = false;
        surfaceCreated = false;
        setBackgroundResource(android.R.color.transparent);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        setOnPreparedListener(this);
    }

    /**
     * Must run on the UI thread, because it inflates views and adds them to the layout. The static
     * playVideo posts it there.
     */
    public void playVideo(String videoFileName) {
        Utils.trace("playVideo(" + videoFileName + ")");
        this.videoFileName = videoFileName;
        // Combined with getLocaledStartVideo: the start clip gets subtitles when muted, or when
        // its locale fell back with Utils.SupportString set. The final clip never gets them.
        if (!allowSound && mVideoType == 0) {
            needSubtitres = true;
        }
        if (mVideoType != 0)
            needSubtitres = false;

        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(App.sActivity).inflate(
                ResPack.getLayoutVideo(), null);
        backView = view;

        view.setOnTouchListener(this);
        // A new overlay is added on each call. Only the most recent one is tracked in backView for
        // removal.
        App.sActivity.layoutGl.addView(view);

        setTapToContinueText(true);

        View upV = getView(ResPack.getIdVideo_up());
        View downV = getView(ResPack.getIdVideo_down());
        View leftV = getView(ResPack.getIdVideo_left());
        View rightV = getView(ResPack.getIdVideo_right());
        SurfaceView surfaceV = (SurfaceView) getView(ResPack.getIdVideoSurface());

        // Letterbox the 640x480 layout to the actual screen aspect ratio
        float kScreen = (float) SurfaceViewStub.mWidth
                / SurfaceViewStub.mHeight;
        float topMargin = 0, leftMargin = 0;
        // At 1920x1080 the ratio is 1.78, above 4:3, so topMargin is (480 - 640*1080/1920)/2 = 60.
        // At 800x800 the else branch gives leftMargin (640 - 480)/2 = 80.
        if (kScreen > (640f / 480f)) {
            topMargin = (480 - 640f * SurfaceViewStub.mHeight
                    / SurfaceViewStub.mWidth) / 2f;
        } else {
            leftMargin = (640 - 480f * SurfaceViewStub.mWidth
                    / SurfaceViewStub.mHeight) / 2f;
        }

        // Each border view's weight is its design size minus the margin that was cropped off. For
        // example, the top view gets 97 - 60 = 37 when topMargin is 60.
        View v = leftV;
        float width = 176;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, width - leftMargin);
        v.setLayoutParams(params);

        v = rightV;
        width = 144;
        params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, width - leftMargin);
        v.setLayoutParams(params);

        v = upV;
        width = 97;
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, width - topMargin);
        v.setLayoutParams(params);

        v = downV;
        width = 136;
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, width - topMargin);
        v.setLayoutParams(params);

        // The subtitle text view is only bound when subtitles are wanted. Otherwise subtitres
        // stays uninitialised for this playback.
        if (needSubtitres) {
            TextView textView = (TextView) getView(ResPack.getIdVideo_text());
            subtitres.init(textView);
        }

        // Example at 1920x1080 with topMargin 60: width 960, x 528, height 1080*240/360 = 720, y
        // (97-60)*1080/360 = 111. The horizontal terms use leftMargin the same way.
        width = SurfaceViewStub.mWidth * 320f / (640 - leftMargin * 2);
        int x = (int) ((176f - leftMargin) * SurfaceViewStub.mWidth
                / (640 - leftMargin * 2));
        float height = SurfaceViewStub.mHeight * 240f / (480 - topMargin * 2);
        int y = (int) ((97f - topMargin) * SurfaceViewStub.mHeight
                / (480 - topMargin * 2));
        // The five-argument overload posts its work to the UI thread again, so the view is laid
        // out and started after this method returns.
        playVideo(videoFileName, x, y, (int) width, (int) height);
    }

    /**
     * Fits a 4:3 box inside w x h and centers it. With 800x400, width is 400*1.3333 = 533 and x
     * moves by (800-533)/2 = 133. With 400x400, height is 300 and y moves by 50.
     */
    public void playVideoWithCoord(String videoFileName, int x, int y, int w, int h) {
        int width;
        int height;
        if (h * 1.3333f < w) {
            height = h;
            width = (int) (h * 1.3333f);
            x = x + (w - width) / 2;
        } else {
            width = w;
            height = (int) (w / 1.3333f);
            y = y + (h - height) / 2;
        }

        playVideo(videoFileName, x, y, width, height);
    }

    /**
     * Sets the video source, places the view with margins x,y inside a RelativeLayout, makes it
     * visible, starts playback and takes focus. The surface holder is also fixed to w x h.
     */
    public void playVideo(final String videoFileName, final int x, final int y, final int w, final int h) {
        final App activity = App.sActivity;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Utils.trace("VideoViewPilots.playVideo(): " + x + ", " + y
                        + ", " + w + ", " + h);
                activity.videoView.setKeepScreenOn(true);
                String uriVideo = "android.resource://"
                        + App.sActivity.getPackageName() + videoFileName;
                activity.videoView.setVideoPath(uriVideo);
                Utils.trace("uri=" + uriVideo);

                activity.videoView.setZOrderMediaOverlay(false);
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        w, h);
                p.setMargins(x, y, 0, 0);
                SurfaceHolder vHolder = getHolder();
                setMeasuredDimension(w, h);
                activity.videoView.setLayoutParams(p);
                activity.videoView.setVisibility(View.VISIBLE);
                activity.videoView.setZOrderMediaOverlay(true);
                activity.videoView.start();
                activity.videoView.requestFocus();

                if (vHolder != null) {
                    vHolder.setFixedSize(w, h);
                    requestLayout();
                    invalidate();
                }
            }
        });
    }


    /**
     * Static and run on the calling thread. Completion, error, touch and the back key all lead
     * here. The steps run in order: hide and stop the video, drop the overlay, stop subtitles,
     * return focus to the GL view, then report the clip type to the native side.
     */
    public static void stopVideo() {
        Utils.trace("VideoViewPilots.stopVideo()");
        App activity = App.sActivity;
        activity.videoView.setVisibility(View.GONE);
        activity.videoView.stopPlayback();
        App.sActivity.layoutGl.removeView(activity.videoView.backView);

        if (activity.videoView.subtitres != null) {
            activity.videoView.subtitres.stop();
        }
        System.gc();

        activity.mGLView.setVisibility(View.VISIBLE);
        activity.mGLView.requestFocus();
        j.VideoActivityOnEndVideo(activity.videoView.mVideoType);
    }

    /**
     * A missing tap view is ignored. An ImageView gets a localized bitmap, or is cleared when
     * visibility is false. A TextView gets its font shrunk to fit.
     */
    private void setTapToContinueText(boolean visibility) {
        View vTap = getView(ResPack.getIdVideo_tap_text());
        if (vTap == null)
            return;

        if (vTap instanceof ImageView) {
            if (visibility) {
                setTapToContinueText((ImageView) vTap);
            } else {
                ((ImageView) vTap).setImageBitmap(null);
            }
        } else if (vTap instanceof TextView) {
            setTapToContinueText((TextView) vTap);
        }
    }

    /**
     * English keeps the layout's own image. Other locales load an asset such as
     * videotext/tap_de.png for "de". A failed load is logged and the image is left unchanged.
     */
    private void setTapToContinueText(ImageView imageView) {
        String locale = Utils.getDefaultLocale().toLowerCase();
        if ("en".equals(locale))
            return;

        String bitmapName = "videotext/tap_" + locale + ".png";
        AssetManager assetManager = App.sActivity.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(bitmapName);
            imageView.setImageBitmap(BitmapFactory.decodeStream(is));
            is.close();
        } catch (Exception e) {
            Utils.error("Failed setTapToContinueText", e);
        }
    }

    private void setTapToContinueText(TextView textView) {
        String text = Utils.TapTheScreen;
        textView.setText(text);

        // Shrink the font until the text fits into half of the screen width
        float fontHeight = textView.getTextSize();
        Rect bounds = new Rect();
        // Each pass measures the text and lowers the size by 3 px, stopping once it fits. Capped
        // at 20 passes, so the font shrinks by at most 60 px.
        for (int i = 0; i < 20; i++) {
            text = Utils.TapTheScreen;
            TextPaint textPaint = textView.getPaint();
            bounds = new Rect();

            textPaint.getTextBounds(text, 0, text.length(), bounds);
            int fontTextWidth = bounds.width();
            Utils.trace("TextWidth = " + fontTextWidth + ", bound = "
                    + (SurfaceViewStub.mWidth / 2) + ",fontHeight=" + fontHeight);

            if (fontTextWidth > (SurfaceViewStub.mWidth / 2)) {
                fontHeight -= 3;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight);
            } else
                break;
        }
    }

    /**
     * Looks the id up in the activity's view tree, not inside this view, so overlay children are
     * found after the overlay is added.
     */
    public View getView(int id) {
        return App.sActivity.findViewById(id);

    }

    /**
     * Clears needSubtitres, then returns the localized path for a supported locale. Otherwise it
     * sets subtitles from Utils.SupportString and returns the English clip.
     */
    public static String getLocaledStartVideo() {
        String localString = SoundManager.currentLocale;

        try {
            App.sActivity.videoView.needSubtitres = false;

            if (supportLang.contains(localString)) {
                return String.format(startVideo, localString);
            }
        } catch (Exception e) {
            Utils.error("Failed getLocaledStartVideo", e);
        }

        Utils.trace("video not exist");
        App.sActivity.videoView.needSubtitres = Utils.SupportString;
        if (App.sActivity.videoView.mVideoType == 1)
            App.sActivity.videoView.needSubtitres = false;
        return startVideoDefault;
    }

    /**
     * Converts milliseconds to seconds, so 2500 becomes 2.5. Any failure reading the position
     * yields 0.
     */
    public float getPosition() {
        int position;
        try {
            position = getCurrentPosition();
        } catch (Exception e) {
            Utils.error("getPosition failed", e);
            return 0.0f;
        }

        return position / 1000f;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Utils.trace("VideoViewPilots.onCompletion");
        stopVideo();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Utils.error("VideoViewPilots.onError() " + what + ", " + extra);
        stopVideo();
        // Handled: VideoView's default handling would show a dialog and then call onCompletion,
        // which would stop the video and report its end a second time.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
        return false;
    }

    /**
     * Zero volume on both channels mutes the clip without stopping it. Subtitles start together
     * with the prepared player. Exceptions are logged so they stay inside the callback.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            if (!allowSound) {
                mp.setVolume(0, 0);
            }

            if (needSubtitres)
                subtitres.startPlay();
        } catch (Exception e) {
            Utils.error("VideoView.onPrepared failed", e);
        }
    }

    /**
     * -1 means playback was not running when paused. Otherwise it holds the position in
     * milliseconds.
     */
    int pauseVideo = -1;

    /**
     * Saves the position and pauses subtitles only if the clip is playing. pause() is called in
     * either case.
     */
    public void doPause() {
        Utils.trace("Video.doPause(): " + isPlaying());
        pauseVideo = -1;
        if (isPlaying()) {
            pauseVideo = getCurrentPosition();
            if (needSubtitres)
                if (subtitres != null)
                    subtitres.onPause();
        }
        pause();
    }

    /**
     * The saved position is used only if playback was running at pause. At -1 the clip is not
     * restarted and subtitles stay paused.
     */
    public void doResume() {
        Utils.trace("Video.doResume(): " + pauseVideo);
        resume();
        if (pauseVideo >= 0) {
            seekTo(pauseVideo);
            start();
            if (needSubtitres)
                if (subtitres != null)
                    subtitres.onResume();
        }
    }

    /**
     * Any touch on the video itself ends playback before default handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        stopVideo();
        return super.onTouchEvent(event);
    }

    /**
     * A touch on the overlay also ends playback. Returning false lets the event continue to other
     * handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        stopVideo();
        return false;
    }

    /**
     * Back ends playback and consumes the key. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            stopVideo();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
