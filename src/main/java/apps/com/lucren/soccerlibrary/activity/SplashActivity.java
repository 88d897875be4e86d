/*
 * Immediately launches IntroActivity and finishes itself, so this screen never remains on the back
 * stack.
 */
package apps.com.lucren.soccerlibrary.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, IntroActivity.class));
        finish();
    }



}
