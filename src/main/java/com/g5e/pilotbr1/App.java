/*
 * Runs the app's single Activity. onCreate installs a crash logger, keeps the requested
 * orientation in step with the system auto-rotate setting, loads the native library "main" and
 * calls jniInit, then builds one RelativeLayout holding the SurfaceViewStub, a hidden
 * VideoActivity and a splash image. A 3-second Timer ends the splash by hopping back to the UI
 * thread. The static onDraw counts its calls and on the second one starts the game load, sets
 * gameLoaded and wakes any thread waiting on startLoadObject. Pause, resume and back-key handling
 * go to the GL view or to native calls under SurfaceViewStub.LockObject, and onDestroy ends the
 * whole process.
 */
package com.g5e.pilotbr1;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.security.MessageDigest;
import java.util.Timer;
import java.util.TimerTask;

public class App extends Activity {
	/**
	 * Set only by exit(); while true, onPause and onResume return before touching the GL view.
	 */
	public static boolean exit;
	/**
	 * Static handle used by timers, BillingHelper and exit() to reach the live Activity; it is
	 * null after onDestroy.
	 */
	public static App sActivity;
	public static final boolean LOG_GA = true;
	public native void jniInit();
	
	public SurfaceViewStub mGLView;
	public RelativeLayout layoutGl;
	public VideoActivity videoView;

	private boolean USE_SPLASH_GL = false;
	
	private Handler handler = new Handler();
	public static String TAG = "pilots";

	/**
	 * Counts onDraw calls up to 4; the load is triggered when it reaches 2.
	 */
	private int startCounter = 0;

	private ImageView splash;
	public static boolean splashG5 = false;
	public static boolean gameLoaded = false;
	/**
	 * Monitor guarding gameLoaded; onDraw calls notify on it after setting the flag, so a waiter
	 * must hold the same lock.
	 */
	public static final Object startLoadObject = new Object();
	/**
	 * Derived in onCreate as the inverse of USE_SPLASH_GL; with that field false, this is true and
	 * the render load waits for onDraw.
	 */
	private static boolean loadXpromoInBackground;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate() start");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		Log.i(TAG, "onCreate() 2");
		System.gc(); 

		sActivity = this;
		exit = false;		
		
		Log.i(TAG, "onCreate() 3");
		// Setup error handler; it logs, then hands on to the handler it replaces.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable ex)
			{
				Utils.error("uncaughtException", ex);
				
				StringBuilder s = new StringBuilder();
				StackTraceElement[] stack = ex.getStackTrace();
				int i = 0;
				// The counter is checked after appending, so at most three frames are kept: i=0
				// and i=1 pass, and the frame added at i=2 is followed by the break.
				for (StackTraceElement e : stack)
				{
					s.append(e.toString());
					s.append("\n");
					
					if(i > 1) //only first levels
						break;
					
					i++;
				}
				
				String stackStr = s.toString();
				// Long traces are cut to their first 349 characters before going to traceLog.
				if(stackStr.length() > 350)
					stackStr = stackStr.substring(0, 349);
				
				Utils.traceLog("uncaughtException", ex.getMessage()+", "+stackStr, 0);
				// Chaining to the handler captured before replacement keeps the platform's normal
				// crash behaviour after logging.
				if (defaultHandler != null)
					defaultHandler.uncaughtException(thread, ex);
			}
		});
		 
		Log.i(TAG, "onCreate() 4");
		setRotation();

		// Re-runs setRotation whenever the auto-rotate setting changes; the observer runs on the
		// Activity's handler, so on the main thread.
		getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
				new ContentObserver(handler) {
					@Override
					public void onChange(boolean selfChange) {
						super.onChange(selfChange);
						setRotation();
					}
				});
		
		try 
		{
			PackageInfo info = getPackageManager().getPackageInfo(Utils.getPackageName(),
					PackageManager.GET_SIGNATURES);

			// Traces a Base64 SHA digest of each signing certificate; any failure here is only
			// logged and onCreate continues.
			for (Signature signature : info.signatures) 
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Utils.trace("YOURHASH KEY:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} 
		catch (Exception e) 
		{
			Utils.error("Failed MessageDigest update", e);
		}
		
		getPreferences(MODE_PRIVATE);

		Log.i(TAG, "onCreate() 5");
		DisplayMetrics dm = Utils.getDisplayMetrics(this);
		// Screen size is stored in static fields before the SurfaceViewStub is constructed further
		// down.
		SurfaceViewStub.mHeight = dm.heightPixels;
		SurfaceViewStub.mWidth = dm.widthPixels;
		
		Log.i(TAG, "onCreate() 6");
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



		Log.i(TAG, "onCreate() 7");
		// The native library must be loaded before jniInit or any j.Native* call, or those calls
		// fail to link.
		System.loadLibrary("main");
		jniInit();


		MusicPlayer.createMusicPlayer();

		loadXpromoInBackground =  !USE_SPLASH_GL;
		if(!loadXpromoInBackground)
		{
			j.NativeCallAppRenderLoad();
		}

		// Both views share layoutGl so the splash, added later, can sit on top and be removed
		// without replacing the content view.
		mGLView = new SurfaceViewStub(this);
		layoutGl = new RelativeLayout(this);
		layoutGl.addView(mGLView);

		videoView = new VideoActivity(this);
		layoutGl.addView(videoView);
		videoView.setVisibility(View.GONE);		

		if(USE_SPLASH_GL)
			setContentView(layoutGl);
		else
			createAndStartSplash();
		
		// A failure to create the billing provider is ignored so startup still completes.
		try
		{
			BillingHelper.createProvider();
		}
		catch(Exception e){}

		Log.i(TAG, "onCreate() end");

		SurfaceViewStub.lastPress = System.currentTimeMillis();
		Utils.trace("onCreate end");
	}
	
	/**
	 * With auto-rotate on, a fixed landscape or portrait request becomes its sensor variant so the
	 * device can flip within that orientation; with it off, the sensor variants go back to fixed.
	 * Any other requested orientation is left unchanged.
	 */
	private void setRotation()
	{
		if (Settings.System.getInt(this.getContentResolver(), 
				Settings.System.ACCELEROMETER_ROTATION, 0) != 0) 
		{
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		else 
		{
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}	
	}
	
	public void createAndStartSplash()
	{
		splashG5 = true;
		
		splash = new ImageView(sActivity);
		// The same drawable id is used as the image and as the view id.
		int id = ResPack.getDrawableSplash1swireless();
		
		Utils.trace("splash 2");
		
		splash.setImageResource(id);
		
		splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splash.setId(id);
		layoutGl.addView(splash, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL) );

		setContentView(layoutGl);
		
		startTimer(0);
	}

	/**
	 * Each call makes its own Timer; the task cancels it so its thread ends after one run. The
	 * callback fires on the timer thread, 3000 ms later, with the index passed in (0 from the
	 * first splash, 1 from showSplash1C).
	 */
	public static void startTimer(final int index)
	{
		Utils.trace("startTimer: "+index);
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				Utils.trace("splash screen ended: "+index+", App.gameLoaded="+gameLoaded);
				sActivity.onEndTimer(index);
			}
		}, 3000);		
	}
	
	/**
	 * After this the splash field is null. A splash shown again has a second timer pending, so
	 * the later call finds nothing left to hide.
	 */
	public void hideSplash()
	{
		if (splash == null)
			return;
		layoutGl.removeView(splash);
		splash.setImageDrawable(null);
		splash = null;		
		splashG5 = false;
	}
	
	/**
	 * Reuses the existing splash view, so it must run while splash is still set, before hideSplash
	 * has cleared it.
	 */
	public void showSplash1C()
	{
		splashG5 = true;
		splash.setImageResource(ResPack.getDrawableSplash1swireless());
		splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splash.setId(ResPack.getDrawableSplash1swireless());
		splash.setVisibility(View.VISIBLE);
		startTimer(1);		
	}
	
	/**
	 * Called from the timer thread, so the view removal is posted to the UI thread.
	 */
	public void onEndTimer(final int index)
	{
		if(USE_SPLASH_GL)
			return;
		
		runOnUiThread(new Runnable() {
			public void run() {
				Utils.error("onEndTimer: "+index);
				hideSplash();
			}
		});
	}
	

	/**
	 * Static and guarded by the null check so it does nothing once the Activity is gone. Trace:
	 * call 1 sets the counter to 1; call 2 sets it to 2 and runs the load; calls 3 and 4 raise it
	 * to 3 and 4; after that the <=3 test fails and the method does nothing.
	 */
	static public void onDraw()
	{
		if(sActivity!=null && sActivity.startCounter<=3)
		{
			sActivity.startCounter++;
			if(sActivity.startCounter==2)
			{
				Utils.trace("start load");
				if(loadXpromoInBackground)
				{
					j.NativeCallAppRenderLoad();
				}
				MusicPlayer.soundManager.init();
				// gameLoaded is written under startLoadObject so a thread waiting on that monitor
				// sees the flag when woken.
				synchronized (startLoadObject)
				{
					gameLoaded = true;
					startLoadObject.notify();
				}

				Utils.trace("start load 2");
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Utils.trace("App.onPause");

		if (exit)
		{			
			return;
		}

		if(mGLView != null)
			mGLView.onPause();
		
		// Cancels a pending delayed back press under the same lock the Nook path in onKeyDown uses
		// to replace backTimer.
		if(Utils.isNook())
		{
			synchronized (SurfaceViewStub.LockObject)
			{
				if(backTimer != null)
					backTimer.cancel();
			}
		}		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Utils.trace("App.onStart");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Utils.trace("App.onStop");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Utils.trace("App.onResume");

		if (exit)
		{
			return;
		}

		if(mGLView != null)
			mGLView.onResume();
	
		// Everything below runs only on Amazon builds: it reads the buy status under the native
		// lock and, when neither the full version nor the buy status allows play, makes sure a
		// billing provider exists.
		if(!Utils.isAmazon())
			return;
		boolean couldStart = true;
		
		synchronized (SurfaceViewStub.LockObject)
		{
			couldStart = j.NativeCallAppGetBuyStatus();
		}
		
		Utils.trace("----buy status: "+couldStart);
		
		if(Utils.isAmazon() && !Utils.isFullVersion() && !couldStart)
		{
			Utils.trace("----initiateGetUserIdRequest");
			BillingHelper.createProvider();	
		}
	    
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		Utils.trace(
				"onActivityResult " + "Callback received : " + data);
		
		// Passes purchase results on to the billing provider, if one exists.
		BillingHelper.onActivityResult( requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		Utils.info("App.onDestroy()");
		super.onDestroy();
		
		// Billing and music are released before System.exit ends the process, so no later
		// lifecycle call runs.
		BillingHelper.destroy();
		
		sActivity = null;
		mGLView = null;		
		MusicPlayer.releaseMusicPlayer();
		
		System.runFinalizersOnExit(true);
		System.exit(0);
	}

	/**
	 * Needs a live sActivity; the flag is set before finish() so the pause that follows skips the
	 * GL view.
	 */
	public static void exit()
	{		
		exit = true;
		
		Utils.trace("App.exit()");
		Utils.traceFreeMemory();
		
		sActivity.finish();
	}

	
	@Override
	public void onBackPressed() 
	{
		// Left empty because the back key is consumed in onKeyDown, which returns true for it.
		Utils.trace("App.onBackPressed()");
	}
	
	private Timer backTimer = new Timer();
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
		{				
			synchronized (SurfaceViewStub.LockObject)
			{
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				{
					// On Nook devices the native back call is delayed 250 ms on a new Timer stored
					// in backTimer, which onPause can cancel; elsewhere it is called at once while
					// the lock is held.
					if(!Utils.isNook())
						j.NativeCallAppOnBackPressedNative();
					else
					{
						{
		    	    		backTimer = new Timer();
		    	    		TimerTask task = new TimerTask() {
		    	    			@Override
		    	    			public void run()
		    	    			{	
		    	    	        	synchronized (SurfaceViewStub.LockObject)
		    	    	        	{
		    	    	        		j.NativeCallAppOnBackPressedNative();
		    	    	        	}
		    	    			}
		    	    		};
		    	    		backTimer.schedule(task, 250);
		    	    	}
					}
					return true;
				}
			}
		}

        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	
	public static void sendTag(String eventName, Object dimension)
	{
	}
	
	/**
	 * Logs a Java stack trace at this point, then the info and level values together with the
	 * current sound level.
	 */
	public static void nativeCrashed(int info, int level)
	{
		Utils.error("java nativeCrashed");
		new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
		
		Utils.traceLog("nativeCrashed", "info="+info+", level="+level+"/"+SoundManager.currentSoundLevel, info);
	}
	

	@Override
    public void onWindowFocusChanged(boolean hasFocus)
	{
        super.onWindowFocusChanged(hasFocus);
        Utils.trace("App.onWindowFocusChanged: " + hasFocus);
        
        // The focus flag is stored before updateView so the view update sees the new value.
        SurfaceViewStub.appFocused = hasFocus;
        SurfaceViewStub.updateView();
    }
	
}
