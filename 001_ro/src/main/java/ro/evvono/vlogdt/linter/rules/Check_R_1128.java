/*
 * Reports concatenations that hold a single element, except where the result goes into a
 * list-typed target or the concatenation is the repeated part of a replication. runCheck first
 * runs two collecting passes over the whole project, one over assignment operators and one over
 * function-call arguments. Both passes hand candidate operators to recordListConcatenation, which
 * records in listOccurrences, per parser path, the occurrences of concatenations whose target is a
 * list type. A third visitor then walks all operators. It records single-element concatenations
 * per path in singleElementOps unless they are listed, and it drops those used inside a
 * replication. Finally each recorded operator is reported and the recording map is emptied.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

@CheckLabel(labels = { RuleLabel.PERFORMANCE, RuleLabel.STRING, RuleLabel.OPERATOR, RuleLabel.CONCATENATION })
@CheckDescription("Performing concatenation for a single element is unnecessary and it might affect the performance.\n\n"
		+ "var2 = {1};                      // not allowed\n"
		+ "str2 = {str1};                   // not allowed\n"
		+ "str2 = {str1, \"another string\"}; // allowed\n\n" + "Check supports pre-waiving.")
@CheckName("R.1128")
@CheckID("R.1128")
@CheckTitle("Do not use single element concatenations")
@CheckVersion("22.1.2")
public class Check_R_1128 extends OVMComplianceCheck {

	public Check_R_1128(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Per parser path, the single-element concatenations found by LocalHidVisitor, keyed by
	// occurrence, so meeting the same occurrence again replaces the entry instead of adding a
	// second hit.
	private Map<ParserPath, Map<HidOccurrence, RfHidOperator>> singleElementOps = new HashMap<>();
	// Per parser path, the occurrences of concatenations that feed a list-typed target;
	// LocalHidVisitor skips any single-element concatenation found here. It is cleared only in
	// unregisterCache, not at the end of runCheck.
	private Map<ParserPath, Set<HidOccurrence>> listOccurrences = new HashMap<>();

	@Override
	public void runCheck() {

		// This must run before the LocalHidVisitor pass, because the exemptions in listOccurrences
		// have to be complete before single-element concatenations are judged against them.
		onElement();

		project.getRfProject().visitHidObject(project.getRfProject(), new LocalHidVisitor());

		// Each remaining entry becomes one hit at its operator, using the operator's qualifiers
		// and its printed form in the message.
		for (Map.Entry<ParserPath, Map<HidOccurrence, RfHidOperator>> opList : singleElementOps.entrySet()) {
			ParserPath path = opList.getKey();
			Collection<RfHidOperator> includeOps = opList.getValue().values();
			for (RfHidOperator hid : includeOps) {
				String message = "Single element concatenation not allowed in '" + HidUtils.toNiceString(hid) + "'!";
				addHits(path, hid, hid.getQualifiers(), message);
			}
			// Clearing the values view empties the inner map itself; the outer map is cleared
			// after the loop.
			includeOps.clear();
		}

		singleElementOps.clear();

	}

	// Fills listOccurrences by running the assignment pass and then the method-argument pass over
	// the whole project.
	private void onElement() {
		project.getRfProject().visitHidObject(null, new AssignmentOperatorVisitor());
		project.getRfProject().visitHidObject(null, new MethodArguments());

	}

	private class MethodArguments implements IHidVisitor {

		private ParserPath path;
		private RfNamedElement element;

		/**
		 * Only calls whose element is an RfFunction and whose first access carries an argument
		 * list are examined. Each argument that is an operator goes to recordListConcatenation,
		 * which tests that operator's first right-hand value. Every path returns true.
		 */
		public boolean checkMethodArguments(RfHid hid) {
			if (isWaived(path)) {
				return true;
			}

			checkTimeout();

			if (!hid.isMethodCall(false)) {
				return true;
			}

			if (!(hid.getElement() instanceof RfFunction)) {
				return true;
			}

			if (!(hid.getFirstAccess() instanceof RfHidAccessArgs)) {
				return true;
			}

			@SuppressWarnings("unchecked")
			List<IHidObject> argVals = ((RfHidAccessArgs) hid.getFirstAccess()).getArgumentValues();

			if (argVals == null || argVals.isEmpty()) {
				return true;
			}

			// The method returns at the first argument that is not an operator, so arguments after
			// it are not examined.
			for (IHidObject obj : argVals) {
				if (!(obj instanceof RfHidOperator)) {
					return true;
				}

				recordListConcatenation((RfHidOperator) obj, element, path);
			}

			return true;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// The holder's scope becomes the element from which recordListConcatenation searches
			// for an enclosing function when it meets a return statement. The casts require an
			// RfHidHolder whose scope is an RfNamedElement.
			element = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		@Override
		public void setParserPath(ParserPath path) {
			this.path = path;
		}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		@Override
		public boolean visit(IHidObject hid) {
			return checkMethodArguments((RfHid) hid);
		}

	}

	private class AssignmentOperatorVisitor implements IHidVisitor {

		private ParserPath path;
		private RfNamedElement element;

		/**
		 * Only assignment operators are passed on; recordListConcatenation then decides from the
		 * first right-hand value and the assigned target whether the concatenation is exempt.
		 */
		public boolean checkAssignment(RfHidOperator operator) {
			if (isWaived(path))
				return true;
			checkTimeout();

			if (!operator.isAssignment()) {
				return true;
			}

			recordListConcatenation(operator, element, path);

			return true;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			element = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		@Override
		public void setParserPath(ParserPath path) {
			this.path = path;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject hid) {
			return checkAssignment((RfHidOperator) hid);
		}

	}

	// Final pass: walks every operator in the project and records or un-records single-element
	// concatenations in singleElementOps per parser path.
	private final class LocalHidVisitor implements IHidVisitor {

		private ParserPath path;

		@Override
		public void setParserPath(ParserPath path) {
			this.path = path;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		public boolean trackSingleElementConcat(RfHidOperator hid) {

			// The concatenation test comes before the waiver lookup and the timeout check, so
			// neither is paid for other operators.
			if (!hid.isVLOGConcatenation(true)) {
				return true;
			}

			if (isWaived(path)) {
				return true;
			}

			checkTimeout();

			ListContainer rhs = hid.getRHValues();

			if (rhs == null || rhs.isEmpty()) {
				return true;
			}

			// A concatenation with one right-hand value, such as {str1}, is recorded unless an
			// earlier pass marked its occurrence as feeding a list. {str1, "another string"} has
			// two values and falls through both branches.
			if (rhs.size() == 1) {
				if (listOccurrences.containsKey(path) && listOccurrences.get(path).contains(hid.getOccurrence())) {
					return true;
				}

				Map<HidOccurrence, RfHidOperator> paths = singleElementOps.get(path);

				// A new inner map is created on first use for a path; the put below stores it in
				// either case.
				if (paths == null) {
					paths = new HashMap<>();
				}

				paths.put(hid.getOccurrence(), hid);
				singleElementOps.put(path, paths);
			} else if (rhs.size() == 3) {
				// a concatenation used inside a replication is not reported
				if (!(rhs.get(1) instanceof RfHidImplicit)) {
					return true;
				}

				RfHidImplicit imp = (RfHidImplicit) rhs.get(1);

				// The middle value must be the implicit marking a concatenation replication, and
				// the first value must itself be a concatenation; that inner concatenation is the
				// one removed.
				if (imp.getType() != IHidImplicitConstants.ImplicitType.CONCATENATION_REPLICATION.id) {
					return true;
				}

				if (!(rhs.get(0) instanceof RfHidOperator)) {
					return true;
				}

				RfHidOperator op = (RfHidOperator) rhs.get(0);

				if (!op.isVLOGConcatenation(true)) {
					return true;
				}

				// Removal only undoes an entry already recorded for this path; when nothing has
				// been recorded for the path, the method returns without any change.
				Map<HidOccurrence, RfHidOperator> paths = singleElementOps.get(path);
				if (paths == null) {
					return true;
				}

				paths.remove(op.getOccurrence());
				singleElementOps.put(path, paths);
			}

			return true;
		}

		@Override
		public boolean visit(IHidObject hid) {
			return trackSingleElementConcat((RfHidOperator) hid);
		}

	}

	// Marks concat's first right-hand value, when it is a concatenation, as exempt if the value
	// concat delivers into is list-typed. The target is chosen in one of three ways: the enclosing
	// function for a return statement, the declared variable (taken from the resolved type) for a
	// declaration with assignment, and otherwise concat's left-hand value. For x = {1}, where x's
	// associated type is an RfListType, the occurrence of {1} is added under this path.
	private void recordListConcatenation(RfHidOperator concat, RfNamedElement element, ParserPath path) {
		IHidObject opRight = concat.getFirstRHValue();

		if (opRight == null || !(opRight instanceof RfHidOperator)) {
			return;
		}

		if (!(opRight instanceof RfHidOperator)) {
			return;
		}

		RfHidOperator op = (RfHidOperator) opRight;

		if (!op.isVLOGConcatenation(true)) {
			return;
		}

		IHidObject value;
		// The enclosing RfFunction of the holder's scope is the target, so a function with a list
		// type exempts its returned concatenation. The HidOccurrence copies concat's offset,
		// virtual offset and line for the created hid.
		if (concat.isReturnStatement()) {

			RfFunction scope = element.getEnclosingScope(RfFunction.class);
			HidOccurrence occurrence = new HidOccurrence(concat.getOccurrence().getOffset(),
					concat.getOccurrence().getVirtualOffset(), concat.getOccurrence().getLine(), 0L, null);
			value = STransformer.makeStandInHid(scope.getName(), scope, occurrence, 0L);
		} else if (concat.hasOccurrence(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER)) {
			ISDataAbstract data = concat.getOperatorResolvedType();
			if (data == null) {
				return;
			}

			if (!(data instanceof SDataVariable)) {
				return;
			}

			IRfNamedElement var = ((SDataVariable) data).getVariable();
			if (var == null) {
				return;
			}

			HidOccurrence occurrence = new HidOccurrence(concat.getOccurrence().getOffset(),
					concat.getOccurrence().getVirtualOffset(), concat.getOccurrence().getLine(), 0L, null);
			value = STransformer.makeStandInHid(var.getName(), var, occurrence, 0L);
		} else {
			value = concat.getLHValue();
		}

		// Only an RfHid has an element to test, and that element must be an RfAssociatedType
		// before its associated type can be read.
		if (!(value instanceof RfHid)) {
			return;
		}

		IRfNamedElement resElement = ((RfHid) value).getElement();

		if (!(resElement instanceof RfAssociatedType)) {
			return;
		}

		if (((RfAssociatedType) resElement).getAssociatedType() instanceof RfListType) {
			// putIfAbsent creates the set on first use, so the add below always has a set to add
			// to.
			listOccurrences.putIfAbsent(path, new HashSet<>());
			listOccurrences.get(path).add(op.getOccurrence());
		}
	}

	// Waiver lookup for this check at a parser path; all three visitors use it to skip waived
	// paths.
	public boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	@Override
	public void unregisterCache() {
		// Drops both per-path maps after the base class releases its cache.
		super.unregisterCache();
		singleElementOps.clear();
		listOccurrences.clear();
	}
}
