/*
 * Tests SyncNewsService without launching the app. The service fetches an RSS feed and an Atom
 * feed from the local server into the database and schedules an alarm. Firing that alarm posts a
 * notification whose intent opens SoccerMainActivity on the News screen. A second test checks that
 * destroying the service cancels its Timer.
 */
package apps.com.lucren.soccerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import apps.com.lucren.soccerlibrary.activity.SoccerMainActivity;
import apps.com.lucren.soccerlibrary.database.databaseHelper;
import apps.com.lucren.soccerlibrary.fragments.NewsFragment;
import apps.com.lucren.soccerlibrary.services.SyncNewsService;
import apps.com.lucren.soccerlibrary.utils.Utils;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class BackgroundSyncTest extends AppTestBase {

    @Test
    public void theServiceFetchesTheFeedsAndItsAlarmPostsANotificationThatOpensNews() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // launch() is not used here, so Utils gets its context directly; in the app, IntroActivity
        // does this.
        Utils.getInstance().setContext(app);
        Utils.getInstance().adjustNewsSourcesPrefs();
        // Each feed carries one item, an RSS item and an Atom entry, so two stored rows are
        // expected in all.
        serve("/news-rss.xml", "<rss><channel><item><title>Derby won</title><link>http://127.0.0.1:8765/d</link>"
                + "<description>Won</description></item></channel></rss>");
        serve("/news-atom.xml", "<feed><entry><title>Cup draw</title><link href=\"http://127.0.0.1:8765/c\" type=\"text/html\"/>"
                + "<content>Draw</content></entry></feed>");

        Robolectric.buildService(SyncNewsService.class).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Waits for both feed requests and the scheduled alarm. The idle that follows lets the
        // posted database writes finish.
        idleUntil(() -> requested("/news-atom.xml") && requested("/news-rss.xml") && alarms.peekNextScheduledAlarm() != null);
        idle();
        // Both feed formats end up in the rows that getNews("ALL") returns.
        assertEquals(2, databaseHelper.getInstance(app).getNews("ALL").size());

        // Sends the alarm's PendingIntent directly, as the system would when the alarm is due.
        alarms.peekNextScheduledAlarm().operation.send();
        idle();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("News updated", posted.extras.getString(Notification.EXTRA_TITLE));
        // The intent saved in the notification's PendingIntent, the one a tap would send.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SoccerMainActivity.class.getName(), open.getComponent().getClassName());

        // Building the activity from that intent must show NewsFragment rather than the default
        // first screen.
        SoccerMainActivity activity = Robolectric.buildActivity(SoccerMainActivity.class, open).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewsFragment);
        // Opening from the notification starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void destroyingTheServiceStopsItsTimer() throws Exception {
        SyncNewsService service = Robolectric.buildService(SyncNewsService.class).create().destroy().get();
        // Reflection reaches the private timer field.
        Field syncTimer = SyncNewsService.class.getDeclaredField("syncTimer");
        syncTimer.setAccessible(true);
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so this shows
        // that destroy cancelled it.
        assertThrows(IllegalStateException.class, () -> ((Timer) syncTimer.get(service)).schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
