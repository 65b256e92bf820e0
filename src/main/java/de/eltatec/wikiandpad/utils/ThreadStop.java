package de.eltatec.wikiandpad.utils;

/**
 * This interface is for objects which belong to a specific thread.
 * 
 * A thread which is no longer valid should notice it through isValidThread
 * or testValidThread so it can do some cleanup and stop itself afterwards.
 */
public interface ThreadStop {
    /**
     * Treats every calling thread as valid, for work that never has to stop. currentThreadStop is
     * per thread and stays null until set.
     */
    public static final ThreadStop DUMBTHREADSTOP = new BasicThreadStop();

    // An object containing the thread helping to do a task is stored here
    // by currentThreadStop.set(this)
    // and should be obtained by
    // currentThreadStop.get()
    public static final ThreadLocal<ThreadStop> currentThreadStop =
        new ThreadLocal<ThreadStop>();
    
    /**
     * False means tr should clean up and end. The test forms throw NotCurrentThreadException
     * instead.
     */
    boolean isValidThread(Thread tr);
    void testValidThread(Thread tr) throws NotCurrentThreadException;
    boolean isValidThread();
    void testValidThread() throws NotCurrentThreadException;
}
