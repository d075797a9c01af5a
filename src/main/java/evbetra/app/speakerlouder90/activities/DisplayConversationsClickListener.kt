/*
 * Opens the Intercom conversation list whenever the view it is attached to is clicked.
 */
package evbetra.app.speakerlouder90.activities

import android.view.View

import io.intercom.android.sdk.Intercom

internal object DisplayConversationsClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Intercom.client().displayConversationsList()
    }
}
