/*
 * Callback for a click, given the clicked root view and its position.
 */
package evbetra.app.speakerlouder90.adapter;

import android.view.View;

public interface OnAppClickListener {
    void onItemClick(View root, int position);
}
