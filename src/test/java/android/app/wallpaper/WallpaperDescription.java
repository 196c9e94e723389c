/*
 * Test-only stand-in for an SDK 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in
 * its method signatures; without it, WallpaperManager cannot load on SDK 35.
 */
package android.app.wallpaper;

/**
 * Declares no members; only the class name has to resolve.
 */
public final class WallpaperDescription {
}
