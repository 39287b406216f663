package com.g5e.pilotbr1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * Does the host's part that Robolectric lacks: Google Play's billing service bound to its
 * stand-in, media that plays for 50 s, the GL thread's renderer callbacks, and the game's log.
 */
public class GameHost
{
	public static InAppBillingService billing;
	public static ActivityController<App> controller;
	public static SurfaceViewStub.PilotsRenderer renderer;

	/** App through create, start, resume and window focus, with billing set up. */
	public static App start()
	{
		billing = new InAppBillingService(RuntimeEnvironment.getApplication());
		Intent bind = new Intent(InAppBillingService.ACTION_BIND).setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50000, 0));
		controller = Robolectric.buildActivity(App.class).create().start().resume().visible().windowFocusChanged(true);
		idle();
		return controller.get();
	}

	/** start, then the splash's end: the game as the player first sees it. */
	public static App started() throws InterruptedException
	{
		App app = start();
		endSplash();
		return app;
	}

	/** Destroys App: onDestroy releases billing and music, then would end the process. */
	public static void stop()
	{
		try
		{
			controller.pause().stop().destroy();
		}
		catch (NoSuchMethodError e)
		{
			// Java 9 and later lack System.runFinalizersOnExit: onDestroy stops there, before System.exit.
		}
	}

	/** Lets App's 3 s splash timer fire and runs what it posts. */
	public static void endSplash() throws InterruptedException
	{
		Thread.sleep(3000);
		await(() -> !App.splashG5);
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what the main looper has until the condition holds, for up to 2 s. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 40 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			idle();
		}
		return condition.getAsBoolean();
	}

	/** Google Play's buy screen, started by the purchase flow, returns its answer to App. */
	public static void answerBuyScreen()
	{
		ShadowActivity.IntentSenderRequest request = shadowOf(App.sActivity).getLastIntentSenderRequest();
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Instrumentation.ActivityResult result = billing.buyScreenResult(screen);
		shadowOf(App.sActivity).callOnActivityResult(request.requestCode, result.getResultCode(), result.getResultData());
	}

	/** The renderer's surface callbacks, as the GL thread calls them. */
	public static void surface(int width, int height)
	{
		renderer = App.sActivity.mGLView.new PilotsRenderer();
		renderer.onSurfaceCreated(gl(), null);
		renderer.onSurfaceChanged(gl(), width, height);
	}

	/** Frames drawn by the GL thread. */
	public static void frames(int n)
	{
		for (int i = 0; i < n; i++)
			renderer.onDrawFrame(gl());
	}

	public static GL10 gl()
	{
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> method.getName().equals("glGetString") ? "stand-in" : null);
	}

	/** The game's log (tag "pilots"), oldest first. */
	public static List<String> log()
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(App.TAG))
			lines.add(item.msg);
		return lines;
	}

	/** What the engine stand-in received, oldest first, without the "native: " prefix. */
	public static List<String> engine()
	{
		List<String> calls = new ArrayList<String>();
		for (String line : log())
			if (line.startsWith("native: "))
				calls.add(line.substring(8));
		return calls;
	}

	/** The engine's calls that start with one of the prefixes, each named by the first it has. */
	public static List<String> calls(String... prefixes)
	{
		List<String> named = new ArrayList<String>();
		for (String call : engine())
			for (String prefix : prefixes)
				if (call.startsWith(prefix))
				{
					named.add(prefixes.length == 1 ? call : prefix);
					break;
				}
		return named;
	}

}
