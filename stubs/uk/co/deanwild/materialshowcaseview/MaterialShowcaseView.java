// Stand-in for MaterialShowcaseView's showcase view: a dimmed layer over the activity that frames a step's target and shows its text and dismiss button next to it.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;

public final class MaterialShowcaseView extends FrameLayout {
    private View target;
    private RectangleShape shape;
    private final View frame;
    private final LinearLayout box;
    private final TextView content;
    private final Button dismiss;

    private MaterialShowcaseView(Context context) {
        super(context);
        setBackgroundColor(0xCC000000);
        // The layer takes the touches meant for the views under it.
        setClickable(true);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke(pad / 8, Color.WHITE);
        frame = new View(context);
        frame.setBackground(outline);
        // Only an outline is drawn round the target, which stays under the dim layer; the real
        // view clears its shape so the target shows through.
        addView(frame, new LayoutParams(0, 0));
        content = new TextView(context);
        content.setTextColor(Color.WHITE);
        content.setTextSize(18);
        dismiss = new Button(context);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        box.addView(content);
        box.addView(dismiss);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    /** Adds this step over the activity's window, its text below the target if that is in the upper half, else above. */
    void show(Activity activity, Runnable onDismiss) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (target != null) {
            int[] at = new int[2];
            target.getLocationInWindow(at);
            int w = shape != null && shape.width > 0 ? shape.width : target.getWidth();
            int h = shape != null && shape.height > 0 ? shape.height : target.getHeight();
            LayoutParams frameAt = new LayoutParams(w, h);
            frameAt.leftMargin = at[0] + (target.getWidth() - w) / 2;
            frameAt.topMargin = at[1] + (target.getHeight() - h) / 2;
            frame.setLayoutParams(frameAt);
            LayoutParams boxAt = (LayoutParams) box.getLayoutParams();
            if (frameAt.topMargin + h / 2 < decor.getHeight() / 2) {
                boxAt.gravity = Gravity.TOP;
                boxAt.topMargin = frameAt.topMargin + h;
            } else {
                boxAt.gravity = Gravity.BOTTOM;
                boxAt.bottomMargin = decor.getHeight() - frameAt.topMargin;
            }
        }
        // Only the button dismisses here; the real view can also be set to dismiss on any touch.
        dismiss.setOnClickListener(v -> {
            decor.removeView(this);
            onDismiss.run();
        });
        decor.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static final class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismiss.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.content.setText(text);
            return this;
        }

        public Builder setShape(RectangleShape shape) {
            view.shape = shape;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
