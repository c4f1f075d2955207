/*
 * Loads translations by instantiating a per-language companion class whose constructor reassigns a
 * string table's static fields; LoadStrings applies this to several tables in one go.
 */
package shared.onyx.lang;

import app.core.AppLog;

public class StringTableManager {

    static Class loadLanguageClass(Class languageClass, String langString) {
        if (langString == null) langString = "EN";
        else langString = langString.toUpperCase();

        // For shared.onyx.langjava.StringTable and "es", this gives
        // shared.onyx.langjava.StringTableImpl_ES.
        String id = languageClass.getName() + "Impl_" + langString;
        try {
            AppLog.writeLog("Load class: " + id);
            return Class.forName(id);
        } catch (Exception e) {
            AppLog.logErrorLine("Loading class '" + id + "' failed!");
            // Falls back to EN once; if EN itself fails, the method returns null.
            if (!"EN".equals(langString))
                return loadLanguageClass(languageClass, "EN");
        }
        return null;
    }

    public static boolean loadLanguage(Class languageClass, String lang)
    {
        try {
            // German needs no class, so the values already in the table's fields stay.
            if ("de".equalsIgnoreCase(lang)) return true;
            Class stringTableClass = loadLanguageClass(languageClass, lang);
            AppLog.writeLog("languageClass: " + stringTableClass);
            // Only the constructor's side effects matter; a null class makes this call throw, and
            // the catch turns that into false.
            stringTableClass.newInstance();
            return true;
        } catch (Exception e) {
            AppLog.logErrorLine("Failed loading languageClass: " + languageClass + " lang: " + lang + " " + e);
            return false;
        }
    }

    public static class LoadStrings {
        public LoadStrings(String language, Class[] classes) {
            for (Class aClass : classes) {
                // Null entries are skipped, and a table that fails only returns false, so the
                // remaining tables still load.
                if (aClass == null) {
                    continue;
                }
                StringTableManager.loadLanguage(aClass, language);
            }
        }

        public LoadStrings(String language, Class clz1, Class clz2) {
            this(language, new Class[]{clz1, clz2});
        }
    }


}
