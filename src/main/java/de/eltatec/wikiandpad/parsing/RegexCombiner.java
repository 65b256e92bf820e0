/*
 * Merges the regexes of several parser elements into one Java pattern, so that one match shows
 * which elements apply at a position. combine must succeed before getRegex, getCleanPattern or
 * findAll are used. It unwraps Forward elements, takes each pattern from a NecessaryRegexProvider
 * or, in search mode, from a FindFirst's own combiner, reconciles their flags, and builds both a
 * plain alternation and the compiled regex. findAll then reports the indices of the elements that
 * match at the found position.
 */
package de.eltatec.wikiandpad.parsing;

import de.eltatec.wikiandpad.utils.StringOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexCombiner {
	/**
	 * The modes act as bits: 1 stands for searching and 2 for reporting every matching element, so
	 * REMODE_SEARCH_ALL sets both bits.
	 */
	public static final int REMODE_MATCH = 0;
	public static final int REMODE_SEARCH = 1;
	public static final int REMODE_MATCH_ALL = 2;
	public static final int REMODE_SEARCH_ALL = 3;

	protected int reMode;
	/**
	 * -1 means no flags have been adopted yet; the first pattern combined sets them.
	 */
	protected int flags = -1;
	protected int flagsMask;
	protected Pattern regex;
	protected String cleanPattern;
	protected ParserElement[] exprs;

	public RegexCombiner(ParserElement[] exprs, int remode) {
		reMode = remode;
		this.exprs = exprs;
	}

	public RegexCombiner(List<ParserElement> exprs, int remode) {
		this(exprs.toArray(new ParserElement[exprs.size()]), remode);
	}

	public ParserElement get(int i) {
		return exprs[i];
	}

	public int getFlags() {
		return flags;
	}

	public int getFlagsMask() {
		return flagsMask;
	}

	public String getCleanPattern() {
		return cleanPattern;
	}

	public Pattern getRegex() {
		return regex;
	}

	/**
	 * Returns {flags, mask}, or {-1, mask} when the flags conflict. Only flags that both masks
	 * cover must agree. Example: a has CASE_INSENSITIVE in its flags and mask, and b has mask 0,
	 * so the result is CASE_INSENSITIVE. If b's mask also covers CASE_INSENSITIVE but b lacks the
	 * flag, the result is -1.
	 */
	public static int[] combineRegexFlags(int a_flags, int a_flagsMask,
			int b_flags, int b_flagsMask) {
		if (a_flags == -1) {
			return new int[] { b_flags, b_flagsMask };
		} else {
			int commonMask = a_flagsMask & b_flagsMask;
			int a_important_flags = a_flags & commonMask;
			int b_important_flags = b_flags & commonMask;
			int newFlagsMask = a_flagsMask | b_flagsMask;

			if (a_important_flags != b_important_flags) {
				return new int[] { -1, newFlagsMask };
			} else {
				return new int[] {
						(a_flags & a_flagsMask) | (b_flags & b_flagsMask),
						newFlagsMask };
			}
		}
	}

	protected boolean _compareCombineOtherFlags(int otherFlags,
			int otherFlagsMask) {
		// On a conflict the stored flags stay untouched and false makes combine give up.
		boolean changed = false;
		final int[] comb = combineRegexFlags(this.flags, this.flagsMask,
				otherFlags, otherFlagsMask);
		int flags = comb[0], flagsMask = comb[1];
		if (flags != -1) {
			this.flags = flags;
			this.flagsMask = flagsMask;
			changed = true;
		}
		return changed;
	}

	public boolean combine() {
		ArrayList<String> regexPatterns = new ArrayList<String>();

		if (exprs.length > 99) {
			return false;
		}

		for (int i = 0; i < exprs.length; i++) {
			ParserElement exp = exprs[i];
			// Follows chains of Forward to the element that actually matches.
			while (exp instanceof Forward)
				exp = ((Forward) exp).expr;

			// In search mode a nested FindFirst contributes its own clean pattern, so its
			// alternatives join this alternation directly.
			if (exp instanceof FindFirst && reMode == REMODE_SEARCH) {
				final RegexCombiner subCombiner = ((FindFirst) exp)
						.getRegexCombiner();
				if (subCombiner == null) {
					return false;
				}
				if (!_compareCombineOtherFlags(subCombiner.getFlags(),
						subCombiner.getFlagsMask())) {
					return false;
				}
				regexPatterns.add(subCombiner.getCleanPattern());
			} else if (exp instanceof NecessaryRegexProvider) {
				Pattern otherRe = ((NecessaryRegexProvider) exp).getRegex();
				if (otherRe == null) {
					return false;
				}
				if (!_compareCombineOtherFlags(
						otherRe.flags(),
						((NecessaryRegexProvider) exp).getRegexFlagsMask())) {
					return false;
				}
				regexPatterns.add(otherRe.pattern());
			} else {
				return false;
			}
		}

		// Plain alternation without added groups; getCleanPattern hands this form to an enclosing
		// combiner.
		cleanPattern = StringOps.strJoin("|", regexPatterns);

		if ((reMode & REMODE_MATCH_ALL) != 0) { 
			for (int i = 0; i < regexPatterns.size(); i++) {
				// Optional lookahead group per pattern: it captures an empty
				// string whenever that pattern matches at this position
				regexPatterns.set(i, "((?=" + regexPatterns.get(i) + "))?");
			}

			String selectionPart = StringOps.strJoin(regexPatterns);
			if ((reMode & REMODE_SEARCH_ALL) != 0) {
				regex = Pattern.compile(selectionPart + "(?:" + cleanPattern
						+ ")", flags);
			} else {
				regex = Pattern.compile(selectionPart, flags);
			}
		} else {
			// One capturing group per expression, so group i+1 shows which expression matched.
			// This holds only when the sub-patterns contain no capturing groups of their own.
			for (int i = 0; i < regexPatterns.size(); i++) {
				regexPatterns.set(i, "(" + regexPatterns.get(i) + ")");
			}
			regex = Pattern.compile(StringOps.strJoin("|", regexPatterns),
					flags);
		}

		return true;
	}

	/**
	 * Works only after combine has succeeded in a match-all mode. Example: patterns "a" and "ab"
	 * on "abc" from loc 0: both lookahead groups capture an empty string, so styles is [0, 1] and
	 * the result's loc is 0.
	 */
	public FindAllResult findAll(String instring, int loc) {
		assert (reMode == REMODE_SEARCH_ALL || reMode == REMODE_MATCH_ALL);

		boolean success;

		String subject = instring.substring(loc);
		Matcher m = regex.matcher(subject);

		if (reMode == REMODE_SEARCH_ALL) {
			success = m.find();
		} else {
			success = m.lookingAt();
		}
		if (!success) {
			// No match gives the input loc with an empty style list.
			return new FindAllResult(loc, Arrays.asList(new Integer[] {}));
		}

		ArrayList<Integer> styles = new ArrayList<Integer>();
		for (int i = 0; i < exprs.length; i++) {
			// A lookahead group that matched holds an empty string; a skipped one is null.
			String group = m.group(i + 1);
			if (group != null) {
				styles.add(i);
			}
		}
		if (styles.size() > 0) {
			// m.start() is relative to the substring, so adding loc turns it back into an index in
			// instring.
			return new FindAllResult(loc + m.start(), styles);
		} else if (reMode == REMODE_SEARCH_ALL) {
			// Shouldn't be possible
			throw new RuntimeException("Internal error: No matching style in RegexCombiner (match all)");
		} else {
			return new FindAllResult(loc, Arrays.asList(new Integer[] {}));
		}
	}

	public static class FindAllResult {
		public int loc;
		public List<Integer> styles;

		public FindAllResult(int loc, List<Integer> styles) {
			this.loc = loc;
			this.styles = styles;
		}
	}

	public String toString() {
		return String.format("<RegexCombiner %s>", regex.pattern());
	}
}
