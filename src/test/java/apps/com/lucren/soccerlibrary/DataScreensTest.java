/*
 * Tests the data screens end to end: served JSON is downloaded, stored through databaseHelper and
 * shown as RecyclerView cards, which rowTexts reads back as " | "-joined strings. The open helper
 * launches the app, taps a drawer position and waits for a row count. It leaves the activity in a
 * shared field that list() and the later asserts read. The tests cover card content, flips and
 * sharing, the back stack, the table's top colours, empty and failed downloads, pausing during a
 * first download, and recycled rows.
 */
package apps.com.lucren.soccerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import apps.com.lucren.soccerlibrary.activity.SoccerMainActivity;
import apps.com.lucren.soccerlibrary.animation.FlipAnimation;
import apps.com.lucren.soccerlibrary.database.databaseHelper;
import apps.com.lucren.soccerlibrary.utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Results, League table, Squad and Trophies: server JSON to database to cards. */
public class DataScreensTest extends AppTestBase {

    /**
     * Set by open() or by a test's own launch(); list() reads from it.
     */
    private SoccerMainActivity activity;

    /**
     * position is the drawer entry; rows is the item count to wait for, and idleUntil fails after
     * ten seconds if that count never appears.
     */
    private List<String> open(int position, int rows) {
        activity = launch();
        openFromDrawer(activity, position);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == rows);
        return rowTexts(list);
    }

    @Test
    public void resultsShowBothScoresAndPenaltiesFlipAndShare() {
        // The second score, "1-1/p.4-3", is expected to show as a 1-1 score plus a "Penalties:
        // 4-3" line.
        serve("/results.json", "[[\"06/12/2026 20:45\",\"League\",\"Northbridge FC\",\"2-1\",\"Southgate City\"],"
                + "[\"29/11/2026 18:00\",\"Cup\",\"Harbor Town\",\"1-1/p.4-3\",\"Northbridge FC\"]]");

        assertEquals(Arrays.asList("Northbridge FC | 2 | - | 1 | Southgate City | 06/12/2026 20:45 | League",
                "Harbor Town | 1 | - | 1 | Northbridge FC | Penalties: 4-3 | 29/11/2026 18:00 | Cup"), open(1, 2));
        // The title comes from drawerItems[1].
        assertEquals("Results", activity.getTitle().toString());

        View row = ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getChildAt(0);
        // Tapping a card starts a FlipAnimation on its cardview.
        row.performClick();
        assertTrue(row.findViewById(R.id.cardview).getAnimation() instanceof FlipAnimation);
        row.findViewById(R.id.share).performClick();
        // The share button starts an activity whose text begins with the teams and score, then the
        // date.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Northbridge FC 2-1 Southgate City\n 06/12/2026 20:45"));
    }

    @Test
    public void backToAListScreenShowsItsRowsOnce() {
        serve("/results.json", "[[\"06/12/2026 20:45\",\"League\",\"Northbridge FC\",\"2-1\",\"Southgate City\"]]");
        serve("/players.json", "[[\"Luis Moreno\",\"4\",\"CB\",\"27\",\"5000000\",\"1.86\",\"Right\",\"2023\",\"2028\"]]");
        serve("/trophies.json", "[[\"League titles\",\"5\",\"1954, 2019\"]]");
        open(1, 1);
        // Squad, Trophies and Settings are pushed on top of Results. Settings has no list, so the
        // test does not wait for it.
        for (int position : new int[] {3, 5, 7}) {
            openFromDrawer(activity, position);
            if (position != 7)
                idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount() == 1);
        }

        // The three Backs show Trophies, Squad and then Results. Each must show exactly one row,
        // not the stored rows appended again.
        for (int back = 0; back < 3; back++) {
            pressBack(activity);
            assertEquals(1, rowTexts(activity.findViewById(R.id.my_recycler_view)).size());
        }
    }

    @Test
    public void theLeagueTableColoursItsFirstThreeRows() {
        // Four teams: the first three get the top colours.
        serve("/leaguetable.json", "[[\"Northbridge FC\",\"14\",\"10\",\"3\",\"1\",\"31\",\"9\",\"22\",\"33\"],"
                + "[\"Riverside United\",\"14\",\"9\",\"3\",\"2\",\"27\",\"12\",\"15\",\"30\"],"
                + "[\"Eastport Athletic\",\"14\",\"8\",\"4\",\"2\",\"22\",\"13\",\"9\",\"28\"],"
                + "[\"Harbor Town\",\"14\",\"2\",\"3\",\"9\",\"11\",\"27\",\"-16\",\"9\"]]");

        List<String> rows = open(2, 4);
        assertEquals("Northbridge FC | 14 | 10 | 3 | 1 | 31 | 9 | 22 | 33", rows.get(0));
        assertEquals("Harbor Town | 14 | 2 | 3 | 9 | 11 | 27 | -16 | 9", rows.get(3));
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        int[] colours = {R.color.tableTeamFirstBackground, R.color.tableTeamSecondBackground, R.color.tableTeamThirdBackground};
        for (int i = 0; i < 4; i++) {
            // The card's background color, compared with the three table colours.
            int shown = ((CardView) list.getChildAt(i)).getCardBackgroundColor().getDefaultColor();
            // Rows 0 to 2 must use the first, second and third colours in order; row 3 must not
            // use the first.
            if (i < 3)
                assertEquals(activity.getColor(colours[i]), shown);
            else
                assertNotEquals(activity.getColor(colours[0]), shown);
        }
    }

    @Test
    public void anEmptyLeagueTableMarksTheTableUnsyncedAndNotTheResults() {
        // An empty array for the table.
        serve("/leaguetable.json", "[]");
        activity = launch();
        // Both flags start true, so any change in them after the open comes from the table
        // download.
        Utils.getInstance().setSyncState("Table", true);
        Utils.getInstance().setSyncState("Results", true);

        openFromDrawer(activity, 2);
        idleUntil(() -> requested("/leaguetable.json"));
        idle();
        // The empty answer clears "Table" but leaves "Results" as it was.
        assertEquals(false, Utils.getInstance().getSyncState("Table"));
        assertEquals(true, Utils.getInstance().getSyncState("Results"));
    }

    @Test
    public void theSquadSpellsOutPositionsWithAgeAndPrice() {
        serve("/players.json", "[[\"Luis Moreno\",\"4\",\"CB\",\"27\",\"5000000\",\"1.86\",\"Right\",\"2023\",\"2028\"]]");

        // "CB" is spelled out as "Center Back", the age gets " yrs" and the price gets " €".
        assertEquals(Arrays.asList("4 | Luis Moreno | Center Back | 27 yrs | 1.86 | Right | 5000000 € | 2023 | 2028"), open(3, 1));
    }

    @Test
    public void trophiesReplaceStoredTrophiesAndKeepTheSquad() {
        serve("/players.json", "[[\"Luis Moreno\",\"4\",\"CB\",\"27\",\"5000000\",\"1.86\",\"Right\",\"2023\",\"2028\"]]");
        serve("/trophies.json", "[[\"League titles\",\"5\",\"1954, 1961, 1988, 2003, 2019\"],[\"National cups\",\"3\",\"1972, 1999, 2021\"]]");
        open(3, 1);

        openFromDrawer(activity, 5);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("League titles | 5 | 1954, 1961, 1988, 2003, 2019", rowTexts(list).get(0));

        // Clearing the flag and the request log makes the next open download trophies.json again.
        Utils.getInstance().setSyncState("Trophies", false);
        requests.clear();
        openFromDrawer(activity, 5);
        idleUntil(() -> requested("/trophies.json"));
        idle();
        databaseHelper db = databaseHelper.getInstance(activity);
        // The second download replaces the two stored trophies rather than adding to them, and the
        // one stored player stays.
        assertEquals(2, db.getAllTrophies().size());
        assertEquals(1, db.getAllPlayers().size());
    }

    /** Drawer position, server path, sync flag and a one-row answer of each data screen. */
    private static final String[][] SCREENS = {
        {"0", "/nextmatches.json", "Matches", "[[\"20/12/2026 20:45\",\"League\",\"Northbridge FC\",\"Eastport Athletic\"]]"},
        {"1", "/results.json", "Results", "[[\"06/12/2026 20:45\",\"League\",\"Northbridge FC\",\"2-1\",\"Southgate City\"]]"},
        {"2", "/leaguetable.json", "Table", "[[\"Northbridge FC\",\"14\",\"10\",\"3\",\"1\",\"31\",\"9\",\"22\",\"33\"]]"},
        {"3", "/players.json", "Players", "[[\"Luis Moreno\",\"4\",\"CB\",\"27\",\"5000000\",\"1.86\",\"Right\",\"2023\",\"2028\"]]"},
        {"5", "/trophies.json", "Trophies", "[[\"League titles\",\"5\",\"1954, 2019\"]]"}};

    /**
     * Reads through the activity field, so it finds the list of the screen shown now.
     */
    private RecyclerView list() {
        return activity.findViewById(R.id.my_recycler_view);
    }

    @Test
    public void aFailedDownloadKeepsTheStoredRowsAndHidesTheLoadingOverlay() {
        // Each screen is first shown with its one-row answer. Then its path answers with text that
        // is not JSON, its flag is cleared and it is opened again.
        for (String[] screen : SCREENS)
            serve(screen[1], screen[3]);
        activity = launch();
        for (String[] screen : SCREENS) {
            openFromDrawer(activity, Integer.parseInt(screen[0]));
            idleUntil(() -> list().getAdapter().getItemCount() == 1);

            // Returned with status 200, so the failure happens when the body is read, not at the
            // HTTP level.
            serve(screen[1], "Service Unavailable");
            Utils.getInstance().setSyncState(screen[2], false);
            requests.clear();
            openFromDrawer(activity, Integer.parseInt(screen[0]));
            idleUntil(() -> requested(screen[1]));
            idle();
            // The path serves as the assert message, so a failure names the screen. The stored row
            // must survive, and the preparingData overlay must be gone.
            assertEquals(screen[1], 1, rowTexts(list()).size());
            assertEquals(screen[1], View.GONE, activity.findViewById(R.id.preparingData).getVisibility());
        }
    }

    @Test
    public void leavingTheAppDuringAFirstDownloadStillFillsTheScreen() {
        for (String[] screen : SCREENS)
            serve(screen[1], screen[3]);
        activity = launch();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Results, League table, Squad and Trophies; Next match, position 0, is not in this loop.
        for (int position : new int[] {1, 2, 3, 5}) {
            shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(position);
            activity.getSupportFragmentManager().executePendingTransactions();
            // Pausing and resuming right after the tap, while the download may still run, must not
            // stop the rows from appearing.
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnResume(activity);
            idleUntil(() -> list().getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void aRecycledTableRowBelowTheTopThreeHasNoTopColour() {
        StringBuilder rows = new StringBuilder();
        // Builds 60 rows: i = 0 starts with "[", and each later row is preceded by ",", giving
        // "[[\"Team 0\",...],[\"Team 1\",...]" before the closing "]".
        for (int i = 0; i < 60; i++)
            rows.append(i > 0 ? "," : "[").append("[\"Team ").append(i).append("\",\"14\",\"1\",\"1\",\"1\",\"1\",\"1\",\"0\",\"9\"]");
        serve("/leaguetable.json", rows + "]");
        open(2, 60);
        // Scrolling far down reuses cards that may have shown rows 0 to 2.
        list().scrollBy(0, 20000);
        // Called for its layout pass, so the children match the scroll position.
        rowTexts(list());

        List<Integer> topColours = Arrays.asList(activity.getColor(R.color.tableTeamFirstBackground),
                activity.getColor(R.color.tableTeamSecondBackground), activity.getColor(R.color.tableTeamThirdBackground));
        for (int i = 0; i < list().getChildCount(); i++) {
            CardView card = (CardView) list().getChildAt(i);
            // Every visible card now shows row 3 or later, and none may keep a top colour.
            assertTrue(list().getChildAdapterPosition(card) >= 3);
            assertFalse(topColours.contains(card.getCardBackgroundColor().getDefaultColor()));
        }
    }
}
