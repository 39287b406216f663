/*
 * Robolectric tests of the game's music, sounds and videos, each starting from the game after its
 * splash. Music runs through MusicPlayer's single player and its lock; sounds through
 * SoundManager, which loads a sound on first play and plays it once the pool reports it loaded.
 * Videos are asked for by the engine: the clip depends on the loaded strings, is laid out inside a
 * letterbox overlay with subtitles when wanted, and ends on touch, back or completion, each
 * telling the engine with VideoActivityOnEndVideo and the video's type.
 */
package com.g5e.pilotbr1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTest
{
	private App app;

	@Before
	public void setUp() throws Exception
	{
		app = GameHost.started();
	}

	@Test
	public void musicPlaysAssetLoopingAtVolumeStopsAndMissingFileIsLogged() throws Exception
	{
		j.MusicPlayerStaticPlayMusic("sounds/bell16.ogg", true);
		assertTrue(MusicPlayer.sPlayer.isPlaying());
		assertTrue(MusicPlayer.sPlayer.isLooping());

		j.MusicPlayerStaticSetMusicVolume(0.25f);
		// The volume reaches the player's left channel as given.
		assertEquals(0.25f, shadowOf(MusicPlayer.sPlayer).getLeftVolume(), 0);

		// A play from another thread waits for the one holding the player; its reset comes after.
		Thread play = new Thread(() -> j.MusicPlayerStaticPlayMusic("sounds/click.ogg", false));
		synchronized (ReflectionHelpers.getStaticField(MusicPlayer.class, "musicLock"))
		{
			// The thread starts while the lock is held and is waited on until it blocks there, so
			// the first song is still the one playing.
			play.start();
			while (play.getState() != Thread.State.BLOCKED && play.isAlive())
				Thread.sleep(10);
			assertTrue(MusicPlayer.sPlayer.isPlaying());
		}
		// With the lock released the second play runs, and its player plays too.
		play.join();
		assertTrue(MusicPlayer.sPlayer.isPlaying());

		j.MusicPlayerStaticStopMusicPlayer();
		// Stopping is polled for rather than checked at once.
		assertTrue(GameHost.await(() -> !MusicPlayer.sPlayer.isPlaying()));

		j.MusicPlayerStaticPlayMusic("music/none.ogg", false);
		// A missing asset is logged and leaves the player stopped.
		assertTrue(GameHost.log().contains("Failed playMusic: music/none.ogg"));
		assertFalse(MusicPlayer.sPlayer.isPlaying());
	}

	@Test
	public void soundsLoadOnDemandPlayAtVolumeStopAndLevelKeepsAllTimeOnes() throws Exception
	{
		GameHost.surface(470, 320);
		// Two frames start the game's loading, after which the table holds 15 sounds.
		GameHost.frames(2);
		SoundManager sounds = MusicPlayer.soundManager;
		SoundPool pool = sounds.mSoundPool;
		// The pool's private playback list, read to count plays.
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		assertEquals(15, sounds.mSounds.size());
		assertEquals("sounds/click.ogg", sounds.mSounds.get("click").fullName);

		// Not loaded yet: it loads, the .wav beside it preferred, and plays once loading completes.
		j.MusicPlayerStaticPlaySound("door");
		assertEquals("sounds/door.wav", sounds.mSounds.get("door").fullName);
		assertEquals(0, played.size());
		SoundPool.OnLoadCompleteListener loaded = ReflectionHelpers.getField(shadowOf(pool), "listener");
		// Finishing the load by hand plays the waiting sound.
		loaded.onLoadComplete(pool, sounds.mSounds.get("door").mID, 0);
		assertEquals(1, played.size());

		j.MusicPlayerStaticSetSoundVolume(0.5f);
		j.MusicPlayerStaticPlaySound("click");
		assertEquals(2, played.size());
		// The new volume applies to later plays.
		assertEquals(0.5f, played.get(1).leftVolume, 0);

		j.MusicPlayerStaticStopSounds();
		// Stopping is asynchronous, so the empty stream list is polled for.
		assertTrue(GameHost.await(() -> sounds.mStreams.isEmpty()));

		// Starting level 3 drops the sound loaded on demand, leaving the 15 again.
		j.MusicPlayerStartLevel(3);
		assertNull(sounds.mSounds.get("door"));
		assertEquals(15, sounds.mSounds.size());
		assertEquals(3, SoundManager.currentSoundLevel);
	}

	@Test
	public void introOfLocaleIsLetterboxedAndTouchEndsIt()
	{
		j.UtilsLoadStrings(4);
		// After strings set 4 the intro chosen is start_de.
		play(0, true, "start_de", 10000, new MediaPlayer());

		assertEquals(View.VISIBLE, app.videoView.getVisibility());
		assertEquals(ShadowVideoView.START, shadowOf(app.videoView).getCurrentVideoState());

		// 470x320 is wider than 4:3, so the bands above and below lose (480 - 640 * 320 / 470) / 2.
		float top = (480 - 640f * 320 / 470) / 2;
		assertEquals(97 - top, weight(ResPack.getIdVideo_up()), 0.01);
		assertEquals(136 - top, weight(ResPack.getIdVideo_down()), 0.01);
		assertEquals(176, weight(ResPack.getIdVideo_left()), 0);
		// The side bands keep their full weights; only top and bottom shrink.
		assertEquals(144, weight(ResPack.getIdVideo_right()), 0);
		RelativeLayout.LayoutParams window = (RelativeLayout.LayoutParams) app.videoView.getLayoutParams();
		assertEquals("129,54 235x176", window.leftMargin + "," + window.topMargin + " " + window.width + "x" + window.height);
		// This intro, with sound, gets no subtitles.
		assertEquals("", text().getText().toString());

		View overlay = (View) app.findViewById(ResPack.getIdVideo_up()).getParent();
		// A touch anywhere on the overlay ends the video.
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEndedWith(0);
	}

	@Test
	public void unsupportedOrMutedIntroShowsSubtitlesAsVideoPassesThemUntilCompletion() throws Exception
	{
		// Spanish has its own strings but no intro: the English one, with subtitles.
		j.UtilsLoadStrings(5);
		play(0, true, "start_en", 10000, new MediaPlayer());
		assertEquals("\n\n\n\n\n\n\n\n\n- Subtitulo 1\n- Subtitulo 7\n- Subtitulo 8\n- Subtitulo 14", text().getText().toString());
		// Seeking to 12 s brings subtitle 9 in after 14 once the text next updates, which is
		// polled for.
		app.videoView.seekTo(12000);
		assertTrue(GameHost.await(() -> text().getText().toString().endsWith("\n- Subtitulo 14\n- Subtitulo 9")));

		// Completion ends the video like a touch.
		shadowOf(app.videoView).getOnCompletionListener().onCompletion(null);
		assertEndedWith(0);

		// German has an intro of its own; muted, it gets subtitles and a silent player.
		j.UtilsLoadStrings(4);
		MediaPlayer player = new MediaPlayer();
		play(0, false, "start_de", 1000, player);
		// Muted playback sets the player's volume to 0.
		assertEquals(0, shadowOf(player).getLeftVolume(), 0);
		assertEquals("\n\n\n\n\n\n\n\n\n- Intro subtitle 1", text().getText().toString());
		// Completion ends the muted intro.
		shadowOf(app.videoView).getOnCompletionListener().onCompletion(player);
	}

	@Test
	public void finalVideoHasNoSubtitlesAndBackKeyEndsIt()
	{
		// The final video, type 1, is played muted.
		play(1, false, "final1", 10000, new MediaPlayer());
		assertEquals("", text().getText().toString());

		// Back is consumed by the video and ends it without reaching the engine's back handler.
		assertTrue(app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEndedWith(1);
		assertFalse(GameHost.engine().contains("AppOnBackPressedNative"));
	}

	/** Plays a video as the engine asks for it, checks its clip, then has the player prepared at a position. */
	private void play(int type, boolean sound, String clip, int position, MediaPlayer player)
	{
		j.VideoActivityPlayVideo(type, sound);
		GameHost.idle();
		// The clip is played as a raw resource of the app's package.
		assertEquals("android.resource://" + app.getPackageName() + "/raw/" + clip, shadowOf(app.videoView).getVideoPath());
		// Set before onPrepared so the player starts from that position.
		app.videoView.seekTo(position);
		shadowOf(app.videoView).getOnPreparedListener().onPrepared(player);
	}

	private float weight(int id)
	{
		// The band's share of its row, read from its layout weight.
		return ((LinearLayout.LayoutParams) app.findViewById(id).getLayoutParams()).weight;
	}

	private TextView text()
	{
		return (TextView) app.findViewById(ResPack.getIdVideo_text());
	}

	private void assertEndedWith(int type)
	{
		// The overlay is gone once its top band can no longer be found.
		assertNull(app.findViewById(ResPack.getIdVideo_up()));
		assertEquals(View.GONE, app.videoView.getVisibility());
		assertEquals(ShadowVideoView.STOP, shadowOf(app.videoView).getCurrentVideoState());
		assertTrue(GameHost.engine().contains("VideoActivityOnEndVideo " + type));
	}
}
