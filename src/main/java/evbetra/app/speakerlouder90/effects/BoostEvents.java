package evbetra.app.speakerlouder90.effects;

import android.widget.ImageView;
import android.widget.TextView;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.control.ServiceControl;
import evbetra.app.speakerlouder90.fragments.AdvanceBoostFragment;
import evbetra.app.speakerlouder90.ui.AnalogController;
import evbetra.app.speakerlouder90.utils.CommonFunctions;

/**
 * The advanced screen's state. Dial positions 1..51 stand for the levels 0..50.
 */
public final class BoostEvents {
    public static void switchVolume(AdvanceBoostFragment fragment, boolean off) {
        fragment.getSystemVolume().setMute(off);
        fragment.getSessionManager().putBooleanValue("volume_state", !off);
        updateVolumeState(fragment);
        refreshBoost(fragment, false);
    }

    public static void switchBooster(AdvanceBoostFragment fragment, boolean off) {
        fragment.getSessionManager().putBooleanValue("booster_state", !off);
        updateBoosterState(fragment);
        refreshBoost(fragment, false);
    }

    public static void updateVolumeState(AdvanceBoostFragment fragment) {
        showState(fragment.getMuteState(), fragment.getSessionManager().getBooleanValue("volume_state", false));
    }

    public static void updateBoosterState(AdvanceBoostFragment fragment) {
        showState(fragment.getBoostState(), fragment.getSessionManager().getBooleanValue("booster_state", false));
    }

    private static void showState(ImageView icon, boolean on) {
        icon.setImageResource(on ? R.drawable.button_on : R.drawable.button_off);
    }

    public static void updateBoostIndicator(AdvanceBoostFragment fragment) {
        showVolume(fragment, fragment.getSystemVolume().getVolumeLevel());
        int position = fragment.getSystemBoost().getSavedBoost() + 1;
        fragment.getBoosterController().setProgress(position);
        onBoostProgress(fragment, position);
    }

    public static void onVolumeProgress(AdvanceBoostFragment fragment, int position) {
        show(fragment.getVolumeText(), fragment.getVolumeIndicator(), position);
    }

    public static void onBoostProgress(AdvanceBoostFragment fragment, int position) {
        show(fragment.getBoosterText(), fragment.getBoosterIndicator(), position);
    }

    /**
     * The level as a percentage of 50, and the indicator (a dot above the dial's centre) turned
     * to the position.
     */
    private static void show(TextView text, ImageView indicator, int position) {
        text.setText(String.valueOf((position - 1) * 2));
        indicator.setRotation(AnalogController.sweep(position) - 135);
    }

    /**
     * With the service running, it reloads the settings on message 2; otherwise it is started or
     * stopped as the boost is on or off.
     */
    public static void refreshBoost(AdvanceBoostFragment fragment, boolean withBands) {
        AudioEffectController settings = fragment.getSettings();
        settings.loadSettings(fragment.getSessionManager());
        if (withBands) {
            settings.loadBandLevels(fragment.getSessionManager());
            settings.applyBands();
        }
        MainActivity mainActivity = (MainActivity) fragment.getActivity();
        if (ServiceControl.isMyServiceRunning(mainActivity)) {
            if (mainActivity.getMessenger() == null) {
                ServiceControl.bind(mainActivity);
            }
            ServiceControl.sendMessage(mainActivity, 2, 0, 0);
            ServiceControl.updateNotification(mainActivity);
        } else {
            ServiceControl.updateService(mainActivity, settings.isBoostActive());
        }
    }

    /**
     * The basic screen has read the system volume already; the flag, raised again as MainActivity
     * raises it, makes the next read derive the level from the system volume once more.
     */
    public static void notifyChanged(AdvanceBoostFragment fragment) {
        CommonFunctions.INSTANCE.setDialogShowing(true);
        showVolume(fragment, fragment.getSystemVolume().getVolumeLevel());
    }

    private static void showVolume(AdvanceBoostFragment fragment, int level) {
        fragment.getVolumeController().setProgress(level + 1);
        onVolumeProgress(fragment, level + 1);
    }
}
