/*
 * Holds one news item: text fields plus raw image bytes, all set together by the constructor.
 * clear() blanks every field so an instance can be refilled, and printDbNewsItem() writes the text
 * fields to the debug log.
 */
package apps.com.lucren.soccerlibrary.database;

import android.util.Log;

public class DbNews {

    public String site;
    public String link;
    public String title;
    public byte[] image;
    public String date;
    public String shrtDescription;
    public String longDescription;

    public DbNews(String site, String link, String title, String date, byte[] image, String shrtDescription, String longDescription) {
        this.site = site;
        this.link = link;
        this.title = title;
        this.date = date;
        this.image = image;
        this.shrtDescription = shrtDescription;
        this.longDescription = longDescription;
    }

    /**
     * Text fields become empty strings rather than null, so later concatenation never shows
     * "null"; only image becomes null.
     */
    public void clear() {
        site = "";
        link = "";
        title = "";
        date = "";
        image = null;
        shrtDescription = "";
        longDescription = "";
    }

    /**
     * The image bytes are left out of the log output.
     */
    public void printDbNewsItem() {
        Log.d("printDbNewsItem", "site = " + site);
        Log.d("printDbNewsItem", "link = " + link);
        Log.d("printDbNewsItem", "title = " + title);
        Log.d("printDbNewsItem", "date = " + date);
        Log.d("printDbNewsItem", "shrtDescription = " + shrtDescription);
        Log.d("printDbNewsItem", "longDescription = " + longDescription);
    }
}
