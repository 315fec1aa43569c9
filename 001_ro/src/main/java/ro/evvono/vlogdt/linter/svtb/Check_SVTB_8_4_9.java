/*
 * Reports every 'disable fork' statement found among the project's hierarchical-identifier
 * operators. runCheck builds an anonymous IHidVisitor and passes it to the project's
 * visitHidObject traversal. The traversal supplies the current ParserPath through setParserPath
 * and calls visit for each object, and visit forwards it to checkDisableFork. That method keeps
 * only disable statements whose left-hand value is an implicit identifier named fork. It records a
 * hit at the operator's occurrence, using the stored path.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * <BR>
 * <B>Check SVTB.8.4.9: Do not use 'disable fork'.</B><BR>
 * <BR>
 * <B>Examples:</B><BR>
 * 
 * <pre>
 * module test;
 * 
 * 	function void foo();
 * 		fork
 * 		join_none
 * 		disable fork; // not allowed
 * 	endfunction
 * endmodule
 * </pre>
 * 
 *
 */
@CheckVersion("20.1.1")
@CheckID("SVTB.8.4.9")
@CheckName("SVTB.8.4.9")
@CheckLabel(labels = { RuleLabel.PROCESS, RuleLabel.FORK })
@CheckTitle("Do not use 'disable fork'")
@CheckDescription("Do not use 'disable fork'.\n" + "\n" + "Examples:\n" + "\n" //
        + "module test;\n" + "\tfunction void foo();\n" //
        + "\t\tfork\n" //
        + "\t\tjoin_none\n" //
        + "\t\tdisable fork; // not allowed\n" //
        + "\tendfunction\n" //
        + "endmodule")
public class Check_SVTB_8_4_9 extends OVMComplianceCheck {

	//////////////////////////////////////////////////////////////////////////////////
	// constructors & public methods
	public Check_SVTB_8_4_9(OVMProject p, OVMComplianceCategory c) {
		super(p, c);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void runCheck() {

		// project level
		IHidVisitor hov = new IHidVisitor() {
			// Holds the path most recently passed to setParserPath; addHit reads it, so a hit is
			// tied to that path.
			ParserPath path;

			public boolean checkDisableFork(RfHidOperator ro) {
				RfHidOperator o = ro;
				// Only disable statements go further. Like every exit of this method, this one
				// returns true, so no operator is ever answered with false.
				if (!o.isDisableStatement())
					return true;

				checkTimeout();

				IHidObject lhs = o.getLHValue();
				// The statement counts as 'disable fork' only when its target is an implicit
				// identifier whose name equals exactly "fork". Any other target, or a name
				// differing in case, gives no hit.
				if (lhs instanceof RfHidImplicit) {
					RfHidImplicit hi = (RfHidImplicit) lhs;
					if (hi.getName().equals("fork")) {
						HidOperatorOccurrence occurrence = o.getOccurrence();
						// An operator without an occurrence has no source position to report, so
						// it is skipped.
						if (occurrence != null)
							addHit(path, occurrence, "'disable fork' used!");
					}
				}
				return true;
			}

			@Override
			public void setParserPath(ParserPath parserPath) {
				path = parserPath;
			}

			// The unchecked cast in visit relies on the traversal handing over only objects of the
			// type returned here.
			@Override
			public Class<RfHidOperator> getType() {
				return RfHidOperator.class;
			}

			@Override
			public boolean visit(IHidObject object) {

				return checkDisableFork((RfHidOperator) object);
			}
		};

		this.project.getRfProject().visitHidObject(null, hov);

	}

}
