/*
 * Runs the app's main screen: it applies the theme saved in preferences, opens the fragment named
 * in the launch intent, and starts background AsyncTasks whose results return on the main thread.
 * One task fetches the latest version string and may offer an update dialog. Another fetches a
 * JSON config and records, for each data set, whether the stored version matches. News sync runs
 * one RetrieveRssFeedTask that starts a NewsSourceSyncTask per configured URL, and a shared
 * counter reloads the news fragment once every source has reported. actionBarMode decides which
 * menu items are shown, and onPause cancels the download tasks.
 */
package apps.com.lucren.soccerlibrary.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.fragments.NewsFragment;
import apps.com.lucren.soccerlibrary.fragments.NextMatchFragment;
import apps.com.lucren.soccerlibrary.providers.rssHandler;
import apps.com.lucren.soccerlibrary.services.SyncNewsService;
import apps.com.lucren.soccerlibrary.utils.Utils;

import com.google.android.material.snackbar.Snackbar;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Depends on the base drawer activity for openFragment, reloadNewsFragment and the action bar
 * hooks it overrides.
 */
public class SoccerMainActivity extends BaseActivityNavigationDrawer {


    //Used to store the fragments
    private NextMatchFragment nextMatchFragment;
    private NewsFragment newsFragment;
    private Context activityContext;

    private String logTag = "SoccerMainActivity";

    /**
     * Kept so that syncNews can cancel the previous round before starting a new one, and so that
     * onPause can cancel it.
     */
    RetrieveRssFeedTask      retrieveRssFeedTask = null;

    // Which set of action bar items is to be shown.
    enum ActionBarMode { Default, News, None }

    /**
     * Static, so the selections outlive a single activity instance. Holds boxed Integer positions
     * into newsSourceNames for the sources enabled in preferences.
     */
    public static ArrayList    newsSourcesItemsSelected = new ArrayList();              // Selected news sources
    /**
     * Holds boxed Integer positions into syncedNewsSourcesToFilter, not into newsSourceNames.
     * Position 1 here is the second enabled source, which differs from newsSourceNames[1] when an
     * earlier source is disabled.
     */
    public static ArrayList    newsFilterItemsSelected = new ArrayList();              // Selected news filter entries
    /**
     * Names of the sources enabled in preferences, in the order of newsSourceNames. It is rebuilt
     * every time the filter dialog is prepared.
     */
    public static ArrayList    syncedNewsSourcesToFilter = new ArrayList();

    // Filled on the retrieval task's thread while onPause reads it on the main thread.
    CopyOnWriteArrayList<NewsSourceSyncTask> newsDownloadTasks = new CopyOnWriteArrayList<>();

    /**
     * Atomic, but only incremented in onPostExecute on the main thread. checkAllNewsSourcesDone
     * resets it to zero once a round completes.
     */
    private AtomicInteger      completedNewsSources = new AtomicInteger(0);

    String appVersion;

    Menu menu;
    Dialog newsSourcesDialog;
    Dialog newsFilterDialog;

    AlertDialog.Builder newsSourcesDialogBuilder;           // News source selection dialog
    AlertDialog.Builder newsFilterDialogBuilder;
    String[]        newsSourceNames;
    String[]        newsSourceUrls;
    /**
     * Set from newsSourceNames in onCreate before either dialog is built. Both dialogs size their
     * arrays from it.
     */
    int             newsSourceCount;                    // Number of news sources

    /**
     * Read only by onCreateOptionsMenu. The three setters change it and then rebuild the menu.
     */
    ActionBarMode   actionBarMode = ActionBarMode.Default;

    private void configureAppRate() {
        // The prompt becomes eligible after 2 days from install and 7 launches, and "later" waits
        // 2 more days. monitor() records this launch before the conditions are checked.
        AppRate.with(this)
                .setInstallDays(2)
                .setLaunchTimes(7)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        // Logs only the index of the button pressed in the rate dialog.
                        Log.d(SoccerMainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Stays "Default" if the preference read throws.
        String theme="Default";

        try {
            theme=Utils.getInstance().getDefaultStringPreferenceVal("theme_pref");
        }
        catch (Throwable t) {
            // When the read fails, writing "Default" lets later reads succeed. A failure of this
            // write is ignored and the theme stays "Default".
            try {
                Utils.getInstance().setDefaultStringPreferenceVal("theme_pref","Default");
            }
            catch (Throwable t2) {
            }
        }

        // Runs before super.onCreate because Android needs the theme set before views are created.
        // A value matching no case makes no setTheme call.
        switch(theme) {
            case "Default":
                setTheme(R.style.AppTheme);
                break;
            case "Red":
                setTheme(R.style.AppRed);
                break;
            case "Blue":
                setTheme(R.style.AppBlue);
                break;
            case "Green":
                setTheme(R.style.AppGreen);
                break;
            case "Yellow":
                setTheme(R.style.AppYellow);
                break;
            case "Dark":
                setTheme(R.style.AppDark);
                break;
            case "Light":
                setTheme(R.style.AppLight);
                break;
        }

        super.onCreate(savedInstanceState);

        Log.d(logTag,"onCreate");

        // Save the context
        activityContext = this;

        // If the intent has no extras, b is null. Each getString below then throws
        // NullPointerException, which is swallowed, so fragment stays "NextMatch" and notification
        // stays false.
        Bundle b = getIntent().getExtras();
        String fragment = "NextMatch";
        boolean notification = false;

        // If extras exist but have no "fragment" key, getString returns null. fragment then
        // becomes null, and the first branch below shows NextMatch without setting a title.
        try { fragment      = b.getString("fragment"); }        catch(Throwable t) { }
        // Any value under "notification", even an empty one, counts as a launch from a
        // notification.
        try { if (b.getString("notification") != null) notification = true; } catch(Throwable t) { }

        // Start the news sync service
        if (!notification) {
            // Skipped for notification launches.
            Intent intent = new Intent(this.getApplicationContext(), SyncNewsService.class);
            getApplicationContext().startService(intent);
        }

        // Returns at once. The version comparison happens later in
        // AppUpdateCheckTask.onPostExecute.
        checkAppUpdate();

        // If sync on startup is on, do it
        if (Utils.getInstance().getDefaultBoolPreferenceVal("sync_on_startup") && !"themeChange".equals(fragment))
            syncAppCfg();

        // Get news source names from resources
        newsSourceNames = getResources().getStringArray(R.array.new_sources_names);
        // Must be set before prepareNewsSourcesDialog and prepareNewsFilterDialog run, since both
        // loop up to this count.
        newsSourceCount=newsSourceNames.length;

        // Set the context in Utils
        Utils.getInstance().setContext(this.getApplicationContext());
        Utils.getInstance().adjustSyncValues();

        // Add any missed news sources and delete any news source no longer in use
        Utils.getInstance().adjustNewsSourcesPrefs();

        // Runs after adjustNewsSourcesPrefs, so both dialogs read the corrected preferences. The
        // sources dialog is built first, but the filter dialog does not depend on it.
        prepareNewsSourcesDialog();             // prepare defaults for dialog
        prepareNewsFilterDialog();

        // Show app rate after app has been used a while
        if (!"themeChange".equals(fragment))
            configureAppRate();
        else
        {
            // Display snack bar indicating theme change
            Utils.showSnackbar(findViewById(R.id.snackbar_layout),"Theme changed to " + theme, Snackbar.LENGTH_SHORT,R.color.color_theme_changed);
        }


        // A recreated activity, or an intent whose "fragment" extra is absent, gets NextMatch with
        // no setTitle call. Any other unmatched name shows no fragment at all.
        if (savedInstanceState != null || fragment == null) {
            nextMatchFragment = NextMatchFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, nextMatchFragment)
                    .commit();
        }
        else if (fragment.equals("News")) {
            setTitle(getString(R.string.NewsFragmentTitle));
            newsFragment = NewsFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, newsFragment)
                    .commit();
        }
        else if (fragment.equals("NextMatch")) {
            setTitle(getString(R.string.NextMatchFragmentTitle));
            nextMatchFragment = NextMatchFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, nextMatchFragment)
                    .commit();
        }
        else if (fragment.equals("themeChange")) {
            setTitle(getString(R.string.NextMatchFragmentTitle));
            nextMatchFragment = NextMatchFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, nextMatchFragment)
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {

        // Kept so the instance holds the current menu. invalidateOptionsMenu calls this method
        // again after each mode change.
        menu = _menu;

        // Get handle to the menu items
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem settingsMenuItem  = menu.findItem(R.id.action_settings);
        MenuItem syncMenuItem      = menu.findItem(R.id.action_sync);
        MenuItem newsSourcesMenuItem   = menu.findItem(R.id.action_newsSources);
        MenuItem newsFilterMenuItem   = menu.findItem(R.id.action_newsFilter);

        // Settings and sync show in both Default and News mode. The news sources item is always
        // hidden and is opened through openNewsSourcesDialog instead. The filter item shows only
        // in News mode.
        if (actionBarMode == ActionBarMode.Default) {
            // Default mode
            settingsMenuItem.setVisible(true);
            syncMenuItem.setVisible(true);
            newsSourcesMenuItem.setVisible(false);
            newsFilterMenuItem.setVisible(false);

        } else if (actionBarMode == ActionBarMode.News) {
            // News mode
            settingsMenuItem.setVisible(true);
            syncMenuItem.setVisible(true);
            newsSourcesMenuItem.setVisible(false);
            newsFilterMenuItem.setVisible(true);

        } else if (actionBarMode == ActionBarMode.None) {
            // None mode
            menu.clear();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_sync) {
            syncAppCfg();
            return true;
        }
        if (itemId == R.id.action_settings) {
            openFragment(7,true);
            return true;
        }
        if (itemId == R.id.action_newsSources) {
            // Both dialogs are created in onCreate, so they exist before any menu item can be
            // tapped.
            newsSourcesDialog.show();
            return true;
        }
        if (itemId == R.id.action_newsFilter) {
            newsFilterDialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        super.onPause();

        // Every task is cancelled with interruption. Tasks are not removed from the list here, and
        // cancel on a finished task has no effect.
        for (int i=0; i<newsDownloadTasks.size();i++) {
            if (newsDownloadTasks.get(i) != null) {
                newsDownloadTasks.get(i).cancel(true);
            }
        }

        // Also stops the outer task, so it does not start more source downloads while paused.
        if (retrieveRssFeedTask != null)
            retrieveRssFeedTask.cancel(true);
    }

    /**
     * Moves startNewsDownloads off the main thread. Any exception, including a malformed URL, is
     * printed and swallowed, so the round ends without notifying anyone. The returned empty string
     * is unused, since onPostExecute does nothing.
     */
    public class RetrieveRssFeedTask extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object... objects) {
            try {
                startNewsDownloads();
            } catch (Throwable t) {
                t.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    /**
     * Expects two arguments in this order: the feed URL, then the source name. The name is
     * returned so that every task, whether it downloads or skips, reaches onPostExecute.
     */
    private class NewsSourceSyncTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object... objects) {

            // Lowers the pool thread's priority so parallel feed downloads compete less with the
            // UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            URL theUrl = (URL) objects[0];
            String newsSource = (String) objects[1];

            rssHandler rssHandler = new rssHandler();

            // Check if user has selected this news source
            if (Utils.getInstance().getNewsSourcePreference(newsSource) == true)
                rssHandler.getRssFeedsPushDB(theUrl,newsSource, activityContext);
            else
                Log.d("SyncNews","Skip " + newsSource + " user request");

            return newsSource;
        }

        @Override
        protected void onPostExecute(String newsSource) {
            // Runs on the main thread. Skipped sources count too, so the total can reach the
            // number of configured sources.
            completedNewsSources.incrementAndGet();
            checkAllNewsSourcesDone();
        }
    }

    @Override
    public void openNewsSourcesDialog() {
        newsSourcesDialog.show();
    }

    public void checkAllNewsSourcesDone() {
        // Completion fires once every source of the round has finished; the counter resets to zero
        // so the next sync round starts fresh.
        if (completedNewsSources.get() >= newsSourceNames.length) {
            completedNewsSources.set(0);
            reloadNewsFragment();
        }
    }

    // Sync news sources
    public void syncNews() {

        // The previous round is cancelled even when there is no network. In that case no new round
        // starts.
        if (retrieveRssFeedTask != null)
            retrieveRssFeedTask.cancel(true);

        if (Utils.getInstance().isNetworkAvailable(this,activityContext)) {
            retrieveRssFeedTask = new RetrieveRssFeedTask();
            retrieveRssFeedTask.execute();
        }
    }

    @Override
    public void syncAction() {
        syncAppCfg();
    }

    public void syncAppCfg() {

        if ( Utils.getInstance().isNetworkAvailable(this,activityContext)) {
            // The config comparison runs on the main thread in onPostExecute after the background
            // fetch.
            new AppConfigSyncTask().execute();
        } else {
            // Notify user no internet connection
            Utils.showSnackbar(findViewById(R.id.snackbar_layout), getString(R.string.no_internet), Snackbar.LENGTH_LONG, R.color.color_error);
            // Marks the app config as not synced when offline.
            Utils.getInstance().setSyncState("appcfg",false);
        }
    }

    // Class to fetch the app config from the server
    class AppConfigSyncTask extends AsyncTask<Object, Void, String> {

        // Perform sync in background thread
        @Override
        protected String doInBackground(Object... objects) {

            // Reference the latest app config version
            String appcfg = "";

            try {
                // The endpoint comes from a string resource. On MalformedURLException the task
                // returns "", which later fails to parse as JSON.
                URL theUrl = new URL(getResources().getString(R.string.appcfg));

                if (theUrl != null) {
                    appcfg = Utils.getInstance().getDataFromServer(theUrl);
                }
            } catch (MalformedURLException m) {
                m.printStackTrace();
            }
            return appcfg;
        }

        // Process the latest data from the server
        @Override
        protected void onPostExecute(String appcfg) {

            try {
                // An empty or invalid response is handled inside checkAppCfgVersions and leaves
                // every sync state unchanged.
                checkAppCfgVersions(appcfg);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Compares each server version with the stored one. On a mismatch it marks that data set
     * unsynced and saves the server version under the matching _tmp key, leaving the main key as
     * it is. For example, "pl":5 against a stored 4 sets Players false and the players tmp key to
     * 5; a stored 5 sets Players true.
     */
    public void checkAppCfgVersions(String _appcfg) throws JSONException {

        JSONObject json = null;

        try {
            // JSONObject.get throws for a missing key, and the (int) cast throws
            // ClassCastException for a non-integer such as 5.0. Both happen before any state is
            // written, and both are caught below.
            json = new JSONObject(_appcfg);

            int players = (int) json.get("pl");         // Total players version for match lineups
            int nextMatch = (int) json.get("nm");         // Next match version
            int results = (int) json.get("rs");         // Results version
            int leagueTable = (int) json.get("lt");         // League table version

            // Get currently synced versions

            // PLAYERS
            if (players != Utils.getInstance().getIntPreferenceVal(getString(R.string.players_cfg_version))){
                // Players version differs from latest version, mark sync as not done
                Utils.getInstance().setSyncState("Players",false);
                // Save the new config version
                Utils.getInstance().setIntPreference(getString(R.string.players_cfg_version_tmp), players);
            } else
                Utils.getInstance().setSyncState("Players",true);

            // NEXT MATCH
            if (nextMatch != Utils.getInstance().getIntPreferenceVal(getString(R.string.next_match_cfg_version))){
                Utils.getInstance().setSyncState("Matches",false);
                // Save the new config version
                Utils.getInstance().setIntPreference(getString(R.string.next_match_cfg_version_tmp), nextMatch);
            } else
                Utils.getInstance().setSyncState("Matches",true);

            // RESULTS
            if (results != Utils.getInstance().getIntPreferenceVal(getString(R.string.results_cfg_version))){
                Utils.getInstance().setSyncState("Results",false);
                // Save the new config version
                Utils.getInstance().setIntPreference(getString(R.string.results_cfg_version_tmp), results);
            } else
                Utils.getInstance().setSyncState("Results",true);

            // LEAGUE TABLE
            if (leagueTable != Utils.getInstance().getIntPreferenceVal(getString(R.string.league_table_cfg_version))){
                Utils.getInstance().setSyncState("Table",false);
                // Save the new config version
                Utils.getInstance().setIntPreference(getString(R.string.league_table_cfg_version_tmp), leagueTable);
            } else
                Utils.getInstance().setSyncState("Table",true);

            // Set new app markers
            Utils.getInstance().setSyncState("appcfg",true);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /*
    * Start a syncNews download for each URL
    */
    private void startNewsDownloads() throws MalformedURLException, XmlPullParserException {
        // All URLs are built before any task starts, so one malformed URL aborts the whole round
        // with nothing started.
        newsSourceUrls = getResources().getStringArray(R.array.new_sources_urls);
        URL[] newsSourceUrlsArray = new URL[newsSourceUrls.length];

        for (int i=0;i<newsSourceUrls.length; i++){
            newsSourceUrlsArray[i] = new URL(newsSourceUrls[i]);
        }

        // Paired with the URL array by index. The two resources must list the same sources in the
        // same order and with equal length.
        String[] newsSourceNamesArray = getResources().getStringArray(R.array.new_sources_names);


        // For each URL, start an asynchronous download
        for (int i=0; i<newsSourceUrlsArray.length; i++) {
            NewsSourceSyncTask ns = new NewsSourceSyncTask();
            // Added before it starts, so onPause can cancel it. Entries from earlier rounds stay
            // in the list.
            newsDownloadTasks.add(ns);
            Log.d("DownloadNews", "i=" + i + " url=" + newsSourceUrlsArray[i] + " site=" + newsSourceNamesArray[i]);
            // Runs on the thread pool so sources download in parallel. A plain execute() would run
            // them one after another on the serial executor.
            ns.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,newsSourceUrlsArray[i], newsSourceNamesArray[i]);
        }
    }

    @Override
    public void setNewsActionBar() {
        actionBarMode = ActionBarMode.News;
        // Makes the system call onCreateOptionsMenu again, which applies the new mode.
        invalidateOptionsMenu();
    }

    @Override
    public void setDefaultActionBar() {
        actionBarMode = ActionBarMode.Default;
        invalidateOptionsMenu();
    }

    @Override
    public void clearActionBar() {
        actionBarMode = ActionBarMode.None;
        invalidateOptionsMenu();
    }

    /**
     * Rebuilds the filter dialog from current preferences. Each enabled source starts checked, and
     * the selection is reset to all of them.
     */
    private void prepareNewsFilterDialog() {
        Log.d("NewsFilter","prepareNewsFilterDialog");

        syncedNewsSourcesToFilter.clear();

        for(int i=0; i< newsSourceCount; i++) {
            if (Utils.getInstance().getNewsSourcePreference(newsSourceNames[i]) == true) {
                syncedNewsSourcesToFilter.add(newsSourceNames[i]);
            }
        }

        String[] items = new String[syncedNewsSourcesToFilter.size()];
        boolean[] checkedItems = new boolean[syncedNewsSourcesToFilter.size()];

        newsFilterItemsSelected.clear();

        for (int i=0;i<syncedNewsSourcesToFilter.size();i++) {
            checkedItems[i] = true;
            // Stores the position as a boxed Integer, matching what the click listener adds and
            // removes.
            newsFilterItemsSelected.add(i);
            items[i] = syncedNewsSourcesToFilter.get(i).toString();
            Log.d("FilterNews", "Adding " + i + " site = " + syncedNewsSourcesToFilter.get(i));
        }

        newsFilterDialogBuilder = new AlertDialog.Builder(this);                 // Create news filter AlertDialog
        newsFilterDialogBuilder.setTitle(R.string.filter_news_sources);

        newsFilterDialogBuilder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which, boolean b) {

                if (b) {
                    newsFilterItemsSelected.add(which);
                } else if (newsFilterItemsSelected.contains(which)) {
                    newsFilterItemsSelected.remove(Integer.valueOf(which));
                }
            }
        }).setPositiveButton(getResources().getString(R.string.filter), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // User wants to filter on the selected sources
                openFragment(4,true);
            }
        }).setNeutralButton(getResources().getString(R.string.see_all), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // User wants to see all sources
                prepareNewsFilterDialog();
                openFragment(4,true);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        newsFilterDialog = newsFilterDialogBuilder.create();
    }

    private void prepareNewsSourcesDialog() {

        Log.d("NewsSourcesz","prepareNewsSourcesDialog");

        // Indexed like newsSourceNames. Only sources enabled in preferences start checked.
        boolean[] checkedItems = new boolean[newsSourceCount];

        newsSourcesItemsSelected.clear();

        // newsSourceCount = maximum number of sources user could select
        for (int i=0;i<newsSourceCount;i++) {

            // If the news source is enabled in the preferences, add it
            if (Utils.getInstance().getNewsSourcePreference(newsSourceNames[i]))  {
                checkedItems[i] = true;
                newsSourcesItemsSelected.add(i);
            }
        }

        newsSourcesDialogBuilder = new AlertDialog.Builder(this);                 // Create news sources AlertDialog

        newsSourcesDialogBuilder.setTitle(getResources().getString(R.string.select_news_sources));

        // Display the list of news sources for the user to select
        newsSourcesDialogBuilder.setMultiChoiceItems(newsSourceNames, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    newsSourcesItemsSelected.add(which);
                    // The preference is saved on every tick, not on OK, so dismissing the dialog
                    // keeps the changes.
                    Utils.getInstance().setNewsSourcePreference(newsSourceNames[which],true);
                } else if (newsSourcesItemsSelected.contains(which)) {
                    newsSourcesItemsSelected.remove(Integer.valueOf(which));
                    Utils.getInstance().setNewsSourcePreference(newsSourceNames[which],false);
                }
            }
        }).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Rebuilt so the filter dialog lists exactly the sources that are now enabled.
                prepareNewsFilterDialog();
                openFragment(4,true);
            }
        });

        newsSourcesDialog = newsSourcesDialogBuilder.create();

    }

    private void checkAppUpdate() {
        // Set before the task starts, because onPostExecute compares against it.
        appVersion = Utils.getAppVersion(this);

        new AppUpdateCheckTask().execute();
    }

    // Check the server for the latest app version
    private class AppUpdateCheckTask extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPostExecute(String playstoreAppVersion) {
            // doInBackground returns "" on failure, never null. "".split yields [""], so parseInt
            // throws NumberFormatException, which is caught, and no dialog shows.
            if(playstoreAppVersion!=null) {
                try {
                    //Checks if app is in its most updated version
                    Log.d("AppUpdate","App version = " + appVersion + "  Latest version = " + playstoreAppVersion);

                    // Pull out the version from local app
                    String[] currentVersion = appVersion.split("\\.");
                    int currMajor = Integer.parseInt(currentVersion[0]);
                    int currMinor = Integer.parseInt(currentVersion[1]);

                    // Pull out the latest published version
                    String[] latestVersion = playstoreAppVersion.split("\\.");
                    int latestMajor = Integer.parseInt(latestVersion[0]);
                    int latestMinor = Integer.parseInt(latestVersion[1]);

                    Log.d("AppUpdate","currMajor = " + currMajor + "  currMinor = " + currMinor);
                    Log.d("AppUpdate","latestMajor = " + latestMajor + "  latestMinor = " + latestMinor);

                    // Compares only the first two dot-separated parts. App "1.4" against latest
                    // "1.6" is older, because majors match and 4 < 6; "2.0" against "1.9" is not.
                    if ((currMajor < latestMajor) || ((currMajor == latestMajor) && (currMinor < latestMinor))) {
                        // Device app version is older than the latest version, check if it was already ignored
                        if (Utils.getInstance().getIntPreferenceVal(getString(R.string.pref_AppMajorVerIgnored)) < latestMajor
                                ||
                           (Utils.getInstance().getIntPreferenceVal(getString(R.string.pref_AppMajorVerIgnored)) == latestMajor &&
                            Utils.getInstance().getIntPreferenceVal(getString(R.string.pref_AppMinorVerIgnored)) < latestMinor)) {
                            // Ask user if he wants to update
                            if(!isFinishing()) {
                                showUpdateDialog(latestMajor, latestMinor);
                            }
                        }


                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            super.onPostExecute(playstoreAppVersion);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {

            String newVersion = "";
            try {
                URL theUrl = new URL(getResources().getString(R.string.appLatestVersionUrl));

                if (theUrl != null) {
                    newVersion = Utils.getInstance().getDataFromServer(theUrl);
                }
            } catch (MalformedURLException m) {
                m.printStackTrace();
            }

            return newVersion;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick Update or Ignore. Ignore stores this
     * major/minor pair, which the version check later compares against.
     */
    private void showUpdateDialog(final int majorVersion, final int minorVersion) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.a_new_update_available);
        alertDialogBuilder.setMessage(R.string.please_update_app);
        alertDialogBuilder.setPositiveButton(R.string.update,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Tries the store app's market: URI first. It falls back to the web
                            // page when no activity handles that scheme.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activityContext.getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activityContext.getPackageName())));
                        }

                        // Close dialog
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.setNegativeButton(R.string.ignore,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Save the version ignored by user
                        Utils.getInstance().setIntPreference(getString(R.string.pref_AppMajorVerIgnored),majorVersion);
                        Utils.getInstance().setIntPreference(getString(R.string.pref_AppMinorVerIgnored),minorVersion);

                    }
                });

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.show();
    }

}
