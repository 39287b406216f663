/*
 * Hosts the game's GL surface and links it to native code through j: the renderer forwards surface
 * creation, size and per-frame ticks, and touches go to native down, move and up handlers.
 * LockObject keeps the native tick on the GL thread from running at the same time as touch
 * handling on the UI thread. updateView turns the static pause, focus and window-state flags into
 * a single suspend or resume of music, video and native rendering. Each frame also caps the frame
 * rate by sleeping, and it drops keep-screen-on after two minutes without a touch.
 */
package com.g5e.pilotbr1;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceViewStub extends GLSurfaceView{


	/**
	 * Set by the constructor; updateView uses it to queue native calls on the GL thread.
	 */
	private static SurfaceViewStub instance;
	public static final Object LockObject = new Object();

	public static long lastPress = 0l;  // Last touch time; keep-screen-on is cleared 2 minutes after it

	public enum CurrentWindowState
	{
		GL,
		Video,
		MessageBox
	};
	
	/**
	 * Used as touch bounds and passed to native init; subtitle font sizing also reads them.
	 */
	static public int mHeight, mWidth;
	static public int surfaceHeight;
	/**
	 * While true, onDrawFrame does no work.
	 */
	static public boolean paused = false;
	/**
	 * Set by onPause and cleared by onResume.
	 */
	static public boolean appPause = false;
	/**
	 * Focus condition for resuming when the window state is not GL.
	 */
	static public boolean appFocused = false;
	/**
	 * Window focus of this view; in GL state, a resume waits for it.
	 */
	static public boolean glFocused = false;

    static public CurrentWindowState currentWindowState = CurrentWindowState.GL; 


	public class PilotsRenderer implements Renderer
	{

		public void onSurfaceCreated ( GL10 gl, EGLConfig config )
		{
			if (App.exit) {
				return;
			}

			Utils.trace("PilotsRenderer.onSurfaceCreated");
			Utils.trace("GL_VERSION: " + gl.glGetString(GL10.GL_VERSION));
			Utils.trace("GL_VENDOR: " + gl.glGetString(GL10.GL_VENDOR));
			
			Utils.traceFreeMemory();

            j.NativeCallSurfaceViewStubRenderCreate ();
		}

		public void onDrawFrame ( GL10 gl )
		{
			if (App.exit) {
				return;
			}

			// Paused or splash frames skip drawing, throttling and the keep-screen-on check.
			if ( paused || App.splashG5 ) return;
			App.onDraw();

			long nowTime = System.currentTimeMillis();
			// After 120000 ms without a touch, keep-screen-on is cleared, and a later touch sets
			// it again; the keepScreenOn flag makes each change happen only once, and window flags
			// are changed on the UI thread.
			if (nowTime - lastPress > 2 * 60 * 1000) {
				if (keepScreenOn) {
					keepScreenOn = false;
					Utils.error("more when 2 minutes, screen off");
					App.sActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							App.sActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					});
				}
			} else {
				if (!keepScreenOn) {
					keepScreenOn = true;
					Utils.error("more when 2 minutes, screen on");
					App.sActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							App.sActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					});
				}
			}

			synchronized ( LockObject )
			{
				drawFrame (gl);
			}
			// Sleeps out the rest of the frame budget, but at least 5 ms: at 15 fps the budget is
			// 66 ms, so a 20 ms frame sleeps 46 ms and a 70 ms frame sleeps 5 ms.
			long deltaTime = System.currentTimeMillis() - nowTime;
			try {
				Thread.sleep(Math.max(5, currentMaxTimeout - deltaTime));
			} catch (InterruptedException e) {
			}
			// Time from after App.onDraw to the end of the sleep; the next tick receives it in
			// seconds, e.g. 66 ms as 0.066.
			SurfaceViewStub.lastDrawTime = System.currentTimeMillis() - nowTime;
		}

		private void drawFrame ( GL10 gl )
		{
			j.NativeCallSurfaceViewStubRenderTick ( SurfaceViewStub.lastDrawTime / 1000.0f );
		}

		public void onSurfaceChanged ( GL10 gl, int width, int height )
		{
			if (App.exit) {
				return;
			}

			Utils.trace("PilotsRenderer.onSurfaceChanged: " + width + "x" + height);
			// Native init gets the stored mWidth and mHeight, not this callback's width and
			// height.
			SurfaceViewStub.surfaceHeight = height;
			
			j.NativeCallSurfaceViewStubRenderInit ( SurfaceViewStub.mWidth, SurfaceViewStub.mHeight );
			updateView();
		}
	}

	/**
	 * Only logs; focus is tracked in onWindowFocusChanged.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		Utils.trace("onWindowFocusChanged: " + focused);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Utils.trace("onWindowFocusChanged: " + hasFocus);
		glFocused = hasFocus;
		updateView();
	}

	@Override
    public boolean onTouchEvent (MotionEvent event) {
		if (App.exit) {
			return true;
		}

		// While a message box is shown, touches get the default view handling.
		if (SurfaceViewStub.currentWindowState == CurrentWindowState.MessageBox) {
			return super.onTouchEvent(event);
		}
		if (App.splashG5 ) return true;
		// Holding LockObject keeps native touch handlers from running during a native tick.
		synchronized ( LockObject )
		{
			return onTouchEventInternal(event);
		}
    }
	
	private  boolean onTouchEventInternal (MotionEvent event) {

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        // Touches outside mWidth by mHeight go to the default handling.
        if ( x < 0 || x > SurfaceViewStub.mWidth || y < 0 || y > SurfaceViewStub.mHeight )
        {
        	return super.onTouchEvent(event);
        }

        int pointerCount = event.getPointerCount();
	    // Multi-touch is consumed and ignored.
	    if ( pointerCount > 1 )
	    {
	    	return true;
	    } 
        
        // Перетаскивание вида
        switch(action){
            // Each handled action refreshes lastPress and forwards the view coordinates; any other
            // action returns false.
            case MotionEvent.ACTION_DOWN:
				lastPress = System.currentTimeMillis();
                j.NativeCallSurfaceViewStubOnTouchDown ( x, y );
                return true;
            case MotionEvent.ACTION_MOVE:
				lastPress = System.currentTimeMillis();
            	j.NativeCallSurfaceViewStubOnTouchMove ( x, y );
                return true;
            case MotionEvent.ACTION_UP:
				lastPress = System.currentTimeMillis();
            	j.NativeCallSurfaceViewStubOnTouchUp ( x, y );
                return true;
        }
        
	    return false;
	}

	public SurfaceViewStub ( Context context )
	{
		super ( context );
		// Matches the initial flag state, so onDrawFrame acts only on a change.
		keepScreenOn = true;
		instance = this;

		/* Set the renderer responsible for frame rendering */
		setRenderer ( new PilotsRenderer () );
	}

	@Override
	public void onPause () {
		Utils.trace("SurfaceViewStub.onPause" + ", hasFocus= " + hasFocus() + ", hasWindowFocus=" + hasWindowFocus());
		// The flags are set and the suspend is queued before super.onPause() pauses the GL thread.
		appPause = true;
		updateView();
		super.onPause();
	}

	@Override
	public void onResume () {
		Utils.trace("SurfaceViewStub.onResume" + ", hasFocus= " + hasFocus() + ", hasWindowFocus=" + hasWindowFocus());
		// super.onResume() restarts the GL thread first; updateView then enters LockObject again,
		// which Java allows because monitors are reentrant.
		super.onResume();
		synchronized ( LockObject )
		{
			appPause = false;
			updateView();
		}
		Utils.trace("SurfaceViewStub.onResume end");
	}

	/**
	 * These guards make updateView act once per transition; gameResumedNow starts true, so no
	 * resume fires before a first pause.
	 */
	public static boolean gamePausedNow = false;
	public static boolean gameResumedNow = true;

	public static void updateView() {
		if (App.exit) {
			return;
		}

		// The pause path pauses music and video and queues a native suspend on the GL thread.
		if (appPause) {
            gameResumedNow = false;
			paused = true;

			if (!gamePausedNow) {
                synchronized ( LockObject )
                {
                    Utils.trace("--- do pause");
                    gamePausedNow = true;
                    MusicPlayer.onPause();
                    App.sActivity.videoView.doPause();
                    instance.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            j.NativeCallSurfaceViewStubRenderSuspend();
                        }
                    });
                }
            }
		} else {
            gamePausedNow = false;
            paused = false;

            // In GL state, the native resume is queued on the GL thread once the view has window
            // focus; in other states it needs appFocused and runs directly on the calling thread.
            if (currentWindowState == CurrentWindowState.GL) {
                if (glFocused && !gameResumedNow) {
                    synchronized ( LockObject ) {
                        Utils.trace("--- do resume");
                        gameResumedNow = true;
                        paused = false;
                        instance.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                j.NativeCallSurfaceViewStubRenderResume();
                            }
                        });
                    }
                }
            } else {
                if (appFocused && !gameResumedNow) {
                    synchronized ( LockObject ) {
                        Utils.trace("--- do resume");
                        paused = false;
                        gameResumedNow = true;
                        j.NativeCallSurfaceViewStubRenderResume();
                    }
                }
            }

		}
	}
	
	static private boolean keepScreenOn = true;

	static public void showSplash ( int state )
	{
		// Only state 1 is handled: splashG5 stops drawing and touch input, and the splash is shown
		// on the UI thread.
		if ( state == 1 )
		{
			App.splashG5 = true;
			App.sActivity.runOnUiThread(
				new Runnable()
				{
					public void run()
					{
						App.sActivity.showSplash1C();
					}
				} 
			);
		}
	}

	/**
	 * Frame budget in ms: 1000 / 15 = 66 by integer division.
	 */
	private static long currentMaxTimeout = 1000 / 15;
	/**
	 * Starts at one frame budget, so the first tick gets 0.066 s.
	 */
	private static long lastDrawTime = currentMaxTimeout;

	static public void setFps(int fps) {
		Utils.error("Set fps: " + fps);
		// Example: 30 fps gives 33 ms; 0 fps gives Infinity, which the cast turns into
		// Long.MAX_VALUE; a negative fps makes the sleep fall back to 5 ms.
		currentMaxTimeout = (long)(1000f/fps);
	}
}
