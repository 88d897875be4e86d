/*
 * Tests the next-match screen against served match and live-score bodies. launchWithMatches
 * registers both bodies, launches the activity and waits until both paths have been requested.
 * Only then does it assert on the cards, the stored DbMatch rows, and the visibility of the
 * noMatches, preparingData and livescore_card views. The refresh button, button2, repeats the
 * fetch. A card's flip, share and reminder buttons are followed through to the scheduled alarm and
 * the posted notification. Each match is a JSON array of date, competition, home team and away
 * team.
 */
package apps.com.lucren.soccerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.activity.SoccerMainActivity;
import apps.com.lucren.soccerlibrary.activity.SplashActivity;
import apps.com.lucren.soccerlibrary.database.DbMatch;
import apps.com.lucren.soccerlibrary.database.databaseHelper;
import apps.com.lucren.soccerlibrary.utils.Utils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NextMatchTest extends AppTestBase {

    private SoccerMainActivity activity;

    private RecyclerView cards() {
        return activity.findViewById(R.id.my_recycler_view);
    }

    /**
     * Serving has to come before launch, since the activity fetches both paths at start. After the
     * requests are seen, idle() runs the queued work so the answers are stored and drawn before
     * the caller asserts.
     */
    private SoccerMainActivity launchWithMatches(String matches, String liveScore) {
        serve("/nextmatches.json", matches);
        serve("/livescore.txt", liveScore);
        activity = launch();
        idleUntil(() -> requested("/livescore.txt") && requested("/nextmatches.json"));
        idle();
        return activity;
    }

    @Test
    public void matchesFromTheServerAreStoredAndShownWithTheirCrests() {
        launchWithMatches("[[\"20/12/2026 20:45\",\"League\",\"Northbridge FC\",\"Nowhere Town\"],"
                + "[\"27/12/2026 18:00\",\"Cup\",\"Hawthorne FC\",\"Northbridge FC\"]]", "null");

        // Each card lists the home team, the x separator, the away team, the date and the
        // competition, in that order.
        assertEquals(Arrays.asList("Northbridge FC | x | Nowhere Town | 20/12/2026 20:45 | League",
                "Hawthorne FC | x | Northbridge FC | 27/12/2026 18:00 | Cup"), rowTexts(cards()));
        List<DbMatch> stored = databaseHelper.getInstance(activity).getAllMatches();
        // A known team name gets its own crest drawable, and an unknown one falls back to noclub.
        assertEquals(R.drawable.team01, stored.get(0).imgTeamHome);
        assertEquals(R.drawable.noclub, stored.get(0).imgTeamAway);
        assertEquals(R.drawable.team25, stored.get(1).imgTeamHome);
        assertEquals(View.GONE, activity.findViewById(R.id.noMatches).getVisibility());
    }

    @Test
    public void anEmptyArrayShowsTheNoMatchesText() {
        launchWithMatches("[]", "null");

        // An empty array stores nothing, shows the empty text and ends the preparing state.
        assertEquals(0, cards().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noMatches).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.preparingData).getVisibility());
    }

    @Test
    public void refreshShowsEachStoredMatchOnceAndAnEmptyAnswerLeavesNoCard() {
        launchWithMatches("[[\"20/12/2026 20:45\",\"League\",\"Northbridge FC\",\"Nowhere Town\"],"
                + "[\"27/12/2026 18:00\",\"Cup\",\"Hawthorne FC\",\"Northbridge FC\"]]", "null");

        // A refresh with the same answer must not add the matches a second time.
        activity.findViewById(R.id.button2).performClick();
        idle();
        assertEquals(2, rowTexts(cards()).size());

        serve("/nextmatches.json", "[]");
        // The Matches sync state is reset before the second click, and the empty answer then
        // clears the list.
        Utils.getInstance().setSyncState("Matches", false);
        activity.findViewById(R.id.button2).performClick();
        idleUntil(() -> activity.findViewById(R.id.noMatches).getVisibility() == View.VISIBLE);
        assertEquals(0, rowTexts(cards()).size());
    }

    @Test
    public void theLiveScoreCardShowsTheScoreAndNullHidesIt() {
        // The live-score body is comma separated: home team, home goals, minute, away goals, away
        // team.
        launchWithMatches("[]", "Northbridge FC,2,67',1,Riverside United\n");

        View card = activity.findViewById(R.id.livescore_card);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Northbridge FC | 2 | 67' | 1 | Riverside United", texts(card));
        // A body read as one line keeps no line break, so the last team is found by its name.
        assertEquals("Riverside United", ((TextView) activity.findViewById(R.id.textViewAway)).getText().toString());

        // A body of null hides the card on the next refresh.
        serve("/livescore.txt", "null");
        activity.findViewById(R.id.button2).performClick();
        idleUntil(() -> activity.findViewById(R.id.livescore_card).getVisibility() == View.GONE);
    }

    @Test
    public void aCardFlipsSharesAndSetsAReminderThatPostsTheNotification() throws Exception {
        launchWithMatches("[[\"20/12/2026 20:45\",\"League\",\"Northbridge FC\",\"Eastport Athletic\"]]", "null");
        rowTexts(cards());
        View row = cards().getChildAt(0);

        // A click starts the flip animation on the cardview. The test then drives it by hand,
        // starting at time 0 and sampling at 700 ms, past the swap point, so the back face is
        // shown.
        row.performClick();
        View cardView = row.findViewById(R.id.cardview);
        cardView.getAnimation().initialize(400, 200, 400, 200);
        cardView.getAnimation().setStartTime(0);
        cardView.getAnimation().getTransformation(700, new Transformation());
        assertEquals(View.GONE, row.findViewById(R.id.cardface).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.cardback).getVisibility());

        row.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is home x away, then a newline, then the date and time.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Northbridge FC x Eastport Athletic\n 20/12/2026 20:45"));

        row.findViewById(R.id.notify).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm fires at local midnight at the start of the match day, not at kick-off.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 20).getTimeInMillis(), alarm.triggerAtTime);
        assertEquals("Reminder set for the Northbridge FC x Eastport Athletic match", ShadowToast.getTextOfLatestToast());

        // Sending the scheduled PendingIntent plays the alarm, and the notification it posts opens
        // SplashActivity.
        alarm.operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Match reminder", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void remindersForTwoDaysWithTheSameDayPlusMonthAreBothSet() {
        // The two dates swap day and month, so day plus month is 8 for both. Two scheduled alarms
        // show that the second reminder does not replace the first.
        launchWithMatches("[[\"05/03/2027 20:45\",\"League\",\"Northbridge FC\",\"Eastport Athletic\"],"
                + "[\"03/05/2027 18:00\",\"Cup\",\"Hawthorne FC\",\"Northbridge FC\"]]", "null");
        rowTexts(cards());
        cards().getChildAt(0).findViewById(R.id.notify).performClick();
        cards().getChildAt(1).findViewById(R.id.notify).performClick();

        assertEquals(2, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
