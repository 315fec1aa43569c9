/*
 * Reports fields whose declared type is a class when their names break the configured naming rule,
 * which is either a suffix or, when set, a regular expression. runCheck makes two passes over the
 * project. First, an AssignmentOperatorVisitor walks every operator and collects the fields that
 * receive the result of a new call or of a registry create function. Then a walk over all elements
 * filters the fields and reports those that break the rule. The collected set must be complete
 * before the second pass, because skipInstantiatedClassHandles exempts exactly the fields in it.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("19.1.48")
@CheckID("SVTB.27.16")
@CheckName("SVTB.27.16")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.CLASS })
@CheckTitle("Class handles suffix")
@CheckDescription(
		"All the class handles, excepting those that are instantiated using new or create, should be suffixed with <suffix>.\n\n"
				+ "Examples for suffix='_h':\n"
				+ "class a_class;\n"
				+ "endclass\n\n"
				+ "module m;\n"
				+ "\ta_class obj; // not allowed\n"
				+ "\ta_class obj1 = new a_class(); // not allowed iff skipInstantiatedClassHandles=false\n"
				+ "\ta_class obj_h; // allowed\n"
				+ "endmodule\n\n"
				+ "Check supports pre-waiving.")
public class Check_SVTB_27_16 extends OVMComplianceCheck {
	// Tested with endsWith on the field's full name, and used only when namePattern is empty.
	@CheckParameter(
			defaultValue = "_h",
			description = "The suffix of the class handle.",
			name = "suffix",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.STRING)
	private String suffix;

	// An empty pattern, which is the default, selects the suffix rule. Any other pattern replaces
	// the suffix rule and must match the whole name.
	@CheckParameter(
			defaultValue = "",
			description = "The name pattern of the class handle. If specified the suffix is not checked.",
			name = "namePattern",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.REGEX)
	private Pattern namePattern;

	@CheckParameter(
			defaultValue = "false",
			description = "When true, class handles declared in classes are not checked.",
			name = "skipClassHandlesInClasses",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN)
	private boolean skipClassHandlesInClasses;

	@CheckParameter(
			defaultValue = "true",
			description = "When true, class handles instantiated using new or create are not checked.",
			name = "skipInstantiatedClassHandles",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN)
	private boolean skipInstantiatedClassHandles;

	// Collects into assignedFields every field on the left of a declaration initializer or
	// assignment whose first right-hand value is a new or create call. scope must be set through
	// setHolder before visit runs, because the member lookup and both type resolvers dereference
	// it.
	private class AssignmentOperatorVisitor implements IHidVisitor {
		private ParserPath parserPath;

		private Set<RfField> assignedFields = new HashSet<>();

		RfNamedElement scope;

		public AssignmentOperatorVisitor() {
		}

		/**
		 * Operators in waived files, or in files the project reports as OVM files after path
		 * normalization, add nothing. A declaration initializer names its target implicitly, so
		 * the name is looked up as a local member of scope. A plain assignment already carries an
		 * RfHid whose element is used. In either branch, a target that is not an RfField is
		 * ignored. The method returns true on every path.
		 */
		public boolean checkOperator(RfHidOperator operator) {
			if (isWaived(parserPath)) {
				return true;
			}
			String p = LintUtils.normalizePath(parserPath.path);
			if (project.isOVMFile(p)) {
				return true;
			}

			checkTimeout();

			// Tested before isAssignment, so an operator carrying the declaration qualifier is
			// handled only by this branch.
			if (operator.hasOccurrence(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER)) {
				IHidObject rhsObj = operator.getFirstRHValue();
				if (!(isCreateCall(rhsObj) || isNewCall(rhsObj))) {
					// only new and create create an object
					return true;
				}
				IHidObject lhs = operator.getLHValue();
				if (!(lhs instanceof RfHidImplicit)) {
					return true;
				}
				IRfNamedElement elem = scope.semanticGetLocalMember(
							   		  ((RfHidImplicit)lhs).getName(),
									  null,
									  null,
									  null,
									  new HashSet<IRfNamedElement>(),
									  null,
									  false,
									  false,
									  false);
				if (!(elem instanceof RfField)) {
					return true;
				}
				assignedFields.add((RfField)elem);
			} else if (operator.isAssignment()) {
				IHidObject rhsObj = operator.getFirstRHValue();
				if (!(isCreateCall(rhsObj) || isNewCall(rhsObj))) {
					// only new and create create an object
					return true;
				}
				IHidObject lhs = operator.getLHValue();
				// the lvalue must be a RfHid yet
				if (!(lhs instanceof RfHid)) {
					return true;
				}
				if (!(((RfHid)lhs).getElement() instanceof RfField)) {
					return true;
				}
				assignedFields.add((RfField)((RfHid)lhs).getElement());
			}

			return true;
		}

		/**
		 * Accepts only an argument access whose parent hid, once resolved in scope, is a function
		 * whose full name is in createFunctionNames. An unresolved hid or any other function
		 * yields false.
		 */
		private boolean isCreateCall(IHidObject obj) {

			if (!(obj instanceof RfHidAccessArgs)) {
				return false;
			}
			if(!(((RfHidAccessArgs)obj).getParentHid() instanceof RfHid)) {
				return false;
			}
			RfHid createHid = (RfHid)((RfHidAccessArgs)obj).getParentHid();
			RfTypesResolver resolver = RfTypesResolver.forProject(scope, scope.getRfProject(), 34);
			resolver.resolveHidInContext(createHid,
					ELUtils.createHidEvaluationGuardian(
							ELConstants.EvalExceptionZone.TYPE_MATCHING,
							scope,
							null,
							false,
							project.getRfProject().getELManager()),
					parserPath,
					false);
			if (!(createHid.getElement() instanceof RfFunction)) {
				return false;
			}
			RfFunction createFun = (RfFunction)createHid.getElement();
			if (!createFunctionNames.contains(createFun.getFullName())) {
				return false;
			}

			return true;
		}

		/**
		 * Two forms count as new. The first is a "new" operator with no right-hand values. The
		 * second is a hid, given directly or as the parent of an argument access, that resolves in
		 * scope to a function named "new". Everything else returns false.
		 */
		private boolean isNewCall(IHidObject obj) {
			if (obj instanceof RfHidOperator) {
				RfHidOperator op = (RfHidOperator)obj;
				if (!"new".equals(op.getOperatorText())) {
					return false;
				}
				if (op.getRHValues() != null) {
					return false;
				}
			} else {
				// A call written with arguments is judged by the hid it is applied to.
				if (obj instanceof RfHidAccessArgs) {
					obj = ((RfHidAccessArgs)obj).getParentHid();
				}
				if (!(obj instanceof RfHid)) {
					return false;
				}
				RfHid hid = (RfHid)obj;
				RfTypesResolver resolver = RfTypesResolver.forProject(scope, scope.getRfProject(), 34);
				resolver.resolveHidInContext(hid,
						ELUtils.createHidEvaluationGuardian(
								ELConstants.EvalExceptionZone.TYPE_MATCHING,
								scope,
								null,
								false,
								project.getRfProject().getELManager()),
						parserPath,
						false);
				if (!(hid.getElement() instanceof RfFunction)) {
					return false;
				}
				if (!"new".equals(((RfFunction)hid.getElement()).getName())) {
					return false;
				}
			}

			return true;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		/**
		 * The type of objects traversed
		 */
		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		public Set<RfField> getAssignedFields() {
			return assignedFields;
		}

		/**
		 * The casts require an RfHidHolder whose scope is an RfNamedElement; any other holder
		 * throws ClassCastException.
		 */
		@Override
		public void setHolder(IHidHolder holder) {
			RfHidHolder rfHolder = (RfHidHolder) holder;
			this.scope = (RfNamedElement) rfHolder.getScope();
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkOperator((RfHidOperator)object);
		}
	}

	// Full names of the component and object registry create functions. Each is built as the
	// library-kind prefixed package name, then "::", then the prefixed registry name and method.
	// Field initializers run after the superclass constructor returns.
	private final Set<String> createFunctionNames = new HashSet<>(Arrays.asList(
			OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_pkg") + "::" + OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_component_registry.create"),
			OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_pkg") + "::" + OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_object_registry.create")));

	public Check_SVTB_27_16(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		//find new objects assigments
		AssignmentOperatorVisitor assignVisitor = new AssignmentOperatorVisitor();
		// Must finish before the element walk below, which only reads the collected set.
		this.project.getRfProject().visitHidObject(null, assignVisitor);

		Set<RfField> assignedFields = assignVisitor.getAssignedFields();

		this.project.getRfProject().accept((rfObject) -> {
			if (!(rfObject instanceof RfField)) {
				return true;
			}

			if (rfObject.getFile() == null || isWaived(rfObject.getFile().getParserPath())) {
				return true;
			}

			checkTimeout();

			RfField field = (RfField)rfObject;

			// Fields of these three kinds are never reported.
			if (field.isTypeParameter() || field.isParameter() || field.isArgument()) {
				return true;
			}

			// A chain of type aliases is followed to its final target, so a field declared through
			// typedefs is judged by the underlying type. List types are then skipped.
			IRfNamedElement type = field.getAssociatedType();
			while (type instanceof RfTypeAlias) {
				type = ((RfTypeAlias)type).getAssociatedType();
			}
			if (type instanceof RfListType) {
				return true;
			}

			if (skipClassHandlesInClasses) {
				if (rfObject.getEnclosingScope() instanceof RfClass) {
					return true;
				}
			}
			// Only fields that getClassOfField resolves to a class go on to the name test.
			if (LintUtils.getClassOfField(field) == null) {
				return true;
			}

			if (skipInstantiatedClassHandles && assignedFields.contains(field)) {
				return true;
			}

			String msg;
			// With the default suffix "_h", a field named obj gives "Object handle 'obj' does not
			// end with _h!", while obj_h passes. Setting namePattern to "m_.*" instead reports
			// obj, accepts m_obj, and ignores the suffix.
			if (!namePattern.pattern().isEmpty()) {
				if (namePattern.matcher(rfObject.getName()).matches()) {
					return true;
				}
				msg = "Object handle '" + rfObject.getName() + "' does not match the pattern '" + namePattern + "'!";
			} else {
				if (rfObject.getFullName().endsWith(suffix)) {
					return true;
				}
				msg = "Object handle '" + rfObject.getName() + "' does not end with " + suffix + "!";
			}

			addHit(rfObject, msg);
			return true;
		});
	}

	// A null parser path counts as waived. Fields without a known location are therefore skipped,
	// and operators without one add no assigned field.
	public boolean isWaived(ParserPath parserPath) {
		if (parserPath == null) {
			return true;
		}
		return (project.getProjectWaivers().isPathWaived(parserPath, this));
	}

}
