/*
 * Checks under Robolectric, against a started App, the Android-side calls behind string tables,
 * assets, locale names, score records, purchase messages, store links, device info, crash logging,
 * images, expansion files and the crash handler. Before each test, setUp takes an App from
 * GameHost.started(), and the tests then read GameHost's log, call list and engine transcript to
 * see what reached the game. Some tests change process-wide state (default locale, network info,
 * secure settings, external storage state, default exception handler), so they only check values
 * right after setting them.
 */
package com.g5e.pilotbr1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	private App app;

	@Before
	public void setUp() throws Exception
	{
		// Each test works on this App from GameHost, so the Robolectric context the calls see is
		// the game's own.
		app = GameHost.started();
	}

	@Test
	public void stringTableIsEnglishWithStrings2AndAndroidTextsAndOtherLanguagesFallBack()
	{
		String[] strings = j.UtilsLoadStrings(0);

		// 261 lines, then strings2's 9 without its last.
		assertEquals(261 + 8, strings.length);
		assertEquals("Android Adaptation", strings[Strings.STR_CREDITS]);
		assertEquals("Tap the screen to continue", Utils.TapTheScreen);
		assertEquals("You already own this item on another store", strings[Strings.STR_ALREADY_PAYD]);
		// 261 + 8 gives 269 entries, so the last valid index is 268; indices 261 to 263 are the
		// first three lines from strings2.
		assertEquals(Arrays.asList("Extra string 0", "Extra string 1", "Get it on Google Play"),
				Arrays.asList(strings).subList(261, 264));
		assertEquals("Get it on Nook", strings[268]);
		assertTrue(Utils.SupportString);

		// Table 1 is expected to equal table 0 entry by entry, while the support flag drops to
		// false and the sound locale becomes "fr".
		assertArrayEquals(strings, j.UtilsLoadStrings(1));
		assertFalse(Utils.SupportString);
		assertEquals("fr", SoundManager.currentLocale);
	}

	@Test
	public void engineReadsAssetsAndDataDirectory() throws Exception
	{
		byte[] asset = j.UtilsLoadAsset("txt/strings2_en.txt");
		assertEquals("Extra string 0\r\n", new String(asset, "UTF-8").substring(0, 16));
		// "Extra string 0" is 14 characters, and the CRLF ending brings the checked prefix to 16
		// of the asset's 151 bytes.
		assertEquals(151, asset.length);
		assertNull(j.UtilsLoadAsset("txt/none.txt"));

		assertTrue(j.UtilsIsFileExist("sounds/click.ogg"));
		assertFalse(j.UtilsIsFileExist("sounds/none.ogg"));
		// The data directory comes back as the app's files directory with a trailing slash, ready
		// to have names appended.
		assertEquals(app.getFilesDir().getAbsolutePath() + "/", j.UtilsGetDataDirectory());
	}

	@Test
	public void defaultLocaleIsTwoLettersBrazilianPortugueseAndJapaneseNamedAsAssets()
	{
		Locale locale = Locale.getDefault();
		// The default locale is global to the JVM, so the finally block puts it back for the tests
		// that follow.
		try
		{
			assertEquals("en", j.UtilsGetDefaultLocale());
			// pt-BR keeps its region and pt-PT drops it, while fil-PH is cut to its first two
			// letters, giving "fi".
			Locale.setDefault(new Locale("pt", "BR"));
			assertEquals("pt-BR", j.UtilsGetDefaultLocale());
			Locale.setDefault(new Locale("pt", "PT"));
			assertEquals("pt", j.UtilsGetDefaultLocale());
			Locale.setDefault(new Locale("fil", "PH"));
			assertEquals("fi", j.UtilsGetDefaultLocale());
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}

	@Test
	public void recordsAreAddedUpdatedAndReadByIdWithZeroForMissing()
	{
		j.SQLHelperAddOrUpdateRecord(1, 10);
		j.SQLHelperAddOrUpdateRecord(2, 20);
		// The second write for id 1 replaces 10 with 15, and id 3, never written, reads as 0.
		j.SQLHelperAddOrUpdateRecord(1, 15);

		assertEquals(15, j.SQLHelperReadRecord(1));
		assertEquals(20, j.SQLHelperReadRecord(2));
		assertEquals(0, j.SQLHelperReadRecord(3));
	}

	@Test
	public void purchaseMessagesShowToastsAndNumberPicksEngineUpdate()
	{
		j.UtilsReportBuy();
		assertEquals("Your purchase was successfull", ShadowToast.getTextOfLatestToast());
		assertTrue(GameHost.log().contains("traceLog: UnlockGame, 0"));
		j.UtilsAlreadyOwned();
		assertEquals("You already own this item", ShadowToast.getTextOfLatestToast());

		// With 13 set, the update is expected in the one-number form (UpdatePurchase1); with 14,
		// in the two-number form (UpdatePurchase3), as the patterns at 172 and 173 check.
		j.UtilsSetNumber(13);
		Utils.doUpdatePurchase("item", true, false);
		j.UtilsSetNumber(14);
		Utils.doUpdatePurchase("item", true, true);

		List<String> updates = GameHost.calls("BillingHelperUpdatePurchase");
		assertEquals(2, updates.size());
		assertTrue(updates.get(0), updates.get(0).matches("BillingHelperUpdatePurchase1 item \\d+ false"));
		assertTrue(updates.get(1), updates.get(1).matches("BillingHelperUpdatePurchase3 item \\d+ \\d+ true"));
	}

	@Test
	public void marketLinksOpenViewIntentsAndRatingIsReported()
	{
		j.MarketUtilsCallRateGame();
		Intent rate = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(MarketUtils.RATE_LINK_GOOGLE, rate.getDataString());
		// The rating link is expected in the engine transcript as a sys('...') report ending in a
		// newline.
		assertTrue(GameHost.engine().contains("UtilsPlatformReport sys('" + MarketUtils.RATE_LINK_GOOGLE + "')\n"));

		j.MarketUtilsOpenUrl("http://example.com/help");
		Intent url = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, url.getAction());
		assertEquals("http://example.com/help", url.getDataString());
	}

	@Test
	public void deviceInfoAndLogsAndNativeCrashesUntilExit()
	{
		assertTrue(j.UtilsHasConnection());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info is enough to turn the connection check false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(j.UtilsHasConnection());

		// With no ANDROID_ID set, the result is empty and a log line starts with "imei is null";
		// once "a1b2" is stored, that value comes back.
		assertEquals("", j.UtilsGetImei());
		assertTrue(GameHost.log().stream().anyMatch(line -> line.startsWith("traceLog: imei is null")));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", j.UtilsGetImei());

		// Each pair maps to one expected event: (5, 3) to game_start at level 3, (3, 0) to upsell
		// restore and (42, 0) to the generic action event.
		j.UtilsTraceLog(5, 3);
		j.UtilsTraceLog(3, 0);
		j.UtilsTraceLog(42, 0);
		assertTrue(GameHost.log().containsAll(Arrays.asList("trackEvent: game_start, level 3",
				"trackEvent: upsell, restore", "trackEvent: action, event")));

		j.AppNativeCrashed(11, 2);
		assertTrue(GameHost.log().stream().anyMatch(line -> line.startsWith("traceLog: nativeCrashed, info=11, level=2/")));
		// After exit, a later native crash report (info 12) must leave no log line.
		j.AppExit();
		j.AppNativeCrashed(12, 2);
		assertFalse(GameHost.log().stream().anyMatch(line -> line.contains("info=12")));
	}

	@Test
	public void imagesAndAppInfoComeFromThePackage() throws Exception
	{
		int[] splash = Utils.loadSplash(0);
		// 480 × 320 gives 153600 pixels; the first and last both hold the same opaque colour.
		assertEquals(480 * 320, splash.length);
		assertEquals(0xFFC8641E, splash[0]);
		assertEquals(0xFFC8641E, splash[splash.length - 1]);

		InputStream in = app.getResources().openRawResource(ResPack.getDrawableTile());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// read() returns -1 at the end of the stream, which ends the byte-by-byte copy.
		for (int b; (b = in.read()) >= 0; )
			bytes.write(b);
		Bitmap tile = Utils.createBitmap(bytes.toByteArray());
		assertEquals(16, tile.getWidth());
		assertEquals(0xFF2F3F4F, tile.getPixel(8, 8));

		assertEquals(1, Utils.getAppVersionCode());
	}

	@Test
	public void expansionFilesAreFoundOnlyWhenStorageIsMountedAndFileExists() throws Exception
	{
		String pkg = app.getPackageName();
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
		// mkdirs returns true only if it made the directory here, so the obb folder did not exist
		// before this test.
		assertTrue(obb.mkdirs());
		File main = new File(obb, "main.3." + pkg + ".obb");
		Files.write(main.toPath(), new byte[] { 1 });

		// The file exists, but without a mounted storage state nothing is returned; once mounted,
		// version 3 finds main.3 and version 4 finds nothing.
		assertEquals(0, ExpansionHelper.getAPKExpansionFiles(app, 3, 0).length);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertArrayEquals(new String[] { main.getPath() }, ExpansionHelper.getAPKExpansionFiles(app, 3, 1));
		assertEquals(0, ExpansionHelper.getAPKExpansionFiles(app, 4, 0).length);
	}

	@Test
	public void exceptionHandlerWritesStackTraceFileThenHandsOn() throws Exception
	{
		File dir = Files.createTempDirectory("traces").toFile();
		Throwable[] handedOn = new Throwable[1];
		// The lambda records the Throwable in a one-element array, so the test can check that the
		// handler passed the same exception on.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		CustomExceptionHandler handler = new CustomExceptionHandler(dir.getPath(), null);

		RuntimeException crash = new RuntimeException("crash for the handler");
		handler.uncaughtException(Thread.currentThread(), crash);

		File[] traces = dir.listFiles();
		assertEquals(1, traces.length);
		assertTrue(traces[0].getName().endsWith(".stacktrace"));
		assertTrue(new String(Files.readAllBytes(traces[0].toPath()), "UTF-8").contains("crash for the handler"));
		assertSame(crash, handedOn[0]);
	}
}
