/*
 * Static helpers: fetching a bitmap over HTTP, creating storage folders, setting the wallpaper,
 * checking installed packages, copying files, and choosing locale-specific comment and document
 * paths. getAppUrl takes its domain from an asset properties file that is kept in urlConfig after
 * the first successful read. getCommentPath stores a fallback language in cachedLanguage only when
 * the device language is not supported.
 */
package com.fennorix.app.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.fennorix.CIL.io.ByteReader;
import com.fennorix.app.entry.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public final class AppUtils {
	/**
	 * The first entry is the fallback for unsupported languages.
	 */
	private static final String[] supportedLanguages = { "en", "zh" };
	
	private static String cachedLanguage;
	/**
	 * Null until getServerDomain has read the config; after that the file is not read again.
	 */
	private static String[] urlConfig;

	private static HashMap cache = new HashMap();

	/**
	 * 下载位图
	 */
	public static Bitmap downloadBitmap(String path) {
		// Returns null on any failure, such as a non-200 status, a network error or data
		// BitmapFactory cannot decode; errors are printed, not thrown.
		Bitmap bitmap = null;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			InputStream stream = null;
			// Any status other than 200 leaves stream null, and the exception thrown below turns
			// into a null result in the catch.
			int code = conn.getResponseCode();
			if (code == 200) {
				stream = conn.getInputStream();
			}
			if (stream == null) {
				throw new RuntimeException("stream is null");
			} else {
				// 把一个流变成一个位图
				bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 得到外部存储器路径
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().toString();
	}
	
	/**
	 * 获取图片路径
	 */
	public static final String getPictureDir(Context context) {
		// Creates carrot under external storage, then a folder named after the package, then
		// picture, one level at a time, and returns the last path even if mkdir fails. carrot
		// already ends in "/", so "/sdcard/carrot//pkg/picture/" is built, and File normalises it
		// to "/sdcard/carrot/pkg/picture".
		StringBuilder sb = new StringBuilder();
		StringBuilder sb1 = new StringBuilder();
		String externalStorage = Environment.getExternalStorageDirectory().toString();

		String carrot = externalStorage + "/carrot/";
		File carrotFile = new File(carrot);
		if (!carrotFile.exists()) {
			carrotFile.mkdir();
		}

		String editionDir = sb1.append(carrot).append("/").append(context.getPackageName()).toString();
		File editionFile = new File(editionDir);
		if (!editionFile.exists()) {
			editionFile.mkdir();
		}

		String dir = sb.append(editionDir).append("/picture/").toString();
		File fileDir = new File(dir);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		return fileDir.toString();
	}

	/**
	 * 设置壁纸
	 */
	public static void setWallpaper(Activity activity, Bitmap bitmap) {
		try {
			// A null or recycled bitmap is skipped quietly, with no toast.
			boolean canSetWallpaper = bitmap != null && !bitmap.isRecycled();
			if (canSetWallpaper) {
				WallpaperManager wm = WallpaperManager.getInstance(activity);
				int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
				int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
				// The screen size is suggested before the bitmap is set; the success toast appears
				// only if setBitmap did not throw.
				wm.suggestDesiredDimensions(screenWidth, screenHeight);
				wm.setBitmap(bitmap);
				Toast.makeText(activity, R.string.set_wallpaper_success, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断包是否被安装
	 */
	public static boolean isPackageInstalled(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			// Only NameNotFoundException, raised for a package that is not installed, gives false;
			// other exceptions are not caught.
			pm.getApplicationInfo(pkgName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * 复制单个文件（仅在外部存储器已挂载时）
	 * 
	 * @param oldFile
	 *            原文件
	 * @param newPathFile
	 *            复制后的文件
	 * @return 是否复制成功
	 */
	public static final boolean copyFile(File oldFile, File newPathFile) {
		try {
			int byteread = 0;
			
			// Copies only while external storage is mounted; otherwise returns false without
			// touching either file, wherever they are.
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				if (!newPathFile.exists()) {
					// 文件不存在时
					newPathFile.createNewFile();
				}
				// Both streams are closed even if a read or write fails; the exception then
				// reaches the outer catch, which returns false.
				try (InputStream inStream = new FileInputStream(oldFile); // 读入原文件
						FileOutputStream fs = new FileOutputStream(newPathFile)) {
					byte[] buffer = new byte[10240];
	
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
					fs.flush();
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 获取应用Url
	 */
	public static final String getAppUrl(Context context) {
		// The domain from getServerDomain followed by a fixed id; if the config cannot be read,
		// the result starts with "error".
		return getServerDomain(context) + "com.carrot.jh48";
	}
	
	/**
	 * 获取AppComment路径
	 */
	public static final String getCommentPath(Context context) {
		// Traces: "en" gives "/comment_en/"; "zh" with country CN gives "zh-rCN" and
		// "/comment_zh-rCN/"; "zh" anywhere else gives "zh-rTW" and "/comment/"; any other
		// language caches "en" and gives "/comment_en/".
		String path = "";
		String language = "";
		if (cachedLanguage == null) {
			String country = "";
			Locale locale = context.getResources().getConfiguration().locale;
			country = locale.getCountry();
			language = locale.getLanguage();
			boolean supported = false;
			for (String supportedLanguage : supportedLanguages) {
				if (language.equals(supportedLanguage)) {
					if (language.equals("zh")) {
						if (country.equals("CN")) {
							language += "-r" + country;
						} else {
							language += "-rTW";
						}
					}
					supported = true;
					break;
				}
			}
			// Only the fallback is cached, so once it is stored, later calls use it without
			// reading the locale again.
			if (!supported) {
				cachedLanguage = supportedLanguages[0];
				// With "en" first in supportedLanguages this line changes nothing; it matters only
				// if the list begins with "zh".
				if (cachedLanguage.equals("zh")) cachedLanguage = "zh-rTW";
				language = cachedLanguage;
			}
		} else {
			language = cachedLanguage;
		}
		
		// Every Chinese variant except zh-rCN uses the folder without a suffix.
		if (language.contains("zh") && !language.equalsIgnoreCase("zh-rCN")) {
			path = "/comment/";
		} else {
			path = "/comment_" + language + "/";
		}
		
		return path;
	}
	
	/**
	 * 是否有谷歌商店
	 */
	public static boolean hasPlayStore(Context context) {
		return isPackageInstalled(context, "com.android.vending");
	}
	
	/**
	 * 获取Doc路径
	 */
	public static String getDocUrl(Context context) {
		String language = "";
		Locale locale = context.getResources().getConfiguration().locale;
		String country = locale.getCountry();
		language = locale.getLanguage();
		if (language.equals("zh")) {
			language += "-r" + country;
		} else {
			language = "default";
		}
		String docPath = "file:///android_asset/doc/" + language;
		return docPath;
	}
	
	/**
	 * Loads the asset config until it has been read once and returns slot 0, or "error" if the file
	 * cannot be opened or read. The file is parsed as Java properties despite its .xml name.
	 */
	private static String getServerDomain(Context context) {
		String domain;
		try {
			// A failed read leaves urlConfig null, so the next call tries the asset again.
			if (urlConfig == null) {
				AssetManager assetManager = context.getResources().getAssets();
				InputStream stream = null;
				try {
					String file = "configs/url.config.xml";
					stream = assetManager.open(file);
				} catch (Exception e) {
					e.printStackTrace();
				}

				byte[] urlXml = null;
				// If the asset could not be opened, stream stays null and the method returns
				// "error" below.
				if (stream != null) {
					ByteReader reader = ByteReader.getInstance();
					urlXml = reader.readBytes(stream);
				}

				if (urlXml == null) {
					return "error";
				}
				
				InputStream in = new ByteArrayInputStream(urlXml);
				Properties p = new Properties();
				// Keys must match exactly; a missing APPSERVERDOMAIN leaves slot 0 null, and that
				// null is kept and returned on every later call.
				p.load(in);
				in.close();
				
				urlConfig = new String[4];
				urlConfig[0] = p.getProperty("APPSERVERDOMAIN");
				urlConfig[1] = p.getProperty("GETGOOGLEPLAYURL");
				urlConfig[2] = p.getProperty("GOOGLEPLAYDEFAULTURL");
				urlConfig[3] = p.getProperty("MSGBOARDLOGINURL");
				p.clear();
			}
			
			domain = urlConfig[0];
		} catch (Exception e) {
			domain = "error";
			e.printStackTrace();
		}
		return domain;
	}
}
