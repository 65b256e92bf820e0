/*
 * Mutable state shared through one parse: a stack of active results names, a stacked dictionary
 * seeded from baseDict, a thread-stop hook, and the input text both forward and reversed. A null
 * threadstop is replaced by ThreadStop.DUMBTHREADSTOP, so the field is never null.
 */
package de.eltatec.wikiandpad.parsing;

import de.eltatec.wikiandpad.utils.ThreadStop;

import java.util.Map;
import java.util.Stack;

public class ParsingState {
	public Stack<String> nameStack;
	public StackedDict<String, Object> dictStack;
	public ThreadStop threadstop;
	public String fullText;
	public String revText;
	
	public ParsingState(String text, Map<String, Object> baseDict, ThreadStop threadstop) {
		nameStack = new Stack<String>();
		dictStack = new StackedCopyDict<String, Object>(baseDict);
		
		if (threadstop == null) {
			this.threadstop = ThreadStop.DUMBTHREADSTOP;
		} else {
			this.threadstop = threadstop;
		}
		
		fullText = text;
		// The reversed copy is built once per state, not once per element.
		StringBuilder toRev = new StringBuilder(text);
		toRev.reverse();
		revText = toRev.toString();
	}
}
