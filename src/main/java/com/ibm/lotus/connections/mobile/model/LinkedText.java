/*
 * Holds text that may carry link spans, built from HTML or set directly, and keeps the link
 * positions and URLs in a compact byte array so they can be stored in a database column or a
 * parcel. setText encodes the spans into that metadata. getText with links either restyles the
 * existing spans or, when only a plain string and metadata are present, rebuilds the spans, whose
 * URLs MetadataLinkSpan decodes lazily. Most instance methods synchronize on the object because
 * reads replace the text field.
 */
package com.ibm.lotus.connections.mobile.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.URLSpan;

import com.ibm.lotus.connections.mobile.model.adapter.Base64Converter;
import com.ibm.lotus.connections.mobile.support.HtmlTextFormatter;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.io.ByteArrayOutputStream;

@XmlNamespaces(namespaces={@XmlNamespace(uri="")})
public class LinkedText extends StorableModelObject
{

	    // column names
	    public static final String TEXT = "TEXT";
	    public static final String METADATA = "METADATA";

	    // The row order must match read and write; METADATA is row 1, which is why read passes 1
	    // to readAdapter.
	    public static final Object[][] FIELDS = {{TEXT, null}
			,{METADATA, Base64Converter.INSTANCE}
			};

	    public static String[] NOTNULL = {};
	
	    @Override
	    public Object[][] getFields()
	    {
	        return FIELDS;
	    }

	    @Override
	    public synchronized int read(Cursor c, int[] columns, int index)
	    {
	        int loc = super.read(c, columns, index);
	        // super.read returns the first column position belonging to this class, and each read
	        // advances it.
	        text = readString(c, columns, loc++);
	        metadata = (byte[]) readAdapter(c, columns, loc++, 1);
	        return loc;
	    }

	    @Override
	    public synchronized void write(String prefix, ContentValues cv)
	    {
	        super.write(prefix, cv);
	        cv.put(prefix + TEXT, text == null ? null : text.toString());
	        // Metadata is written only when text is present, so a row never holds spans without
	        // text.
	        cv.put(prefix + METADATA, text == null? null: metadata);
	    }
	    
	    
	// Either a plain string or a Spanned whose link spans match the metadata; getText may replace
	// it with a restyled copy.
	private CharSequence text;
	// Style the current spans were built with; compared by reference to decide whether to rebuild.
	private CharacterStyle style;
	// Layout: one span-count byte, then four bytes per span (start low, start high, end low, end
	// high), then per span a flag byte, 1 followed by a two-byte little-endian length and UTF-8
	// URL bytes, or 0 for no URL.
	private byte[] metadata;

	// One reusable stream per thread, so encoding does not allocate a new stream on each setText.
	private static ThreadLocal<ByteArrayOutputStream> buffer;
	
	public LinkedText()
	{
	}

	@XmlBind(paths={""})
	public synchronized void setHtml(String html)
	{
		CharSequence text = HtmlTextFormatter.getInstance().format(html, null, false);
		// Copying into an immutable SpannedString keeps later changes to the formatter's result
		// from reaching this object.
		setText((text instanceof Spanned) ? new SpannedString(text) : text);
	}

	public synchronized String getHtml()
	{
		// Called first so that text restored as a plain string plus metadata is turned back into a
		// Spanned before conversion.
		getTextWithLinks();		
		return (text instanceof Spanned) ? toSNHtml((Spanned) text) : (text != null ? Html.toHtml(new SpannedString(text)) : null);
	}
	
    // converts the link spans to URLSpans before rendering as HTML
	private String toSNHtml(Spanned text)
	{
        SpannableString span = new SpannableString(this.text.toString());
        HtmlTextFormatter.LinkSpan spans[] = text.getSpans(0, this.text.length(), HtmlTextFormatter.LinkSpan.class);
        for(HtmlTextFormatter.LinkSpan s: spans)
        {
            span.setSpan(new URLSpan(s.getUrl()), text.getSpanStart(s), text.getSpanEnd(s), text.getSpanFlags(s));
        }
    	return Html.toHtml(span);
	}
	
	public synchronized void setText(CharSequence text)
	{
		// Clearing style and metadata first means a plain string leaves no stale spans behind.
		style = null;
		this.text = text;
		metadata = null;
		if(text instanceof Spanned)
		{
			Spanned spanned = (Spanned)text;
			HtmlTextFormatter.LinkSpan[] spans = spanned.getSpans(0, spanned.length(), HtmlTextFormatter.LinkSpan.class);
			// Lazily creates the shared ThreadLocal; each thread then gets its own stream, reset
			// before reuse.
			if(buffer == null) buffer = new ThreadLocal<ByteArrayOutputStream>();
			ByteArrayOutputStream out = buffer.get();
			if(out == null) { out = new ByteArrayOutputStream(); buffer.set(out); }
			else { out.reset(); }
			// Example: one span from 3 to 10 with a two-byte URL encodes as 1, 3, 0, 10, 0, then
			// 1, 2, 0 and the two URL bytes.
			out.write(spans.length);  // stored as a single byte
			for(HtmlTextFormatter.LinkSpan span: spans)
			{
				int index = spanned.getSpanStart(span);
				out.write(index & 0x00FF);    // low byte 
				// index >> 8 keeps offsets up to 65535 in two bytes, since write keeps only the
				// low eight bits.
				out.write(index >> 8);    // high byte
				index = spanned.getSpanEnd(span);
				out.write(index & 0x00FF);  // low byte
				out.write(index >> 8);    // high byte
			}
			// URLs are written in a second pass after all positions, so the position table has a
			// fixed size that MetadataLinkSpan can skip with arithmetic.
			for(HtmlTextFormatter.LinkSpan span: spans)
			{
				String url = span.getUrl();
				if(url != null)
				{
					out.write(1);
					try
					{
						byte[] data = url.getBytes("UTF8");
						out.write(data.length & 0x00FF);
						out.write(data.length >> 8);
						out.write(data);
					}
					catch(Exception ex) { }
				}
				else
				{
					out.write(0);
				}
			}
			metadata = out.toByteArray();

		}
	}

	public CharSequence getText()
	{
		return getText(false, null);
	}

	public CharSequence getTextWithLinks()
	{
		return getText(true, null);
	}

	public CharSequence getTextWithLinks(CharacterStyle style)
	{
		return getText(true, style);
	}
	
	private synchronized CharSequence getText(boolean includeLinks, CharacterStyle style)
	{
		if(text == null) return null;
		// Calling toString drops any spans, so callers without links always get a plain string.
		if(!includeLinks) return text.toString(); // non-style'd string.
		if(text instanceof Spanned)
		{
			// Rebuilding creates new LinkSpans with the requested style over the same ranges and
			// URLs, and caches the result in text.
			if(style != this.style)  // need to update the spans style.
			{
				SpannableString span = new SpannableString(text.toString());
		        HtmlTextFormatter.LinkSpan spans[] = ((Spanned)text).getSpans(0, text.length(), HtmlTextFormatter.LinkSpan.class);
		        for(HtmlTextFormatter.LinkSpan s: spans)
		        {
		            span.setSpan(new HtmlTextFormatter.LinkSpan(s.getUrl(), style), ((Spanned)text).getSpanStart(s), ((Spanned)text).getSpanEnd(s), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        }
		        this.style = style;
		        text = span;
			}
			return text;
		}
		// Reached when text is a plain string, as after read or a parcel, but metadata still
		// describes the links.
		if(metadata != null)
		{
			SpannableString span = new SpannableString(text);
			int index = 0;  // offset into the metadata array
			
			// get the number of span structures in the metadata
			int spanCount = metadata[index++] & 0xFF;
			for(int i = 0; i < spanCount; i++)
			{
				// Offsets are little-endian: low byte plus high byte shifted by 8, e.g. bytes 10
				// and 1 give 266.
				int start = (metadata[index++] & 0xFF) + ((metadata[index++] & 0xFF) << 8);
				int end = (metadata[index++] & 0xFF) + ((metadata[index++] & 0xFF) << 8);
				MetadataLinkSpan mls = new MetadataLinkSpan(metadata, i, style); // will parse out appropriate url.
				span.setSpan(mls, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			this.style = style;
			// Storing the Spanned back means later calls take the Spanned branch instead of
			// decoding again.
			return text = span;
		}
		return text;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int arg1)
	{
		// Text may be null; it is read back as null.
		out.writeString(text == null ? null : text.toString());
		// The length goes first so the reader knows how many bytes follow; 0 stands for no
		// metadata.
		out.writeInt(metadata == null ? 0 : metadata.length);
		if(metadata != null)
		{
			out.writeByteArray(metadata);
		}
	}
	
	// Holds the shared metadata and its own span position, and finds its URL only when getUrl is
	// first called.
	private static class MetadataLinkSpan extends HtmlTextFormatter.LinkSpan
	{
		// link span that parses its url lazily from the stored metadata
		
		private byte[] data;
		private int spanIndex;
		
		public MetadataLinkSpan(byte[] data, int spanIndex, CharacterStyle style)
		{
			super(null, style);
			this.data = data;
			this.spanIndex = spanIndex;
		}
		
		@Override
		public String getUrl()
		{
			
			// After the first decode data is null, so later calls return the cached url.
			if(data == null || spanIndex < 0) return url;
			// Skips the count byte and four bytes per span; with two spans the URL records start
			// at index 9.
			int index = 1 + ((data[0] & 0xFF) * 4);  // skip beginning structs
			// Walks the URL records in order, spanIndex + 1 of them, skipping each record's bytes
			// by its length and keeping only the last one visited.
			for(int j = spanIndex; j >= 0; j--)
			{
				if(data[index++] == 0x01)
				{
					int len = (data[index++] & 0xFF) + ((data[index++] & 0xFF) << 8);
					if(j == 0)
					{
						url = new String(data, index, len);  // this will get stored in the parent's data member.
					}
					index += len;
				}
			}
			// Dropping the reference leaves the array to the other spans and makes later calls
			// return at once.
			data = null;    // don't need the data any more since we have parsed out our link.
			return url;
		}
	}
		
    public static LinkedText create(String html)
    {
    	LinkedText text = new LinkedText();
    	text.setHtml(html);
    	return text;
    }
    
    public static CharSequence getTextWithLinks(LinkedText text)
    {
    	return getTextWithLinks(text, null);
    }
    
    public static CharSequence getTextWithLinks(LinkedText text, CharacterStyle style)
    {
    	return text == null ? null : text.getTextWithLinks(style);
    }
    
    public static CharSequence getText(LinkedText text)
    {
    	return text == null ? null : text.getText();
    }
    
    public static boolean equals(LinkedText text1, LinkedText text2)
    {
    	// Only the text is compared; metadata and style are ignored, so the same characters with
    	// different links still count as equal.
    	if(text1 == text2) return true;
    	if(text1 == null || text2 == null) return false;
    	
    	return TextUtils.equals(text1.text, text2.text);
    }
    
    public static boolean isEmpty(LinkedText text)
    {
    	return text == null || TextUtils.isEmpty(text.text);
    }

    public static final Parcelable.Creator<LinkedText> CREATOR = new Parcelable.Creator<LinkedText>()
    {
        @Override
        public LinkedText createFromParcel(Parcel in)
        {
            return readLinkedText(in);
        }

        @Override
        public LinkedText[] newArray(int size)
        {
            return newLinkedTextArray(size);
        }

        public LinkedText readLinkedText(Parcel in)
        {
        	LinkedText lt = new LinkedText();
            // The string is set directly without setText, so metadata is kept and spans are
            // rebuilt on the first request for links.
            lt.text = in.readString();
        	int len = in.readInt();
        	// A length of 0 leaves metadata null, matching how writeToParcel writes absent
        	// metadata.
        	if(len > 0)
        	{
        		lt.metadata = new byte[len];
        		in.readByteArray(lt.metadata);
        	}
            return lt;
        }

        public LinkedText[] newLinkedTextArray(int size)
        {
            return new LinkedText[size];
        }
    };
}
