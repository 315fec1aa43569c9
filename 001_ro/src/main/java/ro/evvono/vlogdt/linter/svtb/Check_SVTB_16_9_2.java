/*
 * Reports covergroups that declare a clocking event and, when allowUnsampledCovergroups is false,
 * covergroups on which sample() is never called. runCheck first gathers candidate covergroups from
 * non-waived files, optionally keeping only those enclosed directly by a class. Only when
 * unsampled covergroups are disallowed does it walk every hid in the project to collect the
 * original declarations of covergroups reached by a sample access. Each candidate is then tested
 * against both conditions, so one covergroup can get two hits.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("17.1.24")
@CheckID("SVTB.16.9.2")
@CheckName("SVTB.16.9.2")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.COVERGROUP, RuleLabel.EVENT_CONTROL, RuleLabel.VERIFICATION })
@CheckTitle("Sample covergroups using sample() instead of specifying a clocking event")
@CheckDescription(
		"Covergroups must not specify a clocking event, sample() must be used instead. "
				+ "Calling sample() allows values to be sampled when and only when transactions arrive at the coverage collection component.\n"
				+
				"The rule checks that covergroups don't define a clocking event and if <allowUnsampledCovergroups> is set to false it will also "
				+
				"fail for covergroups on which sample() is not called.\n\n" + "Check supports pre-waiving.")
public class Check_SVTB_16_9_2 extends OVMComplianceCheck {

	// Defaults to false, so covergroups outside classes are checked too.
	@CheckParameter(name = "checkOnlyClasses", description = "When true, it checks only the covergroups defined in classes.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	private boolean checkOnlyClasses;

	// Defaults to true, which also skips the project-wide walk in collectSampledCovergroups.
	@CheckParameter(name = "allowUnsampledCovergroups",
			description = "When true, the check will not fail for covergroups on which sample() is never called.", type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL, defaultValue = "true")
	private boolean allowUnsampledCovergroups;

	public Check_SVTB_16_9_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Collects the covergroups from files that are not waived.
	 *
	 * @param onlyClasses
	 *            limit the search to class properties only
	 * @return a {@link HashSet} with the found covergroups
	 */

	public HashSet<RfCovergroup> collectCovergroups(final boolean onlyClasses) {
		// A set, so a covergroup met more than once yields a single entry and is checked once.
		HashSet<RfCovergroup> covergroups = new HashSet<RfCovergroup>();

		for (RfNamedElement elem : project.getAllCovergroups()) {
			
			checkTimeout();
			
			if (isFileIgnored(elem.getFile())) {
				continue;
			}

			// With onlyClasses set, a covergroup is kept only when its enclosing scope is an
			// RfClass.
			if (onlyClasses) {
				if (!onlyClasses || !(elem.getEnclosingScope() instanceof RfClass)) {
					continue;
				}
			}

			// The cast relies on every element from getAllCovergroups being an RfCovergroup.
			covergroups.add((RfCovergroup) elem);
		}

		return covergroups;
	}

	/**
	 * Collects the covergroups on which sample() is called anywhere in the project.
	 */
	public HashSet<RfCovergroup> collectSampledCovergroups() {
		final HashSet<RfCovergroup> result = new HashSet<>();

		// Walks every hid object in the project model, not only those in non-waived files, so a
		// sample() call in a waived file still counts.
		project.getRfProject().visitHidObject(null, new IHidVisitor<IHidObject>() {

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}

			@Override
			public boolean visit(IHidObject obj) {
				// Objects that are not a Hid are passed over, and returning true keeps the walk
				// descending.
				if (!(obj instanceof Hid)) {
					return true;
				}

				Hid hid = (Hid) obj;

				// A sample call is matched as a hid named sample whose parent access has a
				// covergroup as its associated type, as in g1.sample() where g1 is of covergroup
				// type cg.
				HidAccess access = hid.getParentAccess();
				if (access != null) {
					IRfNamedElement type = access.getAssociatedType();
					if (type instanceof RfCovergroup) {
						RfCovergroup cg = (RfCovergroup) type;
						if (cg == (RfCovergroup) type) {
							if ("sample".equals(hid.getName())) {
								
								checkTimeout();
								
								// getOriginal is stored so that calls through specialized or
								// copied covergroup types match the declarations compared in runCheck().
								result.add(cg.getOriginal());
							}
						}
					}
				}

				return true;
			}
		});

		return result;
	}

	@Override
	public void runCheck() {

		Set<RfCovergroup> filteredCovergroups = collectCovergroups(checkOnlyClasses);
		// When unsampled covergroups are allowed, an empty set is used and the walk is skipped,
		// since the set is read only when allowUnsampledCovergroups is false.
		Set<RfCovergroup> sampledCovergroups = allowUnsampledCovergroups ? Collections.emptySet() : collectSampledCovergroups();

		for (RfCovergroup cg : filteredCovergroups) {
			// A null or empty event name means no clocking event was declared, so no hit is
			// reported for it.
			if (cg.getEventName() != null && !cg.getEventName().isEmpty()) {
				addHit(cg, "'" + cg.getName() + "' has a clocking event!");
			}

			if (!allowUnsampledCovergroups) {
				// The match depends on cg being the same object as the original declaration stored
				// by collectSampledCovergroups.
				if (!sampledCovergroups.contains(cg)) {
					addHit(cg, "'" + cg.getName() + "' doesn't call sample()!");
				}
			}
		}
	}

	private boolean isFileIgnored(RfFileDef file) {
		// A covergroup without a file is not waived and is still checked.
		if (file == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);

	}
}
