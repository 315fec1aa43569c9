/*
 * Flags covergroups declared in, and covergroup constructions assigned inside, classes derived
 * from the methodology transaction class. runCheck builds that class's qualified name from the
 * project's library kind, collects its subclasses, and for each non-waived one reports the
 * covergroups returned by getCovergroupsWithPrefix. It then walks the class's hid objects with a
 * LocalHidOperatorVisitor. The visitor receives the file path through setParserPath, inspects only
 * operators, and reports assignments whose right side calls a covergroup constructor.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("21.1.20")
@CheckID("R.1008")
@CheckName("R.1008")
@CheckLabel(labels = { RuleLabel.COVERAGE, RuleLabel.COVERGROUP, RuleLabel.TRANSACTION, RuleLabel.UVM_SEQUENCE, RuleLabel.VERIFICATION })
@CheckTitle("Do not declare and instantiate covergroups in transactions and sequences")
@CheckDescription("This check flags covergroup declarations and instantiations in classes that inherit from xvm_transaction.\n"
		+ "Coverage should be collected from objects that endure throughout the simulation, not from objects that are not persistent over time.\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1008 extends OVMComplianceCheck {

	public Check_R_1008(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Joins a package name and a class name with '::'; both come from the methodology name,
		// with the suffixes '_pkg' and '_transaction'.
		String runlistClassPath = OVMUtils.getMethodologyName(project.getLibraryKind(), "_pkg") + "::"
				+ OVMUtils.getMethodologyName(project.getLibraryKind(), "_transaction");
		// If the transaction class cannot be resolved there is no hierarchy to check, so the check
		// ends silently.
		RfClass runlistClass = project.getRfProject().getClass(runlistClassPath, true);
		if (runlistClass == null) {
			// methodology transaction class not found
			return;
		}
		Set<RfClass> specializedClasses = project.getAllXVMSubClasses(runlistClass);
		if (specializedClasses.isEmpty()) {
			return;
		}

		for (RfClass rc : specializedClasses) {
			// A class without a declaration cannot be waived and is always checked.
			if (rc.getDeclaration() != null) {
				if (project.getProjectWaivers().isPathWaived(rc.getDeclaration().getParserPath(), this)) {
					continue;
				}
			}
			checkTimeout(); // monitor cancellation flag
			// Every covergroup in the returned list is reported as a declaration hit; a null list
			// goes straight to the instantiation scan.
			List<RfCovergroup> rfCovergroupList = rc.getCovergroupsWithPrefix("", 2, 1);
			String className = ((RfNamedElement) rc).getName();
			if (rfCovergroupList != null) {
				for (RfCovergroup rfcg : rfCovergroupList) {
					addHit(rfcg, "Covergroup '" + rfcg.getName() + "' declared in class '" + className + "'!");
				}
			}

			// A new visitor per class carries that class's name into its messages.
			LocalHidOperatorVisitor roh = new LocalHidOperatorVisitor(className);
			rc.visitHidObject(project.getRfProject(), roh);
		}
	}

	public class LocalHidOperatorVisitor implements IHidVisitor {

		/**
		 * Set by the traversal through setParserPath; every hit uses it as the file, so it must be
		 * set before visit runs.
		 */
		private ParserPath parserPath;
		private String className;

		public LocalHidOperatorVisitor(String className) {
			this.className = className;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		/**
		 * Detects an assignment such as cg = new(), where the called constructor belongs to a
		 * covergroup. Only assignments qualify. The first right-hand value must resolve to a hid,
		 * either directly or as the parent of an access with arguments. Its element must be a
		 * constructor whose enclosing scope is a covergroup.
		 */
		public boolean checkCovergroupInit(RfHidOperator roh) {
			if (!roh.isAssignment()) {
				return true;
			}
			ListContainer rhValues = roh.getRHValues();
			if (rhValues == null || rhValues.isEmpty()) {
				return true;
			}

			// Only the first right-hand value is examined; the cast expects the container to hold
			// hid objects.
			IHidObject hidObject = (IHidObject) rhValues.get(0);

			Hid tmpTargetAsHid = null;
			if (hidObject instanceof RfHidAccessArgs) {
				tmpTargetAsHid = ((RfHidAccessArgs) hidObject).getParentHid();
			}
			// An RfHid found directly replaces any parent taken above; any other value leaves
			// tmpTargetAsHid null or non-RfHid and ends the check below.
			if (hidObject instanceof RfHid) {
				tmpTargetAsHid = (RfHid) hidObject;
			}

			if (!(tmpTargetAsHid instanceof RfHid)) {
				return true;
			}
			RfHid rfp = (RfHid) tmpTargetAsHid;
			IRfNamedElement element = rfp.getElement();
			if (!(element instanceof RfFunction)) {
				return true;
			}
			RfFunction rf = (RfFunction) element;
			if (!rf.isConstructor()) {
				return true;
			}
			if (!(rf.getEnclosingScope() instanceof RfCovergroup)) {
				return true;
			}

			// The reported name is the assigned variable, read from either an explicit or an
			// implicit hid; any other left-hand form produces no hit.
			IHidObject lhValue = roh.getLHValue();
			String name = null;
			if (lhValue instanceof RfHid) {
				name = ((RfHid) lhValue).getName();
			}
			if (lhValue instanceof RfHidImplicit) {
				name = ((RfHidImplicit) lhValue).getName();
			}
			if (name == null) {
				return true;
			}

			// The hit uses the operator's occurrence within the file last passed to setParserPath.
			addHit(parserPath, roh.getOccurrence(), "Covergroup '" + name + "' initialized in class '" + className + "'!");
			return true;
		}

		@Override
		public Class<RfHidOperator> getType() {
			// Declares the only hid type this visitor receives; visit relies on it when it casts
			// without checking.
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject elem) {
			return checkCovergroupInit((RfHidOperator) elem);
		}

	}
}
