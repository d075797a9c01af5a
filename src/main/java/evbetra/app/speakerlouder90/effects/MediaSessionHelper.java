/*
 * Connects an AdvanceBoostFragment to the first active media session on the device, which works
 * only when this app's notification listener is enabled. connectPlayer records the listener's
 * ComponentName on the fragment and checks the system's enabled-listener setting through
 * isListenerEnabled. Only then does it ask MainActivity's audio service for active sessions. On
 * success the fragment holds the chosen MediaController, its transport controls and a registered
 * callback, and the caller's success function runs.
 */
package evbetra.app.speakerlouder90.effects;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import evbetra.app.speakerlouder90.activities.MainActivity;
import evbetra.app.speakerlouder90.fragments.AdvanceBoostFragment;
import evbetra.app.speakerlouder90.service.NotificationListener;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class MediaSessionHelper {
    private static final void clearPlayerState(AdvanceBoostFragment fragment) {
    }

    /**
     * Reads the colon-separated enabled_notification_listeners secure setting and returns true
     * when any entry's package equals this app's package. A value such as
     * "pkg.a/pkg.a.Svc:pkg.b/pkg.b.Svc" splits into two entries, and each is parsed and checked.
     * An empty or absent setting returns false, and entries that cannot be parsed as a component
     * are passed over.
     */
    private static final boolean isListenerEnabled(AdvanceBoostFragment fragment) {
        Context context = fragment.getContext();
        String packageName = context != null ? context.getPackageName() : null;
        String stringValue = Settings.Secure.getString(context != null ? context.getContentResolver() : null, "enabled_notification_listeners");
        if (!TextUtils.isEmpty(stringValue)) {
            Intrinsics.checkNotNullExpressionValue(stringValue, "flat");
            List<String> parts = kotlin.text.StringsKt.split(stringValue, new String[]{":"}, false, 0);
            int size = parts.size();
            int index = 0;
            while (true) {
                if (index >= size) {
                    break;
                }
                ComponentName componentName = ComponentName.unflattenFromString(parts.get(index));
                if (componentName != null && TextUtils.equals(packageName, componentName.getPackageName())) {
                    return true;
                }
                index++;
            }
        }
        return false;
    }

    public static final void connectPlayer(AdvanceBoostFragment fragment, kotlin.jvm.functions.Function0<Unit> success) {
        Intrinsics.checkNotNullParameter(fragment, "$this$playerState");
        Intrinsics.checkNotNullParameter(success, "success");
        Context context = fragment.getContext();
        if (context != null) {
            // The component name is stored before the check because getActiveSessions below is
            // given the fragment's stored name.
            fragment.setComponentName(new ComponentName(context, NotificationListener.class));
            if (isListenerEnabled(fragment)) {
                FragmentActivity activity = fragment.getActivity();
                // The hosting activity must be a MainActivity. Otherwise the cast yields null and
                // checkNotNull throws.
                MainActivity mainActivity = (MainActivity) (!(activity instanceof MainActivity) ? null : activity);
                Intrinsics.checkNotNull(mainActivity);
                List<MediaController> activeSessions = mainActivity.getAudioService().getActiveSessions(fragment.getComponentName());
                Intrinsics.checkNotNullExpressionValue(activeSessions, "(activity as? MainActivi\u2026eSessions(componentsName)");
                // Only the first session in the returned list is used, and success runs only when
                // at least one session exists. With no active session, the fragment's controller
                // fields are left as they were.
                if (activeSessions.size() > 0) {
                    fragment.setMediaController(activeSessions.get(0));
                    MediaController mediaController = fragment.getMediaController();
                    if (mediaController != null) {
                        mediaController.registerCallback(fragment.getMediaCallback());
                    }
                    fragment.setTransportControls(mediaController != null ? mediaController.getTransportControls() : null);
                    success.invoke();
                }
            } else {
                clearPlayerState(fragment);
            }
        }
    }
}
