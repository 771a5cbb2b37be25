/* Stand-in, empty: Robolectric's WallpaperManager shadow refers to this class, which the SDK 35
 * android-all jar lacks; without it WallpaperManager.getInstance fails under Robolectric. */
package android.app.wallpaper;

public class WallpaperDescription {
}
