/*
 * Keeps feature switches as bits of one int, computed lazily from a default set on the first
 * isEnabled call. Until then flags holds -1, and enableFlag or disableFlag record their bits in
 * forcedOn or forcedOff. Those bits are applied over the defaults once the set is computed.
 */
package com.ibm.lotus.connections.mobile.support.settings;

public class FeatureFlags {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Inc., 5724-S68, Copyright Example Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Inc.";

	private static int flags = -1;

	// flags switched on or off before the default set was computed
	private static int forcedOn;
	private static int forcedOff;

	public static boolean isEnabled(int flag) {

		if (flags == -1) {
			// version 999.999.999 gets its own default flag set
			if ("999.999.999".equals(AppSettings.getInstance().getVersionName())) {
				flags = 110511;
			} else {
				flags = 77500;
			}

			// Overrides are laid over whichever default was chosen. The two sets never share a
			// bit, because each setter clears the bit from the other set. Example: enableFlag(4)
			// before the first check makes isEnabled(4) true whatever the default.
			flags |= forcedOn;
			flags &= ~forcedOff;
		}
		return (flags & flag) > 0;
	}

	public static void enableFlag(int flag) {
		if (flags == -1) {
			forcedOff &= ~flag;
			forcedOn |= flag;
		} else {
			// Once the set is computed, changes go straight into flags and the forced sets are no
			// longer read.
			flags |= flag;
		}
	}

	public static void disableFlag(int flag) {
		if (flags == -1) {
			forcedOn &= ~flag;
			forcedOff |= flag;
		} else {
			flags &= ~flag;
		}
	}

}
