// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence: shows its steps one after another, once per showcase id.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class MaterialShowcaseSequence {
    private final Activity activity;
    private final String showcaseId;
    /** Per showcase id, how many steps have been dismissed, or -1 once all of them have. */
    private final SharedPreferences progress;
    private final List<MaterialShowcaseView> steps = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String showcaseId) {
        this.activity = activity;
        this.showcaseId = showcaseId;
        progress = activity.getSharedPreferences("showcase_sequences", Context.MODE_PRIVATE);
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(View target, String content, String dismissText) {
        addSequenceItem(new MaterialShowcaseView.Builder(activity).setTarget(target)
                .setContentText(content).setDismissText(dismissText).build());
    }

    public void addSequenceItem(MaterialShowcaseView step) {
        steps.add(step);
    }

    /** Shows the first step not yet dismissed after the configured delay; its dismissal shows the next. */
    public void start() {
        int done = progress.getInt(showcaseId, 0);
        if (done < 0 || done >= steps.size()) return;
        new Handler(Looper.getMainLooper()).postDelayed(() -> steps.get(done).show(activity, () -> {
            progress.edit().putInt(showcaseId, done + 1 == steps.size() ? -1 : done + 1).apply();
            start();
        }), config.delay);
    }
}
