/*
 * Robolectric tests of the game activity App, driven through GameHost: it starts App with billing
 * bound, waits out the 3 s splash, calls the renderer's callbacks as the GL thread would, and
 * reads the engine's calls back from the log. Each test starts App fresh and checks what reaches
 * the engine through the splash layout, crash handling, the render loop, touch, pause and resume,
 * the back key, rotation and exit. Static state such as App.splashG5 and MusicPlayer.sPlayer is
 * read directly after each step.
 */
package com.g5e.pilotbr1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	@Test
	public void startShowsSplashOverGameViewsThenHidesIt() throws Exception
	{
		App app = GameHost.start();

		assertTrue(GameHost.log().contains("App.onResume"));
		assertTrue(GameHost.engine().contains("jniInit"));
		// The GL view sits first and the hidden video view second; the splash is the third child.
		assertEquals(app.mGLView, app.layoutGl.getChildAt(0));
		assertEquals(app.videoView, app.layoutGl.getChildAt(1));
		assertEquals(View.GONE, app.videoView.getVisibility());
		assertTrue(App.splashG5);
		assertEquals(3, app.layoutGl.getChildCount());

		GameHost.endSplash();
		// Ending the splash clears the flag and removes only the splash view.
		assertFalse(App.splashG5);
		assertEquals(2, app.layoutGl.getChildCount());
	}

	@Test
	public void uncaughtExceptionIsLoggedThenHandedToThePreviousHandler() throws Exception
	{
		Throwable[] handedOn = new Throwable[1];
		// Set before start, so App finds this handler and keeps it as the one to pass crashes on
		// to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		GameHost.start();

		RuntimeException crash = new RuntimeException("crash on a thread");
		// Calls the handler App installed in place of the one set above.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertTrue(GameHost.log().contains("uncaughtException"));
		assertEquals(crash, handedOn[0]);
	}

	@Test
	public void renderLoopPassesScreenSizeLoadsOnceAndTicksOnlyWhileRunning() throws Exception
	{
		GameHost.start();
		// The callback's own size is not what the engine gets: App's screen size, width the larger.
		GameHost.surface(10, 20);
		GameHost.frames(2);
		assertTrue(GameHost.engine().containsAll(
				Arrays.asList("SurfaceViewStubRenderCreate", "SurfaceViewStubRenderInit 470 320")));
		// No tick runs while the splash shows.
		assertEquals(0, count("SurfaceViewStubRenderTick"));

		GameHost.endSplash();
		GameHost.frames(3);
		// Loading starts once, on the second frame, before that frame's tick.
		assertEquals(Arrays.asList("SurfaceViewStubRenderTick", "AppRenderLoad", "SurfaceViewStubRenderTick",
				"SurfaceViewStubRenderTick"), GameHost.calls("AppRenderLoad", "SurfaceViewStubRenderTick"));
		// The load seen above sets this flag.
		assertTrue(App.gameLoaded);

		// At 30 fps the last tick's number must lie between 1/30 (about 0.033) and 0.06.
		j.SurfaceViewStubSetFps(30);
		GameHost.frames(2);
		List<String> ticks = GameHost.calls("SurfaceViewStubRenderTick");
		String last = ticks.get(ticks.size() - 1);
		// The number follows the first space of the logged call.
		float tick = Float.parseFloat(last.substring(last.indexOf(' ') + 1));
		assertTrue(last, tick >= 0.033f && tick < 0.06f);

		GameHost.controller.pause();
		GameHost.frames(2);
		// Three ticks after the splash plus two at 30 fps make 5; the two frames after pause add
		// none.
		assertEquals(5, count("SurfaceViewStubRenderTick"));
	}

	@Test
	public void touchReachesEngineWithOnePointerInsideScreenAfterSplash() throws Exception
	{
		App app = GameHost.start();
		// A touch while the splash shows is not passed on.
		touch(app, MotionEvent.ACTION_DOWN, 100, 50);
		GameHost.endSplash();

		touch(app, MotionEvent.ACTION_DOWN, 100, 50);
		touch(app, MotionEvent.ACTION_MOVE, 120.5f, 60);
		touch(app, MotionEvent.ACTION_UP, 120.5f, 60);
		// x 471 lies past the 470-wide screen and y -1 above it; neither is passed on.
		touch(app, MotionEvent.ACTION_DOWN, 471, 50);
		touch(app, MotionEvent.ACTION_DOWN, 100, -1);

		MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pointers[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = coords[1].x = 100;
		// A two-pointer move is consumed by the view but not forwarded.
		assertTrue(app.mGLView.dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0)));

		// Only the three in-bounds, single-pointer touches after the splash arrive, with float
		// coordinates.
		assertEquals(Arrays.asList("SurfaceViewStubOnTouchDown 100.0 50.0",
				"SurfaceViewStubOnTouchMove 120.5 60.0", "SurfaceViewStubOnTouchUp 120.5 60.0"),
				GameHost.calls("SurfaceViewStubOnTouch"));
	}

	@Test
	public void pauseAndResumeReachEngineOnceAndMusicResumesOnEngineCall() throws Exception
	{
		GameHost.started();
		j.MusicPlayerStaticPlayMusic("sounds/click.ogg", true);

		GameHost.controller.pause();
		// Pausing the activity stops the music at once.
		assertFalse(MusicPlayer.sPlayer.isPlaying());
		SurfaceViewStub.updateView();
		// The engine's suspend is polled for after updateView rather than checked during pause.
		assertTrue(GameHost.await(() -> count("SurfaceViewStubRenderSuspend") == 1));

		GameHost.controller.resume();
		SurfaceViewStub.updateView();
		assertTrue(GameHost.await(() -> count("SurfaceViewStubRenderResume") == 1));
		// The wait gives a repeated suspend or resume time to show in the counts below.
		Thread.sleep(200);
		assertEquals(1, count("SurfaceViewStubRenderSuspend"));
		assertEquals(1, count("SurfaceViewStubRenderResume"));
		// Resuming the activity leaves the music stopped; only the engine's ResumeMusic call
		// restarts it.
		assertFalse(MusicPlayer.sPlayer.isPlaying());

		j.ResumeMusic();
		assertTrue(MusicPlayer.sPlayer.isPlaying());
	}

	@Test
	public void backKeyReachesEngineAndLeavesActivityRunning() throws Exception
	{
		App app = GameHost.started();

		// The key down is consumed, and the key and onBackPressed together give the engine a
		// single back call.
		assertTrue(app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		app.onBackPressed();

		assertEquals(Collections.singletonList("AppOnBackPressedNative"), GameHost.calls("AppOnBack"));
		assertFalse(app.isFinishing());
	}

	@Test
	public void autoRotateTurnsLandscapeToSensorLandscapeAndBack() throws Exception
	{
		App app = GameHost.started();
		// The manifest's orientation, which Robolectric does not apply by itself.
		app.setRequestedOrientation(app.getPackageManager().getActivityInfo(app.getComponentName(), 0).screenOrientation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());

		// Auto-rotate on allows either landscape; off returns to the fixed landscape.
		rotation(app, 1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.getRequestedOrientation());
		rotation(app, 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
	}

	@Test
	public void splashShownAgainIsHiddenByItsOwnTimer() throws Exception
	{
		App app = GameHost.start();

		// The engine's request shows the splash again and starts its timer with argument 1.
		j.SurfaceViewStubShowSplash(1);
		assertTrue(App.splashG5);
		assertTrue(GameHost.log().contains("startTimer: 1"));

		GameHost.endSplash();
		// The timer's end is polled for, as it comes after endSplash's own wait.
		assertTrue(GameHost.await(() -> GameHost.log().contains("onEndTimer: 1")));
		assertFalse(App.splashG5);
		// Only the GL and video views remain.
		assertEquals(2, app.layoutGl.getChildCount());
	}

	@Test
	public void exitFinishesAndDestroyReleasesBillingAndMusic() throws Exception
	{
		App app = GameHost.started();

		MusicPlayer player = MusicPlayer.sPlayer;
		// Exit finishes the activity; the release of billing and music waits for destroy.
		j.AppExit();
		assertTrue(app.isFinishing());
		GameHost.stop();

		assertNull(App.sActivity);
		assertNull(MusicPlayer.sPlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// The single unbound connection is the billing one bound at start.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	private static int count(String prefix)
	{
		return GameHost.calls(prefix).size();
	}

	private static void touch(App app, int action, float x, float y)
	{
		// A single-pointer event at the given position, at time 0.
		app.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The user's auto-rotate switch; the settings provider tells its observers. */
	private static void rotation(App app, int on)
	{
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, on);
		app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
		// Runs the observer callback that the change notification posts to the main looper.
		GameHost.idle();
	}
}
