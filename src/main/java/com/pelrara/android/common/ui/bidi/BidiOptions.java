/*
 * Immutable value holding a language code, a mirroring flag and a behaviour level, each normalised
 * on construction. equals and hashCode cover all three fields, so instances can key the context
 * cache.
 */
package com.pelrara.android.common.ui.bidi;

import java.util.Locale;

public class BidiOptions
	{
	private final String language;
	private final boolean mirrored;
	private final int level;
	
	public static final BidiOptions DEFAULT = new BidiOptions(null, false, 0);

	public BidiOptions(String lang, boolean usesMirroring, int behaviorLevel)
		{
		if (lang != null)
			{
			// Only the first two characters are kept, so "en_US" becomes "en". A null language
			// takes the default locale's language, which for DEFAULT is read once when the class
			// loads.
			if (lang.length() > 2)
				language = lang.substring(0, 2);
			else
				language = lang;
			}
		else
			language = Locale.getDefault().getLanguage();
		mirrored = usesMirroring;
		// Levels outside 0 to 8 fall back to 4, so -1 and 9 both become 4.
		level = behaviorLevel < 0 || behaviorLevel > 8 ? 4 : behaviorLevel;
		}

	public String getLanguage()
		{
		return language;
		}
	
	public boolean isMirrored()
		{
		return mirrored;		
		}
	
	public int getLevel()
		{
		return level;
		}

	@Override
	public int hashCode()
		{
		final int prime = 31;
		int result = prime + ((language == null) ? 0 : language.hashCode());
		result = prime * result + (mirrored ? 1231 : 1237);
		result = prime * result + level;
		return result;
		}

	@Override
	public boolean equals(Object obj)
		{
		if (this == obj)
			return true;
		if ((obj == null) || (getClass() != obj.getClass()))
			return false;
		BidiOptions other = (BidiOptions)obj;
		if (language == null)
			{
			if (other.language != null)
				return false;
			}
		else if (!language.equals(other.language))
			return false;
		if (mirrored != other.mirrored)
			return false;
		if (level != other.level)
			return false;
		return true;
		}
	}
