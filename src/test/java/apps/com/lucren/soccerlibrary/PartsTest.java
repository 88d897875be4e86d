/*
 * Tests standalone helpers without launching the app: the swipe listener, the card flip animation,
 * ResourceCloser.closeSuppressed and the static Utils helpers. swipe feeds one listener a
 * synthetic gesture and returns the callbacks it fired, so each case can be checked as a list. The
 * animation is sampled at chosen times rather than played.
 */
package apps.com.lucren.soccerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;

import apps.com.lucren.soccerlibrary.animation.FlipAnimation;
import apps.com.lucren.soccerlibrary.classes.OnSwipeTouchListener;
import apps.com.lucren.soccerlibrary.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ResourceCloser;

/** The parts offered to callers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {

    /**
     * The gesture goes down at (500, 500), moves halfway, and lifts after millis ms at (500 + dx,
     * 500 + dy). For example, swipe(300, 40, 60) ends at (800, 540) after 60 ms.
     */
    private static List<String> swipe(float dx, float dy, long millis) {
        List<String> seen = new ArrayList<>();
        OnSwipeTouchListener listener = new OnSwipeTouchListener(RuntimeEnvironment.getApplication()) {
            @Override public void onSwipeRight() { seen.add("right"); }
            @Override public void onSwipeLeft() { seen.add("left"); }
            @Override public void onSwipeTop() { seen.add("top"); }
            @Override public void onSwipeBottom() { seen.add("bottom"); }
        };
        View view = new View(RuntimeEnvironment.getApplication());
        long t = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + millis / 2, MotionEvent.ACTION_MOVE, 500 + dx / 2, 500 + dy / 2, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 500 + dx, 500 + dy, 0));
        return seen;
    }

    @Test
    public void aFlingOverBothThresholdsSwipesInItsLongerDirection() {
        // Each swipe goes 300 px along one axis and 40 px along the other, so the longer axis
        // picks the direction.
        assertEquals(List.of("right"), swipe(300, 40, 60));
        assertEquals(List.of("left"), swipe(-300, 40, 60));
        assertEquals(List.of("bottom"), swipe(40, 300, 60));
        assertEquals(List.of("top"), swipe(40, -300, 60));
        // 80 px in 60 ms fires nothing, so the distance or speed threshold lies above that.
        assertEquals(List.of(), swipe(80, 0, 60));
    }

    @Test
    public void flipAnimationSwapsTheFacesAtHalfTimeAndReverses() {
        View front = new View(RuntimeEnvironment.getApplication());
        View back = new View(RuntimeEnvironment.getApplication());
        back.setVisibility(View.GONE);
        FlipAnimation flip = new FlipAnimation(front, back);
        // initialize gives the sizes of the view and its parent, which the rotation works from.
        flip.initialize(100, 100, 100, 100);
        flip.setStartTime(0);
        // At 300 ms the front is still shown, and by 400 ms the faces have swapped.
        flip.getTransformation(300, new Transformation());
        assertEquals(View.VISIBLE, front.getVisibility());
        flip.getTransformation(400, new Transformation());
        assertEquals(View.GONE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());

        // reverse, reset and a new start time replay the flip the other way, so the front shows
        // again.
        flip.reverse();
        flip.reset();
        flip.setStartTime(0);
        flip.getTransformation(700, new Transformation());
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.GONE, back.getVisibility());
    }

    /**
     * Has a close() method but does not implement AutoCloseable, so closeSuppressed must find
     * close some other way.
     */
    public static class Closable {
        boolean closed;
        public void close() { closed = true; }
    }

    @Test
    public void closeSuppressedClosesAndRethrowsTheRightException() {
        Closable reflective = new Closable();
        // With a throwable given and close succeeding, the call closes the object and returns
        // normally.
        ResourceCloser.closeSuppressed(new IllegalStateException(), reflective);
        assertTrue(reflective.closed);

        IOException closeFailure = new IOException("close");
        AutoCloseable failing = () -> { throw closeFailure; };
        IllegalStateException given = new IllegalStateException("given");
        try {
            // When close fails, the given throwable is the one thrown.
            ResourceCloser.closeSuppressed(given, failing);
            fail();
        } catch (Throwable t) {
            assertSame(given, t);
        }
        try {
            // With no throwable given, the failure from close is thrown itself.
            ResourceCloser.closeSuppressed(null, failing);
            fail();
        } catch (Throwable t) {
            assertSame(closeFailure, t);
        }
        try {
            // An object with no close method fails with an AssertionError that says so.
            ResourceCloser.closeSuppressed(null, new Object());
            fail();
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage().contains("does not have a close() method"));
        }
    }

    @Test
    public void utilsHelpers() throws Exception {
        // On the default test screen, widths are clamped to 280 to 1200: 1500 gives 1200, 100
        // gives 280, and 500 stays as it is.
        assertEquals(1200, Utils.adjustNativeWidth(1500, RuntimeEnvironment.getApplication()));
        assertEquals(280, Utils.adjustNativeWidth(100, RuntimeEnvironment.getApplication()));
        assertEquals(500, Utils.adjustNativeWidth(500, RuntimeEnvironment.getApplication()));

        Rect rect = new Rect(1, 2, 3, 4);
        // A Rect written to bytes and read back with its CREATOR equals the original.
        assertEquals(rect, Utils.bytesToParcelable(Utils.parcelableToBytes(rect), Rect.CREATOR));

        // The height comes first: asking for 30, 40 gives a bitmap 40 wide and 30 high.
        Bitmap resized = Utils.getResizedBitmap(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888), 30, 40);
        assertEquals(40, resized.getWidth());
        assertEquals(30, resized.getHeight());

        URL site = new URL("http://www.club.com/feed");
        // A url attribute is taken as it is, and a protocol-relative src gets http: in front. A
        // root-relative src is resolved against the feed's host, and an absolute src stays
        // unchanged. Text with no img tag gives an empty string.
        assertEquals("http://img.example/a.jpg", Utils.extractDescImg("<img url=\"http://img.example/a.jpg\">", new URL("http://news.google.com/rss")));
        assertEquals("http://img.example/b.jpg", Utils.extractDescImg("<img src=\"//img.example/b.jpg\" alt=\"x\">", site).trim());
        assertEquals("http://www.club.com/c.jpg", Utils.extractDescImg("<img src=\"/c.jpg\">", site));
        assertEquals("http://cdn.example/d.jpg", Utils.extractDescImg("<img src=\"http://cdn.example/d.jpg\">", site));
        assertEquals("", Utils.extractDescImg("no picture", site));

        // Tags become spaces, the escaped ampersand and the bracketed ellipsis entity vanish, and
        // &quot; becomes a quote character.
        assertEquals(" Won 2-0 in 2023 more \"quoted\" ",
                Utils.removeHtmlTags("<p>Won 2-0 in 2023 &amp; more &quot;quoted&quot; [&#8230;]</p>"));
    }
}
