/*
 * Stores the app's language choice in default shared preferences and applies the matching locale
 * to the context's resources. getSettings reads the stored value into the shared Config.settings
 * and applies the locale. When nothing is stored, it picks a language from the device locale and
 * calls setSettings. setSettings writes the value and then calls getSettings again to apply it.
 * Languages are integer codes 1 to 6, each mapped to a locale held in Config.
 */
package com.obvatra.vts.infomobil.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.obvatra.vts.infomobil.model.Settings;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {

    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public AppSettings(Context context) {
        this.context = context;
    }

    /**
     * Saving settings to shared preferences
     */
    public void setSettings() {

        // Preferences are loaded lazily here because setSettings may run before getSettings has
        // set the field.
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

        // The value is hand-built text, for example language type 2 gives {'languageType' :2};
        // getSettings wraps it in brackets and parses it with org.json. Config.settings must
        // already be non-null here.
        String settingsValue = "{'languageType' :" + Config.settings.getLanguageType() + "}";

        editor = preferences.edit();
        editor.putString(Config.settings_file_name, settingsValue);
        // apply writes to disk in the background, but the in-memory preferences update at once, so
        // the getSettings call below sees the new value.
        editor.apply();

        // On the first-run path this re-entry takes the stored branch of getSettings, which does
        // not call setSettings, so the mutual calls stop after one round.
        getSettings();
    }

    /**
     * get app settings from shared preferences
     */
    public void getSettings() {

        // Creates the shared settings object on first use so both branches below can set the
        // language on it.
        if (Config.settings == null)
            Config.settings = new Settings();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String str = preferences.getString(Config.settings_file_name, null);

         /**
         * Önceden uygulamanın dili belirlenmemişse sistemin diline göre çalışacak
         */
         if(str != null){
            // Wrapping the stored object in brackets makes a one-element array, whose element 0 is
            // read back below.
            str = "[" + str + "]";

            JSONArray jArr;
            JSONObject jObj;

            try {

                jArr = new JSONArray(str);
                jObj = (JSONObject) jArr.get(0);

                // getInt throws JSONException when the key is missing or not numeric; the catch
                // then only logs, and no locale is applied.
                Config.settings.setLanguageType(jObj.getInt("languageType"));

                // Codes map 1 to Turkish, 2 English, 3 German, 4 Dutch, 5 Russian and 6 Arabic.
                // Any other stored code, such as 0 or 7, applies the Turkish locale but leaves the
                // code itself unchanged.
                if (Config.settings.getLanguageType() == 1) {
                    setLocalize(Config.trlocale);
                }
                else if (Config.settings.getLanguageType() == 2) {
                    setLocalize(Config.enlocale);
                }
                else if (Config.settings.getLanguageType() == 3) {
                    setLocalize(Config.delocale);
                }
                else if (Config.settings.getLanguageType() == 4) {
                    setLocalize(Config.nllocale);
                }
                else if (Config.settings.getLanguageType() == 5) {
                    setLocalize(Config.rulocale);
                }
                else if (Config.settings.getLanguageType() == 6) {
                    setLocalize(Config.arlocale);
                }
                else{
                    setLocalize(Config.trlocale);
                }

            } catch (JSONException e) {
                FSLog.setLog(e.getMessage());
            }
        }
         else{
            // With no stored choice the device language decides. An unlisted language such as "fr"
            // becomes type 2 with English, unlike the stored-code fallback above, which uses
            // Turkish.
            String languageIdentifier = Locale.getDefault().getLanguage();

            if (languageIdentifier.equals("tr")) {
                Config.settings.setLanguageType(1);
                setLocalize(Config.trlocale);
            }
            else if (languageIdentifier.equals("en")) {
                Config.settings.setLanguageType(2);
                setLocalize(Config.enlocale);
            }
            else if (languageIdentifier.equals("de")) {
                Config.settings.setLanguageType(3);
                setLocalize(Config.delocale);
            }
            else if (languageIdentifier.equals("nl")) {
                Config.settings.setLanguageType(4);
                setLocalize(Config.nllocale);
            }
            else if (languageIdentifier.equals("ru")) {
                Config.settings.setLanguageType(5);
                setLocalize(Config.rulocale);
            }
            else if (languageIdentifier.equals("ar")) {
                Config.settings.setLanguageType(6);
                setLocalize(Config.arlocale);
            }
            else {
                Config.settings.setLanguageType(2);
                setLocalize(Config.enlocale);
            }

            /**
             * Uygulamayı bir kere açtığında default olarak dilini belirlemiş bulunuyoruz
             */
            setSettings();
        }
    }

    /**
     * Set app locale
     */
    public void setLocalize(Locale locale) {

        // Locale.setDefault changes the process-wide default, so later Locale.getDefault calls
        // anywhere in the app return this locale.
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        // Layout direction is always taken from English, left to right, including when the Arabic
        // locale is applied.
        config.setLayoutDirection(Locale.ENGLISH);
        context.createConfigurationContext(config);
        // This changes the configuration of this context's resources in place, so resources loaded
        // from them afterwards use the new locale.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

}
