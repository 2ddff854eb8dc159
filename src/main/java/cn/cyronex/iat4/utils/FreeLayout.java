/*
 * On touch down it stores the finger's offset from the view's corner. On move it places the view
 * at the finger position minus that offset, clamped inside the parent.
 */
package cn.cyronex.iat4.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/** The pad's floating live window: the user drags it anywhere inside its parent. */
public class FreeLayout extends RelativeLayout {
    private float downX, downY;

    public FreeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View parent = (View) getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX() - getX();
                downY = event.getRawY() - getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: with a parent 1000 wide, a view 300 wide, the finger at 900 and an
                // offset of 50, the target is 850, which is clamped to 700. The max with 0 keeps
                // the view from leaving at the left or top.
                setX(Math.max(0, Math.min(event.getRawX() - downX, parent.getWidth() - getWidth())));
                setY(Math.max(0, Math.min(event.getRawY() - downY, parent.getHeight() - getHeight())));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
