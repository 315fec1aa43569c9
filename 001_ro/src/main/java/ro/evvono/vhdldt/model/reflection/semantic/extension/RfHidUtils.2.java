/*
 * Works out VHDL type names from sets of HIDs and reports, for each argument of a method call HID,
 * which formal parameter receives which value HIDs. guessVarTypeFromHids walks the HIDs in set
 * order and returns the first usable type name, using getAssocBaseType when base types are
 * requested, and falls back to getDefaultTypeName. consumeMethodCallArguments flattens each
 * argument with FLATTENING_OPTIONS_NO_SELECT and matches it to a formal either by name or by
 * position among the called function's overloads.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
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

    Set<HidFlatteningOption> GUESS_TYPE_FLATTENING_OPTIONS = Collections.unmodifiableSet(EnumSet.of(
            HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS,
            HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS
    ));

    /**
     * Options passed to MethodCallUtils.getValueHids when each call argument is flattened into its
     * value HIDs in consumeMethodCallArguments.
     */
    Set<HidFlatteningOption> FLATTENING_OPTIONS_NO_SELECT = Collections.unmodifiableSet(EnumSet.of(
            HidFlatteningOption.IGNORE_CONSTANTS,
            HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS,
            HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS
    ));

    /**
     * Try to determine the type of the element represented by the given HIDs by checking each of them and finding the
     * first with valid information. If the type name cannot be found, it will return a default type name.
     *
     * @param hids     HIDs to be checked
     * @param baseType whether to return the base type if possible.
     * @return the type name for the element or the default type name instead if it cannot be established
     */
    @NotNull
    static String guessVarTypeFromHids(Set<IHid> hids, boolean baseType) {
        // A null set yields the default name without iterating.
        if (hids == null) {
            return getDefaultTypeName();
        }
        for (IHid hid : hids) {
            // An implicit HID ends the search at once with its own guess or the default, so HIDs
            // after it in the set are never examined.
            if (hid instanceof RfHidImplicit) {
                String typeName = ((RfHidImplicit) hid).guessTypeName(baseType);
                if (typeName != null) {
                    return typeName;
                }
                return getDefaultTypeName();
            }
            // get the element pointed by the hierarchy
            IRfNamedElement elem = hid.getElement();

            //check if enum was used and derive the value from it
            if (elem instanceof RfEnum) {
                // An enum literal reports its enumeration's type name whatever baseType says.
                return ((RfEnum) elem).getParentEnumTypeName();
            }
            // A functions holder is swapped for its last defined function so that the function's
            // associated type is checked below; with no function the holder itself is kept.
            if (elem instanceof RfFunctionsHolder) {
                RfFunction func = ((RfFunctionsHolder) elem).getLastDefinedFunction();
                if(func != null) {
                    elem = func;
                }
            }

            if (elem instanceof RfAssociatedType) {
                String typeName = baseType ? getAssocBaseType((RfAssociatedType) elem)
                        : ((RfAssociatedType) elem).getAssociatedTypeName();
                // A null or empty name falls through to the next HID, so the set's iteration order
                // decides which HID supplies the answer.
                if (typeName != null && !typeName.isEmpty()) {
                    return typeName;
                }
            }
        }
        // Reached for an empty set or when no HID gave a name.
        return getDefaultTypeName();
    }

    /**
     * get the string of the default type
     *
     * @return the string value of the default type
     */
    static String getDefaultTypeName() {
        // Used whenever no HID supplies a type.
        String output = "STD_LOGIC"; // vhdl std_logic
        return output;
    }

    static void consumeMethodCallArguments(IHid hid, BiConsumer<IRfNamedElement, Collection<IHid>> argsConsumer, boolean ignoreEventExpressions) {
        // Nothing is consumed unless the HID is a Hid-based method call and a consumer is given.
        if(!HidUtils.isHid(hid) || !hid.isMethodCall(false) || argsConsumer == null) {
            return;
        }

        if(!((Hid) hid).hasAccesses()) {
            return;
        }

        // Each access with arguments is processed on its own, so the consumer may be called more
        // than once for the same formal.
        for(HidAccess access : ((Hid) hid).getAccesses()) {
            if(access instanceof IHidAccessArgs) {
                List<IHidObject> argHids = ((IHidAccessArgs)access).getArgumentValues();
                if(argHids != null && !argHids.isEmpty()) {
                    HidOccurrence occurrence = access.getOccurrence();
                    // When asked, argument lists whose occurrence carries the event-control
                    // qualifier are skipped entirely.
                    if(ignoreEventExpressions && occurrence != null) {
                    	if( occurrence.hasQualifier( HidQualifierCache.EVENT_CONTROL_EXPR_QUALIFIER )) {
    						continue;
    					}
                    }
                    int len = argHids.size();
                    for(int i = 0; i < len; i++) {
                        IHidObject argHid = argHids.get(i);
                        // Values are flattened before the named or positional check, so both
                        // branches pass the same set.
                        Set<IHid> argValues = MethodCallUtils.getValueHids(argHid, FLATTENING_OPTIONS_NO_SELECT);
                        // The named check is made per argument, so a call mixing named and
                        // positional arguments is handled argument by argument.
                        if(MethodCallUtils.isNamedConnected(argHid) || MethodCallUtils.isNamedUnconnected(argHid)) {
                            IHid argNameHid = MethodCallUtils.getMethodArgumentHid(argHid);
                            IRfNamedElement argNameElem = HidUtils.getResolvedElement(argNameHid);
                            argsConsumer.accept(argNameElem, argValues);
                        } else {
                            IRfNamedElement funcElem = hid.getElement();
                            Collection<RfFunction> funcs = null;
                            // A holder contributes all its local functions as candidate overloads;
                            // a lone function is the only candidate.
                            if(funcElem instanceof RfFunctionsHolder) {
                                funcs = ((RfFunctionsHolder)funcElem).getLocalMembers(RfFunction.class);
                            } else if(funcElem instanceof RfFunction) {
                                RfFunction func = (RfFunction)funcElem;
                                funcs = Collections.singleton(func);
                            }
                            if(funcs != null && !funcs.isEmpty()) {
                                // positional argument: use the first overload that accepts all given arguments
                                for (Iterator<RfFunction > iterator = funcs.iterator(); iterator.hasNext();) {
                                    RfFunction func = iterator.next();
                                    List<RfVariable> args = func.getArguments();
                                    // The first overload with at least as many parameters as given
                                    // arguments wins: for 2 arguments and overloads taking 1 and 3
                                    // parameters, the 1-parameter one is skipped and argument i
                                    // goes to parameter i of the 3-parameter one.
                                    if(args != null && len <= args.size()) {
                                        RfVariable arg = args.get(i);
                                        argsConsumer.accept(arg, argValues);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the type behind an associated element, preferring the enumeration name for enums
     * and the referenced type's own associated or plain name for types.
     */
    static String getAssocBaseType(IRfAssociatedType assocElem) {
        IRfNamedElement assocType = assocElem.getAssociatedType();
        String typeName = null;

        if(assocType instanceof RfEnum) {
            typeName = ((RfEnum)assocType).getParentEnumTypeName();
        }
        if(assocType instanceof RfType) {
            typeName = ((RfType)assocType).getAssociatedTypeName();
            // A type with no associated name of its own is named by its own name, so a subtype
            // reports itself rather than an empty string.
            typeName = typeName.isEmpty() ? assocType.getName() : typeName;
        }
        // When neither case applies or both gave nothing, the element's own associated type name
        // is used.
        if(typeName == null || typeName.isEmpty()) {
            typeName = assocElem.getAssociatedTypeName();
        }
        return typeName;
    }

}
