/*
 * Rotates a view half a turn about its horizontal axis and, at the midpoint, hides one of two
 * views and shows the other, giving a card-flip effect. Each frame, applyTransformation builds the
 * rotation with a Camera and centres it using the sizes stored in initialize, which the animation
 * framework calls before any frame.
 */
package apps.com.lucren.soccerlibrary.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private Camera camera;
    private View frontView;
    private View backView;
    private float centerX;
    private float centerY;
    private boolean forward = true;
    
    public FlipAnimation(View frontView, View backView) {
        this.frontView = frontView;
        this.backView = backView;
        // The flip lasts 700 ms and eases in and out. Fill-after is off, so the rotation is
        // dropped when the flip ends and only the visibility change remains.
        setDuration(700);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final double radians = Math.PI * interpolatedTime;
        float degrees = (float) (180.0 * radians / Math.PI);
        // The angle runs 0 to 90 degrees over the first half. It then drops by 180 and runs -90 to
        // 0, so t = 0.75 gives 135 - 180 = -45. The views swap at the edge-on midpoint.
        if (interpolatedTime >= 0.5f) {
            degrees -= 180.f;
            frontView.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
        }
        if (forward) degrees = -degrees;
        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the centre to the origin before the rotation and back after it makes the card
        // pivot on its centre instead of its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
    
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2.0f;
        centerY = height / 2.0f;
        camera = new Camera();
    }
    
    /**
     * Swaps the two views and turns off the sign flip, so the rotation runs the other way.
     */
    public void reverse() {
        forward = false;
        View switchVis = backView;
        backView = frontView;
        frontView = switchVis;
    }
}
