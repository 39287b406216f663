/*
 * Shows subtitles for a video: each entry has a string index and a start time, and entries are
 * revealed one at a time by comparing them with the video position. initSubtitres fills in their
 * text and sorts them, and init binds the text view and sizes its font from the screen. startPlay
 * then catches up on entries already passed and starts a 200 ms timer that appends the next due
 * entry. onPause and onResume cancel the timer and create a new one, and stop ends it.
 */
package com.g5e.pilotbr1;

import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Subtitres {

    private static final int STR_VIDEO_01 = 142; // Начало строк заставки
    /**
     * Timer period in milliseconds.
     */
    private static final int MIN_TIMER = 200;
    private boolean timerInited = false;
    /**
     * Index of the next entry to show; both the timer thread and startPlay advance it.
     */
    private int currentSubtitreIndex = 0;

    private TextView textViewSubtitres;
    private ScrollView scrollView;

    private Timer timer;

    public static class SubtitresInfo {
        static int currentTimerIndex = 0;
        public  String string;
        int index = 0;
        int timerIndex = 0;
        public float time;

        public SubtitresInfo(int index, float time) {
            this.index = index;
            this.time = time;
            // time*1000 is split into 200 ms ticks, e.g. 11.5 gives 11500 / 200 = 57.
            this.timerIndex = (int)(time * 1000 / MIN_TIMER);
        }
    }
    /**
     * Entries are listed out of time order (13 at 45 comes before 14 at 9.8), and initSubtitres
     * sorts them.
     */
    private List<SubtitresInfo> subtitres = new ArrayList<SubtitresInfo>(Arrays.asList(
            new SubtitresInfo(1, 0),
            new SubtitresInfo(7, 6),
            new SubtitresInfo(8, 9),
            new SubtitresInfo(9, 11.5f),
            new SubtitresInfo(10, 14),

            new SubtitresInfo(11, 18.8f),
            new SubtitresInfo(12, 24),
            new SubtitresInfo(13, 45),
            new SubtitresInfo(14, 9.8f),

            new SubtitresInfo(15, 16),
            new SubtitresInfo(16, 21),
            new SubtitresInfo(17, 26),
            new SubtitresInfo(18, 30),
            new SubtitresInfo(19, 33),

            new SubtitresInfo(20, 36),
            new SubtitresInfo(21, 39),
            new SubtitresInfo(22, 42),
            new SubtitresInfo(23, 46)
    ));

    public void initSubtitres(String[] strings) {
        for (SubtitresInfo info : subtitres) {
            // Entry index 1 reads strings[142] and index 23 reads strings[164], so the array needs
            // at least 165 items.
            info.string = strings[info.index + STR_VIDEO_01 - 1];
        }
        // Sorts by start time, but the difference is cast to int, so entries less than a second
        // apart, such as 9 and 9.8, compare as equal.
        Collections.sort(subtitres, new Comparator<SubtitresInfo>() {
            @Override
            public int compare(SubtitresInfo lhs, SubtitresInfo rhs) {
                return (int)(lhs.time - rhs.time);
            }
        });
    }

    public void init(TextView textView) {
        this.textViewSubtitres = textView;
        scrollView = (ScrollView)App.sActivity.videoView.getView(ResPack.getIdVideoTextScroll());

        float tileOutHeight = SurfaceViewStub.mHeight;
        // Example with a 1280x720 surface: tileHeight = 720*640/1280 = 360, textHeight = (143 - 60
        // - 7) * 720/360 = 152, fontHeight = 152/7 ≈ 21.7 px.
        float tileHeight = SurfaceViewStub.mHeight * 640.0f / SurfaceViewStub.mWidth;

        textView.setBackgroundResource(ResPack.getDrawableTile());
        textView.setMaxLines(300);
        float textHeight = (143f - (480.0f - tileHeight)/2f - 7f) * tileOutHeight/tileHeight;

        float fontHeight = textHeight/7f;
        // Below 18 px, the text height is split over 5 lines instead of 7, which gives a larger
        // font.
        if (fontHeight < 18f) {
            fontHeight = textHeight/5f;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight);

        Utils.trace("textHeight=" + textHeight + ", fontHeight=" + fontHeight);

        // Resets playback state so the next startPlay begins from the first entry.
        SubtitresInfo.currentTimerIndex = 0;
        currentSubtitreIndex = 0;
        timerInited = false;
    }

    /**
     * Appends every entry whose time the video position has passed; returns false once all entries
     * are shown, so no timer is started.
     */
    private boolean firstInit() {
        float videoPosition = App.sActivity.videoView.getPosition();
        while(videoPosition > subtitres.get(currentSubtitreIndex).time) {
            if (currentSubtitreIndex < subtitres.size()) {
                setText(currentSubtitreIndex);
            }
            currentSubtitreIndex++;
            if (currentSubtitreIndex == subtitres.size()) {
                return false;
            }
        }
        return true;
    }

    public void startPlay() {
        // timerInited makes repeated calls do nothing until init or onResume clears it.
        if (!timerInited) {
            Utils.trace("Subtitres.startPlay()");
            timerInited = true;

            if(!firstInit()) {
                return;
            }

            timer = new Timer();

            int delay = 0;
            int period = MIN_TIMER;

            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    float videoPosition = App.sActivity.videoView.getPosition();
                    // Each 200 ms tick appends at most one entry, so entries due together appear
                    // one tick apart.
                    if (videoPosition > subtitres.get(currentSubtitreIndex).time) {
                        if (currentSubtitreIndex < subtitres.size()) {
                            setText(currentSubtitreIndex);
                        }
                        currentSubtitreIndex++;
                        if (currentSubtitreIndex == subtitres.size()) {
                            // The index has moved past the last entry, so onResume does not
                            // restart. The field is read once, since stop() on the UI thread may
                            // null it.
                            Timer t = timer;
                            if (t != null) {
                                t.cancel();
                            }
                        }
                    }
                }

            }, delay, period);
        }
    }

    /**
     * Cancels the timer but leaves the field set; onResume takes a non-null timer as the sign that
     * playback had started.
     */
    public void onPause() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so clearing timerInited lets
     * startPlay build a new one, after it first catches up on entries passed during the pause.
     */
    public void onResume() {
        if (timer == null) {
            return;
        }
        if (currentSubtitreIndex < subtitres.size()) {
            timerInited = false;
            startPlay();
        }
    }

    /**
     * Runs on the UI thread because the timer calls it from its own thread; nine newlines push the
     * first entry down, and each later entry starts on a new line. The scroll is posted so it runs
     * after the append.
     */
    private void setText(final int index) {
        App.sActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String addStr = "- " + subtitres.get(index).string;
                if (index == 0) {
                    addStr = "\n\n\n\n\n\n\n\n\n" + addStr;
                } else {
                    addStr = "\n" + addStr;
                }
                textViewSubtitres.append(addStr);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.computeScroll();
                        scrollView.smoothScrollTo(0, textViewSubtitres.getBottom());
                    }
                });
            }
        });
    }

    /**
     * Nulling the timer turns a later onResume into a no-op.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        View video = App.sActivity.videoView.getView(ResPack.getIdVideo_text());
        if (video != null) {
            video.setBackgroundDrawable(null);
        }
    }
}
