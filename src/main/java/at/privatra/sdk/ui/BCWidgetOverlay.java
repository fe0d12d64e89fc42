package at.privatra.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims everything but a circle around the scan area.
 */
public class BCWidgetOverlay extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int[] location = new int[2];
    private Rect scanCircle;

    public BCWidgetOverlay(Context context) {
        super(context);
        paint.setColor(Color.argb(0xB3, 0, 0, 0));
    }

    public BCWidgetOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0xB3, 0, 0, 0));
    }

    /**
     * @param scanArea the scan area in screen coordinates; the circle fits into it
     */
    public void setScanCircle(Rect scanArea) {
        scanCircle = new Rect(scanArea);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        path.reset();
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        if (scanCircle != null) {
            getLocationOnScreen(location);
            path.addCircle(scanCircle.exactCenterX() - location[0], scanCircle.exactCenterY() - location[1],
                    Math.min(scanCircle.width(), scanCircle.height()) / 2f, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
