/*
 * Hands out one shared BidiContext per pair of rule key and BidiOptions, building it on first
 * request from the rules registered under that key. The two-level map is guarded by its own lock,
 * so concurrent callers with equal options get the same instance.
 */
package com.pelrara.android.common.ui.bidi;

import java.util.HashMap;
import java.util.Map;

/**
 * this class handles caching of Bidi contexts by their rule key
 * and the BidiOptions object
 */
public final class BidiContextCache
	{
	private static final String DEFAULT_KEY = BidiUtil.defaultKey();

	private static final Map<String, Map<Object, BidiContext>> cache = 
			new HashMap<String, Map<Object, BidiContext>>();

	public static BidiContext getBidi(String ruleKey, BidiOptions options)
		{
		// A null options value is read as DEFAULT, so it shares contexts with callers passing
		// DEFAULT.
		if (options == null)
			options = BidiOptions.DEFAULT;
		
		synchronized (cache)
			{
			Map<Object, BidiContext> bucket = cache.get(ruleKey);
			if (bucket == null)
				{
				bucket = new HashMap<Object, BidiContext>();
				cache.put(ruleKey, bucket);
				}
			BidiContext result = bucket.get(options);
			if (result == null)
				{
				BidiRules rules = BidiRuleRegistry.lookup(ruleKey);
				if (rules != null)
					{
					result = new BidiContextImpl(rules, options, false);
					bucket.put(options, result);
					}
				else
					throw new IllegalArgumentException("Invalid type argument"); //$NON-NLS-1$
				}
			return result;
			}
		}
	}
