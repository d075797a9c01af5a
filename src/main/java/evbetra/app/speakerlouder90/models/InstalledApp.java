/*
 * Holds one installed app's name and package together with two mutable flags, state and
 * userEdited, and gives it value semantics over all four fields.
 */
package evbetra.app.speakerlouder90.models;

import kotlin.jvm.internal.Intrinsics;

public final class InstalledApp {
    private final String appName;
    private final String packageName;
    private boolean state;
    private boolean userEdited;

    /**
     * Both strings must be non-null, so a null name or package throws during construction.
     */
    public InstalledApp(String appName, String packageName, boolean state, boolean userEdited) {
        Intrinsics.checkNotNullParameter(appName, "appName");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        this.appName = appName;
        this.packageName = packageName;
        this.state = state;
        this.userEdited = userEdited;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final boolean getState() {
        return this.state;
    }

    public final boolean isUserEdited() {
        return this.userEdited;
    }

    public final void setState(boolean state) {
        this.state = state;
    }

    /**
     * Combines the four fields with a multiply-by-31 scheme. Each flag adds 1 when true and 0 when
     * false, so two apps that differ only in userEdited get hashes that differ by 1.
     */
    public int hashCode() {
        String appName = this.appName;
        int result = (appName != null ? appName.hashCode() : 0) * 31;
        String packageName = this.packageName;
        int result2 = (result + (packageName != null ? packageName.hashCode() : 0)) * 31;
        boolean state = this.state;
        int userEditedHash = 1;
        int result3 = (result2 + (state ? 1 : 0)) * 31;
        boolean userEdited = this.userEdited;
        if (!userEdited) {
            userEditedHash = userEdited ? 1 : 0;
        }
        return result3 + userEditedHash;
    }

    public String toString() {
        return "InstalledApps(appName=" + this.appName + ", packageName=" + this.packageName + ", state=" + this.state + ", isUserEdited=" + this.userEdited + ")";
    }

    /**
     * Equality includes both mutable flags. Changing state or userEdited on an app held in a
     * hash-based set or map changes its hash and equality, and later lookups may then miss it.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof InstalledApp) {
            InstalledApp installedApp = (InstalledApp) other;
            if (Intrinsics.areEqual(this.appName, installedApp.appName) && Intrinsics.areEqual(this.packageName, installedApp.packageName) && this.state == installedApp.state && this.userEdited == installedApp.userEdited) {
                return true;
            }
        }
        return false;
    }

    public final void setUserEdited(boolean userEdited) {
        this.userEdited = userEdited;
    }
}
