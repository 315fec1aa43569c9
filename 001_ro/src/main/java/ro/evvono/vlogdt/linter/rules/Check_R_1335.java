/*
 * Reports functions and tasks that leave right away through a return inside an if whose condition
 * refers to one of the method's own arguments. runCheck gathers the non-predefined methods that
 * have arguments and runs ConditionalStatementVisitor over each method's HIDs. That visitor stores
 * the open-boundary offset of the first such condition in exitOffsets. FirstStatementVisitor then
 * clears the shared firstStatementOnly flag if any HID in the method starts before that offset,
 * and a hit is added when the flag stays set. exitOffsets keeps its entries across methods and
 * runs until unregisterCache clears it.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Check that methods do not exit on their first statement making decisions based on arguments
 * 
 */
@CheckVersion("24.1.19")
@CheckID("R.1335")
@CheckName("R.1335")
@CheckLabel(labels = { RuleLabel.METHOD, RuleLabel.CONDITIONAL, RuleLabel.PERFORMANCE })
@CheckTitle("Do not call a method unconditionally then check within the method whether to do anything")
@CheckDescription("" + 
		"This rule checks that there are no methods that exit on the first statement based on the value of a parameter.\n" + 
		"Instead have a conditional statement in the calling code to decide whether or not to call the function or task. Simply calling a function or task incurs a cost due to stack.\n" + 
		"\n" + 
		"Example:\n" + 
		"\n" + 
		"function foo(int arg)\n" + 
		"  if (arg == 1) return 0;  // not allowed\n" + 
		"endfunction\n" + 
		"\n" + 
		"if (var != 1)\n" + 
		"  foo(var);  // allowed\n" + 
		"\n" + 
		"Check supports pre-waiving." 
		)
public class Check_R_1335 extends OVMComplianceCheck {

	public Check_R_1335(OVMProject project, OVMComplianceCategory categ) {
		super(project, categ);
	}

	// Rebuilt on each runCheck, with functions first and tasks appended after them.
	List<RfNamedElement> elements; 
	
	private class FirstStatementVisitor implements IHidVisitor {
		/**
		 * This is the offset of the guarding condition's opening boundary. Any RfHid that starts
		 * before it means some code comes before the return guard.
		 */
		int offset;

		public FirstStatementVisitor(Integer offset) {
			this.offset = offset;
			// This resets the outer check's flag, not a visitor field, so each method's second
			// pass starts from true.
			firstStatementOnly = true;
		}

		/**
		 * After the flag has been cleared, this returns false. The HID that clears it still
		 * returns true. For example, with offset 40, a HID at 12 clears the flag and returns true,
		 * and the next HID gets false.
		 */
		public boolean checkOffset(RfHid h) {
			if (!firstStatementOnly)
				return false;
			if (h.getOffset() < offset)
				firstStatementOnly = false;
			return true;
		}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		@Override
		public boolean visit(IHidObject h) {
			return checkOffset((RfHid)h);
		}
	}

	private class ConditionalStatementVisitor implements IHidVisitor {

		RfFunction function;
		List<? extends IRfFieldElement> arguments;
		/**
		 * setHolder updates this value; visitReturn reads it to learn whether the current return
		 * sits directly in an if action block.
		 */
		private RfNamedElement scope;
		private boolean found;

		public ConditionalStatementVisitor(RfFunction function, List<? extends IRfFieldElement> arguments) {
			this.function = function;
			this.arguments = arguments;
			found = false;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			scope = (RfNamedElement)((RfHidHolder) holder).getScope();
		}

		/**
		 * Once a guard has been recorded, every later operator returns false. A condition that is
		 * not an operator expression returns true without recording anything.
		 */
		public boolean visitReturn(RfHidOperator h) {
			if (found)
				return false;
			if (h.getOperatorText().equals("return")) {
				if (scope instanceof RfActionBlock && ((RfActionBlock)scope).isIf()) {
					IHidObject exp = ((RfActionBlock)scope).getConditionalBlockExpression(); 
					if (!(exp instanceof RfHidOperator))
						return true;
					// Flattening leaves out implicit literals and select objects, and the elements
					// the remaining HIDs refer to are collected into a set. For if (arg == 1)
					// return 0; the set holds arg, which matches an argument, so the condition's
					// open boundary is stored for the function.
					Set<IRfNamedElement> operands = HidUtils.flattenToHids(exp, HidFlatteningOption.IMPLICITS_AND_SELECT_OBJECTS_EXCLUDED).stream().map(hid -> hid.getElement()).collect(Collectors.toSet());
					for (IRfFieldElement fe: arguments) {
						if (operands.contains(fe)) {
							found = true;
							exitOffsets.put(function, ((RfHidOperator)exp).getOpenBoundary());
							return false;
						}
					}
				}
			}
			return true;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject h) {
			return visitReturn((RfHidOperator)h);
		}

	}

	// This map is keyed by function. It is only cleared in unregisterCache, so entries from
	// earlier methods and earlier runs stay until then.
	Map<RfFunction, Integer> exitOffsets = new HashMap<>();
	boolean firstStatementOnly;
	@Override
	public void runCheck() {
		// go through all methods declared
		elements = project.getAllFunctions().stream().filter(f-> ((RfFunction)f).getArguments().size() > 0 && !f.isPredefined()).collect(Collectors.toList());
		elements.addAll(project.getAllTasks().stream().filter(f-> ((RfFunction)f).getArguments().size() > 0 && !f.isPredefined()).collect(Collectors.toList()));
		for (RfNamedElement el: elements) {
			checkTimeout();
			// The waiver is checked on the parser path of the file that holds the method.
			if (isWaived(el.getFile().getParserPath()))
				continue;
			if (!(el instanceof RfFunction))
				continue;
			
			RfDefElement defel = ((RfFunction)el).getDeclaration();
			// Methods with no declaration, or whose declaration carries reparse info, are skipped
			// before either visitor runs.
			if (defel == null || defel.getReparseInfo() != null)
				continue;
			// visit HIDs and look for return inside if that has a referenced argument
			
			el.visitHidObject(null, new ConditionalStatementVisitor((RfFunction)el, ((RfFunction)el).getArguments()));

			// A method with no argument-guarded return has no entry here, so the second pass is
			// skipped for it.
			if (!exitOffsets.containsKey(el))
				continue;
			// if it has such a return then check if it is the first statement in the method
			el.visitHidObject(null, new FirstStatementVisitor(exitOffsets.get(el)));

			// The flag stays true only when no HID starts before the guard's open boundary. HIDs
			// inside the condition itself start after that boundary, so they do not clear the
			// flag.
			if (firstStatementOnly)
				// error if it is the first statement
				addHit(el, "Method '" + el.getFullName() + "' exits immediatelly, depending on argument value. Have the condition in the calling code!");
		}
	}
	
	private boolean isWaived(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived( parserPath, this);
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Clearing the map drops the recorded offsets, so they are not reused after the cache is
		// released.
		exitOffsets.clear();
	}
}
