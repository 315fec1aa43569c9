package ro.evvono.vlogdt.model.reflection;

import com.google.common.base.Objects;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidMethodEvaluator;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfInnerConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.OverflowDimensionEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.util.GenericValueUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogAbstractRealNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.dvt.utils.VlogShortrealNumber;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfRealScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Expression evaluation reaches this resolver through getValue and getValueDirectly, and
 * resolveHidInContext re-resolves hids against the current context. Apart from the static helpers,
 * the instance methods change shared mutable fields, so the branching evaluations in this class
 * work on copies made with the copy constructor.
 */
public class RfTypesResolver implements IHidEvaluator {

    /**
     * Bound on nested specializeClass and specializeVirtualInterface calls. specializationDepth is
     * raised on entry; when it reaches 100 it is lowered again and the unspecialized element, or
     * an interface specialization without a path, is returned with 3 ORed into the dependency
     * value. Copies inherit the counter, so the depth accumulates across the copies made while
     * specializing parameters.
     */
    private static final int MAX_SPECIALIZATION_DEPTH = 100;

    /**
     * Bit flags for resolveOptions. Each constant is a separate bit, so options are ORed together
     * with combine and tested one at a time with hasOption. The field on a resolver can be changed
     * with setResolveOptions, which resolveAssociatedType does for the duration of its nested
     * calls.
     */
    public static final class ResolveOptions {

        /**
         * No bits set; fromEvaluator ORs it in when the holder's guardian is not in linter static
         * analysis mode, which leaves the options unchanged.
         */
        public static final int NONE = 0x000;
        /** Return the field itself without elaborating it */
        public static final int SKIP_ELABORATION = 0x001;
        /**
         * When set, fields and associated types resolve on to their data type instead of stopping
         * at the field. specializeClass may then hand back a specialization found in the current
         * class context rather than the generic class, and findSpecializationInHierarchy, together
         * with its stop-on-parent argument, may return a default specialization.
         */
        public static final int RESOLVE_TYPE = 0x002;
        /**
         * Added together with RETURN_FIELD_IF_UNRESOLVED by fromEvaluator in linter static
         * analysis mode; within this class it is only carried along in resolveOptions.
         */
        public static final int KEEP_DIMENSIONS = 0x004;
        /** Return the RfField element instead of null when no data type is resolved */
        public static final int RETURN_FIELD_IF_UNRESOLVED = 0x008;
        public static final int REPORT_ERRORS = 0x010;
        /** Resolve the constants of design instances and generate blocks */
        public static final int RESOLVE_INSTANCE_CONSTANTS = 0x020;

        /**
         * ORs every argument into one mask, so no arguments give 0, the NONE value. Example:
         * combine(RESOLVE_TYPE, RETURN_FIELD_IF_UNRESOLVED) = 0x002 | 0x008 = 0x00A.
         */
        public static int combine(int ... args) {
            int result = 0;
            for (int i : args) {
                result |= i;
            }
            return result;
        }

        /**
         * True when at least one bit of option is set in resolveOptions, so a multi-bit option
         * matches on any one of its bits. Example: hasOption(0x002, 0x00A) is true and
         * hasOption(0x001, 0x00A) is false.
         */
        public static boolean hasOption(int option, int resolveOptions) {
            return ((resolveOptions & option) != 0);
        }

        /**
         * Returns resolveOptions with the option's bits cleared and the other bits kept. Example:
         * clearOption(RESOLVE_TYPE, 0x00A) = 0x008.
         */
        public static int clearOption(int option, int resolveOptions) {
            return (resolveOptions & ~option);
        }

    }

    // Factory methods

    public static final RfTypesResolver forOptions(@NotNull int resolveOptions) {
        // No base element, path or manager. initializeContext later takes the enclosing unit of
        // the first element it sees as the base, and takes the manager from that element's
        // project.
        return new RfTypesResolver(resolveOptions);
    }

    /**
     * Without a project this behaves like forOptions. Otherwise the base is the enclosing unit of
     * context and the manager comes from the project's getNonELManager. No parameter values or
     * path are given, so initializeContext falls back to the empty container.
     */
    public static final RfTypesResolver forProject(@NotNull IRfScopeElement context, IRfSingleLangProject project, int resolveOptions) {
        if (project == null) {
            return new RfTypesResolver(resolveOptions);
        } else {
            return new RfTypesResolver(enclosingUnitOf(context), null, null, project.getNonELManager(), null, resolveOptions);
        }
    }

    /**
     * Base context is the enclosing unit of context at path. The parameter values are left null,
     * so initializeContext fetches them from the elaborated instance at path, provided the base
     * scope turns out to be a non-library design element.
     */
    public static final RfTypesResolver forPath(@NotNull IRfScopeElement context, ElementPath path,
            @NotNull ELManager manager, int resolveOptions) {
        return new RfTypesResolver(enclosingUnitOf(context), null, path, manager, null, resolveOptions);
    }

    /**
     * Takes the values (the last value container of the width check context's evaluator for
     * context), the path for context and the manager as the base context; context has to be an
     * IRfNamedElement for the casts.
     */
    public static final RfTypesResolver forWidthContext(@NotNull IRfScopeElement context, @NotNull ELWidthCheckContext wcc, int resolveOptions) {
        return new RfTypesResolver(enclosingUnitOf(context), wcc.getEvaluator((IRfNamedElement) context).getLastValueContainer(), wcc.getPath(context),
                wcc.getManager(), null, resolveOptions);
    }

    /**
     * Like forPath, but with caller-supplied parameter values, which keep initializeContext from
     * looking values up on the elaborated instance.
     */
    public static final RfTypesResolver forValues(@NotNull IRfScopeElement context, @NotNull ELParamValues paramValues, ElementPath path,
            @NotNull ELManager manager, int resolveOptions) {
        return new RfTypesResolver(enclosingUnitOf(context), paramValues, path, manager, null, resolveOptions);
    }

    /**
     * A width check context, when the config carries one, supplies values, path and manager as in
     * forWidthContext. Otherwise the config's mixed project manager is used with no values or
     * path.
     */
    public static final RfTypesResolver forConfig(@NotNull IRfScopeElement context, @NotNull ConfigInfo configInfo, @NotNull int resolveOptions) {
        ELWidthCheckContext wcc = configInfo.getWidthCheckContext();
        if (wcc != null) {
            return new RfTypesResolver(enclosingUnitOf(context), wcc.getEvaluator((IRfNamedElement) context).getLastValueContainer(), wcc.getPath(context),
                    wcc.getManager(), null, resolveOptions);
        } else {
            return new RfTypesResolver(enclosingUnitOf(context), null, null, configInfo.rfMixedProject.getNonELManager(), null, resolveOptions);
        }
    }

    /**
     * Adapts any IHidEvaluator into a resolver. A NullHidEvaluator gives an option-only resolver,
     * and an RfTypesResolver is returned as is or copied with its resolved type and visited set.
     * For other evaluators the unit, values and path are extracted below, and the new resolver
     * uses the AtomicBoolean returned by the source's hasParamReferences as its own reference
     * flag.
     */
    public static final RfTypesResolver fromEvaluator(@NotNull IHidEvaluator evaluator, IRfNamedElement context, ElementPath path,
            @NotNull int resolveOptions, boolean copy) {
        if (evaluator instanceof IHidEvaluator.NullHidEvaluator) {
            return forOptions(resolveOptions);
        } else if (evaluator instanceof RfTypesResolver) {
            return (copy) ? new RfTypesResolver((RfTypesResolver) evaluator, true, true) : (RfTypesResolver) evaluator;
        }

        IRfNamedElement scopeElement = null;
        IRfNamedElement unit;
        ELParamValues paramValues;
        XValueHolderFactory valueHolderFactory = null;
        AtomicBoolean hasParam = evaluator.hasParamReferences();
        // For a value holder, the element is the one bound to its XNamedElement, else its named
        // element, and the path is the element path of the holder's XNamedElement.
        if (evaluator instanceof XValueHolder) {
            XValueHolder holder = (XValueHolder) evaluator;
            XNamedElement xe = holder.getXElement();
            IRfNamedElement element = xe.getBoundElement();
            if (element == null) {
                element = xe.getNamedElement();
            }
            path = xe.getElementPath();
            if (path == null) {
                // When the holder has no path, the loop climbs out of nested structs and takes
                // each struct's hierarchy path on the way. The path kept is therefore that of the
                // outermost struct in the chain, and the element becomes the scope enclosing that
                // struct.
                while (element instanceof RfStruct) {
                    path = ((RfStruct) element).getHierarchyPath();
                    element = ((RfStruct) element).getEnclosingScope();
                }
            }

            unit = enclosingUnitOf((IRfScopeElement) element);
            // Parameter values are merged from the holder chain by collectParamValues. The factory
            // is kept for fieldValueFromHolder fallbacks, and the holder's own named element
            // becomes declaringElement for resolveHidInContext.
            paramValues = collectParamValues(holder);
            valueHolderFactory = holder.getFactory();
            scopeElement = xe.getNamedElement();
            // In linter static analysis mode, KEEP_DIMENSIONS is added, and
            // RETURN_FIELD_IF_UNRESOLVED makes an unresolved field come back as the field itself
            // instead of null; otherwise the options are unchanged.
            resolveOptions |= (valueHolderFactory.getGuardian(false).isLinterStaticAnalysisMode())
                ? ResolveOptions.KEEP_DIMENSIONS | ResolveOptions.RETURN_FIELD_IF_UNRESOLVED
                : ResolveOptions.NONE;
        } else {
            unit = enclosingUnitOf((IRfScopeElement) context);
            // A method evaluator keeps several value containers; they are merged in order with
            // putAll into one new container made by createEmpty(true).
            if (evaluator instanceof ELParamValuesHidMethodEvaluator) {
                ELParamValuesHidMethodEvaluator methodHid = (ELParamValuesHidMethodEvaluator) evaluator;
                paramValues = ELParamValues.createEmpty(true);
                for (ELParamValues pv : methodHid.getValueContainers()) {
                    paramValues.putAll(pv);
                }
            } else {
                // Any other evaluator contributes its last value container as the base values,
                // which may be null. initializeContext then either looks values up from the path
                // or uses the empty container.
                paramValues = evaluator.getLastValueContainer();
            }
        }
        // For an instance context the path is shortened by its last segment before it becomes the
        // base path. Example: path top.u1 for instance u1 becomes top.
        if (context instanceof IRfInstanceElement) {
            path = ElementPath.upperPathOf(path);
        }

        // Uses the constructor that takes the declaring element and the given reference flag
        // instead of creating a new flag.
        return new RfTypesResolver(unit, paramValues, path, evaluator.getManager(), valueHolderFactory, scopeElement, hasParam, resolveOptions);
    }

    /**
     * The element an evaluation takes place in: the scope element of the bit-vector context, else
     * the guardian's element, else the evaluator's element; null when none is known.
     */
    public static IRfNamedElement getContextElement(BitVectorContext context, IHidEvaluationGuardian guardian,
            IHidEvaluator evaluator) {
        IRfNamedElement element = context != null ? context.getScopeElement() : null;
        if (element == null && guardian != null) {
            element = guardian.getElement();
        }
        if (element == null && evaluator != null) {
            element = evaluator.getNamedElement();
        }
        return element;
    }

    /**
     * The parser path of the scope an evaluation runs in: the scope element's, else that of the
     * guardian's or the evaluator's element; null when none is known.
     */
    public static ParserPath getScopeParserPath(IRfNamedElement scopeElement, IHidEvaluationGuardian guardian,
            IHidEvaluator evaluator) {
        IRfNamedElement element = scopeElement != null ? scopeElement : getContextElement(null, guardian, evaluator);
        return element != null ? element.getParserPath() : null;
    }

    /**
     * Full copy: it keeps the resolved type and takes a snapshot of the visited map, so marks made
     * on the copy don't reach evaluator.
     */
    public static final RfTypesResolver copyOf(@NotNull RfTypesResolver evaluator) {
        return new RfTypesResolver(evaluator, true, true);
    }

    /**
     * Builds a resolver whose current context is set at once from the arguments, so
     * initializeContext returns early (apart from filling a missing manager) and never looks
     * values up on elaborated instances.
     */
    public static final RfTypesResolver forElaboration(@NotNull IRfScopeElement context, @NotNull ELParamValues paramValues, ElementPath path,
            @NotNull ELManager manager, int resolveOptions) {
        RfTypesResolver result = new RfTypesResolver(enclosingUnitOf(context), paramValues, path, manager, null, resolveOptions);
        // The given values become current only together with a path. Example: with path null,
        // instancePath stays null, and paramValues, still null from the constructor, becomes the
        // empty container below even when values were passed in.
        if (result.basePath != null) {
            result.instancePath = result.basePath;
            result.paramValues = result.baseParamValues;
        }
        // The current scope is the enclosing unit of context, the same element as the base.
        result.scopeElement = result.baseElement;
        if (result.baseParamValues == null) {
            result.baseParamValues = ELParamValues.EMPTY_CASE_SENSITIVE;
        }
        if (result.paramValues == null) {
            result.paramValues = ELParamValues.EMPTY_CASE_SENSITIVE;
        }
        // Setting this flag keeps initializeContext from overwriting the fields set above later
        // on.
        result.contextInitialized = true;
        return result;
    }

    /**
     * Returns 15 or 1 for how target depends on the parameters of the classes around context. It
     * returns 1 when target's enclosing unit is not a class or is a complete class. It returns 15
     * when a class around context that has a parameter-dependent ancestor reaches, along its
     * parent chain, a class with an extended parameter before reaching a class whose generic class
     * is target's unit. It returns 1 in every remaining case.
     */
    public static final int dependencyLevelOf(IRfNamedElement target, IRfScopeElement context, boolean forDesign) {
        IRfNamedElement parentSpec = null;
        if (target != null) {
            parentSpec = enclosingUnitOf(target.getEnclosingScope());
            if (!(parentSpec instanceof RfClass) || ((RfClass) parentSpec).isComplete()) {
                return 1;
            }
        }
        context = enclosingUnitOf(context);
        // Walks the classes enclosing context outward. With forDesign false the walk stops at the
        // first complete class; with forDesign true every enclosing class is visited.
        while (context instanceof RfClass) {
            RfClass currSpec = (RfClass) context;
            if (!(!forDesign && currSpec.isComplete())) {
                context = context.getEnclosingScope();
                // Only classes with a parameter-dependent ancestor are checked along their own
                // parent chain. context has already moved outward, so the outer loop goes on after
                // this chain ends without a result.
                if (currSpec.hasParameterDependentAncestor()) {
                    do {
                        if (parentSpec == currSpec.getGenericClass()) {
                            return 1;
                        }
                        if (currSpec.getExtendedParameter() != null) {
                            return 15;
                        }
                        currSpec = currSpec.getParent();
                    } while (currSpec != null);
                }
            } else {
                break;
            }
        }

        return 1;
    }

    /**
     * The generic element of a specialized type, or null for any other scope. moveToPath compares
     * it with the founder's unit to notice a move from a specialization back to its generic
     * element.
     */
    private static final IRfScopeElement genericElementOf(IRfScopeElement spec) {
        return (spec instanceof IRfSpecializedType) ? ((IRfSpecializedType) spec).getGenericElement() : null;
    }

    /**
     * Skips nested structs, then at most one modport, then at most one clocking block, in that
     * order, to reach the unit those are declared in. Example: a struct inside a clocking block
     * inside an interface yields the interface.
     */
    private static final IRfNamedElement declarationScopeOf(IRfNamedElement startElement) {
        while (startElement instanceof RfStruct) {
            startElement = ((RfStruct) startElement).getEnclosingScope();
        }
        if (startElement instanceof RfModport) {
            startElement = ((RfModport) startElement).getEnclosingScope();
        }
        if (startElement instanceof RfClockingBlock) {
            startElement = ((RfClockingBlock) startElement).getEnclosingScope();
        }
        return startElement;
    }

    /**
     * Finds the nearest enclosing design, class, package, specialized type or bind instance,
     * starting at element itself. The first loop also handles a list type met on the way: it
     * continues from the scope enclosing the list's occurrence, or returns null when there is
     * none. The second loop finishes the climb without that special case, so at most one list type
     * is redirected.
     */
    private static final IRfNamedElement enclosingUnitOf(IRfScopeElement element) {
        // in a list type, the unit containing the occurrence has to be used
        while (element != null) {
            if (element instanceof IRfDesignElement
                    || element instanceof IRfClassElement
                    || element instanceof IRfPackageElement
                    || element instanceof IRfSpecializedTypeElement
                    || element instanceof RfInstance.RfBindInstance) {
                return (IRfNamedElement) element;
            }
            if (element instanceof RfListType) {
                RfListType list = (RfListType) element;
                RfNamedElement occ = list.getOccurrence();
                if (occ == null) {
                    return null;
                }
                element = occ.getEnclosingScope();
                break;
            }
            element = element.getEnclosingScope();
        }

        while (element != null) {
            if (element instanceof IRfDesignElement
                    || element instanceof IRfClassElement
                    || element instanceof IRfPackageElement
                    || element instanceof IRfSpecializedTypeElement
                    || element instanceof RfInstance.RfBindInstance) {
                return (IRfNamedElement) element;
            }
            element = element.getEnclosingScope();
        }
        return null;
    }

    /**
     * Merges the values of the non-library design elements along a value holder's outer chain,
     * starting at its owner when it has one. The first container found is used as is; before a
     * second one is merged, the merge target becomes result.copy() rather than that first holder's
     * container. With no matching holder the shared empty container is returned.
     */
    private static final ELParamValues collectParamValues(XValueHolder holder) {
        if (holder == null) {
            return null;
        }

        if (holder.getOwner() != null) {
            holder = holder.getOwner();
        }

        ELParamValues result = ELParamValues.EMPTY_CASE_SENSITIVE;
        boolean isCopy = true;
        do {
            IRfNamedElement element = holder.getNamedElement();
            if ((element instanceof IRfDesignElement) && !(element instanceof IRfLibraryElement)) {
                if (result == ELParamValues.EMPTY_CASE_SENSITIVE) {
                    result = holder.getLastValueContainer();
                } else {
                    if (isCopy) {
                        result = result.copy();
                        isCopy = false;
                    }
                    result.putAll(holder.getLastValueContainer());
                }
            }
            // Each step casts getOuterValue to XValueHolder; the walk ends when that returns null.
            holder = (XValueHolder) holder.getOuterValue();
        } while (holder != null);
        return result;
    }

    /**
     * Returns the first non-null hierarchy path met while climbing consecutive specialized types
     * from element, or null when a non-specialized scope is reached first.
     */
    private static final ElementPath hierarchyPathOf(IRfScopeElement element) {
        while (element instanceof IRfSpecializedType) {
            if (((IRfSpecializedType) element).getHierarchyPath() != null) {
                return ((IRfSpecializedType) element).getHierarchyPath();
            }
            element = element.getEnclosingScope();
        }
        return null;
    }

    /**
     * Shortens hierarchyPath one segment at a time until the element elaborated at the path is
     * newScope; a type specScope is replaced by its enclosing scope first, and equal scopes return
     * the path unchanged. Example: path top.a.b with specScope the element of top.a.b and newScope
     * the element of top gives top.a, then top. It returns null when the path runs out or an
     * instance can't be found.
     */
    private static final ElementPath pathToScope(ElementPath hierarchyPath, IRfScopeElement specScope, IRfScopeElement newScope,
            @NotNull ELManager manager) {
        if (hierarchyPath == null) {
            return null;
        }
        ELInstance inst;

        if (specScope instanceof IRfTypeElement) {
            specScope = specScope.getEnclosingScope();
        }
        while (specScope != newScope) {
            hierarchyPath = ElementPath.upperPathOf(hierarchyPath);
            if (hierarchyPath == null) {
                return null;
            }
            inst = manager.getInstanceOrLookup(hierarchyPath);
            if (inst == null) {
                return null;
            }
            specScope = inst.getNamedElement(false);
        }

        return hierarchyPath;
    }

    /**
     * Starting at parentElement and climbing through enclosing classes, returns the scope
     * enclosing the first class whose generic class is genericElement. When a non-class scope is
     * reached, including at the start, it returns parentElement itself, since iter never moves.
     */
    private static final IRfScopeElement enclosingOfSpecialization(RfClass genericElement, IRfScopeElement parentElement) {
        IRfScopeElement iter = parentElement;
        do {
            if (parentElement instanceof RfClass) {
                if (((RfClass) parentElement).getGenericClass() == genericElement) {
                    return parentElement.getEnclosingScope();
                }
            } else {
                return iter;
            }

            parentElement = parentElement.getEnclosingScope();
        } while (true);
    }

    /**
     * Maps target into the specialization implied by parentElement. For two classes the result is
     * the specialization of target found in parentElement's hierarchy. For an interface,
     * parentElement is the result when its generic element (after unwrapping a specialized virtual
     * interface) is target. Otherwise target is returned unchanged.
     */
    @SuppressWarnings("unchecked")
    private static final <T extends IRfScopeElement> T resolveSpecialization(T target, IRfScopeElement parentElement, boolean resolveType,
            boolean checkInheritance) {
        if ((target instanceof RfClass) && (parentElement instanceof RfClass)) {
            RfClass spec = (RfClass) target;
            RfClass parentSpec = (RfClass) parentElement;
            RfClass res = findSpecializationInHierarchy(spec, parentSpec, resolveType, checkInheritance, false);
            if (res != null) {
                return (T) res;
            }
        }
        if ((target instanceof RfInterface) && (parentElement instanceof RfInterface)) {
            IRfScopeElement resolved = parentElement;
            if (parentElement instanceof RfSpecializedVirtualInterface) {
                RfSpecializedVirtualInterface specVint = (RfSpecializedVirtualInterface) parentElement;
                resolved = specVint.getGenericElement();
            }
            if (target == resolved) {
                target = (T) parentElement;
            }
        }

        return target;
    }

    /**
     * Searches resolvedSpec, then its parent class, its parent interfaces and finally its
     * enclosing class, depth first, for a class whose generic class is spec, and returns that
     * class. With resolveType and stopOnParent both true and the match being its own generic
     * class, the default specialization is returned instead.
     */
    private static final RfClass findSpecializationInHierarchy(RfClass spec,
            RfClass resolvedSpec, boolean resolveType, boolean stopOnParent,
            boolean checkOnlySpec) {
        RfClass currSpec = spec;
        RfClass currResolvedSpec = resolvedSpec.getGenericClass();
        if (currSpec.equals(currResolvedSpec)) {
            return (resolveType & stopOnParent & resolvedSpec == currResolvedSpec)
                    ? currResolvedSpec.getDefaultSpecialization(null) : resolvedSpec;
        } else {
            // With checkOnlySpec set, only the enclosing class chain is searched. The recursive
            // call passes false, so that enclosing class and its parents are then searched
            // normally.
            if (checkOnlySpec) {
                RfNamedElement srcParent = resolvedSpec.getEnclosingScope();
                return (srcParent instanceof RfClass)
                        ? findSpecializationInHierarchy(spec, (RfClass) srcParent, resolveType, stopOnParent, false) : null;
            }

            // valid turns false when the parent or a parent interface is the CIRCULAR_INHERITANCE
            // marker; in that case the enclosing class is not searched.
            boolean valid = true;
            RfClass parentClass = resolvedSpec.getParent();
            valid &= parentClass != RfClass.CIRCULAR_INHERITANCE;
            if (parentClass != null) {
                RfClass tmp = findSpecializationInHierarchy(spec, parentClass, resolveType, stopOnParent, checkOnlySpec);
                if (tmp != null) {
                    return tmp;
                }
            }
            List<RfClass> parents = resolvedSpec.getParentInterfaces();
            if (parents != null) {
                for (int i = 0; i < parents.size(); i++) {
                    RfClass parent = parents.get(i);
                    RfClass tmp = findSpecializationInHierarchy(spec, parent, resolveType, stopOnParent, checkOnlySpec);
                    if (tmp != null) {
                        return tmp;
                    }
                    valid &= (parent != RfClass.CIRCULAR_INHERITANCE);
                }
            }
            RfNamedElement parentScope = resolvedSpec.getEnclosingScope();
            return (valid && (parentScope instanceof RfClass))
                    ? findSpecializationInHierarchy(spec, (RfClass) parentScope, resolveType, stopOnParent, checkOnlySpec) : null;
        }
    }

    /**
     * Finds the value of an elaboration constant by name, widening the search outward: class
     * specializations and their parents, then a specialized non-class type, then the design's
     * parameter values, and finally the elaborated values of a package or library. With
     * defaultValue true, the local lookup of the first stage reached is final, even when it gives
     * null.
     */
    private static final IELParamValue lookupElabConstant(String constName, IRfScopeElement startScope, ElementPath startPath,
            ELParamValues paramValues, ELManager manager, boolean defaultValue) {
        IELParamValue result = null;

        // Try RfClass specialization
        boolean scanned = (startScope instanceof IRfLibraryElement);
        // scanned starts true for a library element. It becomes true when a path-based search has
        // moved startScope to the scope found, and it then sends the lookup to the elaborated
        // values at the end.
        while (startScope instanceof RfClass) {
            RfClass currSpec = (RfClass) startScope;
            result = currSpec.getLocalElabConstantValue(constName);
            if (defaultValue || (result != null)) {
                return result;
            }

            // Parent classes are searched by local value only; defaultValue does not cut this
            // chain short, which ends at the first non-null value.
            currSpec = currSpec.getParent();
            while (currSpec != null) {
                result = currSpec.getLocalElabConstantValue(constName);
                if (result != null) {
                    return result;
                }
                currSpec = currSpec.getParent();
            }

            // A class specialization with a hierarchy path is looked up through elaboration. When
            // the path is the current one, the current values are used and then the enclosing
            // library; otherwise the elaborated instances from its path upward are used.
            if (startScope instanceof RfSpecializedClass) {
                ElementPath tmpPath = ((RfSpecializedClass) startScope).getHierarchyPath();
                if (tmpPath != null) {
                    if (tmpPath.equals(startPath)) {
                        result = paramValues.get(constName);
                        if (result != null) {
                            return result;
                        }

                        while (!(startScope instanceof RfLibrary)) {
                            startScope = startScope.getEnclosingScope();
                        }
                        scanned = true;
                        break;
                    } else {
                        // Checks the instance at the specialization's path and then its parents,
                        // for as long as a parent instance has the same element as its child. The
                        // search then resumes at the scope enclosing the last checked instance's
                        // element. Example: for top.a.b where top.a elaborates another element,
                        // only top.a.b is checked.
                        ELInstance childInst = manager.getInstanceOrLookup(tmpPath);
                        ElementPath parentPath = tmpPath.removeLastSegment();
                        do {
                            result = childInst.getParamValues().get(constName);
                            if (result != null) {
                                return result;
                            }
                            ELInstance parentInst = manager.getInstanceOrLookup(parentPath);
                            if (childInst.getNamedElement(false) != parentInst.getNamedElement(false)) {
                                break;
                            }
                            parentPath = parentPath.removeLastSegment();
                            childInst = parentInst;
                        } while (!parentPath.isEmpty());

                        startScope = childInst.getNamedElement(false).getEnclosingScope();
                        scanned = true;
                        break;
                    }
                }
            }
            startScope = startScope.getEnclosingScope();
        }
        // The same scheme for a specialized non-class type: its local value comes first (final
        // when defaultValue is set), then values found through its hierarchy path.
        if (startScope instanceof IRfSpecializedType) {
            // Try element specialization
            IRfSpecializedType elementSpec = (IRfSpecializedType) startScope;
            result = elementSpec.getLocalElabConstantValue(constName);
            if (defaultValue || (result != null)) {
                return result;
            }

            ElementPath tmpPath = elementSpec.getHierarchyPath();
            if (tmpPath != null) {
                if (tmpPath.equals(startPath)) {
                    result = paramValues.get(constName);
                    if (result != null) {
                        return result;
                    }

                    while (!(startScope instanceof RfLibrary)) {
                        startScope = startScope.getEnclosingScope();
                    }
                    scanned = true;
                } else {
                    ELInstance childInst = manager.getInstanceOrLookup(tmpPath);
                    ElementPath parentPath = tmpPath.removeLastSegment();
                    do {
                        result = childInst.getParamValues().get(constName);
                        if (result != null) {
                            return result;
                        }
                        ELInstance parentInst = manager.getInstanceOrLookup(parentPath);
                        if (childInst.getNamedElement(false) != parentInst.getNamedElement(false)) {
                            break;
                        }
                        parentPath = parentPath.removeLastSegment();
                        childInst = parentInst;
                    } while (!parentPath.isEmpty());

                    startScope = childInst.getNamedElement(false).getEnclosingScope();
                    scanned = true;
                }
            }
        }
        // Try RfDesignElement specialization
        if (!scanned && (startScope instanceof IRfDesignElement)) {
            // A design element reached without a path-based search uses the current parameter
            // values. When the name isn't there, the lookup continues in the library enclosing the
            // design.
            result = paramValues.get(constName);
            if (defaultValue || (result != null)) {
                return result;
            }
            while (!(startScope instanceof RfLibrary)) {
                startScope = startScope.getEnclosingScope();
            }
            scanned = true;
        }

        // Try elaborated package values
        if (scanned || (startScope instanceof IRfPackageElement)) {
            // Package or library values come from the manager. When none are stored yet, the
            // scope's constants are elaborated on the manager and read again, and null is returned
            // if they are still missing.
            ELParamValues values = manager.getParamValues((IRfNamedElement) startScope);
            if (values == null) {
                ((IRfConstantsHolder) startScope).elaborateConstants(manager);
                values = manager.getParamValues((IRfNamedElement) startScope);
                if (values == null) {
                    return null;
                }
            }
            // result stays null when startScope is neither a package nor a scope reached by a
            // scan.
            result = values.get(constName);
        }

        return result;
    }

    /**
     * Reads a field's value from a static value holder chosen by where the field is declared. A
     * package or library uses its own holder, and a design gives null because its values come from
     * parameter values. Otherwise the holder is keyed on the declaring scope together with the
     * type start scope or, failing that, the path. Null without a factory.
     */
    private static final IELParamValue fieldValueFromHolder(@NotNull IRfFieldElement field, @NotNull IRfNamedElement startScope,
            ElementPath startPath, @NotNull XValueHolderFactory valueHolderFactory) {
        if (valueHolderFactory == null) {
            return null;
        }

        XValueHolder holder = null;
        // declarationScopeOf skips the structs, modport and clocking block around the field, so
        // members of a struct declared in a package still read the package's holder.
        IRfNamedElement scope = declarationScopeOf((IRfNamedElement) field.getEnclosingScope());
        if ((scope instanceof IRfPackageElement) || (scope instanceof IRfLibraryElement)) {
            holder = valueHolderFactory.getStaticHolder(XNamedElement.create(scope, null), null);
            return (holder != null) ? holder.getValueDirectly(field.getName()) : null;
        } else if (scope instanceof IRfDesignElement) {
            return null;
        } else if (startScope instanceof IRfTypeElement) {
            holder = valueHolderFactory.getStaticHolder(XNamedElement.create(scope, startScope), null);
            return (holder != null) ? holder.getValueDirectly(field.getName()) : null;
        } else if (startPath != null) {
            holder = valueHolderFactory.getStaticHolder(XNamedElement.create(scope, startPath), null);
            return (holder != null) ? holder.getValueDirectly(field.getName()) : null;
        }
        return null;
    }

    // evaluation data
    private int resolveOptions;

    /**
     * False until initializeContext or forElaboration copies the base context into the current
     * one; until then the getters fall back to the base fields.
     */
    private boolean contextInitialized;
    /**
     * Whether the current type was found as a specialization inside the current class context.
     * specializeClass, setCurrentElement and resolveAccess set it, and moveToPath clears it.
     */
    private boolean specialized;
    /**
     * Set by setPortContext and by resolveConstantType. When set, getValue pairs type-less
     * parameters with a derived type, and in type-parameter contexts it resolves other elements
     * instead of returning EMPTY. Copies start with it false.
     */
    private boolean portContext;
    // set while a size is evaluated; parameter checks are skipped then
    private boolean sizeEvaluation;
    /**
     * Nesting count of specializeClass and specializeVirtualInterface calls, compared with
     * MAX_SPECIALIZATION_DEPTH; copies start from the current value.
     */
    private int specializationDepth;

    /**
     * Base context: the unit, values and instance path given at construction. initializeContext
     * may replace baseElement with the elaborated instance's element and fill baseParamValues from
     * the instance, and resolveAccess returns to baseElement for package accesses.
     */
    private IRfNamedElement baseElement;
    private ELParamValues baseParamValues;
    private ElementPath basePath;

    /**
     * Current context, where lookups happen now. moveToPath changes these three fields together,
     * and resolveField and resolveTypeAlias put them back when asked to revert.
     */
    private IRfNamedElement scopeElement;
    private ELParamValues paramValues;
    private ElementPath instancePath;

    /**
     * Result of the latest resolve, specialize or select call. While non-null it overrides the
     * current context in getNamedElement, getCurrentPath and getLastValueContainer.
     * elaborateConstant writes constant values into it, so it has to hold an IRfSpecializedType
     * during that call.
     */
    private IRfTypeElement resolvedType;
    /**
     * Flag object shared by a resolver and its copies, and with the source evaluator when built by
     * fromEvaluator. getValue sets it once a hid with a parametric dependency value of at least 1
     * is read, and nothing here sets it back to false.
     */
    private final AtomicBoolean paramReferences;

    /**
     * May start null; initializeContext fills it from the first element's project.
     */
    private ELManager manager;
    /**
     * Source of static value holders for fieldValueFromHolder; null unless the resolver came from
     * an XValueHolder. Whether it is present also changes how overflow errors are reported and
     * whether structs are cached.
     */
    private XValueHolderFactory valueHolderFactory;

    // elements currently being resolved, used to detect cycles
    private HashMap<IRfNamedElement, IRfNamedElement> visitedElements;

    /**
     * The holder's named element from fromEvaluator; resolveHidInContext falls back to it when the
     * guardian has no element.
     */
    private IRfNamedElement declaringElement;

    // Constructors
    private RfTypesResolver(int resolveOptions) {
        // Leaves the base context and manager null for initializeContext to fill from the first
        // element it is given.
        this.resolveOptions = resolveOptions;
        paramValues = null;
        baseParamValues = null;
        visitedElements = new HashMap<IRfNamedElement, IRfNamedElement>();
        paramReferences = new AtomicBoolean(false);
    }

    /**
     * A resolver built this way gets its own visited map and its own reference flag.
     */
    private RfTypesResolver(IRfNamedElement currentElement, ELParamValues paramValues, ElementPath path,
            ELManager manager, XValueHolderFactory valueHolderFactory, int resolveOptions) {
        this.resolveOptions = resolveOptions;
        baseElement = currentElement;
        baseParamValues = paramValues;
        basePath = path;
        this.manager = manager;
        visitedElements = new HashMap<IRfNamedElement, IRfNamedElement>();
        this.valueHolderFactory = valueHolderFactory;
        paramReferences = new AtomicBoolean(false);
    }

    /**
     * Uses the caller's reference flag object instead of a new one, so whoever supplied it sees
     * the references found here.
     */
    private RfTypesResolver(IRfNamedElement currentElement, ELParamValues paramValues, ElementPath path,
            ELManager manager, XValueHolderFactory valueHolderFactory, IRfNamedElement declaringElement, AtomicBoolean paramReferences,
            int resolveOptions) {
        this.resolveOptions = resolveOptions;
        baseElement = currentElement;
        baseParamValues = paramValues;
        basePath = path;
        this.manager = manager;
        visitedElements = new HashMap<IRfNamedElement, IRfNamedElement>();
        this.valueHolderFactory = valueHolderFactory;
        this.declaringElement = declaringElement;
        this.paramReferences = paramReferences;
    }

    /**
     * Copies both contexts, the depth and the options. With copyData the resolvedType is kept,
     * otherwise it is null so the copy works from its current scope. With copyVisited the visited
     * map is a snapshot, otherwise it is empty. portContext and sizeEvaluation are not copied and
     * start false, and the reference flag object is shared.
     */
    private RfTypesResolver(RfTypesResolver other, boolean copyData, boolean copyVisited) {
        contextInitialized = other.contextInitialized;
        specialized = other.specialized;
        specializationDepth = other.specializationDepth;
        resolveOptions = other.resolveOptions;

        resolvedType = (copyData) ? other.resolvedType : null;
        scopeElement = other.scopeElement;
        paramValues = other.paramValues;
        instancePath = other.instancePath;
        baseElement = other.baseElement;
        baseParamValues = other.baseParamValues;
        basePath = other.basePath;
        manager = other.manager;
        visitedElements = (copyVisited) ? new HashMap<IRfNamedElement, IRfNamedElement>(other.visitedElements)
                : new HashMap<IRfNamedElement, IRfNamedElement>();

        valueHolderFactory = other.valueHolderFactory;
        declaringElement = other.declaringElement;
        paramReferences = other.paramReferences;
    }

    public boolean isSpecialized() {
        return specialized;
    }

    public boolean isPortContext() {
        return portContext;
    }

    public void setPortContext(boolean val) {
        this.portContext = val;
    }

    public void setSizeEvaluation(boolean val) {
        this.sizeEvaluation = val;
    }

    /**
     * Reports the sizeEvaluation flag set through setSizeEvaluation.
     */
    public boolean isSkippingParameterChecks() {
        return sizeEvaluation;
    }

    @Override
    public AtomicBoolean hasParamReferences() {
        return paramReferences;
    }

    public int getResolveOptions() {
        return resolveOptions;
    }

    public void setResolveOptions(int resolveOptions) {
        this.resolveOptions = resolveOptions;
    }

    @Override
    public IRfNamedElement getNamedElement() {
        // A resolved type takes precedence over the current scope; before initialization the base
        // element is returned.
        if (resolvedType != null) {
            return resolvedType;
        }
        return (contextInitialized) ? scopeElement : baseElement;
    }

    /**
     * With a resolved type, only a specialized type has a path (its hierarchy path, which may be
     * null); other resolved types have none.
     */
    public ElementPath getCurrentPath() {
        if (resolvedType == null) {
            return (contextInitialized) ? instancePath : basePath;
        }

        return (resolvedType instanceof IRfSpecializedType) ? resolvedType.getHierarchyPath() : null;
    }

    @Override
    public ELParamValues getLastValueContainer() {
        // The current values are returned for a resolved specialization with a hierarchy path, and
        // any other resolved type gets the empty container. Without a resolved type, a null
        // container is replaced by the empty one.
        if (resolvedType instanceof IRfSpecializedType) {
            if (((IRfSpecializedType) resolvedType).getHierarchyPath() != null) {
                return paramValues;
            }
        }
        if (resolvedType != null) {
            return ELParamValues.EMPTY_CASE_SENSITIVE;
        }
        ELParamValues result = (contextInitialized) ? paramValues : baseParamValues;
        return (result != null) ? result : ELParamValues.EMPTY_CASE_SENSITIVE;
    }

    @Override
    public ELManager getManager() {
        return manager;
    }

    /**
     * Maps element into the current context. The declaration scope of the current element becomes
     * the parent. List types, and members of one, resolve to that parent itself; anything else
     * resolves to its specialization within the parent, honouring RESOLVE_TYPE.
     */
    public IRfNamedElement resolveElement(IRfNamedElement element) {
        if (element == null) {
            return null;
        }
        initializeContext(element);

        IRfNamedElement parent = declarationScopeOf(getNamedElement());
        if (((element instanceof RfListType)
                || (element.getEnclosingScope() instanceof RfListType))) {
            // list types inferred from occurrences should have the enclosing
            // scope of the occurrence
            return parent;
        } else {
            return (IRfNamedElement) resolveSpecialization((IRfScopeElement) element, (IRfScopeElement) parent, ResolveOptions.hasOption(
                    ResolveOptions.RESOLVE_TYPE, resolveOptions), false);
        }
    }

    /**
     * Same as resolveElement but typed to RfNamedElement; a list-type request returns null when
     * the parent isn't an RfNamedElement.
     */
    public RfNamedElement resolveNamedElement(RfNamedElement element) {
        if (element == null) {
            return null;
        }
        initializeContext(element);

        IRfNamedElement parent = declarationScopeOf(getNamedElement());
        if (((element instanceof RfListType)
                || (element.getEnclosingScope() instanceof RfListType))) {
            // list types inferred from occurrences should have the enclosing
            // scope of the occurrence
            return (parent instanceof RfNamedElement) ? (RfNamedElement) parent : null;
        } else {
            return (RfNamedElement) resolveSpecialization((IRfScopeElement) element, (IRfScopeElement) parent, ResolveOptions.hasOption(
                    ResolveOptions.RESOLVE_TYPE, resolveOptions), false);
        }
    }

    /**
     * Builds a width check context from the current values and path. With a resolved type, a copy
     * without the visited map is moved to that type first, which leaves this resolver unchanged.
     * Returns null without a manager, a scope or a path.
     */
    public ELWidthCheckContext createWidthCheckContext() {
        if (manager == null) {
            return null;
        }

        RfTypesResolver evaluator;
        if (resolvedType == null) {
            evaluator = this;
        } else {
            evaluator = new RfTypesResolver(this, true, false);
            evaluator = evaluator.moveToPath((IRfNamedElement) resolvedType, (ElementPath) null, true);
        }
        if ((evaluator.scopeElement == null) || (evaluator.instancePath == null)) {
            return null;
        }
        return ELWidthCheckContext.ofCommon(evaluator.paramValues, Arrays.asList(evaluator.instancePath), evaluator.manager);
    }

    /**
     * Returns true when element was newly added to the in-progress map and false when it was
     * already there; unmarkVisited returns true only when it removed an entry.
     */
    public boolean markVisited(IRfNamedElement element) {
        if (visitedElements.putIfAbsent(element, element) == null) {
            return true;
        }
        return false;
    }

    public boolean unmarkVisited(IRfNamedElement element) {
        if (visitedElements.remove(element) != null) {
            return true;
        }
        return false;
    }

    // IHidEvaluator implementation

    @Override
    public void resolveHidInContext(IHidObject hidObject, IHidEvaluationGuardian guardian, ParserPath definingPath,
            boolean forceRetrieveHid) {
        // Re-resolves hidObject in the current context. It returns without effect when the object
        // or guardian is missing, when no unit is known from the guardian or declaringElement, or
        // when the unit has no declaration with a parser path.
        if ((hidObject == null) || (guardian == null)) {
            return;
        }

        IRfNamedElement currUnit = guardian.getElement();
        if (currUnit == null) {
            currUnit = declaringElement;
        }
        if (currUnit == null) {
            return;
        }

        IRfDefElement elemDef = currUnit.getDeclaration();
        ParserPath declPath = (elemDef != null) ? elemDef.getParserPath() : null;
        if (declPath == null) {
            return;
        }
        // Without a manager, moving to the unit runs initializeContext, which takes the manager
        // from the unit's project; the code below calls manager directly.
        if (manager == null) {
            moveToPath(currUnit, null, true);
        }

        // When no hid is to be resolved, only the access chain is followed: the access above the
        // hid, or above the access's hid, is replayed through resolveAccess so this resolver moves
        // into it.
        Hid hid = HidUtils.getHidToResolveInContext(hidObject, guardian);
        if (hid == null) {
            if (hidObject instanceof RfHid) {
                RfHidAccess lastAccess = (RfHidAccess) ((RfHid) hidObject).getParentAccess();
                if (lastAccess != null) {
                    resolveAccess(lastAccess);
                }
            } else if (hidObject instanceof RfHidAccess) {
                RfHidAccess lastAccess = (RfHidAccess) ((RfHidAccess) hidObject).getParentHid().getParentAccess();
                if (lastAccess != null) {
                    resolveAccess(lastAccess);
                }
            }
            return;
        }

        if (!(hid instanceof RfHid)) {
            return;
        }

        // Fields, except coverpoints and bind instances, and associated-type wrappers are resolved
        // from their enclosing scope; other units are resolved from themselves.
        IRfNamedElement scopeElement = ((currUnit instanceof IRfFieldElement)
                && !(currUnit instanceof RfCoverpoint) && !(currUnit instanceof RfInstance.RfBindInstance))
                        || (currUnit instanceof RfAssociatedTypeWrapper) ? (IRfNamedElement) currUnit.getEnclosingScope() : currUnit;
        IRfNamedElement design = enclosingUnitOf((IRfScopeElement) scopeElement);
        // A scope that is itself the unit is mapped into the current context's specialization; an
        // inner scope is used as it is.
        IRfNamedElement resolvedScope = (scopeElement == design) ? resolveElement(design) : scopeElement;

        IRfNamedElement context = null;
        // The hid resolves against a config for the project that getSingleLangProject returns for
        // the nature id given here, scoped to the closest enclosing scope of the classes listed in
        // IncrementalDeltaContainer.scopeElementClasses.
        ConfigInfo cinfo = new ConfigInfo(false, manager.getProject().getSingleLangProject("ro.evvono.vlogdt.VlogNature"), null, true, null);
        cinfo.scopeElement = (scopeElement != null)
                ? (IRfNamedElement) scopeElement.getEnclosingScope(IncrementalDeltaContainer.scopeElementClasses) : null;
        // Elaborated values reach the resolution only when this resolver is currently at that very
        // unit with a known instance path; they are passed in as a width check context.
        if ((this.scopeElement == design) && (instancePath != null)) {
            ELWidthCheckContext wcContext = ELWidthCheckContext.ofCommon(paramValues, Arrays.asList(instancePath), manager);
            cinfo.setWidthCheckContext(wcContext);
        }

        RfHid semanticParent = (RfHid) hid;
        RfHidAccess parentAccess = (RfHidAccess) semanticParent.getParentAccess();
        // For a member hid, the parent access's associated type is the context. When it is
        // unresolved nothing is done; otherwise resolveAccess first moves this resolver into that
        // type.
        if (parentAccess != null) {
            context = parentAccess.getAssociatedType();
            if (context == null) {
                return;
            }
            resolveAccess(parentAccess);
        } else {
            context = resolvedScope;
        }

        // do not resolve generated hids when in elaboration zone
        if (guardian.isInElaborationZone() && (hidObject instanceof IHid)
                && (((IHid) hidObject).getElement() != null)
                && !semanticParent.hasHierarchyPathReferences()) {
            return;
        }

        semanticParent.resolve(cinfo, new it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap<>(),
                resolvedScope, context, declPath, this, hidObject, (byte) 3, false, false);
    }

    @Override
    public IELParamValue getValueDirectly(String constName) {
        // Looks name up from the declaration scope of the current element or resolved type at the
        // current path. defaultValue is false, so unset local values don't end the search. Returns
        // null when there is no base element.
        if (baseElement == null) {
            return null;
        }
        initializeContext(baseElement);
        return lookupElabConstant(constName, declarationScopeOf(getNamedElement()), instancePath, paramValues, manager, false);
    }

    @Override
    public ELParamValueScope getValue(IHid hidObject, BitVectorContext bvc, IHidEvaluationGuardian guardian) {
        // guardian must be non-null, since its element initializes the context.
        initializeContext(guardian.getElement());

        // Implicit hids are not looked up by element. Struct, enum and union names resolve to a
        // computed struct and its bit-vector number. Empty types give logic for a port in port
        // context and the EMPTY value otherwise. Other names go through getValueDirectly, and an
        // unknown name throws UnknownHidObjectEvaluationException.
        if (hidObject instanceof IHidImplicit) {
            String name = hidObject.getName();
            if (name.startsWith("struct/") || name.startsWith("enum/")
                    || name.startsWith("union/")) {
                IRfNamedElement baseElement = getNamedElement();
                IRfNamedElement element = baseElement.semanticGetMember(name, null, null, baseElement, null, true, true, false);
                // A member not found in a specialized type is looked up in its generic element,
                // still with the specialization as context.
                if ((element == null) && (baseElement instanceof IRfSpecializedType)) {
                    IRfNamedElement genericElement = ((IRfSpecializedType) baseElement).getGenericElement();
                    element = genericElement.semanticGetMember(name, null, null, baseElement, null, true, true, false);
                }
                if (!(element instanceof RfStruct)) {
                    return ELParamValueScope.EMPTY;
                }

                // The struct is resolved on a full copy, so this resolver's resolved type and
                // context are left alone.
                RfTypesResolver evaluator = new RfTypesResolver(this, true, true);
                RfStruct struct = evaluator.resolveStruct((RfStruct) element, new ParametricDependency(1));
                BitVectorContext bvc_ = struct.getBitVectorContext(evaluator, guardian, bvc.getEffectiveElement());
                return ELParamValueScope.of(ELParamValues.ParamValueType.of(struct, (bvc_ != null) ? bvc_.getNumber() : null));
            } else if (((IHidImplicit) hidObject).isEmptyType()) {
                if (portContext && (guardian.getElement() instanceof RfPort)) {
                    BitVectorContext resultBvc = RfBitVectorScalarType.LOGIC.getBitVectorContext(this, guardian, bvc.getEffectiveElement());
                    return ELParamValueScope.of(ELParamValues.ParamValueType.of(resultBvc.getContextType(), resultBvc.getNumber()));
                } else {
                    return ELParamValueScope.of(IELParamValue.EMPTY);
                }
            }

            IELParamValue result = getValueDirectly(hidObject.getName());
            if (result == null) {
                throw new UnknownHidObjectEvaluationException(hidObject);
            }
            return ELParamValueScope.of(result);
        }

        Hid hid = (Hid) hidObject;
        boolean isMember = (hid.getParentAccess() != null);
        // A plain name with a manager resolves on this resolver. Members, and any hid when the
        // manager is missing, use a full copy, so following the access chain leaves this resolver
        // where it is.
        RfTypesResolver evaluator = (!isMember && (manager != null))
            ? this
            : new RfTypesResolver(this, true, true);
        IRfNamedElement element;
        // The hid is re-resolved and its element read while its monitor is held, so another thread
        // synchronizing on the same hid does not come in between the two steps.
        synchronized (hid) {
            // Re-resolution happens for members, for hids with no element yet and for hids whose
            // parametric dependency value is 15; other hids keep their element.
            if (isMember
                    || (hid.getElement() == null)
                    || (hid.getParametricDependencyValue() == 15)) {
                evaluator.resolveHidInContext(hid, guardian, null, false);
                if (isMember && hid.hasAccesses()) {
                    evaluator.resolveAccess((RfHidAccess) hid.getParentAccess());
                }
            }
            // Sticky OR: once any hid read through this resolver family has a dependency value of
            // at least 1, the shared flag stays true.
            paramReferences.set(paramReferences.get() || (hid.getParametricDependencyValue() >= 1));
            element = hid.getElement();
            if (element == null) {
                return ELParamValueScope.EMPTY;
            }
        }

        // the manager may be null
        if (evaluator.manager == null) {
            evaluator.moveToPath(guardian.getElement(), null, true);
        }
        // Parameters and other constants are looked up, with defaultValue true, in the
        // specialization of their declaring unit within the evaluator's current scope. When that
        // gives nothing and a factory is present, the value holder is tried. getElabName receives
        // whether the element is a parameter.
        boolean isParamValue = ELUtils.hasParameterFieldKind(element);
        if (isParamValue || ELUtils.isNonParameterConstant(element)) {
            IRfScopeElement declScope = resolveSpecialization(
                    (IRfScopeElement) enclosingUnitOf(element.getEnclosingScope()),
                    (IRfScopeElement) declarationScopeOf(evaluator.getNamedElement()),
                    ResolveOptions.hasOption(ResolveOptions.RESOLVE_TYPE, resolveOptions), false);
            IELParamValue result = lookupElabConstant(element.getElabName(isParamValue), declScope, evaluator.instancePath,
                    evaluator.paramValues, evaluator.manager, true);

            if ((result == null) && (valueHolderFactory != null)) {
                result = fieldValueFromHolder((IRfFieldElement) element, evaluator.getNamedElement(), instancePath, valueHolderFactory);
            }

            // In port context, a defined value of a parameter without a data type is paired with
            // the type resolveConstantType derives for it, and type values are returned as they
            // are; other results fall through to the type-parameter handling below. Outside port
            // context the value, or EMPTY, is returned here.
            if (portContext) {
                if (!ELUtils.isUndefined(result)
                        && (element instanceof RfField)
                        && ((RfField) element).isParameterNoDataType()) {
                    IRfNamedElement resultType = evaluator.resolveConstantType((RfField) element);
                    return ELParamValueScope.of(ELParamValues.ParamValueType.of(resultType, result.getNumber()));
                } else if (result instanceof ELParamValues.ParamValueType) {
                    return ELParamValueScope.of(result);
                }
            } else {
                return (result == null) ? ELParamValueScope.EMPTY : ELParamValueScope.of(result);
            }
        }

        // In a type-parameter context a type-like element stands for its type. Aliases and
        // IRfVhdlTypeElement types give their resolved context type with its number, other types
        // give themselves with their number, and interfaces, modports and clocking blocks give
        // themselves with no number.
        if ((bvc != null) && bvc.isTypeParameterContext()) {
            if (element instanceof IRfTypeAliasElement) {
                IRfTypeAliasElement tae = (IRfTypeAliasElement) element;
                BitVectorContext resultBvc = tae.getBitVectorContext(((evaluator != this) ? evaluator :
                    new RfTypesResolver(this, true, true)), guardian, element);
                if (resultBvc != null) {
                    return ELParamValueScope.of(ELParamValues.ParamValueType.of(resultBvc.getContextType(), resultBvc.getNumber()));
                }
            } else if (element instanceof IRfVhdlTypeElement) {
                IRfVhdlTypeElement vte = (IRfVhdlTypeElement) element;
                evaluator = (evaluator != this) ? evaluator : new RfTypesResolver(this, true, true);

                BitVectorContext res = vte.getDataTypeBitVectorContext(evaluator,
                        ResolveOptions.hasOption(ResolveOptions.RESOLVE_TYPE, resolveOptions),
                        evaluator.getCurrentPath(), evaluator.manager);
                if (res != null) {
                    return ELParamValueScope.of(ELParamValues.ParamValueType.of(res.getContextType(), res.getNumber()));
                }
            } else if (element instanceof IRfTypeElement) {
                IRfTypeElement type = (IRfTypeElement) element;

                BitVectorContext resultBvc = type.getBitVectorContext(((evaluator != this) ? evaluator :
                    new RfTypesResolver(this, true, true)), guardian, element);
                return ELParamValueScope.of(ELParamValues.ParamValueType.of(element, (resultBvc != null) ? resultBvc.getNumber() : null));
            } else if ((element instanceof IRfInterface)
                    || (element instanceof IRfModportElement)
                    || (element instanceof IRfClockingBlockElement)) {
                return ELParamValueScope.of(ELParamValues.ParamValueType.of(element, null));
            }

            // Outside port context no other element yields a type value.
            if (!portContext) {
                return ELParamValueScope.EMPTY;
            }

            // Returns EMPTY when element is already marked on the evaluator; the mark added here
            // stays after the call.
            if (evaluator.visitedElements.putIfAbsent(element, element) != null) {
                return ELParamValueScope.EMPTY;
            }

            evaluator = (evaluator != this) ? evaluator : new RfTypesResolver(this, true, true);

            // For an enum member, the enclosing enum is resolved to a computed struct whose
            // bit-vector context gives the type; for other associated-type elements, the element's
            // own data type gives it.
            if (element instanceof IRfAssociatedTypeElement) {
                IRfAssociatedTypeElement fe = (IRfAssociatedTypeElement) element;
                IRfScopeElement scope = element.getEnclosingScope();
                if ((scope instanceof RfStruct) && ((RfStruct) scope).isEnum()) {
                    RfStruct enumElem = (RfStruct) scope;
                    RfStruct struct = evaluator.resolveStruct(enumElem, new ParametricDependency(1));
                    if (struct == null) {
                        return ELParamValueScope.EMPTY;
                    }
                    BitVectorContext resultBvc = struct.getBitVectorContext(evaluator, guardian, element);
                    return (resultBvc != null)
                            ? ELParamValueScope.of(ELParamValues.ParamValueType.of(resultBvc.getContextType(), resultBvc.getNumber()))
                            : ELParamValueScope.EMPTY;
                }

                BitVectorContext bvc_ = fe.getDataTypeBitVectorContext(evaluator,
                        ResolveOptions.hasOption(ResolveOptions.RESOLVE_TYPE, resolveOptions),
                        evaluator.getCurrentPath(), evaluator.manager);
                if (bvc_ != null) {
                    return ELParamValueScope.of(ELParamValues.ParamValueType.of(bvc_.getContextType(), bvc_.getNumber()));
                }
            }
            return ELParamValueScope.EMPTY;
        } else {
            return ELParamValueScope.EMPTY;
        }
    }

    /**
     * Resolves a field to the element of its elaborated value or to its data type, working at the
     * field's position. The previous scope, values and path are restored afterwards when revert is
     * set. value collects the field's dependency bits along the way.
     */
    public IRfNamedElement resolveField(@NotNull RfField element, @NotNull ParametricDependency value, IRfNamedElement parentScope,
            boolean updatePd, boolean revert) {
        initializeContext(parentScope);

        IRfNamedElement oldScopeElement = scopeElement;
        ELParamValues oldParamValues = paramValues;
        ElementPath oldInstancePath = instancePath;
        moveToPath(element, null, true);

        resolvedType = null;
        try {
            // SKIP_ELABORATION returns the field itself, with only its induced dependency added.
            if (ResolveOptions.hasOption(ResolveOptions.SKIP_ELABORATION, resolveOptions)) {
                value.value |= element.getInducedParametricDependencyValue();
                return element;
            }

            // A value whose element is known is taken as the result; a value without an element
            // counts as unresolved here.
            IELParamValue r = lookupElabConstant(element.getName(), scopeElement, instancePath, paramValues, manager, true);
            if ((r == null) && (valueHolderFactory != null)) {
                r = fieldValueFromHolder(element, scopeElement, instancePath, valueHolderFactory);
            }
            if ((r != null) && (r.getNamedElement() != null)) {
                // The induced dependency is added when updatePd is set or value is anything other
                // than exactly 1. Example: value 1 with updatePd false stays 1, while value 0 or 3
                // gets the field's bits ORed in.
                if (updatePd || (value.value != 1)) {
                    value.value |= element.getInducedParametricDependencyValue();
                }
                if (r.getNamedElement() instanceof IRfTypeElement) {
                    resolvedType = (IRfTypeElement) r.getNamedElement();
                }
                return r.getNamedElement();
            } else {
                // With no elaborated element, the dependency is added unconditionally. A field
                // with dependency 0 gets its type through an RfAssociatedTypeWrapper. Otherwise,
                // with RESOLVE_TYPE, the transient associated type is used when cached, else the
                // wrapper.
                int paramDep = element.getInducedParametricDependencyValue();
                value.value |= paramDep;
                if (paramDep == 0) {
                    // The visited mark stops endless recursion when computing the field's type
                    // reaches the field again; on re-entry the field or null is returned,
                    // depending on RETURN_FIELD_IF_UNRESOLVED.
                    if (visitedElements.putIfAbsent(element, element) != null) {
                        return ResolveOptions.hasOption(ResolveOptions.RETURN_FIELD_IF_UNRESOLVED, resolveOptions) ? element : null;
                    }

                    RfAssociatedTypeWrapper wrapper = new RfAssociatedTypeWrapper(element);
                    IRfNamedElement elemType = wrapper.getAssociatedType(this);
                    visitedElements.remove(element);
                    value.value |= element.getInducedParametricDependencyValue();
                    // Without RESOLVE_TYPE the computed type is dropped and the method ends with
                    // the field or null below.
                    if ((elemType != null) && ResolveOptions.hasOption(ResolveOptions.RESOLVE_TYPE, resolveOptions)) {
                        resolvedType = (elemType instanceof IRfTypeElement) ? (IRfTypeElement) elemType : null;
                        return elemType;
                    }
                } else if (ResolveOptions.hasOption(ResolveOptions.RESOLVE_TYPE, resolveOptions)) {
                    IRfNamedElement elemType = element.internalGetTransientAssociatedType();
                    if (elemType == null) {
                        if (visitedElements.putIfAbsent(element, element) != null) {
                            return ResolveOptions.hasOption(ResolveOptions.RETURN_FIELD_IF_UNRESOLVED, resolveOptions) ? element : null;
                        }
                        RfAssociatedTypeWrapper wrapper = new RfAssociatedTypeWrapper(element);
                        elemType = wrapper.getAssociatedType(this);
                        visitedElements.remove(element);
                    }
                    if (elemType instanceof IRfTypeElement) {
                        resolvedType = (IRfTypeElement) elemType;
                    }

                    if (elemType != null) {
                        return elemType;
                    }
                }
            }

            return ResolveOptions.hasOption(ResolveOptions.RETURN_FIELD_IF_UNRESOLVED, resolveOptions) ? element : null;
        } finally {
            // Runs after every return, including the early ones, so revert also undoes the move to
            // the field made above; resolvedType is not restored, so callers can read the result.
            if (revert) {
                scopeElement = oldScopeElement;
                paramValues = oldParamValues;
                instancePath = oldInstancePath;
            }
        }
    }

    /**
     * Follows a typedef chain to its final type, collecting packed and unpacked dimensions and the
     * sign on the way, and specializes a class result when currentOccurrence carries parameter
     * values. The visited map is copied for the walk and put back afterwards, so alias marks stay
     * local. Scope, values and path are restored when revert is set.
     */
    public IRfNamedElement resolveTypeAlias(@NotNull RfTypeAlias element, @NotNull ParametricDependency value, IRfNamedElement parentScope,
            DataType currentOccurrence, DataTypeDimensions dimensions, int[] sign, boolean resolveType, boolean keepEvalContext,
            boolean revert) {
        // A forward typedef of a class or interface resolves straight to the class of the same
        // name in its enclosing scope, when one exists, without touching the context.
        if ((element instanceof RfForwardTypedef)
                && (((RfForwardTypedef) element).isClassTypedef()
                        || (((RfForwardTypedef) element).isInterfaceTypedef()))) {
            RfClass c = element.getEnclosingScope().getLocalMember(RfClass.class, element.getName(), true);
            if (c != null) {
                return c;
            }
        }
        initializeContext(parentScope);

        IRfNamedElement oldScopeElement = scopeElement;
        ELParamValues oldParamValues = paramValues;
        ElementPath oldInstancePath = instancePath;
        moveToPath(element, null, true);

        resolvedType = null;

        HashMap<IRfNamedElement, IRfNamedElement> oldVisitedElements = visitedElements;
        visitedElements = new HashMap<IRfNamedElement, IRfNamedElement>(oldVisitedElements);
        try {
            IRfNamedElement currentElement;
            DataType currentDataType = null;
            while (true) {
                // Meeting an alias a second time means a cycle, such as A defined as B and B as A.
                // The data type is then resolved from the scope above the alias's enclosing scope,
                // and this repeats while that yields another alias.
                if (visitedElements.putIfAbsent(element, element) != null) {
                    // cycle detected, resolve the data type starting from the scope above the alias scope
                    currentElement = null;
                    RfNamedElement lookupScope = element.getEnclosingScope();
                    // no other enclosing scope to look into
                    if (lookupScope.getEnclosingScope() == null) {
                        break;
                    }
                    // The data type kept from the previous pass is reused; the alias's own data
                    // type is read only when none was kept.
                    if (currentDataType == null) {
                        currentDataType = element.getDataType();
                        if (currentDataType == null) {
                            break;
                        }
                    }

                    RfAssociatedTypeWrapper wrapper = new RfAssociatedTypeWrapper(currentDataType, lookupScope.getEnclosingScope());
                    // keepEvalContext asks for the type without its last-level parameters.
                    currentElement = (keepEvalContext) ? wrapper.getAssociatedTypeNoLastLevelParams(this) : wrapper.getAssociatedType(this);
                    if (!(currentElement instanceof RfTypeAlias)) {
                        if ((currentElement instanceof RfClass) && (currentOccurrence != null)
                                && (currentOccurrence.getParamValuesHolder() != null) && (parentScope instanceof RfNamedElement)) {
                            currentElement = specializeClass(((RfClass) currentElement).getGenericClass(), (RfNamedElement) parentScope,
                                    currentOccurrence, value, false, false, false);
                        }
                        break;
                    }
                    element = (RfTypeAlias) currentElement;
                }
                // The outer alias's packed dimensions are appended before those of the alias it
                // refers to. Example: typedef logic [3:0] T; typedef T [1:0] U; resolving U
                // appends [1:0] then [3:0]. The sign is overwritten at each level, so the
                // innermost alias with a data type decides it.
                currentDataType = element.getDataType();
                if (currentDataType != null) {
                    if (dimensions != null) {
                        dimensions.appendPacked(currentDataType.getPackedDimension());
                        dimensions.appendUnpacked(currentDataType.getUnpackedDimension());
                    }
                    if (sign != null) {
                        sign[0] = currentDataType.getSign();
                    }
                }
                currentElement = (keepEvalContext)
                    ? element.getAssociatedTypeNoLastLevelParams(this)
                    : element.getAssociatedType(this);
                // Dependency bits of each alias's data type are added when resolveType is set or
                // value is not exactly 1.
                if (resolveType || (value.value != 1)) {
                    value.value |= element.getDataTypeParametricDependencyValue();
                }
                if (currentElement instanceof RfTypeAlias) {
                    element = (RfTypeAlias) currentElement;
                    continue;
                }

                // A class reached with a parameterized occurrence becomes the specialization of
                // its generic class for that occurrence, in the scope that was current before
                // moving to the alias.
                if ((currentElement instanceof RfClass) && (currentOccurrence != null)
                        && (currentOccurrence.getParamValuesHolder() != null) && (oldScopeElement instanceof RfNamedElement)) {
                    // a class specialization: return the specialization with the current parameters
                    currentElement = specializeClass(((RfClass) currentElement).getGenericClass(), (RfNamedElement) oldScopeElement,
                            currentOccurrence, value, false, false, false);
                }
                break;
            }

            if (currentElement instanceof IRfTypeElement) {
                resolvedType = (IRfTypeElement) currentElement;
            }
            return currentElement;
        } finally {
            visitedElements = oldVisitedElements;
            if (revert) {
                scopeElement = oldScopeElement;
                paramValues = oldParamValues;
                instancePath = oldInstancePath;
            }
        }
    }

    /**
     * Resolves an associated type to a type, field or alias result. While nested resolvers run,
     * RESOLVE_TYPE is cleared and RETURN_FIELD_IF_UNRESOLVED set, so a field comes back as the
     * field. Options are saved first and restored with setResolveOptions(savedOptions).
     */
    public IRfNamedElement resolveAssociatedType(@NotNull RfAssociatedType element, @NotNull ParametricDependency value, IRfNamedElement parentScope,
            DataType dataType, RfField[] field, boolean resolveType, boolean keepEvalContext, boolean revert) {
        int savedOptions = getResolveOptions();
        setResolveOptions((ResolveOptions.clearOption(ResolveOptions.RESOLVE_TYPE, savedOptions)
                | ResolveOptions.RETURN_FIELD_IF_UNRESOLVED));

        IRfNamedElement elemType = element;
        // With keepEvalContext the element itself is passed on unresolved. Otherwise its
        // associated type is computed here, and its dependency bits are added when resolveType is
        // set or value is not exactly 1.
        if (!keepEvalContext) {
            elemType = element.getAssociatedType(this);

            if (resolveType || (value.value != 1)) {
                int dtValue = element.getDataTypeParametricDependencyValue();
                value.value |= dtValue;
            }
        }
        // Aliases and fields are resolved further, passing revert on; no dimensions or sign are
        // collected from the alias here.
        if (elemType instanceof RfTypeAlias) {
            elemType = resolveTypeAlias((RfTypeAlias) elemType, value, parentScope, dataType, null, null, resolveType, false, revert);
        } else if (elemType instanceof RfField) {
            elemType = resolveField((RfField) elemType, value, parentScope, resolveType, revert);
        }

        // A resolved field is reported through field[0] and, when RESOLVE_TYPE was set by the
        // caller, replaced by its type. An unresolved type info whose source is a field reports
        // that field too.
        if (elemType instanceof RfField) {
            RfField resolvedField = (RfField) elemType;
            if (field != null) {
                field[0] = resolvedField;
            }
            if (ResolveOptions.hasOption(ResolveOptions.RESOLVE_TYPE, savedOptions)) {
                elemType = resolvedField.internalGetTransientAssociatedType();
                if (elemType == null) {
                    if (visitedElements.putIfAbsent(resolvedField, resolvedField) != null) {
                        return ResolveOptions.hasOption(ResolveOptions.RETURN_FIELD_IF_UNRESOLVED, savedOptions) ? resolvedField : null;
                    }
                    RfAssociatedTypeWrapper wrapper = new RfAssociatedTypeWrapper(resolvedField);
                    elemType = wrapper.getAssociatedType(this);
                    visitedElements.remove(resolvedField);
                }
            }
        } else if ((elemType instanceof RfAssociatedType.RfUnresolvedTypeInfo)
                && (((RfAssociatedType.RfUnresolvedTypeInfo) elemType).getSourceElement() instanceof RfField)
                && (field != null)) {
            field[0] = (RfField) ((RfAssociatedType.RfUnresolvedTypeInfo) elemType).getSourceElement();
        }

        setResolveOptions(savedOptions);
        if (elemType instanceof IRfTypeElement) {
            resolvedType = (IRfTypeElement) elemType;
        }

        return elemType;
    }

    /**
     * Turns a declared list type into an RfComputedListType with evaluated dimensions, at the
     * position of its occurrence. It returns null when the type has no dimensions or packed
     * dimensions sit on a non-packed base. It returns the element itself when a dimension has no
     * range object or can't be evaluated.
     */
    public RfListType resolveListType(@NotNull RfListType element, @NotNull ParametricDependency value) {
        moveToPath(element.getOccurrence(), null, true);
        resolvedType = null;
        // SKIP_ELABORATION keeps the declared type and adds 3 to value.
        if (ResolveOptions.hasOption(ResolveOptions.SKIP_ELABORATION, resolveOptions)) {
            resolvedType = element;
            value.value |= 3;
            return element;
        }

        DataType currentDataType = element.getDataType();
        List<IndexType> packedDimension = currentDataType.getPackedDimension();
        List<IndexType> unpackedDimension = currentDataType.getUnpackedDimension();
        int nofPacked = (packedDimension != null) ? packedDimension.size() : 0;
        int nofUnpacked = (unpackedDimension != null) ? unpackedDimension.size() : 0;
        int nofDimensions = nofPacked + nofUnpacked;
        if (nofDimensions == 0) {
            return null;
        }
        // The base type is taken through a full copy, so resolving it doesn't move this resolver.
        RfTypesResolver evaluator = new RfTypesResolver(this, true, true);
        IRfNamedElement elemType = element.getAssociatedBaseType(evaluator);
        value.value |= element.getDataTypeParametricDependencyValue() & 3;
        if (elemType instanceof RfTypeAlias) {
            RfTypeAlias alias = (RfTypeAlias) elemType;
            elemType = alias.getTranslatedType(evaluator, false, null, null);
            value.value |= alias.getDataTypeParametricDependencyValue() & 3;
        }
        // A base that isn't a type gives back the declared list type, or null when
        // RETURN_FIELD_IF_UNRESOLVED is off; design elements and modports still keep the element.
        if (!(elemType instanceof IRfTypeElement)) {
            resolvedType = element;
            value.value |= 3;
            return (!ResolveOptions.hasOption(ResolveOptions.RETURN_FIELD_IF_UNRESOLVED, resolveOptions)
                    && !(elemType instanceof IRfDesignElement)
                    && !(elemType instanceof RfModport)) ? null : element;
        } else if ((nofPacked > 0) && !((IRfTypeElement) elemType).isPacked()) {
            return null;
        }

        IRfTypeElement elemTypeBase;
        int level = 0;
        byte packedSign;
        RfComputedListType.Dimension[] dimensions;

        // A computed list base contributes its own dimensions: new levels start after them, and
        // its packed count is added. The array comes from getDimensions(nofDimensions), and new
        // dimensions go in from index level onward.
        if (elemType instanceof RfComputedListType) {
            RfComputedListType ct = (RfComputedListType) elemType;
            elemTypeBase = (IRfTypeElement) ct.getAssociatedBaseType(this);
            packedSign = ct.getPackedSign();
            level += ct.getNofDimensions();
            nofPacked += ct.getNofPackedDimensions();
            dimensions = ct.getDimensions(nofDimensions);
        } else {
            byte sign = currentDataType.getSign();
            boolean isOneBitLogic = (elemType instanceof RfBitVectorScalarType)
                            ? ((RfBitVectorScalarType) elemType).getBitSize() == 1
                            : false;
            elemTypeBase = (IRfTypeElement) elemType;
            // Sign of the packed part: 0 with no packed dimensions, the declaration's sign for a
            // one-bit scalar base, otherwise the base type's sign. Example: bit [7:0] declared
            // with a sign takes that declared sign, since bit has size 1.
            packedSign = (nofPacked == 0) ? 0 : isOneBitLogic ? sign : elemTypeBase.getSign();
            dimensions = new RfComputedListType.Dimension[nofDimensions];
        }

        if (packedDimension != null) {
            // Dimensions are evaluated from the last list entry to the first, packed before
            // unpacked. Example: a packed list holding [7:0] then [3:0] puts [3:0] at level 0 and
            // [7:0] at level 1.
            for (int i = packedDimension.size() - 1; i >= 0; i--) {
                IHidObject hid = packedDimension.get(i).getRangeObject();
                if (hid == null) {
                    return element;
                }
                value.value |= evaluateDimension(hid, dimensions, level, element.getOccurrence());
                // A dimension left null makes the declared type the result; level is advanced in
                // the same expression.
                if (dimensions[level++] == null) {
                    return element;
                }
            }
        }
        if (unpackedDimension != null) {
            for (int i = unpackedDimension.size() - 1; i >= 0; i--) {
                IHidObject hid = unpackedDimension.get(i).getRangeObject();
                if (hid == null) {
                    return element;
                }
                value.value |= evaluateDimension(hid, dimensions, level, element.getOccurrence());
                // an associative array's index type with packed dimensions ([bit [15:0]]) is the
                // list type they make of its keyword's type
                if (dimensions[level] instanceof RfComputedListType.TypeDimension && unpackedDimension.get(i) instanceof DataType
                        && ((DataType) unpackedDimension.get(i)).getPackedDimension() != null) {
                    // The keyword type becomes a list type with the index entry's own packed
                    // dimensions; if that fails, the slot is null and the declared type is
                    // returned.
                    RfListType indexType = computeListTypeFromDataType(((RfComputedListType.TypeDimension) dimensions[level]).type,
                            element.getOccurrence(), (DataType) unpackedDimension.get(i));
                    dimensions[level] = indexType == null ? null : new RfComputedListType.TypeDimension(indexType);
                }
                if (dimensions[level++] == null) {
                    return element;
                }
            }
        }

        // compute the resolved list type
        resolvedType = RfComputedListType.of(currentDataType, element.getOccurrence(), elemTypeBase, dimensions, nofPacked, packedSign);

        return (RfListType) resolvedType;
    }

    /**
     * Applies extra packed dimensions, given as range objects, to elemType at occurrence and
     * returns a computed list type or null. A non-list base starts a fresh DataType named after
     * baseHid. A list base is first turned into a computed list whose dimensions and packed data
     * type are then extended.
     */
    public RfListType computeListType(@NotNull IRfTypeElement elemType, @NotNull RfNamedElement occurrence, @NotNull Hid baseHid,
            int outerSign, @NotNull ListContainer<IHidObject> dimensions, @NotNull ParametricDependency value) {
        resolvedType = null;
        moveToPath(occurrence, (ElementPath) null, true);
        int level = 0;
        int nofDimensions = dimensions.size();
        RfComputedListType.Dimension[] dim;
        DataType dataType;
        IRfTypeElement pd;
        int packedSign;
        if (!(elemType instanceof RfListType)) {
            dataType = new DataType(baseHid.getName());
            // Bit-vector scalars are replaced by their default-sign form. The sign comes from
            // outerSign, or from the element's own sign when outerSign is 0.
            pd = (elemType instanceof RfBitVectorScalarType)
                    ? ((RfBitVectorScalarType) elemType).getScalarWithDefaultSign()
                    : elemType;
            packedSign = (outerSign == 0) ? elemType.getSign() : outerSign;
            dim = new RfComputedListType.Dimension[dimensions.size()];
        } else {
            RfComputedListType ct = null;
            if (!(elemType instanceof RfComputedListType)) {
                // A declared list is resolved first; when that doesn't give a computed list, that
                // result is returned as it is.
                elemType = resolveListType((RfListType) elemType, value);
                if (!(elemType instanceof RfComputedListType)) {
                    return (RfListType) elemType;
                }
                ct = (RfComputedListType) elemType;
                dataType = ct.getDataType();
            } else {
                ct = (RfComputedListType) elemType;
                // For an already computed list, the data type is copied and its packed list is
                // refilled through setPackedDimension(null) and appendPackedDimension before new
                // entries are appended.
                dataType = ct.getDataType().copy();
                dataType.setPackedDimension(null);
                dataType.appendPackedDimension(ct.getDataType().getPackedDimension());
            }

            pd = (IRfTypeElement) ct.getAssociatedBaseType(this);
            packedSign = ct.getPackedSign();
            dim = ct.getDimensions(dimensions.size());
            nofDimensions += ct.getNofPackedDimensions();
            level += ct.getNofDimensions();
        }

        // Packed dimensions need a packed base.
        if (!elemType.isPacked()) {
            return null;
        }
        if (dimensions != null) {
            // Every new dimension must evaluate to a range; a type, queue or expression dimension
            // makes the result null. Each one is also recorded on the data type as an IndexType
            // with an empty name that carries the range object.
            for (int i = dimensions.size() - 1; i >= 0; i--) {
                value.value |= evaluateDimension(dimensions.get(i), dim, level, occurrence);
                if (!(dim[level++] instanceof RfComputedListType.RangeDimension)) {
                    return null;
                }
                IndexType dimType = new IndexType("");
                dimType.setRangeObject(dimensions.get(i));
                dataType.appendPackedDimension(dimType);
            }
        }

        // compute the resolved list type
        resolvedType = RfComputedListType.of(dataType, occurrence, pd, dim, nofDimensions, packedSign);

        return (RfListType) resolvedType;
    }

    /**
     * Extends a type with the dimensions of dataType that it doesn't already have. dataType must
     * have at least as many packed and unpacked dimensions as type, and the packed counts must
     * match when unpacked dimensions are involved. With nothing extra, type itself is returned.
     * Only the extra unpacked dimensions are evaluated when there are any, else the extra packed
     * ones.
     */
    public RfListType computeListTypeFromDataType(@NotNull IRfNamedElement type, @NotNull RfNamedElement occurrence, @NotNull DataType dataType) {
        if (!(type instanceof IRfTypeElement)) {
            return null;
        }

        List<IndexType> packedDimension = dataType.getPackedDimension();
        List<IndexType> unpackedDimension = dataType.getUnpackedDimension();
        int nofPacked = (packedDimension != null) ? packedDimension.size() : 0;
        int nofUnpacked = (unpackedDimension != null) ? unpackedDimension.size() : 0;
        int refNofPacked = (type instanceof RfListType) ? ((RfListType) type).getNofPackedDimensions() : 0;
        int refNofUnpacked = (type instanceof RfListType) ? ((RfListType) type).getNofUnpackedDimensions() : 0;

        if (nofPacked < refNofPacked) {
            return null;
        }
        if (nofUnpacked < refNofUnpacked) {
            return null;
        }
        if ((nofPacked != refNofPacked) && ((nofUnpacked | refNofUnpacked) != 0)) {
            return null;
        }

        IRfTypeElement elemTypeBase;
        int cnt;
        int level;
        RfComputedListType.Dimension[] dimensions = null;

        if (nofUnpacked > 0) {
            if (nofUnpacked == refNofUnpacked) {
                return (RfListType) type;
            }
            // The cnt extra unpacked entries are the first ones in the list; they are evaluated
            // from the last of them to the first and stored after type's own levels.
            cnt = nofUnpacked - refNofUnpacked;
            level = refNofPacked + refNofUnpacked;
            dimensions = (type instanceof RfComputedListType) ? ((RfComputedListType) type).getDimensions(cnt)
                : new RfComputedListType.Dimension[cnt];
            do {
                IHidObject hid = unpackedDimension.get(--cnt).getRangeObject();
                if (hid == null) {
                    return null;
                }
                evaluateDimension(hid, dimensions, level, occurrence);
                if (dimensions[level++] == null) {
                    return null;
                }
            } while (cnt > 0);
        } else if (nofPacked > 0) {
            if (nofPacked == refNofPacked) {
                return (RfListType) type;
            }
            // Example: a type with 1 packed dimension and a dataType [3:0][7:0] give cnt 1 and
            // level 1, so [3:0] from index 0 is stored at level 1.
            cnt = nofPacked - refNofPacked;
            // Starting level follows the dimensions already in the reference type.
            level = refNofPacked + refNofUnpacked;
            dimensions = (type instanceof RfComputedListType) ? ((RfComputedListType) type).getDimensions(cnt)
                : new RfComputedListType.Dimension[cnt];
            do {
                IHidObject hid = packedDimension.get(--cnt).getRangeObject();
                if (hid == null) {
                    return null;
                }
                evaluateDimension(hid, dimensions, level, occurrence);
                if (dimensions[level++] == null) {
                    return null;
                }
            } while (cnt > 0);
        }

        // The sign comes from a computed type, else from dataType when it is non-zero, else from
        // the base type.
        elemTypeBase = (IRfTypeElement) ((type instanceof RfListType) ? ((RfListType) type).getAssociatedBaseType(this) : type);

        // compute the resolved list type
        return RfComputedListType.of(dataType, occurrence, elemTypeBase, dimensions, nofPacked,
                (type instanceof RfComputedListType) ? (int) ((RfComputedListType) type).getPackedSign()
                        : (dataType.getSign() != 0) ? (int) dataType.getSign()
                                                    : (int) elemTypeBase.getSign());
    }

    /**
     * Narrows the last dimension of a computed list to the bounds of a range or part select and
     * returns a new computed list. Non-select operators and associative arrays give null, and a
     * queue keeps its type. The bounds are evaluated on a fresh resolver built from the base
     * context without a value holder factory, not from the current context.
     */
    public RfListType selectRangeOfList(@NotNull RfComputedListType cType, @NotNull RfHidOperator select,
            @NotNull IRfNamedElement container, @NotNull ParametricDependency value) {
        moveToPath(cType, null, true);
        resolvedType = null;

        if (!select.isRangeOrPartSelect()) {
            return null;
        } else if (cType.isAssociativeArray()) {
            return null;
        } else if (cType.isQueue()) {
            return (RfListType) (resolvedType = cType);
        }

        BitVectorContext bvc = BitVectorContext.forElement(baseElement, true);
        IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, baseElement, basePath, false, manager);
        RfTypesResolver evaluator = new RfTypesResolver(baseElement, baseParamValues, basePath, manager, null, resolveOptions);
        IELParamValue rhValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(select.getFirstRHValue(), evaluator, bvc, guardian));
        value.value |= select.getFirstRHValue().getParametricDependencyValue();

        // Bounds must be known bit-vector or real numbers; anything else gives null.
        if (!(rhValue instanceof ELParamValues.ParamValueNumber)
                || !((rhValue.getNumber() instanceof VlogBitVector) || (rhValue.getNumber() instanceof VlogAbstractRealNumber))
                || rhValue.isUnknown()) {
            return null;
        }
        int right = rhValue.getIntValue();
        int left;
        // A plain range a[l:r] uses both bounds, while indexed part selects get bounds from the
        // width w, oriented like the last dimension. Example: a[i+:4] on a descending dimension
        // gives right 3, then left 3, right 0; a[i-:4] gives right 1-4 = -3 and, on an ascending
        // dimension, left -3, right 0. A width of 0 keeps 0 and 0.
        if (!select.isPlusIndexPartSelect() && !select.isMinusIndexPartSelect()) {
            IELParamValue lhValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(select.getLHValue(), evaluator, bvc, guardian));
            value.value |= select.getLHValue().getParametricDependencyValue();
            if (!(lhValue instanceof ELParamValues.ParamValueNumber)
                    || !((lhValue.getNumber() instanceof VlogBitVector) || (lhValue.getNumber() instanceof VlogAbstractRealNumber))
                    || lhValue.isUnknown()) {
                return null;
            }
            left = lhValue.getIntValue();
        } else {
            left = 0;
            if (right != 0) {
                RfComputedListType.Dimension dLast = cType.getLastDimension();
                if (!(dLast instanceof RfComputedListType.RangeDimension)) {
                    return null;
                }
                if (select.isPlusIndexPartSelect()) {
                    right--;
                    if (((RfComputedListType.RangeDimension) dLast).left > ((RfComputedListType.RangeDimension) dLast).right) {
                        left = right;
                        right = 0;
                    }
                } else {
                    right = 1 - right;
                    if (((RfComputedListType.RangeDimension) dLast).left < ((RfComputedListType.RangeDimension) dLast).right) {
                        left = right;
                        right = 0;
                    }
                }
            }
        }
        // Overflow check: the element count |left-right|+1 wraps negative when the span doesn't
        // fit an int. Example: left Integer.MAX_VALUE and right 0 give MAX_VALUE+1, which is
        // negative. The error goes to the value holder guardian's log when a factory exists,
        // otherwise to the range guardian.
        if ((Math.abs(left - right) + 1) < 0) {
            if (valueHolderFactory != null) {
                valueHolderFactory.getGuardian(false).logError(MessageFormat.format("ARRAY_DIMENSION_OVERFLOW: Array dimension ''{0}'' of ''{1}'' overflows integer range",
                        HidUtils.toStringBuilder(select, true, true, false, true, true, false), container.getName()));
            } else {
                guardian.report(new OverflowDimensionEvaluationException(select, container.getName()));
            }
            return null;
        }
        RfComputedListType.RangeDimension dimension = new RfComputedListType.RangeDimension(left, right);

        // On a copy of the data type, the first unpacked entry is replaced by the select, or the
        // first packed entry when there are no unpacked ones; a type with no dimensions gets a
        // one-entry packed list. The list is detached and refilled through the append method
        // before set(0, …) writes into it.
        DataType dataType = cType.getDataType().copy();
        List<IndexType> unpackedDimension = dataType.getUnpackedDimension();
        List<IndexType> packedDimension;
        if (unpackedDimension == null) {
            packedDimension = dataType.getPackedDimension();
            if (packedDimension == null) {
                packedDimension = new ArrayList<>(1);
                packedDimension.add(null);
                dataType.setPackedDimension(packedDimension);
            } else {
                dataType.setPackedDimension(null);
                dataType.appendPackedDimension(packedDimension);
                packedDimension = dataType.getPackedDimension();
            }
        } else {
            dataType.setUnpackedDimension(null);
            dataType.appendUnpackedDimension(unpackedDimension);
            packedDimension = dataType.getUnpackedDimension();
        }
        IndexType dimType = new IndexType(dimension.toString());
        dimType.setRangeObject(select);
        packedDimension.set(0, dimType);

        IRfTypeElement baseType = (IRfTypeElement) cType.getAssociatedBaseType(this);
        // The last computed dimension becomes the selected range. The new list is built with
        // packed sign 2 when cType is packed, and with the original packed sign otherwise.
        RfComputedListType.Dimension[] dimensions = cType.getDimensions(0);
        dimensions[dimensions.length - 1] = dimension;
        resolvedType = RfComputedListType.of(dataType, cType.getOccurrence(), baseType,
                dimensions, cType.getNofPackedDimensions(), cType.isPacked() ? 2 : (int) cType.getPackedSign());

        return (RfListType) resolvedType;
    }

    /**
     * Same narrowing as selectRangeOfList, but the bounds come already computed from the
     * XComputedSelect, whose operator must be a range or part select. Anything other than exactly
     * two bounds gives null.
     */
    public RfListType selectRangeFromSelect(@NotNull RfComputedListType cType, @NotNull XComputedSelect select) {
        moveToPath(cType, null, true);
        resolvedType = null;

        if (!(select.toStandIn() instanceof RfHidOperator)) {
            return null;
        }

        RfHidOperator operator = (RfHidOperator) select.toStandIn();
        if (!operator.isRangeOrPartSelect()) {
            return null;
        } else if (cType.isAssociativeArray()) {
            return null;
        } else if (cType.isQueue()) {
            return (RfListType) (resolvedType = cType);
        }

        int[] values = select.getBounds(true);
        if (values.length != 2) {
            return null;
        }
        RfComputedListType.RangeDimension dimension = new RfComputedListType.RangeDimension(values[0], values[1]);

        DataType dataType = cType.getDataType().copy();
        List<IndexType> unpackedDimension = dataType.getUnpackedDimension();
        List<IndexType> packedDimension;
        if (unpackedDimension == null) {
            packedDimension = dataType.getPackedDimension();
            if (packedDimension == null) {
                packedDimension = new ArrayList<>(1);
                packedDimension.add(null);
                dataType.setPackedDimension(packedDimension);
            } else {
                dataType.setPackedDimension(null);
                dataType.appendPackedDimension(packedDimension);
                packedDimension = dataType.getPackedDimension();
            }
        } else {
            dataType.setUnpackedDimension(null);
            dataType.appendUnpackedDimension(unpackedDimension);
            packedDimension = dataType.getUnpackedDimension();
        }
        IndexType dimType = new IndexType(dimension.toString());
        dimType.setRangeObject(operator);
        packedDimension.set(0, dimType);

        IRfTypeElement baseType = (IRfTypeElement) cType.getAssociatedBaseType(this);
        RfComputedListType.Dimension[] dimensions = cType.getDimensions(0);
        dimensions[dimensions.length - 1] = dimension;
        resolvedType = RfComputedListType.of(dataType, cType.getOccurrence(), baseType,
                dimensions, cType.getNofPackedDimensions(), cType.isPacked() ? 2 : (int) cType.getPackedSign());

        return (RfListType) resolvedType;
    }

    /**
     * Produces the computed form of a struct in the current context. Its owner is resolved first:
     * an enclosing struct or covergroup recursively, a design from the current path, otherwise the
     * current element and path. An RfComputedStruct is then built, cached on the struct except in
     * the local and package cases below, and initialized when an owner path is known.
     */
    public RfStruct resolveStruct(@NotNull RfStruct element, @NotNull ParametricDependency value) {
        IRfNamedElement oldResolvedTtype = resolvedType;
        moveToPath(element, null, true);
        resolvedType = null;
        RfNamedElement scope = element.getEnclosingScope();
        boolean isDesignField = (scope instanceof IRfDesignElement) && !(scope instanceof IRfLibraryElement);
        boolean isLocalTypeDef = (scope instanceof RfFunction) || (scope instanceof RfActionBlock)
                || (scope instanceof RfCoverpoint) || (scope instanceof RfCovercross);

        // Structs declared in a non-library design, a function, an action block, a coverpoint, a
        // covercross or an incomplete type get 7 ORed into value.
        if (isDesignField || isLocalTypeDef
                || ((scope instanceof IRfTypeElement) && !((IRfTypeElement) scope).isComplete())) {
            value.value |= 7;
        }

        // Without a value holder factory, a local typedef is its own resolution.
        if (isLocalTypeDef && valueHolderFactory == null) {
            resolvedType = element;
            return element;
        }

        ElementPath ownerPath = null;
        if (scope instanceof RfStruct) {
            // A previous resolved type with the enclosing struct's name is taken as the owner
            // already resolved; otherwise the enclosing struct is resolved first, which recurses
            // outward.
            if (!(oldResolvedTtype != null
                    && scope.getName().equals(oldResolvedTtype.getName()))) {
                oldResolvedTtype = resolveStruct((RfStruct) scope, value);
            }
        } else if (scope instanceof RfCovergroup) {
            if (!((oldResolvedTtype instanceof RfCovergroup)
                    && scope.getName().equals(oldResolvedTtype.getName()))) {
                oldResolvedTtype = resolveCovergroup((RfCovergroup) scope, value);
            }
        } else if (isDesignField && (getCurrentPath() != null)) {
            // a design struct resolved in the context of a generate block uses the path above the generate blocks
            ElementPath currPath = getCurrentPath();
            // When the current path ends in a generate block inside the struct's design, the owner
            // path climbs until the instance above is no generate block. Example: top.u.g1.g2,
            // with g1 and g2 generate blocks, gives top.u. If the path runs out, the struct itself
            // is returned.
            ELInstance instance = manager.findInstance(currPath);
            if (instance != null) {
                IRfNamedElement instElem = instance.getNamedElement(false);
                if ((instElem instanceof RfGenerateBlock) && (instElem.getEnclosingScope(scope.getClass()) == scope)) {
                    ELInstance upperInstance;
                    do {
                        currPath = ElementPath.upperPathOf(currPath);
                        if ((currPath == null) || currPath.isEmpty()) {
                            return element;
                        }
                        upperInstance = manager.findInstance(currPath);
                    } while ((upperInstance != null) && (upperInstance.getNamedElement(false) instanceof RfGenerateBlock));
                }
            }

            oldResolvedTtype = scope;
            ownerPath = currPath;
        } else {
            oldResolvedTtype = (isLocalTypeDef ? scope : getNamedElement());
            ownerPath = getCurrentPath();
        }

        RfComputedStruct computed = new RfComputedStruct(element, (RfNamedElement) oldResolvedTtype, ownerPath);
        // Local typedefs get an uncached computed struct, and so do structs in packages whose
        // getSemanticEnableRaw isn't 3 while the manager is elaborating or no factory exists; all
        // others go through cacheComputed.
        if (isLocalTypeDef) {
            resolvedType = computed;
        } else if (oldResolvedTtype instanceof RfPackage
                && ((((RfPackage) oldResolvedTtype).getSemanticEnableRaw() != 3)
                        && (manager.isElaborating() || (valueHolderFactory == null)))) {
            resolvedType = computed;
        } else {
            resolvedType = element.cacheComputed(computed);
        }

        // internalInit runs only when an owner path is known, and passes this resolver and the
        // owner.
        if (ownerPath != null) {
            ((RfStruct) resolvedType).internalInit(this, oldResolvedTtype);
        }

        return (RfStruct) resolvedType;
    }

    /**
     * A complete covergroup is its own resolution. Otherwise 7 is ORed in, and a computed
     * covergroup is built, owned by the previous resolved covergroup when that has a different
     * name, else by the current element and path. With neither a specialized current type nor a
     * path, the element or null is returned.
     */
    public RfCovergroup resolveCovergroup(@NotNull RfCovergroup element, @NotNull ParametricDependency value) {
        IRfTypeElement oldResolvedTtype = resolvedType;
        moveToPath(element, null, true);
        resolvedType = null;

        if (element.isComplete()) {
            resolvedType = element;
            return element;
        }

        RfNamedElement currType = (RfNamedElement) getNamedElement();
        ElementPath currPath = getCurrentPath();

        value.value |= 7;

        if (!(currType instanceof IRfSpecializedType) && (currPath == null)) {
            return ResolveOptions.hasOption(ResolveOptions.RETURN_FIELD_IF_UNRESOLVED, resolveOptions) ? element : null;
        }

        resolvedType = ((oldResolvedTtype instanceof RfCovergroup)
                && !oldResolvedTtype.getName().equals(element.getName()))
                        ? new RfComputedCovergroup(element, (RfCovergroup) oldResolvedTtype, null)
                        : new RfComputedCovergroup(element, currType, currPath);

        return (RfCovergroup) resolvedType;
    }

    /**
     * Returns the specialization of a class for the parameters at an occurrence, reusing existing
     * ones where possible. Classes that need no specialization, SKIP_ELABORATION and circular
     * markers are handled first, and a uniformize request may reuse the specialization found in
     * the current class context. Otherwise an RfSpecializedClass is built, its port-list
     * parameters are elaborated, and it is matched against known and in-progress specializations
     * before being initialized. With checkUsage, an element that is already being visited comes
     * back as CIRCULAR_ASSIGN_OR_INSTANCE.
     */
    public RfClass specializeClass(@NotNull RfClass element, @NotNull RfNamedElement context, DataType dataType,
            @NotNull ParametricDependency value, boolean uniformize, boolean checkUsage, boolean simulationCopy) {
        moveToPath(context, null, true);
        if (!element.shouldBeSpecialized()) {
            // type does not require specialization
            resolvedType = element;
            if (!checkUsage || !visitedElements.containsKey(element)) {
                return element;
            } else {
                return RfClass.CIRCULAR_ASSIGN_OR_INSTANCE;
            }
        }

        if (ResolveOptions.hasOption(ResolveOptions.SKIP_ELABORATION, resolveOptions)
                || (element == RfClass.CIRCULAR_ASSIGN_OR_INSTANCE) || (element == RfClass.CIRCULAR_INHERITANCE)) {
            resolvedType = element;
            value.value |= 3;
            return (checkUsage && visitedElements.containsKey(element)) ? RfClass.CIRCULAR_ASSIGN_OR_INSTANCE : element;
        }

        // The counter is raised here and lowered on every later exit: explicitly on the two early
        // returns, and in finally otherwise.
        if (++specializationDepth == MAX_SPECIALIZATION_DEPTH) {
            specializationDepth--;
            resolvedType = element;
            value.value |= 3;
            return (RfClass) resolvedType;
        }

        IRfNamedElement currParentScope = declarationScopeOf(getNamedElement());
        // Uniformize applies when the type has no parameter assignments and the current
        // declaration scope is a class. A matching specialization in that class's hierarchy is
        // reused, searched only along enclosing classes for simulationCopy. Without RESOLVE_TYPE,
        // inside a generic class that itself needs specialization, the generic class is returned
        // instead.
        if (uniformize && ((dataType == null)
                || ((dataType.fParamValuesHolder == null) && (dataType.fOrderedParamAssignments == null)))
                && (currParentScope instanceof RfClass)) {
            // if current context is a specialized instance and the type does not contain specific parameter assignments,
            // return the same specialization, include if the type is another instance of the current context
            RfClass spec = findSpecializationInHierarchy(element, (RfClass) currParentScope, true, false, simulationCopy);
            if (spec != null) {
                if (!ResolveOptions.hasOption(ResolveOptions.RESOLVE_TYPE, resolveOptions)) {
                    // reference the generic element
                    if (!(currParentScope instanceof RfSpecializedClass)
                            && ((RfClass) currParentScope).shouldBeSpecialized()) {
                        spec = spec.getGenericClass();
                    }
                }
                specialized = true;
                specializationDepth--;
                resolvedType = spec;
                value.value |= 3;
                if (!checkUsage || !visitedElements.containsKey(spec)) {
                    return spec;
                } else {
                    return RfClass.CIRCULAR_ASSIGN_OR_INSTANCE;
                }
            }
        }
        // The specialization's enclosing scope is element's enclosing scope mapped into the
        // current scope with uniformize. Without it, the scope is mapped into the scope that
        // enclosingOfSpecialization finds around the matching specialization.
        RfNamedElement enclosingSpecScope = resolveSpecialization(element.getEnclosingScope(),
                (uniformize) ? currParentScope :
                    enclosingOfSpecialization(element, currParentScope), ResolveOptions.hasOption(
                            ResolveOptions.RESOLVE_TYPE, resolveOptions), false);
        // A non-library design scope ties the specialization to an instance path: the current
        // path, climbed by pathToScope to that design.
        RfNamedElement designScope = (enclosingSpecScope instanceof IRfDesignElement)
                && !(enclosingSpecScope instanceof RfLibrary) ? enclosingSpecScope : null;

        RfSpecializedClass result = new RfSpecializedClass(element, pathToScope(instancePath, scopeElement, designScope,
                manager), enclosingSpecScope, (designScope != null));
        try {
            int nofParamsFromPortList = result.getPortListParametersCount();
            List<RfField> portListParams = result.getLocalElabConstants();

            Map<String, IHidObject> defaultExpressions = result.getElabConstantDefaultExpressions();
            final HashMap<String, IHidObject> expressions = new HashMap<>();
            if ((dataType != null) && (dataType.getParamValuesHolder() != null)) {
                // Collects override expressions by parameter name from the occurrence's parameter
                // assignments. Unconnected entries only advance the position, so their defaults
                // stay. Ordered entries map by position to port-list parameters and stop after the
                // last one, and named entries map by name. Example: C #(8, .T(int)) maps the first
                // port-list parameter to 8 and T to int.
                dataType.getParamValuesHolder().visitHidObject(null, new IHidVisitor() {
                    private int index;

                    public boolean visitOperator(HidOperator operator) {
                        if (!operator.hasQualifier(HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER)) {
                            return true;
                        }
                        if (GenericValueUtils.isUnconnected(operator)) {
                            index++;
                            // keep parameter expression from default expressions
                            return true;
                        }
                        String name;
                        if (GenericValueUtils.isOrderedConnected(operator)) {
                            if (index == nofParamsFromPortList) {
                                return false;
                            }
                            name = portListParams.get(index++).getName();
                        } else {
                            name = GenericValueUtils.getGenericName(operator);
                        }
                        expressions.put(name, operator.getFirstRHValue());
                        // the name given to a type parameter is a type (a missing one is a non existing type)
                        for (RfField param : portListParams) {
                            if (param.getName().equals(name) && param.isTypeParameter() && operator.getFirstRHValue() instanceof Hid) {
                                ((Hid) operator.getFirstRHValue()).addQualifier(HidQualifierCache.TYPE_QUALIFIER);
                            }
                        }

                        return true;
                    }

                    @Override
                    public Class<HidOperator> getType() {
                        return HidOperator.class;
                    }

                    @Override
                    public boolean visit(IHidObject node) {
                        return visitOperator((HidOperator) node);
                    }
                });
            }
            // A wrapper context is replaced by the element it came from, when known, before
            // evaluation and occurrence recording.
            if (context instanceof RfAssociatedTypeWrapper) {
                RfNamedElement originElem = ((RfAssociatedTypeWrapper) context).getOrigin();
                if (originElem != null) {
                    context = originElem;
                }
            }

            // resolvedType must hold the specialization before elaborateConstant runs, because
            // that method stores values into resolvedType.
            resolvedType = result;
            value.value |= (designScope != null) ? 3 : 1;
            int i;
            // Only port-list parameters are elaborated now. i keeps its position, so the remaining
            // local constants are done later in the specialization's own context.
            for (i = 0; i < nofParamsFromPortList; i++) {
                value.value |= elaborateConstant(portListParams.get(i), context, defaultExpressions, expressions);
            }

            RfSpecializedClass add = null;
            // A complete specialization is registered on the generic class; when an equal one
            // already exists, that one is used instead of the new one. An incomplete
            // specialization gets 3 ORed in.
            if (result.isComplete()) {
                add = element.addSpecialization(result);
                if (add != null) {
                    // the specialization already exists
                    resolvedType = add;
                    result = add;
                }
            } else {
                value.value |= 3;
            }

            // The visited map catches a specialization already in progress on this chain. It is
            // returned, or CIRCULAR_ASSIGN_OR_INSTANCE with checkUsage, without being initialized
            // again.
            RfSpecializedClass prevSpec = (RfSpecializedClass) visitedElements.putIfAbsent(result, result);
            if (prevSpec != null) {
                // already being specialized
                resolvedType = prevSpec;
                result = prevSpec;
            }

            if ((context != null) && !(context instanceof RfAssociatedTypeWrapper)) {
                result.addSpecializedOccurrence(context);
            }

            if (prevSpec != null) {
                return (checkUsage) ? RfClass.CIRCULAR_ASSIGN_OR_INSTANCE : result;
            }

            // Members and parents are set up after the occurrence is recorded, using a copy moved
            // to the new specialization.
            result.initMembers();
            result.initParents(context, new RfTypesResolver(this, true, true).moveToPath(result, null, true));

            // A reused specialization skips elaborating its local constants again.
            if (add != null) {
                return result;
            }

            if (result.isComplete()) {
                // evaluate the remaining local constants in the context of the specialization
                RfTypesResolver evaluator = new RfTypesResolver(this, true, false);
                // The remaining constants are evaluated on a copy without visited marks,
                // positioned at the specialization, so they see its port-list values.
                evaluator = evaluator.moveToPath(result, null, true);
                while (i < portListParams.size()) {
                    evaluator.elaborateConstant(portListParams.get(i), context, defaultExpressions, expressions);
                    i++;
                }
            }

            return result;
        } catch (StackOverflowError se) {
            // A StackOverflowError during specialization is logged, with the class and occurrence
            // when context is known, and the partly built result is returned. In either case
            // finally lowers the depth and removes the visited mark.
            if (context != null) {
                DVTLogger.INSTANCE.logError(
                        "DEBUG: StackOverflowError when getting the specialization of class '" + element.getNameAndEnclosing() + "'"
                        + "for occurrence '" + context.printScope() + context.getName() + "'" +
                        " at line " + context.getEnclosingScope().getLine() + " in file " + context.getEnclosingScope().getFile().getParserPath());
            }
            DVTLogger.INSTANCE.logError((TestHelper.isTestMode()) ? new Exception(se) : se);
            return result;
        } finally {
            specializationDepth--;
            visitedElements.remove(result);
        }
    }

    /**
     * Builds the virtual-interface specialization of an interface for the parameters at an
     * occurrence. Unlike specializeClass, every local constant is elaborated here, there is no
     * registry lookup, and the in-progress check replaces the result only after elaboration.
     * SKIP_ELABORATION and the depth limit give a specialization without a path.
     */
    public RfSpecializedVirtualInterface specializeVirtualInterface(@NotNull RfInterface element, @NotNull RfNamedElement context, DataType dataType,
            @NotNull ParametricDependency value) {
        moveToPath(context, null, true);

        if (ResolveOptions.hasOption(ResolveOptions.SKIP_ELABORATION, resolveOptions)) {
            resolvedType = new RfSpecializedVirtualInterface(element, null);
            value.value |= 3;
            return (RfSpecializedVirtualInterface) resolvedType;
        }

        if (++specializationDepth == MAX_SPECIALIZATION_DEPTH) {
            specializationDepth--;
            resolvedType = new RfSpecializedVirtualInterface(element, null);
            value.value |= 3;
            return (RfSpecializedVirtualInterface) resolvedType;
        }

        // Only an interface declared in a non-library design keeps the current instance path and
        // adds 3 to value; other interfaces add 1.
        boolean path = (element.getEnclosingScope()) instanceof IRfDesignElement
                && !((element.getEnclosingScope()) instanceof RfLibrary);

        RfSpecializedVirtualInterface result = new RfSpecializedVirtualInterface(element, (path ? (instancePath) : null));

        try {
            final List<RfField> ports = result.getPortListParameters();
            final int nofParamsFromPortList = ports.size();
            Map<String, IHidObject> defaultExpressions = result.getElabConstantDefaultExpressions();
            final HashMap<String, IHidObject> expressions = new HashMap<String, IHidObject>();
            // Parameter assignments are read only when the interface has port-list parameters.
            // Ordered assignments map by position and named ones by name, and unconnected ones
            // keep their defaults.
            if ((nofParamsFromPortList > 0) && (dataType != null) && (dataType.getParamValuesHolder() != null)) {
                dataType.getParamValuesHolder().visitHidObject(null, new IHidVisitor() {
                    private int index;

                    public boolean visitOperator(HidOperator operator) {
                        if (!operator.hasQualifier(HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER)) {
                            return true;
                        }
                        if (GenericValueUtils.isUnconnected(operator)) {
                            index++;
                            // keep parameter expression from default expressions
                            return true;
                        }
                        if (GenericValueUtils.isOrderedConnected(operator)) {
                            if (index == nofParamsFromPortList) {
                                return false;
                            }
                            expressions.put(ports.get(index++).getName(), operator.getFirstRHValue());
                        } else {
                            expressions.put(GenericValueUtils.getGenericName(operator), operator.getFirstRHValue());
                        }

                        return true;
                    }

                    @Override
                    public Class<HidOperator> getType() {
                        return HidOperator.class;
                    }

                    @Override
                    public boolean visit(IHidObject node) {
                        return visitOperator((HidOperator) node);
                    }
                });
            }

            resolvedType = result;

            value.value |= (path) ? 3 : 1;

            final List<RfField> field = result.getLocalElabConstants();
            for (int i = 0; i < field.size(); i++) {
                value.value |= elaborateConstant(field.get(i), context, defaultExpressions, expressions);
            }

            RfSpecializedVirtualInterface prevSpec = (RfSpecializedVirtualInterface) visitedElements.putIfAbsent(result, result);
            if (prevSpec != null) {
                resolvedType = prevSpec;
                result = prevSpec;
            }
        } catch (StackOverflowError se) {
            if (context != null) {
                DVTLogger.INSTANCE.logError(
                        "DEBUG: StackOverflowError when getting the virtual of interface '"
                        + element.getNameAndEnclosing() + "'"
                        + "for occurrence '" + context.printScope() + context.getName() + "'" + " at line "
                        + context.getEnclosingScope().getLine() + " in file "
                        + context.getEnclosingScope().getFile().getParserPath());
            }
            DVTLogger.INSTANCE.logError((TestHelper.isTestMode()) ? new Exception(se) : se);
            return result;
        } finally {
            specializationDepth--;
            visitedElements.remove(result);
        }

        return result;
    }

    public RfVirtualModport virtualModportOf(@NotNull RfModport element, @NotNull RfNamedElement context, DataType dataType,
            @NotNull ParametricDependency value) {
        // A specialized virtual interface already held as the resolved type is reused; otherwise
        // the enclosing interface is specialized here.
        RfSpecializedVirtualInterface satype = (resolvedType instanceof RfSpecializedVirtualInterface)
                ? (RfSpecializedVirtualInterface) resolvedType
                : specializeVirtualInterface((RfInterface) element.getEnclosingScope(), context, dataType, value);

        resolvedType = new RfVirtualModport(element, satype);

        return (RfVirtualModport) resolvedType;
    }

    public RfVirtualClockingBlock virtualClockingBlockOf(@NotNull RfClockingBlock element, @NotNull RfNamedElement context,
            DataType dataType, @NotNull ParametricDependency value) {
        // Same reuse rule as virtualModportOf, applied to a clocking block.
        RfSpecializedVirtualInterface satype = resolvedType instanceof RfSpecializedVirtualInterface
                ? (RfSpecializedVirtualInterface) resolvedType
                : specializeVirtualInterface((RfInterface) element.getEnclosingScope(), context, dataType, value);

        resolvedType = new RfVirtualClockingBlock(element, satype);

        return (RfVirtualClockingBlock) resolvedType;
    }

    /**
     * Positions the resolver on element. Scalar, dynamic and any-bit-vector types are ignored. For
     * other types the resolver moves to parentElement and element becomes the resolved type; for
     * non-types it moves to element itself and clears the resolved type.
     */
    public void setCurrentElement(@NotNull IRfNamedElement element, IRfNamedElement parentElement, boolean isDesign,
            boolean resetResolvedType) {
        if (element instanceof IRfTypeElement) {
            if (element instanceof RfScalarType) {
                return;
            } else if (element instanceof RfDynamicType) {
                return;
            } else if (element instanceof RfAnyBitVectorType) {
                return;
            }
            if (resetResolvedType) {
                resolvedType = null;
            }
            if (parentElement != null) {
                // An instance parent is entered through a one-segment path made of its name; any
                // other parent is entered by scope.
                moveToPath(parentElement, (parentElement instanceof IRfInstanceElement)
                        ? ElementPath.create(new String[] { parentElement.getName() })
                        : null, true);
            }

            // specialized is computed after moveToPath, which clears it, and from the previous
            // resolved type before that type is replaced. It is true when that class contains a
            // specialization of element's generic class.
            specialized = ((element instanceof RfSpecializedClass) && (resolvedType instanceof RfClass))
                    ? findSpecializationInHierarchy(((RfSpecializedClass) element).getGenericClass(), (RfClass) resolvedType,
                            ResolveOptions.hasOption(ResolveOptions.RESOLVE_TYPE, resolveOptions), false, false) != null
                    : false;

            resolvedType = (IRfTypeElement) element;
        } else if (element != null) {
            if (resetResolvedType) {
                resolvedType = null;
            }
            // A one-segment path of element's name is used for instances, and for non-library
            // designs when isDesign is set; other elements move by scope.
            moveToPath(element, !(element instanceof IRfInstanceElement)
                    && (!isDesign || !(element instanceof IRfDesignElement)
                            || (element instanceof IRfLibraryElement)) ? null : ElementPath.create(new String[] { element.getName() }), true);
            specialized = false;
            resolvedType = null;
        }
    }

    /**
     * Moves the resolver to where the last access of a hid points, so later members resolve there.
     * Packages return to the base element, and scalar, dynamic and any-bit-vector types change
     * nothing. Other types become the resolved type inside their parent, and non-type scopes are
     * entered by elaborated path. Returns info about instance paths, or null.
     */
    public HidAccessUpdateInfo resolveAccess(@NotNull RfHidAccess lastAccess) {
        IRfNamedElement lastAssociatedType = lastAccess.getAssociatedType();

        if (lastAssociatedType instanceof IRfPackageElement) {
            moveToPath(baseElement, null, true);
            specialized = false;
            resolvedType = null;
            return null;
        }
        if (lastAssociatedType instanceof IRfTypeElement) {
            IRfTypeElement currentType = (IRfTypeElement) lastAssociatedType;
            if (currentType instanceof RfScalarType) {
                return null;
            } else if (currentType instanceof RfDynamicType) {
                return null;
            } else if (currentType instanceof RfAnyBitVectorType) {
                return null;
            }

            RfHidAccess previousAccess = (RfHidAccess) lastAccess.getParentHid().getParentAccess();
            if (scopeElement == null) {
                initializeContext(baseElement);
            }
            // The parent is the type of the previous access, unless that access has kind 2 or
            // there is none; then the current scope is used.
            IRfNamedElement parent = ((previousAccess != null) && (previousAccess.getAccessKind() != 2))
                ? previousAccess.getAssociatedType()
                : scopeElement;
            moveToPath(parent, null, true);
            specialized = (currentType instanceof RfSpecializedClass)
                ? ((parent instanceof RfClass)
                    ? (findSpecializationInHierarchy(((RfSpecializedClass) currentType).getGenericClass(), (RfClass) parent,
                            ResolveOptions.hasOption(ResolveOptions.RESOLVE_TYPE, resolveOptions), false, false) != null)
                    : false)
                : false;
            resolvedType = (IRfTypeElement) lastAssociatedType;
        } else {
            // An access that carries an elaboration context moves straight to that context's path
            // for the base element.
            ELWidthCheckContext scopeContext = lastAccess.getElabContext();
            if (scopeContext != null) {
                moveToPath(lastAssociatedType, scopeContext.getPath(baseElement), true);
                specialized = false;
                resolvedType = null;
            } else {
                IRfNamedElement elem = lastAccess.getParentHid().getElement();
                // Modports and clocking blocks are replaced by the interface that holds them,
                // taken from the access above or from their enclosing scope, so the interface
                // instance is entered.
                if ((elem instanceof RfModport) || (elem instanceof RfClockingBlock)) { // specialize the scope
                    RfHidAccess parentAccess = (RfHidAccess) lastAccess.getParentHid().getParentAccess();
                    elem = (parentAccess != null) ? parentAccess.getParentHid().getElement() : (IRfNamedElement) elem.getEnclosingScope();
                }
                // Instances and non-library designs are entered by path; any other element with no
                // associated type yields null.
                boolean instance = (elem instanceof IRfInstanceElement) || ((elem instanceof IRfDesignElement) && !(elem instanceof IRfLibraryElement));
                if ((lastAssociatedType == null) && !instance) {
                    return null;
                }
                ElementPath instanceSelects = null;
                if (instance) {
                    initializeContext(elem);

                    List<IHidObject> accessQualifiers = lastAccess.getSelects();
                    // A loop generate block needs exactly one select, evaluated with the base
                    // values to a number, to form a segment such as blk[2]. Otherwise the resolver
                    // is reset by a null move and the access is flagged to be ignored.
                    if ((accessQualifiers != null) && (elem instanceof IRfBlockElement) && ((IRfBlockElement) elem).isLoopGenerate()) {
                        if (accessQualifiers.size() != 1) {
                            moveToPath((IRfNamedElement) null, (ElementPath) null, false);
                            return new HidAccessUpdateInfo(true, null);
                        }

                        IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, elem, basePath, false, manager);
                        BitVectorContext bvc = BitVectorContext.forElement(elem, true);

                        ELParamValuesHidEvaluator pvEvaluator = baseParamValues.createHidEvaluator(elem, null, manager);
                        IELParamValue result = XUtils.getScopeValue(ELUtils.evaluateHidObject(accessQualifiers.get(0), pvEvaluator, bvc, guardian));
                        if (ELUtils.isUndefined(result) || !(result instanceof ELParamValues.ParamValueNumber)) {
                            moveToPath((IRfNamedElement) null, (ElementPath) null, false);
                            return new HidAccessUpdateInfo(true, null);
                        }

                        StringBuilder builder = new StringBuilder(elem.getName()).append('[')
                            .append(result.getNumber().intValue2())
                            .append(']');
                        instanceSelects = ElementPath.create(new String[] { builder.toString() });
                    } else if ((accessQualifiers != null) && (elem instanceof IRfInstanceElement)
                            && (elem.getLanguageKind() == LanguageKind.VLOG)) {

                        // An instance array of this language kind takes every select as an index,
                        // forming for instance u[1][0]. A range or part select, or a select that
                        // isn't a defined number, resets the resolver and flags the access.
                        IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, elem, basePath, false, manager);
                        BitVectorContext bvc = BitVectorContext.forElement(elem, true);
                        ELParamValuesHidEvaluator pvEvaluator = baseParamValues.createHidEvaluator(elem, null, manager);
                        StringBuilder builder = new StringBuilder(elem.getName());
                        for (IHidObject selectObj : accessQualifiers) {
                            if ((selectObj instanceof RfHidOperator) && ((RfHidOperator) selectObj).isRangeOrPartSelect()) {
                                moveToPath((IRfNamedElement) null, (ElementPath) null, false);
                                resolvedType = null;
                                return new HidAccessUpdateInfo(true, null);
                            }
                            IELParamValue result = XUtils.getScopeValue(ELUtils.evaluateHidObject(selectObj, pvEvaluator, bvc, guardian));
                            if (ELUtils.isUndefined(result) || !(result instanceof ELParamValues.ParamValueNumber)) {
                                moveToPath((IRfNamedElement) null, (ElementPath) null, false);
                                resolvedType = null;
                                return new HidAccessUpdateInfo(true, null);
                            }

                            builder.append('[')
                                .append(result.getNumber().intValue2())
                                .append(']');
                        }
                        instanceSelects = ElementPath.create(new String[] { builder.toString() });
                    } else {
                        // Other instances and designs are entered through a segment made from the
                        // element's toString.
                        instanceSelects = ElementPath.create(new String[] { elem.toString() });
                    }
                }
                // moveToPath joins the relative path to the current instance path and climbs the
                // current path until the joined path is elaborated.
                moveToPath(elem, instanceSelects, true);
                specialized = false;
                resolvedType = null;
                return new HidAccessUpdateInfo(false, instanceSelects);
            }
        }
        return null;
    }

    /**
     * What resolveAccess found for an instance access: whether the access is to be left
     * unchecked (its selects give no single elaborated scope), and the path it moved by.
     */
    public static final class HidAccessUpdateInfo {
        public final boolean ignoreRightHandSide;
        public final ElementPath relativePath;

        HidAccessUpdateInfo(boolean ignoreRightHandSide, ElementPath relativePath) {
            this.ignoreRightHandSide = ignoreRightHandSide;
            this.relativePath = relativePath;
        }
    }

    /**
     * Sets up the manager and, only once per resolver, the current context from the base. The base
     * element defaults to startFrom's enclosing unit. A base path is kept only when the scope
     * found above incomplete types is a non-library design, and base values are then read from
     * that elaborated instance. It returns early, leaving the context uninitialized, when no
     * manager can be found.
     */
    private void initializeContext(IRfNamedElement startFrom) {
        if (manager == null) {
            IRfSingleLangProject project = startFrom.getRfProject();
            if (project == null) {
                return;
            }
            manager = project.getNonELManager();
        }
        if (contextInitialized) {
            return;
        }
        if (baseElement == null) {
            baseElement = enclosingUnitOf(startFrom);
        }
        IRfScopeElement parent = baseElement;
        // Incomplete types are climbed outward, stopping at a specialized class, to find the scope
        // the path belongs to.
        if (parent instanceof IRfTypeElement) {
            if (!((IRfTypeElement) parent).isComplete()) {
                do {
                    if (parent instanceof RfSpecializedClass) {
                        break;
                    } else if ((parent instanceof RfParamsHolder)
                            && (((RfParamsHolder) parent).getPortListParametersCount() != 0)) {
                        parent = parent.getEnclosingScope();
                    } else {
                        parent = parent.getEnclosingScope();
                    }
                } while (parent instanceof IRfTypeElement);
            }
        }
        if (!(parent instanceof IRfDesignElement) || (parent instanceof IRfLibraryElement)) {
            basePath = null;
        }
        if (basePath != null && baseParamValues == null) {
            // try to get the param values from the elaborated instance
            ELInstance baseInstance = manager.getInstanceOrLookup(basePath);
            if (baseInstance != null) {
                IRfNamedElement childElement = baseInstance.getNamedElement(false);
                // init base param values
                baseParamValues = baseInstance.getParamValues();
                // A design base element is replaced by the element elaborated at the path.
                if (baseElement instanceof IRfDesignElement) {
                    baseElement = childElement;
                }
                // Values of enclosing instances whose element is the enclosing scope of the
                // child's element are merged with putIfAbsent, so inner names win. Example: for
                // top.u.g with g a generate block in u's design, u's values are added for names g
                // lacks. The walk stops at top when the design's enclosing scope is not top's
                // element.
                ElementPath upperPath = basePath;
                while (true) {
                    upperPath = upperPath.removeLastSegment();
                    if (upperPath.isEmpty()) {
                        break;
                    }
                    ELInstance upperInstance = manager.getInstanceOrLookup(upperPath);
                    if (upperInstance == null) {
                        break;
                    }
                    IRfNamedElement upperElement = upperInstance.getNamedElement(false);
                    if (childElement.getEnclosingScope() != upperElement) {
                        break;
                    }
                    Map<String, IELParamValue> mergedParams = baseParamValues.getValueMap();
                    for (Map.Entry<String, IELParamValue> entry : upperInstance.getParamValues().getValueMap().entrySet()) {
                        mergedParams.putIfAbsent(entry.getKey(), entry.getValue());
                    }
                    childElement = upperElement;
                }
            }
        }
        if (baseParamValues == null) {
            baseParamValues = ELParamValues.EMPTY_CASE_SENSITIVE;
        }

        // The current context starts as a copy of the base.
        contextInitialized = true;
        scopeElement = baseElement;
        instancePath = basePath;
        paramValues = baseParamValues;
    }

    /**
     * Moves the current context. With a path, it enters the instance at the current path joined
     * with path, shortening the current path until one is found. Without a path, it moves to
     * founder's unit, specialized within the current parent, and drops values and path when that
     * unit carries none. With moveScope it then loads elaborated values for the resulting path;
     * otherwise, with RESOLVE_INSTANCE_CONSTANTS and a path, it computes instance constants
     * directly. Returns this for chaining.
     */
    private RfTypesResolver moveToPath(@NotNull IRfNamedElement founder, ElementPath path, boolean moveScope) {
        initializeContext(founder);
        specialized = false;
        ELInstance instance = null;
        if (path != null) {
            // Example: current path top.u and path g1 try top.u.g1, then top.g1, and so on until
            // an instance is found or the current path is empty.
            while (true) {
                instance = manager.getInstanceOrLookup(ElementPath.join(instancePath, path));
                if (instance != null) {
                    break;
                }
                if ((instancePath == null) || instancePath.isEmpty()) {
                    break;
                }
                instancePath = ElementPath.upperPathOf(instancePath);
            }
            // Scope and values are cleared here, and moveScope below fills them from the instance;
            // without an instance the path becomes null.
            scopeElement = null;
            paramValues = ELParamValues.EMPTY_CASE_SENSITIVE;
            instancePath = (instance != null) ? instance.getPath() : null;
        } else {
            IRfNamedElement currUnit = enclosingUnitOf(founder);
            // the parent element starting from the current context
            IRfNamedElement parent = declarationScopeOf(getNamedElement());
            boolean isContextChanged = false;
            // Moving to another unit counts as a context change, except when coming from a bind
            // instance or from a clocking block of that unit. The unit is then specialized within
            // the current parent.
            if (currUnit != scopeElement) {
                isContextChanged = !(scopeElement instanceof RfInstance.RfBindInstance)
                        && !((scopeElement instanceof RfClockingBlock)
                                && (scopeElement.getEnclosingScope() == currUnit));
                // move to the current instance of context
                scopeElement = (IRfNamedElement) resolveSpecialization((IRfScopeElement) currUnit, (IRfScopeElement) parent,
                        ResolveOptions.hasOption(ResolveOptions.RESOLVE_TYPE, resolveOptions), false);
            } else if (currUnit == genericElementOf(parent)) { // context parent changed from specialization to generic element
                isContextChanged = true;
                scopeElement = parent;
            }

            if (isContextChanged) {
                // After a change, a specialized scope takes its hierarchy path and keeps the
                // values only if that path equals the old one. A non-design, an interface or a
                // library drops values and path, and a design keeps both.
                if (scopeElement instanceof IRfSpecializedType) {
                    path = hierarchyPathOf(scopeElement);
                    paramValues = Objects.equal(path, instancePath) ? paramValues : ELParamValues.EMPTY_CASE_SENSITIVE;
                    instancePath = path;
                } else if (!(scopeElement instanceof IRfDesignElement)
                        || (scopeElement instanceof RfInterface)
                        || (scopeElement instanceof RfLibrary)) {
                    paramValues = ELParamValues.EMPTY_CASE_SENSITIVE;
                    instancePath = null;
                }
            }
        }
        // Identity with the shared empty container marks values as not loaded yet. The instance's
        // values are then merged with those of enclosing instances, as in initializeContext; an
        // unknown instance clears the path and returns.
        if (moveScope && (instancePath != null) && (paramValues == ELParamValues.EMPTY_CASE_SENSITIVE)) {
            if (instance == null) {
                instance = manager.getInstanceOrLookup(instancePath);
                if (instance == null) {
                    instancePath = null;
                    return this;
                }
            }
            if (scopeElement == null) {
                scopeElement = instance.getNamedElement(false);
            }

            paramValues = instance.getParamValues();
            IRfNamedElement childElement = scopeElement;
            ElementPath upperPath = instancePath;
            while (true) {
                upperPath = upperPath.removeLastSegment();
                if (upperPath.isEmpty()) {
                    break;
                }
                ELInstance upperInstance = manager.getInstanceOrLookup(upperPath);
                if (upperInstance == null) {
                    break;
                }
                IRfNamedElement currentElaborationElement = upperInstance.getNamedElement(false);
                if (childElement.getEnclosingScope() != currentElaborationElement) {
                    break;
                }
                Map<String, IELParamValue> mergedParams = paramValues.getValueMap();
                for (Map.Entry<String, IELParamValue> entry : upperInstance.getParamValues().getValueMap().entrySet()) {
                    mergedParams.putIfAbsent(entry.getKey(), entry.getValue());
                }
                childElement = currentElaborationElement;
            }
        } else if (ResolveOptions.hasOption(ResolveOptions.RESOLVE_INSTANCE_CONSTANTS, resolveOptions) && (path != null)) {
            // Without elaborated values, instance and generate block constants are computed
            // directly. The scope becomes founder's unit with no values, and for a design instance
            // its parameter assignments are evaluated into an RfDesignElabConstantsWrapper whose
            // values become current.
            scopeElement = enclosingUnitOf(founder);
            paramValues = ELParamValues.EMPTY_CASE_SENSITIVE;
            instancePath = null;
            if (founder instanceof RfInstance) { // instances of designs
                RfInstance inst = (RfInstance) founder;
                IRfNamedElement genericElement = inst.getGenericDesign(null);

                if (genericElement instanceof RfInstance.RfInstanceList) {
                    genericElement = ((RfInstance.RfInstanceList) genericElement).getAssociatedType();
                }
                // Anything but an instance holder, after unwrapping an instance list, stops here
                // with the unit as scope and empty values.
                if (!(genericElement instanceof RfInstanceHolder)) {
                    return this;
                }
                RfInstanceHolder design = (RfInstanceHolder) genericElement;
                DataType dataType = inst.getDataType();

                final List<RfField> ports = design.getPortListParameters();
                final List<RfField> field = design.getLocalElabConstants();
                final int nofParamsFromPortList = ports.size();
                Map<String, IHidObject> defaultExpressions = design.getElabConstantDefaultExpressions();
                final HashMap<String, IHidObject> expressions = new HashMap<String, IHidObject>();
                if ((nofParamsFromPortList > 0) && (dataType != null) && (dataType.getParamValuesHolder() != null)) {
                    dataType.getParamValuesHolder().visitHidObject(null, new IHidVisitor() {
                        private int index;

                        public boolean visitOperator(HidOperator operator) {
                            if (!operator.hasQualifier(HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER)) {
                                return true;
                            }
                            if (GenericValueUtils.isUnconnected(operator)) {
                                index++;
                                // keep parameter expression from default expressions
                                return true;
                            }
                            if (GenericValueUtils.isOrderedConnected(operator)) {
                                if (index == nofParamsFromPortList) {
                                    return false;
                                }
                                expressions.put(ports.get(index++).getName(), operator.getFirstRHValue());
                            } else {
                                expressions.put(GenericValueUtils.getGenericName(operator), operator.getFirstRHValue());
                            }

                            return true;
                        }

                        @Override
                        public Class<HidOperator> getType() {
                            return HidOperator.class;
                        }

                        @Override
                        public boolean visit(IHidObject node) {
                            return visitOperator((HidOperator) node);
                        }
                    });
                }
                // The wrapper is held as resolvedType only while elaborateConstant writes into it;
                // afterwards its values become current and resolvedType is cleared.
                resolvedType = new RfDesignElabConstantsWrapper();

                for (int i = 0; i < field.size(); i++) {
                    elaborateConstant(field.get(i), inst, defaultExpressions, expressions);
                }
                scopeElement = inst.getGenericDesign(null);
                paramValues = ((RfDesignElabConstantsWrapper) resolvedType).getValues();
                resolvedType = null;
            }
            // A generate block evaluates its own constants from their default expressions, with no
            // overrides, and becomes the scope.
            if (founder instanceof RfGenerateBlock) {
                RfGenerateBlock inst = (RfGenerateBlock) founder;
                final List<RfField> field = inst.getLocalElabConstants();
                Map<String, IHidObject> defaultExpressions = inst.getElabConstantDefaultExpressions();
                final HashMap<String, IHidObject> expressions = new HashMap<String, IHidObject>();
                resolvedType = new RfDesignElabConstantsWrapper();

                for (int i = 0; i < field.size(); i++) {
                    elaborateConstant(field.get(i), inst, defaultExpressions, expressions);
                }
                scopeElement = founder;
                paramValues = ((RfDesignElabConstantsWrapper) resolvedType).getValues();
                resolvedType = null;
            }
        }

        // An ErrorDesignElement.SubInstanceCopyDesignElement scope is replaced by the element
        // elaborated at its original path, when that path is elaborated.
        if (scopeElement instanceof ErrorDesignElement.SubInstanceCopyDesignElement) {
            ElementPath originalPath = ((ErrorDesignElement.SubInstanceCopyDesignElement) scopeElement).getOriginalPath();
            ELInstance originalInstance = manager.getInstanceOrLookup(originalPath);
            if (originalInstance != null) {
                scopeElement = originalInstance.getNamedElement(false);
            }
        }

        return this;
    }

    /**
     * Evaluates one constant of the specialization held in resolvedType, stores the value there
     * and returns its dependency bits, at most 3. overrides, the occurrence's assignments, win for
     * ordinary parameters, while local parameters and missing overrides use the default
     * expressions. A missing expression stores UNDEFINED, or a dynamic type for the mailbox
     * class's parameter, and a default naming the specialization itself stores
     * CIRCULAR_ASSIGN_OR_INSTANCE.
     */
    private int elaborateConstant(
            @NotNull RfField paramElement,
            @NotNull RfNamedElement context,
            @NotNull Map<String, IHidObject> expressions, @NotNull Map<String, IHidObject> overrides) {
        IHidObject expression = overrides.get(paramElement.getName());
        // found means the default expression is used; it also decides the evaluation context
        // below.
        boolean found = (expression == null) || paramElement.isEffectiveLocalParameter();
        if (found) {
            expression = expressions.get(paramElement.getName());
            if (expression == null) {
                boolean isMailbox = (((IRfSpecializedType) resolvedType).getGenericElement() instanceof RfPredefinedClass)
                        && resolvedType.getName().equals("mailbox");
                ((IRfSpecializedType) resolvedType).addElabConstantValue(
                        paramElement, (isMailbox) ? ELParamValues.ParamValueType.of(RfDynamicType.INSTANCE, null) : IELParamValue.UNDEFINED);
                return 1;
            } else if ((expression instanceof RfHid)
                    && ((RfHid) expression).getName().equals(resolvedType.getName())) {
                ((IRfSpecializedType) resolvedType).addElabConstantValue(
                        paramElement, ELParamValues.ParamValueType.of(RfClass.CIRCULAR_ASSIGN_OR_INSTANCE, null));
                return 1;
            }
        }

        // typeEvaluator, with no resolved type and no visited marks, computes the bit-vector
        // context of the constant's data type; for a port-list parameter it marks the
        // specialization as visited first.
        RfTypesResolver typeEvaluator = new RfTypesResolver(this, true, false);
        boolean isInPortList = paramElement.isInParameterPortList();
        if (isInPortList) {
            typeEvaluator.visitedElements.put(resolvedType, resolvedType);
        }
        // For a default expression the copy keeps resolvedType, so names resolve inside the
        // specialization. For an override it starts without one, so names resolve in the
        // occurrence's context. The guardian element follows the same choice.
        RfTypesResolver evaluator = new RfTypesResolver(this, found, true);
        IHidEvaluationGuardian evaluationGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, found ? paramElement : context,
                instancePath, false, manager);
        BitVectorContext bvc = (paramElement.isTypeParameter())
                ? BitVectorContext.forElement(paramElement, true)
                : paramElement.getDataTypeBitVectorContext(typeEvaluator, false, getCurrentPath(), manager);
        // The raw expression is stored before evaluation, so lookups of this constant made while
        // its own expression is evaluated find an expression instead of nothing.
        ELParamValues.ParamValueExpression defaultValue = ELParamValues.ParamValueExpression.of(expression);
        ((IRfSpecializedType) resolvedType).addElabConstantValueDirectly(paramElement, defaultValue);

        // The copy inherits this resolver's visited marks. A port-list parameter that finds the
        // specialization already marked is a cycle and stores CIRCULAR_ASSIGN_OR_INSTANCE.
        if (isInPortList && (evaluator.visitedElements.put(resolvedType, resolvedType) != null)) {
            // cycle detected
            IELParamValue value = ELParamValues.ParamValueType.of(RfClass.CIRCULAR_ASSIGN_OR_INSTANCE, null);
            ((IRfSpecializedType) resolvedType).addElabConstantValue(paramElement, value);
            return 1;
        }

        IELParamValue value = XUtils.getScopeValue(ELUtils.evaluateHidObject(expression, evaluator, bvc, evaluationGuardian));
        // Results other than a number, type or expression are stored as the expression itself.
        if (!(value instanceof ELParamValues.ParamValueNumber)
                && !(value instanceof ELParamValues.ParamValueType)
                && !(value instanceof ELParamValues.ParamValueExpression)) {
            value = ELParamValues.ParamValueExpression.of(expression);
        }
        ((IRfSpecializedType) resolvedType).addElabConstantValue(paramElement, value);
        // The expression's dependency is recorded on the field and its low two bits are returned.
        // Example: dependency 7 returns 3.
        int dependency = expression.getInducedParametricDependencyValue();
        paramElement.updateInitialValueParametricDependencyValue(dependency);
        return (dependency & 3);
    }

    /**
     * Evaluates one dimension expression into dimensions[level] and returns its dependency bits,
     * at least 1. The slot may be left unwritten, for an overflowing range, an empty select or an
     * unhandled kind, and the callers here then find null.
     */
    private int evaluateDimension(@NotNull IHidObject hidObject, @NotNull RfComputedListType.Dimension[] dimensions, int level, IRfNamedElement obj) {
        BitVectorContext bvc = BitVectorContext.forElement(obj, true);
        IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, obj, instancePath, false, manager);
        int value = 1;
        // objects not handled by kind are evaluated as plain expressions
        boolean unknown = true;
        // HID and ACCESS objects, non-select operators and implicit names that aren't scalar types
        // fall through to plain expression evaluation below; other kinds leave the slot unwritten.
        switch (hidObject.getHidKind()) {
            case HID:
            case ACCESS:
                break;
            case IMPLICIT:
                unknown = false;
                // Implicit type codes: two of them store null, one stores a type dimension of any
                // bit vector, one the queue dimension, and the EMPTY id a dynamic dimension. Other
                // implicit names are looked up as predefined scalar types by prefix.
                switch (((RfHidImplicit) hidObject).getType()) {
                    case 244:
                        dimensions[level] = null;
                        break;
                    case 461:
                        dimensions[level] = new RfComputedListType.TypeDimension(RfAnyBitVectorType.INSTANCE);
                        break;
                    case 492:
                        dimensions[level] = null;
                        break;
                    case 533:
                        dimensions[level] = RfComputedListType.QUEUE_DIMENSION;
                        break;
                    default:
                        if (((RfHidImplicit) hidObject).getType()
                                == IHidImplicitConstants.ImplicitType.EMPTY.id) {
                            dimensions[level] = RfComputedListType.DYNAMIC_DIMENSION;
                            break;
                        }
                        RfScalarType pd = RfProject.PREDEFINED_GLOBAL.getScalarTypeWithPrefix(((RfHidImplicit) hidObject).getName(), 1);
                        if (pd != null) {
                            dimensions[level] = new RfComputedListType.TypeDimension((IRfTypeElement) pd);
                        } else {
                            unknown = true;
                        }
                        break;
                }
                break;
            case OPERATOR:
                // For a range or part select the right bound is evaluated first, on a fresh
                // resolver without data or marks; an unknown value gives an expression dimension.
                if (((RfHidOperator) hidObject).isRangeOrPartSelect()) {
                    unknown = false;
                    ListContainer<IHidObject> rhValues = ((RfHidOperator) hidObject).getRHValues();
                    if ((rhValues != null) && !rhValues.isEmpty()) {
                        guardian.markEvaluated((RfHidOperator) hidObject);
                        IELParamValue rhValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(rhValues.get(0), new RfTypesResolver(this, false, false), bvc, guardian));
                        value |= rhValues.get(0).getInducedParametricDependencyValue();
                        if (ELUtils.isUndefined(rhValue) || rhValue.isUnknown()) {
                            dimensions[level] = new RfComputedListType.ExpressionDimension(hidObject);
                        } else if ((rhValue instanceof ELParamValues.ParamValueNumber)
                                && ((rhValue.getNumber() instanceof VlogBitVector)
                                        || (rhValue.getNumber() instanceof VlogAbstractRealNumber))) {
                            IHidObject lhObject = ((RfHidOperator) hidObject).getLHValue();
                            // A left side with implicit code 533, the same code that yields a
                            // queue dimension above, gives a bounded queue sized by the right
                            // value.
                            if ((lhObject instanceof RfHidImplicit) && (((RfHidImplicit) lhObject).getType() == 533)) {
                                dimensions[level] = new RfComputedListType.BoundQueueDimension(rhValue.getNumber().intValue2());
                            } else {
                                IELParamValue lhValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(lhObject, new RfTypesResolver(this, false, false), bvc, guardian));
                                value |= lhObject.getInducedParametricDependencyValue();
                                if (ELUtils.isUndefined(lhValue) || lhValue.isUnknown()) {
                                    dimensions[level] = new RfComputedListType.ExpressionDimension(hidObject);
                                } else if ((lhValue instanceof ELParamValues.ParamValueNumber)
                                        && ((lhValue.getNumber() instanceof VlogBitVector)
                                                || (lhValue.getNumber() instanceof VlogAbstractRealNumber))) {
                                    // When both bounds are known the result is a range, unless the
                                    // span overflows, as [Integer.MAX_VALUE:0] does; an overflow
                                    // is reported and leaves the slot unwritten.
                                    if ((Math.abs(lhValue.getIntValue() - rhValue.getIntValue()) + 1) < 0) {
                                        if (valueHolderFactory != null) {
                                            valueHolderFactory.getGuardian(false).logError(MessageFormat.format("ARRAY_DIMENSION_OVERFLOW: Array dimension ''{0}'' of ''{1}'' overflows integer range",
                                                    HidUtils.toStringBuilder(hidObject, true, true, false, true, true, false), obj.getName()));
                                        } else {
                                            guardian.report(new OverflowDimensionEvaluationException(hidObject, obj.getName()));
                                        }
                                    } else {
                                        dimensions[level] = new RfComputedListType.RangeDimension(lhValue.getNumber().intValue2(),
                                                rhValue.getNumber().intValue2());
                                    }
                                } else if (lhValue instanceof ELParamValues.ParamValueExpression) {
                                    dimensions[level] = new RfComputedListType.ExpressionDimension(hidObject);
                                }
                            }
                        } else if (rhValue instanceof ELParamValues.ParamValueExpression) {
                            dimensions[level] = new RfComputedListType.ExpressionDimension(hidObject);
                        }
                    }
                }
                break;
            default:
                unknown = false;
                break;
        }
        // Plain evaluation. An unknown value gives an expression dimension, and a type value gives
        // a type dimension (null for a non-type) after clearing the element on the ancestor hid. A
        // bit-vector number n gives the one-argument RangeDimension(n), as for [8], and other
        // numbers give null; anything else gives an expression dimension.
        if (unknown) {
            IELParamValue r = XUtils.getScopeValue(ELUtils.evaluateHidObject(hidObject, new RfTypesResolver(this, false, false), bvc, guardian));
            value |= hidObject.getInducedParametricDependencyValue();
            if (ELUtils.isUndefined(r) || r.isUnknown()) {
                dimensions[level] = new RfComputedListType.ExpressionDimension(hidObject);
            } else if (r instanceof ELParamValues.ParamValueType) {
                IHid tmp = HidUtils.getAncestorHidFrom(hidObject);
                if (tmp instanceof RfHid) {
                    ((RfHid) tmp).setElement(null);
                }

                IRfNamedElement elString = ((ELParamValues.ParamValueType) r).getNamedElement();
                dimensions[level] = (elString instanceof IRfTypeElement) ? new RfComputedListType.TypeDimension((IRfTypeElement) elString) : null;
            } else if (r instanceof ELParamValues.ParamValueNumber) {
                DVTNumber number = r.getNumber();
                dimensions[level] = (number instanceof VlogBitVector)
                        ? new RfComputedListType.RangeDimension(number.intValue2())
                                : null;
            } else {
                dimensions[level] = new RfComputedListType.ExpressionDimension(hidObject);
            }
        }

        // Example: a range whose bounds have dependency 4 and 1 returns (1 | 4 | 1) & 3 = 1.
        return (value & 3);
    }

    /**
     * Derives a type for a type-less parameter from its value. A real or shortreal number gives
     * that scalar type; a bit vector gives a list type of logic (when isRealValued) or bit, with
     * the number's width and sign argument 2 when signed, else 1. Without a usable value, the
     * default expression from the enclosing class or instance holder is evaluated in port context
     * and its value's element is returned.
     */
    public IRfNamedElement resolveConstantType(RfField field) {
        final String name = field.getName();
        IELParamValue value = getValueDirectly(name);
        if (value instanceof ELParamValues.ParamValueNumber && !DVTNumber.isNullOrUndefined(value.getNumber())) {
            DVTNumber number = value.getNumber();
            if (number instanceof VlogRealNumber) {
                return RfRealScalarType.REAL;
            }
            if (number instanceof VlogShortrealNumber) {
                return RfRealScalarType.SHORTREAL;
            }
            if (number instanceof VlogBitVector) {
                return RfComputedListType.of(number.isRealValued() ? RfBitVectorScalarType.LOGIC : RfBitVectorScalarType.BIT,
                        number.getWidth(), number.isSigned() ? 2 : 1);
            }
        } else {
            IRfNamedElement scope = (IRfNamedElement) field.getEnclosingScope();
            IHidObject expression = null;
            if (scope instanceof RfClass) {
                expression = ((RfClass) scope).getElabConstantDefaultExpressions().get(name);
            }
            if (scope instanceof RfInstanceHolder) {
                expression = ((RfInstanceHolder) scope).getElabConstantDefaultExpressions().get(name);
            }
            if (expression == null) {
                return null;
            }

            // setPortContext(true) is not undone here, so port context stays on for this resolver
            // after the call.
            setPortContext(true);
            IHidEvaluationGuardian evaluationGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, field, getCurrentPath(), false, manager);
            ELParamValueScope result = ELUtils.evaluateHidObject(expression, this, BitVectorContext.forElement(field, true), evaluationGuardian);
            if (ELUtils.isEmptyScope(result)) {
                return null;
            }
            return XUtils.getScopeValue(result).getNamedElement();
        }

        return null;
    }

    @Override
    public boolean isTypeResolver() {
        return true;
    }

    /**
     * Minimal IRfSpecializedType that moveToPath holds as a temporary resolvedType, so
     * elaborateConstant stores design and generate block constants into its values. Its other
     * overrides return null, false or 0, or do nothing. getGenericElement returns null, so the
     * mailbox test in elaborateConstant stops before reading the null name.
     */
    private static final class RfDesignElabConstantsWrapper implements IRfSpecializedType {

        /**
         * Filled through addElabConstantValue and read back with getValues.
         */
        private ELParamValues values = ELParamValues.createEmpty(true);

        @Override
        public String getName() {
            return null;
        }

        @Override
        public String getNameForNoDuplicateList() {
            return null;
        }

        @Override
        public String getLowerCaseName() {
            return null;
        }

        @Override
        public boolean isEscaped() {
            return false;
        }

        @Override
        public IRfDefElement getDeclaration() {
            return null;
        }

        @Override
        public String getTooltipSignature(IRfScopeElement parentUnit, ElementPath exchangeTokensPrefixPath, Hid lastAccess,
                boolean includeClassSpecialization) {
            return null;
        }

        @Override
        public String getComment() {
            return null;
        }

        @Override
        public Image getImage() {
            return null;
        }

        @Override
        public boolean checkEquals(Object obj) { return false; }

        @Override
        public String getSignature() {
            return null;
        }

        @Override
        public boolean isPredefined() {
            return false;
        }

        @Override
        public Image testGetImage(String serverImagePath) {
            return null;
        }

        @Override
        public Collection<? extends IRfDefElement> getDeclarations() {
            return null;
        }

        @Override
        public IResource getFileAdapter() {
            return null;
        }

        @Override
        public boolean hasNoDefs(boolean testResourceExists) {
            return false;
        }

        @Override
        public int getLine() {
            return 0;
        }

        @Override
        public IRfLibraryElement getEnclosingLibrary() {
            return null;
        }

        @Override
        public List<? extends IRfInstanceElement> getBindInstances(long flags) {
            return null;
        }

        @Override
        public List<Hid> getHids(HidQualifier[] qualifiers, boolean includeChildren) {
            return null;
        }

        @Override
        public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean includeChildren, boolean returnActions) {
            return null;
        }

        @Override
        public boolean visitHidObject(IRfSingleLangProject currentProject, IHidVisitor<?> visitor) {
            return false;
        }

        @Override
        public IHidHolder getHidHolder() {
            return null;
        }

        @Override
        public IRfNamedElement semanticGetMember(String identifier, IHid accessObject, ParserPath parent,
                IRfNamedElement findLocal, IRfNamedElement offsetLocal, boolean findExact, boolean ddmirContext,
                boolean attemptHierarchical) {
            return null;
        }

        @Override
        public IRfNamedElement semanticGetLocalMember(String identifier, IHid accessObject, ParserPath declaringFile,
                IRfNamedElement myFile, Set<IRfNamedElement> offsetSet, List<String> tokenSequence, boolean contextVisibility,
                boolean findExact, boolean attemptHierarchical) {
            return null;
        }

        @Override
        public String getNameForDiagram() {
            return null;
        }

        @Override
        public LibraryPackageScope getLibPkgScope() {
            return null;
        }

        @Override
        public boolean isDirtyElement() {
            return false;
        }

        @Override
        public Collection<? extends IRfNamedElement> getMembers(boolean unused, boolean localStorage) {
            return null;
        }

        @Override
        public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> typesSet, String name,
                IRfNamedElement context) {
            return null;
        }

        @Override
        public void getElementsWithPrefix(Collection<IRfNamedElement> holders, String prefix, int lookupType,
                int limit, boolean contextScope, IRfNamedElement.AccessModifier accessModifierCheck, IRfElementFilter filter) {
        }

        @Override
        public boolean hasLocalMembers() {
            return false;
        }

        @Override
        public IRfNamedElement getVisibleMemberInScope(String prefix, Set<Class<? extends IRfNamedElement>> typesSet,
                IRfNamedElement context, Set<IRfNamedElement> offsets, List<String> staticElements, boolean isResolveForCompletion,
                boolean excludeInvisible, boolean requireScope, boolean isHierarchical) {
            return null;
        }

        @Override
        public Class<? extends IRfNamedElement> getCustomClass() {
            return null;
        }

        @Override
        public IRfNamedElement getMember(String prefix, Set<Class<? extends IRfNamedElement>> typesSet, IRfNamedElement context,
                boolean isResolveForCompletion, boolean excludeInvisible, boolean requireScope, boolean isVisibleMemberInInScope, boolean isHierarchical) {
            return null;
        }

        @Override
        public <T extends IRfNamedElement> void getLocalMembers(Collection<T> holders, Class<T> type, String prefix,
                List<String> staticElements, int limit, boolean context, IRfNamedElement.AccessModifier accessModifierCheck,
                IRfElementFilter filter) throws MaxSizeReachedException {

        }

        @Override
        public boolean hasReferenceToIdentifierName(String text) {
            return false;
        }

        @Override
        public String getKindName() {
            return null;
        }

        @Override
        public boolean isNonStandard() {
            return false;
        }

        @Override
        public String elementPathName() {
            return null;
        }

        @Override
        public IRfNamedElement elementPathMember(String name, boolean strict, boolean includeSuper, boolean isStatic,
                boolean isConstant, IRfNamedElement context, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement finder,
                ParserPath myFileAdapter, int myBeginOffset) {
            return null;
        }

        @Override
        public IRfScopeElement getEnclosingScope() {
            return null;
        }

        @Override
        public <T extends IRfScopeElement> T getEnclosingScope(Class<T> type) {
            return null;
        }

        @Override
        public IRfScopeElement getEnclosingScope(Set<?> flags) {
            return null;
        }

        @Override
        public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int limit) {
            return null;
        }

        @Override
        public IRfNamedElement getSignalWithPrefix(String prefix, int limit) {
            return null;
        }

        @Override
        public IRfInstanceElement getInstanceWithPrefix(String prefix, int limit) {
            return null;
        }

        @Override
        public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int limit) {
            return null;
        }

        @Override
        public IRfPackageElement getPackageWithPrefix(String prefix, int limit) {
            return null;
        }

        @Override
        public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int limit) {
            return null;
        }

        @Override
        public IRfDesignElement getDesignWithPrefix(String prefix, int limit) {
            return null;
        }

        @Override
        public IRfConfiguration getConfigurationWithPrefix(String prefix, int limit) {
            return null;
        }

        @Override
        public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int limit) {
            return null;
        }

        @Override
        public IRfNamedElement getTypeWithPrefix(String prefix, int limit) {
            return null;
        }

        @Override
        public IRfSingleLangProject getRfProject() {
            return null;
        }

        @Override
        public IRfNamedElement getGenericElement() {
            return null;
        }

        @Override
        public int getPortListParametersCount() { return 0; }

        public ELParamValues getValues() {
            return values;
        }

        /**
         * Every inner scope is given the same values container.
         */
        @Override
        public ELParamValues getInnerScopeElabConstantValues(IRfInnerConstantsHolderElement currentScope) {
            return values;
        }

        public Map<String, IHidObject> getElabConstantDefaultExpressions() { return null; }

        @Override
        public List<RfField> getLocalElabConstants() { return null; }

        /**
         * Values are keyed by the constant's name through set.
         */
        @Override
        public void addElabConstantValue(RfField constField, IELParamValue value) { values.set(constField.getName(), value); }
    }
}
