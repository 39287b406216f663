/*
 * Plays background music through a single MediaPlayer subclass and routes sound effects to a
 * SoundManager, both created together by createMusicPlayer. Static methods are the entry points,
 * and two locks keep the music and effects paths apart. Stopping runs on a new thread so the
 * caller never blocks. During pause and resume, mPaused makes sure only music that was really
 * playing is restarted.
 */
package com.g5e.pilotbr1;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class MusicPlayer extends MediaPlayer {

	public static MusicPlayer sPlayer;
	public static SoundManager soundManager;

	/**
	 * Must run before startLevel, which uses soundManager without a null check.
	 */
	public static void createMusicPlayer() {
		if (sPlayer == null) {
			sPlayer = new MusicPlayer();
			soundManager = new SoundManager();
		}
	}

	public static void startLevel(int level) {
		soundManager.startLevel(level);
	}

	/**
	 * Holding musicLock keeps play and stop calls from touching a released player; soundManager is
	 * kept.
	 */
	public static void releaseMusicPlayer() {
		synchronized (musicLock) {
			if (sPlayer != null) {
				sPlayer.release();
				sPlayer = null;
			}
		}
	}

	private static final Object soundLock = new Object();

	public static void staticPlaySound(final String name) {
		if (soundManager == null || name == null)
			return;
		synchronized (soundLock) {
			soundManager.playSound(name);
		}
	}

	public static void staticSetSoundVolume(float value) {
		if (soundManager != null) {
			soundManager.setSoundVolume(value);
		}
	}

	/**
	 * Runs asynchronously, so a sound played right after this call may start before the stop takes
	 * effect.
	 */
	public static void staticStopSounds() {
		new Thread(new Runnable() {
			public void run() {
				synchronized (soundLock) {
					if (soundManager != null)
						soundManager.stopSounds();
				}
			}
		}).start();
	}

	private final static Object musicLock = new Object();

	/**
	 * Source, looping and start are set in MediaPlayer's required order: data source, prepare,
	 * then start. Any failure is logged and leaves the player as it was.
	 */
	void playMusic(String fileName, boolean looping) {
		try {
			if (Utils.isNook()) {
				fileName = fileName.replace(".mp3", ".ogg");
			}
			AssetFileDescriptor descriptor = ExpansionHelper.getAssetFileDescriptor(fileName);
			setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			// The descriptor can be closed once setDataSource has returned.
			descriptor.close();

			prepare();
			setLooping(looping);
			seekTo(0);
			start();
		} catch (Exception e) {
			Utils.error("Failed playMusic: " + fileName, e);
		}
	}

	public static void staticPlayMusic(final String name, final boolean looping) {
		// The reset runs synchronously and inside musicLock, so the player is idle before the new
		// source is set and no other reset or setup runs in between.
		synchronized (musicLock) {
			doStaticStopMusicPlayer();
			if (sPlayer != null) {
				sPlayer.playMusic(name, looping);
			}
		}
	}

	/**
	 * Returns at once; a staticPlayMusic call made meanwhile waits on musicLock, so the two cannot
	 * interleave.
	 */
	public static void staticStopMusicPlayer() {
		new Thread(new Runnable() {
			public void run() {
				synchronized (musicLock) {
					doStaticStopMusicPlayer();
				}
			}
		}).start();
	}

	private static void doStaticStopMusicPlayer() {
		if (sPlayer != null) {
			try {
				sPlayer.reset();
			} catch (Exception e) {
				Utils.error("staticStopMusicPlayer", e);
			}
		}
	}

	/**
	 * Stores the volume on soundManager as well, which assumes soundManager exists whenever
	 * sPlayer does.
	 */
	public static void staticSetMusicVolume(float volume) {
		if (sPlayer != null) {
			soundManager.mMusicVolume = volume;
			sPlayer.setVolume(volume, volume);
		}
	}

	/**
	 * mPaused is set only when music was playing, so onResume never starts a track that had been
	 * stopped.
	 */
	public static void onPause() {
		if (sPlayer != null) {
			if (sPlayer.isPlaying()) {
				sPlayer.mPaused = true;
				sPlayer.pause();
			}
			soundManager.pauseSounds();
		}
	}

	public static void onResume() {
		if (sPlayer != null) {
			if (sPlayer.mPaused) {
				sPlayer.mPaused = false;
				sPlayer.start();
			}
			soundManager.resumeSounds();
		}
	}

	/**
	 * True only between an onPause that paused playing music and the next onResume.
	 */
	boolean mPaused;
}
