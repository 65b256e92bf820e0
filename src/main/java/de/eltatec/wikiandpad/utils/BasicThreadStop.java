/*
 * Accepts a thread as valid only when it is the calling thread; the test methods turn a failed
 * check into NotCurrentThreadException. Subclasses such as ThreadHolder override the one-argument
 * check.
 */
package de.eltatec.wikiandpad.utils;

public class BasicThreadStop implements ThreadStop {

    public boolean isValidThread(Thread tr) {
        // only the current thread is valid
        return tr == Thread.currentThread();
    }
    
    public void testValidThread(Thread tr) throws NotCurrentThreadException {
        if (!isValidThread(tr)) {
            throw new NotCurrentThreadException();
        }
    }

    /**
     * Goes through the one-argument check, so an override changes this result too.
     */
    public boolean isValidThread() {
        return isValidThread(Thread.currentThread());
    }
    
    public void testValidThread() throws NotCurrentThreadException {
        if (!isValidThread()) {
            throw new NotCurrentThreadException();
        }
    }

}
