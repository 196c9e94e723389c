/*
 * Opens asset files by folder and name through a statically held AssetManager.
 */
package com.fennorix.platform.resource;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the game's files from the app's assets, which the Entry hands over when it starts.
 */
public final class ResourceLoader {
	private static AssetManager assets;

	public static void setAssets(AssetManager assetManager) {
		assets = assetManager;
	}

	public static InputStream openStream(String dir, String name) throws IOException {
		// The names are joined as given, so dir needs its trailing slash: "configs/" and "a.xml"
		// open "configs/a.xml". Before setAssets this throws NullPointerException.
		return assets.open(dir + name);
	}
}
