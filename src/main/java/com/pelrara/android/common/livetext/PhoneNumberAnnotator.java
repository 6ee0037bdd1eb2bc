/*
 * Marks dial-in phone numbers in a SpannableStringBuilder as call links. For each dial-in code the
 * DialInParser returns for the current region, annotateBuilder finds every occurrence in the text
 * and asks createSpan for a span. It keeps at most one span per start position, preferring the
 * longest match, and then attaches them all. createSpan turns the matched text into a CALL intent
 * with a tel: URI and adds it to the IntentSpan that findIntentSpan returns for that range.
 */
package com.pelrara.android.common.livetext;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.pelrara.android.common.dialin.DialInParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

public class PhoneNumberAnnotator extends RegexAnnotator
{
    /**
     * Source of the dial-in codes and of the text conversion used in createSpan; it is built once
     * per annotator.
     */
    private DialInParser phoneNumberUtil;
    /**
     * Region passed to findDialInCodes; it is read on every annotateBuilder call, so setRegion
     * takes effect on the next call.
     */
    private String region;

    public PhoneNumberAnnotator(Context context, String paramString)
    {
        region = paramString;
        phoneNumberUtil = new DialInParser(context);
    }

    @Override
    public final boolean annotateBuilder(SpannableStringBuilder builder)
    {
        ArrayList allText = new ArrayList();
        allText.add(builder.toString());
        // The codes are looked up again on every call, so a region change applies to later calls.
        Set dialInCodes = phoneNumberUtil.findDialInCodes(region);
        ArrayList phoneStartPositions = new ArrayList();
        ArrayList phoneEndPositions = new ArrayList();
        ArrayList phoneSpans = new ArrayList();
        Iterator dialCodeIterator = dialInCodes.iterator();
        while (dialCodeIterator.hasNext())
        {
            String dialCode = (String)dialCodeIterator.next();
            // Matching runs on a lower-cased copy, and the positions found there are used as
            // offsets into builder.
            String lowerText = builder.toString().toLowerCase();
            // Each code's occurrences are found without overlap, because the search resumes after
            // the previous match. An empty code matches once at 0, and then the length check ends
            // the loop.
            for (int phoneStartPosition = lowerText.indexOf(dialCode); phoneStartPosition != -1;
                 phoneStartPosition = dialCode.length() == 0 ? -1 : lowerText.indexOf(dialCode, phoneStartPosition + dialCode.length()))
            {
            int phoneEndPosition = phoneStartPosition + dialCode.length();
            Parcelable customSpan = createSpan(builder, phoneStartPosition, phoneEndPosition);
            if (customSpan != null)
            {
                // The three lists are parallel: entry n of each describes one span, so they are
                // changed together.
                int indexOfExistingPhoneStartPosition = phoneStartPositions.indexOf(phoneStartPosition);
                int indexOfExistingPhoneEndPosition = phoneEndPositions.indexOf(phoneEndPosition);
                // there is no same entry in phoneStartPositions and phoneEndPositions
                // phone-number may not be placed at the same index in the positions arrayList
                if (indexOfExistingPhoneStartPosition == -1 && indexOfExistingPhoneEndPosition == -1)
                {
                    phoneSpans.add(customSpan);
                    phoneStartPositions.add(phoneStartPosition);
                    phoneEndPositions.add(phoneEndPosition);
                }
                else if (indexOfExistingPhoneStartPosition < phoneEndPositions.size())
                {
                    try
                    {
                        int existingPhoneEndPosition = (Integer)phoneEndPositions.get(indexOfExistingPhoneStartPosition);
                        // When a match starts where a stored one does but ends later, the longer
                        // one takes the stored slot. For example, 0–7 replaces 0–4, while a later
                        // 0–3 is not stored.
                        if (phoneEndPosition > existingPhoneEndPosition)
                        {
                            // ensures that the larger length set of phone number is
                            // at the start position
                            if (phoneEndPosition > existingPhoneEndPosition)
                            {
                                phoneSpans.remove(indexOfExistingPhoneStartPosition);
                                phoneSpans.add(indexOfExistingPhoneStartPosition, customSpan);
                                phoneEndPositions.remove(indexOfExistingPhoneStartPosition);
                                phoneEndPositions.add(indexOfExistingPhoneStartPosition, phoneEndPosition);
                            }
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }

            }
            }
        }
        int i;
        // Spans are attached only after all codes are searched, so the length comparison above
        // sees every candidate first.
        for (i = 0; i < phoneSpans.size(); i++)
        {
            try
            {
                builder.setSpan(phoneSpans.get(i), (Integer) phoneStartPositions.get(i), (Integer) phoneEndPositions.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            catch (IndexOutOfBoundsException ignored)
            {
            }
        }

        // The result is true when at least one span was collected.
        if (phoneSpans.size() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * annotateBuilder is overridden here, so the base class pattern matching that would call this
     * is not used by this class.
     */
    @Override
    public Pattern getPattern()
    {
        return null;
    }

    @Override
    public Parcelable createSpan(Spanned text, int start, int end)
    {
        IntentSpan localIntentSpan = null;

        String subText;
        try
        {
         // An out-of-range start or end makes subSequence throw, and the method then returns null,
         // so no span is made.
         subText = text.subSequence(start, end).toString();
        }
        catch (Exception localException)
        {
            return null;
        }
        String phoneNumber = phoneNumberUtil.replaceHints(subText, ";");

        // The span range uses the length of the converted number, not of the matched text.
        localIntentSpan = findIntentSpan(text, start, phoneNumber.length() + start);
        Intent localIntent = new Intent("android.intent.action.CALL");
        localIntent.setData(buildTelUri(phoneNumber));
        // If the IntentSpan does not accept the intent, null is returned and annotateBuilder drops
        // this match.
        if (!localIntentSpan.addIntent(localIntent))
            localIntentSpan = null;
        return localIntentSpan;
    }

    public void setRegion(String paramString)
    {
        region = paramString;
    }

    private Uri buildTelUri(String paramString)
    {
        // Uri.encode turns '#' into "%23". For example, "123#45" becomes "tel:123%2345".
        return Uri.parse("tel:" + paramString.replace("#", Uri.encode("#")));
    }
}
