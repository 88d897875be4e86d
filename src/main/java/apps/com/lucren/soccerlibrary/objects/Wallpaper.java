/*
 * Holds one wallpaper's drawable resource id, as WallpaperFragment creates it.
 */
package apps.com.lucren.soccerlibrary.objects;

public class Wallpaper {
    public int wallpaperId;

    public Wallpaper(int wallpaperId) {
        this.wallpaperId = wallpaperId;
    }
}
