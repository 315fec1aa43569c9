/*
 * Reports functions and tasks that do not expand a configured macro, or that expand it only after
 * other code. runCheck returns at once when no macro is configured, resolves the optional base
 * class once, and then walks the project's functions, its tasks, or both, according to methodType.
 * Each method that is not waived goes to checkMacroCall. That method applies the skip patterns and
 * the base-class filters, then walks the method's hids with HidVisitor. It adds a hit when the
 * macro is missing or when another hid comes before it.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_R_1033;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("21.1.32")
@CheckID("R.1033")
@CheckName("R.1033")
@CheckLabel(labels = { RuleLabel.MACRO, RuleLabel.METHOD })
@CheckTitle("Call macro from specified method")
@CheckDescription("This rule checks that the `<macroName> is called at the beginning of the procedural code in all methods.\n"
		+ "\n"
		+ "Example:\n"
		+ "function void my_func();\n"
		+ "  int a;\n"
		+ "  `<macroName>  // allowed\n"
		+ "  a = a + 1;\n"
		+ "endfunction\n"
		+ "\n"
		+ "function void my_func2(); // not allowed\n"
		+ "  int a;\n"
		+ "  a = a + 1;\n"
		+ "endfunction\n"
		+ "\n"
		+ "Check supports pre-waiving.\n"
		+ "Check supports auto-correcting.")
@CheckAutofix(Autofix_R_1033.class)
public class Check_R_1033 extends OVMComplianceCheck
{
	@CheckParameter(type = CheckParameterType.STRING, name = "macroName", required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "The name of the macro that must be called in the specified methods")
	protected String macroName;
	
	@CheckParameter(type = CheckParameterType.STRING, name = "methodType", required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "One of function, task. If empty, both will be checked.")
	protected String methodType;
	
	@CheckParameter(type = CheckParameterType.STRING, name = "baseClass", required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Base class to check. If empty, all functions or tasks will be checked")
	protected String baseClass;
	
	@CheckParameter(type = CheckParameterType.CSL_STRING, name = "baseClassMethods", required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of method names from the base class to be checked. "
			+ "It's not used if tha baseClass is not specified. The base class and all the child implementations will be checked.")
	protected Set<String> baseClassMethods;
	
	@CheckParameter(type = CheckParameterType.CSL_REGEX, name = "skipMethods", required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of method full name patterns to be skipped.")
	protected Set<Pattern> skipMethodPatterns;
	
	// Set by runCheck before any method is checked; while it is null, checkMacroCall applies no
	// class or method-name filtering.
	private RfClass baseRfClass;
	
	// Records where the macro first shows up among a method's hids and where a non-macro hid was
	// seen, so the two positions can be compared after the walk.
	private static class HidVisitor extends RfHidVisitor
	{
		private String macroName;
		/**
		 * A value of -1 means no hid expanded from the macro has been seen yet; otherOffset uses
		 * -1 the same way.
		 */
		private int macroOffset;
		private int otherOffset;
		
		public HidVisitor(String macroName)
		{
			this.macroName = macroName;
			
			macroOffset = -1;
			otherOffset = -1;
		}

		/**
		 * Only the first hid whose last reparse macro name equals macroName sets macroOffset, and
		 * every other hid overwrites otherOffset. Example: a plain hid at 10 sets otherOffset to
		 * 10, then a macro hid at 20 sets macroOffset to 20, both are set and false is returned,
		 * and isMacroNotFirst sees 10 < 20. With the macro at 5 followed by a plain hid at 30, 30
		 * < 5 is false and the method passes.
		 */
		public boolean visitHid(RfHid hid)
		{
			IReparseInfo reparseInfo = hid.getReparseInfo();
			
			if(macroOffset == -1 && reparseInfo != null && macroName.equals(reparseInfo.getLastReparseMacroName())) {
				macroOffset = hid.getOffset();
			} else
				otherOffset = hid.getOffset();
			
			if(macroOffset != -1 && otherOffset != -1) {
				return false;
			}
			
			return true;
		}
		
		public boolean hasMacro()
		{
			if(macroOffset != -1) {
				return true;
			}
			
			return false;
		}
		
		/**
		 * When no macro was found, macroOffset is -1 and no non-negative otherOffset is below it,
		 * so this returns false; callers test hasMacro first to tell the two cases apart.
		 */
		public boolean isMacroNotFirst()
		{
			if(otherOffset != -1 && otherOffset < macroOffset) {
				return true;
			}
			
			return false;
		}
		
		@Override
		public boolean visit(IHidObject object)
		{
			// The cast requires that only RfHid objects are handed to this visitor.
			return visitHid((RfHid) object);
		}
	}
	
	public Check_R_1033(OVMProject project, OVMComplianceCategory defaultRuleCategory)
	{
		super(project, defaultRuleCategory);
	}

	@Override
	public void runCheck()
	{
		// An empty macro name turns the rule off entirely.
		if(macroName.isEmpty()) {
			return;
		}
		
		if(baseClass != null && !baseClass.isEmpty()) {
			// If this lookup yields null, checkMacroCall treats it the same as no base class and
			// checks every method.
			baseRfClass = project.getRfProject().getClass(baseClass, true);
		}
		
		// Only the exact strings "function" and "task" narrow the check; any other value,
		// including the empty default, checks both kinds.
		if(methodType.equals("function")) {
			onElement();
		} else if(methodType.equals("task")) {
			reportTimeouts();
		} else {
			onElement();
			reportTimeouts();
		}
	}
	
	private void onElement()
	{
		// Elements that are not RfFunction are ignored, and a method with no declaration cannot be
		// waived by path.
		for (RfNamedElement fctElement : project.getAllFunctions()) {
			if(!(fctElement instanceof RfFunction)) {
				continue;
			}
			
			RfFunction rfFunction = (RfFunction) fctElement;
			
			if(rfFunction.getDeclaration() != null && isExcludedPath(rfFunction.getDeclaration().getParserPath())) {
				continue;
			}
			
			checkMacroCall(rfFunction, "Function");
		}
	}
	
	private void reportTimeouts()
	{
		// Iterates the project's tasks with the same filtering as onElement, and reports them with
		// the label "Task".
		for (RfNamedElement taskElement : project.getAllTasks()) {
			if(!(taskElement instanceof RfFunction)) {
				continue;
			}
			
			RfFunction rfTask = (RfFunction) taskElement;
			
			if(rfTask.getDeclaration() != null && isExcludedPath(rfTask.getDeclaration().getParserPath())) {
				continue;
			}
			
			checkMacroCall(rfTask, "Task");
		}
	}

	private void checkMacroCall(RfFunction function, String methodType)
	{
		checkTimeout();
		
		// check if the full name should be skipped
		for (Pattern skipMethodPattern: skipMethodPatterns) {
			// matches() must match the whole full name rather than part of it, so a pattern needs
			// a wildcard such as .* to cover a family of methods.
			if(skipMethodPattern.matcher(function.getFullName()).matches()) {
				return;
			}
		}
		
		// if the baseRfClass is set, only methods of classes derived from it are checked
		if(baseRfClass != null) {
			// get the enclosing class
			RfClass enclosingClass = function.getEnclosingScope(RfClass.class);
			
			// With a base class configured, methods that have no enclosing class, such as
			// package-level functions, are never checked.
			if(enclosingClass == null) {
				return;
			}
			
			// skip methods whose enclosing class does not derive from baseRfClass
			if(!LintUtils.hasAncestor(enclosingClass, baseRfClass)) {
				return;
			}
			
			// if baseClassMethods is set, only the listed methods are checked
			if(!baseClassMethods.isEmpty()) {
				// check if the method is included in the list
				boolean include = false;
				
				for (String baseMethod: baseClassMethods) {
					// The comparison is exact and case-sensitive, and it uses the short method
					// name rather than the full name.
					if(baseMethod.equals(function.getName())) {
						include = true;
					}
				}
				
				if(!include) {
					return;
				}
			}
		}
		
		HidVisitor hidVisitor = new HidVisitor(macroName);
		
		// Methods that reach this point are walked in full, which fills the visitor's two offsets.
		function.visitHidObject(project.getRfProject(), hidVisitor);
		
		if(!hidVisitor.hasMacro()) {
			// The missing-macro hit carries the function in its autofix info, while the hit for a
			// macro that is not first passes null.
			addHit(function, methodType + " " + function.getName() + " is not calling the `" + macroName + " macro!", new VerissimoAutofixAdditionalInfo(function));
			return;
		}
		
		if(hidVisitor.isMacroNotFirst()) {
			addHit(function, "The `" + macroName + " macro is not the first statement called from the " + function.getName() + " " + methodType.toLowerCase() + "!", new VerissimoAutofixAdditionalInfo(null));
		}
	}
	
	private boolean isExcludedPath(ParserPath parserPath)
	{
		// This waiver lookup is the pre-waiving that onElement and reportTimeouts run before any
		// method is inspected.
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
