/*
 * Adds no behavior of its own: every hit is handled by the inherited Autofix_SVTB_1_1_2_0
 * indentation logic.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

public class Autofix_SVTB_1_1_2 extends Autofix_SVTB_1_1_2_0 {

	public Autofix_SVTB_1_1_2(OVMComplianceCheck check, List<OVMComplianceCheckHit> checkHits) {
		super(check, checkHits);
	}
}
