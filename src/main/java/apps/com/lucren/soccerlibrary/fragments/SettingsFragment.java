/*
 * Preference screen loaded from R.xml.settings, with three hooks attached in onCreate. Tapping
 * "version" shows a dialog with the app version cut to major.minor. Tapping "privacy_policy" opens
 * a web page in a Custom Tab tinted with the theme's primary color. Changing "theme_pref" restarts
 * the main activity. The hooks work in onCreate because PreferenceFragmentCompat calls
 * onCreatePreferences from super.onCreate, so findPreference already finds the keys.
 */
package apps.com.lucren.soccerlibrary.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.activity.SoccerMainActivity;
import apps.com.lucren.soccerlibrary.utils.Utils;

public class SettingsFragment extends PreferenceFragmentCompat {

    AlertDialog.Builder dialogBuilder;
    Dialog dialog;

    public static SettingsFragment newInstance() {

        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogBuilder = new AlertDialog.Builder(getContext());

        // The version string needs at least two dot-separated numeric parts. For example, "2.5.1"
        // splits into 2, 5 and 1, and the dialog shows "2.5".
        String ver = Utils.getAppVersion(getContext());
        String[] mVersion = ver.split("\\.");
        int majorCode = Integer.parseInt(mVersion[0]);
        int minorCode = Integer.parseInt(mVersion[1]);

        dialogBuilder.setTitle(getResources().getString(R.string.version)).setMessage(majorCode+"."+minorCode);

        // Built once here and shown again on every tap.
        dialog = dialogBuilder.create();

        Preference version = findPreference("version");
        version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                dialog.show();

                return true;
            }

        });

        Preference privacy_policy = findPreference("privacy_policy");
        privacy_policy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The app's name from resources is sent as the app query parameter.
                Uri uri = Uri.parse("http://apps.example/apps/privacy/privacy.php?app=" + getResources().getString(R.string.app_name));
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                Resources.Theme theme = getContext().getTheme();
                TypedValue typedValue = new TypedValue();
                // Reads colorPrimary from the current theme, so typedValue.data holds the color
                // used for the tab's toolbar.
                theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
                builder.setToolbarColor(typedValue.data);
                builder.setStartAnimations(getContext(), R.anim.slide_in_right, R.anim.slide_out_left);
                builder.setExitAnimations(getContext(), android.R.anim.fade_in, android.R.anim.fade_out);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(getContext(), uri);

                return true;
            }

        });

        Preference theme_pref = findPreference("theme_pref");
        theme_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Returning true accepts the new value, while the restart rebuilds the screen.
                openMainActivity();

                return true;
            }
        });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
    }

    /**
     * Starts SoccerMainActivity with the extra "fragment" = "themeChange" and finishes the current
     * activity. The added NO_HISTORY flag keeps the new activity off the back stack once the user
     * leaves it.
     */
    public void openMainActivity(){
        Intent i = new Intent(getActivity(), SoccerMainActivity.class);
        i.putExtra("fragment", "themeChange");
        i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
        getActivity().finish();
    }
}
