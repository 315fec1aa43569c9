package ro.evvono.dvt.utils;

import java.util.ArrayList;

/**
 * An array list that finds its elements by identity (==) instead of equals, so equal but distinct
 * objects are kept apart.
 */
public class DVTIdentityArrayList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	@Override
	public int indexOf(Object o) {
		for (int i = 0; i < size(); i++) {
			if (get(i) == o) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object o) {
		for (int i = size() - 1; i >= 0; i--) {
			if (get(i) == o) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean contains(Object o) {
		// Membership is by identity too, so an equal but distinct object is not contained.
		return indexOf(o) >= 0;
	}

	@Override
	public boolean remove(Object o) {
		int index = indexOf(o);
		if (index < 0) {
			return false;
		}
		// The int index picks remove(int); only the first identical element goes, and later ones
		// stay.
		remove(index);
		return true;
	}
}
