package android.app.wallpaper;

/** Empty: a class of a later SDK that Robolectric 4.18.1's wallpaper shadow names. */
public class WallpaperDescription {
}
