/*
 * Reports calls to methods named in bannedMethods or matching bannedMethodsPatterns, with optional
 * filters on the enclosing class, on the macros the call was expanded from, and on the kind of
 * scope it sits in. runCheck sets the shared filter flags and then hands the project to the
 * inherited checkElement. The two overridden hooks apply the same filters in the same order:
 * scope, then macro, then exact name, then patterns. reportHiddenElement handles references
 * resolved to a function, and reportIssue handles a call given as a target name. Each hook adds at
 * most one hit per call.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceHit;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("3.1.6")
@CheckID("SVTB.29.1.0")
@CheckName("SVTB.29.1.0")
@CheckLabel(labels = { RuleLabel.BANNED_API, RuleLabel.METHOD })
@CheckTitle("Banned method calls")
@CheckDescription("Calls to bannedMethods are forbidden."
		+ "\n\nImplementation Notes:"
		+ "\n Do not use typedef names in method full names, as typedefs are solved before checking."
		+ "\n\nExamples for bannedMethods = '$display':\n"
		+ "module my_module;\n"
		+ "\tinitial begin\n"
		+ "\t\t$display(\"Display call!\"); // not allowed\n"
		+ "\tend\n"
		+ "endmodule"

		+ "\n\nCheck supports pre-waiving.")
public class Check_SVTB_29_1_0 extends AbstractMethodCallCheck {

	// Compared by exact string lookup against the called function's full name or the issue target.
	@CheckParameter(type = CheckParameterType.CSL_STRING, defaultValue = "", description = "Comma separated list of banned methods full names.\n"
			+ "For example $stop, $display, std::randomize,\n"
			+ "pkg_1::task_2, pkg_1::class_2.class_3.function_4, interface_1.function_2, module_1.task_2, program_1.function_2,\n"
			+ "[fixed_size_array].min, [dynamic_array].min, [associative_array].min, [queue].min,\n"
			+ "[enum].num, [scalar].string.len.", name = "bannedMethods", required = CheckParameterRequired.OPTIONAL)
	protected HashSet<String> bannedMethods;

	@CheckParameter(type = CheckParameterType.CSL_REGEX, defaultValue = "", description = "Comma separated list of banned methods full name patterns.", name = "bannedMethodsPatterns", required = CheckParameterRequired.OPTIONAL)
	protected HashSet<Pattern> bannedMethodsPatterns;

	@CheckParameter(type = CheckParameterType.CSL_REGEX, defaultValue = "", description = "Comma separated list of base class patterns that will be skipped.", name = "skipBaseClassPatterns", required = CheckParameterRequired.OPTIONAL)
	protected HashSet<Pattern> skipBaseClassPatterns;

	@CheckParameter(type = CheckParameterType.CSL_REGEX, defaultValue = "", description = "Comma separated list of class patterns that will be skipped.", name = "skipClassPatterns", required = CheckParameterRequired.OPTIONAL)
	protected HashSet<Pattern> skipClassPatterns;

	@CheckParameter(type = CheckParameterType.CSL_REGEX, defaultValue = "", description = "Comma separated list of base class patterns that will be checked.", name = "checkBaseClassPatterns", required = CheckParameterRequired.OPTIONAL)
	protected HashSet<Pattern> checkBaseClassPatterns;

	@CheckParameter(type = CheckParameterType.CSL_REGEX, defaultValue = "", description = "Comma separated list of macro name patterns that will be skipped.", name = "skipMacroNamePatterns", required = CheckParameterRequired.OPTIONAL)
	protected HashSet<Pattern> skipMacroNamePatterns;

	@CheckParameter(type = CheckParameterType.CSL_STRING, defaultValue = "", description = "Comma separated list of scopes where the banned method calls are not allowed: always, initial, final, constructor, function and task.\n"
			+ "If empty, method calls in any scope will be checked.", name = "bannedScopes", required = CheckParameterRequired.OPTIONAL)
	private HashSet<String> bannedScopes;

	/**
	 * True when no class filter is set, so the enclosing class of a call need not be checked.
	 */
	protected boolean noClassFilters;

	public Check_SVTB_29_1_0(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Names that validateParameters accepts for bannedScopes.
	protected static HashSet<String> VALID_SCOPES = new HashSet<>();
	private static final String CONSTRUCTOR_SCOPE = "constructor";
	private static final String FUNCTION_SCOPE = "function";
	private static final String TASK_SCOPE = "task";
	private static final String ALWAYS_SCOPE = "always";
	private static final String INITIAL_SCOPE = "initial";
	private static final String FINAL_SCOPE = "final";

	static {
		VALID_SCOPES.add(ALWAYS_SCOPE);
		VALID_SCOPES.add(INITIAL_SCOPE);
		VALID_SCOPES.add(FINAL_SCOPE);
		VALID_SCOPES.add(CONSTRUCTOR_SCOPE);
		VALID_SCOPES.add(FUNCTION_SCOPE);
		VALID_SCOPES.add(TASK_SCOPE);
	}

	@Override
	public void validateParameters() {
		super.validateParameters();

		for (String scope : bannedScopes) {
			if (!VALID_SCOPES.contains(scope)) {
				addConfigError("'Invalid banned scope: '" + scope + "'!", true);
			}
		}
	}

	// A class is skipped when its own full name matches skipClassPatterns, or when any class on
	// its getParent chain matches skipBaseClassPatterns. It is also skipped when
	// checkBaseClassPatterns is non-empty and no class on that chain matches it. For example, with
	// checkBaseClassPatterns = base_a and a chain c1, base_a, class c1 is checked; with
	// skipBaseClassPatterns = base_a instead, c1 is skipped. A null class, or a null name met
	// during the walk, counts as not skipped.
	private boolean isSkippedClass(RfClass rc) {
		if(rc == null) {
			return false;
		}
		String name = rc.getFullName();
		if(name == null) {
			return false;
		}

		// first check the skipped classes
		for(Pattern p: skipClassPatterns) {
			if(p.matcher(name).matches()) {
				return true;
			}
		}

		// do we need checking at all?
		boolean shouldCheck = checkBaseClassPatterns.isEmpty();

		// now filter base classes
		while (rc != null) {
			name = rc.getFullName();
			if (name  == null) {
				return false;
			}

			// shouldCheck starts true only when checkBaseClassPatterns is empty; a match on any
			// class of the chain turns it on.
			for (Pattern pattern : checkBaseClassPatterns) {
				if (pattern.matcher(name).matches()) {
					shouldCheck = true;
				}
			}

			// A skip match wins even if a check pattern matched on this class or an earlier one.
			for(Pattern pattern: skipBaseClassPatterns) {
				if(pattern.matcher(name).matches()) {
					return true;
				}
			}

			rc = rc.getParent();
		}

		return !shouldCheck;
	}

	// Tests this single scope only. initial, final and always come from action block flags, while
	// constructor, function and task come from RfFunction flags.
	protected boolean matchesBannedScope(IRfScopeElement element) {
		if(element instanceof RfActionBlock) {
			RfActionBlock actionBlock = (RfActionBlock) element;
			if(bannedScopes.contains(INITIAL_SCOPE) && actionBlock.isInitial()) {
				return true;
			}
			if(bannedScopes.contains(FINAL_SCOPE) && actionBlock.isFinal()) {
				return true;
			}
			if(bannedScopes.contains(ALWAYS_SCOPE) && actionBlock.isAlways()) {
				return true;
			}
		}
		if(element instanceof RfFunction) {
			RfFunction function = (RfFunction) element;
			if(bannedScopes.contains(CONSTRUCTOR_SCOPE) && function.isConstructor()) {
				return true;
			}
			if(bannedScopes.contains(FUNCTION_SCOPE) && function.isFunction()) {
				return true;
			}
			if(bannedScopes.contains(TASK_SCOPE) && function.isTask()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void runCheck() {
		RfProject project = this.project.getRfProject();
		if(project == null) {
			return;
		}

		// Both flags are set before checkElement so they hold for the whole traversal.
		// resolveFileScope is true only when no class filter and no scope filter is configured.
		this.noClassFilters = skipBaseClassPatterns.isEmpty() && skipClassPatterns.isEmpty() && checkBaseClassPatterns.isEmpty();
		this.resolveFileScope = noClassFilters && bannedScopes.isEmpty();

		checkElement(project);
	}

	@Override
	public void reportHiddenElement(ParserPath path, RfHid hid, RfNamedElement element) {
		IRfNamedElement target = hid.getElement();

		// Only references resolved to a function can be banned calls; other targets are ignored.
		if(!(target instanceof RfFunction)) {
			return;
		}
		RfFunction function = (RfFunction) target;

		// True means the call lies outside every banned scope, so it is dropped here.
		if(isInBannedScope(element)) {
			return;
		}

		IReparseInfo reparseInfo = hid.getReparseInfo();
		// Skipped only when patterns exist and the reparse stack holds a macro name matching one
		// of them.
		if(!skipMacroNamePatterns.isEmpty() && reparseInfo != null && isSkippedMacro(reparseInfo)) {
			return;
		}

		String functionName = function.getFullName();
		// An exact match is reported unless class filters are set and the call sits in a skipped
		// class. A call with no element cannot be tied to a class and is reported. A skipped class
		// falls through to the patterns, where the same class test rejects it again.
		if(bannedMethods.contains(functionName) && (noClassFilters || element == null || !isSkippedClass(element.getEnclosingScope(RfClass.class)))) {

			createHidCallHit(path, hid, "Banned method call '" + functionName + "()'!");
			return;
		}

		if(bannedMethodsPatterns == null || bannedMethodsPatterns.isEmpty()) {
			return;
		}

		// The first matching pattern that passes the class test yields the single hit; later
		// patterns are not tried.
		for(Pattern p: bannedMethodsPatterns) {
			if(!p.matcher(functionName).matches()) {
				continue;
			}

			// check if is from a skipped class
			if(!noClassFilters && element != null && isSkippedClass(element.getEnclosingScope(RfClass.class))) {
				continue;
			}

			createHidCallHit(path, hid, "Banned method call '" + functionName + "()'!");
			return;
		}
	}

	@Override
	public void reportIssue(SVTBIssues issues, ParserPath path, String target, IRfScopeElement element) {
		if(issues == null) {
			return;
		}

		if(isInBannedScope(element)) {
			return;
		}

		ReparseInfo reparseInfo = issues.getReparseInfo();
		if(!skipMacroNamePatterns.isEmpty() && reparseInfo != null && isSkippedMacro(reparseInfo)) {
			return;
		}

		// Same filter order as reportHiddenElement, applied to the target name string instead of a
		// resolved function's full name.
		if(bannedMethods.contains(target) && (noClassFilters || element == null || !isSkippedClass(element.getEnclosingScope(RfClass.class)))) {

			// The line is taken from the issue itself rather than from an occurrence.
			addHit(path, issues.getLine(), "Banned method call '" + target + "()'!", issues.getReparseInfo());
			return;
		}

		if(bannedMethodsPatterns == null || bannedMethodsPatterns.isEmpty()) {
			return;
		}

		for(Pattern p: bannedMethodsPatterns) {
			if(!p.matcher(target).matches()) {
				continue;
			}

			// check if is from a skipped class
			if(!noClassFilters && element != null && isSkippedClass(element.getEnclosingScope(RfClass.class))) {
				continue;
			}

			addHit(path, issues.getLine(), "Banned method call '" + target + "()'!", issues.getReparseInfo());
			return;
		}
	}

	// Places the hit at the occurrence's line, with its reparse info.
	public OVMComplianceHit createHidCallHit(ParserPath path, RfHid hid, String message) {
		HidOccurrence occurrence = hid.getOccurrence();

		return addHit(path, occurrence.getLine(), message, (ReparseInfo) occurrence.getReparseInfo(), false);
	}

	// The call is skipped when any macro on the reparse stack has a name matching any
	// skipMacroNamePatterns entry. Reparse info of another type, or an empty stack, is never
	// treated as skipped.
	public boolean isSkippedMacro(IReparseInfo reparseInfo) {
		if(!(reparseInfo instanceof ReparseInfo)) {
			return false;
		}

		ReparseInfo parserInfo = (ReparseInfo) reparseInfo;
		ReparseInfo.ReparseElement[] stack = parserInfo.getReparseStack();
		if(stack.length == 0) {
			return false;
		}
		for(ReparseInfo.ReparseElement element: stack) {
			String macroName = element.getReparseMacroName();
			for(Pattern pattern: skipMacroNamePatterns) {
				if(pattern.matcher(macroName).matches()) {
					return true;
				}
			}
		}

		return false;
	}

	// Returns true when the call must be ignored: bannedScopes is set and no scope on the chain
	// from element outward matches it. An empty bannedScopes returns false, so every call is
	// checked; a null element with bannedScopes set returns true. For example, with bannedScopes =
	// initial, a call inside an initial block at any nesting depth returns false and is checked.
	public boolean isInBannedScope(IRfScopeElement element) {
		if(bannedScopes.isEmpty()) {
			return false;
		}

		IRfScopeElement scopeElement = element;
		while(scopeElement != null) {
			if(matchesBannedScope(scopeElement)) {
				return false;
			}
			scopeElement = scopeElement.getEnclosingScope();
		}

		return true;
	}
}
