/*
 * Fills its bounds with a rectangle whose bottom edge is the lower arc of a circle. The circle is
 * centred horizontally and touches the bottom, and everything outside it is painted with a second
 * colour. In gradient mode both colours are forced opaque and each fill fades in from the top
 * through a vertical shader. Each draw rebuilds the path and the shaders from the current bounds.
 */
package pl.bralelix.android.micracontrol.mainview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a rectangle ending with a half circle at the bottom, optionally with a gradient.
 */
class HalfCircleAndRectDrawable extends Drawable {

    private Paint inPaint;
    private Paint outPaint;
    private double radius;
    private Path outPath;
    private final boolean gradient;

    HalfCircleAndRectDrawable(double radius, int inColor, int outColor, boolean gradient) {
        this.radius = radius;
        this.gradient = gradient;
        outPath = new Path();
        // With INVERSE_EVEN_ODD, drawing the circle path fills everything outside the circle
        // instead of inside it.
        outPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (gradient) {
            outPaint.setColor(outColor | 0xff000000);
        } else {
            outPaint.setColor(outColor);
        }
        outPaint.setStyle(Paint.Style.FILL);
        inPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (gradient) {
            inPaint.setColor(inColor | 0xff000000);
        } else {
            inPaint.setColor(inColor);
        }
        inPaint.setStyle(Paint.Style.FILL);
    }

    HalfCircleAndRectDrawable(double radius, int color) {
        // With outColor 0 and no gradient, the outside area is painted fully transparent, so only
        // the rectangle and the arc show.
        this(radius, color, 0, false);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF boundsF = new RectF(getBounds());
        double halfWidth = boundsF.width() / 2.0f;
        outPath.reset();
        outPath.addCircle((float) halfWidth, boundsF.height() - (float) radius, (float) radius, Path.Direction.CW);
        int outColor = outPaint.getColor();
        if (gradient) {
            outPaint.setShader(getGradient(boundsF.bottom, outColor));
        }
        canvas.drawPath(outPath, outPaint);
        // Height from the circle's bottom up to where it crosses the side edges. The rectangle
        // stops there and the circle covers the rest. Example: radius 100 and width 160 give 100 -
        // sqrt(10000 - 6400) = 40. The radius must be at least half the width for the root to be
        // real.
        double pixelsOfCircleEdge = radius - Math.sqrt(Math.pow(radius, 2) - Math.pow(halfWidth, 2));
        int inColor = inPaint.getColor();
        if (gradient) {
            inPaint.setShader(getGradient((float) (boundsF.bottom - pixelsOfCircleEdge), inColor));
        }
        canvas.drawRect(boundsF.left, boundsF.top, boundsF.right, (float) (boundsF.bottom - pixelsOfCircleEdge), inPaint);
        if (gradient) {
            // The circle's shader spans to the bottom of the bounds, unlike the rectangle's, so
            // its fade is measured over the full height.
            inPaint.setShader(getGradient(boundsF.bottom, inColor));
        }
        canvas.drawCircle((float) halfWidth, boundsF.height() - (float) radius, (float) radius, inPaint);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private LinearGradient getGradient(float endY, int startColor) {
        // Fades from fully transparent at the top to opaque at 40% of endY. Beyond that,
        // CLAMP keeps the opaque colour.
        return new LinearGradient(0, 0, 0, endY,
                new int[]{startColor & 0x00ffffff, startColor | 0xff000000},
                new float[]{0f, 0.4f},
                Shader.TileMode.CLAMP);
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
