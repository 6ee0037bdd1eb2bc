package com.pelrara.android.common.ui.bidi;

/**
 * Applies one rule set to texts: each separator outside a delimited part gets a direction mark of
 * the base direction on both sides, so the parts keep their order, and the whole is embedded in
 * that direction. A stateful context carries a part left open at the end of one text into the
 * next one.
 */
class BidiContextImpl implements BidiContext
	{
	private static final char LRM = '\u200e';
	private static final char RLM = '\u200f';
	private static final char LRE = '\u202a';
	private static final char RLE = '\u202b';
	private static final char PDF = '\u202c';

	private final BidiRules rules;
	private final BidiOptions options;
	private final boolean stateful;
	private ScanState state = new ScanState();

	BidiContextImpl(BidiRules rules, BidiOptions options, boolean stateful)
		{
		this.rules = rules;
		this.options = options;
		this.stateful = stateful;
		}

	@Override
	public BidiRules getRules()
		{
		return rules;
		}

	@Override
	public BidiOptions getOptions()
		{
		return options;
		}

	@Override
	public Object getState()
		{
		return state;
		}

	@Override
	public void reset()
		{
		state = new ScanState();
		}

	@Override
	public void setContext(Object state)
		{
		this.state = state instanceof ScanState ? (ScanState) state : new ScanState();
		}

	/**
	 * outerState is the level of a delimited part already open when the text starts (0 for none);
	 * a stateful context uses the level left open by the previous text instead.
	 */
	@Override
	public synchronized String applyDirection(String text, BidiUtil.ProxyChannel channel, int outerState)
		{
		if (text == null || text.length() == 0)
			return text;

		CharDirectionResolver resolver = new CharDirectionResolver(this, text);
		int rtl;
		switch (channel)
			{
			case LTR:
				rtl = 0;
				break;
			case RTL:
				rtl = 1;
				break;
			case AUTO:
				rtl = resolver.getParagraphLevel();
				break;
			default:
				rtl = resolver.resolveParagraph() & 1;
				break;
			}

		ScanState scan = stateful ? state : new ScanState();
		if (!stateful)
			scan.setLevel(outerState);

		StringBuilder out = new StringBuilder(text.length() + 8);
		if (channel != BidiUtil.ProxyChannel.DEFAULT)
			out.append(rtl == 1 ? RLE : LRE);
		// Marks are needed only when the text mixes in characters of the other direction.
		boolean mixed = hasOppositeStrong(text, resolver, rtl);
		char mark = rtl == 1 ? RLM : LRM;
		int limit = rules.getLimit(this);
		int position = 0;
		while (position < text.length())
			{
			if (scan.getLevel() > 0)
				{
				// inside a delimited part: copy it whole
				int end = rules.findClose(this, text, resolver, scan, scan.getLevel(), position);
				out.append(text, position, end);
				// A part that runs to the end of the text stays open for the next text.
				boolean closed = end < text.length() || (end - 1 > scan.getStart() && isClosedAt(text, end));
				if (closed)
					scan.setLevel(0);
				position = end;
				continue;
				}
			int nextOpen = -1;
			int openLevel = 0;
			for (int level = 1; level <= limit; level++)
				{
				int open = rules.findOpen(this, text, resolver, scan, level, position);
				if (open >= 0 && (nextOpen < 0 || open < nextOpen))
					{
					nextOpen = open;
					openLevel = level;
					}
				}
			int stop = nextOpen < 0 ? text.length() : nextOpen;
			for (int i = position; i < stop; i++)
				{
				char c = text.charAt(i);
				if (mixed && rules.isSeparator(c))
					{
					if (i > 0)
						out.append(mark);
					out.append(c);
					if (i < text.length() - 1)
						out.append(mark);
					}
				else
					out.append(c);
				}
			position = stop;
			if (nextOpen >= 0)
				{
				scan.setLevel(openLevel);
				scan.setStart(nextOpen);
				}
			}
		if (channel != BidiUtil.ProxyChannel.DEFAULT)
			out.append(PDF);
		return out.toString();
		}

	/**
	 * The delimited part ended exactly at the end of the text, on its closing character.
	 */
	private boolean isClosedAt(String text, int end)
		{
		int limit = rules.getLimit(this);
		if (!(rules instanceof PairedDelimiterRules) || limit == 0)
			return false;
		String quotes = ((PairedDelimiterRules) rules).getQuoteChars();
		char last = text.charAt(end - 1);
		for (int level = 1; level <= limit; level++)
			{
			if (quotes.charAt(level * 2 - 1) == last)
				return true;
			}
		return false;
		}

	private static boolean hasOppositeStrong(String text, CharDirectionResolver resolver, int rtl)
		{
		for (int i = 0; i < text.length(); i++)
			{
			byte dir = resolver.resolveAt(i);
			boolean isRtl = dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
			if (rtl == 1 ? dir == Character.DIRECTIONALITY_LEFT_TO_RIGHT : isRtl)
				return true;
			}
		return false;
		}
	}
