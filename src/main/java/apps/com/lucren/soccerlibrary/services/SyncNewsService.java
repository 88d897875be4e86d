/*
 * Runs a periodic news sync inside a started service. onCreate hands the application context to
 * Utils and starts a Timer that fires at once and then every SYNC_INTERVAL. Each tick moves to the
 * main thread and runs RetrieveRssFeedTask, which launches one FeedFetchTask per configured source
 * on the shared thread pool. Each fetch checks the per-site switch in Utils before calling
 * rssHandler.getRssFeedsPushDB. Every finished fetch re-arms one alarm that makes AlarmReceiver
 * post the news notification.
 */
package apps.com.lucren.soccerlibrary.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.providers.rssHandler;
import apps.com.lucren.soccerlibrary.receiver.AlarmReceiver;
import apps.com.lucren.soccerlibrary.utils.Utils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParserException;

public class SyncNewsService extends Service {

    /**
     * 6 × 3,600,000 ms = 21,600,000 ms between sync rounds.
     */
    public static final long SYNC_INTERVAL = AlarmManager.INTERVAL_HOUR * 6;

    /**
     * Set in onCreate and read later by the fetch tasks and scheduleNewsNotification.
     */
    Context serviceContext;

    String[] sourceUrls;

    ArrayList<FeedFetchTask> feedTasks = new ArrayList<FeedFetchTask>();
    RetrieveRssFeedTask feedTask = null;
    /**
     * Created with no Looper argument while the service is built on the main thread, so posted
     * work runs on the main thread.
     */
    private Handler mainHandler = new Handler();
    private Timer syncTimer = null;

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        Log.d("SyncNewsService", "dump");
        super.dump(fd, writer, args);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("SyncNewsService", "onBind");
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("SyncNewsService", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        Log.d("SyncNewsService", "onCreate");
        super.onCreate();

        // FeedFetchTask calls Utils.getNewsSourcePreference, which reads this context, so it must
        // be set before the first timer tick.
        Utils.getInstance().setContext(getApplicationContext());

        serviceContext = this;

        if (syncTimer != null) {
            return;
        }

        // A delay of 0 starts the first sync right away; the Timer runs its tasks on its own
        // thread.
        syncTimer = new Timer();
        syncTimer.scheduleAtFixedRate(new SyncTimerTask(), 0, SYNC_INTERVAL);

    }

    @Override
    public void onDestroy() {
        Log.d("SyncNewsService", "onDestroy");
        // The timer would otherwise go on syncing for a service that is gone.
        if (syncTimer != null)
            syncTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Log.d("SyncNewsService", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d("SyncNewsService", "onRebind");
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SyncNewsService", "onStartCommand");

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and starts a new timer.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("SyncNewsService", "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d("SyncNewsService", "onTrimMemory");
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("SyncNewsService", "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * All URLs are parsed before any task starts, so one malformed entry ends the round with
     * nothing fetched. Names are read by the same index as URLs, so both resource arrays must list
     * the sources in the same order. A shorter names array throws only after the earlier tasks
     * have started.
     */
    private void startNewsFeedTasks() throws MalformedURLException, XmlPullParserException {
        sourceUrls = getResources().getStringArray(R.array.new_sources_urls);
        // Only this round's tasks are kept.
        feedTasks.clear();
        URL[] urls = new URL[sourceUrls.length];

        for (int i = 0; i < sourceUrls.length; i++) {
            urls[i] = new URL(sourceUrls[i]);
        }

        String[] sites = getResources().getStringArray(R.array.new_sources_names);

        for (int i = 0; i < urls.length; i++) {
            FeedFetchTask httpTask = new FeedFetchTask();
            feedTasks.add(httpTask);

            Log.d("SyncNewsService", "i=" + i + " url=" + urls[i] + " site=" + sites[i]);
            // The pool executor lets sources download in parallel rather than one after another on
            // AsyncTask's default serial executor.
            httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls[i], sites[i]);
        }
    }

    class SyncTimerTask extends TimerTask {

        @Override
        public void run() {
            // The Timer thread has no Looper, so posting to mainHandler makes the AsyncTask start
            // from the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("SyncNewsService", "Started sync news");
                    feedTask = new RetrieveRssFeedTask();
                    feedTask.execute();
                }
            });
        }
    }

    /**
     * Every call builds an equal PendingIntent (same receiver, request code 0), so AlarmManager
     * replaces the pending alarm instead of adding one. Example: three sources finishing at 5 s, 8
     * s and 12 s leave a single alarm at 32 s.
     */
    private void scheduleNewsNotification() {
        Context appContext = serviceContext.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        String message = appContext.getString(R.string.readLatestNews);

        Intent notificationIntent = new Intent(appContext, AlarmReceiver.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("title", appContext.getString(R.string.newsUpdated));
        bundle.putSerializable("message", message);

        notificationIntent.putExtra(AlarmReceiver.NOTIFICATION, bundle);

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 20 seconds converts to 20,000 ms; RTC_WAKEUP fires even while the device sleeps.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(20, TimeUnit.SECONDS), pendingIntent);
    }

    public class RetrieveRssFeedTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object... params) {
            try {
                // Failures while reading the source lists are only printed, so the round ends
                // quietly and the timer still fires the next one.
                startNewsFeedTasks();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return "";
        }


        @Override
        protected void onPostExecute(String message) {

        }
    }

    private class FeedFetchTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object... args) {

            // Move this thread to the background. As system_background threads run at a priority lower than default,
            // they are better suited for work which the user is not directly waiting for
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            URL newsSourceURL = (URL) args[0];
            String site = (String) args[1];

            rssHandler feed = new rssHandler();

            // A site with no stored switch reads as off; Utils.adjustNewsSourcesPrefs turns every
            // listed site on at first run.
            if (Utils.getInstance().getNewsSourcePreference(site))
                feed.getRssFeedsPushDB(newsSourceURL, site, serviceContext);
            else
                Log.d("SyncNewsService", "Skip " + site + " user request");

            return site;
        }

        @Override
        protected void onPostExecute(String string) {
            Log.d("SyncNewsService", "Finished sync news");
            // This runs for every source, skipped ones included, so even a round with all sources
            // disabled ends in a notification.
            scheduleNewsNotification();
        }
    }
}
