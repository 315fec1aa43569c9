/*
 * Reports super.build_phase() calls made inside build_phase of classes that fail isOVMElement but
 * whose direct parent passes it. runCheck walks every class of the project and skips classes that
 * pass isOVMElement, and classes whose parent is absent or fails it. For each remaining class it
 * records the full name in currentClassName and visits the class's hid objects with a new
 * LocalHidVisitor. The visitor reads currentClassName for its message, so the field must be set
 * before each visit. It returns true for every object, whether or not a hit is added.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("21.1.51")
@CheckID("R.1045")
@CheckName("R.1045")
@CheckLabel(labels = { RuleLabel.BUILD_PHASE, RuleLabel.METHOD, RuleLabel.COMPONENT, RuleLabel.SUPER, RuleLabel.VERIFICATION,
		RuleLabel.EXTEND })
@CheckTitle("Do not call super.build_phase() in user-defined component classes that directly extend XVM base classes")
@CheckDescription("Where a user-defined component class directly extends a class from "
		+ "the XVM base class library and overrides the standard build_phase method, do not call super.build_phase()"
		+ "\n"
		+ "\nCheck supports pre-waiving."
)
public class Check_R_1045 extends OVMComplianceCheck {
	
	public Check_R_1045(OVMProject i_project, OVMComplianceCategory i_category) {
		super(i_project, i_category);
	}

	@Override
	public void runCheck() {
		// This local shadows the project field, so this.project is written wherever the OVM
		// project is meant; a null model ends the check.
		RfProject project = this.project.getRfProject();
		if ( project == null ) {
			return;
		}
		// for all classes that extend XVM classes
		for ( RfClass c : this.project.getAllClasses() ) {
			if ( this.project.isOVMElement((RfNamedElement) c) )
				continue;
			
			RfClass parent = c.getParent();
			// Only direct extensions qualify: a class extending a user class that itself extends a
			// matching class is skipped.
			if ( parent == null || !this.project.isOVMElement((RfNamedElement) parent) ) {
				continue;
			}
			
			// search for super.build_phase() hids;
			currentClassName = ((RfNamedElement) c).getFullName();
			c.visitHidObject(project, new LocalHidVisitor());
		}
	}
	
	public boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	// ---------------------------------------------------------------------------------------------
	// private section
	// ---------------------------------------------------------------------------------------------
	private final class LocalHidVisitor extends RfHidVisitor {

		@Override
		public boolean visit(IHidObject object) {
			return checkSuperBuildPhaseCall((RfHid) object);
		}
		
		/**
		 * Each test returns early. A hit needs a non-waived file, a method call whose enclosing
		 * function is build_phase, a call named build_phase and a parent hid named super, as in
		 * super.build_phase(phase) written inside build_phase.
		 */
		public boolean checkSuperBuildPhaseCall(RfHid i_hid) {
			if ( i_hid == null ) {
				return true;
			}
			
			if ( isWaived(parserPath) ) {
				return true;
			}
			
			if ( !i_hid.isMethodCall(false) ) {
				return true;
			}
			
			// the scope of the holder gives the enclosing function
			if ( !(holder instanceof RfHidHolder) ) {
				return true;
			}
			IRfNamedElement ctx = ((RfHidHolder) holder).getScope();
			if ( !(ctx instanceof RfNamedElement) ) {
				return true;
			}

			// The timeout check runs only after the cheaper filters above pass.
			checkTimeout();
			
			// must be build phase
			RfFunction func = ctx.getEnclosingScope(RfFunction.class);
			if ( func == null ) {
				return true;
			}
			if ( !"build_phase".equals(func.getName()) ) {
				return true;
			}
			// Both names are tested, so super.connect_phase() inside build_phase, or
			// super.build_phase() inside another function, is not reported.
			if ( !"build_phase".equals(i_hid.getName()) ) {
				return true;
			}
			
			// interested only in super calls
			if ( !(i_hid.getParentHid() instanceof RfHid) ) {
				return true;
			}
			
			// The hit is attached to the super hid, not to the call hid.
			RfHid htd = (RfHid) i_hid.getParentHid();
			if ( !"super".equals(htd.getName()) ) {
				return true;
			}
			
			// OK lint me
			addHits(parserPath, htd,
					"super.build_phase() called by overridden function build_phase() in '" + currentClassName + "'!");
			
			return true;
		}
	}
	
	private static final String SUPER_KEYWORD = "super";
	
	// Shared between runCheck and the visitor; holds the full name of the class being visited and
	// is overwritten for each class, never cleared.
	private String currentClassName;
}
