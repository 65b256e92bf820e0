/*
 * List whose indexOf, lastIndexOf, contains, remove(Object) and equals match elements by reference
 * (==) instead of equals(); contains and remove(Object) both rely on indexOf.
 */
package de.eltatec.wikiandpad.utils;

import java.util.ArrayList;

/**
 * ArrayList implementation with {@link #indexOf(Object)}, {@link #lastIndexOf(Object)}, {@link #contains(Object)}
 * and {@link #remove(Object)} methods changed to compare the objects by their identity.
 *
 */
public class IdentityArrayList<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;
	
	@Override
	public int indexOf(Object object) {
		for (int i = 0; i < size(); i++) {
			// Reference test, so an equal but distinct object is not found; with duplicates the
			// first index wins.
			if (get(i) == object)
				return i;
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object object) {
		// Scanning from the end returns the last of several identical entries.
		for (int i = size() - 1; i >= 0; i--) {
			if (get(i) == object)
				return i;
		}
		return -1;
	}

	@Override
	public boolean contains(Object object) {
		return indexOf(object) != -1;
	}

	@Override
	public boolean equals(Object o) {
		// A plain ArrayList holding the same objects is never equal to this list.
		if (o == null || !(o instanceof IdentityArrayList))
			return false;
		
		@SuppressWarnings("unchecked")
		IdentityArrayList<E> otherList = (IdentityArrayList<E>) o;
		if (size() != otherList.size())
			return false;
		
		for (int i = 0; i < size(); i++)
			if (get(i) != otherList.get(i))
				return false;
		return true;
	}

	@Override
	public boolean remove(Object object) {
		int i = indexOf(object);
		if (i >= 0) {
			// Because i is an int, this calls remove(int), so only the first identical element is
			// dropped.
			remove(i);
			return true;
		} else {
			return false;
		}
	}
}
