package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * <p>
 * Base class for checks on the objections raised and dropped by the tasks and
 * functions of a class.
 * </p>
 * 
 *
 */
public abstract class AbstractRaiseAndDropObjectionCheck extends OVMComplianceCheck {

	@CheckParameter(name = "skipBaseClasses", defaultValue = "uvm_pkg::uvm_sequence", description = "Comma separated list of classes for whose children methods are skipped.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> skipBaseClasses;

	private final static String RAISE_OBJECTION_METHOD = "raise_objection";
	private final static String DROP_OBJECTION_METHOD = "drop_objection";
	private final static String PHASE_RAISE_SUFFIX = "_phase.raise_objection";
	private final static String OBJECTION_RAISE_SUFFIX = "_objection.raise_objection";
	private final static String TEST_DONE_RAISE_SUFFIX = "_test_done_objection.raise_objection";
	private final static String PHASE_DROP_SUFFIX = "_phase.drop_objection";
	private final static String OBJECTION_DROP_SUFFIX = "_objection.drop_objection";
	private final static String TEST_DONE_DROP_SUFFIX = "_test_done_objection.drop_objection";

	/**
	 * Fully qualified raise/drop method names that count as objection calls. They are fixed at
	 * construction for the project's methodology version.
	 */
	private Set<String> objectionClassNames;

	private final class RfHidObjectionCallsVisitor extends RfHidVisitor {
		private final List<ObjectionInfo> raiseCalls;
		private final List<ObjectionInfo> dropCalls;

		private RfHidObjectionCallsVisitor(final List<ObjectionInfo> raiseCalls,
				final List<ObjectionInfo> dropCalls) {
			this.raiseCalls = raiseCalls;
			this.dropCalls = dropCalls;
		}

		public boolean visitHid(final RfHid hid) {

			if (hid == null)
				return true;

			if (!hid.isMethodCall(false))
				return true;

			if (!isObjectionCall(hid))
				return true;

			final List<MethodCall> methodCallList = MethodCallUtils.getMethodCalls(hid);
			if ((methodCallList == null) || (methodCallList.isEmpty()))
				return true;

			RfHid objHid = null;
			// Only the first method call with an obj argument is recorded; the loop returns right
			// after it.
			for (final MethodCall methodCall : methodCallList) {
				// A call without mapped arguments cannot supply obj.
				if ((methodCall.argumentValuesMapRaw == null) || methodCall.argumentValuesMapRaw.isEmpty())
					continue;

				final RfHid objArgument = objArgument(methodCall);
				if (objArgument == null)
					continue;
				objHid = objArgument;

				final String methodName = methodCall.getMethodName();
				if (RAISE_OBJECTION_METHOD.equals(methodName))
					raiseCalls.add(new AbstractRaiseAndDropObjectionCheck.ObjectionInfo(hid, objHid));
				else if (DROP_OBJECTION_METHOD.equals(methodName))
					dropCalls.add(new AbstractRaiseAndDropObjectionCheck.ObjectionInfo(hid, objHid));
				return true;
			}

			return true;
		}

		private RfHid objArgument(MethodCall mc) {
			RfHid obj = null;

			for (Map.Entry<?, ?> e : mc.argumentValuesMapRaw.entrySet()) {
				// Matches the formal argument named obj. Values that are not hids are ignored.
				if ("obj".equals(((IRfFieldElement) e.getKey()).getName()) && (e.getValue() instanceof RfHid)) {
					obj = ((RfHid) e.getValue());
					break;
				}
			}

			return obj;
		}

		/**
		 * <p>
		 * Checks if the expressions is one of uvm_phase.raise_objection,
		 * uvm_objection.raise_objection, uvm_test_done_objection.raise_objection or
		 * the same drop_objection methods.
		 * </p>
		 * 
		 * @param val the hid to check
		 * @return true for raise or drop objection calls
		 */
		private boolean isObjectionCall(final RfHid val) {
			// if the expr hid is not a function
			if (!(val.getElement() instanceof RfFunction))
				return false;

			final RfFunction func = (RfFunction) val.getElement();

			final String methodName = func.getName();

			// if there is no method name, return.
			if (methodName == null)
				return false;

			// if the method call is not raise or drop objection, return
			if ((!RAISE_OBJECTION_METHOD.equals(methodName)) && (!DROP_OBJECTION_METHOD.equals(methodName)))
				return false;

			// Check for fully qualified name and not just for method name
			final String funcClassName = LintUtils.getScopedName((RfNamedElement) func);

			// if the function is not defined in the scope of the above ovm objection
			// classes then return.
			if (!(funcClassName != null && objectionClassNames.contains(funcClassName)))
				return false;

			// if everything matches the raise or drop objection calls to our ovm objection
			// classes the return true.
			return true;
		}

		/**
		 * {@link RfHidVisitor} API
		 */
		@Override
		public boolean visit(IHidObject object) {
			return visitHid((RfHid) object);
		}
	}

	protected static class ObjectionInfo {
		private RfHid callSite;
		private RfHid objHid;

		/**
		 * <p>
		 * ObjectionInfo constructor with arguments
		 * </p>
		 * 
		 * @param callSite - the callSite where obj is raised
		 * @param objHid   - the obj hid which is being raise/dropped
		 */
		public ObjectionInfo(RfHid callSite, RfHid objHid) {
			this.callSite = callSite;
			this.objHid = objHid;
		}

		public RfHid getCallSite() {
			return callSite;
		}

		public RfHid getObjHid() {
			return objHid;
		}
	}

	protected AbstractRaiseAndDropObjectionCheck(final OVMProject project, final OVMComplianceCategory categ) {
		super(project, categ);

		int methodologyVersion = this.project.getLibraryKind();
		final String ovmPackagePrefix = OVMUtils.formatForVersion(methodologyVersion, "_pkg::");

		objectionClassNames = new HashSet<>();

		// The phase-level raise and drop methods are included only for methodology version 2.
		if (methodologyVersion == 2) {
			objectionClassNames.add(ovmPackagePrefix + OVMUtils.formatForVersion(methodologyVersion, PHASE_RAISE_SUFFIX));
			objectionClassNames.add(ovmPackagePrefix + OVMUtils.formatForVersion(methodologyVersion, PHASE_DROP_SUFFIX));
		}
		objectionClassNames.add(ovmPackagePrefix + OVMUtils.formatForVersion(methodologyVersion, OBJECTION_RAISE_SUFFIX));
		objectionClassNames.add(ovmPackagePrefix + OVMUtils.formatForVersion(methodologyVersion, OBJECTION_DROP_SUFFIX));
		objectionClassNames.add(ovmPackagePrefix + OVMUtils.formatForVersion(methodologyVersion, TEST_DONE_RAISE_SUFFIX));
		objectionClassNames.add(ovmPackagePrefix + OVMUtils.formatForVersion(methodologyVersion, TEST_DONE_DROP_SUFFIX));
	}

	@Override
	public void runCheck() {

		// Skip classes are resolved once per run. Names that do not resolve are dropped.
		final Set<RfClass> skipClasses = new HashSet<>();

		if (skipBaseClasses != null) {
			for (final String skipClassName : this.skipBaseClasses) {
				final RfClass skipClass = project.getRfProject().getClass(skipClassName, true);
				if (skipClass != null)
					skipClasses.add(skipClass);
			}
		}

		for (final RfNamedElement includedElement : project.getAllNonXVMClasses()) {
			if (!(includedElement instanceof RfClass))
				continue;

			// Called once per class, then again for each function below.
			checkTimeout();

			final RfFileDef file = includedElement.getFile();
			if (file == null)
				continue;

			final ParserPath path = file.getParserPath();
			if ((path == null) || (project.getProjectWaivers().isPathWaived(path, this)))
				continue;

			// A class derived from any skip base class has all its methods ignored.
			boolean skipClass = false;
			for (final RfClass skipClass0 : skipClasses) {
				if (LintUtils.hasAncestor((RfClass) includedElement, skipClass0)) {
					skipClass = true;
					break;
				}
			}

			if (skipClass)
				continue;

			// find all members that are methods
			List<RfFunction> members = includedElement.getLocalMembers(RfFunction.class);

			if ((members == null) || (members.isEmpty()))
				continue;

			for (final RfFunction rff : members) {

				// Predefined methods are not inspected.
				if (rff.isPredefined())
					continue;

				checkTimeout();

				// Each function gets fresh lists, so pairing never mixes calls from different
				// functions.
				final List<ObjectionInfo> raiseCalls = new LinkedList<>();
				final List<ObjectionInfo> dropCalls = new LinkedList<>();

				final RfHidObjectionCallsVisitor unclockedDelayVisitor = new RfHidObjectionCallsVisitor(raiseCalls,
						dropCalls);
				rff.visitHidObject(project.getRfProject(), unclockedDelayVisitor);

				reportObjections(raiseCalls, dropCalls, path, rff);
			}
		}
	}

	abstract void reportObjections(List<ObjectionInfo> raiseCalls, List<ObjectionInfo> dropCalls, ParserPath path,
			RfFunction function);

	/**
	 * <p>
	 * Checks if two hids belong to the same scope and if the raise call is before
	 * drop call.
	 * </p>
	 * 
	 * @param raiseHidCallStmt - the hid corresponding to statement where the raise
	 *                         call is done.
	 * @param raiseHidObj      - the raiseHidObj which is being raised.
	 * @param dropHidCallStmt  - the hid corresponding to statement where the drop
	 *                         call is done.
	 * @param dropHidObj       - the dropHidObj which is being dropped.
	 * @return true if both calls are paired correctly.
	 */
	protected boolean isPairedCall(final RfHid raiseHidCallStmt, final RfHid raiseHidObj, final RfHid dropHidCallStmt,
			final RfHid dropHidObj) {

		// A pair needs the same parent hid, the raise before the drop, and equal obj hids.
		final boolean isSameScope = raiseHidCallStmt.getParentHid() != null
				&& dropHidCallStmt.getParentHid() != null
				&& raiseHidCallStmt.getParentHid().equals(dropHidCallStmt.getParentHid());
		// if same scope then check if raiseHid is before dropHid
		if (isSameScope && isBefore(raiseHidCallStmt, dropHidCallStmt)) {
			if (raiseHidObj.equals(dropHidObj)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * <p>
	 * checks if the first hid is before second hid.
	 * </p>
	 * 
	 * @param first  - hid of the call stmt
	 * @param second - hid of the call stmt
	 * @return true if first hid is before second hid.
	 */
	private boolean isBefore(final RfHid first, final RfHid second) {
		// Calls are ordered by source offset. When the offsets are equal, the virtual offset
		// breaks the tie; if both are equal, the result is false.
		int firstHidPos = first.getOccurrence().getOffset();
		int SecondHidPos = second.getOccurrence().getOffset();

		if (firstHidPos < SecondHidPos) {
			return true;
		} else if (firstHidPos == SecondHidPos) {
			if (first.getVirtualOffset() < second.getVirtualOffset())
				return true;
		}
		return false;
	}
}
