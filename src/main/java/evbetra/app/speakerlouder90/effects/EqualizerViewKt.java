/*
 * Keeps the five equalizer seek bars, their labels and the on/off icon of an AdvanceBoostFragment
 * in step with the fragment's settings object and its session manager. Band levels are offset by
 * the minimum band level to give seek bar positions, so updateSeekBarMax must size the bars before
 * updateSeekBarProgress sets positions that fit them. Turning the equalizer off writes the stored
 * defaults back as the current band values, redraws the bars from them and refreshes the boost,
 * while updateEqState replays whichever state was last stored. Views that are missing are skipped,
 * but stored values are still written.
 */
package evbetra.app.speakerlouder90.effects;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.fragments.AdvanceBoostFragment;
import evbetra.app.speakerlouder90.utils.AnalyticsLogger;
import evbetra.app.speakerlouder90.utils.SessionManager;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

public final class EqualizerViewKt {
    /**
     * Seek bars start at zero, so each one gets max minus min as its top. With a minimum of -1500
     * and a maximum of 1500, the bars run from 0 to 3000. A null band is skipped and keeps its old
     * max.
     */
    public static final void updateSeekBarMax(AdvanceBoostFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "$this$eqRange");
        int range = fragment.getSettings().getMaxBandLevel() - fragment.getSettings().getMinBandLevel();
        SeekBar band1 = fragment.getBand1();
        if (band1 != null) {
            band1.setMax(range);
        }
        SeekBar band2 = fragment.getBand2();
        if (band2 != null) {
            band2.setMax(range);
        }
        SeekBar band3 = fragment.getBand3();
        if (band3 != null) {
            band3.setMax(range);
        }
        SeekBar band4 = fragment.getBand4();
        if (band4 != null) {
            band4.setMax(range);
        }
        SeekBar band5 = fragment.getBand5();
        if (band5 != null) {
            band5.setMax(range);
        }
    }

    /**
     * Switching off stores eq_state as false, shows button_off and copies the five default_eq_N
     * values into equ_N; switching on only stores eq_state as true and shows button_on.
     */
    public static final void switchEqualizer(AdvanceBoostFragment fragment, boolean off) {
        Intrinsics.checkNotNullParameter(fragment, "$this$eqState");
        if (off) {
            ImageView eqStateIcon = fragment.getEqStateIcon();
            if (eqStateIcon != null) {
                eqStateIcon.setImageResource(R.drawable.button_off);
            }
            fragment.getSessionManager().putBooleanValue("eq_state", false);
            // A default that is missing from the session manager reads as 0, and that 0 is then
            // written as the band's current value below.
            int intValue = fragment.getSessionManager().getIntValue("default_eq_1", 0);
            int intValue2 = fragment.getSessionManager().getIntValue("default_eq_2", 0);
            int intValue3 = fragment.getSessionManager().getIntValue("default_eq_3", 0);
            int intValue4 = fragment.getSessionManager().getIntValue("default_eq_4", 0);
            int intValue5 = fragment.getSessionManager().getIntValue("default_eq_5", 0);
            fragment.getSessionManager().putIntValue("equ_1", intValue);
            fragment.getSessionManager().putIntValue("equ_2", intValue2);
            fragment.getSessionManager().putIntValue("equ_3", intValue3);
            fragment.getSessionManager().putIntValue("equ_4", intValue4);
            fragment.getSessionManager().putIntValue("equ_5", intValue5);
            // The equ_N writes come first because updateSeekBarProgress reloads band levels from
            // this same session manager before it places the bars.
            updateSeekBarProgress(fragment);
            AnalyticsLogger.logEvent(fragment.getContext(), fragment.getLogTag(), "eqState", "");
            BoostEvents.refreshBoost(fragment, true);
        } else {
            ImageView eqStateIcon = fragment.getEqStateIcon();
            if (eqStateIcon != null) {
                eqStateIcon.setImageResource(R.drawable.button_on);
            }
            // Turning on leaves the equ_N values and the seek bars as they are, and it triggers no
            // boost refresh and no analytics event.
            fragment.getSessionManager().putBooleanValue("eq_state", true);
        }
    }

    /**
     * Reloads band levels from the session manager, then moves each bar to its level minus the
     * minimum level. With a minimum of -1500, a level of 300 sits at progress 1800. The band-level
     * array must hold at least five entries, because indices 0 to 4 are read.
     */
    public static final void updateSeekBarProgress(AdvanceBoostFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "$this$updateEQSeekBar");
        fragment.getSettings().loadBandLevels(fragment.getSessionManager());
        VerticalSeekBar band1 = fragment.getBand1();
        if (band1 != null) {
            band1.setProgress(fragment.getSettings().getBandLevels()[0] - fragment.getSettings().getMinBandLevel());
        }
        VerticalSeekBar band2 = fragment.getBand2();
        if (band2 != null) {
            band2.setProgress(fragment.getSettings().getBandLevels()[1] - fragment.getSettings().getMinBandLevel());
        }
        VerticalSeekBar band3 = fragment.getBand3();
        if (band3 != null) {
            band3.setProgress(fragment.getSettings().getBandLevels()[2] - fragment.getSettings().getMinBandLevel());
        }
        VerticalSeekBar band4 = fragment.getBand4();
        if (band4 != null) {
            band4.setProgress(fragment.getSettings().getBandLevels()[3] - fragment.getSettings().getMinBandLevel());
        }
        VerticalSeekBar band5 = fragment.getBand5();
        if (band5 != null) {
            band5.setProgress(fragment.getSettings().getBandLevels()[4] - fragment.getSettings().getMinBandLevel());
        }
    }

    /**
     * Shows the stored eq_state again: a stored true switches the equalizer on, anything else
     * switches it off.
     */
    public static final void updateEqState(AdvanceBoostFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "$this$updateEqState");
        // A stored false, or no stored value, takes the off path. That path copies the defaults
        // into equ_N again, logs the eqState event and refreshes the boost every time this runs.
        if (fragment.getSessionManager().getBooleanValue("eq_state", false)) {
            switchEqualizer(fragment, false);
        } else {
            switchEqualizer(fragment, true);
        }
    }

    /**
     * Writes label i to the text view of band i+1. Labels past the fifth are ignored, and if there
     * are fewer than five labels the remaining text views keep their current text.
     */
    public static final void updateEqText(AdvanceBoostFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "$this$updateEqText");
        if (fragment.getSettings().getBandLabels().size() > 0) {
            Iterator it = CollectionsKt.withIndex(fragment.getSettings().getBandLabels()).iterator();
            while (it.hasNext()) {
                // Each value is cast to CharSequence, so the label list must hold text.
                IndexedValue entry = (IndexedValue) it.next();
                if (entry.getIndex() == 0) {
                    TextView eqBand1Label = fragment.getEqBand1Label();
                    if (eqBand1Label != null) {
                        eqBand1Label.setText((CharSequence) entry.getValue());
                    }
                }
                if (entry.getIndex() == 1) {
                    TextView eqBand2Label = fragment.getEqBand2Label();
                    if (eqBand2Label != null) {
                        eqBand2Label.setText((CharSequence) entry.getValue());
                    }
                }
                if (entry.getIndex() == 2) {
                    TextView eqBand3Label = fragment.getEqBand3Label();
                    if (eqBand3Label != null) {
                        eqBand3Label.setText((CharSequence) entry.getValue());
                    }
                }
                if (entry.getIndex() == 3) {
                    TextView eqBand4Label = fragment.getEqBand4Label();
                    if (eqBand4Label != null) {
                        eqBand4Label.setText((CharSequence) entry.getValue());
                    }
                }
                if (entry.getIndex() == 4) {
                    TextView eqBand5Label = fragment.getEqBand5Label();
                    if (eqBand5Label != null) {
                        eqBand5Label.setText((CharSequence) entry.getValue());
                    }
                }
            }
        }
    }
}
