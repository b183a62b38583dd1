/*
 * A TextView that, after each draw while fitting is on (the default), lowers its own text size in
 * 2-pixel steps. It stops once the last line's baseline lies within the view height, or once the
 * size falls below 8 pixels.
 */
package jalviRex.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class MyTextView extends TextView
{
    public MyTextView (Context context) {
        super (context);
    }

    public MyTextView (Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    public MyTextView (Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
    }

    /**
     * Set through setFitTextToBox; when false, onDraw only draws.
     */
    boolean fit = true;

    public void setFitTextToBox(boolean fit){
        this.fit = fit;
    }

    @Override protected void onDraw (Canvas canvas) {
        super.onDraw (canvas);
        if(fit) {
            _shrinkToFit();
        }

    }
    private void _shrinkToFit() {
        int height = getHeight ();
        int maxwidth = getWidth ();
        int lines = getLineCount ();
        Rect r = new Rect ();
        getLineBounds (0, r);
        // getLineBounds returns the baseline of the given line, so y2 is the last line's baseline,
        // compared against the view height.
        int y2 = getLineBounds (lines - 1, r);
        float size;

            // shrink the text in 2px steps while the last line lies below the view
            while(true) {
                size = getTextSize ();
                if (y2 > height) {
                    // Each step measures again with the line count taken before the loop. A size
                    // of 8 still shrinks to 6, so the smallest size reached from above is 6 or 7
                    // pixels.
                    if (size >= 8) {setTextSize (TypedValue.COMPLEX_UNIT_PX, size - 2); y2 = getLineBounds (lines - 1, r); }

                    else break;

                } else break;
        }


    }
}
