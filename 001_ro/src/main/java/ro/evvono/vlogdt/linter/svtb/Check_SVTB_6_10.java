/*
 * Reports queues, dynamic arrays and associative arrays from which nothing is ever removed, and it
 * does so in two passes. First, LocalDefVisitor walks all definitions and collects variables and
 * typedefs whose resolved type is not a fixed array and which are not struct members. Next,
 * findElementsWithRemoval walks every hid in the project and keeps those collected elements that
 * are the target of a delete, pop_back or pop_front call, an assignment to {}, or an assignment
 * from their own truncating slice. Each collected element not found in that pass gets one hit. The
 * hit goes at its implementation line if it has one, otherwise at its declaration line. The two
 * skip options narrow which elements are reported.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Check SVTB.6.10
 *
 */
@CheckID("SVTB.6.10")
@CheckName("SVTB.6.10")
@CheckVersion("18.1.26")
@CheckDescription("Always remove elements from queues, dynamic arrays and associative arrays to prevent performance issues caused by very large arrays.\n"
		+ "\n" + "Implementation Notes:\n"
		+ "This rule checks that queues, dynamic arrays and associative arrays have one of the following methods called on them:\n"
		+ "[queue].delete, [queue].pop_back, [queue].pop_front, [dynamic_array].delete, [associative_array].delete,\n"
		+ "or they are assigned to an empty array {}, or in the case of queues, they are assigned to a queue slice expression such as: q[0:$-1] or q[1:$]."
		+ "\n\nCheck supports pre-waiving.")
@CheckTitle("Always remove elements from queues, dynamic arrays and associative arrays")
@CheckLabel(labels = {RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.ARRAY})
@CheckReapplyDisable
public class Check_SVTB_6_10 extends OVMComplianceCheck {

	// A positive decimal with no leading zero. For example, 1 and 10 match, while 0, 01 and $ do
	// not.
	private static final Pattern NUMBER_PATTERN = Pattern.compile("[1-9][0-9]*");
	private static final String ZERO = "0";
	private static final String DOLLAR = "$";
	private static final String COLON = ":";

	private static final String EMPTY_BRACES = "{}";

	// A call whose name is here counts as a removal on any collected element it is called on,
	// whatever the element's array kind.
	static final Set<String> removalMethodNames = new HashSet<>();
	static final Set<String> dynamicArrayRemovalMethods = new HashSet<>();
	static final Set<String> associativeArrayRemovalMethods = new HashSet<>();

	static {
		removalMethodNames.add("delete"); // queue, dynamic array, associative array
		removalMethodNames.add("pop_back"); // queue
		removalMethodNames.add("pop_front"); // queue

		// Dynamic and associative arrays accept only delete. Since delete is also in
		// removalMethodNames, a delete call is also picked up by the queue check.
		dynamicArrayRemovalMethods.add("delete"); // delete only
		associativeArrayRemovalMethods.add("delete"); // delete only
	}

	// Applied while collecting: a variable whose kind is argument and whose scope is a function is
	// never collected.
	@CheckParameter(
			name = "skipMethodArguments",
			description = "When true, method arguments of type queue, dynamic array or associative array will be skipped.",
			defaultValue = "false",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN
	)
	private boolean skipMethodArguments;

	// Applied while reporting: it drops non-argument elements found anywhere inside a function, so
	// arguments are still reported unless skipMethodArguments is also set.
	@CheckParameter(
			name = "skipMethodScopedElements",
			description = "When true, queues and arrays declared inside methods will be skipped.",
			defaultValue = "false",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN
	)
	private boolean skipMethodScopedElements;

	/**
	 * Rf Def Element Visitor used to collect all elements to be checked
	 *
	 *
	 */
	private class LocalDefVisitor implements IRfDefElementVisitor {

		/**
		 * A set, so a definition reached twice is still reported once.
		 */
		private Set<RfNamedElement> collectedElements;

		public LocalDefVisitor() {
			collectedElements = new HashSet<RfNamedElement>();
		}

		@Override
		public boolean preVisit(RfDefElement element) throws Exception {
			return true;
		}

		@Override
		public void visit(RfDefElement element) throws Exception {
			// Only field definitions are considered, and their named element must be a variable or
			// a typedef.
			if (!(element instanceof RfFieldDef)) {
				return;
			}
			RfNamedElement field = element.getNamedElement();
			if (!(field instanceof RfField || field instanceof RfTypeAlias)) {
				return;
			}

			// Type parameters are never collected.
			if (field instanceof RfField && ((RfField) field).isTypeParameter()) {
				return;
			}

			// A definition with no parser path counts as excluded, because isExcludedPath returns
			// true for null.
			if (isExcludedPath(element.getParserPath())) {
				return;
			}

			checkTimeout();

			// resolveBaseType follows typedefs first, so a variable declared through a typedef of
			// a queue is still collected.
			if (!RfListType.isNotFixedArray(resolveBaseType(field))) {
				return;
			}

			// execute extra checks for method arguments
			RfNamedElement scope = field.getEnclosingScope();
			if (skipMethodArguments) {
				if (scope instanceof RfFunction && "argument".equals(field.getKindName())) {
					return;
				}
			}

			// Struct members are never collected, so they are never reported.
			if (scope instanceof RfStruct) {
				return;
			}

			collectedElements.add(field);
		}

		@Override
		public void postVisit(RfDefElement element) throws Exception {
		}

		public Set<RfNamedElement> getCollectedElements() {
			return collectedElements;
		}
	}

	/**
	 * Check constructor
	 *
	 * @param project OVMProject
	 * @param category OVMComplianceCategory
	 */
	public Check_SVTB_6_10(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		final RfProject rfProject = project.getRfProject();
		if (rfProject == null) {
			return;
		}

		// The collection pass must finish first, because the removal pass only records elements
		// already in the collected set.
		LocalDefVisitor collector = new LocalDefVisitor();
		try {
			rfProject.accept(collector);

			Set<RfNamedElement> elements = collector.getCollectedElements();

			// With nothing collected there are no hits, and the project-wide hid walk is skipped.
			if (elements == null || elements.isEmpty()) {
				return;
			}

			Set<RfNamedElement> elementsWithRemoval = findElementsWithRemoval(rfProject, elements);

			for (RfNamedElement element : elements) {
				if (elementsWithRemoval != null && elementsWithRemoval.contains(element)) {
					continue;
				}
				final RfDefElement declaration = element.getDeclaration();
				// Walks enclosing scopes up to any depth until it finds a function. An array
				// declared in a block inside a task is therefore skipped as well.
				if (skipMethodScopedElements) {
					if (declaration instanceof RfDefElement) {
						RfNamedElement namedElement = declaration.getNamedElement();
						if (namedElement != null) {
							if (!"argument".equals(namedElement.getKindName())) {
								RfNamedElement enclosingScope = namedElement.getEnclosingScope();
								while (enclosingScope != null && !(enclosingScope instanceof RfFunction)) {
									enclosingScope = enclosingScope.getEnclosingScope();
								}
								if (enclosingScope instanceof RfFunction) {
									continue;
								}
							}
						}
					}
				}
				// Without a file there is no path to attach the hit to, so the element is silently
				// passed over.
				if (element.getFile() == null) {
					continue;
				}
				// The implementation start line is preferred over the declaration start line. If
				// both are null, nothing is reported for the element.
				if (element.getImplementation() != null) {
					addHit(element.getFile().getParserPath(), element.getImplementation().getStartLine(), buildMessage(element),
							element.getImplementation().getReparseInfo(), false);
				} else if (element.getDeclaration() != null) {
					addHit(element.getFile().getParserPath(), element.getDeclaration().getStartLine(), buildMessage(element),
							element.getDeclaration().getReparseInfo(), false);
				}
			}
		} catch (Exception e) {
			// Any exception from either pass ends the check here; the project is notified and the
			// error is logged.
			project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * Iterates through all references and returns the declared elements from which
	 * elements are removed.
	 *
	 * @param rfProject the project whose references are visited
	 * @param rfDeclarationVariables the declared elements to look for
	 * @return the declared elements from which elements are removed.
	 */
	protected Set<RfNamedElement> findElementsWithRemoval(final RfProject rfProject,
			final Set<RfNamedElement> rfDeclarationVariables) {
		// Only holds members of rfDeclarationVariables, since every check below tests membership
		// before adding.
		final Set<RfNamedElement> collectedVariables = new HashSet<RfNamedElement>();

		// collects all elements from which elements are removed
		rfProject.visitHidObject(rfProject, new IHidVisitor<IHidObject>() {

			// Covers calls such as q.pop_front() where the array is the parent hid of the method
			// call.
			protected boolean checkMatchingQueueRemoval(RfHid methodCall) {
				// For q.pop_front(), the method call is pop_front and its parent hid is q. A call
				// with no parent, such as a free function named delete, is ignored.
				Hid prefix = methodCall.getParentHid();
				if (prefix == null) {
					return true;
				}
				if (!removalMethodNames.contains(methodCall.getName())) {
					return true;
				}
				IRfNamedElement namedElement = prefix.getElement();
				if (namedElement == null) {
					return true;
				}
				if (rfDeclarationVariables.contains(namedElement)) {
					collectedVariables.add((RfNamedElement) namedElement);
				}
				return true;
			}

			protected boolean checkAssignToEmptyBraces(RfHidOperator operator) {
				// Only a plain = counts; compound operators are ignored.
				if (operator.getOperatorText() == null || !operator.getOperatorText().equals("=")) {
					return true;
				}
				IHidObject lhValue = operator.getLHValue();
				if (lhValue instanceof RfHid) {
					ListContainer rhValues = operator.getRHValues();
					// Requires exactly one right-hand value, whose text must be {}, as in arr =
					// {}. The element's resolved type is then checked again to be a non-fixed
					// array.
					if (rhValues == null || rhValues.size() != 1) {
						return true;
					}
					IHidObject rhValue = (IHidObject) rhValues.get(0);
					if ((rhValue instanceof RfHidImplicit) && EMPTY_BRACES.equals(((RfHidImplicit) rhValue).getName())) {
						IRfNamedElement namedElement = ((RfHid) lhValue).getElement();
						if (rfDeclarationVariables.contains(namedElement)) {
							IRfNamedElement baseType = resolveBaseType((RfNamedElement) namedElement);
							if (RfListType.isNotFixedArray(baseType)) {
								collectedVariables.add((RfNamedElement) namedElement);
							}
						}
					}
				}
				return true;
			}

			// Covers calls such as arr.delete() where the array reference is the parent of the
			// access holding the method call.
			protected boolean checkDynaArrRemoval(RfHidAccess elemRef) {
				Hid array = elemRef.getParentHid();
				// Scans every hid of the access. If any of them is a method call named delete, the
				// access's parent array counts as having a removal.
				ListContainer<Hid> hids = elemRef.getHids();
				if (array == null || hids == null) {
					return true;
				}
				boolean removal = false;
				for (Hid hid : hids) {
					if (hid.isMethodCall(false) && dynamicArrayRemovalMethods.contains(hid.getName())) {
						removal = true;
					}
				}
				if (!removal) {
					return true;
				}

				IRfNamedElement variable = array.getElement();
				if (variable == null) {
					return true;
				}

				if (!rfDeclarationVariables.contains(variable)) {
					return true;
				}

				collectedVariables.add((RfField) variable);
				return true;
			}

			// Uses the same parent-hid lookup as the queue check but with the delete-only set. For
			// a delete call, both checks record the same element.
			protected boolean checkAssocArrRemoval(RfHid methodCall) {
				if (!associativeArrayRemovalMethods.contains(methodCall.getName())) {
					return true;
				}
				Hid prefix = methodCall.getParentHid();
				IRfNamedElement variable = prefix == null ? null : prefix.getElement();
				if (variable == null) {
					return true;
				}

				if (!rfDeclarationVariables.contains(variable)) {
					return true;
				}

				collectedVariables.add((RfField) variable);
				return true;
			}

			protected boolean checkArrSliceAssignment(RfHidOperator operator) {
				if (operator.getOperatorText() == null || !operator.getOperatorText().equals("=")) {
					return true;
				}

				IHidObject lhValue = operator.getLHValue();
				ListContainer rhValues = operator.getRHValues();
				// Handles self-truncation, such as q = q[1:$] or q = q[0:$-1]. The slice's parent
				// must be the very element assigned to, so q = p[1:$] does not count for q.
				if (lhValue instanceof RfHid && rhValues != null && rhValues.size() == 1) {
					// assignment to queue slice
					RfHidAccess sliceAccess = getSelectAccess((IHidObject) rhValues.get(0));
					if (sliceAccess != null && sliceAccess.getParentHid() != null) {
						IHidObject association = sliceAccess.getSelectInAccessedHidObject();
						if (isTruncatingSlice(association)) {
							IRfNamedElement namedElement = sliceAccess.getParentHid().getElement();
							if (namedElement == ((RfHid) lhValue).getElement() && rfDeclarationVariables.contains(namedElement)) {
								IRfNamedElement baseType = resolveBaseType((RfNamedElement) namedElement);
								if (RfListType.isNotFixedArray(baseType)) {
									collectedVariables.add((RfNamedElement) namedElement);
								}
							}
						}
					}
				}
				return true;
			}

			// The select access of a right-hand value such as q[1:$]: the value itself, or the
			// last select access of the hid.
			private RfHidAccess getSelectAccess(IHidObject value) {
				// A right-hand value that is itself an access counts only if it is a select.
				// Otherwise the last select among the hid's accesses is used.
				if (value instanceof RfHidAccess) {
					return ((RfHidAccess) value).isSelect() ? (RfHidAccess) value : null;
				}
				RfHidAccess select = null;
				if (value instanceof RfHid && ((RfHid) value).hasAccesses()) {
					for (HidAccess access : ((RfHid) value).getAccesses()) {
						if (access instanceof RfHidAccess && access.isSelect()) {
							select = (RfHidAccess) access;
						}
					}
				}
				return select;
			}

			@Override
			public boolean visit(IHidObject hidObject) {
				// Every check returns true on all paths, so the && chains always run both checks
				// and the walk is never cut short.
				if (hidObject instanceof RfHid && ((RfHid) hidObject).isMethodCall(false)) {
					return checkMatchingQueueRemoval((RfHid) hidObject)
							&& checkAssocArrRemoval((RfHid) hidObject);
				} else if (hidObject instanceof RfHidOperator) {
					// covers assignments to {} and to queue slices
					return checkAssignToEmptyBraces((RfHidOperator) hidObject)
							&& checkArrSliceAssignment((RfHidOperator) hidObject);
				} else if (hidObject instanceof RfHidAccess) {
					return checkDynaArrRemoval((RfHidAccess) hidObject);
				}
				return true;
			}

			@Override
			public Class<IHidObject> getType() {
				// Asks to be shown every hid object kind.
				return IHidObject.class;
			}

		});
		return collectedVariables;
	}

	/**
	 * If <code>element</code> is a {@link RfField} associated with a
	 * {@link RfTypeAlias}, then {@link RfField#getAssociatedType()} will be
	 * resolved to the userType, otherwise a normal member retrieval is executed and
	 * used.
	 *
	 * @param element may be <code>null</code>
	 * @return the resolved type, or <code>null</code>
	 */
	protected IRfNamedElement resolveBaseType(RfNamedElement element) {
		// Returns null for a null element and for any element that is neither a variable nor a
		// typedef.
		if (element == null) {
			return null;
		}

		IRfNamedElement associatedType = null;
		if (element instanceof RfField) {
			associatedType = ((RfField) element).getAssociatedType();
		} else if (element instanceof RfTypeAlias) {
			associatedType = ((RfTypeAlias) element).getAssociatedType();
		}

		// Unwraps nested typedefs until a non-alias type, or null, is reached.
		while (associatedType instanceof RfTypeAlias) {
			associatedType = ((RfTypeAlias) associatedType).getAssociatedType();
		}

		return associatedType;
	}

	// Decides whether a slice range drops at least one element, based only on the range text.
	private boolean isTruncatingSlice(IHidObject association) {
		if (!(association instanceof RfHidOperator)) {
			return false;
		}
		if (!((RfHidOperator) association).getOperatorText().equals(COLON)) {
			return false;
		}
		IHidObject lhRange = ((RfHidOperator) association).getLHValue();
		ListContainer rhValues = ((RfHidOperator) association).getRHValues();
		if (rhValues == null || rhValues.size() != 1) {
			return false;
		}
		IHidObject rhRange = (IHidObject) rhValues.get(0);

		if (!(lhRange instanceof RfHidImplicit)) {
			return false;
		}
		String lhText = ((RfHidImplicit) lhRange).getName();
		if ((lhText == null || lhText.isEmpty())) {
			return false;
		}

		// A non-zero start that is a positive number is enough whatever the end, so q[1:$] and
		// q[2:5] both count. A start such as i or 01 does not.
		if (!lhText.equals(ZERO)) {
			if (NUMBER_PATTERN.matcher(lhText).matches()) {
				return true;
			} else {
				return false;
			}
		}

		// A start of 0 needs an end of the form $ minus a positive number, as in q[0:$-1]. An end
		// such as $, or $-0, is rejected.
		if (!(rhRange instanceof RfHidOperator)) {
			return false;
		}
		if (!((RfHidOperator) rhRange).isMinus()) {
			return false;
		}
		IHidObject lh = ((RfHidOperator) rhRange).getLHValue();
		IHidObject rh = ((RfHidOperator) rhRange).getRHValues().get(0);
		if (!(lh instanceof RfHidImplicit) || !(rh instanceof RfHidImplicit)) {
			return false;
		}
		if (!DOLLAR.equals(((RfHidImplicit) lh).getName())) {
			return false;
		}
		String rhText = ((RfHidImplicit) rh).getName();
		return NUMBER_PATTERN.matcher(rhText).matches();
	}

	// The message names the element, for example No element is removed from 'q'!.
	protected String buildMessage(RfNamedElement element) {
		return "No element is removed from '" + element.getName() + "'!";
	}

	// Unlike a waived path check that tolerates null, a null path here means excluded, so such
	// definitions are never collected.
	public boolean isExcludedPath(ParserPath parserPath) {
		if (parserPath == null) {
			return true;
		}

		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

}
