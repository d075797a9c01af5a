/*
 * A fragment screen that shows two dials, for system volume and boost, five vertical equalizer
 * bands, on/off label pairs for volume, booster and equalizer, and media transport buttons.
 * onCreateView finds the views, takes the session store and the effect, volume and boost
 * controllers from the hosting MainActivity, and installs the click, seek and dial listeners.
 * onResume and onHiddenChanged then refresh what is shown by handing this fragment to BoostEvents
 * and EqualizerViewKt. The on/off flags and band levels are shared through SessionManager keys
 * such as volume_state, booster_state, eq_state and equ_1 to equ_5. The media controller and
 * transport controls start null and are set from outside through public setters; while the
 * controls are null, onResume and each transport button call MediaSessionHelper.connectPlayer with
 * a callback that refreshes the song title.
 */
package evbetra.app.speakerlouder90.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.control.PremiumManager;
import evbetra.app.speakerlouder90.effects.AudioEffectController;
import evbetra.app.speakerlouder90.effects.BoostController;
import evbetra.app.speakerlouder90.effects.BoostEvents;
import evbetra.app.speakerlouder90.effects.EqualizerViewKt;
import evbetra.app.speakerlouder90.effects.MediaSessionHelper;
import evbetra.app.speakerlouder90.effects.VolumeController;
import evbetra.app.speakerlouder90.ui.AnalogController;
import evbetra.app.speakerlouder90.utils.AnalyticsLogger;
import evbetra.app.speakerlouder90.utils.CommonFunctions;
import evbetra.app.speakerlouder90.utils.SessionManager;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;

import java.util.HashMap;

/**
 * Implements AnalogController.DialListener so that both dials report to onAnalogChanged, which
 * tells them apart by the id each dial was given in setListener.
 */
public final class AdvanceBoostFragment extends Fragment implements AnalogController.DialListener {
    /**
     * Set in initialize from the app_session store. getSessionManager throws an
     * uninitialized-property error if it is read before onCreateView has run, and every listener
     * below goes through it.
     */
    public SessionManager sessionManager;
    private MediaController.TransportControls transportControls;
    /**
     * Taken from MainActivity in initialize. updatePlayPauseIcon and onAnalogChanged throw an
     * uninitialized-property error if it is still null when they run.
     */
    public VolumeController systemVolume;
    public BoostController systemBoost;
    /**
     * getComponentName throws until this field has been assigned, through setComponentName or
     * directly, since it is public.
     */
    public ComponentName componentName;
    private MediaController mediaController;
    /**
     * Screen name passed to every AnalyticsLogger.logEvent call in this class, either directly or
     * through getLogTag.
     */
    private final String tag = "AdvanceBoostFragment";
    public AudioEffectController settings;
    /**
     * Starts true, so the first onResume of this instance runs showTutorial, which clears it. A
     * new fragment instance starts with true again.
     */
    private boolean tutorialPending = true;
    /**
     * Each band's progress is the offset from the minimum band level. The value stored under equ_1
     * to equ_5 is that minimum plus the progress.
     */
    private VerticalSeekBar band1;
    private VerticalSeekBar band2;
    private VerticalSeekBar band3;
    private VerticalSeekBar band4;
    private VerticalSeekBar band5;
    private ImageView volumeIndicator;
    private ImageView boosterIndicator;
    private TextView volumeText;
    private TextView boosterText;
    private ImageView muteState;
    private ImageView boostState;
    private ImageView eqStateIcon;
    private TextView volumeOffLabel;
    private TextView volumeOnLabel;
    private TextView boosterOffLabel;
    private TextView boosterOnLabel;
    private TextView eqOffLabel;
    private TextView eqOnLabel;
    private ImageView playPauseButton;
    private ImageView forwardButton;
    private ImageView backButton;
    private TextView songTitle;
    /**
     * The volume dial reports with id 1 and the booster dial with id 2, the ids given in
     * initialize.
     */
    private AnalogController volumeController;
    private AnalogController boosterController;
    private Button removeAdsButton;
    private TextView eqBand1Label;
    private TextView eqBand2Label;
    private TextView eqBand3Label;
    private TextView eqBand4Label;
    private TextView eqBand5Label;
    /**
     * Cleared in onDestroyView through clearCache, which does nothing while this is null.
     */
    private HashMap cache;

    /**
     * One listener object serves all five bands. onProgressChanged finds which band moved by
     * comparing the seek bar with each getBand result in turn.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Moving a band while the equalizer is off switches it on first
            if (fromUser) {
                if (!getSessionManager().getBooleanValue("eq_state", false)) {
                    TextView textView = eqOnLabel;
                    if (textView != null) {
                        // performClick runs the eq-on label's listener. That listener checks
                        // eq_state again, counts a click and switches the equalizer on, so moving
                        // a band also counts as a click.
                        textView.performClick();
                    }
                }
            }
            // The stored level is the progress shifted by the minimum band level, so progress 0
            // maps to the minimum. For example, with a minimum of -1500 and progress 1500 the
            // stored level is 0, and progress 3000 stores 1500.
            if (fromUser) {
                // A bar that matches none of the five stores nothing, but it still reaches the
                // logging and the boost refresh below.
                if (Intrinsics.areEqual(seekBar, getBand1())) {
                    getSessionManager().putIntValue("equ_1", getSettings().getMinBandLevel() + progress);
                } else if (Intrinsics.areEqual(seekBar, getBand2())) {
                    getSessionManager().putIntValue("equ_2", getSettings().getMinBandLevel() + progress);
                } else if (Intrinsics.areEqual(seekBar, getBand3())) {
                    getSessionManager().putIntValue("equ_3", getSettings().getMinBandLevel() + progress);
                } else if (Intrinsics.areEqual(seekBar, getBand4())) {
                    getSessionManager().putIntValue("equ_4", getSettings().getMinBandLevel() + progress);
                } else if (Intrinsics.areEqual(seekBar, getBand5())) {
                    getSessionManager().putIntValue("equ_5", getSettings().getMinBandLevel() + progress);
                }
            }
            // Logging and the boost refresh run on every progress change, including changes with
            // fromUser false, which store no level.
            AnalyticsLogger.logEvent(getActivity(), getLogTag(), "boost_progress", String.valueOf(progress));
            // Passes true to refreshBoost here, while onAnalogChanged passes false after a dial
            // change.
            BoostEvents.refreshBoost(AdvanceBoostFragment.this, true);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A click is counted once per drag, when the finger lifts, rather than on every
            // progress step.
            Context context = getContext();
            Intrinsics.checkNotNull(context);
            SessionManager sessionManager = getSessionManager();
            FragmentActivity activity = getActivity();
            // The activity is kept only if it is a MainActivity, otherwise it becomes null.
            // checkNotNull then throws, so this handler, like the other MainActivity lookups in
            // this class, needs a MainActivity host.
            if (!(activity instanceof MainActivity)) {
                activity = null;
            }
            MainActivity mainActivity = (MainActivity) activity;
            Intrinsics.checkNotNull(mainActivity);
            CommonFunctions.updateClickCount(context, sessionManager, mainActivity.getGoogleAds());
        }
    };

    /**
     * Exposed through getMediaCallback. It updates the title when metadata changes and the
     * play/pause icon when the playback state changes.
     */
    private final MediaController.Callback mediaCallback = new MediaController.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            // refreshSongTitleText reads the title from the stored mediaController rather than
            // from this metadata argument, so it shows nothing new if that field is still null.
            refreshSongTitleText();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            ImageView imageView;
            int icon;
            // Paused shows the play icon, and playing shows the pause icon. Any other state, or a
            // null state, leaves the icon unchanged.
            if (state != null && state.getState() == PlaybackState.STATE_PAUSED) {
                imageView = playPauseButton;
                if (imageView == null) {
                    return;
                }
                icon = R.drawable.play_on;
            } else {
                if (state == null || state.getState() != PlaybackState.STATE_PLAYING) {
                    return;
                }
                imageView = playPauseButton;
                if (imageView == null) {
                    return;
                }
                icon = R.drawable.pause_on;
            }
            imageView.setImageResource(icon);
        }
    };

    /**
     * Stores each view from the inflated layout in a field. An id absent from the layout leaves
     * its field null, which is why later code checks each view for null before using it.
     */
    private final void bindViews(View view) {
        // The onCreate analytics event is logged here, once per view creation rather than once per
        // fragment creation.
        AnalyticsLogger.logEvent(getContext(), tag, "onCreate", "1");
        this.volumeController = view.findViewById(R.id.analog_volume);
        this.boosterController = view.findViewById(R.id.analog_booster);
        this.volumeIndicator = view.findViewById(R.id.iv_volume_indicator);
        this.boosterIndicator = view.findViewById(R.id.iv_booster_indicator);
        this.volumeText = view.findViewById(R.id.tv_volume);
        this.boosterText = view.findViewById(R.id.tv_booster);
        this.muteState = view.findViewById(R.id.iv_mute_state);
        this.boostState = view.findViewById(R.id.iv_boost_state);
        this.volumeOffLabel = view.findViewById(R.id.tv_volume_off);
        this.volumeOnLabel = view.findViewById(R.id.tv_volume_on);
        this.boosterOffLabel = view.findViewById(R.id.tv_booster_off);
        this.boosterOnLabel = view.findViewById(R.id.tv_booster_on);
        this.playPauseButton = view.findViewById(R.id.iv_play_pause);
        this.backButton = view.findViewById(R.id.iv_bwd);
        this.forwardButton = view.findViewById(R.id.iv_fwd);
        this.songTitle = view.findViewById(R.id.tv_song_title);
        TextView textView = this.songTitle;
        if (textView != null) {
            // Selecting the title is what lets a TextView set to marquee ellipsizing scroll a long
            // title.
            textView.setSelected(true);
        }
        this.removeAdsButton = view.findViewById(R.id.btn_removeAds);
        this.eqStateIcon = view.findViewById(R.id.iv_eq_state);
        this.eqOffLabel = view.findViewById(R.id.tv_eq_off);
        this.eqOnLabel = view.findViewById(R.id.tv_eq_on);
        this.eqBand1Label = view.findViewById(R.id.tv_eq_1);
        this.eqBand2Label = view.findViewById(R.id.tv_eq_2);
        this.eqBand3Label = view.findViewById(R.id.tv_eq_3);
        this.eqBand4Label = view.findViewById(R.id.tv_eq_4);
        this.eqBand5Label = view.findViewById(R.id.tv_eq_5);
        this.band1 = view.findViewById(R.id.seekBar1);
        this.band2 = view.findViewById(R.id.seekBar2);
        this.band3 = view.findViewById(R.id.seekBar3);
        this.band4 = view.findViewById(R.id.seekBar4);
        this.band5 = view.findViewById(R.id.seekBar5);
    }

    /**
     * Must run after bindViews, since it colours and wires the dial fields that bindViews fills.
     * It also sets sessionManager, settings, systemVolume and systemBoost, which the click
     * listeners installed afterwards rely on.
     */
    private final void initialize() {
        SessionManager.Companion companion = SessionManager.Companion;
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        // Every preference key read or written in this class goes through this app_session store.
        this.sessionManager = companion.getSessionManager(context, "app_session");
        FragmentActivity activity = getActivity();
        if (!(activity instanceof MainActivity)) {
            activity = null;
        }
        MainActivity mainActivity = (MainActivity) activity;
        Intrinsics.checkNotNull(mainActivity);
        this.settings = mainActivity.getSettings();
        FragmentActivity activity2 = getActivity();
        if (!(activity2 instanceof MainActivity)) {
            activity2 = null;
        }
        MainActivity mainActivity2 = (MainActivity) activity2;
        Intrinsics.checkNotNull(mainActivity2);
        this.systemVolume = mainActivity2.getSystemVol();
        FragmentActivity activity3 = getActivity();
        if (!(activity3 instanceof MainActivity)) {
            activity3 = null;
        }
        MainActivity mainActivity3 = (MainActivity) activity3;
        Intrinsics.checkNotNull(mainActivity3);
        this.systemBoost = mainActivity3.getSystemBoost();
        // From API 23 the theme-aware getColor(int, Theme) is used. Older versions use the
        // single-argument form, which does not take a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AnalogController analogController = this.volumeController;
            if (analogController != null) {
                Resources resources = getResources();
                Context context2 = getContext();
                analogController.setSelectedColor(resources.getColor(R.color.theme_blue, context2 != null ? context2.getTheme() : null));
            }
            AnalogController analogController2 = this.boosterController;
            if (analogController2 != null) {
                Resources resources2 = getResources();
                Context context3 = getContext();
                analogController2.setSelectedColor(resources2.getColor(R.color.pink, context3 != null ? context3.getTheme() : null));
            }
        } else {
            AnalogController analogController3 = this.volumeController;
            if (analogController3 != null) {
                analogController3.setSelectedColor(getResources().getColor(R.color.theme_blue));
            }
            AnalogController analogController4 = this.boosterController;
            if (analogController4 != null) {
                analogController4.setSelectedColor(getResources().getColor(R.color.pink));
            }
        }
        AnalogController analogController5 = this.volumeController;
        if (analogController5 != null) {
            // The second argument is the id that comes back as the id parameter of
            // onAnalogChanged: 1 selects the volume branch and 2 the booster branch.
            analogController5.setListener(this, 1);
        }
        AnalogController analogController6 = this.boosterController;
        if (analogController6 != null) {
            analogController6.setListener(this, 2);
        }
    }

    /**
     * Refreshes the equalizer in the order maximum, progress, band texts, then on/off state, and
     * finally the play/pause icon. onResume and onHiddenChanged call it after attachListeners.
     */
    private final void registerEvents() {
        EqualizerViewKt.updateSeekBarMax(this);
        EqualizerViewKt.updateSeekBarProgress(this);
        EqualizerViewKt.updateEqText(this);
        EqualizerViewKt.updateEqState(this);
        updatePlayPauseIcon();
    }

    /**
     * Uses AudioManager.isMusicActive, so the icon follows music from any app, not only the
     * connected media session. Throws if systemVolume was never set.
     */
    private final void updatePlayPauseIcon() {
        VolumeController volumeController = this.systemVolume;
        if (volumeController != null) {
            if (volumeController.getAudioManager().isMusicActive()) {
                ImageView imageView = this.playPauseButton;
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.pause_on);
                    return;
                }
                return;
            }
            ImageView imageView2 = this.playPauseButton;
            if (imageView2 != null) {
                imageView2.setImageResource(R.drawable.play_on);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("systemVol");
        throw null;
    }

    /**
     * Writes the TITLE metadata text, or null when the controller has no metadata, which empties
     * the view. Does nothing while there is no controller or no title view.
     */
    private final void refreshSongTitleText() {
        CharSequence charSequence;
        MediaMetadata metadata;
        MediaController mediaController2 = this.mediaController;
        if (mediaController2 != null) {
            TextView textView = this.songTitle;
            if (textView != null) {
                if (mediaController2 == null || (metadata = mediaController2.getMetadata()) == null) {
                    charSequence = null;
                } else {
                    // This key is the value of MediaMetadata.METADATA_KEY_TITLE.
                    charSequence = metadata.getText("android.media.metadata.TITLE");
                }
                textView.setText(charSequence);
            }
        }
    }

    /**
     * Appends steps to the showcase sequence owned by MainActivity and then starts it: contact
     * support first, then settings, then remove-ads when that button is visible. Because onResume
     * sets the button's visibility first, a premium user gets two steps and others get three.
     */
    private final void showTutorial() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof MainActivity)) {
            activity = null;
        }
        MainActivity mainActivity = (MainActivity) activity;
        // Throws if the host is not a MainActivity or has no showcase sequence, since checkNotNull
        // rejects the null.
        MaterialShowcaseSequence tutorialSequence = mainActivity != null ? mainActivity.getShowcaseSequence() : null;
        Intrinsics.checkNotNull(tutorialSequence);
        FragmentActivity activity2 = getActivity();
        if (!(activity2 instanceof MainActivity)) {
            activity2 = null;
        }
        MainActivity mainActivity2 = (MainActivity) activity2;
        tutorialSequence.addSequenceItem(mainActivity2 != null ? mainActivity2.getContactSupportIcon() : null, getString(R.string.um_intercom), getString(R.string.next));
        Button button = this.removeAdsButton;
        // The premium step is added only while the remove-ads button is visible.
        if (button != null && button.getVisibility() == View.VISIBLE) {
            FragmentActivity activity3 = getActivity();
            if (!(activity3 instanceof MainActivity)) {
                activity3 = null;
            }
            MainActivity mainActivity3 = (MainActivity) activity3;
            MaterialShowcaseSequence tutorialSequence2 = mainActivity3 != null ? mainActivity3.getShowcaseSequence() : null;
            Intrinsics.checkNotNull(tutorialSequence2);
            FragmentActivity activity4 = getActivity();
            if (!(activity4 instanceof MainActivity)) {
                activity4 = null;
            }
            MainActivity mainActivity4 = (MainActivity) activity4;
            // The settings step says next here because the premium step follows it. The else
            // branch uses got it because settings is then the last step.
            tutorialSequence2.addSequenceItem(mainActivity4 != null ? mainActivity4.getOptionsIcon() : null, getString(R.string.um_settings), getString(R.string.next));
            FragmentActivity activity5 = getActivity();
            if (!(activity5 instanceof MainActivity)) {
                activity5 = null;
            }
            MainActivity mainActivity5 = (MainActivity) activity5;
            MaterialShowcaseSequence tutorialSequence3 = mainActivity5 != null ? mainActivity5.getShowcaseSequence() : null;
            Intrinsics.checkNotNull(tutorialSequence3);
            // The remove-ads step is built by hand to give it a rectangle highlight sized to the
            // button. The other steps pass a view and two texts to addSequenceItem instead.
            MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(getActivity());
            Button button2 = this.removeAdsButton;
            Intrinsics.checkNotNull(button2);
            builder.setTarget(button2);
            builder.setDismissText(getString(R.string.got_it));
            builder.setContentText(getString(R.string.um_premium));
            Button button3 = this.removeAdsButton;
            Intrinsics.checkNotNull(button3);
            // The rectangle takes the button's current size, which is 0 by 0 if the button has not
            // been laid out yet when onResume runs.
            int width = button3.getWidth();
            Button button4 = this.removeAdsButton;
            Intrinsics.checkNotNull(button4);
            int height = button4.getHeight();
            builder.setShape(new RectangleShape(width, height));
            tutorialSequence3.addSequenceItem(builder.build());
        } else {
            FragmentActivity activity3 = getActivity();
            if (!(activity3 instanceof MainActivity)) {
                activity3 = null;
            }
            MainActivity mainActivity3 = (MainActivity) activity3;
            MaterialShowcaseSequence tutorialSequence2 = mainActivity3 != null ? mainActivity3.getShowcaseSequence() : null;
            Intrinsics.checkNotNull(tutorialSequence2);
            FragmentActivity activity4 = getActivity();
            if (!(activity4 instanceof MainActivity)) {
                activity4 = null;
            }
            MainActivity mainActivity4 = (MainActivity) activity4;
            tutorialSequence2.addSequenceItem(mainActivity4 != null ? mainActivity4.getOptionsIcon() : null, getString(R.string.um_settings), getString(R.string.got_it));
        }
        FragmentActivity activity6 = getActivity();
        if (!(activity6 instanceof MainActivity)) {
            activity6 = null;
        }
        MainActivity mainActivity6 = (MainActivity) activity6;
        MaterialShowcaseSequence tutorialSequence4 = mainActivity6 != null ? mainActivity6.getShowcaseSequence() : null;
        Intrinsics.checkNotNull(tutorialSequence4);
        // The sequence starts only after every step has been added.
        tutorialSequence4.start();
        // Cleared after starting so that later onResume calls do not add the same steps again to
        // the activity's shared sequence.
        this.tutorialPending = false;
    }

    /**
     * The view getters below return the fields that bindViews filled, so each can return null if
     * its view was missing from the layout.
     */
    public final ImageView getMuteState() {
        return this.muteState;
    }

    public final AnalogController getBoosterController() {
        return this.boosterController;
    }

    public final AnalogController getVolumeController() {
        return this.volumeController;
    }

    public final ImageView getBoosterIndicator() {
        return this.boosterIndicator;
    }

    public final ImageView getVolumeIndicator() {
        return this.volumeIndicator;
    }

    public final ImageView getBoostState() {
        return this.boostState;
    }

    public final TextView getVolumeText() {
        return this.volumeText;
    }

    public final TextView getBoosterText() {
        return this.boosterText;
    }

    public final TextView getVolumeOnLabel() {
        return this.volumeOnLabel;
    }

    public final Button getRemoveAdsButton() {
        return this.removeAdsButton;
    }

    public final TextView getEqBand1Label() {
        return this.eqBand1Label;
    }

    public final TextView getEqBand2Label() {
        return this.eqBand2Label;
    }

    public final TextView getEqBand3Label() {
        return this.eqBand3Label;
    }

    public final TextView getEqBand4Label() {
        return this.eqBand4Label;
    }

    public final TextView getEqBand5Label() {
        return this.eqBand5Label;
    }

    /**
     * Throws an uninitialized-property error instead of returning null until componentName has
     * been assigned.
     */
    public final ComponentName getComponentName() {
        ComponentName componentName2 = this.componentName;
        if (componentName2 != null) {
            return componentName2;
        }
        Intrinsics.throwUninitializedPropertyAccessException("componentsName");
        throw null;
    }

    public final void setComponentName(ComponentName componentName2) {
        this.componentName = componentName2;
    }

    /**
     * Throws if called before initialize. The seek bar listener needs it for the minimum band
     * level on every user change.
     */
    public final AudioEffectController getSettings() {
        AudioEffectController audioEffectController = this.settings;
        if (audioEffectController != null) {
            return audioEffectController;
        }
        Intrinsics.throwUninitializedPropertyAccessException("setting");
        throw null;
    }

    public final VolumeController getSystemVolume() {
        VolumeController volumeController2 = this.systemVolume;
        if (volumeController2 != null) {
            return volumeController2;
        }
        Intrinsics.throwUninitializedPropertyAccessException("systemVol");
        throw null;
    }

    public final BoostController getSystemBoost() {
        BoostController boostController = this.systemBoost;
        if (boostController != null) {
            return boostController;
        }
        Intrinsics.throwUninitializedPropertyAccessException("systemBoost");
        throw null;
    }

    public final ImageView getEqStateIcon() {
        return this.eqStateIcon;
    }

    /**
     * Throws if read before initialize, and every click, seek and dial handler in this class calls
     * it or reads the field directly.
     */
    public final SessionManager getSessionManager() {
        SessionManager sessionManager2 = this.sessionManager;
        if (sessionManager2 != null) {
            return sessionManager2;
        }
        Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
        throw null;
    }

    public final MediaController.Callback getMediaCallback() {
        return this.mediaCallback;
    }

    /**
     * Starts null. refreshSongTitleText and the play/pause handler read it, and it is assigned
     * only through this public setter.
     */
    public final MediaController getMediaController() {
        return this.mediaController;
    }

    public final void setMediaController(MediaController mediaController2) {
        this.mediaController = mediaController2;
    }

    /**
     * While this is null, onResume and every transport button call connectPlayer first.
     */
    public final MediaController.TransportControls getTransportControls() {
        return this.transportControls;
    }

    public final void setTransportControls(MediaController.TransportControls transportControls2) {
        this.transportControls = transportControls2;
    }

    public final String getLogTag() {
        return this.tag;
    }

    public final VerticalSeekBar getBand1() {
        return this.band1;
    }

    public final VerticalSeekBar getBand2() {
        return this.band2;
    }

    public final VerticalSeekBar getBand3() {
        return this.band3;
    }

    public final VerticalSeekBar getBand4() {
        return this.band4;
    }

    public final VerticalSeekBar getBand5() {
        return this.band5;
    }

    /**
     * Hands this fragment to BoostEvents to update the volume state, then the booster state, then
     * the boost indicator. onResume and onHiddenChanged call it before registerEvents.
     */
    public final void attachListeners() {
        BoostEvents.updateVolumeState(this);
        BoostEvents.updateBoosterState(this);
        BoostEvents.updateBoostIndicator(this);
    }

    /**
     * Each on/off label pair acts only when the stored state would change. Tapping the side that
     * is already active does nothing and counts no click. Defaults when nothing is stored:
     * volume_state false, booster_state false, eq_state false.
     */
    private final void bindClickListeners() {
        // Off acts only while volume_state is true. switchVolume gets true from the off side and
        // false from the on side, the same pattern as switchBooster and switchEqualizer below.
        TextView textView = this.volumeOffLabel;
        if (textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (getSessionManager().getBooleanValue("volume_state", false)) {
                        Context context = getContext();
                        Intrinsics.checkNotNull(context);
                        SessionManager sessionManager = getSessionManager();
                        FragmentActivity activity = getActivity();
                        if (!(activity instanceof MainActivity)) {
                            activity = null;
                        }
                        MainActivity mainActivity = (MainActivity) activity;
                        Intrinsics.checkNotNull(mainActivity);
                        CommonFunctions.updateClickCount(context, sessionManager, mainActivity.getGoogleAds());
                        BoostEvents.switchVolume(AdvanceBoostFragment.this, true);
                    }
                }
            });
        }
        TextView textView2 = this.volumeOnLabel;
        if (textView2 != null) {
            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (!getSessionManager().getBooleanValue("volume_state", false)) {
                        Context context = getContext();
                        Intrinsics.checkNotNull(context);
                        SessionManager sessionManager = getSessionManager();
                        FragmentActivity activity = getActivity();
                        if (!(activity instanceof MainActivity)) {
                            activity = null;
                        }
                        MainActivity mainActivity = (MainActivity) activity;
                        Intrinsics.checkNotNull(mainActivity);
                        CommonFunctions.updateClickCount(context, sessionManager, mainActivity.getGoogleAds());
                        BoostEvents.switchVolume(AdvanceBoostFragment.this, false);
                    }
                }
            });
        }
        TextView textView3 = this.boosterOffLabel;
        if (textView3 != null) {
            textView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (getSessionManager().getBooleanValue("booster_state", false)) {
                        Context context = getContext();
                        Intrinsics.checkNotNull(context);
                        SessionManager sessionManager = getSessionManager();
                        FragmentActivity activity = getActivity();
                        if (!(activity instanceof MainActivity)) {
                            activity = null;
                        }
                        MainActivity mainActivity = (MainActivity) activity;
                        Intrinsics.checkNotNull(mainActivity);
                        CommonFunctions.updateClickCount(context, sessionManager, mainActivity.getGoogleAds());
                        BoostEvents.switchBooster(AdvanceBoostFragment.this, true);
                    }
                }
            });
        }
        TextView textView4 = this.boosterOnLabel;
        if (textView4 != null) {
            textView4.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // A click is counted even when the booster is refused and only the toast is
                    // shown.
                    if (!getSessionManager().getBooleanValue("booster_state", false)) {
                        Context context = getContext();
                        Intrinsics.checkNotNull(context);
                        SessionManager sessionManager = getSessionManager();
                        FragmentActivity activity = getActivity();
                        if (!(activity instanceof MainActivity)) {
                            activity = null;
                        }
                        MainActivity mainActivity = (MainActivity) activity;
                        Intrinsics.checkNotNull(mainActivity);
                        CommonFunctions.updateClickCount(context, sessionManager, mainActivity.getGoogleAds());
                        // The booster can only be turned on while volume_state is true. Otherwise
                        // the toast is shown and no switch call is made.
                        if (getSessionManager().getBooleanValue("volume_state", false)) {
                            BoostEvents.switchBooster(AdvanceBoostFragment.this, false);
                        } else {
                            Toast.makeText(getActivity(), R.string.e_volume_off, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        TextView textView5 = this.eqOffLabel;
        if (textView5 != null) {
            textView5.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (getSessionManager().getBooleanValue("eq_state", false)) {
                        Context context = getContext();
                        Intrinsics.checkNotNull(context);
                        SessionManager sessionManager = getSessionManager();
                        FragmentActivity activity = getActivity();
                        if (!(activity instanceof MainActivity)) {
                            activity = null;
                        }
                        MainActivity mainActivity = (MainActivity) activity;
                        Intrinsics.checkNotNull(mainActivity);
                        CommonFunctions.updateClickCount(context, sessionManager, mainActivity.getGoogleAds());
                        EqualizerViewKt.switchEqualizer(AdvanceBoostFragment.this, true);
                    }
                }
            });
        }
        TextView textView6 = this.eqOnLabel;
        if (textView6 != null) {
            textView6.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (!getSessionManager().getBooleanValue("eq_state", false)) {
                        Context context = getContext();
                        Intrinsics.checkNotNull(context);
                        SessionManager sessionManager = getSessionManager();
                        FragmentActivity activity = getActivity();
                        if (!(activity instanceof MainActivity)) {
                            activity = null;
                        }
                        MainActivity mainActivity = (MainActivity) activity;
                        Intrinsics.checkNotNull(mainActivity);
                        CommonFunctions.updateClickCount(context, sessionManager, mainActivity.getGoogleAds());
                        EqualizerViewKt.switchEqualizer(AdvanceBoostFragment.this, false);
                    }
                }
            });
        }
        // When no transport controls exist, tries to connect a player first and then acts on the
        // current controller within the same click.
        ImageView imageView = this.playPauseButton;
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Context context = getContext();
                    Intrinsics.checkNotNull(context);
                    SessionManager sessionManager = getSessionManager();
                    FragmentActivity activity = getActivity();
                    if (!(activity instanceof MainActivity)) {
                        activity = null;
                    }
                    MainActivity mainActivity = (MainActivity) activity;
                    Intrinsics.checkNotNull(mainActivity);
                    CommonFunctions.updateClickCount(context, sessionManager, mainActivity.getGoogleAds());
                    if (getTransportControls() == null) {
                        // If the controls are still null after this call, the play and pause calls
                        // below are skipped and the click only counts.
                        MediaSessionHelper.connectPlayer(AdvanceBoostFragment.this, () -> {
                            refreshSongTitleText();
                            return Unit.INSTANCE;
                        });
                    }
                    // With no media controller, the playback state is not checked and play is
                    // sent, if controls exist.
                    MediaController mediaController = getMediaController();
                    if (mediaController != null) {
                        PlaybackState playbackState = mediaController.getPlaybackState();
                        // Only a playing session is paused. Any other state, or no controller at
                        // all, sends play.
                        if (playbackState != null && playbackState.getState() == PlaybackState.STATE_PLAYING) {
                            MediaController.TransportControls transportControls = getTransportControls();
                            if (transportControls != null) {
                                transportControls.pause();
                            }
                            return;
                        }
                    }
                    MediaController.TransportControls transportControls2 = getTransportControls();
                    if (transportControls2 != null) {
                        transportControls2.play();
                    }
                }
            });
        }
        ImageView imageView2 = this.forwardButton;
        if (imageView2 != null) {
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Context context = getContext();
                    Intrinsics.checkNotNull(context);
                    SessionManager sessionManager = getSessionManager();
                    FragmentActivity activity = getActivity();
                    if (!(activity instanceof MainActivity)) {
                        activity = null;
                    }
                    MainActivity mainActivity = (MainActivity) activity;
                    Intrinsics.checkNotNull(mainActivity);
                    CommonFunctions.updateClickCount(context, sessionManager, mainActivity.getGoogleAds());
                    if (getTransportControls() == null) {
                        MediaSessionHelper.connectPlayer(AdvanceBoostFragment.this, () -> {
                            refreshSongTitleText();
                            return Unit.INSTANCE;
                        });
                    }
                    // Checked again after the connect attempt, so a skip is sent only once
                    // controls exist.
                    if (getTransportControls() != null) {
                        MediaController.TransportControls transportControls = getTransportControls();
                        if (transportControls != null) {
                            transportControls.skipToNext();
                        }
                    }
                }
            });
        }
        ImageView imageView3 = this.backButton;
        if (imageView3 != null) {
            imageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Context context = getContext();
                    Intrinsics.checkNotNull(context);
                    SessionManager sessionManager = getSessionManager();
                    FragmentActivity activity = getActivity();
                    if (!(activity instanceof MainActivity)) {
                        activity = null;
                    }
                    MainActivity mainActivity = (MainActivity) activity;
                    Intrinsics.checkNotNull(mainActivity);
                    CommonFunctions.updateClickCount(context, sessionManager, mainActivity.getGoogleAds());
                    if (getTransportControls() == null) {
                        MediaSessionHelper.connectPlayer(AdvanceBoostFragment.this, () -> {
                            refreshSongTitleText();
                            return Unit.INSTANCE;
                        });
                    }
                    if (getTransportControls() != null) {
                        MediaController.TransportControls transportControls = getTransportControls();
                        if (transportControls != null) {
                            transportControls.skipToPrevious();
                        }
                    }
                }
            });
        }
        // Opens the premium popup and counts no click, unlike the other buttons.
        Button button = this.removeAdsButton;
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    FragmentActivity activity = getActivity();
                    if (!(activity instanceof MainActivity)) {
                        activity = null;
                    }
                    MainActivity mainActivity = (MainActivity) activity;
                    Intrinsics.checkNotNull(mainActivity);
                    PremiumManager.showPremiumPopup(mainActivity);
                }
            });
        }
        // All five bands share seekBarListener, which uses the bar identity to pick the equ_ key.
        VerticalSeekBar verticalSeekBar = this.band1;
        if (verticalSeekBar != null) {
            verticalSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        }
        VerticalSeekBar verticalSeekBar2 = this.band2;
        if (verticalSeekBar2 != null) {
            verticalSeekBar2.setOnSeekBarChangeListener(this.seekBarListener);
        }
        VerticalSeekBar verticalSeekBar3 = this.band3;
        if (verticalSeekBar3 != null) {
            verticalSeekBar3.setOnSeekBarChangeListener(this.seekBarListener);
        }
        VerticalSeekBar verticalSeekBar4 = this.band4;
        if (verticalSeekBar4 != null) {
            verticalSeekBar4.setOnSeekBarChangeListener(this.seekBarListener);
        }
        VerticalSeekBar verticalSeekBar5 = this.band5;
        if (verticalSeekBar5 != null) {
            verticalSeekBar5.setOnSeekBarChangeListener(this.seekBarListener);
        }
    }

    /**
     * The order matters: bindViews fills the fields, initialize then wires the dial fields and
     * sets sessionManager and the controllers, and bindClickListeners installs handlers that read
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = layoutInflater.inflate(R.layout.fragment_advance_boost, viewGroup, false);
        bindViews(inflate);
        initialize();
        bindClickListeners();
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the cache is cleared here. The view fields keep their values until the next
        // onCreateView replaces them.
        clearCache();
    }

    /**
     * Runs when the fragment is shown or hidden with show and hide transactions, where onResume
     * does not run again. Refreshing on show keeps the dials and equalizer in step with state
     * stored while hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            attachListeners();
            registerEvents();
        }
    }

    /**
     * Premium visibility must be applied before showTutorial, which decides on the remove-ads step
     * by the button's visibility.
     */
    @Override
    public void onResume() {
        super.onResume();
        SessionManager sessionManager = this.sessionManager;
        if (sessionManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            throw null;
        }
        // premiumpass true hides both the activity's ad container and the remove-ads button. False
        // or missing shows both.
        if (sessionManager.getBooleanValue("premiumpass", false)) {
            FragmentActivity activity = getActivity();
            if (!(activity instanceof MainActivity)) {
                activity = null;
            }
            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity != null) {
                ViewGroup adContainer = mainActivity.getAdView();
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }
            Button button = this.removeAdsButton;
            if (button != null) {
                button.setVisibility(View.GONE);
            }
        } else {
            FragmentActivity activity = getActivity();
            if (!(activity instanceof MainActivity)) {
                activity = null;
            }
            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity != null) {
                ViewGroup adContainer = mainActivity.getAdView();
                if (adContainer != null) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
            Button button = this.removeAdsButton;
            if (button != null) {
                button.setVisibility(View.VISIBLE);
            }
        }
        if (this.tutorialPending) {
            showTutorial();
        }
        // The refreshes run on every resume, so the views follow any state stored while the
        // fragment was paused.
        attachListeners();
        registerEvents();
        // A connection is tried only while transportControls is null, so a resumed fragment that
        // already has controls keeps them.
        if (this.transportControls == null) {
            MediaSessionHelper.connectPlayer(this, () -> {
                refreshSongTitleText();
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * id is the dial id given to setListener in initialize: 1 for volume, 2 for booster. Any
     * other id is ignored.
     */
    @Override
    public void onAnalogChanged(int position, int id) {
        // Turning the volume dial while volume_state is false first switches volume on through the
        // on label's listener, which also counts a click.
        if (id == 1) {
            SessionManager sessionManager = this.sessionManager;
            if (sessionManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
                throw null;
            }
            if (!sessionManager.getBooleanValue("volume_state", false)) {
                TextView textView = this.volumeOnLabel;
                if (textView != null) {
                    textView.performClick();
                }
            }
            BoostEvents.onVolumeProgress(this, position);
            VolumeController volumeController2 = this.systemVolume;
            if (volumeController2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("systemVol");
                throw null;
            }
            // setVolume gets the position minus one, so position 1 sets volume 0 and position 16
            // sets 15.
            volumeController2.setVolume(position - 1);
            AnalyticsLogger.logEvent(getActivity(), this.tag, "volume_progress", String.valueOf(position));
        } else if (id == 2) {
            SessionManager sessionManager = this.sessionManager;
            if (sessionManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
                throw null;
            }
            // The boost dial also needs volume on. The volume label is clicked before the booster
            // label because the booster-on listener checks volume_state and shows a toast instead
            // if it is still false.
            if (!sessionManager.getBooleanValue("volume_state", false)) {
                TextView textView2 = this.volumeOnLabel;
                if (textView2 != null) {
                    textView2.performClick();
                }
            }
            SessionManager sessionManager2 = this.sessionManager;
            if (sessionManager2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
                throw null;
            }
            if (!sessionManager2.getBooleanValue("booster_state", false)) {
                TextView textView3 = this.boosterOnLabel;
                if (textView3 != null) {
                    textView3.performClick();
                }
            }
            // Integer.parseInt throws NumberFormatException if maximumBoost2 is missing, in which
            // case it is null, or is not a whole number.
            SessionManager sessionManager3 = this.sessionManager;
            if (sessionManager3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
                throw null;
            }
            // The dial is limited to half of the stored maximum boost
            int limit = Integer.parseInt(sessionManager3.getStringValue("maximumBoost2", null)) / 2;
            // onBoostProgress first gets the raw position. When that is over the limit, a second
            // call follows with the clamped value limit + 1.
            BoostEvents.onBoostProgress(this, position);
            // With maximumBoost2 set to "100", the limit is 50. Position 60 snaps the dial to 51,
            // reports 51 and saves boost 50. Position 50 saves 49, and position 30 saves 29.
            if (position > limit) {
                AnalogController analogController = this.boosterController;
                if (analogController != null) {
                    analogController.setProgress(limit + 1);
                }
                BoostEvents.onBoostProgress(this, limit + 1);
                BoostController boostController = this.systemBoost;
                if (boostController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("systemBoost");
                    throw null;
                }
                // Skips updateBoost when the saved boost already equals the limit, so holding the
                // dial past the limit does not reapply the same value on each step.
                if (boostController.getSavedBoost() != limit) {
                    BoostController boostController2 = this.systemBoost;
                    if (boostController2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("systemBoost");
                        throw null;
                    }
                    boostController2.updateBoost(limit);
                }
            } else {
                BoostController boostController3 = this.systemBoost;
                if (boostController3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("systemBoost");
                    throw null;
                }
                // Uses the same minus-one offset as volume, so the snapped position limit + 1 and
                // the saved limit above match this rule.
                boostController3.updateBoost(position - 1);
            }
            FragmentActivity activity = getActivity();
            String str = this.tag;
            AnalogController analogController2 = this.boosterController;
            // This logs the dial's position after any clamp, not the raw one. It logs "null" when
            // the booster dial is missing from the layout.
            AnalyticsLogger.logEvent(activity, str, "boost_progress", String.valueOf(analogController2 != null ? Integer.valueOf(analogController2.getProgress()) : null));
            // refreshBoost runs once per boost dial change, after the boost has been applied and
            // logged.
            BoostEvents.refreshBoost(this, false);
        }
    }

    /**
     * Public and null-safe. onDestroyView calls it each time the view is destroyed.
     */
    public void clearCache() {
        HashMap hashMap = this.cache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}
