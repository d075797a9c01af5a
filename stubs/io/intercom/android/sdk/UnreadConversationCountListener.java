// Stand-in for Intercom's UnreadConversationCountListener.
package io.intercom.android.sdk;

public interface UnreadConversationCountListener {
    void onCountUpdate(int count);
}
