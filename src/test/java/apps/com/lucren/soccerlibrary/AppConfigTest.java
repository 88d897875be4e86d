/*
 * Tests the config version sync that menu Sync, drawer Sync and the app start trigger. Each test
 * launches the app through AppTestBase, serves bodies from the local server, and then checks Utils
 * sync flags, integer preferences and which paths were requested.
 */
package apps.com.lucren.soccerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import apps.com.lucren.soccerlibrary.activity.SoccerMainActivity;
import apps.com.lucren.soccerlibrary.utils.Utils;

import org.junit.Test;

/** The app config sync: menu Sync, drawer Sync and the start. */
public class AppConfigTest extends AppTestBase {

    @Test
    public void aChangedVersionMarksItsScreenUnsyncedAndItsDownloadStoresTheNumber() {
        SoccerMainActivity activity = launch();
        Utils utils = Utils.getInstance();
        // Stores version 1 for all four screens, so in the served config only "nm" (2) differs.
        for (int key : new int[] {R.string.players_cfg_version, R.string.next_match_cfg_version,
                R.string.results_cfg_version, R.string.league_table_cfg_version})
            utils.setIntPreference(activity.getString(key), 1);
        serve("/appcfg.json", "{\"pl\":1,\"nm\":2,\"rs\":1,\"lt\":1}");

        shadowOf(activity).clickMenuItem(R.id.action_sync);
        // The "appcfg" flag marks that the config download has been handled.
        idleUntil(() -> utils.getSyncState("appcfg"));
        // The changed version clears only the Matches flag. The new number waits in the tmp
        // preference rather than in next_match_cfg_version.
        assertFalse(utils.getSyncState("Matches"));
        assertTrue(utils.getSyncState("Players") && utils.getSyncState("Results") && utils.getSyncState("Table"));
        assertEquals(2, utils.getIntPreferenceVal(activity.getString(R.string.next_match_cfg_version_tmp)));

        serve("/nextmatches.json", "[[\"20/12/2026 20:45\",\"League\",\"Northbridge FC\",\"Eastport Athletic\"]]");
        // Position 0 is Next match; with its flag cleared it downloads nextmatches.json, and that
        // download moves 2 into next_match_cfg_version.
        openFromDrawer(activity, 0);
        idleUntil(() -> utils.getSyncState("Matches"));
        assertEquals(2, utils.getIntPreferenceVal(activity.getString(R.string.next_match_cfg_version)));
    }

    @Test
    public void offlineTheDrawerSyncShowsTheNoInternetSnackbar() {
        SoccerMainActivity activity = launch();
        // With no active network the app sees itself as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Position 9 is the drawer's Sync entry.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(9);
        idle();
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No internet connection", snackbar.getText().toString());
        // Offline, the config flag stays false and no config request reaches the server.
        assertFalse(Utils.getInstance().getSyncState("appcfg"));
        assertFalse(requested("/appcfg.json"));
    }

    @Test
    public void theStartSyncsTheConfigOnceSyncOnStartupIsWritten() {
        // The first launch writes the sync_on_startup default but fetches no config; the second
        // launch, with the preference now stored, fetches it.
        launch();
        assertFalse(requested("/appcfg.json"));
        launch();
        assertTrue(requested("/appcfg.json"));
    }
}
