/*
 * Tests the app start through launch(): the first screen and its title, the defaults written on
 * first run, the rate prompt's counters, and an intent whose only extra is "notification" still
 * opening Next match.
 */
package apps.com.lucren.soccerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import apps.com.lucren.soccerlibrary.activity.SoccerMainActivity;
import apps.com.lucren.soccerlibrary.fragments.NextMatchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchShowsNextMatchAndWritesFirstRunDefaults() {
        // Served so that the first screen's download finds its data.
        serve("/nextmatches.json", "[[\"20/12/2026 20:45\",\"League\",\"Northbridge FC\",\"Eastport Athletic\"]]");
        SoccerMainActivity activity = launch();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NextMatchFragment);
        assertEquals("Next match", activity.getTitle().toString());
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(activity);
        // First-run defaults are the "Default" theme, sync_on_startup set to true, and every news
        // source enabled in the sources preference file.
        assertEquals("Default", defaults.getString("theme_pref", ""));
        assertTrue(defaults.getBoolean("sync_on_startup", false));
        for (String source : activity.getResources().getStringArray(R.array.new_sources_names))
            assertTrue(activity.getSharedPreferences(activity.getString(R.string.sources_preference_file), Context.MODE_PRIVATE).getBoolean(source, false));
    }

    @Test
    public void theRatePromptIsSetUpAtStart() {
        // AppRate's own preference file: one launch counts as 1 and stores a positive install
        // date.
        SharedPreferences rate = launch().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        assertEquals(1, rate.getInt("android_rate_launch_times", 0));
        assertTrue(rate.getLong("android_rate_install_date", 0) > 0);
    }

    @Test
    public void extrasWithoutAScreenOpenNextMatch() {
        // The first launch prepares Utils and the preferences; the activity is then built directly
        // from the test intent.
        launch();
        Intent noScreen = new Intent(RuntimeEnvironment.getApplication(), SoccerMainActivity.class).putExtra("notification", "News");
        SoccerMainActivity activity = Robolectric.buildActivity(SoccerMainActivity.class, noScreen).setup().get();

        // The "notification" extra alone does not change the first screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NextMatchFragment);
    }
}
