/*
 * Shows a boost slider and a volume slider and keeps them in step with the boost and volume
 * controllers owned by the host MainActivity. onCreateView must run bindViews before initialize:
 * initialize reads boostBar, fetches the shared controllers and settings from the activity, and
 * only then attaches the slider listeners. Slider moves push values into BoostController or
 * VolumeController, update the session flags, log analytics and, for user boost changes, notify
 * the background service through ServiceControl. onResume and onHiddenChanged pull the stored
 * values back into the sliders. The stop button schedules a delayed boost reset and opens
 * StopBoostActivity.
 */
package evbetra.app.speakerlouder90.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.activities.StopBoostActivity;
import evbetra.app.speakerlouder90.control.PremiumManager;
import evbetra.app.speakerlouder90.control.ServiceControl;
import evbetra.app.speakerlouder90.effects.AudioEffectController;
import evbetra.app.speakerlouder90.effects.BoostController;
import evbetra.app.speakerlouder90.effects.VolumeController;
import evbetra.app.speakerlouder90.utils.AnalyticsLogger;
import evbetra.app.speakerlouder90.utils.CommonFunctions;
import evbetra.app.speakerlouder90.utils.SessionManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import java.util.HashMap;

/**
 * Most methods assume the host activity is a MainActivity; the paths that count clicks, initialize
 * or reset settings throw if it is not.
 */
public final class SimpleBoostFragment extends Fragment {
    /**
     * Starts true and is set true again at the end of each onResume; read through wasResumed.
     */
    private boolean resumed = true;
    private BoostController systemBoost;
    private VolumeController systemVol;
    private final String tag = "SimpleBoostFragment";
    private SessionManager sessionManager;
    private SeekBar boostBar;
    private TextView boostValueText;
    private Button stopButton;
    private SeekBar volumeBar;
    private TextView volumeValueText;
    /**
     * Same AudioEffectController instance the activity holds, so loadSettings and boostLevel
     * changes here are visible to the activity as well.
     */
    private AudioEffectController settings;
    private Button removeAdsButton;
    private HashMap viewCache;

    /**
     * Handles both user drags and programmatic setProgress calls; only fromUser changes set
     * booster_state and reach the service.
     */
    public final class BoostBarListener implements SeekBar.OnSeekBarChangeListener {
        BoostBarListener() {
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Intrinsics.checkNotNullParameter(seekBar, "seekBar");
            onRefresh();
            // The first user drag marks the booster as switched on in the session, and later drags
            // leave the flag alone.
            if (fromUser && !sessionManager.getBooleanValue("booster_state", false)) {
                sessionManager.putBooleanValue("booster_state", true);
            }
            // The boost bar is capped at half of the configured maximum.
            int limit = Integer.parseInt(sessionManager.getStringValue("maximumBoost2", null)) / 2;
            // Example with limit 50 and progress 70: setBoost(70) leaves the bar unchanged, so no
            // callback fires; setBoost(50) moves the bar, which calls this method again with
            // fromUser false and progress 50, and the recursion stops because 50 is not above the
            // limit.
            setBoost(progress);
            if (progress > limit) {
                setBoost(limit);
            }
            FragmentActivity activity = getActivity();
            String tag = SimpleBoostFragment.this.tag;
            // Reads the bar rather than the argument, so after clamping the logged value is the
            // limit, not the dragged value.
            String valueOf = String.valueOf(boostBar.getProgress());
            AnalyticsLogger.logEvent(activity, tag, "boost_progress", valueOf);
            if (fromUser) {
                FragmentActivity activity2 = getActivity();
                MainActivity mainActivity = (MainActivity) (!(activity2 instanceof MainActivity) ? null : activity2);
                // If the service is running, it is re-bound when the activity has no messenger
                // yet, sent message code 2 and asked to refresh its notification. Otherwise
                // updateService is called with the current boost-active state instead.
                if (mainActivity != null && ServiceControl.isMyServiceRunning(mainActivity)) {
                    FragmentActivity activity3 = getActivity();
                    MainActivity mainActivity2 = (MainActivity) (!(activity3 instanceof MainActivity) ? null : activity3);
                    if ((mainActivity2 != null ? mainActivity2.getMessenger() : null) == null) {
                        FragmentActivity activity4 = getActivity();
                        MainActivity mainActivity3 = (MainActivity) (!(activity4 instanceof MainActivity) ? null : activity4);
                        if (mainActivity3 != null) {
                            ServiceControl.bind(mainActivity3);
                        }
                    }
                    FragmentActivity activity5 = getActivity();
                    MainActivity mainActivity4 = (MainActivity) (!(activity5 instanceof MainActivity) ? null : activity5);
                    if (mainActivity4 != null) {
                        ServiceControl.sendMessage(mainActivity4, 2, 0, 0);
                    }
                    FragmentActivity activity6 = getActivity();
                    MainActivity mainActivity5 = (MainActivity) (!(activity6 instanceof MainActivity) ? null : activity6);
                    if (mainActivity5 != null) {
                        ServiceControl.updateNotification(mainActivity5);
                    }
                } else {
                    FragmentActivity activity7 = getActivity();
                    MainActivity mainActivity6 = (MainActivity) (!(activity7 instanceof MainActivity) ? null : activity7);
                    if (mainActivity6 != null) {
                        ServiceControl.updateService(mainActivity6, settings.isBoostActive());
                    }
                }
            }
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onStartTrackingTouch(SeekBar seekBar) {
            Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onStopTrackingTouch(SeekBar seekBar) {
            Intrinsics.checkNotNullParameter(seekBar, "seekBar");
            Context context = getContext();
            Intrinsics.checkNotNull(context);
            Intrinsics.checkNotNullExpressionValue(context, "context!!");
            FragmentActivity activity = getActivity();
            if (!(activity instanceof MainActivity)) {
                activity = null;
            }
            MainActivity mainActivity = (MainActivity) activity;
            Intrinsics.checkNotNull(mainActivity);
            CommonFunctions.updateClickCount(context, sessionManager, mainActivity.getGoogleAds());
        }
    }

    public final class VolumeBarListener implements SeekBar.OnSeekBarChangeListener {
        VolumeBarListener() {
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Intrinsics.checkNotNullParameter(seekBar, "seekBar");
            // The first user drag unmutes and records volume_state, which stops onHiddenChanged
            // from muting again later.
            if (fromUser) {
                boolean volumeState = sessionManager.getBooleanValue("volume_state", false);
                if (!volumeState) {
                    systemVol.setMute(false);
                    sessionManager.putBooleanValue("volume_state", true);
                }
            }
            systemVol.setVolume(progress);
            setVolumeText(progress);
            AnalyticsLogger.logEvent(getActivity(), tag, "volume_progress", String.valueOf(progress));
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onStartTrackingTouch(SeekBar seekBar) {
            Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onStopTrackingTouch(SeekBar seekBar) {
            Intrinsics.checkNotNullParameter(seekBar, "seekBar");
            Context context = getContext();
            Intrinsics.checkNotNull(context);
            Intrinsics.checkNotNullExpressionValue(context, "context!!");
            FragmentActivity activity = getActivity();
            MainActivity mainActivity = (MainActivity) (!(activity instanceof MainActivity) ? null : activity);
            Intrinsics.checkNotNull(mainActivity);
            CommonFunctions.updateClickCount(context, sessionManager, mainActivity.getGoogleAds());
        }
    }

    /**
     * Opens the premium popup only when the host is a MainActivity; otherwise the click does
     * nothing.
     */
    public final class RemoveAdsClickListener implements View.OnClickListener {
        RemoveAdsClickListener() {
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            FragmentActivity activity = getActivity();
            if (!(activity instanceof MainActivity)) {
                activity = null;
            }
            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity != null) {
                PremiumManager.showPremiumPopup(mainActivity);
            }
        }
    }

    public final class StopClickListener implements View.OnClickListener {
        StopClickListener() {
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            Context context = getContext();
            Intrinsics.checkNotNull(context);
            Intrinsics.checkNotNullExpressionValue(context, "context!!");
            FragmentActivity activity = getActivity();
            boolean isMain = activity instanceof MainActivity;
            MainActivity mainActivity = (MainActivity) (!isMain ? null : activity);
            Intrinsics.checkNotNull(mainActivity);
            CommonFunctions.updateClickCount(context, sessionManager, mainActivity.getGoogleAds());
            // The Handler is created on the click's thread, so the reset runs on that thread's
            // looper 500 ms later. getActivity may be null by then, which skips only the service
            // update.
            new Handler().postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    // setBoost(0) moves the bar, which re-enters BoostBarListener with fromUser
                    // false, so the service is not told from there. updateService below does that
                    // once the settings have been reloaded.
                    setBoost(0);
                    settings.loadSettings(sessionManager);
                    logError("SettingsBoostValue " + settings.boostLevel, null);
                    AnalyticsLogger.logEvent(getActivity(), tag, "btnStop", "");
                    FragmentActivity activity = getActivity();
                    MainActivity mainActivity = (MainActivity) (activity instanceof MainActivity ? activity : null);
                    if (mainActivity != null) {
                        ServiceControl.updateService(mainActivity, settings.isBoostActive());
                    }
                }
            }, 500L);
            Intent intent = new Intent(getActivity(), StopBoostActivity.class);
            startActivityForResult(intent, 12);
        }
    }

    final class HiddenRefreshTask implements Runnable {
        HiddenRefreshTask() {
        }

        @Override // java.lang.Runnable
        public final void run() {
            onRefresh();
        }
    }

    final class ResumeRefreshTask implements Runnable {
        ResumeRefreshTask() {
        }

        @Override // java.lang.Runnable
        public final void run() {
            onRefresh();
        }
    }

    /**
     * Only R.id.boost is checked here and throws if it is absent. The other views may stay null,
     * and later code null-checks them before use.
     */
    private final void bindViews(View view) {
        AnalyticsLogger.logEvent(getContext(), tag, "onCreate", "1");
        this.stopButton = (Button) view.findViewById(R.id.btn_stop);
        this.removeAdsButton = (Button) view.findViewById(R.id.btn_removeAds);
        ConstraintLayout mainLayout = (ConstraintLayout) view.findViewById(R.id.cl_main);
        View findViewById4 = view.findViewById(R.id.boost);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.boost)");
        this.boostBar = (SeekBar) findViewById4;
        this.volumeBar = (SeekBar) view.findViewById(R.id.vol);
        this.boostValueText = (TextView) view.findViewById(R.id.boost_value);
        this.volumeValueText = (TextView) view.findViewById(R.id.vol_value);
    }

    /**
     * The session store, settings and both controllers come from the host activity, so the
     * fragment shares their state rather than creating its own. Listeners are attached last, so
     * the incrementProgressBy nudges do not trigger boost updates, service messages or analytics.
     */
    private final void initialize() {
        SessionManager.Companion companion = SessionManager.Companion;
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNullExpressionValue(context, "context!!");
        this.sessionManager = companion.getSessionManager(context, "app_session");
        FragmentActivity activity = getActivity();
        MainActivity mainActivity = (MainActivity) (!(activity instanceof MainActivity) ? null : activity);
        Intrinsics.checkNotNull(mainActivity);
        this.settings = mainActivity.getSettings();
        FragmentActivity activity2 = getActivity();
        MainActivity mainActivity2 = (MainActivity) (!(activity2 instanceof MainActivity) ? null : activity2);
        Intrinsics.checkNotNull(mainActivity2);
        this.systemVol = mainActivity2.getSystemVol();
        FragmentActivity activity3 = getActivity();
        MainActivity mainActivity3 = (MainActivity) (!(activity3 instanceof MainActivity) ? null : activity3);
        Intrinsics.checkNotNull(mainActivity3);
        this.systemBoost = mainActivity3.getSystemBoost();
        SeekBar seekBar = this.volumeBar;
        if (seekBar != null) {
            // Moves the current progress up by 2, clamped to the bar's range.
            seekBar.incrementProgressBy(2);
        }
        SeekBar seekBar2 = this.boostBar;
        if (seekBar2 != null) {
            seekBar2.incrementProgressBy(2);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("boostBar");
            throw null;
        }
        setVolumeListener();
        SeekBar seekBar3 = this.boostBar;
        if (seekBar3 != null) {
            seekBar3.setOnSeekBarChangeListener(new BoostBarListener());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("boostBar");
            throw null;
        }
    }

    /**
     * Writes at error level under the fragment tag even for plain status messages; returns Log.e's
     * result.
     */
    private final int logError(String message, Exception error) {
        return Log.e(this.tag, message, error);
    }

    private final void onRefresh() {
    }

    private final void setBoostText(int value) {
        // Treats 50 as full scale. Example: 25 gives 0.5 × 100 = 50, 37 gives 74; values above 50
        // show more than 100.
        int percent = MathKt.roundToInt((float) value / 50 * 100);
        TextView textView = this.boostValueText;
        if (textView != null) {
            textView.setText(String.valueOf(percent));
        }
    }

    private final void setVolumeText(int value) {
        // Same 50-based scale as the boost text, e.g. 50 gives 100.
        int percent = MathKt.roundToInt((float) value / 50 * 100);
        TextView textView = this.volumeValueText;
        if (textView != null) {
            textView.setText(String.valueOf(percent));
        }
    }

    /**
     * Separate from the boost listener so it skips silently when R.id.vol was not found in the
     * layout.
     */
    private final void setVolumeListener() {
        SeekBar seekBar = this.volumeBar;
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new VolumeBarListener());
        }
    }

    // Resets the boost once for every new app version.
    private final void checkVersion() {
        SessionManager sessionManager2 = this.sessionManager;
        if (sessionManager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            throw null;
        }
        int intValue = sessionManager2.getIntValue("warnedLastVersion", 0);
        FragmentActivity activity = getActivity();
        MainActivity mainActivity = (MainActivity) (activity instanceof MainActivity ? activity : null);
        // A host that is not a MainActivity also triggers the reset, since no version code can be
        // compared. The first run after install always resets because the stored default is 0.
        if (mainActivity == null || intValue != mainActivity.getVersionCode()) {
            resetSettings();
        }
    }

    /**
     * Order: clear the in-memory level, persist boost2 as 0, move the bar, tell the service to
     * reload, then record the current version so checkVersion skips the reset until the version
     * code changes.
     */
    private final void resetSettings() {
        AudioEffectController audioEffectController = this.settings;
        if (audioEffectController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
        }
        audioEffectController.boostLevel = 0;
        SessionManager sessionManager2 = this.sessionManager;
        if (sessionManager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            throw null;
        }
        if (audioEffectController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
        }
        sessionManager2.putIntValue("boost2", 0);
        SeekBar seekBar = this.boostBar;
        if (seekBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("boostBar");
            throw null;
        }
        // Moving the bar to 0 re-enters BoostBarListener with fromUser false, which calls
        // setBoost(0) and so updateBoost(0) on the controller.
        seekBar.setProgress(0);
        FragmentActivity activity = getActivity();
        MainActivity mainActivity = (MainActivity) (!(activity instanceof MainActivity) ? null : activity);
        Intrinsics.checkNotNull(mainActivity);
        ServiceControl.reloadSettings(mainActivity);
        SessionManager sessionManager3 = this.sessionManager;
        if (sessionManager3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            throw null;
        }
        FragmentActivity activity2 = getActivity();
        MainActivity mainActivity2 = (MainActivity) (!(activity2 instanceof MainActivity) ? null : activity2);
        Intrinsics.checkNotNull(mainActivity2);
        sessionManager3.putIntValue("warnedLastVersion", mainActivity2.getVersionCode());
        logError("Warning", null);
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public final Button getRemoveAdsButton() {
        return this.removeAdsButton;
    }

    public final boolean wasResumed() {
        return this.resumed;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Inflated with attachToRoot false, since the fragment manager adds the returned view to
        // the container itself.
        View inflate = layoutInflater.inflate(R.layout.fragment_simple_boost, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        // Must precede initialize, which throws if boostBar was not bound.
        bindViews(inflate);
        initialize();
        StringBuilder append = new StringBuilder().append("onCreate Premium pass status ");
        SessionManager sessionManager2 = this.sessionManager;
        if (sessionManager2 != null) {
            logError(append.append(sessionManager2.getBooleanValue("premiumpass", false)).toString(), null);
            Button button = this.removeAdsButton;
            if (button != null) {
                button.setOnClickListener(new RemoveAdsClickListener());
            }
            Button button2 = this.stopButton;
            if (button2 != null) {
                button2.setOnClickListener(new StopClickListener());
            }
            return inflate;
        }
        Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
        throw null;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override // androidx.fragment.app.Fragment
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only runs when the fragment becomes visible again; hiding it changes nothing.
        if (!hidden) {
            new Handler().postDelayed(new HiddenRefreshTask(), 200L);
            // Volume is synced before the mute check, so the mute below is applied after the level
            // has been written back to the controller.
            syncVolumeFromSystem();
            SessionManager sessionManager2 = this.sessionManager;
            if (sessionManager2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
                throw null;
            }
            // Until the user has moved the volume slider once, showing the fragment mutes the
            // volume.
            if (!sessionManager2.getBooleanValue("volume_state", false)) {
                VolumeController volumeController = this.systemVol;
                if (volumeController != null) {
                    volumeController.setMute(true);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("systemVol");
                    throw null;
                }
            }
            syncBoostFromSystem();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Runs first so that a version-triggered reset to 0 happens before the boost is read back
        // into the bar.
        checkVersion();
        StringBuilder append = new StringBuilder().append("resume Premium pass status ");
        SessionManager sessionManager2 = this.sessionManager;
        if (sessionManager2 != null) {
            logError(append.append(sessionManager2.getBooleanValue("premiumpass", false)).toString(), null);
            SessionManager sessionManager3 = this.sessionManager;
            if (sessionManager3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
                throw null;
            }
            // Premium holders lose both the banner and the remove-ads button; everyone else gets
            // both back on every resume.
            if (sessionManager3.getBooleanValue("premiumpass", false)) {
                FragmentActivity activity = getActivity();
                MainActivity mainActivity = (MainActivity) (!(activity instanceof MainActivity) ? null : activity);
                if (mainActivity != null) {
                    ViewGroup adView = mainActivity.getAdView();
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                }
                Button button = this.removeAdsButton;
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
            } else {
                FragmentActivity activity2 = getActivity();
                MainActivity mainActivity2 = (MainActivity) (!(activity2 instanceof MainActivity) ? null : activity2);
                if (mainActivity2 != null) {
                    ViewGroup adView2 = mainActivity2.getAdView();
                    if (adView2 != null) {
                        adView2.setVisibility(View.VISIBLE);
                    }
                }
                Button button2 = this.removeAdsButton;
                if (button2 != null) {
                    button2.setVisibility(View.VISIBLE);
                }
            }
            // Boost is restored from the controller before settings are reloaded, and volume is
            // read last; both sync calls go through the slider listeners.
            syncBoostFromSystem();
            AudioEffectController audioEffectController = this.settings;
            if (audioEffectController == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settings");
                throw null;
            }
            SessionManager sessionManager4 = this.sessionManager;
            if (sessionManager4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
                throw null;
            }
            audioEffectController.loadSettings(sessionManager4);
            StringBuilder append2 = new StringBuilder().append("loaded boost = ");
            AudioEffectController audioEffectController2 = this.settings;
            if (audioEffectController2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("settings");
                throw null;
            }
            logError(append2.append(audioEffectController2.boostLevel).toString(), null);
            syncVolumeFromSystem();
            new Handler().postDelayed(new ResumeRefreshTask(), 200L);
            // Set only after every step above completes without throwing.
            this.resumed = true;
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
        throw null;
    }

    /**
     * Public entry point used by the listeners, the stop reset and the sync path. If the value
     * differs from the current progress, setProgress calls BoostBarListener back with fromUser
     * false.
     */
    public final void setBoost(int value) {
        SeekBar seekBar = this.boostBar;
        if (seekBar != null) {
            // SeekBar clamps the progress to its range, but the controller and the text below
            // receive the unclamped value.
            seekBar.setProgress(value);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("boostBar");
            throw null;
        }
        BoostController boostController = this.systemBoost;
        if (boostController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("systemBoost");
            throw null;
        }
        // Applies the value before the label changes, so the label always reflects what was last
        // sent.
        boostController.updateBoost(value);
        setBoostText(value);
    }

    /**
     * Feeds the controller's saved boost back through setBoost, so the controller also gets
     * updateBoost with its own saved value.
     */
    public final void syncBoostFromSystem() {
        BoostController boostController = this.systemBoost;
        if (boostController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("systemBoost");
            throw null;
        }
        int savedBoost = boostController.getSavedBoost();
        setBoost(savedBoost);
        setBoostText(savedBoost);
    }

    /**
     * Throws if initialize has not run. If the system level differs from the bar, setProgress
     * calls VolumeBarListener with fromUser false, which writes the same level back and logs it.
     */
    public final void syncVolumeFromSystem() {
        VolumeController volumeController = this.systemVol;
        if (volumeController != null) {
            int volumeLevel = volumeController.getVolumeLevel();
            SeekBar seekBar = this.volumeBar;
            if (seekBar != null) {
                seekBar.setProgress(volumeLevel);
            }
            setVolumeText(volumeLevel);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("systemVol");
        throw null;
    }
}
