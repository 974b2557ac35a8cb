/*
 * Shows six language switches, keeps the switch for the saved language on, and turns a tap on
 * another switch into an app-wide language change. handler first syncs the switches to the saved
 * language type and only then attaches the listeners. A listener either keeps the active
 * language's switch on, or writes the new code into the shared Config.language and calls
 * afterSelectedLanguage. That method unchecks the other switches, saves the matching type and asks
 * MainActivity to apply it.
 */
package com.obvatra.vts.infomobil.fragment.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.Settings;
import com.obvatra.vts.infomobil.util.Config;

public class ChangeLanguageFragment extends BaseFragment {

    private TextView title;
    private Switch sw_tr;
    private Switch sw_en;
    private Switch sw_de;
    private Switch sw_ru;
    private Switch sw_nl;
    private Switch sw_ar;
    /**
     * Static handle to this instance; it is assigned each time setViewRef binds the views.
     */
    public static ChangeLanguageFragment Current;

    public ChangeLanguageFragment() {
        layoutId = R.layout.fragment_change_language;
    }

    public static ChangeLanguageFragment newInstance() {
        Bundle args = new Bundle();

        ChangeLanguageFragment fragment = new ChangeLanguageFragment();
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Refreshes only the title from resources, so it picks up whatever locale the resources now
     * resolve to; the switches are not touched.
     */
    public void recreateView() {
        title.setText(getResources().getString(R.string.change_language));
    }

    @Override
    public void handler() {
        // The sync runs before any listener exists, so these setChecked calls cannot start a
        // language change.
        switch_check();
        // All six listeners share one pattern, each with its own type number and code, matching
        // switch_check (tr 1, en 2, de 3, nl 4, ru 5, ar 6). Tapping the saved language's switch
        // can only re-check it, so the active language cannot be switched off; any other switch
        // starts a change.
        sw_tr.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (Config.getSettings(getContext()).getLanguageType() == 1) {
                // The switch is re-checked only while Config.language still names this language.
                // Example: saved type 1, user taps en; unchecking tr then fires this listener with
                // the type still 1 but the language already "en", so tr stays off.
                if (Config.isNotNull(Config.language) && Config.language.equals("tr")) {
                    sw_tr.setChecked(true);
                }
            } else {
                // The code must be set first, because afterSelectedLanguage reads it from Config
                // rather than taking a parameter.
                Config.language = "tr";
                afterSelectedLanguage();
            }
        });
        sw_en.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (Config.getSettings(getContext()).getLanguageType() == 2) {
                if (Config.isNotNull(Config.language) && Config.language.equals("en")) {
                    sw_en.setChecked(true);
                }
            } else {
                Config.language = "en";
                afterSelectedLanguage();
            }
        });
        sw_de.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (Config.getSettings(getContext()).getLanguageType() == 3) {
                if (Config.isNotNull(Config.language) && Config.language.equals("de")) {
                    sw_de.setChecked(true);
                }
            } else {
                Config.language = "de";
                afterSelectedLanguage();
            }
        });
        sw_nl.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (Config.getSettings(getContext()).getLanguageType() == 4) {
                if (Config.isNotNull(Config.language) && Config.language.equals("nl")) {
                    sw_nl.setChecked(true);
                }
            } else {
                Config.language = "nl";
                afterSelectedLanguage();
            }
        });
        sw_ru.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (Config.getSettings(getContext()).getLanguageType() == 5) {
                if (Config.isNotNull(Config.language) && Config.language.equals("ru")) {
                    sw_ru.setChecked(true);
                }
            } else {
                Config.language = "ru";
                afterSelectedLanguage();
            }
        });
        sw_ar.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (Config.getSettings(getContext()).getLanguageType() == 6) {
                if (Config.isNotNull(Config.language) && Config.language.equals("ar")) {
                    sw_ar.setChecked(true);
                }
            } else {
                Config.language = "ar";
                afterSelectedLanguage();
            }
        });
    }

    private void afterSelectedLanguage() {
        String lang = Config.language;
        // With a null language nothing is unchecked, cleared or saved.
        if (!Config.isNotNull(lang)) return;

        // These unchecks run before the saved type changes, so listeners fired by them still see
        // the old type. setChecked fires a listener only on an actual state change, so switches
        // that are already off stay quiet.
        if (!lang.equals("tr")) {
            sw_tr.setChecked(false);
        }
        if (!lang.equals("en")) {
            sw_en.setChecked(false);
        }
        if (!lang.equals("de")) {
            sw_de.setChecked(false);
        }
        if (!lang.equals("nl")) {
            sw_nl.setChecked(false);
        }
        if (!lang.equals("ru")) {
            sw_ru.setChecked(false);
        }
        if (!lang.equals("ar")) {
            sw_ar.setChecked(false);
        }
        // Cached data is cleared before the new type is stored and written back; MainActivity
        // applies the language only after the settings are saved.
        Config.clearAllData();
        Config.getSettings(getContext()).setLanguageType(Settings.getLanguageType(lang));
        Config.getAppSettings(getContext()).setSettings();
        MainActivity.Current.changeLanguage();
    }

    /**
     * Checks only the switch whose number equals the stored type; a type outside 1 to 6 leaves all
     * six off.
     */
    private void switch_check() {
        int id = Config.getSettings(getContext()).getLanguageType();
        sw_tr.setChecked(id == 1);
        sw_en.setChecked(id == 2);
        sw_de.setChecked(id == 3);
        sw_nl.setChecked(id == 4);
        sw_ru.setChecked(id == 5);
        sw_ar.setChecked(id == 6);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sw_tr = null;
        sw_en = null;
        sw_de = null;
        sw_ru = null;
        sw_nl = null;
        sw_ar = null;
        title = null;
    }

    @Override
    public void setViewRef(View rootView) {
        Current = this;
        title = rootView.findViewById(R.id.title);
        sw_tr = rootView.findViewById(R.id.sw_tr);
        sw_en = rootView.findViewById(R.id.sw_en);
        sw_de = rootView.findViewById(R.id.sw_de);
        sw_nl = rootView.findViewById(R.id.sw_nl);
        sw_ru = rootView.findViewById(R.id.sw_ru);
        sw_ar = rootView.findViewById(R.id.sw_ar);
    }

}
