package xtvapps.radiox.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last audio bytes it was given as a wave line across its width.
 */
public final class WaveView extends View {
    public byte[] wave = new byte[0];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xff4fc3f7);
    }

    // keeps a copy: the ring buffer goes on changing while the view draws
    public final void setWave(byte[] bytes) {
        wave = bytes.clone();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float middle = height / 2f;
        path.reset();
        path.moveTo(0, middle);
        if (wave.length > 1) {
            for (int i = 0; i < wave.length; i++) {
                float x = (float) i * width / (wave.length - 1);
                path.lineTo(x, middle + wave[i] * middle / 128f);
            }
        } else {
            path.lineTo(width, middle);
        }
        canvas.drawPath(path, paint);
    }
}
