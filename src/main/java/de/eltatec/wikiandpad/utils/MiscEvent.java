package de.eltatec.wikiandpad.utils;

import java.util.Collection;
import java.util.HashMap;

/**
 * This is central notification class for the observer pattern style notifications.
 * MiscEvents support an EventSource/EventListener pattern of notifications between various objects.
 * <p>
 * The MiscEvent-class is also used by the clone/send method pair to send notifications to all
 * listeners belonging to the MiscEvent of a clones cloned object.
 * 
 */
public class MiscEvent implements Cloneable {
	/**
	 * May hold null slots left by removeListener or removeListenersByKey until compactify rebuilds
	 * the list.
	 */
	protected IdentityArrayList<MiscEventListener> listeners;
	protected Object source;
	protected HashMap<String, Object> properties;
	protected MiscEvent parent; // Gets non-null iff this event is a clone.
	/**
	 * Set whenever a slot is nulled; compactify does nothing while this is false.
	 */
	protected boolean compactionNeeded;
	/**
	 * Nesting depth of send on this instance, so only the outermost send compacts.
	 */
	protected int sendCallDeepness;

	/**
	 * Creates a MiscEvent.
	 */
	public MiscEvent() {
		listeners = new IdentityArrayList<MiscEventListener>();
		source = null;
		parent = null;

		// properties is never null after construction, so put, remove, getValue and hasKey need no
		// null check.
		properties = new HashMap<String, Object>();
		compactionNeeded = false;
		sendCallDeepness = 0;
	}

	public MiscEvent(Object source) {
		this();
		this.source = source;
	}
	
	/**
	 * Returns the source object for this event.
	 */
	public Object getSource() {
		return source;
	}

	public void setSource(Object source) {
		this.source = source;
	}

	/**
	 * Returns the value associated with <code>key</code>.
	 * @param key the key
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(String key) {
		return (T) properties.get(key);
	}
	
	/**
	 * Returns whether some property value is stored at this key.
	 * @param key a property key
	 * @return
	 */
	public boolean hasKey(String key) {
		return properties.containsKey(key);
	}
	
	/**
	 * Returns whether this event contains any property value stored at any of the keys in <code>possibleKeys</code>.
	 * @param possibleKeys possible keys
	 * @return
	 */
	public boolean hasAnyKey(Collection<String> possibleKeys) {
		for (String key : possibleKeys) {
			if (properties.containsKey(key)) return true;
		}
		return false;
	}

	public MiscEvent getParent() {
		return parent;
	}

	/**
	 * @pre Cloning is supported
	 * @post result != null
	 * @see Object#clone()
	 */
	@Override
	public MiscEvent clone() {
		MiscEvent event;
		try {
			event = (MiscEvent) super.clone();
		}
		catch (CloneNotSupportedException e) {
			// Can not happen
			e.printStackTrace();
			return null;
		}
		
		// The clone gets the same listener list object, not a copy, so later adds and removes on
		// the original reach the clone's send until either side compacts and replaces its own
		// list.
		event.listeners = listeners;
		// Copied so that puts on the clone never show up in the original or in other clones.
		if (properties != null) event.properties = (HashMap<String, Object>) properties.clone();
		return event;
	}

	public MiscEvent cloneIt() {
		MiscEvent result = clone();
		// A non-null parent is what lets put, remove and send work on the result.
		result.parent = this;
		return result;
	}
	
	/**
	 * Clones the event and sets the source to <code>source</code>.
	 * @param source the new source object
	 * @return a clone of this object with a new source
	 * @see #cloneIt()
	 * @see #setSource(Object)
	 */
	public MiscEvent cloneIt(Object source) {
		MiscEvent result = cloneIt();
		result.setSource(source);
		return result;
	}

	/**
	 * Adds an object to the list of listeners of this event.
	 * <code>newListener</code> is not added, if it exists in the list.
	 * The identity of <code>newListener</code> is tested (and not its value), i.e. a listener object can not be added twice.
	 * <p>
	 * This method also calls {@link ExtendedMiscEventListener#setHoldingEvent(MiscEvent)}, if <code>newListener</code> implements this interface.
	 */
	public synchronized void addListener(MiscEventListener newListener) {
		// Identity check, so a duplicate add is ignored and setHoldingEvent is not called a second
		// time.
		if (!listeners.contains(newListener)) {
			listeners.add(newListener);
			if (newListener instanceof ExtendedMiscEventListener)
				((ExtendedMiscEventListener) newListener).setHoldingEvent(this);
		}
	}

	/**
	 * Removes object <code>listener</code> from the this event's listeners.
	 * The listener list is not changed immediately. Instead, storage of <code>listener</code> is set to null.
	 */
	public synchronized void removeListener(MiscEventListener listener) {
		int i = listeners.indexOf(listener);
		if (i != -1) {
			// The slot is nulled instead of removed, so the indices of later listeners do not
			// shift; the list shrinks only in compactify.
			listeners.set(i, null);
			compactionNeeded = true;
		}
	}
	
	/**
	 * Checks whether the specified listener is still valid for notifications.
	 * A null listener is invalid; an {@link ExtendedMiscEventListener} is asked via its own
	 * {@link ExtendedMiscEventListener#isValid()}; any other listener is valid.
	 * @param listener
	 * @return
	 */
	public static boolean isValid(MiscEventListener listener) {
		if (listener == null)
			return false;

		if (listener instanceof ExtendedMiscEventListener)
			return ((ExtendedMiscEventListener) listener).isValid();

		return true;
	}

	/**
	 * Finds the first valid {@link ExtendedMiscEventListener} at or after <code>start</code>
	 * whose key matches <code>listenerKey</code>.
	 * @param listenerKey
	 * @param start
	 * @return the index of the listener, or -1 if none was found
	 */
	public synchronized int findListenerByKey(Object listenerKey, int start) {
		// A start at or past size() returns -1. Null slots and invalid listeners are skipped.
		for (int i = start; i < listeners.size(); i++) {
			MiscEventListener listener = listeners.get(i);
			if (isValid(listener) && listener instanceof ExtendedMiscEventListener) {
				if (((ExtendedMiscEventListener) listener).matchesListenerKey(listenerKey))
					return i;
			}
		}
		return -1;
	}
	
	/**
	 * Removes all listeners with <code>listenerKey</code> from this event.
	 * Listeners which are not an instance of {@link ExtendedMiscEventListener} are not touched.
	 * 
	 * @see #removeListener(MiscEventListener)
	 * @param listenerKey
	 */
	public synchronized void removeListenersByKey(Object listenerKey) {
		int pos = 0;
		while ( (pos = findListenerByKey(listenerKey, pos)) != -1 ) {
			listeners.set(pos, null);
			compactionNeeded = true;
			// Continue after the nulled slot; findListenerByKey would skip it anyway as invalid.
			++pos;
		}
	}
	
	/**
	 * Enables/disables all listeners with <code>listenerKey</code> from this event.
	 * Listeners which are not an instance of {@link ExtendedMiscEventListener} are not touched.
	 * 
	 * @see ExtendedMiscEventListener#setEnabled(boolean)
	 * @param listenerKey
	 * @param enabled
	 */
	public synchronized void setEnabledListenersByKey(Object listenerKey, boolean enabled) {
		int pos = 0;
		while ( (pos = findListenerByKey(listenerKey, pos)) != -1 ) {
			try {
				ExtendedMiscEventListener listener = (ExtendedMiscEventListener) listeners.get(pos);
				listener.setEnabled(enabled);
			} catch (ClassCastException e) {
				// findListenerByKey found an element not implementing ExtendedMiscEventListener
			}
			++pos;
		}
	}
	
	/**
	 * Compactifies this event if needed.
	 * <p>
	 * During the execution of {@link #send(MiscEventListener)}, listeners which are not valid
	 * are skipped but not removed from the listener list.
	 * This method removes all invalid listeners.
	 */
	public synchronized void compactify() {
		if (compactionNeeded) {
			// Builds a new list instead of editing in place, so anyone still iterating the old
			// list is not disturbed. Listeners that report invalid, e.g. with a collected target,
			// are dropped too, not only null slots.
			IdentityArrayList<MiscEventListener> newListeners = new IdentityArrayList<MiscEventListener>();
			
			for (MiscEventListener listener : listeners) {
				if (isValid(listener))
					newListeners.add(listener);
			}
			
			listeners = newListeners;
			compactionNeeded = false;
		}
	}
	/**
	 * Adds <code>listener</code> to the MiscEvent of the sender, if it isn't null.
	 * 
	 * @see #addListener(MiscEventListener)
	 * @param sender
	 * @param listener
	 */
	public static void addListener(MiscEventSource sender, MiscEventListener listener) {
		if (sender != null)
			sender.getMiscEvent().addListener(listener);
	}

	/**
	 * Removes <code>listener</code> from the MiscEvent of the sender, if it isn't null.
	 * 
	 * @see #removeListener(MiscEventListener)
	 * @param sender
	 * @param listener
	 */
	public static void removeListener(MiscEventSource sender, MiscEventListener listener) {
		if (sender != null)
			sender.getMiscEvent().removeListener(listener);
	}

	/**
	 * Stores <code>value</code> under <code>key</code> in the property storage of this event.
	 * 
	 * @pre getParent() != null
	 * @param key
	 * @param value
	 * @return this object
	 * @see #put(String)
	 */
	public MiscEvent put(String key, Object value) {
		// Only clones take properties, so the original event stays an empty template for later
		// clones.
		if (getParent() == null)
			throw new IllegalArgumentException("This is not a clone");

		properties.put(key, value);
		return this;
	}
	
	/**
	 * Removes the property storage entry with the specified <code>key</code>.
	 * @param key
	 * @return this object
	 */
	public MiscEvent remove(String key) {
		if (getParent() == null)
			throw new IllegalArgumentException("This is not a clone");

		properties.remove(key);
		return this;
	}

	/**
	 * Stores <code>Boolean.TRUE</code> under <code>key</code> in the property storage of this event.
	 * This method uses {@link #put(String, Object)} in turn.
	 * 
	 * @pre getParent() != null
	 * @param key
	 * @return this object
	 * @see #put(String, Object)
	 */
	public MiscEvent put(String key) {
		return put(key, Boolean.TRUE);
	}

	/**
	 * Sends this event to <code>first</code>, and then to all of this event's listeners.
	 * 
	 * @pre getParent() != null
	 * @param first
	 * @return this object
	 * @see #send()
	 */
	public MiscEvent send(MiscEventListener first) {
		if (getParent() == null)
			throw new IllegalArgumentException("This is not a clone");

		// first is called before the listeners and without a validity check, and it need not be
		// registered.
		if (first != null) {
			first.miscEventHappened(this);
		}

		++sendCallDeepness;
		try {
			// Iterates a snapshot, so listeners added or removed by callbacks during this pass do
			// not change it and cannot cause a ConcurrentModificationException.
			MiscEventListener[] l = listeners.toArray(new MiscEventListener[listeners.size()]);
			for (int i = 0; i < l.length; i++) {
				if (isValid(l[i]))
					l[i].miscEventHappened(this);
			}
		}
		finally {
			// The depth is restored even if a listener throws, but then the exception skips
			// compactify for this call.
			--sendCallDeepness;
		}
		
		// A nested send from inside a listener leaves compaction to the outermost call, which runs
		// it once.
		if (sendCallDeepness == 0) {
			compactify();
		}
		
		return this;
	}

	/**
	 * Sends this event to this event's listeners only.
	 * This method uses {@link #send(MiscEventListener)} in turn.
	 * @return this object
	 * @see #send(MiscEventListener)
	 */
	public MiscEvent send() {
		return send(null);
	}

	/**
	 * Creates a clone for this event.
	 * Changes made to this clone are done locally, e.g. by storing data to the clone via the put-methods.
	 * <p>
	 * To send the data to the listeners of this event, {@link #send()} has to be called on the clone.
	 * <p>
	 * The cloned event has "this" set as its new parent, {@link #getParent()} will return the original event.
	 * 
	 * @param _source source for the clone
	 * @param _cause cause for this event (not used)
	 * @return the clone
	 */
	public MiscEvent createClone(Object _source, Object _cause) {
		// Same as cloneIt(Object) apart from the null check below; _cause is ignored.
		MiscEvent event = this.clone();

		// clone already copies a non-null map, so this only applies when properties is null.
		if (event.properties == null)
			event.properties = new HashMap<String, Object>();
		event.source = _source;
		event.parent = this;
		return event;
	}
}
