/*
 * Builds the autofix for a check by reflection, with the single enum constant acting as a shared
 * instance. It reads the CheckAutofix annotation on the check's class, loads the class that the
 * annotation names, and calls that class's constructor with the check and the hit list. Every
 * failure path returns null, and exceptions are logged rather than thrown.
 */
package ro.evvono.vlogdt.linter.autofixes;

import java.lang.reflect.Constructor;
import java.util.List;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;

public enum VerissimoAutofixFactory {
	INSTANCE;
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public VerissimoAutofix createAutofix(OVMComplianceCheck check,
											List<OVMComplianceCheckHit> hitList,
											boolean overrideEmptyHits) {
		try {
			// A null list always yields null, but an empty list still gets an autofix when
			// overrideEmptyHits is true.
			if(hitList == null || (hitList.isEmpty() && !overrideEmptyHits)) {
				return null;
			}
			if(check == null) {
				return null;
			}
			CheckAutofix defaultAutofix = check.getClass().getAnnotation(CheckAutofix.class);
			if (defaultAutofix != null) {
				// get the name of the autofix class from the annotation
				String autofix_cls_loc = defaultAutofix.value().getCanonicalName();
				if (autofix_cls_loc != null) {
					// get default autofix class for this checker
					Class clazz = Class.forName(autofix_cls_loc);
					if (clazz != null) {
						// The autofix class needs a public constructor taking exactly
						// (OVMComplianceCheck, List); otherwise a NoSuchMethodException is caught
						// below.
						Constructor<? extends VerissimoAutofix> c = clazz.getConstructor(OVMComplianceCheck.class, List.class);
						Object autofix = c.newInstance(check, hitList);
						if (autofix instanceof VerissimoAutofix) {
							return (VerissimoAutofix) autofix;		
						}
					}
				}
			}		

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}
	
	

}
