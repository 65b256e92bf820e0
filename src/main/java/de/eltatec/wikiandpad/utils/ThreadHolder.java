package de.eltatec.wikiandpad.utils;

/**
 * Holds a single worker thread. Only the held thread counts as valid.
 */
public class ThreadHolder extends BasicThreadStop {
    
    protected Thread thread;
    /**
     * @return the thread
     */
    public synchronized Thread getThread() {
        return thread;
    }

    /**
     * @param thread the thread to set
     */
    public synchronized void setThread(Thread thread) {
        this.thread = thread;
    }
    
    /**
     * Replacing the held thread makes any earlier thread invalid, so it should stop at its next
     * check. The new thread runs at one below normal priority.
     */
    public synchronized void prepare(final Runnable rb, boolean daemon) {
        Runnable newRb = new Runnable() {
            @Override
            public void run() {
                // synchronize so the thread field is set before checking validity
                synchronized(ThreadHolder.this) {
                    if (!isValidThread()) return;
                    // Lets code inside rb find this holder through currentThreadStop.get().
                    currentThreadStop.set(ThreadHolder.this);
                }
                rb.run();
            }
        };
        Thread t = new Thread(newRb);
        t.setDaemon(daemon);
        t.setPriority(Thread.NORM_PRIORITY - 1);
        setThread(t);
    }
    
    public void prepare(final Runnable r) {
        prepare(r, false);
    }
    
    /**
     * prepare must come first, or thread is null.
     */
    public synchronized void start() {
        thread.start();
    }
    
    public synchronized void execute(final Runnable r, boolean daemon) {
        prepare(r, daemon);
        start();
    }
    
    public void execute(final Runnable r) {
        execute(r, false);
    }

    @Override
    public boolean isValidThread(Thread tr) {
        // Valid only for the held thread; setThread(null) makes every thread invalid.
        return thread == tr;
    }
}
