package ro.evvono.dvt.model.reflection.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * Contains a collection of static methods used to extract information from a {@link IHidObject}, that represents the argument of a {@link MethodCall}
 * 
 */
public final class MethodCallUtils extends AssociationUtils {

	/** Markers for the arguments, return value and body sections of VHDL method signatures */
	public static final String VHDL_METHOD_SIGNATURE_ARGUMENTS = "@a:"; //$NON-NLS-1$
	public static final String VHDL_METHOD_SIGNATURE_RETURN = "@r:"; //$NON-NLS-1$
	public static final String VHDL_METHOD_SIGNATURE_BODY = "@b:"; //$NON-NLS-1$
	
	/** Format specifier pattern used for extracting Verilog display messages specifications */
	public static final String VLOG_FORMAT_SPECIFIERS_GROUP = "FORMATSPECGROUP";
	/**
	 * A '%' counts as a specifier only when preceded by an even number of '%' (including zero), so
	 * "%%d" is an escaped percent plus the letter d, while "%%%d" ends in the specifier d. The
	 * named group captures an optional sign, width, optional ".precision" and a single letter or
	 * digit, e.g. "-10.3f" from "%-10.3f".
	 */
	public static final Pattern VLOG_FORMAT_SPECIFIER_PATTERN = Pattern.compile("(?<!%)(%%)*%(?<" + VLOG_FORMAT_SPECIFIERS_GROUP + ">" + "[+-]?" + "[0-9]*" + "(\\.[0-9]+)?[a-zA-Z0-9])");
	/**
	 * Lower-case only; callers that match against these sets have to lower-case the captured
	 * specifier first, since the argument list below also holds upper-case forms.
	 */
	public static final Set<String> INTEGER_FORMAT_DISPLAY_SPECIFIERS = new HashSet<>( Arrays.asList( // KEEPUPDATE: in sync with 'VLOG_VALID_FORMAT_SPECIFIERS_WITH_ARGUMENTS' below
		"h", "x", "d", "o", "b", "c", "u", "z"));
	public static final Set<String> REAL_FORMAT_DISPLAY_SPECIFIERS = new HashSet<>( Arrays.asList( //KEEPUPDATE: in sync with 'VLOG_VALID_FORMAT_SPECIFIERS_WITH_ARGUMENTS' below
		"e", "f", "g", "t"));
	public static final String STRING_FORMAT_DISPLAY_SPECIFIER = "s"; //$NON-NLS-1$		// KEEPUPDATE: in sync with 'VLOG_VALID_FORMAT_SPECIFIERS_WITH_ARGUMENTS' below
	public static final String NET_SIGNAL_STRENGTH_FORMAT_DISPLAY_SPECIFIER = "v"; //$NON-NLS-1$	// KEEPUPDATE: in sync with 'VLOG_VALID_FORMAT_SPECIFIERS_WITH_ARGUMENTS' below
	public static final String ASSIGNMENT_PATTERN_FORMAT_DISPLAY_SPECIFIER = "p"; //$NON-NLS-1$	// KEEPUPDATE: in sync with 'VLOG_VALID_FORMAT_SPECIFIERS_WITH_ARGUMENTS' below
	/*** List of the valid format specifiers found in $display-like methods and that seems to expect an argument before them. ***/
	public static final List<String> VLOG_VALID_FORMAT_SPECIFIERS_WITH_ARGUMENTS = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			// integer display types
			add("h"); add("H"); add("x"); add("X");
			add("d"); add("D");
			add("o"); add("O");
			add("b"); add("B");
			add("c"); add("C");
			add(NET_SIGNAL_STRENGTH_FORMAT_DISPLAY_SPECIFIER); add("V");
			add(ASSIGNMENT_PATTERN_FORMAT_DISPLAY_SPECIFIER); add("P");
			// string display types
			add(STRING_FORMAT_DISPLAY_SPECIFIER); add("S");
			// time display types
			add("t"); add("T");
			add("u"); add("U");
			add("z"); add("Z");
			// real display types
			add("e"); add("E");
			add("f"); add("F");
			add("g"); add("G");
			add("n"); add("N");
		}
	};
	/*** List of the valid format specifiers found in $display-like methods and that DON'T seems to expect an argument before them. ***/
	public static final List<String> VLOG_VALID_FORMAT_SPECIFIERS_WITHOUT_ARGUMENTS = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			// hierarchical name of the module/macromodule the statement is defined in
			add("m"); add("M");
			// library binding information of the module/macromodule the statement is in
			add("l"); add("L");
		}
	};
	
	/**
	 * Returns the {@link IHid} representing the argument specified as hint for the actual argument
	 *
	 * @param argument the actual of this argument is of interest
	 */
	public static final IHid getMethodArgumentHid(
			final IHidObject argument) {

		return getFormalHid(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Returns the name of the argument specified as hint for the actual argument
	 * 
	 * @param methodArgumentNode the node of interest
	 * @return empty string if the actual is positional
	 */
	@NotNull
	public static final String getMethodArgumentName(
			final IHidObject methodArgumentNode) {

		return getFormalName(methodArgumentNode, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Returns the node/hid from design that is connected to the argument
	 *
	 * @param argument the actual of this argument is of interest
	 */
	public static final IHidObject getValue(
			final IHidObject argument) {

		return getNiceActualPart(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Offers the argument's actual part hierarchical ids constructed as specified by the provided <code>flatteningOptions</code>.
	 */
	@NotNull
	public static final Set<IHid> getValueHids(
			final IHidObject argument, final Set<HidFlatteningOption> flatteningOptions) {

		return getActualPartHids(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER, flatteningOptions);
	}

	/**
	 * Returns the offset of the values that is connected to this argument
	 *
	 * @param argument the actual of this argument is of interest
	 */
	public static final int getOffset(
			final IHidObject argument) {

		return getOperatorOffset(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}
	
	/**
	 * Returns the offset to use when displaying an element. It might differ from the real offset.
	 */
	public static final int getVirtualOffset(final IHidObject argument) {
		return getOperatorVirtualOffset(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Returns the line of the values that is connected to this argument
	 *
	 * @param argument the actual of this argument is of interest
	 */
	public static final int getLine(
			final IHidObject argument) {

		return getOperatorLine(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Returns the the closing boundary offset of the values that is connected to this argument
	 *
	 * @param argument the actual of this argument is of interest
	 */
	public static final int getClosedBoundary(
			final IHidObject argument) {

		return getOperatorCloseBoundary(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Returns the the opening boundary offset of the values that is connected to this argument
	 *
	 * @param argument the actual of this argument is of interest
	 */
	public static final int getOpenBoundary(
			final IHidObject argument) {

		return getOperatorOpenBoundary(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Produces a name for the given argument.
	 */
	public static final String toStringBuilder(
			final HidOperator argument, final boolean addChildrenPrefix,
			final boolean addTypePrefix, boolean addNamePrefix,
			boolean useShortName, boolean usePortName,
			final boolean addTemporaryPrefix, final LanguageKind language) {

		return toStringBuilder(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER, addChildrenPrefix, addTypePrefix, addNamePrefix, useShortName, usePortName, addTemporaryPrefix, language);
	}

	/**
	 * Builds the method calls described by the given hid.
	 * @return empty list if the hid is not a method call, otherwise, list of them
	 */
	public static final List<MethodCall> getMethodCalls(final IHid hid) {
		if (!HidUtils.isHid(hid)) {
			return Collections.emptyList();
		}

		final Hid h = (Hid) hid;
		final HidOccurrence mainOccurrence = h.getOccurrence();
		// Ordered set: occurrences served by an access with argument values are removed below, and
		// the rest keep their insertion order.
		final Set<HidOccurrence> occurrences = new LinkedHashSet<>(Collections.singletonList(mainOccurrence));
		final List<MethodCall> result = new ArrayList<>(occurrences.size());
		// Only the first method and its formals are used; with several candidate methods the rest
		// are ignored, so the map's iteration order decides which one wins.
		final Map<IRfNamedElement, List<? extends IRfFieldElement>> methodsAndFormals = getMethodsWithFormalArguments(h);
		if (methodsAndFormals == null || methodsAndFormals.isEmpty()) {
			return Collections.emptyList();
		}
		final IRfNamedElement method = methodsAndFormals.keySet().iterator().next();
		final List<? extends IRfFieldElement> formals = methodsAndFormals.values().iterator().next();

		if (h.hasAccesses()) {
			// build the method calls of the accesses that carry argument values
			final List<HidAccess> accesses = OptimizedUtils.listContainerToList(h.getAccesses(), false);
			for (final HidAccess access : accesses.stream()
					.filter(a -> {
						return a instanceof IHidAccessArgs
								&& !((IHidAccessArgs) a).getArgumentValues().isEmpty();
					}).collect(Collectors.toList())) {
				// store access calls with values and exclude its occurrence to be further treated
				final HidOccurrence accessOcc = access.getOccurrence();
				occurrences.remove(accessOcc);
				final MethodCall call = getMethodCall(
						h,
						method,
						formals,
						((IHidAccessArgs) access).getArgumentValues(),
						true,
						accessOcc);
				// A null call can only come from a null hid, which the cast above already rules
				// out, but the check keeps nulls out of the result.
				if (call != null) {
					result.add(call);
				}
			}
		}

		// all other occurrences produce method calls without argument values
		for (final HidOccurrence occurrence : occurrences) {
			result.add(getMethodCall(
					h,
					method,
					formals,
					null,
					false,
					occurrence));
		}
		return result;
	}

	/**
	 * Get method associated with hier identifier which is in context of function/task.
	 * @param hid which could be related to function (or task)
	 * @return null or pairs with names and expression associated.
	 */
	public static final Map<IRfNamedElement, List<? extends IRfFieldElement>> getMethodsWithFormalArguments(
			final IHid hid) {
		// check if it is a method
		return HidUtils.isHid(hid) ? ((Hid)hid).getMethodsWithArguments() : null;
	}

	/**
	 * Pairs actuals with formals. Positional actuals take the formal at their index; named actuals
	 * are matched by name, and an unknown name gets a fresh input dummy port. Returns null only
	 * for a null hid.
	 */
	public static final MethodCall getMethodCall(
			final IHidObject hid,
			final IRfNamedElement method,
			List<? extends IRfFieldElement> formals,
			final List<? extends IHidObject> actuals,
			final boolean fromAccess,
			final HidOccurrence occurrence) {
		if (hid == null) {
			return null;
		}

		if (actuals == null || actuals.isEmpty()) {
			// there's no method call values, so just return a basic value-less MethodCall description
			return new MethodCall(
					hid, method,
					null,	// no actuals to take into account
					null,	// no values to take into account
					occurrence);
		}

		// More actuals than formals: unresolved methods, system calls named with '$', randomize
		// and access calls get padded formals; any other method gets a value-less call.
		if (formals == null
				|| formals.size() < actuals.size()) {
			final boolean isDollarMethod = hid instanceof IHid ? ((IHid) hid).getName().startsWith("$") : false;
			final boolean isRandomize = hid instanceof IHid ? "randomize".equals(((IHid) hid).getName()) : false;
			if (method == null
					|| isDollarMethod
					|| isRandomize
					|| fromAccess) {
				// extend formals with dummy elements, one for each actual without a known formal
				final List<IRfFieldElement> enhancedFormals = new ArrayList<>(actuals.size());
				IRfFieldElement lastFormal = null;
				int fromIndex = 0;
				if (formals != null
						&& !formals.isEmpty()) {
					// the already known formals take precedence
					enhancedFormals.addAll(formals);
					// Padding clones the last known formal. Example: formals [a, b] with 4 actuals
					// gives [a, b, b_2, b_3]; with no formals, 3 actuals give
					// dummy_arg_0..dummy_arg_2.
					lastFormal = formals.get(formals.size() - 1);
					fromIndex = formals.size();
				} else {
					// just the first dummy member/sample
					lastFormal = new DummyPort("dummy_arg", isRandomize ? DummyPort.DummyPortDirection.OUTPUT : DummyPort.DummyPortDirection.INPUT); //$NON-NLS-1$
				}
				for (int i = fromIndex; i < actuals.size(); i++) {
					// clone the last formal, renamed
					final IRfFieldElement dummyElement = lastFormal.clone(lastFormal.getName() + "_" + i); //$NON-NLS-1$
					enhancedFormals.add(dummyElement);
				}
				formals = enhancedFormals;
			} else {
				// resolved method with fewer formals than actuals: no values are associated
				return new MethodCall(
						hid, method,
						null,
						null,
						occurrence);
			}
		}

		// build Map with all formal members and their actual HIDs
		final int actualsSize = actuals.size();
		final Map<IRfFieldElement, Set<IHid>> values = new LinkedHashMap<>(actualsSize);
		final Map<IRfFieldElement, IHidObject> actualsNodes = new LinkedHashMap<>(actuals.size());

		// build map associating the formal argument with the values of the actual argument
		int index = -1;
		for (final IHidObject actual : actuals) {
			++index;

			if (isOrderedConnected(actual)
					|| isOrderedUnconnected(actual)) {
				// assume the ordering is respected
				if (index >= formals.size()) {
					// no formal at this position
					continue;
				}
				final IRfFieldElement formalPart = formals.get(index);
				values.put(formalPart,
						getValueHids(
								actual,
								HidFlatteningOption.NONE_EXCLUDED));			// get flatten values from design for this positional argument
				actualsNodes.put(formalPart,
						getValue(actual));												// get actual value for this positional argument
				continue;
			}

			// determine the formal part of the argument
			final String argumentName = getMethodArgumentName(actual);
			// An actual with neither order nor a name cannot be mapped and is dropped.
			if (argumentName.isEmpty()) {
				continue;	// the argument has no name
			}
			// look up the formal with the given name
			IRfFieldElement formalPart = null;
			for (final IRfFieldElement param : formals) {
				if (argumentName.equals(param.getName())) {
					formalPart = param;
					break;
				}
			}
			if (formalPart == null) {
				formalPart = new DummyPort(argumentName, DummyPort.DummyPortDirection.INPUT);
			}

			// Several named actuals for the same formal accumulate their values into one set.
			Set<IHid> actualValues = values.get(formalPart);
			if (actualValues == null) {
				// get or create the values
				values.put(formalPart, actualValues = new LinkedHashSet<>(2));
			}
			// A named-unconnected actual wipes any values gathered so far for that formal but
			// leaves its node entry untouched.
			if (isNamedUnconnected(actual)) {
				// got an unconnected argument, so clear its values
				actualValues.clear();
			} else {
				actualValues.addAll(
						getValueHids(
								actual,
								HidFlatteningOption.NONE_EXCLUDED));	// get flatten values from design for the named argument

				actualsNodes.put(formalPart,
						getValue(actual));											// get actual node for this named argument
			}
		}

		final MethodCall call = new MethodCall(
				hid, method,
				values,
				actualsNodes,
				occurrence);	// finally, build the MethodCall object, containing the method's arguments and their connected values
		return call;
	}

	public static final boolean isValidMethodArgument(
			final IRfNamedElement formal) {

		if (!(formal instanceof IRfFieldElement)) {
			return false;
		}
		// Accepted if either the field kind is 2 or the interface kind is 8; both must differ to
		// reject.
		if (((IRfFieldElement)formal).getFieldKind() != 2 &&
				((IRfFieldElement)formal).getInterfaceKind() != 8) {
			return false;
		}
		return true;
	}

	public static final void consumeMethodCallArguments(
			final Hid allHid,
			final BiConsumer<IRfNamedElement, Collection<IHid>> consumer,
			final boolean exceptEventControlExpression) {

		if (allHid == null) {
			return;
		}
		if (!allHid.hasAccesses()) {
			return;
		}

		for (final HidAccess access : allHid.getAccesses()) {
			if (!(access instanceof IHidAccessArgs)) {
				continue;
			}
			final Hid h = access.getParentHid();
			// Event-control expressions are skipped only when requested and the access has a
			// parent hid.
			if (exceptEventControlExpression
					&& h != null
					&& h.hasQualifier(HidQualifierCache.EVENT_CONTROL_EXPR_QUALIFIER)) {
				continue;
			}
			final MethodCall mCall = ((IHidAccessArgs) access).getMethodCall();
			// Calls built without values carry a null map and contribute nothing.
			if (mCall == null
					|| mCall.argumentValuesMap == null) {
				continue;
			}
			// get values (of access' arguments), name-specific (map)
			for (final Map.Entry<? extends IRfNamedElement, ? extends Collection<IHid>> methodArgumentValue : mCall.argumentValuesMap.entrySet()) {
				consumer.accept(
						methodArgumentValue.getKey(),
						methodArgumentValue.getValue());
			}
		}
	}

	/**
	 * Tells is the queried actual is an ordered unconnected argument
	 *
	 * @param argument whose condition is of interest
	 */
	public static final boolean isOrderedUnconnected (
			final IHidObject argument) {

		return isOrderedUnconnected(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Tells is the queried actual is an argument connected based on the order
	 *
	 * @param argument whose condition is of interest
	 */
	public static final boolean isOrderedConnected (
			final IHidObject argument) {

		return isOrderedConnected(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Tells if the queried actual is a named unconnected argument
	 *
	 * @param argument	whose condition is of interest
	 */
	public static final boolean isNamedUnconnected(
			final IHidObject argument) {

		return isDotStarToUnconnected(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	/**
	 * Tells if the queried actual is a named connected argument
	 *
	 * @param argument whose condition is of interest
	 */
	public static final boolean isNamedConnected(
			final IHidObject argument) {

		return isDotStarWithActual(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	public static boolean isNamed(
			final IHidObject argument) {

		return hasFormalPart(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	public static final boolean isUnconnected(
			final IHidObject argument) {

		return hasUnconnectedActual(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}

	public static boolean isOrdered(
			final IHidObject argument) {

		return isOrdered(argument, HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);
	}
}
