/*
 * Tests the navigation drawer of SoccerMainActivity. Each of the first eight entries must show its
 * fragment, title and action bar mode. Back must restore the previous screen's title and menu.
 * Entries 8 and 9 must open the sources dialog and start the sync. The actionBarMode and menu
 * fields are read straight from the activity.
 */
package apps.com.lucren.soccerlibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import apps.com.lucren.soccerlibrary.AppTestBase;
import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.fragments.LeagueTableFragment;
import apps.com.lucren.soccerlibrary.fragments.NewsFragment;
import apps.com.lucren.soccerlibrary.fragments.NextMatchFragment;
import apps.com.lucren.soccerlibrary.fragments.PlayersFragment;
import apps.com.lucren.soccerlibrary.fragments.ResultsFragment;
import apps.com.lucren.soccerlibrary.fragments.SettingsFragment;
import apps.com.lucren.soccerlibrary.fragments.TitlesFragment;
import apps.com.lucren.soccerlibrary.fragments.WallpaperFragment;
import apps.com.lucren.soccerlibrary.utils.Utils;

import org.junit.Test;

public class DrawerTest extends AppTestBase {

    @Test
    public void eachEntryOpensItsScreenWithItsTitleAndActionBar() {
        SoccerMainActivity activity = launch();
        Class<?>[] screens = {NextMatchFragment.class, ResultsFragment.class, LeagueTableFragment.class,
                PlayersFragment.class, NewsFragment.class, TitlesFragment.class, WallpaperFragment.class, SettingsFragment.class};
        String[] titles = {"Next match", "Results", "League table", "Squad", "News", "Trophies", "Wallpapers", "Settings"};

        // Positions 0 to 7 line up with screens and titles. News, at 4, has its own mode with the
        // filter item, and Settings, at 7, has no mode and an empty menu.
        for (int position = 0; position < screens.length; position++) {
            openFromDrawer(activity, position);
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(screens[position], shown.getClass());
            assertEquals(titles[position], activity.getTitle().toString());
            SoccerMainActivity.ActionBarMode mode = position == 4 ? SoccerMainActivity.ActionBarMode.News
                    : position == 7 ? SoccerMainActivity.ActionBarMode.None : SoccerMainActivity.ActionBarMode.Default;
            assertEquals(mode, activity.actionBarMode);
            if (position == 4)
                assertTrue(activity.menu.findItem(R.id.action_newsFilter).isVisible());
            if (position == 7)
                assertEquals(0, activity.menu.size());
        }
    }

    @Test
    public void backGivesTheScreenShownItsOwnTitleAndActionBarWithoutANewsSync() {
        SoccerMainActivity activity = launch();
        for (int position : new int[] {1, 4, 7})
            openFromDrawer(activity, position);
        // The News sync state and the request log are cleared so that a sync on back would show as
        // a request.
        Utils.getInstance().setSyncState("News", false);
        requests.clear();

        // Back from Settings returns to News with its filter and sync items.
        pressBack(activity);
        assertEquals("News", activity.getTitle().toString());
        assertTrue(activity.menu.findItem(R.id.action_newsFilter).isVisible());
        assertTrue(activity.menu.findItem(R.id.action_sync).isVisible());

        pressBack(activity);
        assertEquals("Results", activity.getTitle().toString());
        // One child in content_frame means the back stack left no stacked screen views.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount());
        assertFalse(activity.menu.findItem(R.id.action_newsFilter).isVisible());
        assertTrue(activity.menu.findItem(R.id.action_settings).isVisible());
        // Neither back step started a news fetch.
        assertFalse(requested("/news-rss.xml"));
    }

    @Test
    public void theNewsSourcesAndSyncEntriesCallTheirHooks() {
        SoccerMainActivity activity = launch();
        ListView drawer = activity.findViewById(R.id.left_drawer);

        // Entry 8 shows the sources dialog without any config request, while entry 9 syncs and so
        // requests appcfg.json.
        shadowOf(drawer).performItemClick(8);
        assertTrue(activity.newsSourcesDialog.isShowing());
        assertFalse(requested("/appcfg.json"));
        shadowOf(drawer).performItemClick(9);
        idleUntil(() -> requested("/appcfg.json"));
    }
}
