/*
 * Flags for loops whose index variable is too narrow to reach the literal bound in its < or <=
 * condition, which would keep the loop from ending. runCheck walks the project's action blocks and
 * keeps only for loops whose single loop condition compares a field against a numeric literal.
 * Fields with an enclosing module are recorded in indexByModule and judged later by onElement,
 * once per elaborated instance and with that instance's parameter values. Their messages build up
 * in shared context objects, and the failing ones gather in pendingContexts. Other fields are
 * sized right away with no parameter values and reported at once.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTNumber;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("22.1.7") // the version where this check was implemented
@CheckID("R.1136") // the ID of the rule 
@CheckName("R.1136") // the entry name in the OVM Compliance Checker report
@CheckLabel(labels = {RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.LOOP, RuleLabel.FOR, RuleLabel.FUNCTIONAL, RuleLabel.WIDTH_MISMATCH})
@CheckTitle("For-loop variable should be able to hold the loop threshold")
@CheckDescription("For-loop iteration variable width should not be smaller than for-loop variable data type threshold.\n\n" +
		"Example:\n" +
		"reg[3:0] i;\n" +
		"for (i=0; i<=15; i++) // not allowed - this will lead to infinite loop\n\n" +
		"Check supports pre-waiving.")
public class Check_R_1136 extends OVMComplianceCheck {

	// Contexts to re-evaluate per elaborated instance, keyed by the module that encloses the index
	// field; filled in runCheck, read in onElement, cleared in unregisterCache.
	private Map<RfModule, Set<IndexElementWithContext>> indexByModule;
	// Contexts that failed for at least one instance; runCheck reports one hit per entry, using
	// the message accumulated in it.
	private Set<IndexElementWithContext> pendingContexts;

	// Header for per-instance hits, with instance locations appended after it; the doubled single
	// quotes print a literal quote under MessageFormat.
	private static final String instanceMessage = "For-loop iteration variable ''{0}'' width is smaller than the loop threshold {1} for instance:";
	private static final String widthMessage = "For-loop iteration variable ''{0}'' width is smaller than the loop threshold {1}!";

	// One recorded loop: its block, the index hid, the literal bound and whether the comparison is
	// <=. No equals or hashCode is overridden, so sets of these compare by identity and every
	// recorded loop stays a separate entry.
	private static class IndexElementWithContext {
		private RfActionBlock block;
		private RfHid hid;
		private long threshold;
		private boolean inclusive;
		/**
		 * Built up across instances in onElement; stays empty until the first failing instance.
		 */
		private StringBuilder message;

		public IndexElementWithContext(RfActionBlock block, RfHid hid, long threshold, boolean inclusive) {
			this.block = block;
			this.hid = hid;
			this.threshold = threshold;
			this.inclusive = inclusive;
			this.message = new StringBuilder();
		}

		public RfActionBlock getBlock() {
			return block;
		}

		public RfHid getHid() {
			return hid;
		}

		public long getThreshold() {
			return threshold;
		}

		public boolean isInclusive() {
			return inclusive;
		}

		public void appendMessage(String text) {
			message.append(text);
		}
		public boolean isMessageEmpty() {
			if (message.length() == 0)
				return true;

			return false;
		}

		public String getMessage() {
			return message.toString();
		}
	}


	public Check_R_1136(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		indexByModule = new HashMap<RfModule, Set<IndexElementWithContext>>();
		pendingContexts = new HashSet<IndexElementWithContext>();
	}

	@Override
	public void runCheck() {
		ELManager elManager = project.getRfProject().getELManager();

		for (RfActionBlock block : project.getRfProject().getAllActionBlocks()) {
			if (project.getProjectWaivers().isPathWaived(block.getDeclaration().getParserPath(), this))
				continue;
			
			checkTimeout();

			if (!block.isFor())
				continue;

			// Only a block with exactly one loop-expression operator is checked; the comparison is
			// read as that operator's left operand.
			List<IHidOperator> loops = block.getHidOperators(new HidOperatorQualifier[] { HidOperatorQualifier.IS_LOOP_EXPRESSION }, true, false);
			if ((loops == null) || (loops.size() != 1))
				continue;

			IHidOperator condition = loops.get(0);
			if (!(condition instanceof RfHidOperator))
				continue;
			if (!(condition.getLHValue() instanceof RfHidOperator))
				continue;

			RfHidOperator lhOperator = (RfHidOperator) condition.getLHValue();
			if (!lhOperator.isLessEqual() && !lhOperator.isLessThan())
				continue;

			// getRhsNumber returns -1 when the right side is not a parseable literal, so a literal
			// bound of -1 is skipped as well.
			long threshold = getRhsNumber(lhOperator);
			if (threshold == -1)
				continue;

			IHidObject hid = lhOperator.getLHValue();
			if (! (hid instanceof RfHid))
				continue;

			IRfNamedElement element = ((RfHid) hid).getElement();
			if (! (element instanceof RfField))
				continue;
			
			// A module-scoped field may depend on parameters, so its width is not computed here
			// but per instance in onElement.
			RfModule module = element.getEnclosingScope(RfModule.class);
			if (module != null) {
				if (!indexByModule.containsKey(module))
					indexByModule.put(module, new HashSet<IndexElementWithContext>());

				Set<IndexElementWithContext> currentSet = indexByModule.get(module);
				// The bound is stored with inclusive set for <=, so onElement can apply the same
				// test later.
				currentSet.add(new IndexElementWithContext(block, (RfHid) hid, threshold, lhOperator.isLessEqual()));
				indexByModule.put(module, currentSet);

				continue;
			}

			// Sizes the field with no parameter values, evaluated in the field's enclosing scope.
			ELParamValueScope scope = ELUtils.evaluateHidObjectForSize(hid,
					ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator((IRfNamedElement) element.getEnclosingScope(), null, elManager),
					element, ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, element, null, true, elManager));
			
      if (ELUtils.isEmptyScope(scope))
        continue;

			DVTNumber number = scope.getNumber();

			if (DVTNumber.isNullOrUndefined(number))
				continue;

			int width = number.width();
			// Widths of 63 and up are skipped: 1L << 63 is negative, and 1L << 64 yields 1 because
			// Java masks the shift count.
			if (width >= 63)
				continue;

			// Largest unsigned value the width can hold, e.g. width 4 gives (1 << 4) - 1 = 15.
			long maxWidth = (1L << width) - 1L;
			boolean inclusive =  lhOperator.isLessEqual();

			// For reg[3:0] i (max 15): i <= 15 fails since 15 >= 15, as i wraps to 0 before the
			// test turns false; i < 16 fails since 16 > 15; i < 15 passes.
			if ((inclusive && (threshold >= maxWidth)) || (!inclusive && (threshold > maxWidth))) {
				addHit(block, MessageFormat.format(widthMessage, ((RfNamedElement) element).getName(), Long.valueOf(threshold)));
			}
		}
		
		// Runs after the loop, once indexByModule holds every module-scoped loop.
		onElement();
		
		// Each pending context gives one hit that carries all failing instances gathered in its
		// message.
		if (pendingContexts != null && !pendingContexts.isEmpty()) {
			for (IndexElementWithContext i : pendingContexts) {
				addHit(i.getBlock(), i.getMessage());
			}
		} else
			return;
	}

  // Visits every instance in the elaboration memory; for instances of a recorded module it
  // re-sizes each stored index field with that instance's parameter values and path, then repeats
  // the bound test from runCheck. Returns without work when there is no EL manager, no memory or
  // nothing recorded.
  @SuppressWarnings("unchecked")
  private void onElement() {
		ELManager  elManager = project.getRfProject().getELManager();
    if (elManager == null)
      return;

    IELMemory memory = elManager.getMemory();
    if (memory == null)
      return;

    final Set<RfModule> keys = indexByModule.keySet();
    if ((keys == null) || (keys.isEmpty()))
      return;

    memory.visitAll(new IELMemory.IELMemoryVisitor() {
			@Override
			public boolean visitInstance(ElementPath path, ELInstance i) {
				// Instances whose element is not a recorded module are passed over; the visitor
				// returns true on every path.
				IRfNamedElement element = i.getNamedElement(false);
				if (!keys.contains(element))
					return true;

				ELParamValues values = i.getParamValues();
				for (IndexElementWithContext context : indexByModule.get(element)) {
					RfHid hid = context.getHid();
					IRfNamedElement hidElement = hid.getElement();

					ELParamValueScope scope = ELUtils.evaluateHidObjectForSize(hid,
							values.createHidEvaluator(element, path, elManager), hidElement,
							ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, hidElement, path, true, elManager));
		      
          if (ELUtils.isEmptyScope(scope))
            continue;
          
					DVTNumber number = scope.getNumber();

          if (DVTNumber.isNullOrUndefined(number))
            continue;
          
					int width = number.width();
					if (width >= 63)
						continue;

					long maxWidth = (1L << width) - 1L;
					boolean inclusive = context.isInclusive();
					long threshold = context.getThreshold();

					if ((inclusive && (threshold >= maxWidth)) || (!inclusive && (threshold > maxWidth))) {
						// For a DummyInstance only the plain width message is appended; otherwise
						// the header is written once, and each failing instance adds a line with
						// its name, passed to appendLocation.
						if (i.getElement() instanceof DummyInstance) {
							context.appendMessage(MessageFormat.format(widthMessage, ((RfNamedElement) hidElement).getName(), Long.valueOf(threshold)));
						} else {
							if (context.isMessageEmpty()) {
								context.appendMessage(MessageFormat.format(instanceMessage, ((RfNamedElement) hidElement).getName(), Long.valueOf(threshold)));
								context.appendMessage(appendLocation((RfNamedElement) i.getElement(), "\n" + ((RfNamedElement) i.getElement()).getName() + " "));
							} else
								context.appendMessage(appendLocation((RfNamedElement) i.getElement(), "\n" + ((RfNamedElement) i.getElement()).getName() + " "));
						}

						// A context enters pendingContexts once, however many instances fail.
						if (!pendingContexts.contains(context))
							pendingContexts.add(context);
					}
				}

				return true;
			}
		});
  }

	// Returns the comparison's right operand as a long when it is an implicit hid that parses to a
	// number, otherwise -1.
	private long getRhsNumber(RfHidOperator operator) {
		ListContainer<IHidObject> rhValues = operator.getRHValues();
		if (!(rhValues instanceof RfHidImplicit))
			return -1;

		Number value = ((RfHidImplicit) rhValues).parseNumberValue();
		if (value == null)
			return -1;

		return value.longValue();
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();

		// Clears the state built by runCheck so a later run starts from empty collections.
		indexByModule.clear();
		pendingContexts.clear();
	}
}
