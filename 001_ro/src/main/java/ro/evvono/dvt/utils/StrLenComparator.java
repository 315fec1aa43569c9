/*
 * Orders strings by ascending length and places nulls after every non-null string; the single enum
 * constant serves as the shared comparator.
 */
package ro.evvono.dvt.utils;

import java.util.Comparator;

/**
 * Comparator comparing 2 strings based on their length
 * 
 */
public enum StrLenComparator implements Comparator<String> {
	INSTANCE;

	@Override
	public int compare(String o1, String o2) {
		if (o1 == null && o2 == null) {
			return 0;
		}

		if (o1 == null) {
			return 1;
		}

		if (o2 == null) {
			return -1;
		}

		return o1.length() - o2.length();
	}
}
