package com.pelrara.android.common.ui.bidi;

/**
 * Wraps structured text (a path, a list, an address) so it reads correctly in either direction.
 */
public final class BidiUtil
	{
	/**
	 * The direction to give the wrapped text: fixed left to right or right to left, AUTO for the
	 * direction its first strong character gives, or DEFAULT for the direction of the options,
	 * without an embedding around the text.
	 */
	public enum ProxyChannel
		{
		LTR, RTL, AUTO, DEFAULT
		}

	private BidiUtil()
		{
		}

	public static String defaultKey()
		{
		return BidiRuleRegistry.GENERAL;
		}

	/**
	 * Applies the rules labelled label (the default rules for an unknown label) to the text.
	 */
	public static String wrap(String text, String label, ProxyChannel channel)
		{
		if (text == null || text.length() == 0)
			return text;
		String key = BidiRuleRegistry.lookup(label) != null ? label : defaultKey();
		return BidiContextCache.getBidi(key, null).applyDirection(text, channel, 0);
		}
	}
