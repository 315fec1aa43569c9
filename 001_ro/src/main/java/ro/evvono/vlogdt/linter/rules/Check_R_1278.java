/*
 * Reports start_item calls that come from `uvm_do or `uvm_do_with expansions inside sequence
 * classes, when the item passed in is a sequence item type that is not itself a sequence. runCheck
 * collects the subclasses of the project's sequence class and drops any whose declaration is
 * waived or that fail the isParentSpecializedWithout test. It then hands each local function of
 * the remaining classes to checkStartItemCalls. That method walks the function's hid objects and
 * adds one hit, at the hid's line, for each call that matches.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * Executing a sequence item from a virtual sequence is not allowed.<br>
 * Virtual sequencers do not have items associated with them, only sequences.
 *
 * <pre>
 * `uvm_do(req)                // not allowed
 * `uvm_do_on(req, sequencer)  // allowed
 * </pre>
 *
 * Check supports pre-waiving.
 *
 */
@CheckVersion("23.2.24")
@CheckID("R.1278")
@CheckName("R.1278")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.VIRTUAL_SEQUENCE, RuleLabel.SEQUENCE_ITEM, RuleLabel.VERIFICATION})
@CheckTitle("Do not execute sequence items from virtual sequences")
@CheckDescription(
		"Executing a sequence item from a virtual sequence is not allowed.\n"
	+ "Virtual sequencers do not have items associated with them, only sequences.\n"
	+ "\n"
	+ "Example:\n"
	+ "`uvm_do(req)                // not allowed\n"
	+ "`uvm_do_on(req, sequencer)  // allowed\n"
	+ "\n"
	+ "Check supports pre-waiving.")
public class Check_R_1278
	extends OVMComplianceCheck
{
	private static final String				DO_MACRO		= "`uvm_do";
	private static final String				DO_WITH_MACRO	= "`uvm_do_with";

	// These macro names carry a leading backtick, so they match only after checkStartItemCalls
	// adds one to the macro name it reads; `uvm_do_on is not in the set and is never flagged.
	private static final HashSet<String>	DO_MACROS		= new HashSet<>();
	static
	{
		DO_MACROS.add(DO_MACRO);
		DO_MACROS.add(DO_WITH_MACRO);
	}

	public Check_R_1278(OVMProject project, OVMComplianceCategory category)
	{
		super(project, category);
	}

	@Override
	public void runCheck()
	{
		if (project.sequenceItemClass == null || project.sequenceClass == null) return;
		
		// find all sequence definitions
		Set<RfClass> sequencesClasses = project.getAllXVMSubClasses(project.sequenceClass);
		if (!sequencesClasses.isEmpty())
		{
			for (RfClass clazz : sequencesClasses)
			{
				// A class without a declaration cannot be checked for waivers, so it is always
				// examined.
				if (clazz.getDeclaration() != null && isWaived(clazz.getDeclaration().getParserPath())) continue;

				checkTimeout();
				
				// Classes that do not pass this specialization test against the sequence and
				// sequence item classes are skipped, along with all of their functions.
				if (!(LintUtils.isParentSpecializedWithout(clazz, project.sequenceClass, project.sequenceItemClass))) continue;

				// check all functions for calls to start_item(item)
				List<RfFunction> functions = clazz.getLocalMembers(RfFunction.class);
				if (functions == null || functions.isEmpty()) continue;
				for (RfFunction function : functions)
				{
					checkStartItemCalls(clazz, function);
				}
			}
		}
	}

	private void checkStartItemCalls(RfClass rfClass, RfFunction function)
	{
		// The visitor returns true on every path, so the walk covers the whole function body.
		function.visitHidObject(null, new RfHidVisitor() {

			public boolean checkHid(RfHid rfHid)
			{
				if (!rfHid.isMethodCall(false)) return true;
				
				IReparseInfo reparseInfo = rfHid.getReparseInfo();
				// Only hids carrying reparse info of this concrete type have a macro stack to
				// inspect; calls written directly in source are ignored.
				if (!(reparseInfo instanceof ReparseInfo)) return true;
				
				// check that the item is created & executed through a `uvm_do
				ReparseInfo reparse = (ReparseInfo) reparseInfo;
				ReparseInfo.ReparseElement[] reparseStack = reparse.getReparseStack();
				// Only the first stack entry is read, and its name lacks the backtick; for a name
				// of "uvm_do", "`uvm_do" is built and matches the set.
				if (!DO_MACROS.contains("`" + reparseStack[0].getReparseMacroName())) return true;
				
				// at this point we have a `uvm_do call - from a virtual sequence
				IRfNamedElement element = rfHid.getElement();
				if (!(element instanceof RfFunction)) return true;
				
				// The start_item inside the macro expansion is the call that is checked, not the
				// macro invocation itself.
				if (!"start_item".equals(element.getName())) return true;
				
				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(rfHid);
				if (methodCalls == null) return true;
				for (MethodCall rfMethodCall : methodCalls)
				{
					if (rfMethodCall.argumentValuesMapRaw == null) continue;
					
					for (Map.Entry<IRfFieldElement, IHidObject> entry : rfMethodCall.argumentValuesMapRaw.entrySet())
					{
						IRfNamedElement method = entry.getKey();
						IHidObject value = entry.getValue();
						// Arguments other than the one named item are skipped until that argument
						// is found.
						if (!"item".equals(method.getName())) continue;
						
						// Each break ends the scan of this call's arguments once the item argument
						// has been seen, whether or not it produced a hit.
						if (!(value instanceof RfHid)) break;
						
						// found item argument
						IRfNamedElement element2 = ((RfHid) value).getElement();
						if (!(element2 instanceof RfAssociatedType)) break;
						
						RfAssociatedType itemType = (RfAssociatedType) element2;
						IRfAssociatedTypeElement typeElement = itemType;
						// The item's declared type is resolved to a class so that its ancestry can
						// be tested.
						RfNamedElement elem = LintUtils.resolveAssociatedElement(typeElement);
						if (!(elem instanceof RfClass)) break;
						
						RfClass itemClass = (RfClass) elem;
						
						if (!(LintUtils.hasAncestor(itemClass, project.sequenceItemClass))) break;
						// Item types that also derive from the sequence class are skipped, so only
						// items that are not sequences produce a hit.
						if (LintUtils.hasAncestor(itemClass, project.sequenceClass)) break;
						
						// at this point we do have a virtual sequence which accesses a sequence item
						addHit(
								parserPath, 
								rfHid.getLine(),
								"Sequence item '" + element2.getName() + "' started from virtual sequence '" + rfClass.getName() + "'!",
								null);

						break;
					}
				}
				return true;
			}

			@Override
			public boolean visit(IHidObject hidObject)
			{
				return checkHid((RfHid) hidObject);
			}
		});
	}

	// Reports whether the project's waivers exempt the given path from this check.
	private boolean isWaived(ParserPath path)
	{
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
