package de.eltatec.wikiandpad.utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * RichMEListener extends the {@link ExtendedMiscEventListener} interface by some more elaborate techniques of event handling.
 * <ul>
 * <li>Listener keys (this can be any object).</li>
 * <li>Possible to set a list of sources and/or event keys the listener returns true on (as a kind of scope).</li>
 * <li>Weak references to listener targets are stored.</li>
 * <li>Flexible method signatures.</li>
 * </ul>
 * 
 */
public class RichMEListener implements ExtendedMiscEventListener {
	/**
	 * Set by MiscEvent.addListener and shared by deepCopy.
	 */
	protected MiscEvent holdingEvent;
	protected boolean enabled;
	protected Object listenerKey;
	// null means all sources are accepted
	protected IdentityWeakArrayList<Object> sources;
	// null means all keys are accepted
	protected ArrayList<String> eventKeys;
	protected WeakReference<Object> targetRef;
	protected Method targetMethod;

	/**
	 * Index i gives the type that parameter i must be assignable to: first the event, then this
	 * listener.
	 */
	protected final static Class<?>[] TARGET_PARAMETER_CLASSES = new Class<?>[] {MiscEvent.class, RichMEListener.class};
	
	/**
	 * Creates a new instance.
	 * The target can be set using any of the setTarget-methods.
	 * @param listenerKey a key object
	 */
	public RichMEListener(Object listenerKey) {
		this.enabled = true;
		// A null key is replaced by this listener itself, so matching it later requires passing
		// this exact object.
		this.listenerKey = (listenerKey == null ? this : listenerKey);
		this.sources = null;
		this.eventKeys = null;
	}

	public RichMEListener deepCopy() {
		RichMEListener result = new RichMEListener(listenerKey);
		// Filters are copied, while the target, method and holding event are shared. The copy is
		// not subscribed to any event.
		result.sources = sources == null ? null : (IdentityWeakArrayList<Object>) sources.clone();
		result.eventKeys = eventKeys == null ? null : (ArrayList<String>) eventKeys.clone();
		result.enabled = enabled;
		result.holdingEvent = holdingEvent;
		result.targetRef = targetRef;
		result.targetMethod = targetMethod;
		return result;
	}
	
	/**
	 * Adds an event source (weak reference) to the list.
	 * @param source
	 * @return this object
	 */
	public RichMEListener addSource(Object source) {
		if (sources == null)
			sources = new IdentityWeakArrayList<Object>();
		sources.add(source);
		return this;
	}
	
	/**
	 * Adds an event key to the list.
	 * @param eventKey
	 * @return this object
	 */
	public RichMEListener addEventKey(String eventKey) {
		if (eventKeys == null)
			eventKeys = new ArrayList<String>();
		eventKeys.add(eventKey);
		return this;
	}

	/**
	 * Sets the MiscEventListener-Interface target.
	 * @param target
	 * @return this object for usage by fluent interface
	 */
	public RichMEListener setTarget(MiscEventListener target) {
		// Weak reference, so the listener does not keep the target alive; once it is collected,
		// isValid returns false and compactify drops the listener.
		targetRef = new WeakReference<Object>(target);
		targetMethod = null;
		return this;
	}
	
	/**
	 * Sets the target object whose method is determined by <code>methodName</code>.
	 * 
	 * @pre target != null
	 * @pre Objects referenced by target implement a public method <code>methodName</code> with at most 2 parameters,
	 *      assignable from {@link MiscEvent} and {@link RichMEListener} in this order
	 * @param target
	 * @param methodName
	 * @return this object for usage by fluent interface
	 */
	public RichMEListener setTarget(Object target, String methodName) {
		targetRef = new WeakReference<Object>(target);
		targetMethod = null;
		
		// Invalidated before throwing, so the listener is skipped if it was already subscribed.
		if (setMethod(target, methodName) == null) {
			invalidate();
			throw new IllegalArgumentException("No method '" + methodName + "' with appropriate parameters found");
		}
		
		return this;
	}

	public void subscribeTo(MiscEvent holdingEvent) {
		holdingEvent.addListener(this);
	}

	/**
	 * Drops the target reference and method, so this listener becomes invalid.
	 */
	public synchronized void invalidate() {
		targetRef = null;
		targetMethod = null;
	}
	
	protected static boolean checkMethodSignature(Method m) {
		Class<?>[] parameters = m.getParameterTypes();
		
		if (parameters.length > 2)
			return false;
		
		for (int i = 0; i < parameters.length; i++) {
			// Each parameter must accept a MiscEvent or RichMEListener, so it is that class or a
			// supertype of it, such as Object.
			if (!parameters[i].isAssignableFrom(TARGET_PARAMETER_CLASSES[i]))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Sets targetMethod.
	 * @param target
	 * @param methodName
	 * @return the method, or null if none was found
	 */
	protected Method setMethod(Object target, String methodName) {
		if (methodName == null) {
			targetMethod = null;
			return null;
		}
		
		if (target == null) {
			invalidate();
			return null;
		}
		
		// getMethods includes inherited public methods; the first one matching by name and
		// signature wins.
		for (Method m : target.getClass().getMethods()) {
			if (methodName.equals(m.getName()) && checkMethodSignature(m)) {
				return (targetMethod = m);
			}
		}
		
		targetMethod = null;
		return null;
	}

	public void callTarget(MiscEvent event) {
		Object target = targetRef.get();
		
		if (target == null) {
			invalidate();
		}
		else if (targetMethod != null) {
			try {
				// The arguments follow the declared count, e.g. one parameter gets only the event.
				switch (targetMethod.getParameterTypes().length) {
					case 0:
						targetMethod.invoke(target); break;
					case 1:
						targetMethod.invoke(target, event);	break;
					case 2:
						targetMethod.invoke(target, event, this); break;
					default: // Do nothing
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				// With no method set, the target must itself implement MiscEventListener.
				MiscEventListener l = (MiscEventListener) target;
				l.miscEventHappened(event);
			}
			catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean matchesEvent(MiscEvent event) {
		return
			(sources == null || sources.contains(event.getSource())) &&
			(eventKeys == null || event.hasAnyKey(eventKeys));
	}
	
	@Override
	public void miscEventHappened(MiscEvent event) {
		if (enabled && matchesEvent(event)) {
			callTarget(event);
		}
	}

	@Override
	public void setHoldingEvent(MiscEvent holdingEvent) {
		this.holdingEvent = holdingEvent;
	}

	@Override
	public synchronized boolean isValid() {
		if (targetRef == null)
			return false;
		else if (targetRef.get() == null) {
			// A cleared reference drops the target and method, so later checks fail fast.
			invalidate();
			return false;
		}
		else return true;
	}
	
	@Override
	public boolean matchesListenerKey(Object listenerKey) {
		// Identity comparison, so two equal but distinct key objects do not match.
		return (this.listenerKey == listenerKey);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean getEnabled() {
		return enabled;
	}
}
