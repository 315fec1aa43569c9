/*
 * Guesses VHDL type names for variables from the hids that reference them, and maps the actual
 * arguments of method calls to their formal parameters. guessVarTypeFromHids walks the hids and
 * takes a type name from the first one that yields one: an implicit hid, an enum literal, a
 * function holder's last function, or any element with an associated type. getAssocBaseType
 * resolves the base type name when base types are asked for. consumeMethodCallArguments hands each
 * formal, paired with the value hids of its actual, to a caller-supplied consumer.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vhdldt.model.reflection.IRfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;

public interface RfHidUtils {
	/**
	 * Guesses the type name of a variable from the given hids, falling back to the default type name.
	 */
	@NotNull
	static String guessVarTypeFromHids(Set<IHid> hids, boolean baseType) {
		// A null set counts as "no evidence", so the caller still gets a usable name rather than
		// null.
		if (null == hids) {
			return getDefaultTypeName();
		}

		// The first hid that yields a name wins, so with several candidates the result depends on
		// the set's iteration order.
		for (IHid hid: hids) {
			// An implicit hid ends the search at once, even when it cannot guess a name; later
			// hids are then never examined and the default is returned.
			if (hid instanceof RfHidImplicit) {
				String implicitTypeName = ((RfHidImplicit)hid).guessTypeName(baseType);
				return implicitTypeName != null ? implicitTypeName : getDefaultTypeName();
			}

			final IRfNamedElement elem = hid.getElement();
			if ((elem instanceof RfEnum)) {
				final RfEnum rfEnum = (RfEnum) elem;
				// Enum literals return their parent enum type at once, with no emptiness check and
				// no base-type handling.
				return rfEnum.getParentEnumTypeName();
			} else if ((elem instanceof RfFunctionsHolder)) {
				final RfFunctionsHolder functionsHolder = (RfFunctionsHolder) elem;
				final RfFunction function = functionsHolder.getLastDefinedFunction();

				// A holder with no defined function falls back to the holder itself, which is used
				// only if it carries an associated type.
				final IRfNamedElement typedElement = (function != null) ? function : elem;
				if (typedElement instanceof RfAssociatedType) {
					final RfAssociatedType associatedTypeElem = (RfAssociatedType) typedElement;
					final String assocTypeName = baseType ? getAssocBaseType(associatedTypeElem) : associatedTypeElem.getAssociatedTypeName();
					// A null or empty name does not end the loop; the next hid is tried instead.
					if (null != assocTypeName && !assocTypeName.isEmpty()) {
						return assocTypeName;
					}
				}
			} else if (elem instanceof RfAssociatedType) {
				final RfAssociatedType associatedTypeElem = (RfAssociatedType) elem;
				final String assocTypeName = baseType ? getAssocBaseType(associatedTypeElem) : associatedTypeElem.getAssociatedTypeName();
				if (null != assocTypeName && !assocTypeName.isEmpty()) {
					return assocTypeName;
				}
			}
		}

		return getDefaultTypeName();
	}


	/**
	 * Returns the default type name to return if type is not set.
	 *
	 * @return The default type name to return if type is not set.
	 */
	static String getDefaultTypeName() {
		return "STD_LOGIC";
	}

	/**
	 * Unlike FLATTENING_OPTIONS_NO_SELECT, this set keeps constants when flattening.
	 */
	public static final Set<HidFlatteningOption> GUESS_TYPE_FLATTENING_OPTIONS = Collections.unmodifiableSet(
			EnumSet.of(
					HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS,
					HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS
					));

	/**
	 * Flattening options that exclude constants, objects in selects and method call arguments.
	 */
	static Set<HidFlatteningOption> FLATTENING_OPTIONS_NO_SELECT = Collections.unmodifiableSet(
			EnumSet.of(
					HidFlatteningOption.IGNORE_CONSTANTS,
					HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS,
					HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS)
			);

	/**
	 * Each accessed argument list of a method-call hid is passed to the consumer, one argument at
	 * a time. Named arguments are reported against the formal their name resolves to, and
	 * positional ones against the formal at the same index. With ignoreEventControl set, argument
	 * lists whose occurrence carries the event-control qualifier are skipped.
	 */
	public static void consumeMethodCallArguments(IHid hid, BiConsumer<IRfNamedElement, Collection<IHid>> consumer, boolean ignoreEventControl) {
		// A non-Hid, a hid that is not a method call, or a null consumer is a silent no-op.
		if (!HidUtils.isHid(hid) || !hid.isMethodCall(false) || consumer == null) {
			return;
		}

		Hid methodHid = (Hid)hid;
		if (!methodHid.hasAccesses()) {
			return;
		}

		for (HidAccess hidAccess : methodHid.getAccesses()) {
			if (!(hidAccess instanceof IHidAccessArgs)) {
				continue;
			}

			List<? extends IHidObject> args = ((IHidAccessArgs)hidAccess).getArgumentValues();
			if (args == null || args.isEmpty()) {
				continue;
			}

			HidOccurrence occurrence = hidAccess.getOccurrence();
			if (ignoreEventControl &&
				occurrence != null &&
				occurrence.hasQualifier(HidQualifierCache.EVENT_CONTROL_EXPR_QUALIFIER)) {
				continue;
			}

			int numArgs = args.size();
			for (int idx = 0; idx < numArgs; idx++) {
				IHidObject o = args.get(idx);
				// The value hids are computed before the named or positional test, so both
				// branches pass the consumer the same flattened set.
				Set<IHid> hids = MethodCallUtils.getValueHids(o, FLATTENING_OPTIONS_NO_SELECT);

				if (!MethodCallUtils.isNamedConnected(o) && !MethodCallUtils.isNamedUnconnected(o)) {
					IRfNamedElement elem = hid.getElement();
					Collection<RfFunction> methods = null;

					if (elem instanceof RfFunctionsHolder) {
						methods = ((RfFunctionsHolder) elem).getLocalMembers(RfFunction.class);
					}
					else if (elem instanceof RfFunction) {
						methods = Collections.singleton((RfFunction) elem);
					}

					// The callee resolves to no function, so this argument is dropped without
					// reaching the consumer.
					if (methods == null || methods.isEmpty()) {
						continue;
					}

					// positional argument: map it to the formal of the first overload that accepts all arguments
					for (RfFunction method : methods) {
						List<RfVariable> formals = method.getArguments();

						// Example: for a call with 2 arguments and overloads of 1 and 3 formals,
						// the 1-formal overload is skipped and arguments 0 and 1 map to formals 0
						// and 1 of the second. If no overload has enough formals, the argument is
						// dropped.
						if (formals != null && numArgs <= formals.size()) {
							consumer.accept(
								formals.get(idx),
								hids
							);

							break;
						}
					}
				}
				else {
					// For a named argument, the formal is the resolved element of the argument's
					// formal-part hid, not an index lookup.
					IRfNamedElement param = HidUtils.getResolvedElement(MethodCallUtils.getMethodArgumentHid(o));
					consumer.accept(
						param,
						hids
					);
				}
			}
		}
	}

	/**
	 * Returns the base type name of the given element's associated type. If it cannot be determined,
	 * returns the associated type name of the element.
	 */
	static String getAssocBaseType(IRfAssociatedType assocTypeElem) {
		// When the associated type is an RfType, its own associated type name is used, or its
		// plain name when that is empty. Because the RfType test comes second, it overrides the
		// enum result for an element that matches both.
		String baseType = null;
		IRfNamedElement typeElem = assocTypeElem.getAssociatedType();
		if (typeElem instanceof RfEnum) {
			RfEnum rfEnum = (RfEnum) typeElem;
			baseType = rfEnum.getParentEnumTypeName();
		}

		if (typeElem instanceof RfType) {
			String assocTypeName = ((RfType) typeElem).getAssociatedTypeName();
			baseType = (assocTypeName.isEmpty()) ? typeElem.getName() : assocTypeName;
		}

		// as an alternative use the name of the type
		if (baseType == null || baseType.isEmpty()) {
			baseType = assocTypeElem.getAssociatedTypeName();
		}
		return baseType;
	}
}
