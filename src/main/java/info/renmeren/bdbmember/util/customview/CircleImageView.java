/*
 * Draws the image clipped to a circle: onSizeChanged rebuilds one shared circular path each time
 * the view's size changes, and onDraw clips the canvas to that path before the normal ImageView
 * drawing. Each constructor runs init, which switches to software drawing on API levels below 18.
 */
package info.renmeren.bdbmember.util.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that shows its picture clipped to the largest circle that fits the view (round user
 * and visitor photos).
 */
public class CircleImageView extends ImageView {

    private final Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // clipPath is not supported by hardware drawing before API 18
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        // For a 200 by 100 view the circle is centred at (100, 50) with radius 50, so the left and
        // right ends of the picture are cut off.
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring the canvas keeps the circular clip from carrying over to anything
        // drawn after this view.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
