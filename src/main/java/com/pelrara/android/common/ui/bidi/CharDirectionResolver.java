package com.pelrara.android.common.ui.bidi;

/**
 * Supporting class that can be used by rules objects to delegate certain tasks to resolve and determine direction of a target.
 */
public class CharDirectionResolver
	{
	protected final BidiContext context;
	protected final BidiRules rules;
	protected final BidiOptions options;
	protected final String text;
	/**
	 * -1 means not yet computed, and -2 means detection is under way.
	 */
	private int cachedLevel = -1;
	/**
	 * Each entry holds directionality plus 2, so 0 means unresolved. For example, LTR (0) is
	 * stored as 2, and undefined (-1) as 1.
	 */
	private byte[] levels;
	
	public CharDirectionResolver(BidiContext context, String text)
		{
		this.context= context;
		this.rules = context.getRules();
		this.options = context.getOptions();
		this.text = text;
		levels = new byte[text.length()];
		}
	
	/**
	 * calculates a paragraph level, cached after the first call.
	 */
	public int getParagraphLevel()
		{
		if (cachedLevel < 0)
			cachedLevel = rules.detectRtl(context, text, this);
		return cachedLevel;
		}
	
	private byte storedLevel(int offset)
		{
		return (byte) (levels[offset]-2);
		}
	
	private boolean isResolved(int i)
		{
		return levels[i] != 0;
		}
	

	
	public byte resolveAt(int offset)
		{
		byte result;
		if (isResolved(offset))
			{
			result = storedLevel(offset);
			}
		else
			{
			byte dir = Character.getDirectionality(text.charAt(offset));
			if (dir == Character.DIRECTIONALITY_PARAGRAPH_SEPARATOR)
				{
				if (cachedLevel < 0)
					{
					// -2 marks a detection under way, which may call back here
					if (cachedLevel < -1)
						return dir;
					cachedLevel = -2;
					cachedLevel = rules.detectRtl(context, text, this);
					}
				// A paragraph separator takes the paragraph direction: level 1 gives RTL, and any
				// other level gives LTR.
				dir = cachedLevel == 1 ? Character.DIRECTIONALITY_RIGHT_TO_LEFT : Character.DIRECTIONALITY_LEFT_TO_RIGHT;
				}
			store(offset, dir);
			result = dir;
			}
		return result;
		}

	public void store(int offset, byte level)
		{
		levels[offset] = (byte)(level+2);
		}
	
	/**
	 * Returns 1 for RTL and 0 for LTR when bit 2 finds a strong char. Otherwise it returns the
	 * level without bit 2; for example, level 6 with no strong char gives 4.
	 */
	public int resolveParagraph()
		{
		int result = options.getLevel();
		
		// bit 2 lets the first strong character decide
		if ((result & 2) != 0)
			{
			result &= ~2;
			byte level;
			int limit = text.length();
			for (int i = 0; i < limit; i++)
				{
				if (!isResolved(i))
					{
					level = Character.getDirectionality(text.charAt(i));
					// Separators are not stored, so resolveAt still applies the paragraph rule to
					// them.
					if (level != Character.DIRECTIONALITY_PARAGRAPH_SEPARATOR)
						store(i, level);
					}
				else
					level = storedLevel(i);
				if (level == Character.DIRECTIONALITY_LEFT_TO_RIGHT)
					return 0;
				if (level == Character.DIRECTIONALITY_RIGHT_TO_LEFT || level == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
					return 1;
				}
			}
		return result;
		}
	
	}
