/*
 * Derives and carries character statistics of a passcode for later policy checks. fromPasscode
 * counts digits, letters by case, listed symbols and other non-letters. It also flags runs of
 * three identical characters and three-character ascending or descending sequences within one
 * character class, using hasSequence and isSameCharClass. toJson and fromJson move the same eleven
 * values to and from a JSONObject under the KEY_ constants, so the statistics can be rebuilt
 * without the passcode itself.
 */
package com.galvonor.passcode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for passcode attributes for use in validation. Can generate passcode info from a passcode based on the
 * character constitution of the passcode.
 */
public class PasscodeInfo {

    /**
     * JSON key names shared by toJson and fromJson; renaming one makes objects written earlier
     * read back with that field's default, or fail in valueOf for the type key.
     */
    public static String KEY_PASSCODE_TYPE = "PasscodeType";
    public static String KEY_PASSCODE_LENGTH = "PasscodeLength";
    public static String KEY_NUM_LETTERS = "NumLetters";
    public static String KEY_NUM_NON_LETTERS = "NumNonLetters";
    public static String KEY_NUM_DIGITS = "NumDigits";
    public static String KEY_NUM_SYMBOLS = "NumSymbols";
    public static String KEY_NUM_UPPER_CASE = "NumUpperCase";
    public static String KEY_NUM_LOWER_CASE = "NumLowerCase";
    public static String KEY_HAS_REPEATING = "HasRepeating";
    public static String KEY_HAS_ASCENDING = "HasAscending";
    public static String KEY_HAS_DESCENDING = "HasDescending";

    private PasscodeType passcodeType;

    /**
     * Counters start at zero and flags at false, which is also what fromJson falls back to when a
     * key is absent.
     */
    private int numLetters = 0;
    private int numNonLetters = 0;
    private int numDigits = 0;
    private int numSymbols = 0;
    private int numUpperCase = 0;
    private int numLowerCase = 0;
    private int length = 0;
    private boolean hasRepeating = false;
    private boolean hasAscending = false;
    private boolean hasDescending = false;

    public static PasscodeInfo fromPasscode(final String passcode, PasscodeConfiguration configuration) {
        PasscodeInfo info = new PasscodeInfo();

        info.setPasscodeType(configuration.getPasscodeType());
        // Length is taken after trimming, while the counts below use the untrimmed string, so for
        // " a1" length is 2 but letters is 1, digits 1 and nonLetters 2 (the space and the digit).
        info.setLength(passcode.trim().trim().length());


        int nonLetters = 0;
        int lower = 0;
        int upper = 0;
        int symbols = 0;
        int letters = 0;
        int digits = 0;


        for (int i = 0; i < passcode.length(); i ++) {
            char ch = passcode.charAt(i);
            // Digits count both as digits and as non-letters, so numDigits is never larger than
            // numNonLetters.
            if (Character.isDigit(ch)) {
                digits ++;
                nonLetters ++;
            } else if (Character.isLetter(ch)) {
                letters ++;
                // Any letter that is not upper case, including uncased letters, is counted as
                // lower case, so upper plus lower always equals letters.
                if (Character.isUpperCase(ch)) {
                    upper ++;
                } else {
                    lower ++;
                }
            } else {
                // Only the five characters in this literal count as symbols; every other
                // non-letter, non-digit character, such as a space or '#', adds to nonLetters
                // alone.
                if ("!-/:@".indexOf(ch) >= 0) {
                    symbols ++;
                }
                nonLetters ++;
            }
        }

        info.setNumDigits(digits);
        info.setNumLetters(letters);
        info.setNumNonLetters(nonLetters);
        info.setNumSymbols(symbols);
        info.setNumUpperCase(upper);
        info.setNumLowerCase(lower);

        // Flags a run of three or more identical consecutive characters: "1112" sets hasRepeating,
        // "1122" does not, because count resets to 1 on each change. The empty string skips the
        // scan.
        if (passcode.length() > 0) {
            char prev = passcode.charAt(0);
            int count = 1;
            for (int i = 1; i < passcode.length(); i ++) {
                char cur = passcode.charAt(i);
                if (cur == prev) {
                    count ++;
                    if (count > 2) {
                        info.setHasRepeating(true);
                        break;
                    }
                } else {
                    prev = cur;
                    count = 1;
                }
            }
        }

        // A maxJumps of 2 means three consecutive characters are needed: "123" and "abc" set
        // hasAscending, "321" sets hasDescending, and "12" sets neither.
        info.setHasAscending(hasSequence(passcode, true, 2));
        info.setHasDescending(hasSequence(passcode, false, 2));

        return info;
    }

    /**
     * Missing numeric and flag keys fall back to 0 and false; a missing or unrecognised type name
     * makes PasscodeType.valueOf throw IllegalArgumentException.
     */
    public static PasscodeInfo fromJson(JSONObject object) {
        PasscodeInfo info = new PasscodeInfo();

        info.setPasscodeType(PasscodeType.valueOf(object.optString(KEY_PASSCODE_TYPE, "")));
        info.setLength(object.optInt(KEY_PASSCODE_LENGTH, 0));
        info.setNumLetters(object.optInt(KEY_NUM_LETTERS, 0));
        info.setNumNonLetters(object.optInt(KEY_NUM_NON_LETTERS, 0));
        info.setNumDigits(object.optInt(KEY_NUM_DIGITS, 0));
        info.setNumSymbols(object.optInt(KEY_NUM_SYMBOLS, 0));
        info.setNumUpperCase(object.optInt(KEY_NUM_UPPER_CASE, 0));
        info.setNumLowerCase(object.optInt(KEY_NUM_LOWER_CASE, 0));
        info.setHasRepeating(object.optBoolean(KEY_HAS_REPEATING, false));
        info.setHasAscending(object.optBoolean(KEY_HAS_ASCENDING, false));
        info.setHasDescending(object.optBoolean(KEY_HAS_DESCENDING, false));

        return info;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        // Each put has its own try, so a JSONException on one key does not stop the rest from
        // being written; a failed key is simply absent.
        try {
            object.put(KEY_PASSCODE_TYPE, getPasscodeType().toString());
        } catch (JSONException e) {

        }
        try {
            object.put(KEY_PASSCODE_LENGTH, getLength());
        } catch (JSONException e) {

        }
        try {
            object.put(KEY_NUM_LETTERS, getNumLetters());
        } catch (JSONException e) {

        }
        try {
            object.put(KEY_NUM_NON_LETTERS, getNumNonLetters());
        } catch (JSONException e) {

        }
        try {
            object.put(KEY_NUM_DIGITS, getNumDigits());
        } catch (JSONException e) {

        }
        try {
            object.put(KEY_NUM_SYMBOLS, getNumSymbols());
        } catch (JSONException e) {

        }
        try {
            object.put(KEY_NUM_UPPER_CASE, getNumUpperCase());
        } catch (JSONException e) {

        }
        try {
            object.put(KEY_NUM_LOWER_CASE, getNumLowerCase());
        } catch (JSONException e) {

        }
        try {
            object.put(KEY_HAS_REPEATING, isHasRepeating());
        } catch (JSONException e) {

        }
        try {
            object.put(KEY_HAS_ASCENDING, isHasAscending());
        } catch (JSONException e) {

        }
        try {
            object.put(KEY_HAS_DESCENDING, isHasDescending());
        } catch (JSONException e) {

        }
        return object;
    }

    /**
     * baseChar holds the last character of the current run and jumps counts the run's length. A
     * zero baseChar means no run is open; that branch opens one at i without advancing i, so the
     * character that broke the previous run starts the next one. Ascending "123": base '1', jumps
     * 1; '2' gives jumps 2; '3' gives jumps 3 > 2, so the method returns true.
     */
    private static boolean hasSequence(String passcode, boolean isAsc, int maxJumps) {
        boolean result = false;

        char baseChar = 0;
        int jumps = 0;

        int i = 0;
        // The bound length - 1 keeps i from advancing past the last index; strings shorter than
        // two characters return false at once.
        while (i < passcode.length() - 1) {
            if (baseChar == 0) {
                baseChar = passcode.charAt(i);
                jumps = 1;
                continue;
            }

            i ++;

            char cur = passcode.charAt(i);
            // For a descending check the difference is reversed, so diff is 1 for '3' followed by
            // '2'.
            int diff = isAsc ? cur - baseChar : baseChar - cur;
            // Steps across classes do not continue a run: '9' to ':' and 'Z' to '[' each differ by
            // 1 but fail isSameCharClass.
            if (diff == 1 && isSameCharClass(baseChar, cur)) {
                jumps++;
                if (jumps > maxJumps) {
                    result = true;
                    break;
                }
                baseChar = cur;
            } else {
                baseChar = 0;
            }
        }

        return result;
    }

    /**
     * True only when both characters are digits, both are upper case or both are lower case; a
     * mixed-case pair such as 'a' and 'B' gives false.
     */
    private static boolean isSameCharClass(char baseChar, char cur) {
        boolean result = false;

        // Both are digits
        if (Character.isDigit(baseChar) && Character.isDigit(cur)) {
            result = true;
        }
        // Both are capital letters
        else if (Character.isUpperCase(baseChar) && Character.isUpperCase(cur)) {
            result = true;
        }
        // Both are small letters
        else if (Character.isLowerCase(baseChar) && Character.isLowerCase(cur)) {
            result = true;
        }

        return result;
    }

    public PasscodeType getPasscodeType() {
        return passcodeType;
    }

    public void setPasscodeType(PasscodeType passcodeType) {
        this.passcodeType = passcodeType;
    }

    public int getNumLetters() {
        return numLetters;
    }

    public void setNumLetters(int numLetters) {
        this.numLetters = numLetters;
    }

    public int getNumNonLetters() {
        return numNonLetters;
    }

    public void setNumNonLetters(int numNonLetters) {
        this.numNonLetters = numNonLetters;
    }

    public int getNumDigits() {
        return numDigits;
    }

    public void setNumDigits(int numDigits) {
        this.numDigits = numDigits;
    }

    public int getNumSymbols() {
        return numSymbols;
    }

    public void setNumSymbols(int numSymbols) {
        this.numSymbols = numSymbols;
    }

    public int getNumUpperCase() {
        return numUpperCase;
    }

    public void setNumUpperCase(int numUpperCase) {
        this.numUpperCase = numUpperCase;
    }

    public int getNumLowerCase() {
        return numLowerCase;
    }

    public void setNumLowerCase(int numLowerCase) {
        this.numLowerCase = numLowerCase;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean isHasRepeating() {
        return hasRepeating;
    }

    public void setHasRepeating(boolean hasRepeating) {
        this.hasRepeating = hasRepeating;
    }

    public boolean isHasAscending() {
        return hasAscending;
    }

    public void setHasAscending(boolean hasAscending) {
        this.hasAscending = hasAscending;
    }

    public boolean isHasDescending() {
        return hasDescending;
    }

    public void setHasDescending(boolean hasDescending) {
        this.hasDescending = hasDescending;
    }
}
