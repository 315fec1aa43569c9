/*
 * Sorts field-and-scope candidates by how close each name sounds to a target name, so the closest
 * matches come first.
 */
package ro.evvono.vlogdt.utils;

import java.util.Comparator;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DefaultPhoneticDistanceAlgorithm;
import ro.evvono.dvt.utils.IPhoneticDistanceAlgorithm;

public class CAMatchingArgumentComparator implements Comparator {

	private String target;
	IPhoneticDistanceAlgorithm phoneticAlgorithm = new DefaultPhoneticDistanceAlgorithm();

	public CAMatchingArgumentComparator(String target) {
		this.target = target;
	}

	/**
	 * Example: with equal distances, f1 FIELD (ordinal 2) against f2 VARIABLE (ordinal 0) returns
	 * 2, so f2 sorts first; equal kinds fall back to alphabetical name order.
	 */
	public int compareScopes(CAFieldAndScope f1, CAFieldAndScope f2) {
		String fn1 = f1.getField().getName();
		String fn2 = f2.getField().getName();

		CAFieldAndScope.ScopeKind sk1 = f1.getScopeKind();
		CAFieldAndScope.ScopeKind sk2 = f2.getScopeKind();

		// Order by distance to the target name, then by scope kind, then by name
		int ld1 = DVTStringUtil.phoneticDistance(target, fn1);
		int ld2 = DVTStringUtil.phoneticDistance(target, fn2);

		if (ld1 == ld2) {
			if (sk1.ordinal() == sk2.ordinal()) {
				return fn1.compareTo(fn2);
			}
			return sk1.ordinal() - sk2.ordinal();
		}
		return ld1 - ld2;
	}

	@Override
	public int compare(Object o1, Object o2) {
		// Casts both objects, so any element that is not a CAFieldAndScope throws
		// ClassCastException.
		return compareScopes((CAFieldAndScope) o1, (CAFieldAndScope) o2);
	}

}
