/*
 * Displays installed apps in a RecyclerView, one row each with icon, name, package name and a
 * checkbox for the item's state. Rows are inflated from item_exclude_app and bound from the list
 * by position. Row clicks are passed, with the adapter position, to the listener given at
 * construction. The list is the caller's own object, so changes to it appear once the caller
 * notifies the adapter.
 */
package evbetra.app.speakerlouder90.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.models.InstalledApp;

import java.util.ArrayList;

public final class InstalledAppsAdapter extends RecyclerView.Adapter<InstalledAppsAdapter.AppViewHolder> {
    private final Context context;
    private final ArrayList<InstalledApp> list;
    private final PackageManager mPackageManager;
    private final OnAppClickListener recyclerViewClickListener;
    /**
     * Writes a message to logcat and as a Crashlytics log line; the adapter calls it with a null
     * throwable to trace creation, binding and count queries.
     */
    private void logError(String str, Throwable th) {
        Log.e("InstalledAppsAdapter", str, th);
        FirebaseCrashlytics.getInstance().log("E/InstalledAppsAdapter: " + str);
    }

    /**
     * Holds the row's views, found once at creation, so binding only has to set values.
     */
    public static final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView appIcon;
        private final TextView appName;
        private CheckBox checkBox;
        private OnAppClickListener clickListener;
        private TextView packageName;

        public AppViewHolder(View view, OnAppClickListener onAppClickListener) {
            super(view);
            this.clickListener = onAppClickListener;
            this.appIcon = view.findViewById(R.id.iv_app_icon);
            this.appName = view.findViewById(R.id.tv_app_name);
            this.packageName = view.findViewById(R.id.tv_package_name);
            this.checkBox = view.findViewById(R.id.cb_state);
            view.setOnClickListener(this);
        }

        public final CheckBox getCheckBox() {
            return this.checkBox;
        }

        public final ImageView getAppIcon() {
            return this.appIcon;
        }

        public final TextView getAppName() {
            return this.appName;
        }

        public final TextView getPackageName() {
            return this.packageName;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // NO_POSITION is reported while the holder is detached or its item is being removed.
            // Clicks in that state are dropped.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The position reported is the item's index in the adapter's list at the time of
                // the click.
                this.clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    @Override
    public void onBindViewHolder(AppViewHolder appViewHolder, int i) {
        logError("onBindViewHolder : position = " + i, null);
        // Position i indexes the list directly, so the list must keep the size that getItemCount
        // reports.
        InstalledApp installedApp = this.list.get(i);
        // The icon is looked up by package name on each bind. If the package was uninstalled
        // after the list was built, the default icon is shown.
        try {
            appViewHolder.getAppIcon().setImageDrawable(this.mPackageManager.getApplicationIcon(this.mPackageManager.getApplicationInfo(installedApp.getPackageName(), 0)));
        } catch (PackageManager.NameNotFoundException e) {
            appViewHolder.getAppIcon().setImageDrawable(this.mPackageManager.getDefaultActivityIcon());
        }
        appViewHolder.getAppName().setText(installedApp.getAppName());
        appViewHolder.getPackageName().setText(installedApp.getPackageName());
        // Every bind sets the checkbox, so a recycled holder does not keep the previous row's
        // checked state.
        appViewHolder.getCheckBox().setChecked(installedApp.getState());
    }

    public AppViewHolder createAppViewHolder(ViewGroup viewGroup, int i) {
        logError("onCreateViewHolder", null);
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed
        // only for layout parameters.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_exclude_app, viewGroup, false);
        return new AppViewHolder(inflate, this.recyclerViewClickListener);
    }

    @Override
    public int getItemCount() {
        logError("getItemCount", null);
        // RecyclerView calls this repeatedly, and each call writes a log entry.
        return this.list.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createAppViewHolder(viewGroup, i);
    }

    /**
     * Stores the given list reference without copying it, along with the package manager used for
     * icon lookups.
     */
    public InstalledAppsAdapter(Context context, PackageManager packageManager, ArrayList<InstalledApp> arrayList, OnAppClickListener onAppClickListener) {
        this.context = context;
        this.mPackageManager = packageManager;
        this.list = arrayList;
        this.recyclerViewClickListener = onAppClickListener;
    }
}
