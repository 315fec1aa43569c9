/*
 * Reports calls to a fixed set of predefined random-number functions and methods anywhere in the
 * project. The constructor fills randomFunctions once. runCheck then walks every HID object with
 * one RandomCallVisitor, which skips waived paths, keeps only method calls that resolve to an
 * RfFunction, and adds a hit when the callee's short name is in the set and the callee is
 * predefined.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

// @formatter:off
@CheckVersion("3.1")
@CheckID("SVTB.29.1.3.1")
@CheckName("SVTB.29.1.3.1")
@CheckLabel(labels={RuleLabel.BANNED_API, RuleLabel.METHOD, RuleLabel.PREDEFINED_METHOD})
@CheckTitle("Banned random number system functions and methods calls")
@CheckDescription(
		"Do not use\n" +
		" $urandom, $urandom_range\n" +
		" $random, $dist_uniform, $dist_normal, $dist_exponential, $dist_poisson, $dist_chi_square, $dist_t, $dist_erlang\n" +
		" because members randomized with these calls cannot be constrained.\n" +
		"\n" +
		" srandom, get_randstate, set_randstate.\n" +
		" use the simulator to set the random seed.\n" +
		"\n" +
		" Per methodology anything that is random can be constrained from a testcase. Limit randomization to classes, specifically transaction classes.\n" +
		"\n" +
		"Examples:\n" +
		"module my_module;\n" +
		"	int x,y,z;\n" +
		"	real a;\n" +
		"	initial begin\n" +
		"		x = $urandom(); // not allowed\n" +
		"		y = $random(); // not allowed\n" +
		"		z = $urandom_range(y, x); // not allowed\n" +
		"		a = $dist_t(x, y); // not allowed\n" +
		"		a = $dist_chi_square(x, y); // not allowed\n" +
		"	end\n" +
		"endmodule\n" +
		"\n" +
		"Check supports pre-waiving."
		)
public class Check_SVTB_29_1_3_1 extends OVMComplianceCheck {

	// The traversal supplies the current file through setParserPath; that path is used both for
	// waiver lookup and for the reported hit location.
	private class RandomCallVisitor implements IHidVisitor {
		ParserPath path;
		OVMComplianceCheck check;

		public RandomCallVisitor(OVMComplianceCheck check) {
			this.check = check;
		}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		@Override
		public boolean visit(IHidObject hidObj) {
			return visitCall((RfHid) hidObj);
		}
		

		public boolean visitCall(RfHid i) {
			// Waiver status is recomputed on every node from the current path and this check.
			if(isSkipped()) {
				return true;
			}
			
			// Called on every visited node, so a long project walk can be cut off by the check's
			// time limit.
			checkTimeout();
			
			if(!i.isMethodCall(false)) {
				return true;
			}
			
			if(!(i.getElement() instanceof RfFunction)) {
				return true;
			}

			RfFunction function = (RfFunction) i.getElement();
			// Matches by short name, so callee scope does not matter. A function with one of these
			// names that is not flagged as predefined is not reported.
			if (randomFunctions.contains(function.getName()) && function.isPredefined()) {
				addHits(path, i, "Banned random system call '" + function.getName() + "'!");
			}
			
			return true;
		}

		@Override
		public void setParserPath(ParserPath p) {
			path = p;
		}

		public boolean isSkipped() {

			return project.getProjectWaivers().isPathWaived(path, check);
		}

	}

	// Filled only in the constructor and read by the visitor; any name missing here is never
	// reported.
	HashSet<String> randomFunctions = new HashSet<String>();
	
	public Check_SVTB_29_1_3_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		
		// @formatter:off
		// Only the next functions are forbidden
		randomFunctions.add("$urandom");
		randomFunctions.add("$urandom_range");
		randomFunctions.add("$random");
		randomFunctions.add("$dist_uniform");
		randomFunctions.add("$dist_normal");
		randomFunctions.add("$dist_exponential");
		randomFunctions.add("$dist_poisson");
		randomFunctions.add("$dist_chi_square");
		randomFunctions.add("$dist_t");
		randomFunctions.add("$dist_erlang");

		randomFunctions.add("srandom");
		randomFunctions.add("get_randstate");
		randomFunctions.add("set_randstate");
		// @formatter:on
	}

	@Override
	public void runCheck() {
		// One visitor instance covers the whole project, with the path reset per file by the
		// traversal.
		project.getRfProject().visitHidObject(project.getRfProject(), new RandomCallVisitor(this));
	}
}
// @formatter:on
