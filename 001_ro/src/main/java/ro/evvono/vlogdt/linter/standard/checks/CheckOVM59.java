/*
 * Walks every HID in the project and reports each call named "connect" that resolves to a method
 * of a port-base class and is reached through an RfHidHolder whose scope is not a library element.
 * Each such call gets one hit at its location. The message depends on where the call sits: outside
 * a function, in a class not derived from the component base, in the connect phase itself, in a
 * function reachable from the connect phase, in a class with no connect-phase function, or
 * elsewhere.
 */
package ro.evvono.vlogdt.linter.standard.checks;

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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Check OVM59 TLM Connects. TLM connects must occur in the connect phase.
 *
 * Check supports pre-waiving.
 *
 */
@CheckVersion("3.1")
@CheckID("XVM59")
@CheckName("XVM59")
@CheckLabel(labels = { RuleLabel.CONNECT_PHASE, RuleLabel.METHOD,
		RuleLabel.TLM_PORT, RuleLabel.VERIFICATION })
@CheckTitle("TLM Connects")
@CheckDescription("TLM connects must occur in the connect phase."
		+ "\n\nCheck supports pre-waiving.")
public class CheckOVM59 extends OVMComplianceCheck {

	public CheckOVM59(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		// Both base names are built from the project's library kind, so the same check serves
		// either methodology.
		final String componentBaseName = OVMUtils.prefixWithMethodology(project
				.getLibraryKind(), "_component");
		final String portBaseName = OVMUtils.prefixWithMethodology(project
				.getLibraryKind(), "_port_base");

		rfProject.visitHidObject(rfProject, new RfHidVisitor() {

			// Set by the visitor framework for the HID being visited; used for the waiver test and
			// to place each hit.
			private ParserPath parserPath;

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.parserPath = parserPath;
			}

			public boolean checkHid(RfHid h) {
				if (h == null) {
					return true;
				}
				checkTimeout();
				// A HID at a waived path adds no hit.
				if (isExcluded(parserPath)) {
					return true;
				}
				IRfNamedElement element = h.getElement();
				if ((element instanceof RfFunction) && "connect"
						.equals(h.getName())) {
					RfFunction f = (RfFunction) element;

					// Connect methods declared outside a class cannot be checked against the port
					// base, so they are skipped.
					if (!(f.getEnclosingScope() instanceof RfClass cls)) {
						return true;
					}

					// This keeps only calls reached through an RfHidHolder; its scope is the
					// element whose enclosing function and class are examined next.
					if ((!cls.isSubClass(portBaseName, true))
							|| (!(holder instanceof RfHidHolder))) {
						// i want only object access
						// port_.connect(..) -> where port_ belongs to the
						// enclosing class
						// skip the rest
						return true;
					}
					RfHidHolder hhd = (RfHidHolder) holder;

					IRfNamedElement scope = hhd.getScope();
					if (!(scope instanceof RfNamedElement)) {
						return true;
					}
					// Scopes that belong to the methodology library are not reported.
					if (project.isOVMElement((RfNamedElement) scope)) {
						return true;
					}

					RfNamedElement namedElem = (RfNamedElement) scope;

					boolean check = true;
					String mainMsg = "";
					String msg = "TLM connection found outside a '" + componentBaseName + "' based class!";
					final RfFunction parentFunction = namedElem
							.getEnclosingScope(RfFunction.class);
					if (parentFunction != null) {
						final RfClass parentClass = parentFunction
								.getEnclosingScope(RfClass.class);
						// A call in a function whose class is missing or not derived from the
						// component base is reported here, and the return skips the rest.
						if (parentClass == null || !parentClass.isSubClass(componentBaseName, false)) {
							addHits(parserPath, h, msg);
							return true;
						}

						final String connectPhaseName = project.getConnectPhaseMethodName();

						if (connectPhaseName.equals(parentFunction.getName())) {
							msg = "TLM connection found in " + connectPhaseName + "().";
							addHits(parserPath, h, msg);
							check = false;
						} else {
							// The connect-phase function is looked up on the calling function's
							// class; if it is absent, the hit says so.
							RfFunction connectPhaseFunction = parentClass
									.getFunctionWithPrefix(connectPhaseName, 1,
											2,
											IRfNamedElement.AccessModifier.SHOW_PRIVATE);
							if (connectPhaseFunction == null) {
								msg = connectPhaseName + "() function not found!";
								mainMsg = "TLM connection found outside a "
										+ connectPhaseName + "()! " + msg;
								addHits(parserPath, h, mainMsg);
								check = false;
							} else if(LintUtils.reachesFunction(rfProject, connectPhaseFunction, parentFunction)) {
								msg = "TLM connection indirectly called from " + connectPhaseName + "().";
								addHits(parserPath, h, msg);
								check = false;
							} else {
								msg = "TLM connection found outside " + connectPhaseName + "()!";
							}
						}
					}
					// check is still true only when no hit was added above: either no enclosing
					// function was found, or the enclosing function is neither the connect phase
					// nor reachable from it.
					if (check) {
						if (parentFunction == null) {
							msg = "TLM connection found outside a function!";
						}
						addHits(parserPath, h, msg);
					}
				}
				return true;
			}

			@Override
			public boolean visit(IHidObject op) {
				return this.checkHid((RfHid) op);
			}
		});
	}

	// Waivers are matched against the parser path of the HID currently being visited.
	private boolean isExcluded(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(
				parserPath, this);
	}

}
