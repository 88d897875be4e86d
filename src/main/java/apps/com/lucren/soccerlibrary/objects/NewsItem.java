/*
 * Holds one news entry for display, with an int image and an optional decoded Bitmap; the three
 * constructors differ only in how that Bitmap arrives.
 */
package apps.com.lucren.soccerlibrary.objects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NewsItem {
    public String title;
    public String site;
    public String date;
    public String fullDescription;
    public String link;
    public int image;
    public Bitmap imageBitmap;

    /**
     * This constructor leaves imageBitmap null.
     */
    public NewsItem(String title, String site, String fullDate, String fullDescription, String link, int image) {

        this.title = title;
        this.site = site;
        this.date = fullDate;
        this.fullDescription = fullDescription;
        this.link = link;
        this.image = image;
    }

    public NewsItem(String title, String site, String fullDate, String fullDescription, String link, int image,
                    Bitmap imageBitmap){

        this.title = title;
        this.site = site;
        this.date = fullDate;
        this.fullDescription = fullDescription;
        this.link = link;
        this.image = image;
        this.imageBitmap = imageBitmap;
    }

    /**
     * Takes the image as encoded bytes and decodes the whole array; a null array leaves
     * imageBitmap null, and decodeByteArray also returns null for bytes it cannot decode.
     */
    public NewsItem(String title, String site, String fullDate, String fullDescription, String link, int image,
                    byte[] imageBitmap){

        this.title = title;
        this.site = site;
        this.date = fullDate;
        this.fullDescription = fullDescription;
        this.link = link;
        this.image = image;
        if (imageBitmap != null) {
            // convert bytearray to bitmap
            this.imageBitmap = BitmapFactory.decodeByteArray(imageBitmap, 0, imageBitmap.length);
        }
    }
}
