import static apps.com.lucren.soccerlibrary.AppTestBase.launch;
import static apps.com.lucren.soccerlibrary.AppTestBase.openFromDrawer;
import static apps.com.lucren.soccerlibrary.AppTestBase.pressBack;
import static apps.com.lucren.soccerlibrary.AppTestBase.texts;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.activity.SoccerMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not a test: Robolectric hosts the app as Android would. The launcher
 * activity is followed through IntroActivity to SoccerMainActivity, the Next match screen loads
 * from the stand-in server (start.sh starts it) and its cards are printed. Each step given to
 * start.sh is then done and the screen it shows printed; the last is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        SoccerMainActivity activity = launch();
        show(activity);
        // The steps given to start.sh: a drawer position (0 to 9), "refresh" or "back".
        for (String step : System.getProperty("steps", "").split("\\s+")) {
            // Splitting leading whitespace, or the empty default, yields an empty first element.
            if (step.isEmpty())
                continue;
            System.out.println("> " + step);
            if (step.equals("back"))
                pressBack(activity);
            else if (step.equals("refresh"))
                activity.findViewById(R.id.button2).performClick();
            else
                openFromDrawer(activity, Integer.parseInt(step));
            show(activity);
        }

        View screen = activity.getWindow().getDecorView();
        // 822 × 1640 pixels is the configured 411dp × 820dp at xhdpi's factor of two, so the
        // picture covers the whole window.
        Bitmap picture = Bitmap.createBitmap(822, 1640, Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Lets the screen shown load, then prints its title, menu, live score, number of rows and the
     * rows on the screen.
     */
    private static void show(SoccerMainActivity activity) throws Exception {
        RecyclerView cards;
        // At least two seconds, so the live score and the crests land too; at most fifteen. A
        // reload may make the screen's view again, so the list is looked up each time.
        long settled = System.currentTimeMillis() + 2000;
        long end = System.currentTimeMillis() + 15000;
        // Each pass first runs the main looper's queued work, then sleeps so background loads can
        // post results. The wait ends once two seconds have passed and the list has rows or is
        // absent; an empty list keeps it going, up to fifteen seconds.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            cards = activity.findViewById(R.id.my_recycler_view);
        } while (System.currentTimeMillis() < end && (cards != null && cards.getAdapter().getItemCount() == 0
                || System.currentTimeMillis() < settled));
        View screen = activity.getWindow().getDecorView();
        // Exact specs of the same size lay the window out as the qualifiers describe before
        // anything is read or drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(822, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1640, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 822, 1640);

        System.out.println("Screen: " + activity.getTitle());
        // The activity keeps the action bar's menu in a field that only its package reads.
        Field menuField = SoccerMainActivity.class.getDeclaredField("menu");
        menuField.setAccessible(true);
        Menu menu = (Menu) menuField.get(activity);
        StringBuilder items = new StringBuilder();
        // The menu stays null until the options menu has been created, which prints an empty menu
        // line.
        for (int i = 0; menu != null && i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                items.append(items.length() > 0 ? " | " : "").append(menu.getItem(i).getTitle());
        System.out.println("Menu: " + items);
        View liveScore = activity.findViewById(R.id.livescore_card);
        if (liveScore != null)
            System.out.println("Live score: " + texts(liveScore));
        if (cards != null)
            System.out.println("Rows: " + cards.getAdapter().getItemCount() + ", on the screen:");
        for (int i = 0; cards != null && i < cards.getChildCount(); i++)
            System.out.println("Card " + (i + 1) + ": " + texts(cards.getChildAt(i)));
        View loading = activity.findViewById(R.id.preparingData);
        if (loading != null && loading.getVisibility() == View.VISIBLE)
            System.out.println("Loading overlay shown");
        View noMatches = activity.findViewById(R.id.noMatches);
        if (noMatches != null && !texts(noMatches).isEmpty())
            System.out.println("No cards: " + texts(noMatches));
    }
}
