/*
 * Turns a PreferenceNode into a tree node. A group answers a lookup or read from its own
 * SharedPreferences first and only falls through to its children when its own file has no value.
 * Children are held twice, in an ordered list and in a map by name, and each add or remove updates
 * both. Subclasses decide which children the fall-through reaches by implementing findInChildren,
 * which returns the node holding a key, and readFromChildren. The typed readers call
 * findInChildren and then read the value from the node it returns.
 */
package com.ibm.lotus.connections.mobile.support.settings;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ibm.lotus.connections.mobile.accounts.model.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PreferenceGroup extends PreferenceNode {
	/**
	 * Ordered children; subclasses that scan this list use its order as search order.
	 */
	ArrayList<PreferenceNode> children = new ArrayList<PreferenceNode>();
	/**
	 * Name index over the same children. Adding a child whose name is already present replaces
	 * this entry but still appends to the list.
	 */
	Map<String, PreferenceNode> childrenByName = new HashMap<String, PreferenceNode>();

	public PreferenceGroup(Context context, String name) {
		super(context, name);
	}

	public synchronized void addChild(PreferenceNode child) {
		String childName = child.getName();
		getChildrenByName().put(childName, child);
		children.add(child);
	}

	/**
	 * If afterChildNamed is not found, the new child goes to the end. Example: with children A, B
	 * and afterChildNamed A, the list becomes A, new, B.
	 */
	public synchronized void addChildAfter(PreferenceNode newChild, String afterChildNamed) {
		String childName = newChild.getName();
		getChildrenByName().put(childName, newChild);
		PreferenceNode foundChild = findChild(afterChildNamed);
		int index = -1;
		if (foundChild != null) {
			index = children.indexOf(foundChild);
		}
		if (index == -1) {
			children.add(newChild);
		} else {
			children.add(index + 1, newChild);
		}
	}

	public synchronized void addChildFirst(PreferenceNode newChild) {
		String childName = newChild.getName();
		getChildrenByName().put(childName, newChild);
		children.add(0, newChild);
	}

	/**
	 * Removes the first list occurrence of the node mapped under atKey, then the map entry; an
	 * unknown key changes nothing.
	 */
	public synchronized void removeChild(String atKey) {
		PreferenceNode child = findChild(atKey);
		if (child != null) {
			children.remove(child);
		}
		getChildrenByName().remove(atKey);
	}

	public boolean hasGroup(String named) {
		return findGroup(named) != null;
	}

	public PreferenceGroup findGroup(String named) {
		PreferenceNode foundChild = getChildrenByName().get(named);
		if (foundChild != null && foundChild instanceof PreferenceGroup) {
			return (PreferenceGroup) foundChild;
		} else {
			return null;
		}
	}

	public PreferenceNode findChild(String named) {
		return getChildrenByName().get(named);
	}

	@Override
	public PreferenceNode findNode(String named) {
		// Own keys take precedence; children are only searched when this group's file lacks the
		// name.
		PreferenceNode foundByName = super.findNode(named);
		PreferenceNode result;
		if (foundByName == null) {
			result = findInChildren(named);
		} else {
			result = foundByName;
		}
		return result;
	}

	protected abstract PreferenceNode findInChildren(String named);

	@Override
	public Object readForAccount(String named, Account account) {
		Object foundByName = super.readForAccount(named, account);
		Object result;
		if (foundByName == null) {
			result = readFromChildren(named, account);
		} else {
			result = foundByName;
		}
		return result;
	}

	protected abstract Object readFromChildren(String named, Account account);

	/**
	 * A direct child group with that name wins. Otherwise child groups are searched depth first in
	 * list order, and the first match is returned. A direct child of that name that is not a group
	 * does not stop the search, but it is never returned itself.
	 */
	public PreferenceGroup findGroupRecursive(String named) {
		PreferenceNode foundChild = getChildrenByName().get(named);
		if (foundChild == null || !(foundChild instanceof PreferenceGroup)) {
			PreferenceGroup result = null;
			for (PreferenceNode child : getChildren()) {
				if (child instanceof PreferenceGroup) {
					PreferenceGroup childAsGroup = (PreferenceGroup) child;
					result = childAsGroup.findGroupRecursive(named);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return foundChild instanceof PreferenceGroup ? (PreferenceGroup) foundChild : null;
	}

	/**
	 * Walks the list from the end so that removing an entry does not shift the entries still to be
	 * visited.
	 */
	public void removeChildrenNotIn(List<String> childNames) {
		List<PreferenceNode> childList = getChildren();
		for (int ii = childList.size() - 1; ii >= 0; ii--) {
			if (!childNames.contains(childList.get(ii).getName())) {
				removeChild(childList.get(ii).getName());
			}
		}
	}

	public boolean containsKey(String named) {
		return getChildrenByName().containsKey(named);
	}

	protected synchronized ArrayList<PreferenceNode> getChildren() {
		return children;
	}

	protected Map<String, PreferenceNode> getChildrenByName() {
		return childrenByName;
	}

	@Nullable
	public String readStringOr(String keyName, String defaultValue) {
		String result = readString(keyName);
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}

	@Nullable
	public Set<String> readStringSetOr(String keyName, Set<String> defaultValue) {
		Set<String> result = readStringSet(keyName);
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Returns the default when neither this group nor the child picked by findInChildren holds a
	 * parsable value.
	 */
	@Nullable
	public int readIntOr(String keyName, int defaultValue) {
		Integer result = readInt(keyName);
		if (result == null) {
			return defaultValue;
		} else {
			return result.intValue();
		}
	}

	@Override
	protected Integer readInt(String keyName) {
		// Each typed read takes the same two steps: this group's file, then the node
		// findInChildren returns for the key, read with the same typed method. A child that is
		// itself a group repeats the fall-through through its own override.
		Integer foundByName = super.readInt(keyName);
		Integer result;
		if (foundByName == null) {
			PreferenceNode child = findInChildren(keyName);
			if (child == null) {
				result = null;
			} else {
				result = child.readInt(keyName);
			}
		} else {
			result = foundByName;
		}
		return result;
	}

	@Nullable
	public long readLongOr(String keyName, long defaultValue) {
		Long result = readLong(keyName);
		if (result == null) {
			return defaultValue;
		} else {
			return result.longValue();
		}
	}

	@Override
	protected Long readLong(String keyName) {
		Long foundByName = super.readLong(keyName);
		Long result;
		if (foundByName == null) {
			PreferenceNode child = findInChildren(keyName);
			if (child == null) {
				result = null;
			} else {
				result = child.readLong(keyName);
			}
		} else {
			result = foundByName;
		}
		return result;
	}

	@Nullable
	public boolean readBooleanOr(String keyName, boolean defaultValue) {
		Boolean result = readBoolean(keyName);
		if (result == null) {
			return defaultValue;
		} else {
			return result.booleanValue();
		}
	}

	@Override
	protected Boolean readBoolean(String keyName) {
		Boolean foundByName = super.readBoolean(keyName);
		Boolean result;
		if (foundByName == null) {
			PreferenceNode child = findInChildren(keyName);
			if (child == null) {
				result = null;
			} else {
				result = child.readBoolean(keyName);
			}
		} else {
			result = foundByName;
		}
		return result;
	}

	@Override
	protected String readString(String keyName) {
		String foundByName = super.readString(keyName);
		String result = null;
		if (foundByName == null) {
			PreferenceNode child = findInChildren(keyName);
			if (child == null) {
				result = null;
			} else {
				result = child.readString(keyName);
			}
		} else {
			result = foundByName;
		}
		return result;
	}

	@Override
	protected Set<String> readStringSet(String keyName) {
		Set<String> foundByName = super.readStringSet(keyName);
		Set<String> result = null;
		if (foundByName == null) {
			PreferenceNode child = findInChildren(keyName);
			if (child == null) {
				result = null;
			} else {
				result = child.readStringSet(keyName);
			}
		} else {
			result = foundByName;
		}
		return result;
	}
}
