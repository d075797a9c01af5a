// Stand-in for the Intercom support chat SDK: no conversations, so the unread count is 0.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Intercom {
    private static final Intercom client = new Intercom();

    private String apiKey;
    private String appId;
    private boolean unidentifiedUser;
    private final List<UnreadConversationCountListener> listeners = new ArrayList<>();

    private Intercom() {
    }

    public static void initialize(Application application, String apiKey, String appId) {
        client.apiKey = apiKey;
        client.appId = appId;
    }

    public static Intercom client() {
        return client;
    }

    public void registerUnidentifiedUser() {
        unidentifiedUser = true;
    }

    /**
     * Only logs here; the real client opens the conversation list screen.
     */
    public void displayConversationsList() {
        Log.i("Intercom", "displayConversationsList");
    }

    public int getUnreadConversationCount() {
        return 0;
    }

    /**
     * Listeners are kept but never called, since the count never changes here.
     */
    public void addUnreadConversationCountListener(UnreadConversationCountListener listener) {
        listeners.add(listener);
    }

    public void removeUnreadConversationCountListener(UnreadConversationCountListener listener) {
        listeners.remove(listener);
    }

    /** No push messages arrive here. */
    public void handlePushMessage() {
    }
}
