/*
 * Flags assignments that create an instance of a class holding a covergroup outside any
 * conditional block. runCheck first stores the registry create functions, then fills
 * coverageClasses with the class enclosing each covergroup whose file is not waived. It then walks
 * the project's operators with an anonymous visitor, which matches assignments to a field of such
 * a class whose right side calls a constructor or one of the stored create functions. For each
 * match the visitor climbs the enclosing scopes and reports a hit when none is a conditional
 * action block.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.guidelines.AbstractOverrideMethodCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.1.10")

@CheckID(value = "R.1319")

@CheckName("R.1319")

@CheckLabel(labels = { RuleLabel.COVERAGE, RuleLabel.CLASS_INSTANTIATION, RuleLabel.CONDITIONAL, RuleLabel.COVERGROUP,
		RuleLabel.VERIFICATION })

@CheckTitle("Coverage collector classes should be instantiated in conditional blocks")

@CheckDescription("This rule checks that classes that contain covergroup declarations are instantiated inside a conditional block.\n\nExamples:\ncg_class instance;\n\nif (coverage_enable)\n\tinstance = cg_class::type_id::create(\"cg_class\", ,get_full_name()) // ALLOWED\n\ninstance = new(\"cg_class\") // NOT ALLOWED\ninstance = cg_class::type_id::create(\"cg_class\", ,get_full_name()) // NOT ALLOWED\n\n"
		+ "Check supports pre-waiving.")

public class Check_R_1319 extends AbstractOverrideMethodCheck {

	// Filled by the covergroup loop in runCheck and read by the visitor; entries stay until
	// unregisterCache clears them.
	private Set<RfClass> coverageClasses = new HashSet<>();
	private RfClass objectRegistryClass;
	// Stays null when onElement() yields no package; equals(null) is then false, so only
	// constructor calls count as instantiation.
	private RfFunction objectCreateFunction;
	private RfClass componentRegistryClass;
	private RfFunction componentCreateFunction;

	public Check_R_1319(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfPackage rp = onElement();
		if (rp != null) {
			objectRegistryClass = findRegistryClass(rp, "_object_registry");
			componentRegistryClass = findRegistryClass(rp, "_component_registry");
			// Without both registry classes the check stops here, before the covergroup scan, so
			// nothing is reported.
			if (objectRegistryClass == null || componentRegistryClass == null) {
				return;
			}
			objectCreateFunction = findOverrideFunction(objectRegistryClass, "create");
			componentCreateFunction = findOverrideFunction(componentRegistryClass, "create");
		}
		// collect classes that contain covergroup declarations
		for (RfNamedElement element : project.getAllCovergroups()) {
			RfFileDef file = element.getFile();
			if (file == null) {
				continue;
			}
			ParserPath parserPath = file.getParserPath();
			// A covergroup with no parser path or a waived file does not mark its class, so
			// assignments to that class are never flagged.
			if (parserPath == null || isWaived(parserPath)) {
				continue;
			}
			checkTimeout();
			// Covergroups not declared inside a class have no enclosing RfClass and are skipped.
			RfClass enclosingScope = element.getEnclosingScope(RfClass.class);
			if (enclosingScope == null) {
				continue;
			}
			coverageClasses.add(enclosingScope);
		}

		// The visitor only receives RfHidOperator objects, as getType declares, and reads
		// parserPath and scope as last set through its setters.
		project.getRfProject().visitHidObject(project.getRfProject(), new IHidVisitor() {
			private ParserPath parserPath;
			private IRfNamedElement scope;

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.parserPath = parserPath;
			}

			@Override
			public void setScope(IRfNamedElement scope) {
				this.scope = scope;
			}

			public boolean checkOperator(RfHidOperator operator) {
				checkTimeout();
				if (isWaived(parserPath)) {
					return true;
				}

				if (!operator.isAssignment()) {
					return true;
				}
				IHidObject lhValue = operator.getLHValue();
				if (!(lhValue instanceof RfHid)) {
					return true;
				}
				IRfNamedElement element = ((RfHid) lhValue).getElement();
				if (element == null || !(element instanceof RfField)) {
					return true;
				}
				RfField field = (RfField) element;
				IRfNamedElement associatedType = field.getAssociatedType();
				if (associatedType == null) {
					return true;
				}
				if (!(associatedType instanceof RfClass)) {
					return true;
				}
				RfClass rc = (RfClass) associatedType;
				// The field's class is mapped through getGenericClass before the lookup, and the
				// result is compared with the classes collected from covergroup scopes.
				if (!coverageClasses.contains(rc.getGenericClass())) {
					return true;
				}
				ListContainer rhValues = operator.getRHValues();
				// Only the first right-hand value is examined; it must be a call with arguments,
				// whose parent hid names the called function.
				if (rhValues == null || rhValues.isEmpty() || !(rhValues.get(0) instanceof RfHidAccessArgs)) {
					return true;
				}

				Hid parentHid = ((RfHidAccessArgs) rhValues.get(0)).getParentHid();
				if (!(parentHid instanceof RfHid)) {
					return true;
				}
				element = ((RfHid) parentHid).getElement();
				if (element == null || !(element instanceof RfFunction)) {
					return true;
				}

				// Instantiation means the callee is a constructor (new) or equals one of the two
				// stored create functions; any other callee is ignored.
				if (!((RfFunction) element).isConstructor() && !((RfFunction) element).equals(objectCreateFunction)
						&& !((RfFunction) element).equals(componentCreateFunction)) {
					return true;
				}

				// New or create method call - check if there is a conditional
				// action block for this
				while (scope != null && (!(scope instanceof RfActionBlock) || !((RfActionBlock) scope).isConditional())) {
					scope = (IRfNamedElement) scope.getEnclosingScope();
				}

				if (scope == null) {
					addHits(parserPath, (RfHid) lhValue,
							"Coverage collector class: '" + ((RfNamedElement) associatedType).getName()
									+ "' instantiated outside of a conditional block!");
				}

				return true;
			}

			@Override
			public Class<RfHidOperator> getType() {
				return RfHidOperator.class;
			}

			@Override
			public boolean visit(IHidObject object) {
				return checkOperator((RfHidOperator) object);
			}

		});
	}

	private boolean isWaived(ParserPath path) {
		// Asks the project waivers whether the path is waived for this check; used for covergroup
		// files and for visited operators.
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	@Override
	public void unregisterCache() {
		// Clearing the set makes the next run rebuild it from the current covergroups.
		super.unregisterCache();
		coverageClasses.clear();
	}
}
