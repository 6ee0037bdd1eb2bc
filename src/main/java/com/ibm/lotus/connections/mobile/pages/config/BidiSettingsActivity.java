/*
 * Shows the bidirectional-text preference screen from bidi_prefs and pushes each change into the
 * app's UI config. The checkbox turns bidi support on or off. The list preference stores a
 * text-direction index as a string, which is parsed and applied. The list's summary is set to that
 * option's label from the text_direction_options array. Both listeners return true, so the
 * preference framework keeps the new value.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.mdm.MDMPreferenceActivity;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;

public class BidiSettingsActivity extends MDMPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.bidi_prefs);

        // The summary is first filled from the stored setting, because the change listener only
        // updates it on later edits.
        setTextDirectionSummary(AppSettings.getInstance().getTextDirection());

        CheckBoxPreference bidiPref =
                (CheckBoxPreference) getPreferenceManager().findPreference(
                        getString(R.string.key_bidi_support));

        ListPreference textDirectionPref =
                (ListPreference) getPreferenceManager().findPreference(
                        getString(R.string.key_text_direction));

        bidiPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ConnectionsApplication.getUiConfig().setBidiEnabled(
                        ((Boolean) newValue).booleanValue());
                return true;
            }
        });

        textDirectionPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    // List values arrive as strings; for example, "1" parses to 1, and that index
                    // sets both the summary label and the UI config.
                    int textDirection = Integer.parseInt((String) newValue);
                    setTextDirectionSummary(textDirection);
                    ConnectionsApplication.getUiConfig().setTextDirection(textDirection);
                } catch (NumberFormatException nfe) {
                    // invalid [text direction] preference value
                }
                return true;
            }
        });
    }

    private void setTextDirectionSummary(int textDirection) {
        ListPreference textDirectionPref =
                (ListPreference) getPreferenceManager().findPreference(
                        getString(R.string.key_text_direction));
        // The direction value is used directly as an array index, so it must fall within the
        // bounds of text_direction_options.
        textDirectionPref.setSummary(getResources().getStringArray(R.array.text_direction_options)[textDirection]);
    }

}
