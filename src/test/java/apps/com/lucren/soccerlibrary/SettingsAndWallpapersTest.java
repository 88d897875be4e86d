/*
 * Tests the settings screen, the theme switch and the wallpaper screen. Changing the theme
 * finishes the activity and starts a new one with a themeChange extra. The test therefore builds
 * that new activity from the captured intent to read its colour and its snackbar. primaryColour
 * reads colorPrimary from an activity's theme, which is how themes are told apart.
 */
package apps.com.lucren.soccerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import apps.com.lucren.soccerlibrary.activity.SoccerMainActivity;
import apps.com.lucren.soccerlibrary.fragments.SettingsFragment;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingsAndWallpapersTest extends AppTestBase {

    private static int primaryColour(SoccerMainActivity activity) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so value.data holds the colour itself.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void settingsShowTheVersionThePolicyAndChangeTheTheme() {
        SoccerMainActivity activity = launch();
        // Drawer position 7 is Settings.
        openFromDrawer(activity, 7);
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (String key : new String[] {"sync_on_startup", "max_news_items", "delete_old_items"})
            assertNotNull(settings.findPreference(key));

        settings.findPreference("version").performClick();
        AlertDialog version = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1.0", ((TextView) version.findViewById(android.R.id.message)).getText().toString());

        settings.findPreference("privacy_policy").performClick();
        Intent policy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getDataString().startsWith("http://apps.example/apps/privacy/privacy.php?app="));

        int before = primaryColour(activity);
        ListPreference theme = settings.findPreference("theme_pref");
        // Calling the change listener before setValue mirrors what a ListPreference does when the
        // user picks a value.
        if (theme.callChangeListener("Red"))
            theme.setValue("Red");
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("themeChange", restart.getStringExtra("fragment"));
        assertTrue(activity.isFinishing());
        // The restarted activity is built from the captured intent, since the old one is
        // finishing.
        SoccerMainActivity red = Robolectric.buildActivity(SoccerMainActivity.class, restart).setup().get();
        idle();
        assertTrue(primaryColour(red) != before);
        TextView snackbar = red.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Theme changed to Red", snackbar.getText().toString());
    }

    @Test
    public void everyThemeAppliesItsOwnColour() {
        launch();
        Set<Integer> colours = new HashSet<>();
        for (String theme : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.theme_names)) {
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString("theme_pref", theme).commit();
            Intent change = new Intent(RuntimeEnvironment.getApplication(), SoccerMainActivity.class).putExtra("fragment", "themeChange");
            colours.add(primaryColour(Robolectric.buildActivity(SoccerMainActivity.class, change).setup().get()));
        }
        // Seven distinct colours mean no two theme names give the same primary colour.
        assertEquals(7, colours.size());
    }

    @Test
    public void aWallpaperIsSetAfterTheUserSaysYes() {
        SoccerMainActivity activity = launch();
        openFromDrawer(activity, 6);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A stop, restart and start cycle must not fill the list twice, so it still holds 8
        // wallpapers.
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(8, rowTexts(list).size());

        // Clicking a wallpaper opens a confirm dialog, and its positive button sets the system
        // wallpaper.
        list.getChildAt(0).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
