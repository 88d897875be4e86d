/*
 * Downloads an RSS or Atom feed, walks it with a pull parser and writes each item or entry to the
 * database through databaseHelper.addNews, stopping after maxNewsItems items. Fields read inside
 * an item are gathered into one reused DbNews; at the item's closing tag the date is rewritten by
 * parseDate, the short description is cut from the long one, and any image URL is downloaded and
 * stored as PNG bytes. The item limit is fixed once in the constructor.
 */
package apps.com.lucren.soccerlibrary.providers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import apps.com.lucren.soccerlibrary.database.DbNews;
import apps.com.lucren.soccerlibrary.database.databaseHelper;
import apps.com.lucren.soccerlibrary.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class rssHandler {

    private databaseHelper dbHelper;
    /**
     * Fallback limit; when the preference cannot be read the constructor keeps this 5, even though
     * it writes "10" to the preference.
     */
    private int maxNewsItems = 5;
    /**
     * Length in characters at which the long description is cut to form the short one.
     */
    private int maxShortDescriptionLength = 2000;

    /**
     * Any failure reading or converting max_news_items, including a non-numeric value, lands in
     * the catch; the preference is then set to "10", and errors from that write are ignored.
     */
    public rssHandler() {
        try {
            maxNewsItems = Integer.valueOf(Utils.getInstance().getDefaultStringPreferenceVal("max_news_items"));
        } catch (Throwable t) {
            try {
                Utils.getInstance().setDefaultStringPreferenceVal("max_news_items", "10");
            } catch (Throwable t2){
                // do nothing
            }
            t.printStackTrace();
        }

    }

    /**
     * Returns the date as yyyy-MM-dd HH:mm in the device's default time zone, or an empty string
     * if no pattern parses it. parse reads from the start and may leave trailing text unread, so a
     * value with seconds after the minutes still matches the first pattern.
     */
    private String parseDate(String input_date_str, DbNews news) {

        Date now = new Date();
        DateFormat output_df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        String final_date_str = "";
        // Order matters: a format with a zone is tried before the same one without, which would
        // ignore the zone.
        List<String> date_formats = Arrays.asList(
                "yyyy-MM-dd HH:mm",
                "EEE, dd MMM yyyy HH:mm:ss zzz",
                "EEE, dd MMM yyyy HH:mm:ss",
                "EEE, dd M yyyy HH:mm:ss zzz",
                "E, dd M yyyy HH:mm:ss z",
                "yyyy-MM-dd'T'HH:mm"
        );

        // the first format that parses wins
        for (String date_format_str: date_formats) {
            try {
                SimpleDateFormat input_df = new SimpleDateFormat(date_format_str, Locale.ENGLISH);
                // A failed parse throws, and the catch below moves on to the next pattern.
                Date database_format_date = input_df.parse(input_date_str);
                final_date_str = output_df.format(database_format_date);
                break;
            } catch (Throwable e) {
            }
        }

        Log.d("NewsDate", "Final date_str = " + final_date_str);
        return final_date_str;
    }

    public void getRssFeedsPushDB(URL url, String site, Context context) {

        dbHelper = databaseHelper.getInstance(context);
        Log.d("NewsDate", "getRssFeedsPushDB   site = " + site);
        InputStream inputStream = Utils.getInputStream(url);
        XmlPullParserFactory factory = null;
        try{
            // If this fails, factory stays null and the parse block below ends in its catch.
            factory = XmlPullParserFactory.newInstance();
            // With namespaces off, prefixed names stay whole, which is why media:content is
            // matched as one string below.
            factory.setNamespaceAware(false);
        } catch (XmlPullParserException e){
            e.printStackTrace();
        }

        try{
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(inputStream, null);
            int event_type = xpp.getEventType();
            // One object is reused for every item and cleared after each addNews.
            DbNews news = new DbNews("", "", "", "", null, "", "");
            String item = "item";
            String entry = "entry";
            String title = "title";
            String pubDate = "pubDate";
            String published = "published";
            String description = "description";
            String content = "content";
            String image = "image";
            String img_tag = "img";
            String media_content = "media:content";
            String url_name = "url";
            String src = "src";
            String href = "href";
            String link = "link";
            String img = "";
            String desc_media_img_url = "";

            // item_found is true only between an item's start and end tags, so channel-level
            // title, link and description outside items are skipped; image_tag_found marks being
            // inside an image or img element.
            int newsCount = 0;
            boolean item_found = false;
            boolean image_tag_found = false;
            while (event_type != XmlPullParser.END_DOCUMENT) {
                news.site = site;

                if(event_type == XmlPullParser.START_TAG){

                    if(xpp.getName().equalsIgnoreCase(item) || xpp.getName().equalsIgnoreCase(entry)){
                        newsCount++;
                        item_found = true;
                    }else if(xpp.getName().equalsIgnoreCase(title)){
                        if (item_found) {
                            // nextText leaves the parser on the title's end tag and throws if the
                            // element holds child elements, ending the whole parse in the outer
                            // catch.
                            news.title = xpp.nextText();
                        }
                    }else if(xpp.getName().equalsIgnoreCase(media_content)){
                        if (item_found) {
                            String medium = xpp.getAttributeValue(null, "medium");
                            String type = xpp.getAttributeValue(null, "type");
                            // Accepts for example medium="image" or type="image/jpeg"; a later
                            // match in the same item replaces the URL.
                            if ((medium != null && medium.startsWith("image")) || (type != null && type.startsWith("image"))) {
                                desc_media_img_url = xpp.getAttributeValue(null, "url");
                            }
                        }
                    }else if(xpp.getName().equalsIgnoreCase(pubDate) || xpp.getName().equalsIgnoreCase(published)){
                        if (item_found) {
                            news.date = xpp.nextText();
                        }
                    }else if(xpp.getName().equalsIgnoreCase(description) || xpp.getName().equalsIgnoreCase(content)){
                        if (item_found) {
                            news.longDescription = xpp.nextText();
                            // extractDescImg gets the text while it still has its markup, before
                            // the tags are stripped; its result replaces any URL taken from
                            // media:content earlier in the item.
                            desc_media_img_url = Utils.extractDescImg(news.longDescription, url);
                            news.longDescription = Utils.removeHtmlTags(news.longDescription);
                        }
                    }else if(xpp.getName().equalsIgnoreCase(image) || xpp.getName().equalsIgnoreCase(img_tag)){
                        image_tag_found = true;
                    }else if(xpp.getName().equalsIgnoreCase(url_name) || xpp.getName().equalsIgnoreCase(src) || xpp.getName().equalsIgnoreCase(href)){
                        if (item_found && image_tag_found) {
                            // Picks up nested image URLs such as an image element's url child, but
                            // only inside an item.
                            img = xpp.nextText();
                        }
                    }else if(xpp.getName().equalsIgnoreCase(link)){
                        if (item_found) {
                            // Atom links carry the URL in the href attribute with empty text; the
                            // attributes are read here, since nextText moves the parser to END_TAG.
                            // A link without a type is taken as the page's.
                            String link_type = xpp.getAttributeValue(null, "type");
                            String link_href = xpp.getAttributeValue(null, "href");
                            String url_string = xpp.nextText();

                            // For an Atom entry with a type="text/html" link followed by an
                            // image/jpeg enclosure link, both with empty text, the first sets
                            // news.link and the second is skipped.
                            if (!url_string.equals("")) {
                                news.link = url_string;
                            }else {
                                if (link_type == null || link_type.startsWith("text")) {
                                    news.link = link_href;
                                }
                            }
                        }
                    }

                }else if (event_type == XmlPullParser.END_TAG) {
                    if(xpp.getName().equalsIgnoreCase(image) || xpp.getName().equalsIgnoreCase(img_tag)){
                        image_tag_found = false;
                    }else if(xpp.getName().equalsIgnoreCase(item) || xpp.getName().equalsIgnoreCase(entry)){

                        if (!news.date.isEmpty()) {
                            news.date = parseDate(news.date, news);
                        }

                        if (!news.longDescription.isEmpty()){
                            // A 2500-character description keeps its first 2000 characters;
                            // shorter ones are copied whole, and an empty one leaves
                            // shrtDescription untouched.
                            if (news.longDescription.length() > maxShortDescriptionLength) {
                                news.shrtDescription = news.longDescription.substring(0, maxShortDescriptionLength);
                            }else{
                                news.shrtDescription = news.longDescription;
                            }
                        }

                        // an image tag url takes precedence over media/description images
                        if(!img.isEmpty()) {
                            Bitmap bitmap = Utils.getBitmapFromURL(img);
                            if (bitmap != null) {
                                if (bitmap != null) {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // The bitmap is re-encoded as PNG; Bitmap.compress ignores the
                                    // quality value for lossless PNG.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    news.image = stream.toByteArray();
                                }
                            }
                        }else if (!desc_media_img_url.isEmpty()){
                            Bitmap bitmap = Utils.getBitmapFromURL(desc_media_img_url);
                            if (bitmap != null) {
                                if (bitmap != null) {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    news.image = stream.toByteArray();
                                }
                            }
                        }

                        // Items stored before a later failure stay in the database, because the
                        // outer catch only prints the error.
                        dbHelper.addNews(news);

                        news.clear();
                        // newsCount rises at each item's start tag; with a limit of 5 the fifth
                        // item is stored and then the loop ends. A limit of 0 or less never equals
                        // newsCount, which starts at 1, so every item is stored.
                        if(newsCount == maxNewsItems){
                            break;
                        }
                        // Image URLs and item_found are reset so nothing from this item carries
                        // into the next.
                        img = "";
                        desc_media_img_url = "";
                        item_found = false;
                    }
                }
                // After a nextText call the element's end tag is already current, so next() moves
                // past it and the END_TAG branch never sees that tag.
                event_type=xpp.next();
            }
        }catch(Throwable t){
            t.printStackTrace();
        }
        // The feed's stream is closed whether or not it was read to the end.
        try { inputStream.close(); } catch (Throwable t) { }
    }
}
