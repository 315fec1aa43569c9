/*
 * Helpers for the debugger's breakpoint support, all static and sharing only constant patterns and
 * the insert-method name set. evaluateBreakpointScope parses a scope path string against the
 * project's most recent build invocation and evaluates it with the inspected thread's evaluator,
 * giving a value scope. computeDeclarationHash hashes a declaration from its class name, enclosing
 * scope names, parser path and name. parseInlineOptions reads dash-prefixed options written after
 * a "//" marker, and buildDisplayCommand turns text with brace-delimited expressions into a
 * $display call.
 */
package ro.evvono.dvt.debug.core.model.breakpoints;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.debug.ui.breakpoints.DVTBreakpointMessages;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;

public class BreakpointsUtils {
	/** Array with the internal names of methods that insert elements in a collection */
	private static final String[] insertMethodNames = { "push_back", "push_front", "insert" };
	/** Set of methods that insert elements in a collection */
	public static final Set<String> insertMethodNameSet;
	static {
		insertMethodNameSet = new HashSet<String>(Arrays.asList(insertMethodNames));
	}

	/**
	 * Group 1 is an option name with one or two leading dashes and dash-joined words, where a
	 * double dash cannot occur inside the name; group 2 is an optional value after '=', with
	 * spaces allowed around it. For example '--max-hits = 5' gives key '--max-hits' and value '5',
	 * while a bare '-v' gives key '-v' and no value.
	 */
	private static final Pattern optionPattern = Pattern.compile("(-{1,2}[^=\\s-]+(?:-(?!-)[^=\\s-]+)*+)(?:\\s*=\\s*(\\S+))?");
	private static final Pattern commentSeparatorPattern = Pattern.compile("//");

	/**
	 * Each match is either a brace pair with no nested braces or a run of text without braces, so
	 * 'a{b}c' yields 'a', '{b}' and 'c'; a brace that does not close a pair is skipped by find and
	 * dropped.
	 */
	private static final Pattern displayArgPattern = Pattern.compile("(\\{[^{}]*\\}|[^{}]+)");

	/**
	 * Evalueaza scope-ul si contextul pentru un breakpoint
	 * @param scopeStr
	 *            - string-ul ce teprezinta scope-ul
	 * @param target
	 *            - tinta de debug
	 * @param thread
	 *            - thread-ul inspectat (din debugger)
	 * @param guardian
	 *            - guardian-ul folosit la evaluare
	 * @return - un {@link ELParamValueScope} referitor la contextul care trebuie inspectat de debugger
	 */
	public static ELParamValueScope evaluateBreakpointScope(String scopeStr, IntrpDebugTarget target, IntrpDebugThread thread, IHidEvaluationGuardian guardian) {
		// Saved so the finally block puts the thread's flag back on every exit, including the
		// early null returns and exceptions.
		boolean previousValue = thread.isEvaluatingExpression();
		try {
			// Each failed precondition below logs a message and returns null rather than throwing.
			if (target == null) {
				DVTLogger.INSTANCE.logError(DVTBreakpointMessages.NO_DEBUG_TARGET);
				return null;
			}

			IRfSingleLangProject sv = thread.getEvaluator().getProject();
			if (sv == null) {
				DVTLogger.INSTANCE.logError(DVTBreakpointMessages.NO_PROJECT);
				return null;
			}

			List<Invocation> invocations = BuildConfigManager.getInvocations(target.getProject());

			if (invocations == null || invocations.isEmpty()) {
				DVTLogger.INSTANCE.logError(DVTBreakpointMessages.NO_BUILD_INVOCATION);
				return null;
			}
			// Only the last build invocation is used; its default keyword set, extension keyword
			// map and tool compatibility drive how the scope string is parsed.
			Invocation aInvoc = invocations.get(invocations.size() - 1);
			String moduleExpr = BuildConfigManager.getDefaultKeywordSet(aInvoc);
			Map parameters = BuildConfigManager.getExtensionKeywordSetMap(aInvoc);
			IBuildConfigParserConstants.ToolCompat toolCompat = aInvoc.getToolCompat();
			IHidObject scopePathEvaluator = RfMixedLangManager.getInstance().parsePattern(scopeStr, moduleExpr, parameters, toolCompat, false, sv);
			if (scopePathEvaluator == null) {
				DVTLogger.INSTANCE.logError(DVTBreakpointMessages.SCOPE_PARSE_ERROR);
				return null;
			}

			XEvalScope dvtStash = thread.getThread().findScope(false);
			BitVectorContext context = dvtStash.getContext();
			IHidEvaluator holder = dvtStash.getEvaluator();
			// The thread's current scope supplies both the bit-vector context and the base
			// evaluator, and the method gives up unless that evaluator is an XValueHolder.
			if (!(holder instanceof XValueHolder)) {
				DVTLogger.INSTANCE.logError(DVTBreakpointMessages.NO_VALUE_HOLDER);
				return null;
			}

			IHidEvaluator evaluator = holder;
			// The cast assumes the top frame is an IntrpStackFrame; a non-null first entry on its
			// evaluator stack replaces the scope's evaluator for resolving and evaluating the
			// path.
			IntrpStackFrame inspectedFrame = (IntrpStackFrame) thread.getTopStackFrame();
			if (!inspectedFrame.evaluatorStack.isEmpty()) {
				IHidEvaluator pathEvaluator = inspectedFrame.evaluatorStack.peekFirst();
				if (pathEvaluator != null) {
					evaluator = pathEvaluator;
				}
			}

			// Each flattened Hid that has an ancestor Hid is resolved through that ancestor
			// against the chosen evaluator; other IHid kinds stay as parsed, and the step is
			// skipped when the evaluator has no named element.
			if (evaluator.getNamedElement() != null) {
				for (IHid toResolve : HidUtils.flattenToHids(scopePathEvaluator, HidFlatteningOption.NONE_EXCLUDED)) {
					if (!(toResolve instanceof Hid)) {
						continue;
					}
					Hid ctor = ((Hid) toResolve).getAncestorHid();
					if (ctor == null) {
						continue;
					}

					ctor.resolveInContext(evaluator, guardian, thread.getThread().getParserPath(), toResolve, false);
				}
			}
			thread.setEvaluatingExpression(true);
			return ELUtils.evaluateHidObject(scopePathEvaluator, evaluator, context, guardian);
		} finally {
			thread.setEvaluatingExpression(previousValue);
		}
	}

	/**
	 * Computeaza Hashul pe baza declaratie elementului
	 * 
	 * @param elem
	 *            - elementul mixed language pentru care se calculeaza hashul
	 * @return - hash-ul al declaratiei elementului dat.
	 */
	public static int computeDeclarationHash(IRfNamedElement elem) {
		// Each step multiplies the running value by 31 and adds the next part's hash, so the same
		// parts in another order give a different result.
		final int prime = 31;
		int result = 1;

		IRfDefElement def = elem.getDeclaration();

		result = prime * result + def.getClass().getName().hashCode();
		// trecem prin toate scope-urile
		IRfScopeElement previousScope = def.getNamedElement();

		// Mixes in scope names from the innermost scope outward; each scope must have a non-null
		// name.
		while (previousScope != null) {
			result = prime * result + previousScope.getName().hashCode();
			previousScope = previousScope.getEnclosingScope();
		}

		result = prime * result + ((def.getParserPath() == null) ? 0 : def.getParserPath().hashCode());
		result = prime * result + ((def.getName() == null) ? 0 : def.getName().hashCode());

		return result;
	}

	/**
	 * Returns null for a null comment or one without '//'; otherwise maps each option name to its
	 * value, a flag without '=' maps to "true", and a repeated option keeps its last value.
	 */
	public static Map<String, String> parseInlineOptions(String comment) {
		if (comment == null) {
			return null;
		}

		// is this a possible inline comment?
		String[] parts = commentSeparatorPattern.split(comment);
		// String.split drops trailing empty parts, so text ending in '//' also returns null; only
		// the part between the first and second '//' is scanned. For 'x; // --hits=3 -v' that part
		// gives {--hits=3, -v=true}.
		if (parts.length <= 1) {
			return null;
		}
		Map<String, String> result = new HashMap<String, String>();
		Matcher pairMatcher = optionPattern.matcher(parts[1]);
		while (pairMatcher.find()) {
			final String optionKey = pairMatcher.group(1);
			final String optionValue = pairMatcher.group(2);
			result.put(optionKey, optionValue != null ? optionValue : "true");
		}
		return result;

	}

	/**
	 * Build a display command
	 * 
	 * @param scopeStr
	 *            - scope string
	 * @return $display(...) command
	 */
	public static String buildDisplayCommand(String scopeStr) {
		// Brace groups become bare expressions followed by ', ' and plain text becomes quoted
		// literals followed by ' ,'. For '{a} done' the builder holds '$display(a, " done" ,', the
		// trailing comma is removed and the result is '$display(a, " done" )'.
		StringBuilder cmd = new StringBuilder("$display(");

		Matcher match = displayArgPattern.matcher(scopeStr);
		while (match.find()) {
			String matchStr = match.group();
			if (matchStr.isEmpty()) {
				continue;
			}

			if (matchStr.startsWith("{") && matchStr.endsWith("}")) {
				cmd.append(matchStr.substring(1, matchStr.length() - 1) + ", ");
			} else {
				cmd.append("\"" + matchStr + "\" ,");
			}
		}

		if (cmd.toString().endsWith(",")) {
			cmd.deleteCharAt(cmd.length() - 1);
		}
		cmd.append(")"); // close display args

		return cmd.toString();
	}
}
