package evbetra.app.speakerlouder90.effects;

import evbetra.app.speakerlouder90.fragments.AdvanceBoostFragment;

// SKELETON (issue 5): the smallest form that compiles, replaced by the real state functions.
public final class BoostEvents {
    public static void switchVolume(AdvanceBoostFragment fragment, boolean off) {
    }

    public static void switchBooster(AdvanceBoostFragment fragment, boolean off) {
    }

    public static void updateVolumeState(AdvanceBoostFragment fragment) {
    }

    public static void updateBoosterState(AdvanceBoostFragment fragment) {
    }

    public static void updateBoostIndicator(AdvanceBoostFragment fragment) {
    }

    public static void onVolumeProgress(AdvanceBoostFragment fragment, int position) {
    }

    public static void onBoostProgress(AdvanceBoostFragment fragment, int position) {
    }

    public static void refreshBoost(AdvanceBoostFragment fragment, boolean withBands) {
    }

    public static void notifyChanged(AdvanceBoostFragment fragment) {
    }

    public static void logBoostEvent(AdvanceBoostFragment fragment, boolean value) {
    }
}
