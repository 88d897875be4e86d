package apps.com.lucren.soccerlibrary.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import apps.com.lucren.soccerlibrary.utils.Utils;

/**
 * Prepares Utils before the main activity reads any preference, then forwards to it and finishes.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The main activity reads the theme preference before it sets the context itself.
        Utils.getInstance().setContext(getApplicationContext());
        // This reads preferences through the context set just above.
        Utils.getInstance().adjustThemesPrefs();

        startActivity(new Intent(this, SoccerMainActivity.class));
        // Finishing keeps this activity out of the task, so Back from the main activity does not
        // return to it.
        finish();
    }
}
