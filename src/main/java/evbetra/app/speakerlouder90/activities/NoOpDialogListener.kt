/*
 * A dialog button listener that does nothing, so the button only closes the dialog.
 */
package evbetra.app.speakerlouder90.activities

import android.content.DialogInterface

internal object NoOpDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
