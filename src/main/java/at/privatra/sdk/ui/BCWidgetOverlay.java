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
 * Dims everything but a circle around the scan button.
 */
public class BCWidgetOverlay extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int[] location = new int[2];
    private Rect scanCircle;

    public BCWidgetOverlay(Context context) {
        super(context);
        // Alpha 0xB3 is 179 of 255, so the black is about 70% opaque.
        paint.setColor(Color.argb(0xB3, 0, 0, 0));
    }

    public BCWidgetOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0xB3, 0, 0, 0));
    }

    /**
     * @param scanArea the cards' area in screen coordinates, its top 16 dp above the first card;
     *                 the circle is cut around the scan button at the start of the card's header
     *                 (16 dp card margin, 8 dp to the 40 dp button, 56 dp header)
     */
    public void setScanCircle(Rect scanArea) {
        float density = getResources().getDisplayMetrics().density;
        // At density 2 the centre lies 88 px right of and 120 px below the area's top-left corner,
        // and the radius is 56 px.
        int centerX = scanArea.left + Math.round(44 * density);
        int centerY = scanArea.top + Math.round(60 * density);
        int radius = Math.round(28 * density);
        scanCircle = new Rect(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        path.reset();
        // Inverse fill paints everything outside the path, so the circle stays clear. Before
        // setScanCircle the path is empty and the whole view is dimmed.
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        if (scanCircle != null) {
            // scanCircle is in screen coordinates. Subtracting the view's own screen position
            // turns it into canvas coordinates.
            getLocationOnScreen(location);
            path.addCircle(scanCircle.exactCenterX() - location[0], scanCircle.exactCenterY() - location[1],
                    Math.min(scanCircle.width(), scanCircle.height()) / 2f, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
