/*
 * Extracts conference dial-in numbers and their access codes from free text. The constructor loads
 * delimiter and hint words from string resources and compiles them into long patterns (hint
 * required) and short patterns (hint optional), one pair for participant-code hints and one for
 * host-code hints. parseNumbers runs these patterns and a general phone-number pattern over each
 * text, sorting the hits into numbers, candidate codes and host codes returned as ParsedNumbers.
 * extractDialInfo and findDialInCodes build on that result. The hostCodes field is cleared at the
 * start of parseNumbers and filled by filterNumbers, and the public methods are synchronized so
 * calls on one instance don't interleave over it.
 */
package com.pelrara.android.common.dialin;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Pair;

import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.ui.ResourceIds.StringRes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DialInParser
{
    private String[] pcHints;
    private String[] hostHints;
    private String[] delimiters;

    private String pcHintPatternShort;
    private String hostHintPatternShort;
    private String pcHintPatternLong;
    private String hostHintPatternLong;

    /**
     * Matches a number starting at the text start, after "(" or after whitespace: an optional
     * digit run with optional '+', then an optional parenthesized digit group, then digits whose
     * separators repeat the first separator used (dash, space or dot) and which end on a digit.
     */
    private static String phoneNumberPattern = "(?<=^|\\(|\\s)(?:\\+?\\d+[\\- \\.]*)?(?:\\(\\d+\\)[\\- \\.]*)?(?:\\d+([\\- \\.])?(\\d|\\1)*\\d)";
    /**
     * Digits directly after this URL query prefix are treated as meeting ids and dropped by
     * filterNumbers and extractDigits.
     */
    private static String idParamPrefix = "?id=";

    /**
     * Each trailer starts with "]?" because the builders append it right after "[" plus the
     * delimiters: it closes that character class and makes one delimiter optional. The long
     * trailer then takes 3 to 16 digits, spaces or dashes, optional '.', ',' or '#', and requires
     * trailing whitespace.
     */
    private static String longTrailerPattern = "]?\\s*[0-9 -]{3,16}[.,#]*\\s+";
    /**
     * Same shape as the long trailer but allows only 3 to 13 digits or spaces, with no dashes.
     */
    private static String shortTrailerPattern = "]?\\s*[0-9 ]{3,13}[.,#]*\\s+";

    /**
     * Holds the part after the last space of a delimiter-free candidate, as split off by
     * filterNumbers; read back through getHostCodes.
     */
    private Set<String> hostCodes;

    private Resources resources;

    /**
     * Delimiters must be loaded before the hint patterns are built, because both builders append
     * them; resources must be set first because every loader reads it.
     */
    public DialInParser(Context context)
    {
        this.resources = context.getResources();

        this.delimiters = loadDelimiters();
        this.pcHints = loadPcHints();
        this.hostHints = loadHostHints();

        this.pcHintPatternShort = buildHintRegex(this.pcHints, false);
        this.hostHintPatternShort = buildHostHintRegex(this.hostHints, false);
        this.pcHintPatternLong = buildHintRegex(this.pcHints, true);
        this.hostHintPatternLong = buildHostHintRegex(this.hostHints, true);
        hostCodes = new LinkedHashSet<String>();
    }

    /**
     * @param numbersAndText the texts to search
     * @param preferHostCode whether a host code is preferred over other codes
     * @return null if no number was found, else a Pair whose first value is true when more than one number was found,
     * and whose second value is the dial in info
     */
    public synchronized Pair<Boolean, String> extractDialInfo(ArrayList<String> numbersAndText, boolean preferHostCode)
    {
        Pair<Boolean, String> result = null;

        ParsedNumbers parsedNumbers = parseNumbers(numbersAndText);
        Set<String> numbers = parsedNumbers.getNumbers();

        if (!numbers.isEmpty()) {
            // Counts distinct numbers, since the LinkedHashSet has already merged duplicates.
            boolean moreThanOne = (numbers.size() > 1) ? true : false;

            String hostCode = "";
            if (preferHostCode) {
                Set<String> hostCodes = parsedNumbers.getHostCodes();
                if (!hostCodes.isEmpty()) {
                    hostCode = hostCodes.iterator().next();
                }
            }
            // Used when host codes are not preferred or none were found; the first candidate in
            // insertion order wins.
            if (TextUtils.isEmpty(hostCode)) {       // second chance
                Set<String> candidates = parsedNumbers.getCandidates();
                if (!candidates.isEmpty()) {
                    hostCode = candidates.iterator().next();
                }
            }

            // A code already inside a number would be dialed twice, so it is dropped. For number
            // "555 1234 9876" and code "9876" the code becomes empty.
            for (String number : numbers) {         // Remove any host code already a substring of a number.
                if (number.contains(hostCode)) {
                    hostCode = "";
                }
            }

            StringBuilder dialInInfo = new StringBuilder();
            // The set is non-empty here, which pickMostSpecific needs.
            String dialInCode = pickMostSpecific(numbers);
            dialInInfo.append(dialInCode);
            if (!TextUtils.isEmpty(hostCode)) {
                // For number "+1 555 1234" and code "9876" the result is "+1 555 1234;9876#".
                dialInInfo.append(";").append(hostCode).append("#");
            }

            result = new Pair<Boolean, String>(moreThanOne, dialInInfo.toString());
        }

        return result;
    }

    public synchronized ParsedNumbers parseNumbers(ArrayList<String> list) {
        Set<String> numbers      = new LinkedHashSet<String>();
        Set<String> preCandidates = new LinkedHashSet<String>();
        Set<String> hostCodes = new LinkedHashSet<String>();
        // The field is cleared once per call rather than once per text, so splits from earlier
        // texts stay in it and are added to the candidates again on each later pass.
        this.hostCodes.clear();

        for (String numberAndText : list)
        {
            if (!TextUtils.isEmpty(numberAndText))
            {
                String temp = numberAndText.replace("\\r\\n", " ").replace("\"", " ");
                temp += " ";

                // The long patterns require a hint word, so these are digit strings the text
                // labels explicitly as participant or host codes.
                Set<String> pcHintMatchesLong = findHintMatches(null, temp, true);
                Set<String> hostHintMatchesLong = findHostHintMatches(null, temp, true);

                Set<String> hintMatches = new LinkedHashSet<String>();
                hintMatches.addAll(pcHintMatchesLong);
                hintMatches.addAll(hostHintMatchesLong);

                // The hinted code digits serve as the ignore set, so a phone-pattern match exactly
                // equal to one of them is not taken as a dial-in number.
                Set<String> numbersFound = filterNumbers(hintMatches, temp);

                // Check for host codes, which should not be returned as a dial in number.
                Set<String> trueHostCodes = findHostCodeNumbers(numbersFound, temp);
                // Candidates gather the hinted participant codes, the codes that follow a found
                // number plus a short hint, and the trailing parts split off by filterNumbers.
                pcHintMatchesLong.addAll(trueHostCodes);
                pcHintMatchesLong.addAll(getHostCodes());

                numbers.addAll(numbersFound);
                preCandidates.addAll(pcHintMatchesLong);
                // Only digits after an explicit host-code hint count as host codes.
                hostCodes.addAll(hostHintMatchesLong);
            }
        }

        return new ParsedNumbers(numbers, preCandidates, hostCodes);
    }

    /**
     * The first entry is the base, and the longest later entry containing it replaces it. For
     * {"5551234", "+1 5551234", "5551234 99"} the result is "+1 5551234", because the third entry
     * is not longer. An empty set makes the first next() throw NoSuchElementException.
     */
    public synchronized String pickMostSpecific(Set<String> list)
    {
        Iterator<String> iterator = list.iterator();  // Pick the longest entry that contains the first one.
        String smallest = iterator.next();
        String mostSpecific = smallest;
        while (iterator.hasNext())
        {
            String entry = iterator.next();
            if (entry.contains(smallest) && entry.length() > mostSpecific.length())
            {
                mostSpecific = entry;
            }
        }

        return mostSpecific;
    }

    /**
     * Note this returns numbers with embedded hosts codes in certain cases.
     *
     * @param text the text to search
     * @return the dial in numbers and codes found in the given text
     */
    public synchronized Set<String> findDialInCodes(String text)
    {
        ArrayList<String> list = new ArrayList<String>();
        list.add(text.toString());
        ParsedNumbers parsedNumbers = parseNumbers(list);

        // Any plain numbers already found?
        Set<String> regularNumbers = parsedNumbers.getNumbers();

        // Find numbers with specified or hedged PC hints, sharing the same prefix.
        Set<String> dialInNumbers = new LinkedHashSet<String>();
        if (regularNumbers.size() > 0) {
            // Searches for each found number followed by optional hints, an optional delimiter and
            // a short trailer, so a number is matched together with the code after it.
            String regex = buildAlternationRegex(parsedNumbers.getNumbers());
            dialInNumbers = findRegexMatches(regex, null, text);
        }

        Set<String> hostCodePcs = new LinkedHashSet<String>();
        Iterator<String> it = dialInNumbers.iterator();
        while (it.hasNext())
        {
            String parsed = it.next();
            // Splitting on digits leaves the non-digit pieces, and trailing empty pieces are
            // removed. A match made only of digits therefore yields no pieces, so the indexing
            // below throws, and the match is logged and left as is.
            String[] splitted = parsed.split("[0-9]");
            String lastChunk = null;
            try
            {
                lastChunk = splitted[splitted.length - 1];
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                AppLogger.logFine("malformed number and passcode: \"" + parsed + "\" found in: " + text);
                continue;
            }
            // A true result means the match ends in non-digits after its last digit, such as "#"
            // or ",". That match moves to hostCodePcs. A trailer starting with '#' is replaced by
            // a lone "#", and any other trailer is removed; for example, "5551234 99#" stays
            // "5551234 99#".
            if (parsed.endsWith(lastChunk))
            {
                it.remove();
                String dialInCode = lastChunk.indexOf("#") == 0 ? parsed.replace(lastChunk, "#") : parsed.replace
                        (lastChunk, "");
                hostCodePcs.add(dialInCode);
            }
        }

        Set<String> dialInCodes = new LinkedHashSet<String>();
        dialInCodes.addAll(regularNumbers);
        dialInCodes.addAll(dialInNumbers);
        dialInCodes.addAll(hostCodePcs);
        return dialInCodes;
    }

    private synchronized Set<String> filterNumbers(Set<String> ignored, String text)
    {
        Set<String> candidates = findRegexMatches(phoneNumberPattern, ignored, text);
        Set<String> dialInNumbers = new LinkedHashSet<String>();
        // Used twice below to join every digit run of a string, e.g. "(555) 123-4567" gives
        // "5551234567".
        Pattern extractDigitsPattern = Pattern.compile("\\d+");
        for (String candidate : candidates)
        {
            // Candidates that appear right after the meeting-id prefix in a URL are skipped.
            if (text.contains(idParamPrefix + candidate))   // Ignore meeting ids in urls.
            {
                continue;
            }

            // A candidate containing any delimiter string is not split at its last space; it is
            // judged only as a whole below.
            boolean hasDelimiter = false;
            for (String delimiter : delimiters)
            {
                if (candidate.contains(delimiter))
                {
                    hasDelimiter = true;
                }
            }

            // Assuming none of the delimiters occurs in it, "555 123 4567 8899" splits into "555
            // 123 4567", which has 10 digits and is kept, and "8899", which is stored as a host
            // code. The whole candidate, with 14 digits, is also kept below.
            if (!hasDelimiter && candidate.contains(" "))
            {
                int lastSpaceIndex = candidate.lastIndexOf(" ");
                String hostCodePosition = candidate.substring(lastSpaceIndex + 1);
                String dialInPosition = candidate.substring(0, lastSpaceIndex);
                Matcher m = extractDigitsPattern.matcher(dialInPosition);
                StringBuilder digitsBuilder = new StringBuilder();
                while (m.find())
                {
                    digitsBuilder.append(m.group());
                }
                // This split-off part needs at least 7 digits and has no upper bound.
                if (digitsBuilder.toString().length() >= 7)                        // Aligned with the regular match below.
                {
                    dialInNumbers.add(dialInPosition);
                    // Trailing parts of one or two characters are not recorded as host codes.
                    if (hostCodePosition.length() > 2)
                    {
                        hostCodes.add(hostCodePosition);
                    }
                }
            }

            Matcher m = extractDigitsPattern.matcher(candidate);
            StringBuilder digitsBuilder = new StringBuilder();
            while (m.find())
            {
                digitsBuilder.append(m.group());
            }

            String digits = digitsBuilder.toString();
            // The whole candidate is added as well, so a split candidate can contribute both its
            // leading part and itself.
            if (digits.length() >= 7 && digits.length() <= 15)             // Digit count range of a phone number.
            {

                dialInNumbers.add(candidate);
            }
        }
        return dialInNumbers;
    }

    private Set<String> findHintMatches(Set<String> ignore, String input, boolean longText)
    {
        // Long mode needs a hint and keeps every digit of the match; short mode allows no hint and
        // keeps only the last digit run.
        Set<String> matches = longText ? findRegexMatches(pcHintPatternLong, ignore, input) : findRegexMatches(pcHintPatternShort, ignore, input);
        return extractDigits(matches, longText, input);
    }

    private Set<String> findHostHintMatches(Set<String> ignore, String input, boolean longText)
    {
        Set<String> matches = longText ? findRegexMatches(hostHintPatternLong, ignore, input) : findRegexMatches(hostHintPatternShort, ignore, input);
        return extractDigits(matches, longText, input);
    }

    /**
     * @param hostNumbersSet the numbers already found
     * @return the digits of the codes that follow one of the given numbers and a PC hint.
     */
    private Set<String> findHostCodeNumbers(Set<String> hostNumbersSet, String input)
    {
        // A null or empty set of numbers gives an empty set without running a search.
        Set<String> hostPcNumbers = new LinkedHashSet<String>();
        if (hostNumbersSet != null && hostNumbersSet.size() > 0)
        {
            String regEx = buildAlternationRegex(hostNumbersSet);
            Set<String> matches = findRegexMatches(regEx, null, input);
            // Short extraction keeps only the last digit run, so the number itself is not included
            // in the code.
            hostPcNumbers = extractDigits(matches, false, input);
        }
        return hostPcNumbers;
    }

    /**
     * @param candidates the numbers to alternate between
     * @return a pattern matching any of the given candidates followed by the short PC hint pattern, or an empty string.
     */
    private synchronized String buildAlternationRegex(Set<String> candidates)
    {
        // Blank entries are skipped; if none remain, the result is an empty string.
        String result = "";
        if (candidates != null && !candidates.isEmpty())
        {
            Iterator<String> iterator = candidates.iterator();
            StringBuilder builder = new StringBuilder();
            while (iterator.hasNext())
            {
                String candidate = iterator.next();
                if (candidate == null || candidate.length() == 0 || candidate.trim().length() == 0)
                {
                    continue;
                }

                // Quoting makes '+', '(', '.' and other separators in a number match literally.
                candidate = Pattern.quote(candidate);

                try // Check if candidate is a valid regex for compile.
                {
                    Pattern.compile(candidate);
                }
                catch (PatternSyntaxException e)
                {
                    continue;
                }

                builder.append(candidate).append("|");
            }

            if (builder.length() == 0)
            {
                result = "";
            }
            else
            {
                // Drops the trailing "|".
                builder.setLength(builder.length() - 1);
                // For {"555 1234"} the result is "(\Q555 1234\E)\s*" followed by the short
                // participant-hint pattern.
                result = "(" + builder + ")\\s*" + pcHintPatternShort;
            }
        }
        return result;
    }

    /**
     * @param text the text to process
     * @param replacement the string replacing each PC hint
     * @return the lower-cased text with its PC hints replaced by the given replacement and all whitespace removed.
     */
    public synchronized String replaceHints(String text, String replacement)
    {
        // Reads the hint list from resources again, and builds the same alternation as
        // buildHintRegex except that the hash hint is left out.
        String[] pcHints = loadPcHints();
        StringBuilder pcHintPattern = new StringBuilder();
        pcHintPattern.append("(");

        for (int i = 0; i < pcHints.length; i++)
        {
            String current = pcHints[i];
            if (i == pcHints.length - 1)
            {
                if (current.equalsIgnoreCase(getString(StringRes.audioPCHintCode)))
                {
                    pcHintPattern.append("(").append(current).append("(?<!").append(getString(StringRes.audioHCHintHostCodeSpace).trim()).append("))");
                }
                else if (!current.equals(getString(StringRes.audioPCHintHash)))
                {
                    pcHintPattern.append(current);
                }
            }
            else
            {
                if (current.equalsIgnoreCase(getString(StringRes.audioPCHintCode)))
                {
                    pcHintPattern.append("(").append(current).append("(?<!").append(getString(StringRes.audioHCHintHostCodeSpace).trim()).append("))").append("|");
                }
                else if (!current.equals(getString(StringRes.audioPCHintHash)))
                {
                    pcHintPattern.append(current).append("|");
                }
            }
        }
        // ")+" removes one or more hints in a row, together with one optional delimiter after
        // them.
        pcHintPattern.append(")+\\s*[");
        for (int i = 0; i < delimiters.length; i++)
        {
            pcHintPattern.append(delimiters[i]);
        }

        pcHintPattern.append("]?");

        // The pattern is compiled without CASE_INSENSITIVE, so the text is lowercased first.
        String parsed = text.toLowerCase().replaceAll(pcHintPattern.toString(), replacement);
        if (parsed.contains(getString(StringRes.audioPCHintHash)))
        {
            // If the text ends with the hash hint, each '#' that has another '#' after it is
            // replaced, so "a#b#" becomes "a" + replacement + "b#". Otherwise every '#' is
            // replaced.
            if (parsed.endsWith(getString(StringRes.audioPCHintHash)))
            {
                parsed = parsed.replaceAll("\\#(?=[^#]*\\#)", replacement);
            }
            else
            {
                parsed = parsed.replaceAll("#", replacement);
            }
        }

        parsed = parsed.replaceAll("\\s*", "");  // Hint replace done; strip out whitespace all at once.

        return parsed;
    }

    /**
     * @param pattern the regular expression to search for
     * @param replacePattern - if null, the result set contains all occurrences of the given pattern. Otherwise, the result set contains all occurrences of
     *                       the given pattern except those which are contained in the given replacePattern.
     * @param input the text to search
     * @return a non-null set of strings for each found instance of the given pattern the given text string.
     */
    private Set<String> findRegexMatches(String pattern, Set<String> replacePattern, String input)
    {
        Set<String> result = new LinkedHashSet<String>();
        if (input != null)
        {
            Matcher m = null;
            try
            {
                // The pattern is case-insensitive and runs on the trimmed, lowercased input padded
                // with one space, so a trailer's required trailing whitespace can match at the
                // end. A pattern that fails to compile gives an empty set.
                m = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(input.toLowerCase().trim() + " ");
            }
            catch (PatternSyntaxException pse)
            {
                return result;
            }

            boolean found = true;
            if (replacePattern == null)
            {
                while (found)
                {
                    // The assignment inside the condition ends the loop once find() reports no
                    // further match.
                    if (found = m.find())
                    {
                        String match = m.group().trim();
                        result.add(match);
                    }
                }
            }
            else
            {
                while (found)
                {
                    if (found = m.find())
                    {
                        String match = m.group().trim();
                        // This is set membership, so only a match exactly equal to an ignored
                        // entry is dropped; a match merely containing one is kept.
                        if (!replacePattern.contains(match))
                        {
                            result.add(match);
                        }
                    }
                }
            }
        }
        return result;
    }

    private synchronized Set<String> extractDigits(Set<String> matches, boolean longFilter, String input)
    {
        Set<String> extractedDigits = new LinkedHashSet<String>();
        Iterator<String> itr = matches.iterator();
        while (itr.hasNext())
        {
            String match = itr.next();
            String extracted;
            if (longFilter)
            {
                // Every digit of the match is joined: "12-34 5678" gives "12345678".
                extracted = match.replaceAll("[^0-9]+", "");
            }
            else
            {
                // Only the last digit run is kept: "12-34 5678" gives "5678".
                String[] split = match.split("[^0-9]+");
                String lastElement = split[split.length - 1];

                int start = match.lastIndexOf(lastElement);
                if (start < 0)
                {
                    start = 0;
                }
                int end = match.length();
                String lastSubstring = match.substring(start, end);
                extracted = lastSubstring.replaceAll("[^0-9]+", "");
            }
            // Results of two digits or fewer are dropped, as are digits directly after the
            // meeting-id prefix in the input.
            if (extracted.length() > 2)
            {
                if (input.contains(idParamPrefix + extracted))
                {
                    continue;
                }
                else
                {
                    extractedDigits.add(extracted);
                }
            }
        }

        return extractedDigits;
    }

    /**
     * @param pcHints the PC hint words
     * @param longFilter whether to use the long trailer pattern and require a hint
     * @return a pattern matching a PC hint followed by a delimiter and digits.
     */
    private synchronized String buildHintRegex(String[] pcHints, boolean longFilter)
    {
        StringBuilder pcHintPattern = new StringBuilder();
        pcHintPattern.append("(");

        for (int i = 0; i < pcHints.length; i++)
        {
            String current = pcHints[i];
            if (i == pcHints.length - 1)
            {
                // The code hint gets a negative lookbehind. It is rejected when the text just
                // before its end matches the trimmed host-code-with-space hint, so that phrase is
                // not matched as a participant hint.
                if (current.equalsIgnoreCase(getString(StringRes.audioPCHintCode)))
                {
                    pcHintPattern.append("(").append(current).append("(?<!").append(getString(StringRes.audioHCHintHostCodeSpace).trim()).append("))");
                }
                else
                {
                    pcHintPattern.append(current);
                }
            }
            else
            {
                if (current.equalsIgnoreCase(getString(StringRes.audioPCHintCode)))
                {
                    pcHintPattern.append("(").append(current).append("(?<!").append(getString(StringRes.audioHCHintHostCodeSpace).trim()).append("))").append("|");
                }
                else
                {
                    pcHintPattern.append(current).append("|");
                }
            }
        }

        // The long form requires exactly one hint; the short form allows any number of hints in a
        // row, including none.
        if (longFilter)
        {
            pcHintPattern.append(")\\s*[");
        }
        else
        {
            pcHintPattern.append(")*\\s*[");
        }

        for (int i = 0; i < delimiters.length; i++)
        {
            pcHintPattern.append(delimiters[i]);
        }

        if (longFilter)
        {
            pcHintPattern.append(longTrailerPattern);
        }
        else
        {
            pcHintPattern.append(shortTrailerPattern);
        }

        return pcHintPattern.toString();
    }

    /**
     * @param words the host code hint words
     * @param longFilter whether to use the long trailer pattern and require a hint
     * @return a pattern matching a host code hint followed by a delimiter and digits.
     */
    private synchronized String buildHostHintRegex(String[] words, boolean longFilter)
    {
        StringBuilder pattern = new StringBuilder();

        pattern.append("(");

        for (int i = 0; i < words.length; i++)
        {
            if (i == words.length - 1)
            {
                pattern.append(words[i]);
            }
            else
            {
                pattern.append(words[i]).append("|");
            }
        }

        if (longFilter)
        {
            pattern.append(")\\s*[");
        }
        else
        {
            // The short form allows at most one host hint and also allows none.
            pattern.append(")?\\s*[");
        }

        for (int i = 0; i < delimiters.length; i++)
        {
            pattern.append(delimiters[i]);
        }

        if (longFilter)
        {
            pattern.append(longTrailerPattern);
        }
        else
        {
            pattern.append(shortTrailerPattern);
        }

        return pattern.toString();
    }

    private String[] loadDelimiters()
    {
        // Each string is placed as-is inside a regex character class, so every character in it
        // counts as an allowed delimiter.
        int[] ids = new int[] {StringRes.audioDelimDash, StringRes.audioDelimDot, StringRes.audioDelimColon, StringRes.audioDelimX};
        return getStrings(ids);
    }

    private String[] loadPcHints()
    {
        // Java regex alternation tries alternatives from left to right, so this order decides
        // which hint matches when several could match at the same spot.
        int[] ids = new int[] {StringRes.audioPCHintPc, StringRes.audioPCHintPasscode, StringRes.audioPCHintPassword, StringRes.audioPCHintPass,
                StringRes.audioPCHintParticipantCode, StringRes.audioPCHintParticipantCodeSpace, StringRes.audioPCHintCode, StringRes.audioPCHintX,
                StringRes.audioPCHintParticipantId, StringRes.audioPCHintParticipant, StringRes.audioPCHintConfirmation, StringRes.audioPCHintPin,
                StringRes.audioPCHintConfCall, StringRes.audioPCHintConfCode, StringRes.audioPCHintParticipantNumber, StringRes.audioPCHintHash,
                StringRes.audioPCHintPw, StringRes.audioPCHintP, StringRes.audioPCHintComma, StringRes.audioPCHintMeetingId};
        return getStrings(ids);
    }

    private String[] loadHostHints()
    {
        int[] ids = new int[] {StringRes.audioHCHintHc, StringRes.audioHCHintHpc, StringRes.audioHCHintHost, StringRes.audioHCHintHostCode,
                StringRes.audioHCHintHostCodeSpace, StringRes.audioHCHintHostPasscode, StringRes.audioHCHintHostPassword, StringRes.audioHCHintModerator,
                StringRes.audioHCHintModeratorCode, StringRes.audioHCHintModeratorPasscode, StringRes.audioHCHintLeadercode, StringRes.audioHCHintLeaderPasscode,
                StringRes.audioHCHintMpc, StringRes.audioHCHintLpc, StringRes.audioHCHintHostId, StringRes.audioHCHintLeaderId, StringRes.audioHCHintModeratorId,
                StringRes.audioHCHintLeaderPin, StringRes.audioHCHintHostPin, StringRes.audioHCHintModeratorPin, StringRes.audioHCHintHostNumber,
                StringRes.audioHCHintModeratorNumber, StringRes.audioHCHintLeaderNumber,
                StringRes.audioHCHintHostPc, StringRes.audioHCHintHpw, StringRes.audioHCHintMpw, StringRes.audioHCHintMod};
        return getStrings(ids);
    }

    /**
     * Returns the live field rather than a copy; its content is cleared and refilled by the next
     * parseNumbers call.
     */
    public Set<String> getHostCodes()
    {
        return hostCodes;
    }

    /**
     * Without resources, the array keeps one null entry per id.
     */
    private synchronized String[] getStrings(int[] ids)
    {
        String[] strings = new String[ids.length];
        if (resources != null)
        {
            for (int i = 0; i < ids.length; i++)
            {
                strings[i] = resources.getString(ids[i]);
            }
        }

        return strings;
    }

    /**
     * Without resources, the result is an empty string.
     */
    private String getString(int id)
    {
        String str = "";
        if (resources != null)
        {
            str = resources.getString(id);
        }

        return str;
    }
}
