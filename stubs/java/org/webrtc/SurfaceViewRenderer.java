// Stands in for WebRTC's SurfaceViewRenderer: a plain view showing a camera placeholder.
package org.webrtc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SurfaceViewRenderer extends View implements VideoSink {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SurfaceViewRenderer(Context context) {
        this(context, null);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF263238);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * getResources().getDisplayMetrics().density);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setMirror(boolean mirror) {
    }

    public void release() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws only this placeholder label; no frames are shown, and init, scaling and mirroring
        // settings have no effect, unlike WebRTC's renderer.
        canvas.drawText("Camera", getWidth() / 2f, getHeight() / 2f, textPaint);
    }
}
