package evbetra.app.speakerlouder90.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON (issue 5): the smallest form that compiles, replaced by the real dial view.
public class AnalogController extends View {
    public interface DialListener {
        void onAnalogChanged(int position, int id);
    }

    private int progress;

    public AnalogController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedColor(int color) {
    }

    public void setListener(DialListener listener, int id) {
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
