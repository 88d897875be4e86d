/*
 * Shared helpers and app-wide state for the library. Static methods clamp ad widths, pull image
 * addresses out of feed HTML and strip markup from it, download text and bitmaps, resize images,
 * convert Parcelables to bytes, and show snackbars and toasts. A lazily created shared instance
 * holds an application context given through setContext. It uses that context to read and write
 * three preference stores: a private file, a file of per-source switches and the default
 * preferences. It also keeps in-memory sync flags per data area, plus first-run routines that seed
 * defaults once behind boolean flags in the private file.
 */
package apps.com.lucren.soccerlibrary.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils extends Application {
    /**
     * Lower and upper bounds applied by adjustNativeWidth.
     */
    private final static int MIN_NATIVE_WIDTH = 280;

    private final static int MAX_NATIVE_WIDTH = 1200;
    /**
     * getInstance creates this object itself rather than the system, so its appContext is only
     * what setContext gave it.
     */
    private static Utils instance;

    /**
     * Every preference method uses this context, so calling one before setContext throws a
     * NullPointerException.
     */
    private Context appContext;
    /**
     * Kept only in memory: they return to these starting values whenever the process restarts, and
     * adjustSyncValues clears them at first run.
     */
    private boolean newsSync = false;
    private boolean appConfigSync = false;
    private boolean matchesSync = true;
    private boolean resultsSync = true;
    private boolean tableSync = true;
    private boolean playersSync = true;
    private boolean trophiesSync = true;
    private boolean statisticsSync = true;

    /**
     * Clamps the requested width to the range 280 to 1200: 1500 becomes 1200, 100 becomes 280 and
     * 500 stays 500.
     */
    public static int adjustNativeWidth(int reqWidth, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int deviceHeight = context.getResources().getDisplayMetrics().heightPixels;

        if (reqWidth > getMaxNativeWidth())
            reqWidth = getMaxNativeWidth();
        else if (reqWidth < getMinNativeWidth())
            reqWidth = getMinNativeWidth();

        return reqWidth;
    }

    public static int getMinNativeWidth() {
        return MIN_NATIVE_WIDTH;
    }

    public static int getMaxNativeWidth() {
        return MAX_NATIVE_WIDTH;
    }

    /**
     * The returned Parcel is rewound to its start and belongs to the caller, who must recycle it;
     * the generic overload does this after reading.
     */
    public static Parcel bytesToParcelable(byte[] param) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(param, 0, param.length);
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * Returns the first image address found in an item's description, or an empty string if none
     * matches. Descriptions from a Google host carry the address in url="…". Other hosts are tried
     * with three patterns in turn: from img src= up to alt=, then a quoted src, then src up to the
     * closing >. Matching is lazy and uses find once, so only the first image counts.
     */
    public static String extractDescImg(String description, URL newsSourceURL) {
        String imageURL = "";

        if (newsSourceURL.getAuthority().contains("google")) {
            Pattern p = Pattern.compile("url=\"(.*?)\"");
            Matcher m = p.matcher(description);
            if (m.find()) {
                imageURL = m.group(1);
            }
        } else {
            Pattern p = Pattern.compile("img src=(.*?)alt=");
            Matcher m = p.matcher(description);
            if (m.find()) {
                imageURL = m.group(1).replaceAll("\"//", "http://").replaceAll("\"", "");
            } else {
                p = Pattern.compile("img src=\"(.*?)\"");
                m = p.matcher(description);
                if (m.find()) {
                    imageURL = m.group(1);
                    // Only a relative address gets the feed's host.
                    if (!imageURL.contains("://") && !imageURL.contains(newsSourceURL.getAuthority()
                            .replaceAll("www.", "")
                            .replaceAll(".com", "")) &&
                            !imageURL.contains("instagram") && !imageURL.contains("fbcdn"))
                        imageURL = "http://" + newsSourceURL.getAuthority() + imageURL;
                } else {
                    p = Pattern.compile("img src=(.*?)>");
                    m = p.matcher(description);
                    if (m.find()) {
                        imageURL = m.group(1);
                        // Applies the same relative-address rule as the quoted case above.
                        if (!imageURL.contains("://") && !imageURL.contains(newsSourceURL.getAuthority()
                                .replaceAll("www.", "")
                                .replaceAll(".com", "")) &&
                                !imageURL.contains("instagram") && !imageURL.contains("fbcdn"))
                            imageURL = "http://" + newsSourceURL.getAuthority() + imageURL;
                    }
                }
            }
        }

        return imageURL;
    }

    /**
     * Reads versionName from the package manager for this app's own package.
     */
    public static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo.versionName;
    }

    /**
     * Returns null for a null URL or on any network or decode failure.
     */
    public static Bitmap getBitmapFromURL(String imageURL) {
        Bitmap myBitmap = null;

        if (imageURL == null)
            return myBitmap;

        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the bytes are not an image, and the caller sees this
            // just like a failed download. The call blocks on the network, so it must run off the
            // main thread.
            myBitmap = BitmapFactory.decodeStream(input);
        } catch (Throwable t) {
            t.printStackTrace();
            Log.d("getBitmapFromURL", "src = " + imageURL + ".");
        } finally {
            // Closes the stream and the connection, whether or not the download ended.
            if (connection != null)
                connection.disconnect();
        }

        return myBitmap;
    }

    /**
     * Returns null on an IOException. The caller owns the returned stream and must close it.
     */
    public static InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Synchronized so two threads calling at the same moment cannot create two instances.
     */
    public static synchronized Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    /**
     * Scales to exactly newWidth by newHeight without keeping the aspect ratio; note that height
     * comes before width in the parameters. Example: a 400×200 bitmap with newHeight 100 and
     * newWidth 200 gets factors 0.5 and 0.5. A null bitmap or any failure gives null.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        int width = 0;
        int height = 0;

        try {
            width = bitmap.getWidth();
            height = bitmap.getHeight();

            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(((float) newWidth / width), ((float) newHeight) / height);

            // "RECREATE" THE NEW BITMAP
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);

            return resizedBitmap;
        } catch (Throwable t) {
            t.printStackTrace();
            Log.d("getResizedBitmap", "src = " + android.R.attr.src + ".");
            return null;
        }
    }

    /**
     * Writes with flags 0 and recycles the Parcel once the bytes are taken. The bytes are read
     * back through a Creator of the same type, as the generic bytesToParcelable does.
     */
    public static byte[] parcelableToBytes(Parcelable param) {
        Parcel parcel = Parcel.obtain();
        param.writeToParcel(parcel, 0);
        byte[] out = parcel.marshall();
        parcel.recycle();
        return out;
    }

    public static <T> T bytesToParcelable(byte[] param, Parcelable.Creator<T> creator) {
        Parcel parcel = bytesToParcelable(param);
        T out = creator.createFromParcel(parcel);
        parcel.recycle();
        return out;
    }

    /**
     * Java's dot does not match line breaks, so the first rule misses a tag split across lines;
     * the second rule catches it by cutting from < to the end of the line. The replaceFirst then
     * drops everything up to the first > still left, which comes from a tag cut at the start of
     * the text. Example: "<p>Hi&nbsp;there</p>" becomes " Hi&nbsp;there ", then " Hi there ", and
     * is returned with its leading and trailing spaces.
     */
    public static String removeHtmlTags(String description) {
        // Order matters: tags are replaced first, then entities, and the final rule collapses the
        // runs of spaces left by earlier replacements. The "[&#8230;]" marker is matched literally.
        String htmlPlainText = description.replaceAll("<(.*?)>", " ")
                .replaceAll("<(.*?)\n", " ")
                .replaceFirst("(.*?)>", " ")
                .replaceAll("&nbsp;", " ")
                .replaceAll("&amp;", " ")
                .replaceAll("&quot;", "\"")
                .replaceAll("&middot;", "·")
                .replaceAll("and more &raquo;", "·")
                .replaceAll("&raquo;", "·")
                .replaceAll("&ndash;", "·")
                .replaceAll("\n", "")
                .replaceAll("\r", "")
                .replaceAll("\t", " ")
                .replaceAll("Goal.com", " ")
                .replaceAll("Full coverage", " ")
                .replaceAll("Video player unavailable(.*)failed", " ")
                .replaceAll("To watch this video content(.*)blocker. Refresh", " ")
                .replaceAll("To watch this video content(.*)blocker.", " ")
                .replaceAll("To watch this video content", " ")
                .replaceAll("To watch this video", " ")
                .replaceAll("&#8221;", " ")
                .replaceAll("&#8211;", " ")
                .replaceAll("\\[&#8230;\\]", " ")
                .replaceAll("&#160;", " ")
                .replaceAll("( )+", " ");

        Html.fromHtml(htmlPlainText).toString();

        return htmlPlainText;
    }

    /**
     * The R here belongs to the material library, so snackbar_text is that library's message view;
     * the app's own resources are named in full elsewhere in this class. background is a drawable
     * or color resource id.
     */
    public static void showSnackbar(View view, String message, int duration, int background) {
        Snackbar snackbar = Snackbar.make(view, message, duration);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);

        // Center text
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        else
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

        // Set Background
        sbView.setBackgroundResource(background);
        snackbar.show();
    }

    public static void showToast(Activity activity, String message, int length) {
        Toast toast = Toast.makeText(activity, message, length);
        toast.show();
    }

    /**
     * Runs once, guarded by the FirstTimeAdjustSources flag in the private file. It seeds the
     * startup-sync, item-count and cleanup defaults in the default preferences, the last two as
     * strings. It also switches on every site in new_sources_names, which FeedFetchTask checks
     * before fetching. It works on the shared instance, so getInstance and setContext must come
     * first.
     */
    public void adjustNewsSourcesPrefs() {
        if (!instance.getBoolPreferenceVal("FirstTimeAdjustSources")) {
            instance.setBoolPreference("FirstTimeAdjustSources", true);
            instance.setDefaultBoolPreferenceVal("sync_on_startup", true);
            instance.setDefaultStringPreferenceVal("max_news_items", "5");
            instance.setDefaultStringPreferenceVal("delete_old_items", "-7 day");

            String[] feedSitesNames = appContext.getResources()
                    .getStringArray(apps.com.lucren.soccerlibrary.R.array.new_sources_names);

            for (String site : feedSitesNames)
                instance.setNewsSourcePreference(site, true);
        }
    }

    /**
     * On first run, clears every sync flag held in memory; appConfigSync already starts false.
     */
    public void adjustSyncValues() {
        if (!instance.getBoolPreferenceVal("FirstTimeIndicator")) {
            instance.setBoolPreference("FirstTimeIndicator", true);
            instance.newsSync = false;
            instance.matchesSync = false;
            instance.resultsSync = false;
            instance.tableSync = false;
            instance.playersSync = false;
            instance.trophiesSync = false;
            instance.statisticsSync = false;
        }
    }

    /**
     * Once only: stores "Default" as the theme in the default preferences and then sets the guard
     * flag in the private file.
     */
    public void adjustThemesPrefs() {
        if (!instance.getBoolPreferenceVal("FirstTimeAdjustTheme")) {
            instance.setDefaultStringPreferenceVal("theme_pref", "Default");
            instance.setBoolPreference("FirstTimeAdjustTheme", true);
        }
    }

    /**
     * Reads the private preference file, where a missing key gives false; the int reader gives -1
     * and the string reader an empty string for an absent key.
     */
    public Boolean getBoolPreferenceVal(String key) {
        SharedPreferences preference = appContext.getSharedPreferences(
                appContext.getString(apps.com.lucren.soccerlibrary.R.string.preference_file), Context.MODE_PRIVATE);
        return preference.getBoolean(key, false);
    }

    /**
     * Returns the body with its lines joined by \n and no trailing break, or an empty string on
     * any failure, so an empty body and a failed request look the same. The call blocks, so it
     * must run off the main thread.
     */
    public String getDataFromServer(URL url) {
        StringBuilder builder = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            // Lines are joined with line breaks; the body does not end with one.
            String separator = "";
            while ((line = reader.readLine()) != null) {
                builder.append(separator).append(line);
                separator = "\n";
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Closes the stream and the connection, whether or not the read ended.
            if (connection != null)
                connection.disconnect();
        }

        return "";
    }

    /**
     * These read the default preferences, which adjustNewsSourcesPrefs and adjustThemesPrefs write
     * to, not the private file.
     */
    public Boolean getDefaultBoolPreferenceVal(String key) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preference.getBoolean(key, false);
    }

    public String getDefaultStringPreferenceVal(String key) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preference.getString(key, "");
    }

    public int getIntPreferenceVal(String key) {
        SharedPreferences preference = appContext.getSharedPreferences(
                appContext.getString(apps.com.lucren.soccerlibrary.R.string.preference_file), Context.MODE_PRIVATE);
        return preference.getInt(key, -1);
    }

    /**
     * Per-site switches live in their own file; an unknown site reads as false and is skipped by
     * SyncNewsService.
     */
    public Boolean getNewsSourcePreference(String site) {
        SharedPreferences preference = appContext.getSharedPreferences(
                appContext.getString(apps.com.lucren.soccerlibrary.R.string.sources_preference_file), Context.MODE_PRIVATE);
        return preference.getBoolean(site, false);
    }

    public String getStringPreferenceVal(String key) {
        SharedPreferences preference = appContext.getSharedPreferences(
                appContext.getString(apps.com.lucren.soccerlibrary.R.string.preference_file), Context.MODE_PRIVATE);
        return preference.getString(key, "");
    }

    /**
     * Any key not listed reports true; setSyncState ignores such keys, so they can never read
     * false.
     */
    public boolean getSyncState(String key) {
        switch (key) {
            case "News":
                return newsSync;
            case "Matches":
                return matchesSync;
            case "Results":
                return resultsSync;
            case "Table":
                return tableSync;
            case "Players":
                return playersSync;
            case "Trophies":
                return trophiesSync;
            case "Statistics":
                return statisticsSync;
            case "appcfg":
                return appConfigSync;
            default:
                return true;
        }
    }

    /**
     * True only when there is an active network that reports itself connected and available.
     */
    public boolean isNetworkAvailable(Activity activity, Context context) {
        boolean networkAvailable = false;
        ConnectivityManager conn = (ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo network = conn.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            if (network.isAvailable()) {
                if (network != null && network.isConnected()) {
                    networkAvailable = true;
                }
            }
        }

        return networkAvailable;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * commit writes synchronously; its success result is ignored here and in the other setters.
     */
    public void setBoolPreference(String key, Boolean value) {
        SharedPreferences preference = appContext.getSharedPreferences(
                appContext.getString(apps.com.lucren.soccerlibrary.R.string.preference_file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();

        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * SyncNewsService passes the application context, which outlives any activity held by the
     * shared instance.
     */
    public void setContext(Context context) {
        this.appContext = context;
    }

    public void setDefaultBoolPreferenceVal(String key, Boolean value) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = preference.edit();

        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setDefaultStringPreferenceVal(String key, String value) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = preference.edit();

        editor.putString(key, value);
        editor.commit();
    }

    public void setIntPreference(String key, int value) {
        SharedPreferences preference = appContext.getSharedPreferences(
                appContext.getString(apps.com.lucren.soccerlibrary.R.string.preference_file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();

        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * The key is a site name as listed in new_sources_names, and it is the same key FeedFetchTask
     * looks up.
     */
    public void setNewsSourcePreference(String key, Boolean toggle) {
        Log.d("NewsSources", "setNewsSourcePreference " + key + " " + toggle);
        SharedPreferences preference = appContext.getSharedPreferences(
                appContext.getString(apps.com.lucren.soccerlibrary.R.string.sources_preference_file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();

        editor.putBoolean(key, toggle);
        editor.commit();
    }

    public void setStringPreference(String key, String value) {
        SharedPreferences preference = appContext.getSharedPreferences(
                appContext.getString(apps.com.lucren.soccerlibrary.R.string.preference_file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();

        editor.putString(key, value);
        editor.commit();
    }

    public void setSyncState(String key, Boolean toggle) {
        switch (key) {
            case "News":
                newsSync = toggle;
                break;
            case "Matches":
                matchesSync = toggle;
                break;
            case "Results":
                resultsSync = toggle;
                break;
            case "Table":
                tableSync = toggle;
                break;
            case "Players":
                playersSync = toggle;
                break;
            case "Trophies":
                trophiesSync = toggle;
                break;
            case "Statistics":
                statisticsSync = toggle;
                break;
            case "appcfg":
                appConfigSync = toggle;
                break;
        }
    }
}
