/*
 * Reports, for each class returned by getAllNonXVMClasses, signal reads and event controls that
 * bypass a clocking block declared in the signal's enclosing module, interface, checker or
 * program. runCheck walks each class's hid tree twice, with a fresh visitor pair per class.
 * LocalHidVisitor reports direct field accesses as it visits. LocalHidOperatorVisitor only
 * collects event-control operators, grouped by parser path. runCheck then compares each collected
 * operator with every clocking block's clocking event, using isEquivalentAssignment,
 * isSameOperator and isSameSignal, and raises at most one hit per operator.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Checks that classes access signals and event controls through clocking blocks
 */
@CheckVersion("18.1.42")
@CheckID("SVTB.7.35")
@CheckName("SVTB.7.35")
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.SIGNAL, RuleLabel.CLOCKING_BLOCK, RuleLabel.VERIFICATION})
@CheckTitle("Class access to signals must be done through clocking blocks")
@CheckDescription("Class access to signals that are part of clocking blocks must be done through those clocking blocks.\n"
		+ "Example:\n"
		+ "clocking cb @(posedge clk);\n"
        + "    output outsig;\n"
        + "    input insig;\n"
        + "endclocking\n"
        + "\n"
        + "@(cb) // ALLOWED\n"
        + "@(posedge clk) // NOT ALLOWED\n"
        + "cb.outsig // ALLOWED\n"
        + "outsig // NOT ALLOWED\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_7_35  extends OVMComplianceCheck {

	// Optional boolean check parameter, false by default. When true, both visitors skip any hid or
	// operator whose holder scope has an enclosing covergroup.
	@CheckParameter(name = "skipCovergroups", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false",
	        description = "When true class access to signals is allowed from covergroups.")
	private boolean skipCovergroups;
	
	public Check_SVTB_7_35(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Scope types that own signals. A field with none of these as an enclosing scope, such as a
	// class member, is never treated as a signal by this check.
	private static final Set<Class<? extends RfNamedElement>> m_scopeClasses = new HashSet<Class<? extends RfNamedElement>>(Arrays.asList(RfModule.class, RfInterface.class, RfChecker.class, RfProgram.class));

	/**
	 * Visitor for getting Hid access usages inside classes
	 */
	class LocalHidVisitor extends RfHidVisitor {
		
		/**
		 * Visit a Hid object and check if an access to RfField (signal) is direct, without passing through a clocking block
		 * 
		 * @param hid the visited hid
		 * 
		 * @return false if no more visiting is needed
		 */
		public boolean checkSignalAccess(RfHid hid) {
			// holder and parserPath are not declared in this class; they are inherited from
			// RfHidVisitor and describe the item currently being visited.
			IHidHolder h = holder;
			if(h instanceof HidHolder) {
				IRfNamedElement scope = ((HidHolder)h).getScope();
				if(skipCovergroups && scope.getEnclosingScope(RfCovergroup.class) != null)
					return true;
			}
			IRfNamedElement element = hid.getElement();

			// Only fields can be signals, so hids resolving to anything else are ignored, and
			// visiting continues because the method returns true.
			if (!(element instanceof RfField))
				return true;

			// Only hids that have a parent hid are examined. A parent that resolves to a clocking
			// block means the access already goes through that block and is accepted.
			if (hid.getParentHid() != null && !(hid.getParentHid().getElement() instanceof RfClockingBlock))
			{
				String name = element.getName();
				// The field's owning module, interface, checker or program supplies the clocking
				// blocks to compare against. Without such an owner, the field is not a signal
				// here.
				IRfScopeElement root = element.getEnclosingScope(m_scopeClasses);

				if (root == null)
					return true;

				List<RfClockingBlock> clockingBlocks = ((RfNamedElement) root).getClockingBlocksWithPrefix("", 2, 1);
				if (clockingBlocks == null || clockingBlocks.isEmpty())
					return true;

				for (RfClockingBlock block : clockingBlocks)
				{
					// Declaration assignments inside the block are the clocking items written with
					// an explicit expression; they let a clocking signal name stand for a
					// differently named signal.
					List<IHidOperator> assignments = block.getHidOperators(new HidOperatorQualifier[] {HidOperatorQualifier.IS_DECLARATION_ASSIGN}, true, false);
					Set<String> signalNamesToRemove = new HashSet<String>();
					// The set starts with the block's own signal names and is rewritten below, so
					// that it holds the real names of the signals the block samples or drives.
					signalNamesToRemove.addAll(block.getSignalNames());

					Map<String, String> map = new HashMap<String, String>();
					for (IHidOperator operator : assignments) {
						if (!(operator instanceof RfHidOperator))
							continue;

						IHidObject lhsValue = operator.getLHValue();
						if (!(lhsValue instanceof RfHidImplicit))
							continue;

						String lhsName = ((RfHidImplicit) lhsValue).getName();
						// An assignment counts only when its left side is an implicit name that is
						// one of this block's signals; other declaration assignments leave the set
						// unchanged.
						if (lhsName != null && !lhsName.isEmpty() && signalNamesToRemove.contains(lhsName))
						{
							Set<IHid> rhsHids = operator.getRHHids(EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));

							// Only a single-hid right side is mapped. An expression made of
							// several hids has no one signal to rename to, so its clocking name
							// stays in the set.
							if (rhsHids.size() != 1)
								continue;

							IHid rhsHid = rhsHids.iterator().next();
							if (!(rhsHid instanceof RfHid))
								continue;

							String rhsBaseName = rhsHid.getName();
							if (rhsBaseName != null && !rhsBaseName.isEmpty())
							{
								// Example: if clocking item a is assigned from signal x, the set
								// loses a and gains x, and map records x to a. A direct access to
								// x is then reported with the block's name and a.
								signalNamesToRemove.remove(lhsName);
								signalNamesToRemove.add(rhsBaseName);
								map.put(rhsBaseName, lhsName);
							}
						}
					}

					// The first block that covers the accessed name produces the hit, and the
					// return stops the search, so one access yields at most one hit.
					if (signalNamesToRemove.contains(name))
					{
						String clockingSignalName = map.get(name);
						if (clockingSignalName == null)
							clockingSignalName = name;

						// The hit is still recorded when isWaived is true; the flag tells the
						// caller it was pre-waived.
						boolean isWaived = LintUtils.isInReparseContext(project.getLibraryKind() == 2, hid.getOccurrence().getReparseInfo());

						addHit(parserPath, hid.getOccurrence(), "Signal '" + name + "' is used instead of the clocking block signal '" + block.getName() + "." + clockingSignalName + "'!", isWaived);
						return true;
					}
				}
			}

			return true;
		}

		@Override
		public boolean visit(IHidObject obj) {
			// The cast assumes the visitor is only handed RfHid objects, as the inherited visitor
			// type dictates.
			return checkSignalAccess((RfHid)obj);
		}
	}
	
	/**
	 * Visitor for getting all HidOperators using event control. Keeps the operators grouped by the parserPath
	 */
	public class LocalHidOperatorVisitor implements IHidVisitor {
		/**
		 * Written by setParserPath before visiting. It is the key under which operators found
		 * afterwards are stored.
		 */
		ParserPath m_parserPath;
		/**
		 * One list per parser path. runCheck reports each hit against the path its operator came
		 * from.
		 */
		private Map<ParserPath, List<RfHidOperator>> m_operatorsByPath = new HashMap<ParserPath, List<RfHidOperator>>();
		private IRfNamedElement scope;

		@Override
		public void setParserPath(ParserPath parserPath) {
			m_parserPath = parserPath;
		}

		@Override
		public void setHolder(IHidHolder h) {
			// Non-HidHolder holders leave the scope from the previous call unchanged.
			if(h instanceof HidHolder)
				scope = ((HidHolder)h).getScope();
		}

		public boolean collectOperator(RfHidOperator operator)
		{
			// Same covergroup filter as LocalHidVisitor, but it is based on the scope cached by
			// setHolder.
			if(skipCovergroups && scope.getEnclosingScope(RfCovergroup.class) != null)
				return true;
			// check if operator uses event control qualifier
			if (!operator.hasQualifier(HidQualifierCache.IS_EVENT_CONTROL_QUALIFIER))
				return true;
			
			// get left hand side of operator
			IHidObject lhs = operator.getLHValue();
			
			// For a repeat operator, its first right-hand value stands in for the left side. That
			// value is used only to decide whether the operator has an event expression at all.
			if (HidUtils.isOperator(lhs) && ((IHidOperator) lhs).isRepeat())
				lhs = ((IHidOperator) lhs).getFirstRHValue();

			// if no left hand side is found, continue searching for operators
			if (lhs == null)
				return true;
			
			// The hids are taken from the operator itself, not from the unwrapped lhs, and
			// implicit names are left out.
			Set<IHid> lhsHids = operator.getLHHids(EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));
			if (lhsHids == null)
				return true;
			
			for (IHid lhsHidItem : lhsHids)
			{
				// ignore non HID signal
				if (!(lhsHidItem instanceof RfHid))
					continue;

				// ignore HID without element or that are clocking blocks
				IRfNamedElement element = lhsHidItem.getElement();
				if (element == null || element instanceof RfClockingBlock)
					continue;
				
				// ignore if item is inside a clocking block
				IHid parentHid = lhsHidItem.getParentHid();
				// Otherwise the hid names a plain signal outside any clocking block, which
				// qualifies the operator.
				if (parentHid != null && parentHid.getElement() instanceof RfClockingBlock)
					continue;
				
				// operator satisfies all conditions, add it to the found operators and continue the search for operators
				List<RfHidOperator> foundOperators = m_operatorsByPath.get(m_parserPath);
				// The list is created on the first operator found for a path and then put back
				// under that path.
				if (foundOperators == null)
				{
					foundOperators = new ArrayList<RfHidOperator>();
				}
				foundOperators.add(operator);
				m_operatorsByPath.put(m_parserPath, foundOperators);
				
				// Returning after the first qualifying hid adds each operator at most once, even
				// when several of its hids qualify.
				return true;
			}

			return true;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		public Map<ParserPath, List<RfHidOperator>> getOperatorsByPath() {
			return m_operatorsByPath;
		}

		@Override
		public boolean visit(IHidObject obj) {
			return collectOperator((RfHidOperator) obj);
		}
	}
	
	@Override
	public void runCheck() {
		// Only RfClass elements are checked; other elements in this list are skipped below.
		List<RfNamedElement> includedClasses = project.getAllNonXVMClasses();
		for (RfNamedElement includedElement : includedClasses)
		{
			if (includedElement instanceof RfClass)
			{
				// Classes in files waived as a whole for this check are skipped before any
				// visiting.
				if (isExcludedFile(includedElement.getFile())) {
					continue;
				}
				
				checkTimeout();
				LocalHidVisitor v1 = new LocalHidVisitor();
				// The first pass reports direct signal accesses immediately through addHit.
				includedElement.visitHidObject(project.getRfProject(), v1);

				LocalHidOperatorVisitor v2 = new LocalHidOperatorVisitor();
				// The second pass only gathers event-control operators; they are judged in the
				// loop below.
				includedElement.visitHidObject(project.getRfProject(), v2);
				
				for (Map.Entry<ParserPath, List<RfHidOperator>> entry : v2.getOperatorsByPath().entrySet())
				{
					ParserPath parserPath = entry.getKey();
					// check each event control operator
					entry: for (RfHidOperator operator : entry.getValue())
					{
						Set<IHid> lhsHids = operator.getLHHids(EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS));
						// Set when any field in the event expression has no owning module,
						// interface, checker or program. Such an operator reads a class member,
						// and the loop below skips it.
						boolean classAccess = false;
						Set<IRfScopeElement> scopes = new HashSet<IRfScopeElement>();
						
						for (IHid lhsHidItem : lhsHids)
						{
							IRfNamedElement element = lhsHidItem.getElement();
							
							if (!(element instanceof RfField))
								continue;
							
							IRfScopeElement root = element.getEnclosingScope(m_scopeClasses);
							if (root == null)
							{
								classAccess = true;
								break;
							}
							
							scopes.add(root);
						}
						
						// check if signals were accessed indirectly through a class signal, in which case skip it
						if (classAccess)
							continue;
						
						// verify that all signals belong to a single scope
						if (scopes.size() != 1)
							continue;
						
						// Exactly one owning scope is required, so that one scope's clocking
						// blocks can be consulted. An expression with no field, or with fields
						// from two modules, has zero or two scopes and is skipped.
						IRfScopeElement scope = scopes.iterator().next();
						if (!(scope instanceof RfNamedElement))
							continue;
						
						// get clocking blocks for the scope element
						List<RfClockingBlock> clockingBlocks = ((RfNamedElement) scope).getClockingBlocksWithPrefix("", 2, 1);
						if (clockingBlocks == null || clockingBlocks.isEmpty())
							continue;
						
						for (RfClockingBlock block : clockingBlocks)
						{
							// The block's clocking event is expected as exactly one operator; a
							// block yielding none or several is not compared.
							List<IHidOperator> eventControlOperators = block.getHidOperators(RfAssertExpect.CLOCKING_EVENT_QUALIFIERS, true, false);
							if (eventControlOperators == null || eventControlOperators.size() != 1)
								continue;
							
							IHidOperator ho = eventControlOperators.get(0);
							if (!(ho instanceof RfHidOperator))
								continue;

							// check if event control operator is equivalent to block event control
							if (!isEquivalentAssignment((RfHidOperator) ho, operator))
								continue;

							// The waiver flag uses the event-control operator's own occurrence,
							// not the clocking block's.
							boolean isWaived = LintUtils.isInReparseContext(project.getLibraryKind() == 2, operator.getOccurrence().getReparseInfo());
							
							addHit(parserPath, operator.getOccurrence(), "Event control '" + HidUtils.toNiceString(operator) + "' is used instead of clocking block '" + block.getName() + "'!", isWaived);
							// Jumps to the next collected operator, so a second equivalent
							// clocking block does not produce a duplicate hit.
							continue entry;

						}
					}
				}
			}
		}
	}

	/**
	 * Verify if 2 HID operators are equivalent.
	 * This was created to identify if a signal is accessed as @(x); instead of using @(cb)
	 * 
	 * For example: @(cb) and @(posedge x) are equivalent assuming posedge x is from @(posedge x) clocking event
	 * 
	 * @param ho1 the clocking block event operator
	 * @param ho2 the event control operator to compare
	 * @return true if the operators are equivalent
	 */
	private boolean isEquivalentAssignment(RfHidOperator ho1, RfHidOperator ho2)
	{
		// A left value that is a "," operator with exactly one right value is replaced by that
		// value. Both sides are unwrapped the same way, so an event list of one entry compares
		// equal to its sole entry.
		IHidObject value1 = ho1.getLHValue();
		if (value1 instanceof RfHidOperator && ((RfHidOperator) value1).getOperatorText().equals(","))
		{
			ListContainer<IHidObject> rhsValues = ((RfHidOperator) value1).getRHValues();
			if (rhsValues != null && rhsValues.size() == 1)
				value1 = rhsValues.get(0);
		}
		
		IHidObject value2 = ho2.getLHValue();
		if (value2 instanceof RfHidOperator && ((RfHidOperator) value2).getOperatorText().equals(","))
		{
			ListContainer<IHidObject> rhsValues = ((RfHidOperator) value2).getRHValues();
			if (rhsValues != null && rhsValues.size() == 1)
				value2 = rhsValues.get(0);
		}
		
		// Operators are compared structurally and plain hids as signals; any other combination,
		// including one operator and one hid, is not equivalent.
		if (value1 instanceof RfHidOperator && value2 instanceof RfHidOperator)
		{
			return isSameOperator((RfHidOperator) value1, (RfHidOperator) value2);
		}
		else if (value1 instanceof RfHid && value2 instanceof RfHid)
		{
			return isSameSignal((RfHid) value1, (RfHid) value2);
		}
		
		return false;
	}

	private boolean isSameSignal(RfHid hid1, RfHid hid2) {
		
		// Compares the resolved elements when both exist and falls back to hid names only when
		// neither resolves.
		IRfNamedElement e1 = hid1.getElement();
		IRfNamedElement e2 = hid2.getElement();
		
		// One resolved and one unresolved hid are never the same signal.
		if (e1 == null)
		{
			if (e2 == null)
			{
				return hid1.getName().equals(hid2.getName());
			}
			return false;
		}
		else if (e2 == null)
		{
			return false;
		}
		
		// Both the name and the owning scope must match. Example: clk in module A and clk in
		// module B share a name but differ in scope, so the result is false.
		if (!e1.getName().equals(e2.getName()))
			return false;
		
		if (!e1.getEnclosingScope(m_scopeClasses).equals(e2.getEnclosingScope(m_scopeClasses)))
			return false;
		
		return true;
	}

	/**
	 * Determines if two operators are equivalent by comparing their type, text,
	 * LH value and RH values
	 * 
	 * @param op1 the first operator
	 * @param op2 the second operator
	 * 
	 * @return true if the operators are identical
	 */
	private boolean isSameOperator(RfHidOperator op1, RfHidOperator op2) {
		// verify operator type
		if (op1.getOperatorType() != op2.getOperatorType())
			return false;
		
		// verify operator text
		if (!op1.getOperatorText().equals(op2.getOperatorText()))
			return false;
		
		// verify LHS
		IHidObject v1LHS = op1.getLHValue();
		IHidObject v2LHS = op2.getLHValue();
		
		// Left values must both be present or both be absent. Two absent left values pass this
		// stage and go on to the right-value comparison.
		if (v1LHS != null && v2LHS == null)
			return false;
		else if (v1LHS == null && v2LHS != null)
			return false;
		else if (v1LHS instanceof RfHidOperator && v2LHS instanceof RfHidOperator)
		{
			if (!isSameOperator((RfHidOperator) v1LHS, (RfHidOperator) v2LHS))
				return false;
		}
		else if (v1LHS instanceof RfHid && v2LHS instanceof RfHid)
		{
			if (!isSameSignal((RfHid) v1LHS, (RfHid) v2LHS))
				return false;
		}
		else if (v1LHS instanceof RfHidImplicit && v2LHS instanceof RfHidImplicit)
		{
			String name1 = ((RfHidImplicit) v1LHS).getName();
			String name2 = ((RfHidImplicit) v2LHS).getName();

			// Implicit names are compared only when both are known; a missing name counts as a
			// match.
			if (name1 != null && name2 != null && !name1.equals(name2))
				return false;
		}
		else if (v1LHS instanceof RfHidAccess && v2LHS instanceof RfHidAccess)
		{
			// For two accesses, only their parent hids' resolved elements are compared. A missing
			// parent or element on either side is treated as matching.
			Hid parent1 = ((HidAccess) v1LHS).getParentHid();
			Hid parent2 = ((HidAccess) v2LHS).getParentHid();

			if (parent1 != null && parent2 != null)
			{
				IRfNamedElement element1 = parent1.getElement();
				IRfNamedElement element2 = parent2.getElement();

				if (element1 != null && element2 != null && !element1.equals(element2))
					return false;
			}
		}
		else if(v1LHS != null && v2LHS != null)
			return false;
		
		// verify RHS
		ListContainer<IHidObject> rhs1 = op1.getRHValues();
		ListContainer<IHidObject> rhs2 = op2.getRHValues();
		
		// Right values follow the same presence rule as the left: both lists must exist or both
		// must be missing.
		if (rhs1 != null && rhs2 == null)
			return false;
		else if (rhs1 == null && rhs2 != null)
			return false;
		else if (rhs1 != null && rhs2 != null)
		{
			// Values are compared pairwise by position, so the same operands in a different order
			// do not match.
			if (rhs1.size() != rhs2.size())
				return false;
			
			for (int i = 0; i < rhs1.size(); i++)
			{
				IHidObject v1RHS = rhs1.get(i);
				IHidObject v2RHS = rhs2.get(i);

				if (v1RHS instanceof RfHidOperator && v2RHS instanceof RfHidOperator)
				{
					if (!isSameOperator((RfHidOperator) v1RHS, (RfHidOperator) v2RHS))
						return false;
				}
				else if (v1RHS instanceof RfHid && v2RHS instanceof RfHid)
				{
					if (!isSameSignal((RfHid) v1RHS, (RfHid) v2RHS))
						return false;
				}
				else if (v1RHS instanceof RfHidImplicit && v2RHS instanceof RfHidImplicit)
				{
					String name1 = ((RfHidImplicit) v1RHS).getName();
					String name2 = ((RfHidImplicit) v2RHS).getName();

					if (name1 != null && name2 != null && !name1.equals(name2))
						return false;
				}
				else if (v1RHS instanceof RfHidAccess && v2RHS instanceof RfHidAccess)
				{
					Hid parent1 = ((HidAccess) v1RHS).getParentHid();
					Hid parent2 = ((HidAccess) v2RHS).getParentHid();

					// As with the left value, an access whose parent or element cannot be resolved
					// is accepted as matching rather than rejected.
					if (parent1 == null || parent2 == null)
						continue;

					IRfNamedElement element1 = parent1.getElement();
					IRfNamedElement element2 = parent2.getElement();

					if (element1 == null || element2 == null)
						continue;

					if (!element1.equals(element2))
						return false;

				}
				else
				{
					// Unlike the left value, any mismatch of kinds here fails, including a pair of
					// nulls.
					return false;
				}
			}
		}
		
		// Reached only when type, text, left value and every right value have passed.
		return true;
	}
	
	/**
	 * Check if file is excluded
	 * 
	 * @param file
	 * 
	 * @return true if excluded
	 */
	private boolean isExcludedFile(RfFileDef file) {
		// A class with no file definition is never treated as excluded.
		if (file == null) {
			return false;
		}
		// Waivers are looked up by the file's parser path and this check, so a waiver for another
		// check does not exclude the file.
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
