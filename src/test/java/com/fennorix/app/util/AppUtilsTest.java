/*
 * Robolectric tests of AppUtils against a started Entry. They cover URLs and paths by locale,
 * bitmap download from a local HTTP server, wallpaper, installed packages, file copy and the
 * picture folder on external storage. Each test gets a fresh Entry, which is destroyed afterwards.
 */
package com.fennorix.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;

import com.fennorix.app.entry.Entry;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
	private ActivityController<Entry> controller;
	private Entry entry;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(Entry.class).setup();
		entry = controller.get();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
	}

	private Context in(Locale locale) {
		// Copies the Entry's configuration, so changing the locale leaves the activity's own
		// unchanged.
		Configuration config = new Configuration(entry.getResources().getConfiguration());
		config.setLocale(locale);
		// Resources of the returned context resolve for the given locale, so AppUtils picks
		// locale-specific values through it.
		return entry.createConfigurationContext(config);
	}

	@Test
	public void appUrlIsTheConfiguredDomainAndTheAppId() {
		assertEquals("http://localhost:8080/apps/com.carrot.jh48", AppUtils.getAppUrl(entry));
	}

	@Test
	public void commentPathAndDocUrlFollowTheLocale() {
		assertEquals("/comment_en/", AppUtils.getCommentPath(in(Locale.US)));
		assertEquals("file:///android_asset/doc/default", AppUtils.getDocUrl(in(Locale.US)));
		assertEquals("/comment_zh-rCN/", AppUtils.getCommentPath(in(Locale.SIMPLIFIED_CHINESE)));
		assertEquals("file:///android_asset/doc/zh-rCN", AppUtils.getDocUrl(in(Locale.SIMPLIFIED_CHINESE)));
		// Traditional Chinese is the case where the two differ: a comment path with no suffix, but
		// a zh-rTW doc folder.
		assertEquals("/comment/", AppUtils.getCommentPath(in(Locale.TRADITIONAL_CHINESE)));
		assertEquals("file:///android_asset/doc/zh-rTW", AppUtils.getDocUrl(in(Locale.TRADITIONAL_CHINESE)));
		// Last: a language the list lacks falls back to English from then on.
		assertEquals("/comment_en/", AppUtils.getCommentPath(in(Locale.FRANCE)));
		assertEquals("file:///android_asset/doc/default", AppUtils.getDocUrl(in(Locale.FRANCE)));
	}

	@Test
	public void downloadBitmapDecodesAPngAndGivesNullOnAnError() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes a 3 by 2 ARGB bitmap as PNG in memory, so a correct download decodes to those
		// sizes.
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port on the loopback address; the test reads it back
		// below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/wall.png", exchange -> {
			// The content length is the PNG's byte count, so the client reads the whole image.
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			Bitmap bitmap = AppUtils.downloadBitmap(base + "/wall.png");
			assertEquals(3, bitmap.getWidth());
			assertEquals(2, bitmap.getHeight());
			// No handler serves this path, so the server answers 404 and downloadBitmap returns
			// null.
			assertNull(AppUtils.downloadBitmap(base + "/missing.png"));
		} finally {
			// Stopped in finally with no delay, so a failed assert still frees the port.
			server.stop(0);
		}
	}

	@Test
	public void setWallpaperSetsItAndToastsButSkipsNull() {
		// Checked before any toast exists, so a null latest toast proves none was shown.
		AppUtils.setWallpaper(entry, null);
		assertNull(ShadowToast.getLatestToast());

		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		AppUtils.setWallpaper(entry, bitmap);
		// The shadow keeps the bitmap set for the system flag; its width of 4 shows this bitmap
		// reached it.
		Bitmap set = shadowOf(WallpaperManager.getInstance(entry)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(4, set.getWidth());
		assertEquals(entry.getString(com.fennorix.app.entry.R.string.set_wallpaper_success),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playStoreIsFoundOnceInstalled() {
		// Robolectric's package manager starts without the store's package, so both checks fail
		// until it is installed.
		assertFalse(AppUtils.hasPlayStore(entry));
		assertFalse(AppUtils.isPackageInstalled(entry, "com.android.vending"));
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(entry.getPackageManager()).installPackage(store);
		assertTrue(AppUtils.hasPlayStore(entry));
		assertTrue(AppUtils.isPackageInstalled(entry, "com.android.vending"));
	}

	@Test
	public void copyFileReplacesTheTargetOnlyWhenStorageIsMounted() throws Exception {
		File from = new File(entry.getFilesDir(), "from.txt");
		File to = new File(entry.getFilesDir(), "to.txt");
		Files.write(from.toPath(), "new".getBytes());
		// The old content, 13 bytes, is longer than "new", 3 bytes, so a copy that kept the old
		// length would leave trailing bytes and fail the later compare.
		Files.write(to.toPath(), "older content".getBytes());

		// Unmounted storage makes copyFile fail without touching the target.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(AppUtils.copyFile(from, to));
		assertArrayEquals("older content".getBytes(), Files.readAllBytes(to.toPath()));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(AppUtils.copyFile(from, to));
		assertArrayEquals("new".getBytes(), Files.readAllBytes(to.toPath()));
	}

	@Test
	public void pictureDirIsMadeUnderTheExternalStorage() {
		File dir = new File(AppUtils.getPictureDir(entry));
		// getPictureDir creates the folder, not only names it.
		assertTrue(dir.isDirectory());
		// Expected path: external storage path, then "/carrot/", the package name and "/picture",
		// compared as an absolute file.
		assertEquals(new File(AppUtils.getExternalStoragePath() + "/carrot/" + entry.getPackageName() + "/picture"),
				dir.getAbsoluteFile());
	}
}
