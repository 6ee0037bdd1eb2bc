/*
 * Packs per-index states into one long, two bits per index, so index i uses bits 2i and 2i+1. The
 * helpers test, set and clear a slot and build a SQL condition on the TRANSACTIONSTATE column.
 */
package com.ibm.lotus.connections.mobile.editing;

import com.ibm.lotus.connections.mobile.model.Base;

public class TransactionStateBits {
	private static final String COPYRIGHT = "Licensed Materials - Property of ExampleSoft, 5724-S68, Copyright ExampleSoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with ExampleSoft.";

	// each state occupies two bits of the transaction state
	private static long stateMask(final int index) {
		// Example: index 3 gives 3L << 6 = 0xC0. Only indices 0 to 31 fit in the 64 bits of a
		// long.
		return 3L << (index * 2);
	}

	public static boolean hasAnyState(final Base base, final int... indices) {
		boolean rv = false;
		final long s = base.getTransactionStateAsLong();
		for(int i : indices) {
			if (hasState(s, i)) {
				rv = true;
				break;
			}
		}
		return rv;
	}

	public static boolean hasAnyStateIn(final long transactionState, final int... indices) {
		boolean rv = false;
		for(int i : indices) {
			if (hasState(transactionState, i)) {
				rv = true;
				break;
			}
		}
		return rv;
	}

	public static boolean hasState(final long transactionState, final int stateKey) {
		// Passing 3 checks both bits of the slot, so any non-zero value in it counts as present.
		return containsState(transactionState, 3, stateKey);
	}

	public static boolean hasFlag(final long transactionState, final int stateKey) {
		return hasState(transactionState, stateKey);
	}

	public static String stateCondition(final int someState) {
		// The mask is written in as a decimal literal; for example, index 1 gives
		// ((TRANSACTIONSTATE & 12) != 0).
		return "((TRANSACTIONSTATE & " + TransactionStateBits.stateMask(someState) + ") != 0)";
	}

	public static boolean hasAnyStateSet(final long transactionState) {
		boolean rv = false;
		// Thirty-two two-bit slots cover the whole long.
		for (int i = 0; i < 32; ++i) {
			if (hasState(transactionState, i)) {
				rv = true;
				break;
			}
		}
		return rv;
	}

	public static long clearState(final long existingState, final int stateIndex) {
		final long mask = stateMask(stateIndex);
		return existingState & ~mask;
	}

	public static long withState(final long existingState, final long stateToSet, final int stateIndex) {
		final long s = clearState(existingState, stateIndex);
		// stateToSet is expected in 0 to 3. A larger value reaches the next slot; for example, 4
		// at index 0 sets bit 2.
		return s | (stateToSet << (stateIndex * 2));
	}

	public static boolean containsState(final long existingState, final long stateToCheck, final int stateIndex) {
		// True if any bit of stateToCheck, shifted into the slot, is set in existingState. For
		// example, 1 at index 2 tests bit 4 only.
		return (((stateToCheck << (stateIndex * 2)) & existingState) != 0);
	}
}
