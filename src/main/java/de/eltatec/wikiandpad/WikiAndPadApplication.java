/*
 * Application object that keeps itself in a static field, so getApp and getAppPrefs work only once
 * onCreate has run. On creation it installs TheExceptionHandler in front of the previous default
 * handler. It keeps that handler only if the "debug_writeToExternalLog" preference is set, and
 * then creates the clipboard catcher.
 */
package de.eltatec.wikiandpad;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Enthält globale Informationen, darunter:
 * - Zugriff auf die Einstellungen und den Clipboard-Catcher
 */
public class WikiAndPadApplication extends Application
{
	/**
	 * Set in onCreate; getAppPrefs dereferences it, so calling that earlier fails with a
	 * NullPointerException.
	 */
	protected static WikiAndPadApplication theApplication; // implementiere Singleton
	
	protected ClipboardCatcher clipboardCatcher;
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		theApplication = this;
		
		// Handler für ungefangene Exceptions setzen
		{
			// The current default is read before the new handler is set, so it can be restored if
			// external logging is off.
			Thread.UncaughtExceptionHandler uceh = Thread.getDefaultUncaughtExceptionHandler();
	        TheExceptionHandler teh = new TheExceptionHandler(
	                this,
	                Thread.getDefaultUncaughtExceptionHandler());
	        Thread.setDefaultUncaughtExceptionHandler(teh);
	        
	        // Ohne aktivierte Einstellung den ursprünglichen Handler wiederherstellen
	        if (!getAppPrefs().getBoolean("debug_writeToExternalLog", false))
	        {
	        	Thread.setDefaultUncaughtExceptionHandler(uceh);
	        }
		}
		
        clipboardCatcher = new ClipboardCatcher(this);
	}
	
	public static WikiAndPadApplication getApp()
	{
		return theApplication; 
	}
	
	public static SharedPreferences getAppPrefs()
	{
		// All callers share the private preferences file named "wikidpad".
		return theApplication.getSharedPreferences("wikidpad", Context.MODE_PRIVATE);
	}
	
	public ClipboardCatcher getClipboardCatcher()
	{
		return clipboardCatcher;
	}
	
	public void stopClipboardCatcher()
	{
		clipboardCatcher.stop();
	}
}
