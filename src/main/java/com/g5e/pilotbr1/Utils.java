/*
 * Static helpers that work through the shared App.sActivity: they load localized string tables and
 * asset bytes, read display metrics and the app version, tell the store variant from the
 * package-name suffix, write to the log, and pass purchase results to native calls in j. Several
 * values are cached in static fields on first use: the package name, the Nook flag, the display
 * metrics and the version code. Later calls return those first values. isNook reports false until
 * getPackageName has run once, because only getPackageName sets that flag. setrtInfo checks the
 * signing certificate serial and a digest of a native library entry in the installed package, and
 * logs any mismatch.
 */
package com.g5e.pilotbr1;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.jar.JarFile;

public class Utils
{
	// Проверка доступности Интернета.
	public static boolean hasConnection()
	{
		// True whenever a default network exists, even if that network has not finished
		// connecting.
		return ((ConnectivityManager) App.sActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
	}

	// Переводит массив байт созданного стрингами файла в массив объектов стринга.
	// langID - идентификатор языка.
	public static String[] loadStrings(int langID)
	{
		// Unknown ids fall back to the device language through getDefaultLocale.
		String lang = convertCurrentLanguage(langID);

		// The sound code receives the chosen language code before any file is read.
		SoundManager.currentLocale = lang;

		trace("loadStrings: " + langID + ", " + lang);

		final String fileName = "txt/strings_" + lang + ".txt";

		trace("loadStrings: " + fileName);

		byte[] b = loadFromAsset(fileName);
		// SupportString ends true only if the requested language file exists; otherwise the
		// English table is loaded instead.
		SupportString = true;
		if (b == null)
		{
			SupportString = false;
			b = loadFromAsset("txt/strings_en.txt");
		}

		String[] strs;
		if (b != null)
		{
			final String str = new String(b);
			// Lines must end with CRLF; a file with bare LF endings comes back as one element.
			strs = str.split("\r\n");
			for (int i = 0; i < strs.length; i++)
			{
				// A literal backslash-n sequence in the file becomes a real newline.
				strs[i] = strs[i].replace("\\n", "\n");
			}
			// Needs at least STR_CREDITS+1 lines, or the indexing throws.
			strs[Strings.STR_CREDITS] = strs[Strings.STR_CREDITS].replace("iPhone/iPad Adaptation", "Android Adaptation").replace("iOS", "Android");
			TapTheScreen = strs[Strings.STR_TAP_TO_CONTINUE];
			if (isGooglePlay())
			{
				// On this store variant, square brackets are removed from the already-paid
				// message.
				strs[Strings.STR_ALREADY_PAYD] = strs[Strings.STR_ALREADY_PAYD].replace("[", "").replace("]", "");
			}
		}
		else
		{
			strs = null;
		}

		// The subtitle component gets the primary table, even when it is null, before the early
		// return below.
		App.sActivity.videoView.subtitres.initSubtitres(strs);

		if (strs == null)
		{
			return strs;
		}
		// Загружаем дополнительный файл строк.
		byte[] b2 = loadFromAsset("txt/strings2_" + lang + ".txt");
		// The secondary table falls back to English the same way the primary one does.
		if (b2 == null)
			b2 = loadFromAsset("txt/strings2_en.txt");
		final String str2 = new String(b2);
		final String[] strs2 = str2.split("\r\n");

		// Entry 2 of the secondary table is replaced per store variant, so that table needs at
		// least 7 lines for isAmazon and 8 for isNook.
		if (isAmazon())
		{
			strs2[2] = strs2[6];
		}
		else if (isNook())
		{
			strs2[2] = strs2[7];
		}

		final String[] ss = new String[strs.length + strs2.length - 1];
		for (int i = 0; i < strs.length; i++)
		{
			ss[i] = strs[i];
		}
		for (int i = 0; i < strs2.length - 1; i++)
		{
			ss[strs.length + i] = strs2[i].trim();
		}

		return ss;
	}

	private static final int LANG_EN = 0;
	private static final int LANG_FR = 1;
	private static final int LANG_IT = 2;
	private static final int LANG_RU = 3;
	private static final int LANG_DE = 4;
	private static final int LANG_ES = 5;
	private static final int LANG_JA = 6;
	private static final int LANG_KO = 7;
	private static final int LANG_PT_PT = 8;
	private static final int LANG_PT = 9;
	private static final int LANG_ZH = 10;

	// Возвращает строку с кодом языка по его идентификатору.
	private static String convertCurrentLanguage(int langID)
	{
		// Id 9 (LANG_PT) maps to "pt-BR" and id 8 (LANG_PT_PT) maps to plain "pt", the same split
		// that getDefaultLocale makes.
		switch (langID)
		{
			case LANG_EN:
				return "en";
			case LANG_FR:
				return "fr";
			case LANG_IT:
				return "it";
			case LANG_RU:
				return "ru";
			case LANG_DE:
				return "de";
			case LANG_ES:
				return "es";
			case LANG_JA:
				return "ja";
			case LANG_KO:
				return "ko";
			case LANG_PT:
				return "pt-BR";
			case LANG_PT_PT:
				return "pt";
			case LANG_ZH:
				return "zh";
		}

		// For example, langID 11 matches no case and yields the device language.
		return getDefaultLocale();
	}

	// Загружает файл через ExpansionHelper.
	public static byte[] loadAsset(String fileName)
	{
		Log.i(App.TAG, "Utils.loadAsset(\"" + fileName + "\")");
		// Unlike loadFromAsset, this reads through ExpansionHelper rather than the bundled assets.
		return ExpansionHelper.loadFile(fileName);
	}

	// Параметром являЮтся имя файла; возвращает массив байт файла, иначе null.
	public static byte[] loadFromAsset(String fileName)
	{
		trace("loadFromAssert: " + fileName);
		byte[] buf = null;
		try {
			InputStream is = App.sActivity.getAssets().open(fileName);

			// The buffer size comes from available(), and a single read call fills it.
			int size = is.available();

			buf = new byte[size];
			is.read(buf);
			is.close();
		}
		catch (Exception e)
		{
			// Any failure, including a missing file, yields null and is logged, so callers test
			// for null instead of catching.
			buf = null;
			error("Failed load asset: '" + fileName + "' ", e);
		}
		return buf;
	}

	// Возвращает путь к папке с данными приложения.
	public static String getDataDirectory()
	{
		return App.sActivity.getFilesDir().getAbsolutePath() + "/";
	}
	
	// Возвращает путь к папке с кэшем.
	public static String getCacheDirectory()
	{
		return App.sActivity.getCacheDir().getAbsolutePath() + "/";
	}

	/**
	 * Set by loadStrings to tell whether the requested language had its own string file.
	 */
	public static boolean SupportString;

	/**
	 * Filled by loadStrings with the tap-to-continue text; it stays empty until then.
	 */
	public static String TapTheScreen = "";

	public static String TAG = "pilots";

	// Загружает массив пикселей картинки заставки.
	public static int[] loadSplash(int i)
	{
		try
		{
			// The argument is only logged; the same raw resource is always decoded.
			trace("loadSplash: " + i);
			
			InputStream is = App.sActivity.getResources().openRawResource(ResPack.getDrawableSplash1swireless());
			Bitmap splash = BitmapFactory.decodeStream(is);
			is.close();
			final int h = splash.getHeight();
			final int w = splash.getWidth();
			final int[] pixels = new int[w * h];

			trace("pixels.length: " + pixels.length);

			// Pixels are ARGB ints, row by row, with stride w; a 480x320 splash gives 153600
			// entries.
			splash.getPixels(pixels, 0, w, 0, 0, w, h);

			return pixels;
		}
		catch (Exception e)
		{
			error("Failed loadSplash: " + i, e);
		}

		return null;
	}

	// Параметром является имя файла; возвращает, есть ли такой файл в ExpansionHelper.
	public static boolean isFileExist(String strFile)
	{
		// A missing file is logged as an error and also returned as false.
		boolean b = ExpansionHelper.containFile(strFile);

		if (!b)
			error("File not exist: " + strFile);

		return b;
	}

	// Параметром является массив байтов; возвращает объект картинки.
	public static Bitmap createBitmap(byte[] bytes)
	{
		// decodeByteArray returns null for data it cannot decode; a null array throws here.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	// Формируем версию кода, которая указана в манифесте.
	private static int versionCodeCache = -1;

	// Формируем версию имени, которая указана в манифесте.
	public static String versionNameCache = "?";

	// Записываем сообщение в лог.
	public static void trace(String str)
	{
		// trace and info both log at info level under TAG.
		Log.i(TAG, str);
	}

	// Записываем ошибку в лог.
	public static void error(String str)
	{
		Log.e(TAG, str);
	}

	// Записываем ошибку с исключением в лог.
	public static void error(String str, Throwable e)
	{
		Log.e(TAG, str, e);
	}

	// Записываем информационное сообщение в лог.
	public static void info(String str)
	{
		Log.i(TAG, str);
	}

	// Записываем в лог сведения о приложении и запоминаем версию.
	public static void traceAppInfo(Context context)
	{
		try
		{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Fills both version caches, so a later getAppVersionCode skips the package lookup.
			versionCodeCache = pinfo.versionCode;
			versionNameCache = pinfo.versionName;

			trace("versionName: " + pinfo.versionName);
			trace("packageName: " + pinfo.packageName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			error("Failed traceAppInfo", e);
		}
	}

	// Выводим версию кода приложения, которая указана в манифесте.
	public static int getAppVersionCode()
	{
		// -1 means not read yet; after a failed lookup the cache stays -1, so the next call tries
		// again.
		if (versionCodeCache >= 0)
			return versionCodeCache;

		try
		{
			versionCodeCache = App.sActivity.getPackageManager().getPackageInfo(App.sActivity.getPackageName(), 0).versionCode;
			return versionCodeCache;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			error("Failed getAppVersionCode", e);
		}
		return -1;
	}

	public static boolean isKindleFireHD()
	{
		return "KFTT".equals(android.os.Build.MODEL);
	}

	// Выводим в лог объём свободной памяти.
	public static void traceFreeMemory()
	{
		try
		{
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) App.sActivity.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);

			// Divides by 0x100000 to get whole megabytes; for example, 536870912 bytes logs 512.
			trace("Free memory: " + (mi.availMem / 0x100000L) + " Mb, isLow: " + mi.lowMemory);
		}
		catch (Exception e)
		{
			error("traceFreeMemory", e);
		}
	}

	// Текущая настройка дисплея.
	static private DisplayMetrics m_DisplayMetrics = null;

	// Получаем текущую настройку дисплея.
	public static DisplayMetrics getDisplayMetrics(Context context)
	{
		// Computed once from the first caller's context; later calls ignore their context argument
		// and return the same object.
		if (m_DisplayMetrics == null)
		{
			m_DisplayMetrics = new DisplayMetrics();
			final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			final Display d = wm.getDefaultDisplay();

			d.getMetrics(m_DisplayMetrics);

			int w = m_DisplayMetrics.widthPixels;
			int h = m_DisplayMetrics.heightPixels;

			// Убеждаемся, что widthPixels всегда больше чем heightPixels.
			m_DisplayMetrics.widthPixels = Math.max(w, h);
			// For example, a portrait reading of 800x1280 is stored as 1280x800.
			m_DisplayMetrics.heightPixels = Math.min(w, h);

			// Поправка высоты для Android 3.0 и 3.1.
			if ((android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB)
					|| (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB_MR1))
			{
				// On API levels 11 and 12, 48 pixels are taken off the height.
				m_DisplayMetrics.heightPixels -= 48;
			}

			// Поправка высоты для kindle fire
			else if (android.os.Build.MODEL.equals("Kindle Fire"))
			{
				// When the model string matches, 20 pixels are taken off the height instead; the
				// two adjustments never both apply.
				m_DisplayMetrics.heightPixels -= 20;
			}
		}

		return m_DisplayMetrics;
	}

	// Параметр является ресурс. Загружаем из него картинку заставки.
	public static Bitmap createSplashBitmap(int res)
	{
		InputStream is = App.sActivity.getResources().openRawResource(res);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		// Errors on close are ignored; a resource that fails to decode leaves bitmap null, and the
		// trace line below then throws.
		try { is.close(); } catch (Exception e) {}

		trace("splash w=" + bitmap.getWidth() + ", h=" + bitmap.getHeight());

		return bitmap;
	}

	private static String packageNameStatic = null;
	private static boolean isNook = false;

	// Возвращаем имя пакета и запоминаем, является ли сборка версией для Nook.
	static public String getPackageName()
	{
		if (packageNameStatic != null)
			return packageNameStatic;

		packageNameStatic = App.sActivity.getPackageName();
		// Both suffix tests are needed, because a name ending "nook.full" does not end with
		// "nook".
		isNook = (packageNameStatic.endsWith("nook")) || (packageNameStatic.endsWith("nook.full"));

		return packageNameStatic;
	}

	// Выводим ответ True or False на вопрос исполнения игры на планшете Nook.
	static public boolean isNook()
	{
		return isNook;
	}

	// Выводим ответ True or False на вопрос исполнения игры на планшете kindle fire.
	static public boolean isAmazon()
	{
		String package_name = getPackageName();
		return (package_name.endsWith(".amzn")) || (package_name.endsWith(".amzn.full"));
	}

	// Выводим ответ True or False, если исполнение игры полная версия.
	static public boolean isFullVersion()
	{
		// Any package whose name ends in ".full" counts as full, whatever its store suffix.
		return getPackageName().endsWith(".full");
	}

	// Указываем, что игра из gogle play.
	static public boolean isGooglePlay()
	{
		String packageName = getPackageName();
		return packageName.endsWith("pilotbrothers1.google")
				|| packageName.endsWith("pilotbrothers1.google.full");
	}

	// Получение языка устройства (для Nook всегда английский).
	static public String getDefaultLocale()
	{
		if (Utils.isNook())
		{
			return "en";
		}
		else
		{
			String s = Locale.getDefault().getLanguage().toLowerCase();

			// Portuguese with country "BRA" gives "pt-BR"; other Portuguese locales fall through
			// to "pt".
			if ("pt".equals(s) && "bra".equals(Locale.getDefault().getISO3Country().toLowerCase()))
				return "pt-BR";
			
			// The language is cut to two letters, and "jp" is mapped to "ja", so the result
			// matches the codes in the string file names.
			if (s.length() >= 2)
				s = s.substring(0, 2);

			if ("jp".equals(s)) s = "ja";

			return s;
		}
	}

	// Выводим в лог событие по его коду.
	public static void traceLog(int event, int level)
	{
		String eventName = "action";
		String param = "event";

		// Codes outside 1..10 log the defaults "action, event"; this method only writes to the
		// log.
		switch(event)
		{
		case 1:
			eventName = "upsell";
			param = "in";
		break;
		case 2:
			eventName = "upsell";
			param = "purchase";
		break;
		case 3:
			eventName = "upsell";
			param = "restore";
		break;
		case 4:
			eventName = "upsell";
			param = "later";
		break;
		case 5:
			eventName = "game_start";
			param = "level " + level;
		break;
		case 6:
			eventName = "level_end";
			param = "level " + level;
		break;
		case 7:
			eventName = "game";
			param = "rate_no";
		break;
		case 8:
			eventName = "solution";
			param = "level " + level;
			break;
		case 9:
			eventName = "sert_failed";
			param = android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE;
			break;
		case 10:
			eventName = "settings_failed";
			// Includes the value from getImei, which can be empty.
			param = android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE + " " + getImei();
			break;
		}
		trace("trackEvent: " + eventName + ", " + param);
	}

	public static void rateComplete(String status)
	{
		// The status is wrapped as sys('...') and passed to the native side before it is logged.
		j.UtilsPlatformReport("sys('" + status + "')\n");
		traceLog("rate", status, 0);
	}

	public static void traceLog(String event, String param, int value)
	{
		try
		{
			// Only the event and param are written to the log.
			trace("traceLog: " + event + ", " + param);
		}
		catch(Exception exception)
		{
		}
	}

	public static void setrtInfo()
{
	InputStream is = null;

	// Проверка на подлинность сертификата.
        try
{
	PackageInfo pinfo = null;

	PackageManager pm = App.sActivity.getPackageManager();
	String packageName = getPackageName();

	try
	{
		pinfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
	}
	catch (PackageManager.NameNotFoundException e1)
	{
		e1.printStackTrace();
	}

	// Only the first signature is examined; if the lookup above failed, pinfo is null, and the
	// resulting exception lands in the outer catch as "failed0".
	byte[] ar = pinfo.signatures[0].toByteArray();

	InputStream	caInput = new ByteArrayInputStream(ar);
	Certificate ca = null;
	CertificateFactory cf = null;
	try
	{
		cf = CertificateFactory.getInstance("X509");
	}
	catch (CertificateException e)
	{
		e.printStackTrace();
	}

	try
	{
		ca = cf.generateCertificate(caInput);
	}
	catch (CertificateException e)
	{
		e.printStackTrace();
	}

	X509Certificate x509Cert = (X509Certificate) ca;

	BigInteger certSerialNumberValid = BigInteger.valueOf(1346935737);

	trace("Certificate for: " + x509Cert.getSubjectDN());
	trace("Certificate issued by: " + x509Cert.getIssuerDN());
	trace("The certificate is valid from " + x509Cert.getNotBefore() + " to " + x509Cert.getNotAfter());
	trace("Certificate SN# " + x509Cert.getSerialNumber());
	trace("Generated with " + x509Cert.getSigAlgName());

	// A serial that differs from the fixed value logs "failed3" and returns, so the library check
	// below is skipped.
	if (!x509Cert.getSerialNumber().equals(certSerialNumberValid))
	{
		trace("Certificate SN# is invalid");
		traceLog("failed3", android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE, 0);
		return;
	}

}
catch (Exception e)
{
	// Any exception in the certificate block also stops the method before the library check.
	error("failed", e);
	traceLog("failed0", e.toString(), 0);
	return;
}

	// Проверка файла libmain.so на изменение.
        try
{
	JarFile jarFile = new JarFile(App.sActivity.getApplicationInfo().sourceDir);

	trace("manifest: " + jarFile.getManifest());

	is = jarFile.getInputStream(jarFile.getEntry("lib/armeabi/libmain.so"));

	trace("libmain.so length: " + is.available());

	final int LIBLEN = 946812;
	// The expected length is checked against available() on the entry stream; a mismatch logs
	// "failed1".
	if (is.available() != LIBLEN)
	{
		trace("libmain.so length changed");
		traceLog("failed1", android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE, 0);
		return;
	}

	MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	final int SAMPLESIZE = 1000;
	byte[] buffer = new byte[SAMPLESIZE];
	// Only the first 1000 bytes are digested; MD5 turns them into a 16-byte result that is
	// compared below.
	is.read(buffer, 0, buffer.length);
	buffer = messageDigest.digest(buffer);

	for (int i = 0; i < buffer.length; i++)
	{
		// Each digest byte is turned into the range 0..255 and offset by its index; for example,
		// byte -1 at i=3 gives -1+3+256=258, which is compared to KEY2[3].
		int b = buffer[i] + i;                  

		if (buffer[i] < 0)
			b += 256;   

		if (b != ResPack.KEY2[i])
		{
			trace("libmain.so changed: " + i);
			// The first mismatching index is logged, and checking stops there.
			traceLog("failed2", android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE, 0);
			return;
		}

	}
}
catch (Exception e)
{
	error("jar read", e);
	return;
}
	finally
	{
		// Only the library stream is closed here; the jar file and the certificate input are left
		// open.
		if (is != null)
		{
			try { is.close(); } catch (Exception e) {}
		}
	}
}

	public static void doUpdatePurchase(String id, Boolean status, boolean count)
	{
		trace("----doUpdatePurchase: " + id + ", status: " + status);

		synchronized(SurfaceViewStub.LockObject)
		{
			// The value becomes (purchaseConstStart+10)*2, and update1 builds on it; for example,
			// a start of 5 gives 30.
			BillingHelper.purchaseConstCurrent = BillingHelper.purchaseConstStart + 10;
			BillingHelper.purchaseConstCurrent *= 2;

			// Purchase and restore events are logged only when the native side reports no existing
			// buy status.
			if (!j.NativeCallAppGetBuyStatus())
			{
				if (!BillingHelper.restorePurchase)
				{
					if (status)
					{
						traceLog("inapp_purchase", id, 1);
					}
					else
					{
						traceLog("inapp_purchase_failed", id, 1);
					}
				}
				else
					traceLog("restorePurchase", id, status ? 1 : 0);
			}

			if (BillingHelper.purchaseConstCurrent == 237)
			{
				// The constant added by update1 depends on whether the value equals 237; a value
				// of 30 takes the 0xBA9B3 branch.
				update1(id, status, 0xBA9B2, count);
			}
			else
			{
				update1(id, status, 0xBA9B3, count);
			}
		}
	}
	private static void update1(String id, Boolean status, int const1, boolean count)
	{
		// This relocks the same monitor that doUpdatePurchase already holds, which Java allows on
		// the same thread.
		synchronized(SurfaceViewStub.LockObject)
		{
			BillingHelper.purchaseConstCurrent += const1;

			if (!status)
				BillingHelper.purchaseConstCurrent += 10;

			// Continuing the example, 30+764339 (0xBA9B3) gives 764369, which is 2 mod 3 and goes
			// to case 2; a failed status adds 10 for 764379, which is 0 mod 3 and goes to case 0.
			switch (BillingHelper.purchaseConstCurrent % 3)
			{
				case 0:
				{
					j.BillingHelperUpdatePurchase1(id, BillingHelper.purchaseConstCurrent, count);
				} break;
				case 1:
				{
					j.BillingHelperUpdatePurchase2(id, BillingHelper.purchaseConstCurrent, BillingHelper.purchaseConstCurrent - 2, count);
				} break;
				case 2:
				{
					j.BillingHelperUpdatePurchase3(id, BillingHelper.purchaseConstCurrent + 12, BillingHelper.purchaseConstCurrent, count);
				} break;
			}
		}
	}

	public static String getImei()
	{
		String res = "";

		try
		{
			// Reads the ANDROID_ID secure setting rather than a telephony identifier.
			res = Settings.Secure.getString(App.sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

			// A null or empty setting and an exception both end as "", each with its own log
			// event.
			if (res == null || res.length() == 0)
			{
				res = "";
				traceLog("imei is null", android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE, 0);
			}
		}
		catch (Exception e)
		{
			res = "";
			traceLog("failedGetImei", android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE, 0);
			error("Failed get imei", e);
		}

		return res;
	}

	public static void reportBuy()
	{
		// The toast is posted to the UI thread, so both toast methods may be called from any
		// thread.
		App.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(App.sActivity, "Your purchase was successfull", Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void alreadyOwned()
	{
		App.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(App.sActivity, "You already own this item", Toast.LENGTH_LONG).show();
			}
		});
	}
}
