/*
 * A fixed-size stack of reusable StringBuilders. acquire pops one, or creates a new builder when
 * the stack is empty. release clears a builder and pushes it back, dropping it when the stack is
 * full. Both methods are synchronized.
 */
package com.zalrenex.maas360.logging;

public class StringBuilderPool {

    private static final int MAX_OBJECT_SIZE = 5000;
    private final int MAX_FREE_OBJECT_INDEX;
    /**
     * -1 means empty; otherwise the index points at the top builder.
     */
    private int freeObjectIndex = -1;
    private StringBuilder[] freeObjects;

    public StringBuilderPool(int size) {
        freeObjects = new StringBuilder[size];
        // For size 100, valid indexes run from 0 to 99.
        MAX_FREE_OBJECT_INDEX = size - 1;
    }

    public synchronized StringBuilder acquire() {
        StringBuilder stringBuilder = null;
        if (freeObjectIndex == -1) {
            stringBuilder = new StringBuilder();
        } else {
            stringBuilder = freeObjects[freeObjectIndex];
            freeObjectIndex--;
        }
        return stringBuilder;
    }

    public synchronized void release(StringBuilder obj) {
        if (obj != null) {
            obj.setLength(0);
            if (freeObjectIndex < MAX_FREE_OBJECT_INDEX) {
                freeObjectIndex++;
                freeObjects[freeObjectIndex] = obj;
                // A builder that grew past 5000 chars is trimmed on return. Since its length is
                // already 0, trimToSize may shrink its capacity right down.
                if (obj.capacity() > MAX_OBJECT_SIZE) {
                    obj.trimToSize();
                }
            }
        }
    }
}
