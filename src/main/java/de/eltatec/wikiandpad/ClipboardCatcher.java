/*
 * Listens to primary clipboard changes while started and splices each non-empty text into the
 * bound page's stored content at the bound position. It then stores the page and moves the
 * position past the insert. bindToPage sets the target page and position, and start and stop
 * register and unregister the listener, with the active flag making repeated calls do nothing.
 */
package de.eltatec.wikiandpad;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import de.eltatec.wikiandpad.db.DbReadAccessException;
import de.eltatec.wikiandpad.db.DbWriteAccessException;

/**
 * While active, inserts each text put on the clipboard into the bound page at the bound position,
 * moves the position past it and stores the page.
 */
public class ClipboardCatcher implements ClipboardManager.OnPrimaryClipChangedListener
{
	protected Context context;
	protected WikiPage wikiPage;
	protected int pos;
	protected boolean active = false;

	public ClipboardCatcher(Context context)
	{
		this.context = context;
	}

	public void bindToPage(WikiPage wikiPage, int pos)
	{
		this.wikiPage = wikiPage;
		this.pos = pos;
	}

	public void start()
	{
		if (active)
			return;
		getClipboardManager().addPrimaryClipChangedListener(this);
		active = true;
	}

	public void stop()
	{
		if (!active)
			return;
		getClipboardManager().removePrimaryClipChangedListener(this);
		active = false;
	}

	public boolean isActive()
	{
		return active;
	}

	protected ClipboardManager getClipboardManager()
	{
		return (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Override
	public void onPrimaryClipChanged()
	{
		ClipData clip = getClipboardManager().getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0)
			return;
		String text = clip.getItemAt(0).coerceToText(context).toString();
		if (text.length() == 0)
			return;
		try {
			String content = wikiPage.getWikiPageContent();
			// Clamps a position beyond the content's end: pos 50 in a 20-character page inserts at
			// 20.
			int at = Math.min(pos, content.length());
			wikiPage.writeToDatabase(content.substring(0, at) + text + content.substring(at), true);
			// The next text lands after this one, so inserting 5 characters at 20 moves pos to 25.
			pos = at + text.length();
		}
		catch (DbReadAccessException e) {
		}
		catch (DbWriteAccessException e) {
		}
	}
}
