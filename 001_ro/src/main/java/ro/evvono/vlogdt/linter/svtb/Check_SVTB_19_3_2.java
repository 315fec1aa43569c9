/*
 * Reports modules, interfaces, programs and packages that lack timeunit and/or timeprecision
 * directives. runCheck runs four loops of the same shape. Each loop skips elements in waived
 * files, calls checkTimeout and, if checkOnlyIfTimeCalled is set, skips elements that show no time
 * use. It then emits one combined hit when both directives are missing, or one hit per missing
 * directive. usesTimeFunctions finds time use by walking the element's HID objects with a fresh
 * LocalHidVisitor. The visitor latches a flag on a delay-control operator or a call to $time,
 * $stime or $realtime.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("16.1.31")
@CheckID("SVTB.19.3.2")
@CheckName("SVTB.19.3.2")
@CheckLabel(labels = { RuleLabel.MODULE, RuleLabel.PROGRAM, RuleLabel.PACKAGE, RuleLabel.INTERFACE })
@CheckTitle(value = "Specify timeunit and timeprecision in every module, program, package, or interface")
@CheckDescription(value = "Every module, program, package, or interface must contain the "
		+ "timeunit and timeprecision statements. If the timeunit specifies the "
		+ "timeprecision with the optional second argument then the timeprecision "
		+ "statement can be omitted.\n\n" 
		+ "Check supports pre-waiving.")
public class Check_SVTB_19_3_2 extends OVMComplianceCheck {

	// Default false checks every element; true limits the check to elements where
	// usesTimeFunctions finds a delay control or time call.
	@CheckParameter(name = "checkOnlyIfTimeCalled", description = "When true, ensure that timeunit and timeprecision are present in elements that use any time calls.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	private boolean checkOnlyIfTimeCalled;
	
	public Check_SVTB_19_3_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Entries of getAllModules that are not RfModule are passed over without a hit.
		for (RfNamedElement element : project.getAllModules()) {
			if (isInIgnoredFile(element))
				continue;
			if (element instanceof RfModule) {
				RfModule module = (RfModule) element;
				// The timeout check comes after the waiver test, so waived elements do not count
				// toward it, and before the possibly costly HID walk.
				checkTimeout();
				if (checkOnlyIfTimeCalled && !usesTimeFunctions(element))
					continue;
				// Example: timeunit present and timeprecision absent gives only the "no
				// timeprecision" hit; both absent gives one combined hit rather than two.
				boolean isMissingTimeprecision = !module.hasDirectiveTimeprecision();
				boolean isMissingTimeunit = !module.hasDirectiveTimeunit();

				if (isMissingTimeprecision && isMissingTimeunit) {
					addHit(module,
							"Module '" + module.getName()
									+ "' has no timeprecision and no timeunit specified!");
				} else {
					if (isMissingTimeprecision) {
						addHit(module, "Module '" + module.getName()
								+ "' has no timeprecision specified!");
					}

					if (isMissingTimeunit) {
						addHit(module, "Module '" + module.getName()
								+ "' has no timeunit specified!");
					}
				}
			}
		}

		// Same pattern for interfaces; the single-directive hits are attached to element, the same
		// object as netInterface.
		for (RfNamedElement element : project.getAllInterfaces()) {
			if (isInIgnoredFile(element))
				continue;
			if (element instanceof RfInterface) {
				RfInterface netInterface = (RfInterface) element;
				checkTimeout();
				if (checkOnlyIfTimeCalled && !usesTimeFunctions(element))
					continue;
				boolean isMissingTimeprecision = !netInterface.hasDirectiveTimeprecision();
				boolean isMissingTimeunit = !netInterface.hasDirectiveTimeunit();

				if (isMissingTimeprecision && isMissingTimeunit) {
					addHit(netInterface,
							"Interface '" + netInterface.getName()
									+ "' has no timeprecision and no timeunit specified!");
				} else {
					if (isMissingTimeprecision) {
						addHit(element, "Interface '" + netInterface.getName()
								+ "' has no timeprecision specified!");
					}

					if (isMissingTimeunit) {
						addHit(element, "Interface '" + netInterface.getName()
								+ "' has no timeunit specified!");
					}
				}
			}
		}

		// Same pattern for programs, with messages built from element.getName(), which is the
		// program's own name.
		for (RfNamedElement element : project.getAllPrograms()) {
			if (isInIgnoredFile(element))
				continue;
			if (element instanceof RfProgram) {
				RfProgram program = (RfProgram) element;
				checkTimeout();
				if (checkOnlyIfTimeCalled && !usesTimeFunctions(element))
					continue;
				boolean isMissingTimeprecision = !program.hasDirectiveTimeprecision();
				boolean isMissingTimeunit = !program.hasDirectiveTimeunit();

				if (isMissingTimeprecision && isMissingTimeunit) {
					addHit(program,
							"Program '" + program.getName()
									+ "' has no timeprecision and no timeunit specified!");
				} else {
					if (isMissingTimeprecision) {
						addHit(element, "Program '" + element.getName()
								+ "' has no timeprecision specified!");
					}

					if (isMissingTimeunit) {
						addHit(element, "Program '" + element.getName()
								+ "' has no timeunit specified!");
					}
				}
			}
		}

		// getAllPackages yields RfPackage directly, so no instanceof filter or cast is needed
		// here.
		for (RfPackage thePackage : project.getAllPackages()) {
			if (isInIgnoredFile(thePackage))
				continue;
			checkTimeout();
			if (checkOnlyIfTimeCalled && !usesTimeFunctions(thePackage))
				continue;
			boolean isMissingTimeprecision = !thePackage.hasDirectiveTimeprecision();
			boolean isMissingTimeunit = !thePackage.hasDirectiveTimeunit();

			if (isMissingTimeprecision && isMissingTimeunit) {
				addHit(thePackage, "Package '" + thePackage.getName()
						+ "' has no timeprecision and no timeunit specified!");
			} else {
				if (isMissingTimeprecision) {
					addHit(thePackage,
							"Package '" + thePackage.getName()
									+ "' has no timeprecision specified!");
				}

				if (isMissingTimeunit) {
					addHit(thePackage,
							"Package '" + thePackage.getName()
									+ "' has no timeunit specified!");
				}
			}

		}
	}
	
	// An element whose file is null is never treated as ignored and is checked normally.
	private boolean isInIgnoredFile(RfNamedElement element) {
		RfFileDef file = element.getFile();
		if (file != null && project.getProjectWaivers().isPathWaived(file.getParserPath(), this))
			return true;
		return false;
	}
	

	// Names are compared with `contains` against the HID name, so each entry includes the leading
	// `$`.
	protected static final Set<String> timeFunctionNames = new HashSet<String>(Arrays.asList("$time", "$stime", "$realtime"));
	
	// A new visitor per call keeps the timeUsed flag from carrying over between elements.
	private boolean usesTimeFunctions(RfNamedElement element) {
		LocalHidVisitor visitor = new LocalHidVisitor();
		element.visitHidObject(project.getRfProject(), visitor);
		return visitor.hasTimeUse();
	}

	private final class LocalHidVisitor implements IHidVisitor<IHidObject> {

		private RfNamedElement scope;
		private boolean timeUsed = false;

		@Override
		public void setHolder(IHidHolder hidHolder) {
			// Scope comes from the holder's getScope, cast to RfNamedElement; visit dereferences
			// scope, so setHolder must run before any visit.
			this.scope = (RfNamedElement) ((RfHidHolder) hidHolder).getScope();
		}

		@Override
		public boolean visit(IHidObject obj) {
			// Objects whose scope has no file are never counted as time use; the walk gets true
			// and goes on.
			if (scope.getFile() == null) {
				// skip processing Definitions that don't have an associated file
				return true;
			}
			if (obj instanceof RfHidOperator) {
				// A delay control counts as time use; after setting the flag the visitor returns
				// false instead of its usual true.
				if (((RfHidOperator) obj).hasOccurrence(HidOperatorQualifier.IS_DELAY_CONTROL)) {
					timeUsed = true;
					return false;
				}
			} else if (obj instanceof RfHid) {
				// A method call counts only when its name is exactly one of timeFunctionNames.
				if (((RfHid) obj).isMethodCall(false)
						&& timeFunctionNames.contains(((RfHid) obj).getName())) {
					timeUsed = true;
					return false;
				}
			}

			return true;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

		/**
		 * Read after visitHidObject returns; once set to true it is never reset for this visitor.
		 */
		public boolean hasTimeUse() {
			return timeUsed;
		}
	}
}
