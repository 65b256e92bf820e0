/*
 * Stores one span object together with its start, end and flags, so it can be applied to a
 * Spannable later; applyList sets a whole list in order and does nothing for a null list.
 */
package de.eltatec.wikiandpad;

import android.text.Spannable;

import java.util.List;

public class SpanEntry
{
	public Object object;
	public int start;
	public int end;
	public int flags;
	
	public SpanEntry(
			Object object,
			int start,
			int end,
			int flags)
	{
		this.object = object;
		this.start = start;
		this.end = end;
		this.flags = flags;
	}
	
	public void applyTo(Spannable spannable)
	{
		spannable.setSpan(object, start, end, flags);
	}
	
	public static void applyList(List<SpanEntry> spanList, Spannable spannable)
	{
		if (spanList != null)
		{
			for (SpanEntry entry : spanList)
			{
				entry.applyTo(spannable);
			}
		}
	}
}
