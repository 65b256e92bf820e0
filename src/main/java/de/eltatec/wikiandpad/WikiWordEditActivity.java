/*
 * Edits the text of one wiki page in a scrolling editor, loading it from the active wiki document
 * in onResume and writing it back in onPause when it changed. Each keystroke marks the editor
 * dirty and copies the text into the page object. The page later reports an updated live syntax
 * tree through its event source, and that tree becomes bold, italic, colour and underline spans
 * applied on the UI thread. Activating text, the context menu and the sub-bar buttons use the
 * syntax nodes at a character offset to open links, convert file URLs, insert URLs or snippets, or
 * send the selection. The page object is held only between onResume and onPause.
 */
package de.eltatec.wikiandpad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.eltatec.wikiandpad.alphabeta.R;
import de.eltatec.wikiandpad.db.DbReadAccessException;
import de.eltatec.wikiandpad.db.DbWriteAccessException;
import de.eltatec.wikiandpad.db.MatchTermEntry;
import de.eltatec.wikiandpad.parsing.NonTerminalNode;
import de.eltatec.wikiandpad.parsing.SyntaxNode;
import de.eltatec.wikiandpad.utils.ui.ActivityGuiHelper;
import de.eltatec.wikiandpad.utils.MiscEvent;
import de.eltatec.wikiandpad.utils.MiscEventListener;
import de.eltatec.wikiandpad.utils.StringOps;
import de.eltatec.wikiandpad.utils.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.folder.FolderPicker;

public class WikiWordEditActivity extends Activity implements MiscEventListener
{
	/**
	 * Read from the intent extra, or from saved state as a fallback; when neither has it the
	 * activity finishes.
	 */
	protected String wikiPageName;
	/**
	 * Set in onResume and nulled in onPause, so anything running outside that window, such as the
	 * posted span runnable, must check for null.
	 */
	protected WikiPage wikiPage;
	/**
	 * Used as an identity set of the span objects this class attached, so applySpans removes
	 * exactly those objects before adding new ones; the values are always null.
	 */
	protected IdentityHashMap<Object,Object> usedSpans;
	/**
	 * Set by every text change and cleared after each load and by cancel; onPause writes the page
	 * only while it is true.
	 */
	protected boolean editorDirty;
	protected ScrollingEditText edWikiWordContent;
	protected ActivityGuiHelper guiHelper;
	protected Handler uiHandler;
	/**
	 * Recorded once in onCreate; when false, back, list and cancel hide the soft keyboard before
	 * leaving.
	 */
	protected boolean hasSoftInputOnResume;
	/**
	 * One-shot task run at the end of the next onResume, after the editor text has been reloaded,
	 * then cleared.
	 */
	protected Runnable runAfterOnResume = null;
	/**
	 * Search match from the intent whose range is selected once, on the first onResume after
	 * creation.
	 */
	protected MatchTermEntry matchTermEntryOnCreate = null;
	/**
	 * Nodes under the cursor when the context menu was built, so the chosen item acts on those
	 * nodes.
	 */
	protected List<SyntaxNode> contextMenuTokens;

	protected static final int REQUEST_PICK_SNIPPET = 1;
	

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wiki_word_edit);
		uiHandler = new Handler();

		wikiPageName = getIntent().getStringExtra("wikiPageName");
		if (wikiPageName == null)
			wikiPageName = savedInstanceState != null ? savedInstanceState.getString("wikiPageName") : null;
		// finish only schedules closing, so the rest of onCreate still runs.
		if (wikiPageName == null)
			finish();
		Bundle mteBundle = getIntent().getBundleExtra("matchTermEntry");
		if (mteBundle != null)
			matchTermEntryOnCreate = new MatchTermEntry(mteBundle);

        setTitle("Edit "+wikiPageName);
        edWikiWordContent = (ScrollingEditText)findViewById(R.id.edWikiWordContent);
        hasSoftInputOnResume = edWikiWordContent.hasSoftInput();
        
		guiHelper = new ActivityGuiHelper(this);
		// Registers the three sub bars and hides them all; saved visibility restored below
		// overrides this.
		guiHelper.setSubBarIds(Utilities.buildHashSet(new Integer[]{R.id.barMove, R.id.barEdit, R.id.barInsert}));
		guiHelper.hideSubBars();
        // Restores the scroll position and sub-bar state written by onSaveInstanceState.
        if (savedInstanceState != null)
        {
        	edWikiWordContent.scrollTo(savedInstanceState.getInt("edWikiWordContentScrollX"), savedInstanceState.getInt("edWikiWordContentScrollY"));
        	guiHelper.loadSubBarVisibility(savedInstanceState);
        }
        edWikiWordContent.addTextChangedListener(dirtyWatcher);
        // Delivers the editor's "activated text" events to miscEventHappened.
        edWikiWordContent.getMiscEvent().addListener(this);
        registerForContextMenu(edWikiWordContent);

		guiHelper.setOnClickListener(R.id.btnBack, "onCmdBack");
		guiHelper.setOnClickListener(R.id.btnActivate, onBtnActivate);
		guiHelper.setOnClickListener(R.id.btnCancelEdit, onBtnCancelEdit);
		guiHelper.setOnClickListener(R.id.btnBarMove, guiHelper. new OnClickShowSubBar(R.id.barMove));
		guiHelper.setOnClickListener(R.id.btnCloseBarMove, guiHelper.onBtnHideSubBars);
		guiHelper.setOnClickListener(R.id.btnList, onBtnList);
		guiHelper.setOnClickListener(R.id.btnCancelEdit, onBtnCancelEdit);
		guiHelper.setOnClickListener(R.id.btnBarEdit, guiHelper. new OnClickShowSubBar(R.id.barEdit));
		guiHelper.setOnClickListener(R.id.btnCloseBarEdit, guiHelper.onBtnHideSubBars);
		guiHelper.setOnClickListener(R.id.tgBtnClipboardCatcher, onTgBtnClipboardCatcher);
		guiHelper.setOnClickListener(R.id.btnBarInsert, guiHelper. new OnClickShowSubBar(R.id.barInsert));
		guiHelper.setOnClickListener(R.id.btnCloseBarInsert, guiHelper.onBtnHideSubBars);
		guiHelper.setOnClickListener(R.id.btnInsertAbsoluteUrl, "onCmdInsertAbsoluteUrl");
		guiHelper.setOnClickListener(R.id.btnInsertSnippet, "onCmdInsertSnippet");

		usedSpans = new IdentityHashMap<Object,Object>();
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
		// Stops page events before the page reference is dropped.
		wikiPage.getMiscEvent().removeListener(this);
		// Saves only when text changed since the last load. A DbWriteAccessException is shown and
		// the activity continues pausing.
		if (editorDirty)
		{
			try {
				wikiPage.writeToDatabase(edWikiWordContent.getText().toString(), true);
			}
			catch (DbWriteAccessException e) {
				guiHelper.alertProblem("Can't save page %s", wikiPageName);
			}
		}
		wikiPage.setEditorText(null);
    	// Once this is null the dirty watcher no longer forwards text to a page.
    	wikiPage = null;
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	((ToggleButton)findViewById(R.id.tgBtnClipboardCatcher)).setChecked(WikiAndPadApplication.getApp().getClipboardCatcher().isActive());
    	// Fetched fresh on each resume, because onPause released it.
    	wikiPage = WikiDocument.getActiveDocument().getWikiPage(wikiPageName);
		wikiPage.getMiscEvent().addListener(this);
		try {
			wikiPage.setEditorText(wikiPage.getWikiPageContent());
			edWikiWordContent.setTextKeepState(wikiPage.getEditorText());
		}
		catch (DbReadAccessException e) {
			edWikiWordContent.setText("");
		}
		// Loading the text fires the dirty watcher, so the flag must be reset here, or unchanged
		// text would be saved on the next pause.
		editorDirty = false;
		if (matchTermEntryOnCreate != null)
		{
			// Selects the match; for example firstcharpos 10 and charlength 4 select characters 10
			// to 14.
			edWikiWordContent.setSelection(matchTermEntryOnCreate.firstcharpos, matchTermEntryOnCreate.firstcharpos+matchTermEntryOnCreate.charlength);
			matchTermEntryOnCreate = null;
		}
		if (runAfterOnResume != null)
		{
			// Runs after the reload above, so a deferred insertion is not overwritten by the
			// stored text.
			runAfterOnResume.run();
			runAfterOnResume = null;
		}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	outState.putInt("edWikiWordContentScrollX", edWikiWordContent.getScrollX());
    	outState.putInt("edWikiWordContentScrollY", edWikiWordContent.getScrollY());
    	guiHelper.saveSubBarVisibility(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.wiki_word_edit, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean handled = false;
    	switch(item.getItemId())
    	{
    	case R.id.mnPreferences:
    	{
			Intent intent = new Intent(this.getBaseContext(), Preferences.class);
			startActivity(intent);
			break;
		}
    	case R.id.mnSearch:
    		onSearchRequested();
    		break;
    	default:
    		// Items not listed above are left to the default handling.
    		handled = super.onOptionsItemSelected(item);
    		break;
    	}
    	return handled;
    }

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		boolean fileurl = false;
		SyntaxNode pageAst = wikiPage.getLivePageAst();
		// Looks up the nodes covering the selection start and keeps them for
		// onContextItemSelected.
		contextMenuTokens = pageAst.findNodesForCharPos(edWikiWordContent.getSelectionStart());
		for (SyntaxNode node : contextMenuTokens)
		{
			if ("urlLink".equals(node.getName()))
			{
				String url = (String)node.dGet("url");
				if (url == null)
					continue;
				// Any link at the cursor with one of these four prefixes adds the file-URL menu;
				// links without a url are skipped.
				if (url.startsWith("file:") || url.startsWith("rel:") || url.startsWith("wiki:") || url.startsWith("wikirel:"))
					fileurl = true;
			}
		}
		if (fileurl)
			getMenuInflater().inflate(R.menu.wiki_word_edit_fileurl_context, menu);
		// The selection menu appears only when the selection is not empty.
		if (edWikiWordContent.getSelectionStart() != edWikiWordContent.getSelectionEnd())
			getMenuInflater().inflate(R.menu.wiki_word_edit_selection_context, menu);
	}

    @Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean handled = true;
		switch(item.getItemId())
		{
		case R.id.mnFileUrlConvertAbsRel:
			convertUrlAbsoluteRelative(contextMenuTokens);
			break;
		case R.id.mnSelectionSend:
			onCmdSend();
			break;
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		return handled;
	}

    /**
     * Removes only the spans from the previous call, records the new span objects, then attaches
     * them. Everything happens inside one batch edit, so the editor updates once.
     */
    public synchronized void applySpans(List<SpanEntry> spanList)
    {
    	Editable editable = edWikiWordContent.getEditableText();
    	edWikiWordContent.beginBatchEdit();
    	try
    	{
        	for (Object span : usedSpans.keySet())
        		editable.removeSpan(span);
        	usedSpans.clear();
        	for (SpanEntry entry : spanList)
        		usedSpans.put(entry.object, null);
           	SpanEntry.applyList(spanList, editable);
    		edWikiWordContent.invalidate();
    	}
    	finally
    	{
    		// endBatchEdit in finally keeps the batch edit balanced even if applying a span
    		// throws.
    		edWikiWordContent.endBatchEdit();
    	}
    }
    
    /**
     * Each span covers node position to position plus string length; a bold node at 5 with length
     * 8 gives a span from 5 to 13. SPAN_EXCLUSIVE_INCLUSIVE lets text typed at the end of a span
     * extend it, but text typed at the start does not. Only bold and italics nodes are recursed
     * into, so they must be NonTerminalNode instances.
     */
    protected void recursConvertAstToSpanList(NonTerminalNode pageAst, ArrayList<SpanEntry> result)
    {
    	WikiDocument wikiDoc = WikiDocument.getActiveDocument();
    	for (SyntaxNode node : pageAst.iterFlatNamed(0))
    	{
    		String name = node.getName();
    		if ("bold".equals(name))
    		{
        		result.add(new SpanEntry(new StyleSpan(Typeface.BOLD), node.getPos(), node.getPos()+node.getStrLength(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE));
    	    	recursConvertAstToSpanList((NonTerminalNode)node, result);
    		}
    		else if ("italics".equals(name))
    		{
        		result.add(new SpanEntry(new StyleSpan(Typeface.ITALIC), node.getPos(), node.getPos()+node.getStrLength(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE));
    	    	recursConvertAstToSpanList((NonTerminalNode)node, result);
    		}
    		else if ("wikiWord".equals(name))
    		{
    			// The blue colour is added only when isCreatableWikiWord returns false, but the
    			// underline is always added.
    			if (!wikiDoc.isCreatableWikiWord((String)node.dGet("wikiWord")))
    				result.add(new SpanEntry(new ForegroundColorSpan(Color.BLUE), node.getPos(), node.getPos()+node.getStrLength(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE));
    			result.add(new SpanEntry(new UnderlineSpan(), node.getPos(), node.getPos()+node.getStrLength(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE));
    		}
    		else if ("urlLink".equals(name))
    		{
   				result.add(new SpanEntry(new ForegroundColorSpan(Color.BLUE), node.getPos(), node.getPos()+node.getStrLength(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE));
    			result.add(new SpanEntry(new UnderlineSpan(), node.getPos(), node.getPos()+node.getStrLength(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE));
    		}
    	}
    }
    
    /**
     * The root must be a NonTerminalNode, or the cast throws ClassCastException.
     */
    public List<SpanEntry> convertAstToSpanList(SyntaxNode pageAst)
    {
    	ArrayList<SpanEntry> result = new ArrayList<SpanEntry>();
    	recursConvertAstToSpanList((NonTerminalNode)pageAst, result);
   		return result;
    }
    
    protected TextWatcher dirtyWatcher = new TextWatcher() {
    	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			// This copy in the page is the reference that the span handler compares against
			// liveTextForPageAst.
			editorDirty = true;
			if (wikiPage != null)
				wikiPage.setEditorText(s.toString());
		}
	};

    @Override
    public void miscEventHappened(MiscEvent event)
    {
        // The span list is built in the calling thread; only applying it is posted to the UI
        // thread.
        if (event.getSource() == wikiPage)
        {
            if (event.hasKey("updated livePageAst"))
            {
            	final Object eventLiveText = event.getValue("liveTextForPageAst");
            	// Reference comparison: the tree is used only if it was parsed from the exact
            	// string object the page holds now. A later keystroke replaces that object through
            	// the watcher, so trees for older text are dropped.
            	if (wikiPage.getEditorText() == eventLiveText)
            	{
	            	final List<SpanEntry> spanEntries = convertAstToSpanList((SyntaxNode)event.getValue("livePageAst"));
	               	runOnUiThread(new Runnable()
	               	{
	               		@Override
	               		public void run()
	               		{
	               	    	// Checked again because the user may have typed (the spans would point
	               	    	// at old offsets) or left (wikiPage is null) between posting and running.
	               	    	if (wikiPage != null && wikiPage.getEditorText() == eventLiveText)
	               	    		applySpans(spanEntries);
	               		}
	               	});
            	}
            }
        }
        else if (event.getSource() == edWikiWordContent)
        {
        	if (event.hasKey("activated text"))
        	{
        		SyntaxNode pageAst = wikiPage.getLivePageAst();
        		int charPos = (Integer)event.getValue("textOffset");
        		List<SyntaxNode> nodes = pageAst.findNodesForCharPos(charPos);
        		// Marking the event "processed" tells the editor the activation was handled.
        		if (onSyntaxNodeActivation(nodes))
        			event.put("processed");
        	}
        }
    }
    
    /**
     * Acts on the first wikiWord node, or the first urlLink with a url, in list order. It returns
     * true once one is handled, failure toasts included, and false if no node matched.
     */
    public boolean onSyntaxNodeActivation(List<SyntaxNode> nodes)
    {
    	boolean handled = false;
    	for (SyntaxNode node : nodes)
    	{
    		if ("wikiWord".equals(node.getName()))
    		{
    			// Maps the link term to a page name and opens a new editor activity for it.
    			String wikiPageName = WikiDocument.getActiveDocument().getWikiPageNameForLinkTermOrAsIs((String)node.dGet("wikiWord"));
    			Intent intent = new Intent(Intent.ACTION_EDIT);
    			intent.setComponent(new ComponentName(this, WikiWordEditActivity.class));
    			intent.putExtra("wikiPageName", wikiPageName);
    			startActivity(intent);
    			handled = true;
    			break;
    		}
    		else if ("urlLink".equals(node.getName()))
    		{
    			String url = (String)node.dGet("url");
    			if (url == null)
    				continue;
    			// A rel: URL is made absolute first, and its result then goes through the scheme
    			// checks below.
    			if (url.startsWith("rel:"))
    				url = WikiDocument.getActiveDocument().makeRelUrlAbsolute(url);
    			Intent intent;
    			if (url.startsWith("file:"))
    			{
    				File f = WikiDocument.getActiveDocument().makeFileUrlAbsFile(url);
    				// A missing target shows a toast and still counts as handled.
    				if (!f.exists())
    				{
    					Toast.makeText(this, String.format("Target doesn't exist"), Toast.LENGTH_SHORT).show();
    					return true;
    				}
    				intent = new Intent(Intent.ACTION_VIEW);
    				// The MIME type comes from the URL extension; for "notes.pdf" the extension is
    				// "pdf", and an unknown extension leaves the type null.
    				String suffix = MimeTypeMap.getFileExtensionFromUrl(url);
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
					Uri uri = Uri.parse(url);
					intent.setDataAndType(uri, mimeType);
    			}
    			else
    			{
    				// Any other URL is passed to a plain view intent for the system to resolve.
    				Uri uri = Uri.parse(url);
    				intent = new Intent(Intent.ACTION_VIEW, uri);
    			}
				try {
					startActivity(intent);
	    			handled = true;
				}
				catch (ActivityNotFoundException e) {
					Toast.makeText(this, String.format("No application found for URL"), Toast.LENGTH_SHORT).show();
	    			handled = true;
				}
				break;
    		}
    	}
    	return handled;
    }
    
    public void convertUrlAbsoluteRelative(List<SyntaxNode> tokenList)
    {
		for (SyntaxNode node : tokenList)
		{
			if ("urlLink".equals(node.getName()))
			{
				String link = (String)node.dGet("url");
				if (link == null)
					continue;
				WikiDocument wikiDoc = WikiDocument.getActiveDocument();
				if (link.startsWith("rel://") || link.startsWith("wikirel://"))
					link = wikiDoc.makeRelUrlAbsolute(link);
				else if (link.startsWith("file:"))
				{
					link = wikiDoc.makeAbsPathRelUrl(StringOps.pathnameFromUrl(link));
					if (link == null)
						continue;
				}
				else if (link.startsWith("wiki:"))
				{
					link = wikiDoc.makeAbsPathRelUrl(StringOps.pathnameFromUrl(link));
					if (link == null)
						continue;
					link = "wiki"+link;
				}
				else
					continue;
				SyntaxNode coreNode = (SyntaxNode)node.dGet("coreNode");
				// Only the core node's range is replaced, keeping the surrounding link markup; the
				// loop stops after one replacement.
				replaceTextAreaByCharPos(link, coreNode.getPos(), coreNode.getPos()+coreNode.getStrLength());
				break;
			}
		}
    }
    
    public void replaceTextAreaByCharPos(String newText, int start, int end)
    {
    	Editable text = edWikiWordContent.getText();
		// The replacement fires the dirty watcher, so the change is saved on the next pause.
		text.replace(start, end, newText);
    }

    protected View.OnClickListener onBtnCancelEdit = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Clearing the flag makes the onPause that follows finish skip the write, discarding
			// the edits.
			editorDirty = false;
			if (!hasSoftInputOnResume)
				((ScrollingEditText)findViewById(R.id.edWikiWordContent)).hideSoftInput();
			finish();
		}
	};

    protected View.OnClickListener onBtnList = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!hasSoftInputOnResume)
				((ScrollingEditText)findViewById(R.id.edWikiWordContent)).hideSoftInput();
			Intent intent = new Intent(getBaseContext(), WikiWordListActivity.class);
			// CLEAR_TOP returns to an existing list activity and closes those above it, including
			// this one, whose onPause saves.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	protected View.OnClickListener onBtnActivate = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			edWikiWordContent.activateSelection();
		}
	};

    protected View.OnClickListener onTgBtnClipboardCatcher = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ClipboardCatcher catcher = WikiAndPadApplication.getApp().getClipboardCatcher();
			if (catcher.isActive())
			{
				catcher.stop();
				((ToggleButton)v).setChecked(false);
			}
			else
			{
				// Binds the catcher to this page at the cursor before starting it, so caught text
				// goes there.
				catcher.bindToPage(wikiPage, edWikiWordContent.getSelectionStart());
				catcher.start();
				((ToggleButton)v).setChecked(true);
			}
		}
	};
    
    public void onCmdBack()
    {
		if (!hasSoftInputOnResume)
			((ScrollingEditText)findViewById(R.id.edWikiWordContent)).hideSoftInput();
		finish();
    }
    
    protected final DialogInterface.OnClickListener onInsertAbsoluteUrlPicked = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			String path = ((FolderPicker)dialog).getPath();
			String url = "file://"+StringOps.urlFromPathname(path);
			replaceTextAreaByCharPos(url, edWikiWordContent.getSelectionStart(), edWikiWordContent.getSelectionEnd());
		}
	};

    public void onCmdInsertAbsoluteUrl()
	{
		FolderPicker fileDialog = new FolderPicker(this, onInsertAbsoluteUrlPicked, android.R.style.Theme, true);
		fileDialog.show();
	}
    
    public void onCmdInsertSnippet()
    {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setComponent(new ComponentName(this, SnippetListActivity.class));
		// The chosen snippet arrives in onActivityResult under REQUEST_PICK_SNIPPET.
		startActivityForResult(intent, REQUEST_PICK_SNIPPET);
    }
    
    public void onCmdSend()
    {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Sends only the selected text, which is an empty string when nothing is selected; a
		// chooser is always shown.
		String text = edWikiWordContent.getText().subSequence(edWikiWordContent.getSelectionStart(), edWikiWordContent.getSelectionEnd()).toString();
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent = Intent.createChooser(intent, "Send to");
		startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_PICK_SNIPPET && resultCode == Activity.RESULT_OK)
        {
        	final String textToInsert = data.getStringExtra("snippet");
   			// The selection is captured now and applied to the reloaded text, so these offsets
   			// assume it matches the text shown before picking.
   			final int start = edWikiWordContent.getSelectionStart();
   			final int end = edWikiWordContent.getSelectionEnd();
   			// The editor content is reloaded in onResume, so the insertion is deferred until then
   			runAfterOnResume = new Runnable() {
				@Override
				public void run()
				{
	   				replaceTextAreaByCharPos(textToInsert, start, end);
				}
			};
        }
    }

}
