/*
 * Reports cross module references (hierarchical identifiers) that are not inside allowed
 * `ifdef/`ifndef guard branches. runCheck first collects conditional directives per file. It then
 * walks every hierarchical operator with LocalHidOperatorVisitor (force, release, assign, deassign
 * and port connections), and walks plain references with LocalHidVisitor only when "direct" is
 * configured. Both visitors filter in the same order: waived file, guarded bind instance, active
 * allowed directive, then the cross-module, reference-kind and configured-path tests before a hit
 * is added. The operator pass records every identifier it examined in visitedOccurrences, and the
 * direct pass skips those identifiers so each is judged only once; unregisterCache clears this
 * state and the other per-run maps.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("21.1.31")
@CheckID("SVTB.19.6")
@CheckName("SVTB.19.6")
@CheckLabel(labels = { RuleLabel.MODULE, RuleLabel.CONDITIONAL_DIRECTIVE, RuleLabel.XMR })
@CheckTitle("Do not use cross module references unless they are enclosed in `ifdef/`ifndef guards")
@CheckDescription("The rule checks that statements involving module references are enclosed by `ifdef/`ifndef guards. Statements specified by <checkedStatements> that involve cross module references to <checkedReferences>, must be enclosed in `ifdef/`ifndef guards using names specified by the <allowedGuardNames> parameter.\n\nExamples:\npath.to.dut.foo         // NOT ALLOWED if path.to.dut is included\npath.to.other_dut.foo   // ALLOWED iff path.to.other_dut.foo is not hierarchicaly under path.to.dut\n`ifdef GATE path.to.dut\npath.to.dut.foo         // ALLOWED iff GATE is in allowedGuardNames, or allowedGuardNames is empty\n\nCheck supports pre-waiving.")
public class Check_SVTB_19_6 extends AbstractCrossModuleReferenceCheck implements IWhitespaceParserCheck {

	// ------------- CONSTANT PARAMETERS ----------------------- //

	@CheckParameter(description = "Comma separated list of allowed guard names. If empty, any guard name is allowed.", defaultValue = "", name = "allowedGuardNames", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> allowedGuardNames;

	// Parsed as a set of words. "direct" enables the second pass over plain references, and the
	// other words choose which operators checkOperator handles. An empty set makes no operator
	// applicable and skips the second pass.
	@CheckParameter(description = "Comma separated list of statement types that are going to be checked from: \"force\", \"release\", \"assign\", \"deassign\", \"connect\", \"bind\",  \"direct\".", defaultValue = "force, release, assign, deassign, connect, bind, direct", name = "checkedStatements", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> checkedStatements;

	// Chooses which field kinds isExcludedReference lets through. A field whose type resolves to
	// an instance holder is excluded whatever this set holds.
	@CheckParameter(description = "Comma separated list of references that are going to be checked from: port, register, net.", defaultValue = "port, register, net", name = "checkedReferences", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> checkedReferences;

	// Only the exact words "positive" and "negative" have an effect. validateParameters turns them
	// into the two flags passed to every directive lookup, and an empty set is a configuration
	// error.
	@CheckParameter(description = "Comma separated list of guard branches polarities where cross module references are allowed: positive, negative.", defaultValue = "negative", name = "guardPolarity", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> guardPolarities;

	// Read by both visitors before the directive test. When true, a reference inside an instance
	// holder whose bind instances are all guarded is accepted without looking at its own line.
	@CheckParameter(description = "If true, when the declarations of all bind instances are properly guarded, "
			+ "all cross module references from that binded instance are considered guarded.\n\n"
			+ "For example:\n"
			+ "`ifndef GUARD\n" + "  bind top interface bind_interface();\n" + "`endif\n" + "\n"
			+ "interface guarded_bind_intf()\n" + "[...]\n"
			+ "  force path.to.XMR.signal = value;     // ALLOWED" + "\n"
			+ "[...]\n" + "endinterface", defaultValue = "false", name = "allowGuardedBindInstances", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean allowGuardedBindInstances;

	// ------------- CONSTANT VALUES --------------------------- //

	private static final String STATEMENT_FORCE = "force";
	private static final String STATEMENT_RELEASE = "release";
	private static final String STATEMENT_ASSIGN = "assign";
	private static final String STATEMENT_DEASSIGN = "deassign";
	private static final String STATEMENT_CONNECT = "connect";
	private static final String STATEMENT_BIND = "bind";
	private static final String STATEMENT_DIRECT = "direct";

	private static final String REFERENCE_PORT = "port";
	private static final String REFERENCE_REGISTER = "register";
	private static final String REFERENCE_NET = "net";

	// ------------- MEMORY VARIABLES -------------------------- //

	private Map<ParserPath, List<LintUtils.DirectiveInfo>> directivesByPath;
	// Per file, the occurrences of identifiers already examined by the operator pass. The direct
	// pass skips these, so an identifier on either side of a force or connection is not judged a
	// second time.
	private Map<ParserPath, Set<HidOccurrence>> visitedOccurrences = new HashMap<>();

	// Derived in validateParameters from guardPolarities. Both flags are passed, together with
	// allowedGuardNames, to each LintUtils.isActiveDirectiveAt call.
	private boolean negativeGuardAllowed;
	private boolean positiveGuardAllowed;

	// Memoises isGuardedByBindInstances per holder, because many references share one holder;
	// cleared in unregisterCache.
	private Map<RfInstanceHolder, Boolean> holderGuardCache = new HashMap<>();

	// ------------- INTERNAL CLASSES -------------------------- //

	public class LocalHidVisitor implements IHidVisitor {

		/**
		 * checkHid reads both fields, so setParserPath and setHolder must have set them for the
		 * current object before visit is called.
		 */
		private ParserPath path;
		private RfNamedElement scope;

		@Override
		public boolean enterBindInstances() {
			return true;
		}

		@Override
		public boolean enterDataTypes() {
			return true;
		}

		@Override
		public void setParserPath(ParserPath path) {
			this.path = path;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// The holder's scope is the element the reference is written in. It is the origin for
			// the cross-module test and the starting point of the climb in findInstanceHolder.
			this.scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkHid((RfHid) object);
		}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		/**
		 * Always returns true. A reference reaches checkReference only if it is the last part of
		 * its path, its file is not waived, and neither a guarded bind instance nor an active
		 * allowed directive covers its line.
		 */
		public boolean checkHid(RfHid hid) {
			if (hid == null) {
				return true;
			}

			// only the last part in a path is important for our analysis
			if (!hid.hasQualifier(HidQualifierCache.LAST_QUALIFIER)) {
				return true;
			}

			if (isPathWaived(path)) {
				return true;
			}

			checkTimeout();

			if (allowGuardedBindInstances) {
				RfInstanceHolder holder = findInstanceHolder(scope);
				if (holder != null && isGuardedByBindInstances(holder, path)) {
					return true;
				}
			}

			// Guard directives are matched by file and line, so the line must come
			// from the same path the directives were collected for.
			if (LintUtils.isActiveDirectiveAt(
					directivesByPath, path, hid.getOccurrence().getLine(),
					allowedGuardNames, positiveGuardAllowed, negativeGuardAllowed)) {
				return true;
			}

			checkReference(hid);
			return true;
		}

		private void checkReference(RfHid hid) {
			// Skips occurrences the operator pass already examined. A null set means that pass
			// recorded nothing for this file.
			Set<HidOccurrence> set = visitedOccurrences.get(path);
			if (set != null && set.contains(hid.getOccurrence())) {
				return;
			}

			// Next, the reference must leave its scope, be of a checked element kind and pass
			// through a configured design or instance path, in that order, before it is reported.
			if (!isCrossModuleReference(hid, scope)) {
				return;
			}

			if (isExcludedReference(hid)) {
				return;
			}

			if (isUnguarded(hid)) {
				return;
			}

			Check_SVTB_19_6.this.reportHid(hid, path);
		}

	}

	// Visits hierarchical operators in the first pass. Depending on their qualifiers and on
	// checkedStatements, it hands them to checkConnection, checkRelease or checkAssignment.
	public class LocalHidOperatorVisitor implements IHidVisitor {

		private ParserPath path;
		private RfNamedElement scope;

		@Override
		public boolean enterBindInstances() {
			return true;
		}

		@Override
		public boolean enterDataTypes() {
			return true;
		}

		@Override
		public void setParserPath(ParserPath path) {
			this.path = path;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			this.scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkOperator((RfHidOperator) object);
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		/**
		 * Uses the same pre-filters as checkHid, but does not limit operators to the last
		 * qualifier. Non-assignments are either port connections or release/deassign, and
		 * assignments are force or procedural continuous assign. An operator matching no enabled
		 * statement kind is ignored, and the method always returns true.
		 */
		public boolean checkOperator(RfHidOperator operator) {
			if (operator == null) {
				return true;
			}

			if (isPathWaived(path)) {
				return true;
			}

			checkTimeout();

			if (allowGuardedBindInstances) {
				RfInstanceHolder holder = findInstanceHolder(scope);
				if (holder != null && isGuardedByBindInstances(holder, path)) {
					return true;
				}
			}

			if (LintUtils.isActiveDirectiveAt(
					directivesByPath,
					path, operator.getOccurrence().getLine(),
					allowedGuardNames, positiveGuardAllowed, negativeGuardAllowed)) {
				return true;
			}

			if (!operator.isAssignment()) {
				boolean applicable = false;
				HidOperatorOccurrence occurence = operator.getOccurrence();
				// A port connection counts under "connect" anywhere. Under "bind" it counts only
				// when the scope is a bind instance or lies inside one. Either case makes it
				// applicable.
				if (checkedStatements.contains(STATEMENT_CONNECT) &&
						occurence.hasQualifier(HidOperatorQualifier.IS_PORT_CONNECTION)) {
					applicable = true;
				}
				if (checkedStatements.contains(STATEMENT_BIND) &&
						occurence.hasQualifier(HidOperatorQualifier.IS_PORT_CONNECTION)) {
					if (scope instanceof RfInstance.RfBindInstance) {
						applicable = true;
					}
					if (scope.getEnclosingScope(RfInstance.RfBindInstance.class) != null) {
						applicable = true;
					}
				}
				if (applicable) {
					checkConnection(operator);
					return true;
				}

				applicable = false;
				// NOTE: must be procedural continuous assign
				if (operator.hasOccurrence(
						HidOperatorQualifier.IS_PROCEDURAL_CONTINUOUS_ASSIGN)) {
					// For example, a release of path.to.dut.sig is checked only if it carries the
					// procedural continuous assign qualifier and "release" is in
					// checkedStatements. A deassign likewise needs "deassign".
					if (operator.isRelease()) {
						if (checkedStatements.contains(STATEMENT_RELEASE)) {
							applicable = true;
						}
					}
					if (operator.isDeassign()) {
						if (checkedStatements.contains(STATEMENT_DEASSIGN)) {
							applicable = true;
						}
					}
				}
				if (applicable) {
					checkRelease(operator);
					return true;
				}
			} else {
				boolean applicable = false;
				HidOperatorOccurrence occurence = operator.getOccurrence();
				// Force and assign are tested independently, so an operator carrying either
				// enabled qualifier is checked.
				if (occurence.hasQualifier(HidOperatorQualifier.IS_PROCEDURAL_FORCE_ASSIGN)
						&& checkedStatements.contains(STATEMENT_FORCE)) {
					applicable = true;
				}
				if (occurence.hasQualifier(HidOperatorQualifier.IS_PROCEDURAL_CONTINUOUS_ASSIGN)
						&& checkedStatements.contains(STATEMENT_ASSIGN)) {
					applicable = true;
				}
				if (applicable) {
					checkAssignment(operator);
				}
			}
			return true;
		}

		/**
		 * Records the left-hand identifier and checks it first. Only when it is not reportable is
		 * the first right-hand value tried, and other right-hand values are neither recorded nor
		 * checked. Either way the whole operator is reported at most once.
		 */
		private void checkAssignment(RfHidOperator operator) {
			IHidObject lhValue = operator.getLHValue();
			ListContainer rhValues = operator.getRHValues();
			RfHid hid = toHid(lhValue);
			if (hid != null) {
				Set<HidOccurrence> occurrences = visitedOccurrences.get(path);
				if (occurrences == null) {
					occurrences = new HashSet<>();
				}
				// Recording happens before the checks, so the direct pass skips this identifier
				// whether or not it is reported here.
				occurrences.add(hid.getOccurrence());
				visitedOccurrences.put(path, occurrences);
			}
			/* @formatter:off
			 * check for:
			 * - cross module reference
			 * - is allowed
			 * - is unguarded
			 * @formatter:on */
			if (!isCrossModuleReference(hid, scope)
					|| hid == null
					|| isExcludedReference(hid)
					|| isUnguarded(hid)) {
				if (rhValues == null || rhValues.isEmpty()) {
					return;
				}
				hid = toHid((IHidObject) rhValues.get(0));
				if (hid != null) {
					Set<HidOccurrence> occurrences = visitedOccurrences.get(path);
					if (occurrences == null) {
						occurrences = new HashSet<>();
					}
					occurrences.add(hid.getOccurrence());
					visitedOccurrences.put(path, occurrences);
				}
				/* @formatter:off
				 * check for:
				 * - cross module reference
				 * - is allowed
				 * - is unguarded
				 * @formatter:on */
				if (!isCrossModuleReference(hid, scope)
						|| hid == null
						|| isExcludedReference(hid)
						|| isUnguarded(hid)) {
					return;
				}
			}
			Check_SVTB_19_6.this.reportOperator(operator, path);
		}

		private void checkRelease(RfHidOperator operator) {
			// Only the target of release or deassign is examined; there is no right-hand side to
			// fall back to.
			RfHid hid = toHid(operator.getLHValue());
			if (hid != null) {
				Set<HidOccurrence> occurrences = visitedOccurrences.get(path);
				if (occurrences == null) {
					occurrences = new HashSet<>();
				}
				occurrences.add(hid.getOccurrence());
				visitedOccurrences.put(path, occurrences);
			}
			/* @formatter:off
			 * check for:
			 * - cross module reference
			 * - is allowed
			 * - is unguarded
			 * @formatter:on */
			if (!isCrossModuleReference(hid, scope)) {
				return;
			}
			if (isExcludedReference(hid)) {
				return;
			}
			if (isUnguarded(hid)) {
				return;
			}
			// Report an occurrence using the HidOperator object that contains
			// the HidOccurrence for which the qualifiers are set!
			Check_SVTB_19_6.this.reportOperator(operator, path);
		}

		private void checkConnection(RfHidOperator operator) {
			// For a port connection, the connected expression is the first right-hand value. An
			// empty list leaves nothing to check.
			ListContainer rhValues = operator.getRHValues();
			if (rhValues == null || rhValues.isEmpty()) {
				return;
			}
			RfHid hid = toHid((IHidObject) rhValues.get(0));
			if (hid != null) {
				Set<HidOccurrence> occurrences = visitedOccurrences.get(path);
				if (occurrences == null) {
					occurrences = new HashSet<>();
				}
				occurrences.add(hid.getOccurrence());
				visitedOccurrences.put(path, occurrences);
			}
			/* @formatter:off
			 * check for:
			 * - cross module reference
			 * - is allowed
			 * - is unguarded
			 * @formatter:on */
			if (!isCrossModuleReference(hid, scope)) {
				return;
			}
			if (isExcludedReference(hid)) {
				return;
			}
			if (isUnguarded(hid)) {
				return;
			}
			// Report an occurrence using the HidOperator object that contains
			// the HidOccurrence for which the qualifiers are set!
			Check_SVTB_19_6.this.reportOperator(operator, path);
		}

		/**
		 * Returns the object itself when it is an RfHid, or the parent identifier of an
		 * RfHidAccess when that parent is an RfHid. Anything else yields null.
		 */
		private RfHid toHid(IHidObject object) {
			RfHid result = null;
			if (object instanceof RfHid) {
				result = (RfHid) object;
			}
			if (object instanceof RfHidAccess) {
				Hid hid = ((RfHidAccess) object).getParentHid();
				if (hid instanceof RfHid) {
					result = (RfHid) hid;
				}
			}
			return result;
		}

	}

	// ------------- CONSTRUCTOR ------------------------------- //

	public Check_SVTB_19_6(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// ------------- LIFECYCLE METHODS ------------------------- //

	@Override
	public void validateParameters() {
		// Checks the inherited parameters first. Only the exact words "negative" and "positive"
		// set the flags, so a list such as "both" sets neither.
		super.validateParameters();
		if (guardPolarities.isEmpty()) {
			addConfigError("'guardPolarity' parameter cannot be empty!", true);
		}
		negativeGuardAllowed = guardPolarities.contains("negative");
		positiveGuardAllowed = guardPolarities.contains("positive");
	}

	@Override
	public void runCheck() {
		// Directives are collected before either pass because every guard test reads
		// directivesByPath. The operator pass must run first: it fills visitedOccurrences, which
		// the direct pass uses to skip identifiers already judged.
		super.runCheck();

		// Collect all conditional compilation directives
		directivesByPath = LintUtils.collectDirectivesByPath(
				project.getAllFilesInOrder(),
				project.getRfProject().getPreprocessingTable(),
				getWhitespaceParser());

		// First pass
		project.getRfProject().visitHidObject(
				project.getRfProject(),
				new LocalHidOperatorVisitor());
		if (!checkedStatements.contains(STATEMENT_DIRECT)) {
			return;
		}

		// Second pass
		project.getRfProject().visitHidObject(
				project.getRfProject(),
				new LocalHidVisitor());
	}

	// ------------- CHECK METHODS ----------------------------- //

	private boolean isUnguarded(RfHid hid) {
		// Walks the identifier's prefixes outwards and returns false as soon as one prefix matches
		// a configured path. An instance prefix is looked up in instancePaths and any other prefix
		// in designPaths; it matches when an entry exists and the elaborated path built for the
		// prefix either equals it or cannot be built. Example: for path.to.dut.foo with dut's
		// instance listed, the walk stops at dut and returns false, so the reference is reported;
		// with no prefix listed it returns true and callers skip it. Empty maps or missing
		// elaboration memory also return false.
		if (designPaths.isEmpty()
				&& instancePaths.isEmpty()) {
			return false;
		}
		IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(
				project.getProject());
		if (elMemory == null) {
			return false;
		}
		boolean status = true;
		Hid parent = hid.getParentHid();
		while (status && parent != null) {
			IRfNamedElement parentElement = parent.getElement();
			if (parentElement instanceof RfInstance) {
				ElementPath path = instancePaths.get(parentElement);
				ElementPath parentPath = buildElementPath(parent, elMemory);
				if (path != null && parentPath == null) {
					status = false;
				}
				if (path != null && path.equals(parentPath)) {
					status = false;
				}
			} else {
				ElementPath path = designPaths.get(parentElement);
				ElementPath parentPath = buildElementPath(parent, elMemory);
				if (path != null && parentPath == null) {
					status = false;
				}
				if (path != null && path.equals(parentPath)) {
					status = false;
				}
			}
			parent = parent.getParentHid();
		}
		return status;
	}

	private boolean isExcludedReference(RfHid rfHid) {
		// Returns true for anything that must not be reported: null, non-field elements, fields
		// whose resolved type is an instance holder, and fields whose kind is missing from
		// checkedReferences. Ports are tested before nets, so a port that is also a net follows
		// the "port" setting. All remaining fields count as registers.
		if (rfHid == null) {
			return true;
		}
		IRfNamedElement element = rfHid.getElement();
		if (element instanceof RfField) {
			RfField field = (RfField) element;
			if (field instanceof RfPort) {
				return checkedReferences.contains(REFERENCE_PORT) ? false : true;
			}
			if (field.isNet()) {
				return checkedReferences.contains(REFERENCE_NET) ? false : true;
			}
			if (LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) field) instanceof RfInstanceHolder) {
				return true;
			}
			return checkedReferences.contains(REFERENCE_REGISTER) ? false : true;
		}
		return true;
	}

	private boolean isGuardedByBindInstances(RfInstanceHolder holder, ParserPath path) {
		// True only when every bind instance among the holder's parent scope instances lies in an
		// active allowed directive. The first unguarded one ends the loop with false, and a holder
		// with no bind instances or a null set also gives false. Example: two bind instances, the
		// first guarded and the second not, yields false, which is then cached for the holder.
		if (holderGuardCache.containsKey(holder)) {
			return holderGuardCache.get(holder);
		}
		boolean status = false;
		Set<? extends IRfInstanceElement> instances = holder.getParentScopeInstances();
		if (instances == null) {
			holderGuardCache.put(holder, false);
			return false;
		}
		for (IRfInstanceElement instance : instances) {
			if (!instance.isInstanceToBind()) {
				continue;
			}
			// The bind instance line is tested against the directives of the file declaring the
			// bind, so the result does not depend on the path of the reference.
			if (LintUtils.isActiveDirectiveAt(
					directivesByPath, instance.getParserPath(), instance.getLine(),
					allowedGuardNames, positiveGuardAllowed, negativeGuardAllowed)) {
				status = true;
			} else {
				status = false;
				break;
			}
		}
		holderGuardCache.put(holder, status);
		return status;
	}

	// ------------- TOOL METHODS ------------------------------ //

	private RfInstanceHolder findInstanceHolder(RfNamedElement element) {
		// Climbs enclosing scopes to the nearest RfInstanceHolder. Reaching the top or a library
		// gives null, and the visitors then skip the bind-instance guard.
		while (element != null && !(element instanceof RfInstanceHolder)) {
			element = element.getEnclosingScope();
		}
		if (element == null || element instanceof RfLibrary) {
			return null;
		}
		return (RfInstanceHolder) element;
	}

	private boolean isPathWaived(ParserPath path) {
		// Waivers are per file, so a waived path skips every reference in it before any other work
		// is done.
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	private void reportOperator(RfHidOperator operator, ParserPath path) {
		// Anchors the hit at the operator's occurrence, and the message shows the whole operator
		// in printed form.
		addHit(
				path,
				operator.getOccurrence(),
				new StringBuilder()
						.append("Illegal XMR access: '").append(HidUtils.toNiceString(operator)).append("'!")
						.toString());
	}

	private void reportHid(RfHid hid, ParserPath path) {
		// Used by the direct pass; anchors the hit at the identifier occurrence itself.
		addHit(
				path,
				hid.getOccurrence(),
				new StringBuilder()
						.append("Illegal XMR access: '").append(HidUtils.toNiceString(hid)).append("'!")
						.toString());
	}

	// ------------- UNREGISTER METHODS ------------------------ //

	@Override
	public void unregisterCache() {
		// Clears per-run state so that a later run neither skips occurrences nor reuses guard
		// results from an earlier one. directivesByPath stays null until runCheck has run.
		super.unregisterCache();
		visitedOccurrences.clear();
		if (directivesByPath != null) {
			directivesByPath.clear();
		}
		holderGuardCache.clear();
	}

}
