/*
 * Reports each class-scoped covergroup that the enclosing class's constructor never instantiates.
 * It loops over every covergroup in the project and skips those from waived files or not declared
 * in a class. For the rest, it looks up the class's public new and walks that constructor's hids
 * with an anonymous visitor. The visitor looks for a call named new on a receiver typed as a
 * covergroup whose original is the one being checked, and stops at the first match. Without such a
 * call, or without a user-written constructor, a hit is added on the covergroup.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

@CheckVersion("17.1.24")
@CheckID("XVM.2.9.1.5.1")
@CheckName("XVM.2.9.1.5.1")
@CheckLabel(labels = {RuleLabel.COVERAGE, RuleLabel.CLASS, RuleLabel.CONSTRUCTOR, RuleLabel.VERIFICATION })
@CheckTitle("Coverage Collector Class Constructor")
@CheckDescription("All covergroups defined in a coverage collector class must be " +
		"instantiated in the constructor." +
		"\n\n" +
		"Check supports pre-waiving.")
public class Check_2_9_1_5_1 extends OVMComplianceCheck {

	public Check_2_9_1_5_1(OVMProject project, OVMComplianceCategory cat) {
		super(project, cat);
	}

	@Override
	public void runCheck() {
		for ( RfNamedElement covergroup : project.getAllCovergroups() ) {
			// skip covergroups from waived files
			if ( isFileWaived(covergroup.getFile()) )
				continue;

			// check only the covergroups from coverage collectors
			if ( !(covergroup.getEnclosingScope() instanceof RfClass) )
				continue;
			
			// This is reached once per class-scoped covergroup, after the cheap filters.
			checkTimeout();
			RfClass collector = (RfClass) covergroup.getEnclosingScope();

			// get the constructor
			RfFunction new_fct = collector.getConstructorWithPrefix(
					"new", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC );

			// An AtomicBoolean is used as a mutable flag because the anonymous visitor can only
			// capture effectively final locals.
			AtomicBoolean isInstantiated = new AtomicBoolean(false);
			// without a user-defined constructor the covergroup is reported
			if ( new_fct != null && !(new_fct instanceof RfPredefinedFunction) ) {
				// visit the hids of the constructor
				new_fct.visitHidObject(null, new IHidVisitor<IHidObject>(){
					@Override
					public boolean visit(IHidObject object) {
						// Only plain hids are examined. Other hid kinds let the walk continue.
						if (object.getHidKind() == IHidObject.HidKind.HID) {
							Hid hid = (Hid) object;
							// This is null when the hid has no parent access, and the instanceof
							// test below then rejects it.
							IRfNamedElement parent_elem =
							hid.getParentAccess() == null ? null :
									hid.getParentAccess().getAssociatedType();

							if ( hid.getName().equals("new") &&
									parent_elem instanceof RfCovergroup ) {

								RfCovergroup instantiatedCG = (RfCovergroup)parent_elem;
								// The covergroup is compared through getOriginal(), not by the
								// identity of the resolved type.
								if ( instantiatedCG.getOriginal().equals(covergroup) ) {

									isInstantiated.set(true);
									// Returning false ends the walk at the first matching
									// instantiation.
									return false;
								}
							}
						}

						return true;
					}

					@Override
					public Class<IHidObject> getType() {
						// Declares IHidObject as the visited type, matching the visitor's generic
						// parameter.
						return IHidObject.class;
					}
				});
			}

			if ( !isInstantiated.get() ) {
				addHit(covergroup, "Covergroup '" + covergroup.getName() +
						"' not instantiated in the constructor of class '" +
						((RfNamedElement) collector).getName() + "'!");
			}
		}
	}

	/**
	 * Returns TRUE if the file found in the RF model is waived.
	 */
	private boolean isFileWaived(RfFileDef file) {
		// A covergroup with no file is treated as not waived and is still checked.
		if ( file == null )
			return false;

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
