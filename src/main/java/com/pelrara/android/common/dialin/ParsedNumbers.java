/*
 * Immutable holder for parseNumbers' three result sets: dial-in numbers, candidate access codes
 * and host-hinted codes. It stores the given sets by reference, so later changes by their owner
 * show through the getters.
 */
package com.pelrara.android.common.dialin;

import java.util.Set;

public class ParsedNumbers {

    private Set<String> numbers;
    private Set<String> candidates;
    private Set<String> hostCodes;



    public ParsedNumbers(Set<String> numbers, Set<String> candidates, Set<String> hostCodes) {
        this.numbers = numbers;
        this.candidates = candidates;
        this.hostCodes = hostCodes;
    }



    public Set<String> getNumbers() {
        return numbers;
    }



    public Set<String> getCandidates() {
        return candidates;
    }



    public Set<String> getHostCodes() {
        return hostCodes;
    }
}
