/*
 * Token that matches a compiled Java regular expression at the current location and returns the
 * matched text as one node. It also exposes the pattern and a flag mask to RegexCombiner.
 */
package de.eltatec.wikiandpad.parsing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regex extends Token implements NecessaryRegexProvider {
	protected String pattern;
	protected int flags;
	protected int flagsMask;
	private Pattern re;
	
	public Regex(String pattern, int flags, int flagsMask) {
		super();
		this.pattern = pattern;
		this.flags = flags;
		// -1 makes every set flag significant. Example: flags CASE_INSENSITIVE with mask -1 gives
		// the mask CASE_INSENSITIVE, so the token combines only with patterns that agree on that
		// flag.
		if (flagsMask == -1) {
			this.flagsMask = flags;
		} else {
			this.flagsMask = flagsMask;
		}

		re = Pattern.compile(pattern, flags);
	}

	public Regex(String pattern, int flags) {
		this(pattern, flags, -1);
	}

	@Override
	public Pattern getRegex() {
		return re;
	}

	public int getRegexFlagsMask() {
		return flagsMask;
	}
	
	public boolean isRegexComplete() {
		return true;
	}
	
	@Override
	protected ParsingResult parseImpl(String instring, int loc,
			ParsingState parsingState, boolean doActions) throws ParseException {
		// lookingAt anchors the match at loc without requiring the rest of the input to match. end
		// converts the match end back to an index in the full string; e.g. loc 5 with a
		// three-character match gives 8.
		Matcher mt = re.matcher(instring.substring(loc));
		
		if (mt.lookingAt()) {
			int end = mt.end() + loc;
			return new ParsingResult(end, SyntaxNode.buildSyntaxNode(mt.group()));
		}
		throw new ParseException(instring, loc, String.format("Pattern '%s' doesn't match", re.pattern()), this);
	}
	
	@Override
	public String toString() {
		return String.format("Re:(%s)", pattern);
	}
}
