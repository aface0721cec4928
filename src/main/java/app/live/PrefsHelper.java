/*
 * Wraps one SharedPreferences file for reads with defaults. It also hands out a chaining editor
 * whose puts take effect only once apply is called.
 */
package app.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** A preferences file: the named one, or the app's default file when the name is null. */
public class PrefsHelper {

    private final SharedPreferences prefs;

    public PrefsHelper(Context context, String name, int mode) {
        // mode matters only for a named file; the default file ignores it.
        prefs = name == null ? PreferenceManager.getDefaultSharedPreferences(context) : context.getSharedPreferences(name, mode);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Each call starts a new editor, so puts made through separate getEditor calls are applied
     * separately.
     */
    public PrefsEditor getEditor() {
        return new PrefsEditor(prefs.edit());
    }

    public static class PrefsEditor {
        private final SharedPreferences.Editor editor;

        PrefsEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public PrefsEditor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public PrefsEditor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        /**
         * apply updates memory at once and writes to disk in the background, and it reports no
         * result.
         */
        public void apply() {
            editor.apply();
        }
    }
}
