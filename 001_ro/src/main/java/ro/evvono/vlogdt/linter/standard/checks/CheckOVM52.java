/*
 * Reports assignments that give a field of a non-library class derived from the methodology's
 * object class a value made with new() or a constructor call. It also reports $cast calls whose
 * destination is such a field and whose source comes from a create_component call. runCheck sets
 * objectSuffix first and then walks the project's hid objects twice: once with assignVisitor over
 * assignment operators, and once with callVisitor over $cast calls. Both visitors use the waiver
 * lookup in matchesPath, the skipBaseClasses filter through isInClassOrParent, and isObjectField,
 * which depends on objectSuffix being set before the walks. Each hit is recorded at the occurrence
 * of the offending assignment or call.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("3.1")
@CheckID("XVM52")
@CheckName("XVM52")
@CheckLabel(labels = { RuleLabel.FACTORY_CREATE, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Allocate with create()")
@CheckDescription("All xvm_objects are allocated with create().\n\n"
		+ "Implementation details:\n" + "Use \"type\"::type_id::create() to create an xvm"
		+ "_object when assigning it to a field. Using the class constructor will result in a failure.\n"
		+ "$cast(type, create_component(...)...) will also be considered a failure.\n\n" + "Check supports pre-waiving.")
public class CheckOVM52 extends OVMComplianceCheck {

	// When null or empty, no class is skipped; otherwise any configured full name that matches the
	// enclosing class or one of its parents suppresses hits inside that class.
	@CheckParameter(name = "skipBaseClasses", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of base classes full names to be skipped while looking for xvm_object allocations.")
	private HashSet<String> skipBaseClasses;

	public CheckOVM52(final OVMProject project, final OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Visitor for assignments. The guaranteed first parameter is LHS. The "other
	 * parameters" are on the right hand side.
	 */
	private final HidOperatorVisitor assignVisitor = new HidOperatorVisitor(null, false) {

		/** {@inheritDoc} */
		@Override
		public boolean visit(final HidOperator operator) {
			// return if operator is not assignment
			if (!(operator.hasOccurrence(HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS)
					|| operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN))) {
				// Every exit of this visitor returns true, so filtering an operator out never
				// differs from reporting it in what the walk is told.
				return true;
			}
			// Without a scope, neither the class filter nor the implicit-name field lookup below
			// can run.
			if (scope == null) {
				return true;
			}

			// check for excluded/waived path
			if (matchesPath(parserPath)) {
				return true;
			}
			// Reached only for assignments outside waived paths, so checkTimeout runs once per
			// such assignment.
			checkTimeout();

			// check for skipped classes by the full names
			if (skipBaseClasses != null && !skipBaseClasses.isEmpty()) {
				// The enclosing class is compared with each configured name along its parent
				// chain; for example, with {"pkg::base"} configured, an assignment in a class
				// whose chain reaches pkg::base is skipped.
				final RfClass cls = scope.getEnclosingScope(RfClass.class);
				if (cls != null) {
					for (final String string : skipBaseClasses) {
						if (isInClassOrParent(cls, string)) {
							return true;
						}
					}
				}

			}
			// make sure the object is not a dynamic array
			final ISDataAbstract sDataType = operator.getOperatorResolvedType();
			// Unresolved or placeholder types cannot be classified, so the operator is ignored.
			if (sDataType == null || sDataType instanceof DummyDataType) {
				return true;
			}
			final IRfNamedElement e = SDataUtils.getDataType(sDataType).getType();
			// A dynamic array target is a sizing of the array, not an object allocation, so it is
			// not reported.
			if (e instanceof RfListType && ((RfListType) e).isDynamicArray()) {
				return true;
			}

			// got only simple assignments, check left
			IHidObject lhError = operator.getLHValue();
			// Only plain names, accesses and implicit names on the left can be resolved to a field
			// below; any other left-hand shape is ignored.
			if (!(lhError instanceof RfHid || lhError instanceof RfHidAccess || lhError instanceof RfHidImplicit)) {
				return true;
			}
			IRfNamedElement ffe = null;
			if (lhError instanceof RfHidImplicit) {
				final String fieldName = ((RfHidImplicit) lhError).getName();
				// An implicit name is resolved by looking it up among the scope's local RfField
				// members.
				ffe = ((RfNamedElement) scope).getLocalMember(RfField.class, fieldName, false);
			} else {
				final IHidObject lhHid;
				// For a select access, the element is taken from its parent hid rather than from
				// the access itself.
				if (lhError instanceof RfHidAccess && ((RfHidAccess) lhError).isSelect()) {
					lhHid = ((RfHidAccess) lhError).getParentHid();
				} else {
					lhHid = lhError;
				}
				ffe = ((RfHid) lhHid).getElement();

			}
			if (!(ffe instanceof RfField)) {
				return true;
			}
			// Limits the check to fields of non-library classes that derive from the object class.
			if (!isObjectField((RfField) ffe)) {
				return true;
			}

			// validate right value
			final ListContainer rValues = operator.getRHValues();
			// Anything other than exactly one right-hand value is ignored.
			if (rValues == null || rValues.size() != 1) {
				return true;
			}
			final IHidObject rhError = (IHidObject) (rValues.get(0));
			if (!(rhError instanceof RfHidAccess || rhError instanceof RfHid || rhError instanceof RfHidOperator)) {
				return true;
			}
			IRfNamedElement rf = null;
			// An access is accepted only when its parent is a method call, and a plain hid only
			// when it is itself a method call; either way the called element goes to the
			// constructor test below, while an operator is reported only when it is a new() call.
			if (rhError instanceof RfHidAccess) {
				final Hid parent = ((RfHidAccess) rhError).getParentHid();
				if (!parent.isMethodCall(false)) {
					return true;
				}
				rf = parent.getElement();
			} else if (rhError instanceof RfHid) {
				if (!((RfHid) rhError).isMethodCall(false)) {
					return true;
				}
				rf = ((RfHid) rhError).getElement();
			} else if (((RfHidOperator) rhError).isNewCall()) {
				// found new() call
				addHit(parserPath, operator.getOccurrence(),
						"'" + ffe.getName() + "' is allocated using new() instead of create()");
				return true;
			}

			// Catches a constructor reached as a method call; any other called function falls
			// through without a hit.
			if (rf instanceof RfFunction && ((RfFunction) rf).isConstructor()) {
				addHit(parserPath, operator.getOccurrence(),
						"'" + ffe.getName() + "' is allocated using new() instead of create()");
				return true;
			}
			return true;
		}
	};

	// Looks for $cast calls that assign a create_component result to an object field; the scope
	// comes from the visitor's holder.
	private final RfHidVisitor callVisitor = new RfHidVisitor() {

		/** {@inheritDoc} */
		@Override
		public boolean visit(final IHidObject h) {
			return checkCastCall((RfHid) h);
		}

		public boolean checkCastCall(final RfHid h) {

			// check if is method call
			if (!h.isMethodCall(false)) {
				return true;
			}

			// check if is cast method
			if (!h.getName().equals("$cast")) {
				return true;
			}

			// visitor does not provide scope, get it from holder hid
			if (!(holder instanceof HidHolder)) {
				return true;
			}

			// check for excluded/waived path
			if (matchesPath(parserPath)) {
				return true;
			}

			final IRfScopeElement scope = ((HidHolder) holder).getScope();
			// Scopes that are themselves library elements are skipped, so calls inside the
			// methodology library are never reported.
			if (scope instanceof RfNamedElement && !project.isOVMElement((RfNamedElement) scope)) {
				checkTimeout();
				// check for skipped classes by the full names
				if (skipBaseClasses != null && !skipBaseClasses.isEmpty()) {
					final RfClass cls = scope.getEnclosingScope(RfClass.class);
					if (cls != null) {
						for (final String string : skipBaseClasses) {
							if (isInClassOrParent(cls, string)) {
								return true;
							}
						}
					}

				}

				// visit method calls into cast and detect the bad ones
				for (MethodCall call : MethodCallUtils.getMethodCalls(h)) {
					final Map<IRfFieldElement, IHidObject> callMap = call.argumentValuesMapRaw;
					String objName = null;
					boolean bObj = false;
					boolean bCall = false;
					for (final Iterator<Map.Entry<IRfFieldElement, IHidObject>> iterator = callMap.entrySet()
							.iterator(); iterator.hasNext();) {
						Map.Entry<IRfFieldElement, IHidObject> entry = iterator.next();
						final IHidObject value = entry.getValue();
						// check dest_var parameter
						if (entry.getKey().getName().equals("dest_var")) {
							// validate right value
							if (!(value instanceof RfHidAccess || value instanceof RfHid)) {
								return true;
							}
							IRfNamedElement rf = null;
							// Select accesses are resolved through their parent hid; a value
							// matching neither branch ends the visit.
							if (value instanceof RfHidAccess && ((RfHidAccess) value).isSelect()) {
								rf = ((RfHidAccess) value).getParentHid().getElement();
							} else if (value instanceof RfHid) {
								rf = ((RfHid) value).getElement();
							} else {
								return true;
							}
							if (!(rf instanceof RfField)) {
								return true;
							}
							if (!isObjectField((RfField) rf)) {
								return true;
							}
							bObj = true;
							objName = rf.getName();
						} else if (entry.getKey().getName().equals("source_exp")) {
							// check source_exp parameter
							// validate right value
							if (!(value instanceof RfHidAccess)) {
								return true;
							}
							final Hid parentHid = ((RfHidAccess) value).getParentHid();
							if (!parentHid.isMethodCall(false)) {
								return true;
							}
							final IRfNamedElement rf = parentHid.getElement();
							if (rf instanceof RfFunction && rf.getName().startsWith("create_component")) {
								bCall = true;
							} else {
								return true;
							}
						}
					}
					// Both arguments must have been recognised; parameters with other names in the
					// map are ignored.
					if (bObj && bCall && objName != null) {
						addHit(parserPath, call.occurrence,
								"'" + objName + "' is allocated using create_component() instead of create()");
					}

				}
			}

			return true;
		}

	};
	// Methodology-prefixed "_object" class name; it stays null until runCheck sets it.
	private String objectSuffix;

	/** {@inheritDoc} */
	@Override
	public void runCheck() {
		// Must precede both walks because isObjectField compares field classes against this name.
		objectSuffix = OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_object");
		project.getRfProject().visitHidObject(null, assignVisitor);
		project.getRfProject().visitHidObject(null, callVisitor);
	}

	// True only for a field whose class is found, is not a library element, and is a subclass of
	// the objectSuffix class per isSubClass with its second argument true.
	private boolean isObjectField(final RfNamedElement namedElement) {
		if (namedElement == null || !(namedElement instanceof RfField)) {
			return false;
		}
		final RfField field = (RfField) namedElement;
		final RfClass rc = LintUtils.getClassOfField(field);
		if (rc == null || project.isOVMElement((RfNamedElement) rc)) {
			return false;
		}
		if (!rc.isSubClass(objectSuffix, true)) {
			return false;
		}
		return true;
	}

	// Walks rc0 and then each getParent() result, comparing full names; a null name or a null
	// starting class gives false.
	public final boolean isInClassOrParent(final RfClass rc0, final String declName) {
		if (declName == null) {
			return false;
		}
		RfClass rc = rc0;
		while (rc != null) {
			if (declName.equals(rc.getFullName())) {
				return true;
			}
			rc = rc.getParent();
		}
		return false;
	}

	// Delegates to the project's waivers for this check.
	private boolean matchesPath(final ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
