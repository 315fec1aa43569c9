/*
 * Flags replication operators whose flattened operands include a numeric literal containing X or
 * Z, for whichever letters the checkedValue parameter enables. validateParameters accepts only the
 * exact values "X" and "Z" and rejects an empty set. runCheck turns the set into two flags, then
 * one operator visitor walks the project, reads those flags and reports at most one hit per
 * replication operator.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.EnumSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("23.2.29")
@CheckID("R.1305")
@CheckName("R.1305")
@CheckLabel(labels = { RuleLabel.LITERAL_VALUE, RuleLabel.OPERATOR, RuleLabel._4_STATE } )
@CheckTitle("Do not use the replication operator for multi-bit X or Z values")
@CheckDescription("Multi-bit X or Z values should be expressed without using a replication operator.\n\n" + 
				"Examples:\n\n" + 
				"value = {4{1'bx}; // not allowed\n" + 
				"value = 4'bxxxx;  // allowed\n\nCheck supports pre-waiving.")
public class Check_R_1305 extends OVMComplianceCheck {
	
	// Holds the parsed entries of the comma separated parameter; validateParameters checks them
	// and runCheck reads them.
	@CheckParameter(name = "checkedValue", description = "Comma separated list of: X, Z.", defaultValue = "X, Z", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL)
	protected Set<String> checkedValues;
    
    // Derived from checkedValues in runCheck before the visit starts; the visitor reads these
    // instead of the set.
    private boolean checksX; 
    private boolean checksZ; 
	
	@Override
	public void validateParameters() {
		super.validateParameters();
		
		// An empty set produces a config error, and the loop below then has nothing to check.
		if( checkedValues.isEmpty() ) {
			addConfigError("Parameter 'checkedValue' cannot be empty!", true);
		}
		
		// Comparison is exact and case-sensitive, so an entry such as "x" is reported as invalid.
		for( String p : checkedValues ) {
			if( "X".equals(p) || "Z".equals(p) ) {
				continue;
			}
			addConfigError("Invalid value '" + p + "' for parameter checkedValue!", true);
		}
	}

	
	// path is supplied through setParserPath and is used for both the waiver lookup and the hit
	// location.
	private class ReplicationOperatorVisitor implements IHidVisitor {
		
		private ParserPath path;

		@Override
		public void setParserPath(ParserPath path) {
			this.path = path;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}
		
		/**
		 * Returns true in every case so traversal continues; operators without a replication
		 * operand are dismissed before the waiver lookup and timeout check.
		 */
		public boolean checkReplicationOperator( RfHidOperator hid ) {
			if( !hid.hasReplicationOperand() ) {
				return true;
			}
			
			// early termination
			if (isWaived(path)) {
				return true;
			}
			checkTimeout();
			
			// The operator is flattened into a set of hids so that literals nested inside the
			// replication are examined.
			Set<IHid> flattenedHids = HidUtils.flattenToHids(hid, EnumSet.of(HidFlatteningOption.IGNORE_HIDS) );
			if ((flattenedHids == null) || flattenedHids.isEmpty()) {
				return true;
			}
			for (IHid flattenedHid : flattenedHids) {
				if( !(flattenedHid instanceof RfHidImplicit) ) {
					continue;
				}
				
				RfHidImplicit implicit = (RfHidImplicit) flattenedHid;
				String value = implicit.getName();
				// numbers of implicit type 283 are not checked
				if( implicit.isNumber() && ( (implicit.getType() != 283) ) ) {
					// Letters are matched after upper-casing, so 1'bx becomes 1'BX and matches X
					// when checksX is on; a literal such as 4'b1010 matches neither letter.
					if( (checksX && value.toUpperCase().contains("X")) || (checksZ && value.toUpperCase().contains("Z")) ) {
						// When both letters are enabled and present, X is named, e.g. a literal
						// 2'bxz gives 'X'.
						String msg = "Replication operator used for multi-bit '" + ( (checksX && value.toUpperCase().contains("X")) ? "X" : "Z" ) + "' value '" + HidUtils.toNiceString(hid) + "'!";
						addHits( path, hid, hid.getQualifiers(), msg );
						// Only the first offending literal is reported, so each operator yields at
						// most one hit.
						break;
					}
				}
				
			}

			return true;
		}

		@Override
		public boolean visit(IHidObject item) {
			RfHidOperator op = (RfHidOperator) item;
			return checkReplicationOperator(op);
		}
	}
	
	public Check_R_1305(OVMProject _project, OVMComplianceCategory _category) {
		super(_project, _category);
	}

	@Override
	public void runCheck() {
		// The flags must be set here before the visitor runs, since checkReplicationOperator reads
		// them rather than the parameter set.
		checksX = checkedValues.contains("X");
		checksZ = checkedValues.contains("Z");
		
		project.getRfProject().visitHidObject(null, new ReplicationOperatorVisitor());
	}
	
	// Waivers are resolved per parser path for this check.
	public boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
