/*
 * Shows the device's launchable apps, each with an on/off flag, and stores the whole list under
 * "exclude_list" through SessionManager. onCreate calls initUtils and then setUpViews. setUpViews
 * builds the adapter and calls getInstalledApps, which scans packages in a coroutine and publishes
 * the result on the UI thread. allApps is the full list and visibleApps is the subset that matches
 * the current search; both hold the same objects. Row taps, the select-all box and search change
 * these lists, and every flag change is saved again. A preference listener reloads both lists when
 * "exclude_list" changes.
 */
package evbetra.app.speakerlouder90.activities

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SearchView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.adapter.InstalledAppsAdapter
import evbetra.app.speakerlouder90.adapter.OnAppClickListener
import evbetra.app.speakerlouder90.models.InstalledApp
import evbetra.app.speakerlouder90.utils.CommonFunctions
import evbetra.app.speakerlouder90.utils.InterstitialAdManager
import evbetra.app.speakerlouder90.utils.SessionManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Locale

class ExcludeAppsActivity
    : AppCompatActivity(), SharedPreferences.OnSharedPreferenceChangeListener {

    // The system's first locale, used to lowercase app names and queries so that search ignores
    // case.
    private lateinit var locale: Locale

    // Views stay null until found. searchView and selectAllCheckBox are only set in
    // onCreateOptionsMenu, which is why every use goes through "?.".
    private var recyclerView: RecyclerView? = null
    private var searchView: SearchView? = null
    private var selectAllCheckBox: CheckBox? = null

    private val allApps = ArrayList<InstalledApp>()
    // The adapter is given this exact list object, so it is refilled in place with clear/addAll
    // rather than reassigned.
    private val visibleApps = ArrayList<InstalledApp>()
    private var adapter: InstalledAppsAdapter? = null


    private var appPreferences: SessionManager? = null
    private lateinit var sharedPrefs: SharedPreferences

    private var loadingDialog: AlertDialog? = null
    private var interstitialAdManager: InterstitialAdManager? = null

    // initUtils must run before setUpViews, because getInstalledApps reads appPreferences and the
    // listeners use locale.
    override fun onCreate(savedInstanceState: Bundle?) {
        logError("onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exclude_apps)
        initUtils()
        setUpViews()
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun getInstalledApps() {
        logError("getInstalledApps")
        if (!loadingDialog?.isShowing!!) {
            loadingDialog?.show()
        }
        // The package scan runs off the main thread so that the loading dialog can stay on screen
        // while it runs.
        GlobalScope.launch {
            val apps = ArrayList<InstalledApp>()

            // Holds the flags saved earlier. If nothing is stored or the cast fails, the list is
            // empty, so every app gets default values.
            val excludeList: ArrayList<InstalledApp> = appPreferences?.getObjectList(
                "exclude_list",
                InstalledApp::class.java
            ) as? ArrayList<InstalledApp> ?: ArrayList()

            val availableApps = appPreferences?.getStringValue("remote_config_apps_list")

            val packageManager = packageManager
            val appsInfoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

            for (applicationInfo in appsInfoList) {
                val appName = packageManager.getApplicationLabel(applicationInfo).toString()
                val packageName = applicationInfo?.packageName
                // Skips this app itself and any package without a launch intent, leaving only apps
                // that can be launched.
                if (packageName != null &&
                    packageName != this@ExcludeAppsActivity.packageName &&
                    packageManager.getLaunchIntentForPackage(packageName) != null
                ) apps.add(
                    InstalledApp(
                        appName,
                        packageName,
                        CommonFunctions.isPackageEnabled(packageName, excludeList, availableApps!!),
                        isAppExcluded(packageName, excludeList),
                    )
                )
            }
            // Sorts with String.compareTo, which is case-sensitive, so "Zoom" sorts before "alarm"
            // because uppercase letters have lower code points.
            apps.sortWith(LabelComparator)

            // The lists, the adapter and views may only be touched on the main thread, while the
            // list is built inside a coroutine.
            runOnUiThread {
                allApps.clear()
                allApps.addAll(apps)
                visibleApps.clear()
                visibleApps.addAll(allApps)

                // Saves the merged list. Only the apps just scanned are written, so stored entries
                // for packages that are no longer installed are dropped.
                appPreferences?.putObjectList(
                    "exclude_list",
                    allApps
                )
                adapter?.notifyDataSetChanged()
                // The dialog is not dismissed if the activity is already finishing.
                if (loadingDialog?.isShowing!! && !isFinishing) loadingDialog?.dismiss()
                updateSelectAllCheckBox()
            }
        }
    }

    // Returns the stored isUserEdited flag of the first entry with this package, or false if there
    // is none. For example, a saved entry ("com.example.notes", isUserEdited = true) yields true
    // for that package and false for any other.
    private fun isAppExcluded(
        packageName: String,
        excludeList: ArrayList<InstalledApp>,
    ): Boolean {
        for (app in excludeList) if (app.packageName == packageName) return app.isUserEdited
        return false
    }

    private fun initUtils() {
        logError("initUtils")
        appPreferences = SessionManager.getSessionManager(this)
        sharedPrefs = getSharedPreferences("app_session", MODE_PRIVATE)
        sharedPrefs.registerOnSharedPreferenceChangeListener(this)
        interstitialAdManager = InterstitialAdManager.getInstance(this, appPreferences!!)
        // From API 24 the configuration exposes a list of locales, and the first one is used.
        // Older versions have only the single locale field.
        locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Resources.getSystem().configuration.locales[0]
        else Resources.getSystem().configuration.locale
    }

    // Returns true for an empty list, which is why updateSelectAllCheckBox does not call it when
    // allApps is empty.
    private fun isAllSelected(): Boolean {
        logError("isAllSelected")
        for (app in allApps) if (!app.state) return false
        return true
    }

    // Logs every message at error level to logcat and also records it as a Crashlytics log line,
    // whether or not an error happened.
    private fun logError(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
        FirebaseCrashlytics.getInstance().log("E/$TAG: $message")
    }

    private fun setUpAdapter() {
        CommonFunctions.addDivider(this, recyclerView!!)
        adapter = InstalledAppsAdapter(
            this,
            packageManager,
            visibleApps,
            object : OnAppClickListener {
                override fun onItemClick(
                    root: View,
                    position: Int,
                ) {
                    logError("installedAppsAdapter : onItemClick : position = $position")
                    CommonFunctions.updateClickCount(this@ExcludeAppsActivity, appPreferences, interstitialAdManager!!)
                    // Flips the tapped row and marks it as edited by the user. The loop then
                    // copies both flags to the entry in allApps with the same package and name.
                    // Visible entries are taken from allApps, so that entry is normally the same
                    // object.
                    visibleApps[position].state = !visibleApps[position].state
                    visibleApps[position].isUserEdited = true
                    for (i in allApps.indices) {
                        if (allApps[i].packageName == visibleApps[position].packageName &&
                            allApps[i].appName == visibleApps[position].appName
                        ) {
                            allApps[i].state = visibleApps[position].state
                            allApps[i].isUserEdited = visibleApps[position].isUserEdited
                        }
                    }
                    // position indexes visibleApps, so only that one row is redrawn.
                    adapter?.notifyItemChanged(position)
                    appPreferences?.putObjectList(
                        "exclude_list",
                        allApps
                    )
                    updateSelectAllCheckBox()
                }
            }
        )
        recyclerView?.adapter = adapter
    }

    private fun setUpViews() {
        logError("setUpViews")
        setSupportActionBar(findViewById(R.id.toolbar))
        recyclerView = findViewById(R.id.recycler_view)
        val loadingMessage = getString(R.string.loading_wait)
        loadingDialog = CommonFunctions.createLoadingDialog(this, loadingMessage)
        setUpAdapter()
        getInstalledApps()
    }

    // Does nothing until the menu has created the checkbox, and does nothing for an empty list, so
    // an empty list never shows everything as selected.
    private fun updateSelectAllCheckBox() {
        logError("updateSelectAllCheckBox")
        if (selectAllCheckBox != null && allApps.isNotEmpty()) selectAllCheckBox?.isChecked = isAllSelected()
    }

    // The menu may be created before or after the scan finishes, so the checkbox is synced at the
    // end of this method and again after each load.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        logError("onCreateOptionsMenu")
        menuInflater.inflate(R.menu.exclude_apps_menu, menu)

        searchView = menu!!.findItem(R.id.item_search).actionView as SearchView
        selectAllCheckBox = menu.findItem(R.id.item_check_all).actionView as CheckBox

        searchView?.queryHint = getString(R.string.hint_search_apps)
        // getIdentifier looks up the framework ids of the search text field and its background
        // plate so that they can be restyled.
        searchView?.findViewById<EditText>(resources.getIdentifier("android:id/search_src_text", null, null))?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.white)
        searchView?.findViewById<ViewGroup>(resources.getIdentifier("android:id/search_plate", null, null))?.setBackgroundResource(R.drawable.bg_search_view)
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                logError("onQueryTextSubmit : query = $query")
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                logError("onQueryTextChange : query = $query")
                visibleApps.clear()
                // Matches a substring of the name or the package, ignoring case. Query "NOT"
                // becomes "not" and matches "Notes". An empty query matches every app, since every
                // string contains "".
                visibleApps.addAll(allApps.filter { it.appName.lowercase(locale).contains(query.lowercase(locale)) || it.packageName.lowercase(locale).contains(query.lowercase(locale)) })
                adapter?.notifyDataSetChanged()
                return false
            }
        })

        // isPressed tells real taps apart from the code setting isChecked in
        // updateSelectAllCheckBox. Without this check, syncing the box would overwrite every app's
        // flag.
        selectAllCheckBox?.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                CommonFunctions.updateClickCount(this, appPreferences, interstitialAdManager!!)
                visibleApps.forEach {
                    it.state = isChecked
                    it.isUserEdited = true
                }
                // allApps is updated as well, so select-all also changes apps hidden by the
                // current search, not just the visible ones.
                allApps.forEach {
                    it.state = isChecked
                    it.isUserEdited = true
                }
                adapter?.notifyDataSetChanged()
                appPreferences?.putObjectList(
                    "exclude_list",
                    allApps
                )
            }
        }

        updateSelectAllCheckBox()

        return super.onCreateOptionsMenu(menu)
    }

    // The listener is registered on the "app_session" file.
    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?,
    ) {
        logError("onSharedPreferenceChanged : key = $key")
        when (key) {
            "exclude_list" -> {
                // Reloads the list from storage and applies the current query again, using an
                // empty string when the search view does not exist yet.
                allApps.clear()
                allApps.addAll(
                    appPreferences?.getObjectList(
                        "exclude_list",
                        InstalledApp::class.java
                    ) as? ArrayList<InstalledApp> ?: arrayListOf()
                )

                visibleApps.clear()
                visibleApps.addAll(
                    allApps.filter { it.appName.lowercase(locale).contains((searchView?.query ?: "").toString().lowercase(locale)) || it.packageName.lowercase(locale).contains((searchView?.query ?: "").toString().lowercase(locale)) }
                )
                adapter?.notifyDataSetChanged()
                updateSelectAllCheckBox()
            }
        }
    }

    // Orders apps by their label as plain strings, with no locale rules.
    private object LabelComparator : Comparator<InstalledApp> {
        override fun compare(
            a: InstalledApp,
            b: InstalledApp,
        ): Int = a.appName.compareTo(b.appName)
    }

    private companion object {
        const val TAG = "ExcludeAppsActivity"
    }
}
