/*
 * Tests the update check at launch, which compares the served version text with the app's own. A
 * newer version shows a dialog whose buttons either open the store page or record that version as
 * ignored. launchAndGetDialog launches, waits for the version request and returns the showing
 * dialog, or null if none is showing.
 */
package apps.com.lucren.soccerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import apps.com.lucren.soccerlibrary.activity.SoccerMainActivity;
import apps.com.lucren.soccerlibrary.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UpdateCheckTest extends AppTestBase {

    private AlertDialog launchAndGetDialog() {
        // Clearing earlier dialogs keeps a dialog from a previous launch from being returned.
        ShadowDialog.reset();
        activity = launch();
        idleUntil(() -> requested("/version.txt"));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private SoccerMainActivity activity;

    @Test
    public void aNewerVersionAsksToUpdateUntilItIsIgnored() {
        serve("/version.txt", "2.3");

        launchAndGetDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=apps.com.lucren.soccerlibrary", store.getDataString());

        launchAndGetDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Ignoring stores 2.3 split into major 2 and minor 3, and the next launch then asks
        // nothing.
        assertEquals(2, Utils.getInstance().getIntPreferenceVal(activity.getString(R.string.pref_AppMajorVerIgnored)));
        assertEquals(3, Utils.getInstance().getIntPreferenceVal(activity.getString(R.string.pref_AppMinorVerIgnored)));
        // Cleared so the next wait on version.txt sees a new request.
        requests.clear();
        assertNull(launchAndGetDialog());
    }

    @Test
    public void theSameVersionAsksNothing() {
        serve("/version.txt", "1.0");
        assertNull(launchAndGetDialog());
    }
}
