package android.app.wallpaper;

/**
 * Stand-in: Robolectric 4.18's ShadowWallpaperManager names this SDK 36 type in a signature, and
 * WallpaperManager cannot load under the SDK 35 runtime without it (robolectric issue 11520).
 */
public final class WallpaperDescription {
}
