/*
 * Looks for active and reactive variants of four component kinds (agents, drivers, sequencers and
 * monitors) by matching class names against the two patterns inherited from
 * AbstractNamePatternParametersCheck. runCheck first reports a pattern that is null or has an
 * empty source. It then calls checkComponents once per kind with the same pair of patterns. Each
 * call adds a hit for every class whose whole name matches a pattern, and a hit not tied to any
 * class when a kind has no active or no reactive match.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Map;
import java.util.regex.Pattern;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * The two pattern parameters inherited from the base class are made visible so users can tune
 * them, for example to treat tx names as active and rx names as reactive.
 */
@CheckVersion("3.1")
@CheckID("ARIO")
@CheckName("ARIO")
@CheckLabel(labels = {
	RuleLabel.ARCHITECTURE, 
	RuleLabel.COMPONENT, 
	RuleLabel.VERIFICATION
})
@CheckTitle("Active and Reactive Components")
@CheckDescription("Interface OVC should be complete and include both the \"active\" and \"reactive\" components."
		+ "For example the same UVC should be able to emulate both master and slave.\n"
		+ "If due to time pressure some logic is not implemented, it is encouraged to create empty sub-components for the missing logic and document it.\n"
		+ "We identify \"active\" (e.g. master) and \"reactive\" (e.g. slave) agents based on some patterns in their names.\n"
		+ "\n"
		+ "Implementation details:\n"
		+ "You can tune the patterns, for example to include tx for \"active\" and rx for \"reactive\" agents.\n"
		+ "You need to have in your package at least one from each active/reactive x agent/driver/sequencer/monitor.")
@CheckReapplyDisable
@CheckParametersOverrides({
	@CheckParameterOverride(name="activeComponentClassNamePattern", isVisible=true), 
	@CheckParameterOverride(name="reactiveComponentNamePattern", isVisible=true)
})
public class CheckARIO extends AbstractNamePatternParametersCheck {

	/**
	 * Constructor
	 */
	public CheckARIO(OVMProject parent, OVMComplianceCategory category) {
		// Delegates to the base check, which supplies activeComponentPattern,
		// reactiveComponentPattern and the project field used below.
		super(parent, category);
	}

	@Override
	public void runCheck() {
		// Local copies make the empty-pattern tests and all four checkComponents calls use the
		// same Pattern objects.
		Pattern ap = activeComponentPattern;
		Pattern rp = reactiveComponentPattern;
		// Pattern.toString gives the regex source, so an empty source is reported the same way as
		// a missing pattern. The hit uses a null macro info and so is not tied to any class.
		// Checking still continues; an empty pattern matches only an empty name, so each non-null
		// kind then also gets a "No active ..." hit.
		if (ap == null || ap.toString().equals(""))
			addMacroHit((VlogMacroInfo) null, "Active components names are empty");
		if (rp == null || rp.toString().equals(""))
			addMacroHit((VlogMacroInfo) null, "Reactive components names are empty");

		// The call order (agent, driver, sequencer, monitor) sets the order in which the hits for
		// each kind are added.
		checkComponents(project.agentClasses, "agent", ap, rp);
		checkComponents(project.driverClasses, "driver", ap, rp);
		checkComponents(project.sequencerClasses, "sequencer", ap, rp);
		checkComponents(project.monitorClasses, "monitor", ap, rp);
	}

	/**
	 * Check the names of the components in the given map to see if it matches any of the active 
	 * or reactive pattern. 
	 */
	private void checkComponents(Map<String, RfClass> components, String componentType, 
			Pattern activePattern, Pattern reactivePattern) {
		// The flags are local, so each component kind is judged on its own matches only.
		boolean foundActive = false, foundReactive = false;
		// A null map produces no hits at all for that kind, not even the "not found" ones. An
		// empty map, however, yields both "No active" and "No reactive" hits.
		if (components != null) {
			for (RfClass aClass : components.values()) {
				// Runs the inherited timeout check once per class, between name matches.
				checkTimeout();

				// matches() requires the whole name to match. For example, ".*master.*" accepts
				// "apb_master_agent", but the bare pattern "master" would not.
				if (activePattern != null && activePattern.matcher(aClass.getName()).matches()) {
					addHit(aClass, "Active " + componentType);
					foundActive = true;
				}
				// This is a separate if, not an else-if. A name such as "master_slave_agent" that
				// fits both patterns gets both hits and sets both flags.
				if (reactivePattern != null && reactivePattern.matcher(aClass.getName()).matches()) {
					addHit(aClass, "Reactive " + componentType);
					foundReactive = true;
				}
			}

			// These tests run only after every class of the kind has been scanned, so one matching
			// class anywhere is enough to suppress the hit.
			if (!foundActive)
				addMacroHit((VlogMacroInfo) null, "No active " + componentType + " was found");
			if (!foundReactive)
				addMacroHit((VlogMacroInfo) null, "No reactive " + componentType + " was found");
		}
	}
}
