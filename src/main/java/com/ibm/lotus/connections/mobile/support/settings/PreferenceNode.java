/*
 * Wraps one private SharedPreferences file and buffers changes. The put methods, removeKey and
 * markClearAll only record pending work; nothing reaches the file until commit hands it to an
 * editor. On commit each non-set value is written as its string form, so the typed readers parse
 * strings back. They return null for a missing key or a value stored under another type. Group
 * subclasses extend findNode and readForAccount to search children.
 */
package com.ibm.lotus.connections.mobile.support.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PreferenceNode {
	SharedPreferences prefs = null;
	/**
	 * Pending writes and removals are created on first use and reset to null after each commit.
	 */
	Map<String, Object> pendingValues = null;
	List<String> pendingRemovals = null;
	boolean clearPending = false;
	private String name;

	public PreferenceNode(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	String readString(String key) {
		String result = null;
		try {
			// A key stored under a non-string type throws ClassCastException here, which becomes
			// null.
			result = prefs.getString(key, null);
		} catch (ClassCastException cce) {
			//this is okay
		}
		return result;
	}

	Set<String> readStringSet(String key) {
		Set<String> result = null;
		try {
			result = prefs.getStringSet(key, null);
		} catch (ClassCastException cce) {
			//this is okay
		}
		return result;
	}

	Integer readInt(String key) {
		Integer result = null;
		try {
			// Values are expected as strings, the form commit writes. Example: putInt("n", 5) is
			// committed as "5" and read back as 5; a non-numeric string is logged and gives null.
			if (prefs.contains(key)) {
				result = Integer.valueOf(prefs.getString(key, null));
			}
		} catch (ClassCastException cce) {
			//this is okay
		} catch (NumberFormatException nfe) {
			AppLogger.logFine("The value stored for the policy named, %s, is not convertable to an int.");
		}
		return result;
	}

	Long readLong(String key) {
		Long result = null;
		try {
			if (prefs.contains(key)) {
				result = Long.valueOf(prefs.getString(key, null));
			}
		} catch (ClassCastException cce) {
			//this is okay
		} catch (NumberFormatException nfe) {
			AppLogger.logFine("The value stored for the policy named, %s, is not convertable to a long.");
		}
		return result;
	}

	Boolean readBoolean(String key) {
		Boolean result = null;
		try {
			if (prefs.contains(key)) {
				// Any stored string other than true, ignoring case, reads as false; a missing key
				// gives null.
				result = Boolean.valueOf(prefs.getString(key, null));
			}
		} catch (ClassCastException cce) {
			//this is okay
		}
		return result;
	}

	public boolean hasKey(String key) {
		return prefs.contains(key);
	}

	public void addChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public void removeChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Earlier queued puts are discarded and the clear flag is set, so after this commit the file
	 * holds exactly the given map.
	 */
	public void replaceAll(Map<String, Object> map) {
		markClearAll();
		getPendingValues().clear();
		getPendingValues().putAll(map);
		commit();
	}

	protected synchronized List<String> getPendingRemovals() {
		if (pendingRemovals == null) {
			pendingRemovals = new ArrayList<String>();
		}
		return pendingRemovals;
	}

	protected synchronized Map<String, Object> getPendingValues() {
		if (pendingValues == null) {
			pendingValues = new HashMap<String, Object>();
		}
		return pendingValues;
	}

	/** Direct access to the contents for read purposes */
	public Map<String, ?> getAll() {
		return prefs.getAll();
	}

	public PreferenceNode findNode(String named) {
		boolean contains = prefs.contains(named);
		if (contains) {
			return this;
		} else {
			return null;
		}
	}

	public Object readForAccount(String named, Account account) {
		// The account is not used at this level; group subclasses pass it on to their children.
		return prefs.getAll().get(named);
	}

	public synchronized PreferenceNode putString(String key, String value) {
		getPendingValues().put(key, value);
		return this;
	}

	public synchronized PreferenceNode putStringSet(String key, Set<String> value) {
		getPendingValues().put(key, value);
		return this;
	}

	public synchronized PreferenceNode putInt(String key, int value) {
		getPendingValues().put(key, value);
		return this;
	}

	public synchronized PreferenceNode putLong(String key, long value) {
		getPendingValues().put(key, value);
		return this;
	}

	public synchronized PreferenceNode putFloat(String key, float value) {
		getPendingValues().put(key, value);
		return this;
	}

	public synchronized PreferenceNode putBoolean(String key, boolean value) {
		getPendingValues().put(key, value);
		return this;
	}

	public synchronized PreferenceNode removeKey(String keyed) {
		getPendingRemovals().add(keyed);
		return this;
	}

	public synchronized PreferenceNode markClearAll() {
		clearPending = true;
		return this;
	}

	/**
	 * Pending state is reset inside applyTo before the editor commits, so it is gone even when the
	 * returned result is false.
	 */
	public synchronized boolean commit() {
		SharedPreferences.Editor editor = prefs.edit();
		applyTo(editor);
		return editor.commit();
	}

	protected void applyTo(SharedPreferences.Editor editor) {
		// A pending clear makes queued removals redundant, so they are dropped. The editor applies
		// its clear before the puts below, so values queued together with the clear survive.
		if (clearPending) {
			editor.clear();
			clearPending = false;
			pendingRemovals = null;
		} else {
			for (String keyName : getPendingRemovals()) {
				editor.remove(keyName);
			}
			pendingRemovals = null;
		}

		for (Map.Entry<String, Object> entry : getPendingValues().entrySet()) {
			if (entry.getValue() instanceof Set<?>) {
				editor.putStringSet(entry.getKey(), (Set<String>) entry.getValue());
			} else {
				// Numbers and booleans become their toString text; a null value passed to
				// putString removes the key.
				editor.putString(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
			}
		}
		pendingValues = null;
	}
}
