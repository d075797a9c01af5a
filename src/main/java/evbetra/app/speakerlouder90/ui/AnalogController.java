package evbetra.app.speakerlouder90.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dial of positions 1 to 51 on a 270 degree arc that opens at the bottom: the track, and the
 * part up to the position in the selected colour. A drag round its centre moves it.
 */
public class AnalogController extends View {
    public interface DialListener {
        void onAnalogChanged(int position, int id);
    }

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private final float inset;
    private DialListener listener;
    private int id;
    private int progress = 1;

    public AnalogController(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        inset = 14 * density;
        for (Paint paint : new Paint[]{track, selected}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(12 * density);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        track.setColor(Color.LTGRAY);
    }

    /**
     * Degrees from the arc's start (135, down-left in Canvas angles) to a position.
     */
    public static float sweep(int position) {
        return 270f * (position - 1) / 50;
    }

    public void setSelectedColor(int color) {
        selected.setColor(color);
        invalidate();
    }

    public void setListener(DialListener listener, int id) {
        this.listener = listener;
        this.id = id;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f - inset;
        arc.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        canvas.drawArc(arc, 135, 270, false, track);
        canvas.drawArc(arc, 135, sweep(progress), false, selected);
    }

    /**
     * A touch in the gap at the bottom counts as the nearer end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps the scrolling screen from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        double along = (angle + 225) % 360;
        if (along > 270) {
            along = along > 315 ? 0 : 270;
        }
        int position = (int) Math.round(along / 270 * 50) + 1;
        if (position != progress) {
            setProgress(position);
            listener.onAnalogChanged(position, id);
        }
        return true;
    }
}
