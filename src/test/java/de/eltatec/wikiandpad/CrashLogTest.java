/*
 * Checks that the application puts its own default uncaught exception handler in place only while
 * the "debug_writeToExternalLog" preference is on, and that a crash on another thread then appends
 * the exception text, ending in a blank line, to WikidPadError.log in /sdcard. The handler,
 * directory and log are recorded first so that only the appended bytes are read and everything
 * changed is put back.
 */
package de.eltatec.wikiandpad;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest
{
	@Test
	public void uncaughtExceptionIsAppendedToLogOnlyWhenEnabled() throws Exception
	{
		// Put back in the finally block so later tests in the same JVM keep the handler they
		// started with.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		File sdcard = new File("/sdcard");
		// True only when this test created the directory, so the cleanup removes nothing that was
		// there before.
		boolean madeDir = !sdcard.exists() && sdcard.mkdir();
		File log = new File(sdcard, "WikidPadError.log");
		boolean madeLog = !log.exists();
		// For a missing log, length() is 0 and the whole file is read later; for an existing
		// 120-byte log, reading starts at byte 120.
		long oldLength = log.length();
		try
		{
			WikiAndPadApplication app = (WikiAndPadApplication)RuntimeEnvironment.getApplication();
			// Off (the default): the previous handler stays.
			app.onCreate();
			assertSame(before, Thread.getDefaultUncaughtExceptionHandler());

			WikiAndPadApplication.getAppPrefs().edit().putBoolean("debug_writeToExternalLog", true).commit();
			// onCreate runs again because the handler is chosen there, from the preference just
			// committed.
			app.onCreate();
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof TheExceptionHandler);
			Thread crashing = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					throw new IllegalStateException("crash for the log");
				}
			});
			crashing.start();
			// The JVM runs the uncaught exception handler on the dying thread before it ends, so
			// the log is written once join returns.
			crashing.join();

			RandomAccessFile in = new RandomAccessFile(log, "r");
			byte[] appended = new byte[(int)(in.length() - oldLength)];
			in.seek(oldLength);
			in.readFully(appended);
			in.close();
			String text = new String(appended, "UTF-8");
			assertTrue(text, text.startsWith("java.lang.IllegalStateException: crash for the log"));
			assertTrue(text, text.endsWith("\n\n"));
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(before);
			if (madeLog)
				log.delete();
			if (madeDir)
				sdcard.delete();
		}
	}
}
