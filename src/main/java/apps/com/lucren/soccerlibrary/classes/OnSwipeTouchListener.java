/*
 * Turns raw touch events on a view into four directional swipe callbacks. Each MotionEvent is
 * handed to a GestureDetector, whose inner listener measures a fling's horizontal and vertical
 * travel and calls one of the four empty hook methods. Subclasses override those hooks to react;
 * nothing else is shared between the listener and the detector.
 */
package apps.com.lucren.soccerlibrary.classes;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's answer becomes the view's "consumed" flag.
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distance is compared against pixel coordinates, and velocity against the detector's
         * pixels-per-second values.
         */
        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture at its first touch, so later events reach the
            // detector and onFling can fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // Any exception while classifying is printed, and the fling is reported as not
            // handled.
            try {
                float swipeDistanceY = e2.getY() - e1.getY();
                float swipeDistanceX = e2.getX() - e1.getX();
                // For example, dx=150 and dy=-40 take the horizontal branch, and velocityX=500
                // passes both thresholds, so onSwipeRight runs. Equal travel on both axes falls to
                // the vertical branch.
                if (Math.abs(swipeDistanceX) > Math.abs(swipeDistanceY)) {
                    if (Math.abs(swipeDistanceX) > SWIPE_DISTANCE_THRESHOLD
                            && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (swipeDistanceX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else if (Math.abs(swipeDistanceY) > SWIPE_DISTANCE_THRESHOLD
                        && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {

                    if (swipeDistanceY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;

        }
    }

    /**
     * The four hooks do nothing by default and exist to be overridden.
     */
    public void onSwipeRight() {
        // do something on swipe right
    }

    public void onSwipeLeft() {
        // do something on swipe left
    }

    public void onSwipeTop() {
        // do something on swipe top
    }

    public void onSwipeBottom() {
        // do something on swipe bottom
    }
}
