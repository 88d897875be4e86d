import static apps.com.lucren.soccerlibrary.AppTestBase.launch;
import static apps.com.lucren.soccerlibrary.AppTestBase.texts;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.activity.SoccerMainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not a test: Robolectric hosts the app as Android would. The launcher
 * activity is followed through IntroActivity to SoccerMainActivity, the Next match screen loads
 * from the stand-in server (start.sh starts it), its cards are printed and the screen is saved
 * as target/next-match.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        SoccerMainActivity activity = launch();

        RecyclerView cards = activity.findViewById(R.id.my_recycler_view);
        // At least two seconds, so the live score and the crests land too; at most fifteen.
        long settled = System.currentTimeMillis() + 2000;
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end
                && (cards.getAdapter().getItemCount() == 0 || System.currentTimeMillis() < settled)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(822, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1640, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 822, 1640);

        System.out.println("Screen: " + activity.getTitle());
        System.out.println("Live score: " + texts(activity.findViewById(R.id.livescore_card)));
        for (int i = 0; i < cards.getChildCount(); i++)
            System.out.println("Card " + (i + 1) + ": " + texts(cards.getChildAt(i)));
        if (cards.getChildCount() == 0)
            System.out.println("No cards: " + texts(activity.findViewById(R.id.noMatches)));

        Bitmap picture = Bitmap.createBitmap(822, 1640, Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        File png = new File("target/next-match.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
