// Stand-in for an outside library's entry point that its caller (MainActivity) does not identify: it keeps the activity given.
package l.a.a;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class a {
    private static WeakReference<Activity> activity;

    private a() {
    }

    public static void b(Activity given) {
        activity = new WeakReference<>(given);
    }
}
