package com.g5e.pilotbr1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * The game's start under Robolectric, its host here (mvn -q test -Dtest=Start; not part of the
 * tests). It starts App with the engine stand-in and Google Play's billing stand-in, plays the GL
 * thread's part, saves a picture of the window while the splash shows into target/start.png, lets
 * the 3 s splash end and prints the game's log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Start
{
	@Test
	public void run() throws Exception
	{
		App app = GameHost.start();
		GameHost.surface(SurfaceViewStub.mWidth, SurfaceViewStub.mHeight);

		View window = app.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png"))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		GameHost.endSplash();
		GameHost.frames(4);

		for (String line : GameHost.log())
			System.out.println("pilots: " + line);
		System.out.println("Picture of the window while the splash shows: target/start.png");
	}
}
