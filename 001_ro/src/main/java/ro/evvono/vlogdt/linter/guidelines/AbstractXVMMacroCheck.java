/*
 * Reports every expansion of one macro, named by the subclass through onElement, that a
 * component's functions reach, either directly or through a chain of user function calls. runCheck
 * takes each component's root functions. checkCallChain then recurses depth-first into callees,
 * which LocalHidVisitor collects. recordMacroCalls uses MacroCallVisitor to find the macro inside
 * each visited function. Failures gather in a shared map that keeps the shallowest depth per
 * location, and they become hits only after all components are walked.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils.MacroCallHidVisitor;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.ReparseInfo.ReparseElement;
import ro.evvono.vlogdt.utils.Utils;

public abstract class AbstractXVMMacroCheck extends OVMComplianceCheck {

	/**
	 * When true, recordMacroCalls skips functions whose enclosing class is not a subclass of the
	 * library's component class; functions with no enclosing class are still checked.
	 */
	@CheckParameter(name = "allowCallsFromNonComponents", description = "When true `xvm_error macro calls in non xvm_components are allowed.", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	protected boolean allowCallsFromNonComponents;

	/**
	 * Set at the start of runCheck and compared with a backtick-prefixed reparse macro name, so it
	 * must include the leading backtick.
	 */
	private String macroName;

	/**
	 * Collects the non-predefined functions called inside one function body, mapping each callee
	 * to where it is called.
	 */
	private final class LocalHidVisitor implements IHidVisitor {

		private ParserPath path;

		public Map<RfFunction, FileLineCall> getCalls() {
			return calls;
		}

		/**
		 * Insertion order makes the recursion follow source order; a callee called several times
		 * keeps only its last recorded call.
		 */
		private Map<RfFunction, FileLineCall> calls = new LinkedHashMap<>();

		@Override
		public void setParserPath(ParserPath path) {
			// Kept so each recorded call carries the file being visited.
			this.path = path;
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			return recordMethodCalls((RfHid) hidObject);
		}

		public boolean recordMethodCalls(RfHid hid) {
			// Every branch returns true, so visiting never stops early.
			if (!hid.isMethodCall(false))
				return true;

			IRfNamedElement element = hid.getElement();

			if (element instanceof RfFunction && !element.isPredefined()) {
				RfFunction fct = (RfFunction) element;
				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
				if (methodCalls == null || methodCalls.isEmpty())
					return true;

				for (MethodCall call : methodCalls) {
					calls.put(fct, new FileLineCall(path, call.occurrence.getLine(), HidUtils.toNiceString(hid)));
				}

			}
			return true;
		}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

	}

	protected AbstractXVMMacroCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Maps each macro call location to the smallest call-chain depth at which it was reached; it
	 * is cleared only by unregisterCache.
	 */
	private Map<MacroCallFailure, Integer> failures = new LinkedHashMap<>();

	@Override
	public void runCheck() {

		// Must be set before any MacroCallVisitor runs, since visitMacroCall compares against it.
		this.macroName = onElement();
		// Process files for components and recursiveley usages of macros or
		// component functions used inside components
		for (RfClass mv_component : this.project.getAllComponents().values()) {
			final RfFileDef file = mv_component.getFile();
			// A component with no file or a waived path is skipped along with every chain that
			// would start from it.
			if (file == null || project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
				continue;
			}

			checkTimeout();

			// Functions are taken from the generic declaration rather than from each
			// specialization.
			if (mv_component instanceof RfSpecializedClass) {
				mv_component = mv_component.getGenericClass();
			}

			final List<RfFunction> functions = getFunctionsOf(mv_component);

			if (functions == null || functions.isEmpty())
				continue;

			// Fresh per component, so a function reachable from two components is walked once for
			// each; failures still keep only the shortest depth.
			final Map<String, Set<RfFunction>> visited = new HashMap<>();

			for (RfFunction function : functions) {
				// first method is always called directly from component
				checkCallChain(function, "", 0, visited);
			}
		}

		// Reporting waits until all components are walked, so each location is reported once with
		// its shortest chain.
		for (MacroCallFailure failure : failures.keySet()) {
			final ReparseElement element = failure.getElement();
			String message = buildFailureMessage(element, failure.getFunction(), failure.getMessage());
			addHit(failure.getPath(), failure.getLine(), message, null);
		}

	}

	private static final class FileLineCall {
		public FileLineCall(ParserPath path, int line, String callName) {
			super();
			this.path = path;
			this.line = line;
			this.callName = callName;
		}

		public ParserPath getPath() {
			return path;
		}

		public int getLine() {
			return line;
		}

		public String getCallName() {
			return callName;
		}

		ParserPath path;
		int line;
		String callName;
	}

	protected void checkCallChain(RfFunction function, String message, int depth, Map<String, Set<RfFunction>> visited) {
		// Keyed by full name to a set, so distinct function objects sharing a name are each walked
		// once and call cycles stop here.
		if (function == null || function.isPredefined()
				|| (visited.get(function.getFullName()) != null && visited.get(function.getFullName()).contains(function)))
			return;

		if (project.isOVMElement((RfNamedElement) function))
			return;

		// When the generic-scope element is a function, that declaration is what gets marked
		// visited, scanned for macros and walked for callees.
		final RfNamedElement elementInGenericScope = function.getElementInGenericScope();

		if (elementInGenericScope instanceof RfFunction) {
			function = (RfFunction) elementInGenericScope;
		}
		visited.putIfAbsent(function.getFullName(), new HashSet<>());
		visited.get(function.getFullName()).add(function);

		recordMacroCalls(function, message, depth);

		LocalHidVisitor visitor = new LocalHidVisitor();
		function.visitHidObject(project.getRfProject(), visitor);

		Map<RfFunction, FileLineCall> calls = visitor.getCalls();

		if (calls == null)
			return;

		for (Entry<RfFunction, FileLineCall> entry : calls.entrySet()) {
			final RfFunction key = entry.getKey();
			final FileLineCall value = entry.getValue();
			String linkMsg = "calls " + value.getCallName() + "() " + "in "
					+ createLink(Utils.getInstance().toNormalizedString(value.getPath().path) + ":" + value.getLine(), value.getPath().path, value.getLine());
			checkCallChain(key,
					message + "\n" + depth + ": " + getElementLink(function) + "() - " + linkMsg,
					depth + 1, visited);
		}
	}

	private void recordMacroCalls(RfFunction function, String message, int depth) {
		if (function == null)
			return;
		if (allowCallsFromNonComponents) {
			RfClass containingClass = function.getEnclosingScope(RfClass.class);
			if (containingClass != null && !containingClass.isSubClass(OVMUtils.buildClassName(project.getLibraryKind(), "_component"), true))
				return;
		}

		MacroCallVisitor visitor = new MacroCallVisitor();
		function.visitHidObject(null, visitor);

		for (DVTPair<ReparseElement, HidOccurrence> pair : visitor.occurrencesByOffset.values()) {
			// The probe key matches an entry from any earlier chain, because MacroCallFailure
			// equality ignores the message.
			Integer integer = failures
					.get(new MacroCallFailure(function.getDeclaration().getParserPath(), pair.getValue().getLine(), pair.getKey(), function, message));
			// keep only the shortest call chain for each failure
			if (integer != null && integer <= depth) {
				continue;
			}
			MacroCallFailure failure = new MacroCallFailure(function.getDeclaration().getParserPath(), pair.getValue().getLine(), pair.getKey(), function, message);
			// the key is replaced too, so that the message of the shorter chain is reported
			failures.remove(failure);
			// Example: a call first reached at depth 2 and later at depth 0 ends with depth 0 and
			// the depth-0 message; removing first also moves it to the end of the reporting order.
			failures.put(failure, depth);
		}
	}

	/**
	 * Returns the macro to look for, compared with the backtick-prefixed reparse macro name.
	 */
	protected abstract String onElement();

	/**
	 * Gives the root functions checked at depth 0; a null or empty result skips the component.
	 */
	protected abstract List<RfFunction> getFunctionsOf(RfNamedElement component);

	/**
	 * Receives the matching reparse element, the function holding the expansion and the
	 * accumulated chain text.
	 */
	protected abstract String buildFailureMessage(ReparseElement element, RfFunction function, String string);

	/**
	 * Local class for identifying calls to `macroName ()
	 */
	protected class MacroCallVisitor extends MacroCallHidVisitor {

		public MacroCallVisitor() {
			super();
			visitAllOccurrences = true;
		}

		/**
		 * Keyed by occurrence offset, so one expansion is stored once even if several stack
		 * entries match; the last match in the stack wins.
		 */
		protected Map<Integer, DVTPair<ReparseElement, HidOccurrence>> occurrencesByOffset = new HashMap<>();

		@Override
		protected void onStep() {
			// Lets long scans stop when the check's time limit is exceeded.
			AbstractXVMMacroCheck.this.checkTimeout();
		}

		@Override
		protected boolean visitMacroCall(ReparseInfo info, HidOccurrence occurrence) {
			// The whole reparse stack is searched, so the macro is also found when it is expanded
			// from inside another macro.
			for (ReparseElement reparseInfo : info.getReparseStack()) {
				String macroName = "`" + reparseInfo.getReparseMacroName();
				if (AbstractXVMMacroCheck.this.macroName.equals(macroName))
					occurrencesByOffset.put(occurrence.getOffset(), new DVTPair<ReparseElement, HidOccurrence>(reparseInfo, occurrence));
			}
			return true;
		}

		@Override
		protected boolean isSkippedPath(ParserPath path) {
			// No path is skipped, so expansions in any file count.
			return false;
		}
	}

	@Override
	public void unregisterCache() {

		super.unregisterCache();
		// Without this, failures from an earlier run would be reported again.
		failures.clear();
	}

	/**
	 * Equality and hash use path, line, element and function but not message, so one macro call
	 * reached through different chains is a single key.
	 */
	protected static class MacroCallFailure {
		ParserPath path;
		int line;
		public MacroCallFailure(ParserPath path, int line, ReparseElement element, RfFunction function, String message) {
			super();
			this.path = path;
			this.line = line;
			this.element = element;
			this.function = function;
			this.message = message;
		}

		public ParserPath getPath() {
			return path;
		}

		public int getLine() {
			return line;
		}

		public ReparseElement getElement() {
			return element;
		}

		public RfFunction getFunction() {
			return function;
		}

		public String getMessage() {
			return message;
		}

		ReparseElement element;
		RfFunction function;
		String message;
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + line;
			result = prime * result + ((function == null) ? 0 : function.hashCode());
			result = prime * result + ((path == null) ? 0 : path.hashCode());
			result = prime * result + ((element == null) ? 0 : element.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			MacroCallFailure other = (MacroCallFailure) obj;
			if (line != other.line)
				return false;
			if (!Objects.equals(path, other.path)) {
				return false;
			}
			if (!Objects.equals(element, other.element)) {
				return false;
			}
			if (!Objects.equals(function, other.function)) {
				return false;
			}
			return true;
		}

	}

}
