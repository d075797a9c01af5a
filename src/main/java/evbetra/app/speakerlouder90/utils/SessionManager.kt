/*
 * Wraps one private SharedPreferences file behind typed getters and setters. Object lists are
 * stored by serializing each element to JSON with Gson and joining the strings with a fixed
 * separator into one string value. getSessionManager hands out a shared instance, so callers using
 * it read and write the same file.
 */
package evbetra.app.speakerlouder90.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.Gson
import java.util.ArrayList

class SessionManager(val context: Context, fileName: String) {
    companion object {
        private var instance: SessionManager? = null;

        /**
         * The first call's context and fileName fix the instance, and later calls get it back even
         * if they pass another fileName.
         */
        fun getSessionManager(context: Context, fileName: String = "app_session"): SessionManager {
            if (instance == null) {
                instance = SessionManager(context, fileName)
            }
            return instance ?: SessionManager(context, fileName)
        }
    }

    private val preferences: SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    fun putStringValue(key: String, value: String) {
        // apply() saves asynchronously, but later reads through these same preferences see the new
        // value at once.
        preferences.edit().putString(key, value).apply();
    }

    fun putObjectList(key: String, objArray: ArrayList<out Any>) {
        val converter = Gson()
        val list = ArrayList<String>()
        for (item in objArray)
            list.add(converter.toJson(item))
        putStringList(key, list)
    }

    fun putStringList(key: String, stringList: ArrayList<String>) {
        // Element strings must not contain the separator, or they would split into extra elements
        // when read back.
        preferences.edit().putString(key, TextUtils.join("‚‗‚", stringList.toTypedArray())).apply()
    }

    fun getBooleanValue(key: String, defaultValue: Boolean = false): Boolean {
        return preferences.getBoolean(key, defaultValue);
    }

    fun putBooleanValue(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply();
    }

    fun putIntValue(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply();
    }

    fun contains(key: String): Boolean {
        return preferences.contains(key)
    }

    fun getIntValue(key: String, defaultValue: Int = 0): Int {
        return preferences.getInt(key, defaultValue);
    }

    fun getStringValue(key: String, defaultValue: String? = null): String {
        val value = preferences.getString(key, defaultValue);
        // A missing or null value comes back as an empty string, never null.
        return value ?: ""
    }

    fun getObjectList(key: String, mClass: Class<*>): ArrayList<Any> {
        val converter = Gson()
        val json = getStringList(key)
        val list = ArrayList<Any>()
        for (objStr in json)
            // Each element is decoded as mClass, but the list is typed Any, so callers must cast
            // it.
            list.add(converter.fromJson(objStr, mClass))
        return list
    }

    fun getStringList(key: String): ArrayList<String> {
        val str = preferences.getString(key, "");
        // A missing key reads as an empty string, which splits into an empty list.
        val array = TextUtils.split(str, "‚‗‚")
        val list = ArrayList<String>(listOf(*array))
        return list
    }
}
