package apps.com.lucren.soccerlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.activity.IntroActivity;
import apps.com.lucren.soccerlibrary.activity.SoccerMainActivity;
import apps.com.lucren.soccerlibrary.activity.SplashActivity;
import apps.com.lucren.soccerlibrary.database.databaseHelper;
import apps.com.lucren.soccerlibrary.utils.Utils;

import com.sun.net.httpserver.HttpServer;

import hotchemi.android.rate.AppRate;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launches the app as Android does and serves the test's own bodies at the URLs of the app's
 * strings, from an HTTP server on 127.0.0.1 in this process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The server thread reads this map while the test thread writes it.
     */
    protected final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /**
     * Guarded by its own lock, since the server thread adds to it.
     */
    protected final List<String> requests = new ArrayList<>();
    private HttpServer server;

    @Before
    public void startServerAndResetSingletons() throws Exception {
        // Static singletons outlive a test's application; the snackbar queue is one of them.
        for (Field instance : new Field[] {Utils.class.getDeclaredField("instance"),
                databaseHelper.class.getDeclaredField("instance"), AppRate.class.getDeclaredField("singleton"),
                Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")}) {
            // The fields are private and static, so the receiver is null. Each getInstance then
            // builds a new one for this test's application.
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The port is fixed because the app's strings point at it, so only one server can run at a
        // time. Backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(path);
            }
            byte[] body = bodies.get(path);
            // Unknown paths answer 404 with no body (-1) but are still recorded in requests.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A zero delay frees the port at once for the next test's server.
        server.stop(0);
    }

    protected void serve(String path, String body) {
        bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    protected boolean requested(String path) {
        synchronized (requests) {
            return requests.contains(path);
        }
    }

    /** SplashActivity, then the IntroActivity it starts, then the SoccerMainActivity that starts. */
    public static SoccerMainActivity launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric records the started intent but does not launch it, so each step is built by
        // hand.
        Intent intro = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(IntroActivity.class, intro).setup();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SoccerMainActivity activity = Robolectric.buildActivity(SoccerMainActivity.class, main).setup().get();
        idle();
        return activity;
    }

    /** Taps a drawer entry and runs its transaction; the callers wait for the rows they need. */
    public static void openFromDrawer(SoccerMainActivity activity, int position) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(position);
        // The transaction is queued by commit; running it now gives the new fragment its view.
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    /** Presses Back and lets the screen that it shows again load. */
    public static void pressBack(SoccerMainActivity activity) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    /** Runs the main looper, where the AsyncTasks post their results, until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        // Gives up after 10 seconds with an AssertionError. The looper runs at least once, even
        // when the condition already holds.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                // idle runs only what is already posted, so the sleep gives worker threads time to
                // post more.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** Lets the background tasks that are running end, then runs what they posted. */
    protected static void idle() {
        // This always waits the full 300 ms, even when nothing is running.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of a RecyclerView's rows, laid out at a phone's size. */
    protected static List<String> rowTexts(RecyclerView list) {
        View root = list.getRootView();
        // Rows become children only once laid out, and only those that fit 1080 by 1920. The
        // result is the rows on screen, not all adapter items.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    /** The visible text of a view and its children, joined by " | ". */
    public static String texts(View view) {
        // A hidden view and all its children add nothing.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty())
                    out.append(out.length() > 0 ? " | " : "").append(text);
            }
        }
        return out.toString();
    }
}
