/*
 * Uncaught-exception handler that appends the stack trace to a log file on external storage and
 * then passes the exception on to the handler it replaced. The m_crashing flag means only the
 * first exception reaching this instance is logged and passed on. Any error raised while handling
 * is caught and sent to the Android log.
 */
package de.eltatec.wikiandpad;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.PrintStream;

public class TheExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Volatile, so a second thread crashing sees the flag set by the first one.
	 */
	private volatile boolean m_crashing = false;
	private final Context m_context;
	private Thread.UncaughtExceptionHandler origExHandler;

	public TheExceptionHandler(
			Context context,
			Thread.UncaughtExceptionHandler origExHandler)
	{
		m_context = context;
		this.origExHandler =origExHandler;
	}

	public static void logException(Throwable ex)
	{
		try
		{
			// The stream is opened in append mode, so traces pile up across crashes, each followed
			// by a blank line.
			PrintStream ps = new PrintStream(new FileOutputStream("/sdcard/WikidPadError.log", true));
			ex.printStackTrace(ps);
			ps.print("\n\n");
			ps.close();
		}
		catch (Throwable t)
		{
			// Logging failures are swallowed, so logException itself never throws.
			try
			{
				Log.e("TheExceptionHandler", "Unexpected error in TheExceptionHandler!", t);
			}
			catch (Throwable t2)
			{
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		try
		{
			if (m_crashing)
			{
				// Already crashing - ignore
				return;
			}
			m_crashing = true;
			
			logException(ex);
			
			// call the original exception handler
			if (origExHandler != null)
			{
				// Passing the exception on lets the platform's own handling, such as ending the
				// process, still take place.
				origExHandler.uncaughtException(thread, ex);
			}
		}
		catch (Throwable t)
		{
			try
			{
				Log.e("TheExceptionHandler", "Unexpected error in TheExceptionHandler!", t);
			}
			catch (Throwable t2)
			{
			}
		}
	}
}
