package com.pelrara.android.common.ui.bidi;

import java.util.HashMap;
import java.util.Map;

/**
 * The rule sets by the keys callers label their text with, such as "file" for path names.
 */
public final class BidiRuleRegistry
	{
	public static final String GENERAL = "general"; //$NON-NLS-1$
	public static final String FILE = "file"; //$NON-NLS-1$
	public static final String COMMA = "comma"; //$NON-NLS-1$
	public static final String EMAIL = "email"; //$NON-NLS-1$

	private static final Map<String, BidiRules> rules = new HashMap<String, BidiRules>();

	static
		{
		rules.put(GENERAL, new GeneralQuoteRules());
		rules.put(FILE, new PathSeparatorRules());
		rules.put(COMMA, new CommaQuoteRules());
		rules.put(EMAIL, new ParenthesisQuoteRules());
		}

	private BidiRuleRegistry()
		{
		}

	/**
	 * The rules for a key, or null for an unknown key.
	 */
	public static BidiRules lookup(String key)
		{
		return key == null ? null : rules.get(key);
		}
	}
