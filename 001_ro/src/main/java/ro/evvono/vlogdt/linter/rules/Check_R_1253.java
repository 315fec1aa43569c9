/*
 * Reports delay controls inside driver classes whose delay expression refers to a field, and, when
 * checkLiteralDelays is set, delays given as literal values. runCheck gathers every subclass of
 * the project's driver class, skips those whose declaration is waived, and walks each with an
 * anonymous visitor that receives operator nodes. For a delay-control operator, the visitor
 * flattens the left-hand side into hids. It reports the first hid that is a field or, when the
 * parameter is enabled, an implicit literal, so at most one hit is raised per delay control.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("23.2.24")
@CheckID("R.1253")
@CheckName("R.1253")
@CheckLabel(labels = { RuleLabel.DELAY, RuleLabel.DRIVER, RuleLabel.VERIFICATION })
@CheckTitle("Do not use variable delays in drivers")
@CheckDescription(
		  "If a driver needs to insert variable delays within or between transactions when driving the pins of an"
				+ " interface, this should be handled by storing delays in the transaction passed to the driver and not inside"
				+ " the driver itself.\n\n"
				+ "Examples:\n"
				+ "\n"
				+ "class my_driver extends uvm_driver;\n"
				+ "[...]\n"
				+ "    #delay;          // not allowed\n"
				+ "\t  #10ns;           // not allowed iff checkLiteralDelays is true\n"
				+ "[...]\n"
				+ "endclass\n"
				+ "\n"
				+ "Check supports pre-waiving.")
public class Check_R_1253 extends OVMComplianceCheck {

	// Filled from the check's configuration; with the default false, delays such as #10ns pass.
	@CheckParameter(type = CheckParameterType.BOOLEAN, name = "checkLiteralDelays", defaultValue = "false", required = CheckParameterRequired.OPTIONAL, description = "When true, delays with literal values are also checked.")
	private boolean checkLiteralDelays;

	// Shared by every visit and given to getLHHids, so method calls and objects inside selects are
	// left out of the flattened hids.
	private static final EnumSet<HidFlatteningOption> flatteningOptions = EnumSet.of(HidFlatteningOption.IGNORE_METHOD_CALLS,
			HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS);
	public Check_R_1253(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void runCheck() {
		// Without a driver base class, no class can be a driver.
		if (project.driverClass == null) {
			return; // No driver
		}

		Set<RfClass> drivers = project.getAllXVMSubClasses(project.driverClass);
		if (drivers.isEmpty()) {
			return;
		}

		for (RfClass driver : drivers) {
			// Pre-waiving: waived drivers are not traversed at all.
			if (project.getProjectWaivers().isPathWaived(driver.getDeclaration().getParserPath(), this)) {
				continue;
			}

			driver.visitHidObject(null, new IHidVisitor() {

				// Set by the traversal through setParserPath and used as the location for hits.
				private ParserPath parserPath;

				// Returns true in every case so the traversal never stops early.
				public boolean checkDelayOperator(IHidOperator node) {
					if (!(node instanceof RfHidOperator)) {
						return true;
					}
					RfHidOperator delay = (RfHidOperator) node;
					// Operators that are not delay controls, such as assignments, are skipped.
					if (!delay.hasOccurrence(HidOperatorQualifier.IS_DELAY_CONTROL)) {
						return true;
					}
					// Delay control found
					checkTimeout();

					Iterator<?> items = node.getLHHids(flatteningOptions).iterator();
					// Stops at the first hid that raises a hit, so #(d1 + d2) with two fields
					// gives one hit, not two.
					while (items.hasNext()) {
						IHid rfHid = (IHid) items.next();
						// Variable delay
						if (rfHid instanceof RfHid && ((RfHid) rfHid).getElement() instanceof RfField) {
							addHits(parserPath, (RfHid)rfHid, "Delay with variable '" + HidUtils.toNiceString(rfHid) + "' is used!");

							return true;
						}

						// Delay with value
						if (checkLiteralDelays && rfHid instanceof RfHidImplicit) {
							// Literal hits are placed on the occurrence of the whole delay
							// operator rather than on the literal hid.
							addHit(parserPath, delay.getOccurrence(), "Delay with value '" + HidUtils.toNiceString(rfHid) + "' is used!");

							return true;
						}
					}

					// Reached when no hid qualifies, for example a literal delay while
					// checkLiteralDelays is false.
					return true;
				}

				@Override
				public void setParserPath(ParserPath parserPath) {
					this.parserPath = parserPath;
				}

				// Restricts visit to operator nodes, which is what makes the cast in visit hold.
				@Override
				public Class<IHidOperator> getType() {
					return IHidOperator.class;
				}

				@Override
				public boolean visit(IHidObject obj) {
					return checkDelayOperator((IHidOperator) obj);
				}
			});
		}

	}
}
