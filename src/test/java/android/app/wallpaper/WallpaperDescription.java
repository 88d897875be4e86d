package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in
 * its methods, which the SDK 35 jar lacks, so WallpaperManager fails to load without it.
 */
public final class WallpaperDescription {
}
