/*
 * Stands in for the app's host in Action Center tests. Lookups by URL are answered from the
 * getAnswers map. The callbacks for opening a link, taking an internal action and setting a flag
 * are recorded in the opened, internal and deleted lists for tests to check. Icon binding does
 * nothing, and localized strings and lookups with a default return null.
 */
package com.ibm.lotus.actioncenter;

import android.content.Context;
import android.widget.ImageView;

import com.ibm.lotus.actioncenter.interfaces.ActionCenterHost;
import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.actioncenter.models.UpdateEntry;
import com.ibm.lotus.actioncenter.utilities.ItmEntryCache;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A host for the tests, standing in for the app's server access: GET answers come from a map,
 * and the links and internal actions it is asked to open are recorded.
 */
class TestHost implements ActionCenterHost {
    static final String BASE = "https://connections.example.com";

    final Map<String, String> getAnswers = new HashMap<>();
    final List<String> opened = new ArrayList<>();
    final List<String> internal = new ArrayList<>();
    final List<String> deleted = new ArrayList<>();
    boolean handleInternally;
    /**
     * Built during field initialization with this host, so the cache holds the host before the
     * constructor finishes; getSettingsPanel always hands out this one instance.
     */
    private final ItmEntryCache cache = new ItmEntryCache(this);

    @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }

    @Override
    public String getPreference(String url) {
        for (Map.Entry<String, String> answer : getAnswers.entrySet()) {
            if (url.startsWith(answer.getKey())) {
                return answer.getValue();
            }
        }
        return null;
    }

    @Override public String getPreferenceWithDefault(String url, String body) { return null; }

    @Override
    public Cipher createCipher(int mode, String userId) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Every call builds the cipher from the same key bytes whatever the userId, so what
            // one cipher from this host encrypts, another from it can decrypt.
            cipher.init(mode, new SecretKeySpec(new byte[16], "AES"));
            return cipher;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override public void bindItemIcon(ITMEntry entry, ImageView itemIcon) { }
    @Override public void bindUpdateIcon(UpdateEntry updateEntry, ImageView itemIcon) { }

    @Override
    public boolean isAppInstalled(Context context, String id, String link) {
        opened.add(link);
        return true;
    }

    @Override
    public boolean isFeatureEnabled(Context context, String exId, String actionKey) {
        // Records only while handleInternally is set, joining the two values as actionKey then
        // exId, e.g. "open:42".
        if (handleInternally) {
            internal.add(actionKey + ":" + exId);
        }
        return handleInternally;
    }

    @Override public String getLocalizedString(String url, String json) { return null; }

    @Override
    public boolean isFlagSet(String url) {
        deleted.add(url);
        return true;
    }

    @Override public String getAccountId() { return BASE; }
    @Override public String getUserName() { return "jdoe"; }
    @Override public ItmEntryCache getSettingsPanel() { return cache; }
}
