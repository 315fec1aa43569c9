/*
 * Holds the interpreter's runtime value for an elaborated scope such as a class object, struct or
 * union, design instance, package, block or method frame, with member values kept in an
 * ELParamValues map keyed by name. Name resolution in resolveMember tries the local map first,
 * then the class holder _c for static members, then package or library holders from the factory,
 * the instance holder and finally the _owner chain. Missing members are created and stored through
 * computeValue and evaluateElement. assignFrom shares the source's map for class handles but
 * copies member values for structs and unions, and spreads union member bits with mergeFields.
 * initVariables runs declaration assignments and defers static ones behind XUninitValue
 * placeholders that initialize on first read.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.OperationCanceledException;
import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueType;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.dpi.IXSystemCFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfCompositeType;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfConstraintElement;
import ro.evvono.dvt.model.reflection.IRfCovergroup;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.NetType;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScalarTypeElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfSpecializedDesign;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidObjectWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUnpackedStruct;
import ro.evvono.dvt.utils.StructMemberContextInfo;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.UnpackedStructContext;
import ro.evvono.dvt.utils.VhdlEnum;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;

/**
 * A holder is either static (built with recurse, so _c is null and elaboration constants are read
 * directly) or non-static (its static members are resolved in _c). Many methods cast _owner to
 * XValueHolder, so the owner chain must consist of instances of this class or its subclasses
 * wherever those methods run.
 */
public class XValueHolder implements IELParamValue {
    /**
     * Groups several values under one holder, matched by their declared element rather than by
     * name. getManager answers null and the evaluation methods throw, so it serves only as a
     * container; getValueDirectly in the outer class refuses to return one.
     */
    public static class XShadowHolder implements IELParamValue {
        /**
         * Public and mutable; addValue, setValue and removeValue edit it in place, keeping
         * insertion order.
         */
        public List<IELParamValue> values;

        /**
         * The varargs are copied into an ArrayList because the list from Arrays.asList alone is
         * fixed-size, and addValue or removeValue would throw on it.
         */
        public XShadowHolder(IELParamValue... values) {
            this.values = new ArrayList<>(Arrays.asList(values));
        }

        @Override
        public ELManager getManager() {
            return null;
        }

        @Override
        public boolean applyValue(IELParamValue value, IHidEvaluationGuardian guardian) {
            throw new UnsupportedOperationException();
        }

        @Override
        public IELParamValue simplify() {
            throw new UnsupportedOperationException();
        }

        @Override
        public IELParamValue unwrap() {
            throw new UnsupportedOperationException();
        }

        @Override
        public IELParamValue getNextValue() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toDisplayString(BitVectorContext context, int format, boolean implicitRadix,
                                      boolean verbos) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String describe(boolean debug) {
            throw new UnsupportedOperationException();
        }

        public void addValue(IELParamValue paramValue) {
            values.add(paramValue);
        }

        /**
         * Matches by element identity and returns the first match or null; a null element is
         * refused with an exception instead of being matched.
         */
        public IELParamValue findValue(IRfNamedElement element) {
            if (element == null) {
                throw new UnsupportedOperationException(); // shadow retrieval by name not expected on this level
            } else {
                for (IELParamValue pv : values) {
                    if (pv.getElement() == element) {
                        return pv;
                    }
                }
                return null;
            }
        }

        public IELParamValue removeValue(IRfNamedElement element) {
            if (element == null) {
                throw new UnsupportedOperationException(); // shadow replacement by name not expected on this level
            } else {
                Iterator<IELParamValue> i = values.iterator();
                while (i.hasNext()) {
                    IELParamValue ppv = i.next();
                    // Compares the generic classes returned by findClassElement, so values
                    // declared in different specializations of one class count as the same entry;
                    // elements outside any class both map to null and so also match each other.
                    // Only the first match is removed and returned.
                    if (findClassElement(element) == findClassElement(ppv.getElement())) {
                        i.remove();
                        return ppv;
                    }
                }
                return null;
            }
        }

        /**
         * Replaces the entry whose element is identical, keeping its position, or appends when
         * none matches, so repeated setValue calls keep at most one entry per element.
         */
        public void setValue(IELParamValue paramValue) {
            if (paramValue.getElement() == null) { // shadow replacement by name not expected on this level
                throw new UnsupportedOperationException();
            } else {
                for (int i = 0, member; i < values.size(); i++) {
                    member = i;
                    if (values.get(member).getElement() == paramValue.getElement()) {
                        values.set(member, paramValue);
                        return;
                    }
                }
                values.add(paramValue);
            }
        }
    }

    /**
     * Placeholder put into a holder's value map for a static member whose initializer has not run
     * yet; lookupValue calls initialize on the first read and then reads the map again. Only the
     * display methods work, every other operation throws.
     */
    abstract static class XUninitValue implements IELParamValue {
        protected XUninitValue() {
        }

        @Override
        public ELManager getManager() {
            throw new UnsupportedOperationException();
        }

        /**
         * The implementations created in initVariables remove the placeholder from the map and run
         * the member's declaration assignment, which stores the real value under the same name.
         */
        public abstract void initialize();

        @Override
        public boolean applyValue(IELParamValue value, IHidEvaluationGuardian guardian) {
            throw new UnsupportedOperationException();
        }

        @Override
        public IELParamValue simplify() {
            throw new UnsupportedOperationException();
        }

        @Override
        public IELParamValue unwrap() {
            throw new UnsupportedOperationException();
        }

        @Override
        public IELParamValue getNextValue() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toDisplayString(BitVectorContext tc, int format, boolean implicitRadix,
                                      boolean verbose) {
            return "[static init pending ...]";
        }

        @Override
        public String describe(boolean debug) {
            return "[static init pending ...]";
        }
    }

    public static final String ROV_MARKER = "__rov__";

    /**
     * Supplies ids, the guardian, static holders, type names and messages, and is shared by every
     * holder it creates.
     */
    protected final XValueHolderFactory _factory;
    /**
     * Wraps the declared element together with its instance context; the element here is the
     * declared one, whereas getNamedElement follows _referenced.
     */
    protected XNamedElement _named;
    /**
     * Enclosing holder; resolveMember, resolveByName, resolveElementIn and the scope searches fall
     * back to it when nothing is found locally.
     */
    protected IELParamValue _owner;
    /**
     * The holder whose values this holder refers to after an assignment
     */
    protected XValueHolder _referenced;
    /**
     * Member values by name. The map object can be shared with other holders after assignFrom on
     * class handles, cloneHolder or XForIndexHolder, so a change made through one holder is seen
     * by all of them; equals, hashCode and compareEq rely on that identity.
     */
    protected ELParamValues _values;
    /**
     * _frozen is the NULL flag read by isNull, and the constructor and setFlag never set it while
     * _unknown is true; _unknown marks content that is not known, as set by default in linter
     * static analysis mode.
     */
    private boolean _frozen, _unknown;

    /**
     * Set by setValueFrom and returned by getAlternateValue; when it is itself a holder,
     * assignFrom repeats every assignment on it.
     */
    private IELParamValue _nextVal = null;

    /**
     * When set, notifyChanged writes this holder back into the value the proxy selects from.
     */
    private XSelectProxy _selectProxy;

    /**
     * Copied from the source by assignFrom and read through isActive.
     */
    private boolean _active;

    /**
     * Values of members sampled at the last clocking point (preponed region), by name; read while
     * asserts are evaluated. Null until the factory registers one.
     */
    Map<String, IELParamValue> _sampled;

    /**
     * The declared element this holder was created for
     */
    protected IRfNamedElement _element;
    /**
     * Points to the parent instance holder
     */
    protected XInstValueHolder _i;

    /**
     * Fresh id from factory.nextId at construction and again when assigned NULL. assignFrom
     * compares it with the source's id to report a change but never copies it, and it is the key
     * passed to clearChanged, updateHidValue and scheduleResume.
     */
    protected int _b;
    /**
     * Second id, copied from the source by assignFrom and cloneHolder, so holders that received
     * the same object share it; putValue and updateFlag key the factory's flags with it, and
     * describe2 prints it after "@".
     */
    protected int _t;
    /**
     * Null when the holder was built with recurse true; otherwise the factory's static holder for
     * the same named element, where static members of this non-static holder are looked up and
     * resolved.
     */
    protected final XValueHolder _c;

    /**
     * The unknown flag defaults to true only for a recursive (static) holder while the guardian is
     * in linter static analysis mode.
     */
    public XValueHolder(XValueHolderFactory factory, XNamedElement named, IELParamValue owner, XInstValueHolder
            instance, boolean recurse, boolean frozen) {
        this(factory, named, owner, instance, recurse, frozen, recurse && factory.getGuardian(false).isLinterStaticAnalysisMode());
    }

    public XValueHolder(XValueHolderFactory factory, XNamedElement named, IELParamValue owner, XInstValueHolder
            instance, boolean recurse, boolean frozen, boolean unknown) {
        _factory = factory;
        _named = named;
        _owner = owner;
        _i = instance;
        // Starts with an empty map whose mode depends on whether the declared element is Verilog.
        _values = ELParamValues.createEmpty(named.getNamedElement().getLanguageKind() == LanguageKind.VLOG);
        // Both ids are drawn here, so every new holder starts with _b and _t distinct from those
        // of any other holder.
        _b = factory.nextId();
        _t = factory.nextId();
        ELParamValues ownerParams = named.getElabConstantValues(factory.getElManager());
        // Only static holders are seeded with the element's elaboration constant values;
        // non-static holders reach them through _c.
        if (recurse && ownerParams != null) {
            _values.putAll(ownerParams);
        }
        final IRfNamedElement declaringElement = named.getNamedElement();
        // Despite its name, a true value makes the holder register itself: with an owner present,
        // a holder for a named action block, any block or a method is stored in the owner's map
        // under the element name, so later lookups of that name in the owner return this frame.
        boolean suppressNamed =
                ((declaringElement instanceof IRfActionBlockElement &&
                        !declaringElement.isAnonymous()) || declaringElement instanceof IRfBlockElement ||
                        declaringElement instanceof IRfMethodElement);
        if (!(owner == null || !suppressNamed)) {
            owner.putValueDirectly(XUtils.getElementName(declaringElement), this);
        }
        // Unknown wins over NULL: a holder created unknown never starts as NULL.
        _frozen = frozen && !unknown;
        _unknown = unknown;
        _active = true;
        // An interface holder requested as non-static is turned into a static one, with no class
        // holder, unless it is unknown or linter static analysis mode is on.
        if (!recurse && named.getNamedElement() instanceof IRfInterface) {
            recurse = !unknown && !factory.getGuardian(false).isLinterStaticAnalysisMode();
        }
        // getInstanceHolder runs here, so _i may be filled from the owner chain or the factory's
        // root holder as a side effect of construction.
        _c = recurse ? null : factory.getStaticHolder(named, this.getInstanceHolder());
    }

    /**
     * Returns the holder this one refers to after an assignment, not _owner; getOuterValue gives
     * the enclosing holder.
     */
    public XValueHolder getOwner() {
        return _referenced;
    }

    @Override
    public boolean isCompound() {
        // Goes through getNamedElement, so a handle that was assigned an object answers for that
        // object's class.
        return getNamedElement() instanceof IRfClassElement;
    }

    public ELParamValues getValues() {
        return _values;
    }

    public XValueHolderFactory getFactory() {
        return _factory;
    }

    @Override
    public IHidEvaluationGuardian getCachedSimGuardian(boolean addTo) {
        return _factory.getGuardian(addTo);
    }

    @Override
    public IRfNamedElement getElement() {
        return _element;
    }

    public XNamedElement getXElement() {
        return _named;
    }

    @Override
    public IRfNamedElement setElement(IRfNamedElement element) {
        IRfNamedElement old = _element;
        _element = element;
        return old;
    }

    @Override
    public ELParamValues getLastValueContainer() {
        return _values;
    }

    /**
     * True for static holders; these read elaboration constants first in getValueDirectly and
     * treat every lookup in resolveMember as local.
     */
    public boolean hasNoClassHolder() {
        return _c == null;
    }

    @Override
    public void setValueFrom(IELParamValue source) {
        _nextVal = source;
    }

    /**
     * Mirrors equals: the identity of the values map plus two flags, with 1231 and 1237 being the
     * values Boolean.hashCode uses. The hash changes when assignFrom replaces _values or the NULL
     * flag, so a holder used as a hash key should not be reassigned while stored.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (hasNoClassHolder() ? 1231 : 1237);
        result = prime * result + (_frozen ? 1231 : 1237);
        result = prime * result + (_values == null ? 0 : System.identityHashCode(_values));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        XValueHolder other = (XValueHolder) obj;
        // Equality means sharing the same values map object, not equal contents: a clone from
        // cloneHolder, or a handle assigned the same class object, compares equal, while two
        // structs with equal fields do not.
        if (this._values != other._values) {
            return false;
        }
        if (_frozen != other._frozen) {
            return false;
        }
        if (hasNoClassHolder() != other.hasNoClassHolder()) {
            return false;
        }
        return true;
    }

    @Override
    public XSelectProxy getSelectProxy() {
        return _selectProxy;
    }

    @Override
    public void setSelectProxy(XSelectProxy selectProxy) {
        _selectProxy = selectProxy;
    }

    /**
     * The factory's member-name cache is flushed so no stale lookup survives the hot swap.
     */
    @Override
    public void prepareHotSwap() {
        IELParamValue.super.prepareHotSwap();
        _factory.clearMemberNameCache();
    }

    public void setActive(boolean active) {
        _active = active;
    }

    public boolean isActive() {
        return _active;
    }

    @Override
    public ELParamValueScope getValue(IHid hid, BitVectorContext tc, IHidEvaluationGuardian ctx) {
        // Same as the full overload with no evaluator and ctrlExpr false.
        return getValue(hid, null, tc, false, ctx);
    }

    @Override
    public ELParamValueScope getValue(IHid hid, IHidEvaluator evaluator, BitVectorContext tc,
                                      boolean ctrlExpr, IHidEvaluationGuardian ctx) {
        // A hid named "void" resolves to nothing.
        String hidName = XUtils.getHidName(hid);
        if ("void".equals(hidName)) return null;

        // Enum literals are served from the enum's holder. For an enum declared in a class with a
        // parameter port list, the literal is looked up again from this holder's element so the
        // specialized enum is used instead of the generic one; the literal is then searched among
        // values added to the enum holder's owner before it is read from the XEnumValueHolder
        // itself.
        IRfNamedElement namedElement = hid.getElement();
        // check if hid references an enum literal (E1.MALE or E1.FEMALE)
        if (namedElement instanceof IRfFieldElement && ((IRfFieldElement) namedElement).isEnumElement()) {
            IRfNamedElement enumElement = ((IRfFieldElement) namedElement).getParentEnumType();
            IRfScopeElement enumElementScope = enumElement.getEnclosingScope();
            if (enumElementScope instanceof IRfClassElement && ((IRfClassElement) enumElementScope).hasPortListParameters()) {
                // if we are in generic class and we want to force specialisation of the enum element
                final IRfNamedElement l = getNamedElement();
                namedElement = l.semanticGetMember(hidName, null, null, l, l, false, true, true);
                enumElement = (IRfNamedElement) namedElement.getEnclosingScope();
            }
            XValueHolder eHolder = findHolderFor(enumElement);
            // look among added values (added via elaboration params)
            ELParamValueScope vs = ((XValueHolder) eHolder._owner).lookupLocal(hidName, namedElement, true);
            if (vs != null) return vs;
            if (eHolder instanceof XEnumValueHolder) {
                final IELParamValue epv = ((XEnumValueHolder) eHolder).getValueDirectly(namedElement.getName());
                return ELParamValueScope.create(epv, this);
            }
        }

        // _cc is passed to resolveMember as checkConstructors and _direct as forType.
        boolean _cc = false;
        boolean _direct = false;
        if (HidUtils.isHid(hid)) {
            // If the Hid is composed from TYPE qualifier and the name associated is not a field
            final IRfNamedElement typeForHidCast = namedElement;
            // A type-qualified hid whose element is not a field, or any scalar type element, is
            // resolved in the typeName::member form.
            _direct =
                    typeForHidCast != null &&
                            (((Hid) hid).hasQualifier(HidQualifierCache.TYPE_QUALIFIER) &&
                                    !(typeForHidCast instanceof IRfFieldElement) ||
                                    typeForHidCast instanceof IRfScalarTypeElement);

            final HidAccess first = ((Hid) hid).getFirstAccess();
            // Runs for a first access of kind 2 unless the hid carries the re-resolve qualifier;
            // the type named before the access decides which holder answers.
            if (first != null && first.getAccessKind() == 2) {
                // scoping a class X::field
                if (hid != null && !((Hid) hid).hasQualifier(HidQualifierCache.INTR_RE_RESOLVE)) {
                    // Explicit parameter values come from the cast data type or, failing that,
                    // from the data type a type alias names; when present they disable the search
                    // for an existing holder below.
                    IHidHolder dataTypeParamHolder = null;
                    IDataType castType = first.getDataType();
                    if (castType != null)
                        dataTypeParamHolder = castType.getParamValuesHolder();
                    if (dataTypeParamHolder == null && namedElement instanceof IRfTypeAliasElement) // params attached to type name
                    {
                        castType = ((IRfTypeAliasElement) namedElement).getDataType();
                        if (castType != null)
                            dataTypeParamHolder = castType.getParamValuesHolder();
                    }
                    // Uses the caller's evaluator when one is given, so parameters inside the type
                    // are evaluated in the caller's context.
                    IRfNamedElement associatedTypeName = first.xRecomputeAssociatedType(
                            (evaluator != null ? evaluator : this));
                    if (associatedTypeName != null) {
                        // Enum types answer with their enum holder so that their literals can be
                        // read.
                        if (isEnumScope((IRfScopeElement) associatedTypeName)) return ELParamValueScope.of(findHolderFor(associatedTypeName));
                        final XInstValueHolder elementInstance = getInstanceHolder();
                        final XNamedElement wrappedType = _factory.createResolvedNamedElement(associatedTypeName, elementInstance);
                        // Without explicit parameters, a class that the nearest own-scope holder
                        // can be cast to is searched along that holder's base-class chain. For
                        // example, inside a method of D extends B, a B:: access finds the B part
                        // of the current object rather than a new static holder.
                        if (dataTypeParamHolder == null && XValueHolderFactory.isClassNamed(wrappedType)) {
                            final XValueHolder enclosingScope = findScopeHolder();
                            if (enclosingScope != null) {
                                IRfNamedElement namedElement1 = enclosingScope.getNamedElement();
                                IRfNamedElement classElement = wrappedType.getNamedElement();
                                if (namedElement1 != null && namedElement1.xCanCastTo(classElement)) {
                                    // Specializations are compared through their generic element,
                                    // so any parameterization of the same declaration matches.
                                    IRfNamedElement originalClassElement = classElement;
                                    if (originalClassElement instanceof IRfSpecializedDesign)
                                        originalClassElement = ((IRfSpecializedDesign) originalClassElement).getGenericParamElement();
                                    // we seek the holder created from same original scope element but with maybe different set of params
                                    IELParamValue enclosingHolder = enclosingScope;
                                    while (enclosingHolder instanceof XValueHolder) {
                                        XNamedElement holderNamedElement = ((XValueHolder) enclosingHolder)._named;
                                        IRfNamedElement classHolderElement = holderNamedElement.getNamedElement();
                                        if (classHolderElement instanceof IRfSpecializedDesign)
                                            classHolderElement = ((IRfSpecializedDesign) classHolderElement).getGenericParamElement();
                                        if (originalClassElement == classHolderElement) { // identical declarations
                                            break;
                                        } else if (XValueHolderFactory.isClassNamed(holderNamedElement)) {
                                            // walk from derived to base class
                                            IRfClassElement classHolderClass = (IRfClassElement) classHolderElement;
                                            // Moves to the base-class holder built by
                                            // getSuperScope; a class without a parent, or a holder
                                            // that is not a class, ends the search with null.
                                            if (classHolderClass.xGetParent() != null) {
                                                enclosingHolder = XUtils.getScopeValue(((XValueHolder) enclosingHolder).getSuperScope(elementInstance));
                                            } else {
                                                enclosingHolder = null;
                                            }
                                        } else {
                                            enclosingHolder = null;
                                        }
                                    }
                                    // Only a non-null holder found in the chain is returned;
                                    // otherwise the factory's static holder for the type is used.
                                    if (!ELUtils.isNullValue(enclosingHolder)) return ELParamValueScope.of(enclosingHolder);
                                }
                            }
                        }
                        // we will create a new class holder on top of the declaration type
                        return ELParamValueScope.of(_factory.getStaticHolder(wrappedType, elementInstance));
                    }
                }
            }

            // A super.F() hid sets the flag that resolveMember receives as checkConstructors.
            _cc = isSuperAccess(hid);

            final HidAccess parentAccess = ((Hid) hid).getParentAccess();
            // A parent access of kind 2 instead sets the flag whenever this holder has a class
            // holder.
            if (parentAccess != null && parentAccess.getAccessKind() == 2) {
                _cc = !hasNoClassHolder();
            }
        }

        return resolveMember(hidName, namedElement, _cc, ctrlExpr, _direct, true, ctx);
    }

    // detect 'super.F()' hid and prepare the handling for EL resolver
    public static boolean isSuperAccess(IHidObject hidObj) {
        // True when the hid's parent access has kind 0 and its parent hid is named "super", as in
        // super.F().
        if (HidUtils.isHid(hidObj)) {
            final HidAccess superAccess = ((Hid) hidObj).getParentAccess();
            if (superAccess != null && superAccess.getAccessKind() == 0) {
                final Hid hid = superAccess.getParentHid();
                if (hid != null && "super".equals(XUtils.getHidName((IHid) hid))) {
                    return true;
                }
            }
        }
        return false;
    }

    // covers type,enum and package enums
    public static boolean isEnumScope(IRfScopeElement type) {
        // Unwraps the entity complement first, then accepts a composite enum or a VHDL enum type.
        IRfNamedElement unwrapped = ELUtils.unwrapEntityComplement((IRfNamedElement) type);
        return (unwrapped instanceof IRfCompositeType && ((IRfCompositeType) unwrapped).isEnum()) ||
                (unwrapped instanceof IRfVhdlTypeElement && ((IRfVhdlTypeElement) unwrapped).isEnumType());
    }

    /**
     * The element is cast to IRfCompositeType only after XUtils confirms a struct or union scope.
     */
    public boolean isUnpackedComposite() {
        final IRfNamedElement element = _named.getNamedElement();
        if (!XUtils.isStructOrUnionScope((IRfScopeElement) element)) {
            return false;
        }
        return !((IRfCompositeType) element).isPacked();
    }

    private IRfNamedElement getDefinitionElement() {
        IRfNamedElement definitionElement = findScopeElement();
        // Falls back to this holder's own element when no holder in the owner chain has its own
        // scope.
        return definitionElement == null ? getNamedElement() : definitionElement;
    }

    public IELParamValue getOuterValue() {
        return _owner;
    }

    /**
     * Search for the upper value holder that is sharing a common scope with us
     */
    public IRfNamedElement findScopeElement() {
        // Climbs _owner until it meets a holder whose element the factory counts as its own scope;
        // returns null past the top.
        if (XValueHolderFactory.isOwnScope(_named.getNamedElement())) return _named.getNamedElement();
        return _owner != null ? ((XValueHolder) _owner).findScopeElement() : null;
    }

    private XValueHolder findScopeHolder() {
        if (XValueHolderFactory.isOwnScope(_named.getNamedElement())) return this;
        return _owner != null ? ((XValueHolder) _owner).findScopeHolder() : null;
    }

    /**
     * Returns true for a struct, or for a union when forceOnUnion is set
     */
    @Override
    public boolean isCertain(boolean forceOnUnion) {
        // Reads getNamedElement, so after an assignment it answers for the referenced object's
        // element.
        final IRfNamedElement element = getNamedElement();
        boolean struct = element instanceof IRfCompositeType && ((IRfCompositeType) element).isStruct();
        boolean union = element instanceof IRfCompositeType && ((IRfCompositeType) element).isUnion();

        return struct || (forceOnUnion && union);
    }

    /**
     * Returns true if the element is a union
     */
    @Override
    public boolean isFullyKnown() {
        // mergeFields relies on this to decide whether an owner is a union.
        final IRfNamedElement element = getNamedElement();
        return element instanceof IRfCompositeType && ((IRfCompositeType) element).isUnion();
    }

    /**
     * Resolve value holder for a field in the underlying element/data
     *
     * @param name              The name being resolved
     * @param element           the element the name resolves to, if known
     * @param checkConstructors flag passed on to method and constructor resolving
     * @param ctrlExpr          true to resolve the name as a method or constructor
     * @return value holder
     */
    public ELParamValueScope resolveMember(String name, IRfNamedElement element, boolean checkConstructors, boolean
            ctrlExpr, boolean forType, boolean evaluate, IHidEvaluationGuardian ctx) {
        // A member declared as an instance, resolved from a holder that is not itself an instance
        // holder, is searched in the instance holder first; only a null or unknown result there
        // falls through to the local search.
        if (element instanceof IRfInstanceElement && !(this instanceof XInstValueHolder) && _i != null) {
            // we have to look first into the instance for this member
            ELParamValueScope vs = _i.resolveMember(name, element, checkConstructors, ctrlExpr, forType, evaluate, ctx);
            if (!ELUtils.isNullOrUnknownScope(vs)) {
                return vs;
            }
        }
        IRfNamedElement namedElement = _named.getNamedElement();
        final XInstValueHolder instanceHolder = getInstanceHolder();
        // typeName::member: the member is looked up among the member types of the scope, and its
        // value is read from, or evaluated into, the static holder of the member's own enclosing
        // scope.
        if (forType) // typeName::member
        {
            // go back from list type to enclosing scope
            IRfNamedElement scope2 = namedElement;
            // For a list type the members belong to the scope that declares the list, not to the
            // list itself.
            if (namedElement instanceof IRfListType)
                scope2 = (IRfNamedElement) namedElement.getEnclosingScope();

            IRfNamedElement member = null;
            if (scope2 != null) {
                member = scope2.getMember(name, DVTRfUtils.MEMBERS_TYPES, null, true, true,
                        false, true, false);
            }
            if (member == null) return ELParamValueScope.EMPTY;
            // A predefined scalar type yields a type value carrying its context type and number
            // instead of a holder.
            if (member.isPredefined() && member instanceof IRfScalarTypeElement) {
                BitVectorContext tc = ((IRfScalarTypeElement) member).getDataTypeBitVectorContext(this, null,
                        _factory.getElManager());
                if (tc != null) {
                    return ELParamValueScope.of(ParamValueType.of(tc.getContextType(), tc.getNumber()));
                }
            }

            final XNamedElement enclosedHolder = XNamedElement.create((IRfNamedElement) member.getEnclosingScope(),
                    instanceHolder, _factory);
            final XValueHolder classHolder = _factory.getStaticHolder(enclosedHolder, instanceHolder);
            // An existing value in that static holder wins; otherwise it is created there when
            // evaluate is true, and null is returned when it is false.
            final IELParamValue paramValue = classHolder.getValueDirectly(name);
            if (paramValue != null) {
                return ELParamValueScope.create(paramValue, this);
            }
            // if not found we create a new value
            return evaluate ? classHolder.evaluateElement(member) : null;
        }

        // check if we need to start a ctor ...
        if ("new".equals(name)) {
            // With checkConstructors the constructor runs on this holder; without it a new holder
            // is created first, see newInstance.
            return newInstance(checkConstructors, instanceHolder);
        }

        // Method and constructor names go to the four-argument resolveMember, on the referenced
        // instance holder when this handle points at one.
        if (ctrlExpr) {
            if (_referenced instanceof XInstValueHolder) {
                return _referenced.resolveMember(name, element, checkConstructors, (XInstValueHolder) _referenced);
            } else {
                return resolveMember(name, element, checkConstructors, instanceHolder);
            }
        } else if ("this".equals(name)) {
            return getThisScope();
        } else if ("super".equals(name)) {
            return getSuperScope(instanceHolder);
        } else if ("$root".equals(name)) {
            // Climbs the instance holders through _i to the topmost one, which answers $root.
            XInstValueHolder instance = instanceHolder;
            while (instance != null && instance._i != null) {
                instance = instance._i;
            }
            return ELParamValueScope.of(instance);
        }

        // we are supposed to lookup into the local hierarchy
        boolean onlyLocal = _c == null;

        // An interface holder that refers to another holder forwards the lookup to it. Below,
        // onlyLocal is true exactly for static holders, which have no class holder.
        if (XUtils.isInterfaceHolder(_referenced) && _referenced != this && !ctrlExpr) {
            return _referenced.resolveMember(name, element, checkConstructors, ctrlExpr,
                    forType, evaluate, ctx);
        }

        // Values already stored here, or in the class holder for static members, are returned
        // before any member definition is looked up.
        ELParamValueScope localScopeVar = lookupLocal(name, element, onlyLocal);
        if (localScopeVar != null) return localScopeVar;

        // check for member definition
        IRfNamedElement member = null;
        // In a static holder instance elements are ignored, dummy ports of a design are taken as
        // given, library, package and design scopes use semantic lookup, and other scopes accept
        // only a visible member the factory knows under this name.
        if (onlyLocal) { // static member
            if (element instanceof IRfInstanceElement) element = null;
            if (namedElement instanceof IRfDesignElement && element instanceof DummyPort) {
                member = element;
            } else if (namedElement instanceof IRfLibraryElement ||
                    namedElement instanceof IRfPackageElement ||
                    namedElement instanceof IRfDesignElement) {
                member = findMember(name, element, namedElement);
            } else {
                if (isVisibleFrom(element, namedElement))
                    if (_factory.hasMember(namedElement, name)) {
                        member = namedElement.xGetMember(name);
                    }
            }
            // The message is printed but resolution carries on with the genvar member.
            if (member instanceof IRfFieldElement && ((IRfFieldElement) member).isGenvar()) {
                _factory.printMessage(DVTStringUtil.concat("Fail to evaluate genvar '", name, "' in static scope of '",
                        this, "'"));
            }
            // Static members not declared here are searched in the base class's static holder; a
            // null or unknown result there falls through to the outer scopes.
            if (member == null) {
                XNamedElement elementClass = getBaseClassElement();
                if (elementClass != null) {
                    // we look in base class for static members
                    XValueHolder classHolder = _factory.getStaticHolder(elementClass, instanceHolder);
                    ELParamValueScope vs = classHolder.resolveMember(name, element,
                            checkConstructors, ctrlExpr, forType, evaluate, ctx);
                    if (!ELUtils.isNullOrUnknownScope(vs)) {
                        return vs;
                    }
                }
            }
        } else { // non-static member
            // A holder for the element named "interface", or for an interface, that refers to an
            // instance holder reads the member directly from that instance holder.
            if (_referenced instanceof XInstValueHolder && "interface".equals(namedElement.getName())) {
                return ELParamValueScope.create(_referenced.getValueDirectly(name), _referenced);
            } else if (_referenced instanceof XInstValueHolder && namedElement instanceof IRfInterface) {
                return ELParamValueScope.create(_referenced.getValueDirectly(name), _referenced);
            }
            // try first to identify a member declared in a design or package scope
            if (member == null && (_named.getNamedElement() instanceof IRfDesignElement || (_named
                    .getNamedElement() instanceof IRfActionBlockElement && _named.getNamedElement()
                                                                            .getEnclosingScope() instanceof IRfDesignElement))) {
                // In a design, or in an action block directly inside one, only members declared in
                // a package are kept here; other members go through the own-element check below.
                member = findMember(name, element, _named.getNamedElement());
                if (member != null) {
                    if (!(member.getEnclosingScope() instanceof IRfPackageElement)) {
                        member = null;
                    }
                }
            }
            // Falls back to a member declared in this holder's own element, when the factory
            // reports one.
            if (member == null) {
                if (_factory.hasMember(_named.getNamedElement(), name)) {
                    member = _named.getNamedElement().xGetMember(name);
                }
            }
        }

        // Nothing declared here: design elements are retried in the instance holder, everything
        // else walks to the owner, and the top of the chain answers EMPTY.
        if (member == null) {
            if (element instanceof IRfDesignElement && instanceHolder != null) {
                ELParamValueScope svp = instanceHolder.resolveMember(name, element, checkConstructors, ctrlExpr,
                        forType, evaluate, ctx);
                if (svp != null) return svp;
            }

            if (_owner != null) {
                return ((XValueHolder) _owner).resolveMember(name, element, checkConstructors, ctrlExpr,
                        forType, evaluate, ctx);
            }
            return ELParamValueScope.EMPTY;
        }

        ELParamValueScope vs = null;
        // Members of a package body are treated as members of their package.
        IRfNamedElement parentScope = (IRfNamedElement) member.getEnclosingScope();
        if (parentScope instanceof IRfPackageElement && ((IRfPackageElement) parentScope).isPackageBody()) {
            // the upper scope might be a package
            IRfPackageElement pkg = ((IRfPackageElement) parentScope).getPackage();
            if (pkg != null) parentScope = pkg;
        }

        if (!(parentScope instanceof IRfLibraryElement) && !(parentScope instanceof IRfPackageElement)) {
            // static members of a non-static scope are taken from the class holder
            if (!onlyLocal && member.xIsStaticMember()) {
                // Static members seen from a non-static holder always come from the class holder
                // _c.
                return _c.resolveMember(name, member, checkConstructors, ctrlExpr, forType, evaluate, ctx);
            }
            // A static holder offers the elaboration constant of that name; a non-static holder
            // starts with an empty value for it.
            vs = ELParamValueScope.create(onlyLocal ? _named.getElabConstantValue(name) : null, this, name, null);
        } else {
            /* if we reference directly a Component/Module/Interface we build as value entity */
            if ((member instanceof IRfDesignElement || member instanceof IRfInstanceElement) &&
                    (this instanceof XInstValueHolder) &&
                    name.equals(((XInstValueHolder) this).getElementPath().getName())) {
                // An instance holder answers with itself when the member is a design or instance
                // whose name equals the name of its own element path.
                return ELParamValueScope.of(this);
            }

            // when the resolved scope comes from a package or library and does not match
            // the original scope, the search continues in the holder of that scope
            if (parentScope != namedElement) {
                // types must be the same ...
                if (parentScope.getClass() == namedElement.getClass() &&
                        parentScope.getName().equals(namedElement.getName())) {
                    // A different scope object of the same kind and name ends the search with
                    // null.
                    return null;
                }
                XNamedElement wrapNamed = XNamedElement.create(parentScope, instanceHolder, _factory);
                // Members of another package or library are resolved in that scope's static
                // holder, unless the factory hands back this very holder.
                XValueHolder parentHolder = _factory.getStaticHolder(wrapNamed, instanceHolder);
                if (parentHolder == this) {
                    return null;    // avoid a resolution loop
                } else {
                    return parentHolder.resolveMember(name, member, checkConstructors, ctrlExpr,
                            forType, evaluate, ctx);
                }
            }
        }
        // Instance members seen from a non-static holder are read directly from the instance
        // holder.
        if (!onlyLocal && vs == null && member instanceof IRfInstanceElement && instanceHolder != null) {
            vs = ELParamValueScope.create(instanceHolder.getValueDirectly(name), this);
        }
        /* when static value is not found */
        if (evaluate && vs == null) {
            // Both messages are skipped while evaluating for size, and in every case evaluation
            // goes on.
            final boolean evalSize =
                    ctx != null && ctx.isEvaluateForSize();
            if (!evalSize && onlyLocal && !member.xIsStaticMember()) {
                _factory.printMessage(DVTStringUtil.concat("Fail to evaluate non-static member '", name,
                        "' in static scope of '", this, "'"));
            } else if (!evalSize && !onlyLocal && member.xIsStaticMember()) {
                _factory.printMessage(DVTStringUtil.concat("Fail to evaluate static member '", name,
                        "' in non-static scope of '", this, "'"));
            }

            // The second lookup uses the resolved member instead of the caller's element, which
            // can lead lookupLocal to a different map or entry.
            vs = lookupLocal(name, member, onlyLocal);
            if (vs != null) return vs;

            // Last resort: the member is computed, stored in this holder and returned.
            vs = evaluateElement(member);
        }
        return vs;
    }

    /**
     * Look up a value among the local values or, for static members, among the values of the class holder
     */
    private ELParamValueScope lookupLocal(String name, IRfNamedElement element, boolean onlyLocal) {
        // Without an element, plain value evaluators get no local lookup.
        if (element == null && XUtils.isPlainValueElement((IHidEvaluator) this)) {
            return null;
        }
        // The element is passed on to getVisible only for fields of the scopes isScopeOf accepts;
        // other lookups go by name alone.
        boolean enumElementScope = element instanceof IRfFieldElement &&
                XValueHolderFactory.isScopeOf((IRfNamedElement) element.getEnclosingScope(), false);
        final boolean instanceElement = element == null || !element.xIsStaticMember();
        // The own map is searched for static-only lookups and for instance members; a null element
        // counts as both instance and static.
        if (onlyLocal || instanceElement) {
            final ELParamValueScope vs = lookupValue(name, enumElementScope ? element : null);
            if (vs != null) return vs;
        }

        final boolean staticElement = element == null || element.xIsStaticMember();
        // Static members of a non-static holder are then searched in _c, which is non-null
        // whenever onlyLocal is false.
        if (!onlyLocal && staticElement) {
            final ELParamValueScope vs = _c.lookupValue(name, enumElementScope ? element : null);
            if (vs != null) return vs;
        }

        return null;
    }

    private IRfNamedElement findMember(String name, IRfNamedElement element, IRfNamedElement ne) {
        // A known element outside a library scope is returned unchanged; otherwise the name is
        // looked up semantically in ne.
        if (element == null || (_factory.isLibraryScope((IRfNamedElement) element.getEnclosingScope()))) {
            final IRfNamedElement semanticGetMember = ne.
                    semanticGetMember(name, null, null, ne, ne, false, true, true);
            element = semanticGetMember;
            if (element != null) {
                return element;
            }
            if (ne instanceof IRfPackageElement) {
                final IRfPackageElement packageBody = ((IRfPackageElement) ne).getPackageBody();
                // The package body retry runs only when getPackageBody returns ne itself.
                if (packageBody != null && packageBody == ne) {
                    return packageBody.semanticGetMember(name, null, null, ne, ne,
                            false, true, true);
                }
            }
        }
        return element;
    }

    protected ELParamValueScope lookupValue(String name, IRfNamedElement element) {
        IELParamValue paramValue = _values.getVisible(name, element);
        if (paramValue == null) {
            return null;
        }
        // Reading a placeholder runs its initializer, which removes it and stores the real value,
        // so the map is read again afterwards.
        if (paramValue instanceof XUninitValue)  // static init
        {
            ((XUninitValue) paramValue).initialize();
            paramValue = _values.getVisible(name, element);
        }
        return ELParamValueScope.create(paramValue, this);
    }

    /**
     * Get the instance holder frame which is acting as a owner for current value
     *
     * @return the XInstValueHolder
     */
    public XInstValueHolder getInstanceHolder() {
        // The first call caches the result in _i: the owner chain's instance holder or, failing
        // that, the factory's root holder.
        if (_i != null) {
            return _i;
        }
        _i = findInstanceHolder();
        if (_i != null) {
            return _i;
        }
        _i = _factory.getRootHolder();
        return _i;
    }

    protected XInstValueHolder findInstanceHolder() {
        if (_i != null) {
            return _i;
        }
        // A design holder that refers to another holder takes that holder's instance holder.
        if (_referenced != null && this.getNamedElement() instanceof IRfDesignElement) {
            return _referenced.findInstanceHolder();
        }
        return _owner instanceof XValueHolder ? ((XValueHolder) _owner).findInstanceHolder() :
                null;
    }


    private boolean isVisibleFrom(IRfNamedElement me, IRfNamedElement scope) {
        if (me == null) {
            return true;
        }
        IRfScopeElement thisScope = me.getEnclosingScope();
        if (thisScope == null) {
            return true;
        }
        if (thisScope == scope) {
            return true;
        }
        // Scopes with equal names count as the same, so a member of a package body is visible from
        // its package and the other way round.
        if (thisScope.getName().equals(scope.getName())) {
            // we might be in package body looking for package or in package looking for package body
            return true;
        }
        return false;
    }

    /**
     * Follows associated types through list types, so an array of interfaces also counts as an
     * interface chain.
     */
    private boolean isInterfaceChain(IRfNamedElement hid) {
        IRfNamedElement instance = _factory.getAssociatedTypeIn((IRfAssociatedTypeElement) hid,
                this);
        if (instance == null) {
            return false;
        } else if (instance instanceof IRfInterface) {
            return true;
        } else {
            return instance instanceof IRfListType && isInterfaceChain(instance);
        }
    }

    /**
     * computes the value for named element - always a new one !
     *
     * @param member the named element to compute value for
     * @return ELParamValue
     */
    public IELParamValue computeValue(IRfNamedElement member) {
        // Chooses the kind of value from the member's kind; unlike evaluateElement it stores
        // nothing, and it returns null for member kinds that none of the branches handles.
        IELParamValue vh = null;
        final XInstValueHolder instanceHolder = getInstanceHolder();
        // A type element with no associated type gets a holder of its own; otherwise a scalar
        // value is tried first and a holder of the associated class is built only when no scalar
        // comes back.
        if (member instanceof IRfTypeElement) {
            final IRfNamedElement clazz =
                    _factory.getAssociatedTypeIn((IRfAssociatedTypeElement) member, this);
            if (clazz == null) {
                XNamedElement child = _factory.createResolvedNamedElement(member, instanceHolder);
                vh = _factory.createValueFor(child, (IELParamValue) this, instanceHolder);
                if (!ELUtils.isNullValue(vh)) {
                    ((XValueHolder) vh).setElement(member);
                }
            } else {
                BitVectorContext tc = ((IRfAssociatedTypeElement) member)
                        .getDataTypeBitVectorContext(this, true, null, getManager());
                if (tc == null) {
                    tc = getTypeContext(clazz);
                }
                // createScalarValue returns null for unpacked contexts, which sends unpacked
                // structs and arrays to the holder path below.
                vh = createScalarValue(member, tc, member instanceof IRfTypeAliasElement);
                if (vh == null) {
                    XNamedElement child = _factory.createResolvedNamedElement(clazz, instanceHolder);
                    vh = _factory.createValueFor(child, (IELParamValue) this, instanceHolder);
                    if (!ELUtils.isNullValue(vh)) {
                        ((XValueHolder) vh).setElement(member);
                    }
                }
            }
        } else if (member instanceof IRfFieldElement && ((IRfFieldElement) member).isCoverpoint()) {
            // Coverpoints get a holder of their own, without setElement.
            XNamedElement child = _factory.createResolvedNamedElement(member, instanceHolder);
            vh = _factory.createValueFor(child, (IELParamValue) this, instanceHolder);
        } else if (member instanceof IRfAssociatedTypeElement) {
            final IRfNamedElement clazz =
                    _factory.getAssociatedTypeIn((IRfAssociatedTypeElement) member, this);
            // An unresolvable type yields UNDEFINED; the message is skipped for arguments of
            // system task methods.
            if (clazz == null) {
                final IRfScopeElement enclosingScope = member.getEnclosingScope();
                if (!(enclosingScope instanceof IRfMethodElement && XUtils.isSystemTaskMethod(
                        (IRfMethodElement) enclosingScope))) {
                    _factory.printMessage("Unknown associated type of '" + member.getName() + "' in scope of '" +
                            getDisplayName(true) + "'");
                }
                return IELParamValue.UNDEFINED;
            } else if ((member instanceof IRfDesignElement ||
                    member instanceof IRfInstanceElement) &&
                    !_factory.getElManager().isStrictElaboration() && !isInterfaceChain(member)) {
                // Design and instance members under non-strict elaboration that are not interface
                // chains are returned as BBOX; in simulator mode an internal error is also printed
                // and logged.
                if (_factory.getGuardian(false).simulatorMode() == IXSim.XSimMode.SIMULATOR) {
                    final String tn = _factory.getTypeName(member, instanceHolder);
                    final String ref = member instanceof IRfInstanceElement ? "instance" : "design";
                    final String error = DVTStringUtil.concat("Internal error evaluating ", ref, " '",
                            member.getName(), "' of type '", tn, "' (see error log for thrown exceptions)");
                    _factory.printMessage(error);
                    DVTLogger.INSTANCE.logError(new Exception(error));
                }
                return IELParamValue.BBOX;
            } else if (member instanceof IRfInstanceElement && clazz instanceof IRfListType) {
                // An instance of a list type becomes an array holder named after the member.
                XNamedElement child = _factory.createResolvedNamedElement(clazz, instanceHolder);
                vh = new XArrayValueHolder(_factory, child, this, instanceHolder, member.getName());
                ((XArrayValueHolder) vh).setElement(member);
            } else if (clazz.isPredefined() && "chandle".equals(clazz.getName())) {
                XNamedElement child = _factory.createResolvedNamedElement(clazz, instanceHolder);
                // chandle values get a holder that has no owner.
                vh = _factory.createValueFor(child, (IELParamValue) null, instanceHolder);
                if (!ELUtils.isNullValue(vh)) {
                    ((XValueHolder) vh).setElement(member);
                }
            } else if (!XValueHolderFactory.isScopeOf(clazz, true)) {
                // test if we have a predefined type ... and create the value with specified type
                BitVectorContext tc = null;
                // Non-scope types become scalars: list types and VHDL members take the full data
                // type context, other Verilog members the default one, and the type's own context
                // is the last resort.
                if (member instanceof IRfListType && member instanceof IRfAssociatedTypeElement ||
                        member.getLanguageKind() == LanguageKind.VHDL) {
                    tc = ((IRfAssociatedTypeElement) member).
                            getDataTypeBitVectorContext(this, true, null, getManager());
                } else if (member.getLanguageKind() == LanguageKind.VLOG) {
                    tc = ((IRfAssociatedTypeElement) member).xGetDefaultDataTypeBitVectorContext();
                }
                if (tc == null) {
                    tc = getTypeContext(clazz);
                }
                vh = createScalarValue(member, tc, member instanceof IRfTypeAliasElement);
            }
            // Members still without a value, outside library scopes, get a holder of their type;
            // VHDL members pass their element constraints so the holder's sizes follow the
            // declaration.
            if (vh == null && !_factory.isLibraryScope(clazz)) {
                if (member.getLanguageKind() == LanguageKind.VHDL) {
                    // compute the VHDL element constraints
                    XNamedElement newHolder =
                            _factory.createNamedElement(clazz,
                                    ((IRfAssociatedTypeElement) member)
                                            .xGetVHDLElementConstraints(), instanceHolder);
                    vh = _factory.createValueFor(newHolder, (IELParamValue) this, instanceHolder);
                } else {
                    XNamedElement child = _factory.createResolvedNamedElement(clazz, instanceHolder);
                    vh = _factory.createValueFor(child, (IELParamValue) this, instanceHolder);
                }

                if (!ELUtils.isNullValue(vh)) {
                    ((XValueHolder) vh).setElement(member);
                }
            }
        } else if (member instanceof IRfConstraintElement) {
            // Constraints get a holder owned by this one, whose element is set to the constraint.
            XNamedElement child = XNamedElement.create(member, instanceHolder, _factory);
            vh = _factory.createValueFor(child, (IELParamValue) this, instanceHolder);
            if (!ELUtils.isNullValue(vh)) {
                ((XValueHolder) vh).setElement(member);
            }
        } else if (member instanceof IRfPackageElement ||
                member instanceof IRfDesignElement ||
                member instanceof IRfModportElement ||
                member instanceof IRfClockingBlockElement ||
                member instanceof IRfClassElement) {
            // create a holder for enclosed members
            XNamedElement child = XNamedElement.create(member, instanceHolder, _factory);
            // Packages, designs, modports, clocking blocks and classes resolve to the factory's
            // static holder rather than a new holder owned by this one.
            vh = _factory.getStaticHolder(child, instanceHolder);
            if (!ELUtils.isNullValue(vh)) {
                ((XValueHolder) vh).setElement(member);
            }
        } else if (member instanceof IRfCovergroup) {
            // Covergroups, like action blocks below, get new holders owned by this one.
            XNamedElement child = XNamedElement.create(member, instanceHolder, _factory);
            vh = _factory.createValueFor(child, (IELParamValue) this, instanceHolder);
            if (!ELUtils.isNullValue(vh)) {
                ((XValueHolder) vh).setElement(member);
            }
        } else if (member instanceof IRfActionBlockElement) {
            XNamedElement child = XNamedElement.create(member, instanceHolder, _factory);
            vh = _factory.createValueFor(child, (IELParamValue) this, instanceHolder);
            if (!ELUtils.isNullValue(vh)) {
                ((XValueHolder) vh).setElement(member);
            }
        } else if (member instanceof IRfCompositeType) {
            // A composite type member becomes a scalar built from its own type context.
            BitVectorContext tc = getTypeContext(member);
            vh = createScalarValue(member, tc, member instanceof IRfTypeAliasElement);
        } else if (member instanceof IRfAssertExpectElement) {
            // Assert and expect elements evaluate to the integer 0.
            vh = ParamValueNumber.ofNumber(VlogBitVector.ofInt(0));
        }
        return vh;
    }

    /**
     * This methods return a value holder for the member by calling
     * {@link XValueHolder#computeValue(IRfNamedElement)} and stores the result in the value holder
     * as a side effect
     *
     * @param member the named element to compute value for
     * @return ELParamValue
     */
    public ELParamValueScope evaluateElement(IRfNamedElement member) {
        // Results are stored with storeValue, so a value for the same name in an outer holder is
        // shadowed, not replaced.
        IELParamValue value = computeValue(member);
        // Null values become EMPTY and are not stored.
        if (ELUtils.isNullValue(value)) return ELParamValueScope.EMPTY;

        // we need to store the result of the member into current value context
        if (value != null) {
            // In an unknown holder the guardian is told about the new member value before it is
            // stored; new struct or union holders then get every field created through
            // initVariables(false).
            if (isUnknown()) {
                _factory.getGuardian(false).guardValueUpdate(member, null, null, value);
            }
            storeValue(member.getName(), value);
        }
        /* when we create a struct or union we initialize all the fields */
        if (value instanceof XValueHolder && XUtils.isStructOrUnionScope((IRfScopeElement) value.getNamedElement())) {
            ((XValueHolder) value).initVariables(false);
        }
        return ELParamValueScope.create(value, this, member.getName(), null);
    }

    protected IELParamValue createScalarValue(IRfNamedElement member, BitVectorContext tc,
                                              boolean createType) {
        // isVerilog decides whether zero-width numbers get an init mask below.
        final boolean isVerilog = member.getLanguageKind() == LanguageKind.VLOG;
        // Returning null, not UNDEFINED, tells callers to build a holder instead of a scalar.
        if (tc == null || tc instanceof UnpackedStructContext || tc instanceof UnpackedArrayContext) return null;
        final boolean paramField = member instanceof IRfFieldElement ? ((IRfFieldElement) member).isParameter() : false;
        IRfNamedElement enumElement = tc.getContextType();
        DVTNumber n = tc.getNumber();

        // A parameter whose type has no number starts as a constant zero; any other member without
        // a number is reported and yields UNDEFINED.
        if (n == null && paramField) {
            return ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 0, 0, BigInteger.ZERO));
        }
        if (n == null) {
            _factory.printMessage("Fail to create scalar value for '" + member.getName() + "'");
            return IELParamValue.UNDEFINED;
        }
        // The net type of the context type is applied to the number for tri0, tri1, supply0 and
        // supply1 nets.
        NetType type = XUtils.getNetTypeOf(enumElement);
        DVTNumber n2;
        if ((n instanceof VlogBitVector && type == NetType.TRI_0) || type == NetType.TRI_1 || type == NetType.SUPPLY0 ||
                type == NetType.SUPPLY1) {
            n2 = VlogBitVector.applyNetType(type, (VlogBitVector) n);
        } else if (n.getWidth() == 0 && isVerilog) { // the zero width type; dynamic size
            // A zero-width Verilog number gets masks built from the member's init mask type and
            // that width.
            n2 = VlogBitVector.withMasks((VlogBitVector) n,
                    VlogBitVector.maskOfWidth(member.xGetInitMaskType(), n.getWidth()));
        } else if (n instanceof VhdlEnum) {
            // Enum, bit-vector and real numbers each go through their own copy call; any other
            // number kind is reported and yields UNDEFINED.
            n2 = ((VhdlEnum) n).copy();
        } else if (n instanceof VlogBitVector) {
            n2 = VlogBitVector.copyOf((VlogBitVector) n);
        } else if (n instanceof VlogRealNumber) {
            n2 = ((VlogRealNumber) n).copy();
        } else {
            _factory.printMessage("Fail to create scalar value for '" + member.getName() + "'");
            return IELParamValue.UNDEFINED;
        }
        // Type aliases become type values; other members become numbers tied to the member and,
        // for enum types, to the manager's enum wrapper.
        if (createType) {
            return ParamValueType.of(member, n2);
        } else {
            // the enum type gives access to the enum literals when decoding the value
            final ELEnumTypeWrapper ev = isEnumScope((IRfScopeElement) enumElement) ?
                    _factory.getElManager().getEnumType(enumElement) :
                    null;
            return ParamValueNumber.create(n2, member, ev);
        }
    }

    public BitVectorContext getTypeContext(IRfNamedElement member) {
        IRfNamedElement scope = null;
        try {
            // The static holder of the member's enclosing scope is the width evaluator, so widths
            // using that scope's parameters are computed there; any exception is logged and gives
            // null.
            scope = (IRfNamedElement) member.getEnclosingScope();
            XNamedElement named = XNamedElement.create(scope, getInstanceHolder(), _factory);
            XValueHolder scopeHolder = _factory.getStaticHolder(named, getInstanceHolder());
            return getTypeBitVectorContext(member, scopeHolder);
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        }
    }

    /**
     * Resolve the BitVectorContext of the requestor
     *
     * @param wEvaluator Width evaluator
     * @return BitVectorContext
     */
    public BitVectorContext getTypeBitVectorContext(IRfNamedElement member, IHidEvaluator wEvaluator) {
        // Type aliases, scalar types, associated types and Verilog composites each answer through
        // their own context call; any other element gives null.
        final ELManager manager = getManager();
        if (member instanceof IRfTypeAliasElement) {
            return ((IRfTypeAliasElement) member).getDataTypeBitVectorContext(wEvaluator, false,
                    null, manager);
        } else if (member instanceof IRfScalarTypeElement) {
            return ((IRfScalarTypeElement) member).getDataTypeBitVectorContext(wEvaluator, null,
                    manager);
        } else {
            IHidEvaluationGuardian guardian = _factory.getGuardian(false);
            if (member instanceof IRfAssociatedTypeElement) {
                // In linter static analysis mode a type parameter field gets an unsized zero in
                // size mode instead of its declared type.
                if (guardian.isLinterStaticAnalysisMode() && member instanceof IRfFieldElement && ((IRfFieldElement) member).isTypeParameter()) {
                    return BitVectorContext.forNumber(
                            VlogBitVector.withSizeMode(VlogBitVector.UNSIZED_ZERO, true, null), member);
                }
                return ((IRfAssociatedTypeElement) member).getDataTypeBitVectorContext(wEvaluator, true,
                        null, manager);
            } else if (member instanceof IRfCompositeType && ELUtils.isVlogElement(member)) {
                // Composites get a new range guardian in linter mode and a copy of the factory's
                // guardian otherwise, so evaluating their fields works on a separate guardian.
                return ((IRfCompositeType) member).getBitVectorContext(wEvaluator,
                        guardian.isLinterStaticAnalysisMode() ? ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, member, null, false, manager) : guardian.copy(),
                        member);
            }
        }
        return null;
    }

    @Override
    public IELParamValue getValueDirectly(String name) {
        // Static holders answer with elaboration constants first; the local map is read only when
        // no constant exists.
        IELParamValue vh = hasNoClassHolder() ? _named.getElabConstantValue(name) : null;
        if (vh == null) // try to find it in the local context --
        {
            vh = _values.getSingle(name);
        }
        // Shadow groups are never returned by name.
        if (vh instanceof XShadowHolder) {
            throw new UnsupportedOperationException();
        }
        return vh;
    }

    @Override
    public void putValueDirectly(String name, IELParamValue value) {
        // set overwrites the entry for the name, whereas storeValue adds a shadowing entry.
        _values.set(name, value);
    }

    /**
     * Store a value in current value context that is shadowing the upper variable if is the case
     *
     * @param name  the name of the parameter
     * @param value the value
     */
    public void storeValue(String name, IELParamValue value) {
        _values.addShadowing(name, value);
    }

    @Override
    public IELParamValue getAlternateValue() {
        return _nextVal;
    }

    private ELParamValueScope newInstance(boolean expectClass,
                                          final XInstValueHolder instance) {
        final XNamedElement ctor = findConstructor(instance);
        // expectClass is the caller's checkConstructors flag; without a constructor both cases
        // return EMPTY.
        if (expectClass) {
            if (ctor == null) {
                return ELParamValueScope.EMPTY;
            } else {
                return _factory.createMethodScope(ctor, this, instance);
            }
        } else {
            if (ctor != null) {
                // A new holder for the same element and owner is created, and its NULL flag
                // cleared, before the constructor runs on it.
                XValueHolder parent = (XValueHolder) _factory
                        .createValueFor(_named, _owner, instance);
                parent.setFlag(false);
                return _factory.createMethodScope(ctor, parent, instance);
            } else {
                return ELParamValueScope.EMPTY;
            }
        }
    }

    private XNamedElement findConstructor(XInstValueHolder instance) {
        IRfNamedElement named = _named.getNamedElement();
        if (named == null) return null;
        // Inside a method the constructor is searched in the owner, so new within a class method
        // finds that class's constructor.
        if (named instanceof IRfMethodElement && _owner != null) {
            return ((XValueHolder) _owner)
                    .findConstructor(instance);
        } else {
            final IRfMethodElement ctor = named.xGetConstructor();
            if (ctor == null) return null;
            final XNamedElement ret = XNamedElement.create(ctor, instance, _factory);
            // The enclosing cache is set to this holder's element so the constructor's scope knows
            // its class.
            ret.enclosingCache = _named;
            return ret;
        }
    }

    protected ELParamValueScope resolveMember(String name, IRfNamedElement element,
                                              boolean checkConstructors, final XInstValueHolder instance) {
        // Package members are resolved by element at once; other names first by name from the
        // innermost holder outwards, then by element when that gives EMPTY.
        if (element != null && (element.getEnclosingScope()) instanceof IRfPackageElement) {
            return resolveElementIn(name, element, instance);
        }

        // resolve by name walking the holders from bottom to top
        ELParamValueScope vs = resolveByName(name, checkConstructors, instance);
        if (vs == ELParamValueScope.EMPTY) {
            vs = resolveElementIn(name, element, instance);
        }
        return vs;
    }

    /**
     * Search recursively for a method by walking the holders upwards from inner to outer scope
     */
    private ELParamValueScope resolveByName(String name, boolean checkConstructors,
                                            final XInstValueHolder instance) {
        // Tries each holder from this one outwards and builds the method scope on the holder whose
        // element declares the name.
        XNamedElement found = findElementIn(this, name, checkConstructors, instance);
        if (found != null) return _factory.createMethodScope(found, this, instance);
        if (_owner != null) {
            return ((XValueHolder) _owner).resolveByName(name, checkConstructors, instance);
        }
        return ELParamValueScope.EMPTY;
    }

    /**
     * Walk through the chain of class holders to find the requested method
     *
     * @param from              the holder to start from
     * @param name              the requested method name
     * @param checkConstructors true when walking the base classes
     * @param instance          the first XInstValueHolder in the parents chain
     */
    private XNamedElement findElementIn(XValueHolder from, String name, boolean checkConstructors,
                                        final XInstValueHolder instance) {
        // On the first level a predefined method of a class is looked up on the referenced holder
        // instead; base-class steps pass checkConstructors true and skip this.
        if (_referenced != null && !checkConstructors) {
            final XNamedElement clazz = from.getElementHolder();
            if (XValueHolderFactory.isClassNamed(clazz)) { // check if we have a predefined method
                final IRfMethodElement method = clazz.getNamedElement().xGetLocalMethod(name);
                if (_factory.isPredefinedMethod(method)) {
                    from = from._referenced;
                }
            }
        }
        XNamedElement droid = from._named;
        IRfNamedElement scopeElement = droid.getNamedElement();
        if (scopeElement == null) return null;
        // The element's local method wins; otherwise the contributor's SystemC factory, when there
        // is one, is asked by name.
        final IRfMethodElement method = scopeElement.xGetLocalMethod(name);
        IRfMethodElement ce = method;
        if (ce == null) {
            final IXValueHolderFactoryContributor contrib = _factory.getContributor();
            if (contrib != null) {
                final IXSystemCFactory f = contrib.getSystemCFactory();
                if (f != null) {
                    ce = f.findMethod(name);
                }
            }
        }
        if (ce != null) {
            final XNamedElement ret = XNamedElement.create(ce, instance, _factory);
            // The enclosing cache records the holder element the method was found in.
            ret.enclosingCache = droid;
            return ret;
        } else {
            if (XValueHolderFactory.isClassNamed(droid)) {
                final IRfClassElement eps = (IRfClassElement) droid.getNamedElement();
                final IRfClassElement parentClass = eps.xGetParent();
                if (parentClass != null) { // reach parents
                    // Base classes are searched through the holder built by getSuperScope, so a
                    // base method is bound to the same object's values.
                    IELParamValue vh = XUtils.getScopeValue(from.getSuperScope(instance));
                    if ((vh instanceof XValueHolder)) return findElementIn((XValueHolder) vh, name, true, instance);
                }
            }
        }
        return null;
    }

    private ELParamValueScope resolveElementIn(String name, IRfNamedElement element,
                                               XInstValueHolder instance) {
        // Despite the names, findMethodIn accepts any member findMember returns, not only methods.
        XNamedElement element2 = findMethodIn(this, name, element, instance);
        if (element2 != null) return _factory.createMethodScope(element2, this, instance);
        if (_owner != null) {
            return ((XValueHolder) _owner)
                    .resolveElementIn(name, element, instance);
        }
        return ELParamValueScope.EMPTY;
    }

    private XNamedElement findMethodIn(XValueHolder from, String name, IRfNamedElement element,
                                       XInstValueHolder instance) {
        final IRfNamedElement scopeElement = from._named.getNamedElement();
        if (scopeElement == null) return null;

        final IRfNamedElement member = findMember(name, element, scopeElement);
        if (member != null) return XNamedElement.create(member, instance, _factory);
        return null;
    }

    /**
     * this resolves to the nearest class holder outwards; EMPTY when there is none.
     */
    private ELParamValueScope getThisScope() {
        if (XValueHolderFactory.isClassNamed(_named)) return ELParamValueScope.create(this, this);
        if (_owner != null) return ((XValueHolder) _owner).getThisScope();
        return ELParamValueScope.EMPTY;
    }

    /**
     * @return ELParamValueScope
     */
    public ELParamValueScope getSuperScope(final XInstValueHolder i) {
        // Builds a new base-class holder, owned by this holder's owner, and assigns this holder to
        // it with checkOverride, so it shares this object's values map and refers to this holder
        // or to the one this holder refers to. Every call builds a fresh holder; outside a class
        // the owner chain is searched.
        if (XValueHolderFactory.isClassNamed(_named)) {
            final XNamedElement named = getBaseClassElement();
            if (named != null) {
                final IELParamValue v = _factory.createValueFor(named, _owner, i);
                ((XValueHolder) v).assignFrom(this, true);
                return ELParamValueScope.create(v, _owner);
            }
            return ELParamValueScope.EMPTY; // no base class
        }
        if (_owner != null) return ((XValueHolder) _owner).getSuperScope(i);
        return ELParamValueScope.EMPTY;
    }

    /**
     * Obtain the holder which acts as a result for a given method
     */
    @Override
    public IELParamValue getResult(BitVectorContext tc) {
        final IRfNamedElement element = _named.getNamedElement();
        if (element instanceof IRfMethodElement) {
            // A constructor's result is the owner, the object being built; a void method gives
            // VOID and any other method the value stored under the method's own name.
            if (((IRfMethodElement) element).isConstructor()) {
                return _owner;
            }
            if (element.isVoid()) return IELParamValue.VOID;
            return XUtils.getScopeValue(resolveMember(element.getName(), null, false, false, false, true, null));
        }
        // Holders that are not method frames have no result.
        return IELParamValue.UNDEFINED;
    }

    /**
     * @return XNamedValue
     */
    public XNamedElement getBaseClassElement() {
        final IRfNamedElement element = _named.getNamedElement();
        if (element == null) return null;

        // Null when there is no element or it has no parent class.
        final IRfClassElement pe = element.xGetParent();
        return pe == null ? null : _factory.createResolvedNamedElement(pe, getInstanceHolder());
    }

    /**
     * check if values are identical
     */
    @Override
    public IELParamValue compareEq(IELParamValue theValue, BitVectorContext tc) {
        // Unknown operands give an unknown result before NULL is checked; two NULL holders are
        // equal, and a NULL holder differs from any non-NULL one.
        if (isUnknown() || theValue.isUnknown()) {
            return IELParamValue.createUnknownValue(tc, true);
        }

        if (isNull() && theValue.isNull()) {
            return IELParamValue.createOneValue(tc);
        }

        if (isNull() || theValue.isNull()) {
            return IELParamValue.createZeroValue(tc);
        }
        if (!(theValue instanceof XValueHolder)) {
            return IELParamValue.createZeroValue(tc);
        }
        // Two holders are equal when they share one values map, as after assigning one handle to
        // the other.
        boolean eq = this._values == ((XValueHolder) theValue)._values;
        return eq ? IELParamValue.createOneValue(tc) : IELParamValue.createZeroValue(tc);
    }

    @Override
    public IELParamValue compareNeq(IELParamValue theValue, BitVectorContext tc) {
        if (isUnknown() || theValue.isUnknown()) {
            return IELParamValue.createUnknownValue(tc, true);
        }
        if (isNull() && theValue.isNull()) {
            return IELParamValue.createZeroValue(tc);
        }
        if (isNull() || theValue.isNull()) {
            return IELParamValue.createOneValue(tc);
        }
        if (!(theValue instanceof XValueHolder)) {
            return IELParamValue.createZeroValue(tc);
        }
        boolean eq = this._values == ((XValueHolder) theValue)._values;
        return eq ? IELParamValue.createZeroValue(tc) : IELParamValue.createOneValue(tc);
    }

    /**
     * Update a member of a compound
     *
     * @param name      the member of the compound to be updated
     * @param element
     * @param newValue  the new value to be set
     * @param sizeReset is not used here
     */
    @Override
    public void updateValue(String name, IRfNamedElement element, IELParamValue newValue,
                            boolean sizeReset) {
        IRfNamedElement scope = _named.getNamedElement();
        // Enum holders store the value under the name; other holders resolve the member, creating
        // it when missing, and apply the value to it with the factory's guardian.
        if (isEnumScope((IRfScopeElement) scope)) {
            storeValue(name, newValue);
        } else {
            IELParamValue vh = XUtils.getScopeValue(
                    resolveMember(name, null, false, false, false, true, null));
            vh.applyValue(newValue, _factory.getGuardian(false));
        }
    }

    /**
     * Applies the value to the current value holder
     */
    @Override
    public boolean applyValue(IELParamValue theValue, IHidEvaluationGuardian ctx) {
        // Structs and unions are assigned without reference tracking, since their members are
        // copied rather than shared.
        return assignFrom(theValue, !XUtils.isStructOrUnionScope((IRfScopeElement) getNamedElement()));
    }

    /** Takes over the watched value, as applyValue does, and stands for it. */
    @Override
    public IELParamValue setWatcher(IELParamValue watched) {
        // Returns this holder, which now carries the watched value.
        applyValue(watched, _factory.getGuardian(false));
        return this;
    }

    protected boolean assignFrom(IELParamValue theValue, boolean checkOverride) {
        IHidEvaluationGuardian guardian = _factory.getGuardian(false);
        boolean changed = false;
        // Assigning NULL turns a non-NULL holder into a fresh empty object with a new map, new ids
        // and no reference; a holder that is already NULL stays untouched and reports no change.
        if (IELParamValue.NULL == theValue) {
            if (!_frozen) {
                _frozen = true;
                _values = ELParamValues.createEmpty(_named.getNamedElement().getLanguageKind() == LanguageKind.VLOG);
                _b = _factory.nextId();
                _t = _factory.nextId();
                _referenced = null;
                changed = true;
            }
        } else if (theValue instanceof XValueHolder) {
            XValueHolder holder = ((XValueHolder) theValue);
            // The reference always points one level deep: at the source's own reference when it
            // has one, unless that is this holder, or else at the source; self-assignment leaves
            // it unchanged.
            if (checkOverride && holder != this) {
                if (holder._referenced != null) {
                    if (holder._referenced != this) {
                        _referenced = holder._referenced;
                    }
                } else {
                    _referenced = holder;
                }
            }
            // changed compares the source's _b with this holder's, which is kept; _t, both flags
            // and _active are taken over from the source.
            changed = _b != holder._b;
            _frozen = holder._frozen;
            _unknown = holder._unknown;
            _t = holder._t;
            _active = holder._active;
            // for struct and union the values are copied instead of shared
            if (XUtils.isStructOrUnionScope((IRfScopeElement) theValue.getNamedElement())) {
                // Each source member is simplified, then written into the existing member through
                // updateHidValue or added when missing; members the source lacks are removed
                // afterwards, and mergeFields spreads the new bits to sibling members of an
                // enclosing union.
                Map<String, IELParamValue> vs = holder._values.getValueMap();
                for (Map.Entry<String, IELParamValue> e : vs.entrySet()) {
                    IELParamValue v1 = _values.getSingle(e.getKey());
                    IELParamValue v2 = e.getValue().simplify();
                    if (v1 != null) {
                        v1.updateHidValue(null, v2, 0, new AtomicBoolean(false), _b, this, null, guardian);
                    } else {
                        _values.addShadowing(e.getKey(), v2);
                    }
                }
                for (Iterator<String> i = _values.getValueMap().keySet().iterator(); i.hasNext();) {
                    if (!vs.containsKey(i.next())) {
                        i.remove();
                    }
                }
                mergeFields(this);
            } else {
                // Class handles share the source's map, so later member updates through either
                // handle are visible to both.
                _values = holder._values;
            }
        }
        // The alternate value, when it is a holder, receives the same assignment.
        if (_nextVal instanceof XValueHolder) {
            ((XValueHolder) _nextVal).assignFrom(theValue, checkOverride);
        }

        // notifyChanged runs even when nothing changed above, and a change it reports also
        // triggers the value-changed callback.
        changed |= notifyChanged();
        if (changed) {
            guardian.callbackValueChanged(this);
        }

        // The factory's change record for _b is cleared after every assignment.
        _factory.clearChanged(_b);
        return changed;
    }

    /**
     * Propagates the bits of a struct that is a member of a union to the other struct members of that union
     *
     * @param vh
     */
    private void mergeFields(XValueHolder vh) {
        // Climbs while the owner is a struct, so the merge starts from the member directly inside
        // the union; it stops unless that owner is a union.
        if (vh._owner.isCertain(false)) {
            mergeFields((XValueHolder) vh._owner);
            return;
        }
        final IELParamValue holder = vh._owner;
        if (!holder.isFullyKnown()) return;
        // Every other struct or union member of the union receives the bits of vh, lowest bits
        // first.
        Collection<IELParamValue> fields = ((XValueHolder) holder)._values.getValueMap().values();
        for (IELParamValue unionValue : fields) {
            if (unionValue == vh) continue;
            if (!(unionValue instanceof XValueHolder)) continue;
            if (!unionValue.isCertain(true)) continue; // struct or union
            // Both sides are flattened to their leaf numbers in map iteration order.
            List<ParamValueNumber> leftBits = vh.collectNumbers();
            List<ParamValueNumber> rightBits = ((XValueHolder) unionValue).collectNumbers();
            Iterator<ParamValueNumber> itl = leftBits.iterator();
            Iterator<ParamValueNumber> itr = rightBits.iterator();
            ParamValueNumber lLeftover = null, lRightover = null;
            // Each step overlays the smaller of the two current widths and carries the rest. For
            // left leaves of 8 and 8 bits against one right leaf of 16: step one applies left[7:0]
            // to right[7:0] and keeps right[15:8]; step two applies the second left leaf to that
            // upper slice. The loop ends when either side runs out.
            while (itl.hasNext() || itr.hasNext()) {
                ParamValueNumber left = lLeftover != null ? lLeftover : itl.hasNext() ? itl.next() : null;
                ParamValueNumber right = lRightover != null ? lRightover : itr.hasNext() ? itr.next() : null;
                if (left == null || right == null) break;
                int ln = Math.min(left.getWidth(), right.getWidth());
                // compute the lower slices.
                ParamValueNumber ls1 = lowerBits(left, ln);
                lowerBits(right, ln).applyValue(ls1, _factory.getGuardian(false));
                // keep the remaining upper bits
                lLeftover = upperBits(left, ln);
                // A null leftover means that piece was used up, so the next leaf comes from its
                // iterator.
                lRightover = upperBits(right, ln);
            }
        }
    }

    /**
     * Will create  a parameter number slice refering to the bits above the startIndex
     *
     * @param leftBits   the number
     * @param startIndex the index where the slice starts
     * @return a param number representing the case
     */
    private ParamValueNumber upperBits(ParamValueNumber leftBits, int startIndex) {
        // Null when no bits lie at or above startIndex; otherwise the slice from startIndex to
        // width minus one.
        if (leftBits.getWidth() <= startIndex) return null;
        return (ParamValueNumber) XValueHolderFactory.evaluateRangeSelect(startIndex, leftBits.getWidth() - 1,
                leftBits, null, false, false, _factory.getGuardian(true), LanguageKind.VLOG);
    }

    /**
     * Will create  a parameter number slice refering to the bits below the startIndex
     *
     * @param leftBits the number
     * @param endIndex the index (excluding) where the slice ends
     * @return a param number representing the case
     */
    private ParamValueNumber lowerBits(ParamValueNumber leftBits, int endIndex) {
        // A number no wider than endIndex is returned whole instead of sliced.
        if (leftBits.getWidth() <= endIndex) return leftBits;
        return (ParamValueNumber) XValueHolderFactory.evaluateRangeSelect(0, endIndex - 1, leftBits, null,
                false, false, _factory.getGuardian(true), LanguageKind.VLOG);
    }

    /**
     * Collect all numbers underneath; for a union only the first struct or union member is followed
     *
     * @return a list of collected numbers
     */
    private List<ParamValueNumber> collectNumbers() {
        ArrayList<ParamValueNumber> toRet = new ArrayList<>();
        collectNumbersInto(toRet);
        return toRet;
    }

    private void collectNumbersInto(List<ParamValueNumber> into) {
        // Structs contribute every leaf in map order, recursing into nested holders; a non-holder
        // child is cast to ParamValueNumber.
        if (this.isCertain(false)) {
            for (IELParamValue child : this._values.getValueMap().values()) {
                if (child instanceof XValueHolder) {
                    ((XValueHolder) child).collectNumbersInto(into);
                } else {
                    into.add((ParamValueNumber) child);
                }
            }
        } else { //only inside unions
            // Unions follow only their first struct or union member, since all members overlay the
            // same bits.
            for (IELParamValue child : this._values.getValueMap().values()) {
                if (!(child instanceof XValueHolder)) continue;
                if (!child.isCertain(true)) continue;
                ((XValueHolder) child).collectNumbersInto(into);
                return;
            }
        }

    }

    /**
     * @return the copied chain
     */
    public XValueHolder copyForScope() {
        if (XUtils.isStructOrUnionScope((IRfScopeElement) _named.getNamedElement())) {
            // Struct and union holders get a new holder with the same flags and its own map filled
            // with the simplified members; any other holder is returned itself, so class handles
            // keep sharing.
            XValueHolder holder = new XValueHolder(_factory, _named, _owner, _i, hasNoClassHolder(), _frozen,
                    _unknown);
            for (Map.Entry<String, IELParamValue> entry : _values.getValueMap()
                                                                 .entrySet()) {
                holder._values.addShadowing(entry.getKey(), entry.getValue().simplify());
            }
            return holder;
        } else return this;
    }

    /**
     * Create a shallow copy of this Value Holder;
     *
     * @return the copied element
     */
    public XValueHolder shallowCopy() {
        // The six-argument constructor recomputes the unknown flag instead of copying it.
        final XValueHolder holder =
                new XValueHolder(_factory, _named, _owner, _i, hasNoClassHolder(),
                        _frozen);
        // The entries are put into the new holder's map; the member values themselves are the same
        // objects.
        Map<String, IELParamValue> values = _values.getValueMap();
        holder._values.getValueMap().putAll(values);
        return holder;
    }

    /**
     * Creates a copy of the values of a class holder
     *
     * @return copy of the value
     */
    public XValueHolder deepCopy() {
        // For class holders nested holders are kept as they are and every other member is replaced
        // by its getNextValue result; non-class holders are returned as they are.
        if (XValueHolderFactory.isClassNamed(_named)) {
            XValueHolder holder = new XValueHolder(_factory, _named, _owner, _i, hasNoClassHolder(),
                    _frozen, _unknown);
            for (Map.Entry<String, IELParamValue> entry : _values.getValueMap()
                                                                 .entrySet()) {
                if (entry.getValue() instanceof XValueHolder) {
                    holder._values.addShadowing(entry.getKey(), entry.getValue());
                } else {
                    holder._values.addShadowing(entry.getKey(), entry.getValue().getNextValue());
                }
            }
            return holder;
        }
        return this;
    }

    @Override
    public IELParamValue getNextValue() {
        // A holder's next value is always NULL.
        return IELParamValue.NULL;
    }

    @Override
    public IELParamValue copyValue() {
        // Gives a clone that shares the values map, ids and reference, so it still denotes the
        // same object and equals the original.
        return cloneHolder();
    }

    public IELParamValue cloneHolder() {
        final XValueHolder vh = new XValueHolder(_factory, _named, _owner, _i, hasNoClassHolder(),
                _frozen, _unknown);
        // Sharing _values rather than copying it is what makes the clone equal to this holder.
        vh._values = _values;
        vh._b = _b;
        vh._t = _t;
        vh._referenced = _referenced;
        return vh;
    }

    protected boolean notifyChanged() {
        // No proxy, or a proxy without a value, means nothing to write back and no change.
        if (_selectProxy == null) return false;

        IELParamValue pv = _selectProxy.getValue();
        if (pv == null) {
            return false;
        }
        return pv.writeThrough(_selectProxy, this, false);
    }

    /**
     * @param element the element to create the holder for
     * @return the value holder for given element
     */
    @Override
    public IELParamValue createEnclosedValueHolder(IRfNamedElement element) {
        // Returns this holder when it already represents the element.
        if (_named.getNamedElement() == element) {
            return this;
        }
        IELParamValue enclosing = this;
        final XInstValueHolder instanceHolder = getInstanceHolder();
        IRfScopeElement keepScope = null;
        XNamedElement class1;
        // An action block is temporarily re-parented under this holder's element so the holder
        // built for it sees this scope; the finally restores the original parent even when
        // creation throws.
        if (element instanceof IRfActionBlockElement) {
            // temporarily move the block into the current scope
            try {
                keepScope = element.getEnclosingScope();
                element.setEnclosingScope(_named.getNamedElement(), false);
                // Blocks inside a design use a plain named element; others carry this holder's hid
                // selects.
                if (element.getEnclosingScope() instanceof IRfDesignElement && instanceHolder != null) {
                    class1 = XNamedElement.create(element, instanceHolder, _factory);
                } else {
                    class1 = XNamedElement.createWithSelects(element, _named.getHidObjects(), instanceHolder,
                            _factory);
                }
                enclosing = _factory.createValueFor(class1, enclosing, instanceHolder);
            } finally {
                element.setEnclosingScope((IRfNamedElement) keepScope, false);
            }
        } else {
            // Every other element gets a new holder owned by this one.
            class1 = XNamedElement.create(element, instanceHolder, _factory);
            enclosing = _factory.createValueFor(class1, enclosing, instanceHolder);
        }
        return enclosing;
    }

    /**
     * Find the holder that directly contains the given element, searching the holders chain for the holder of the
     * element's enclosing scope.
     *
     * @param e the element enclosed by the enclosing type (enum in our case)
     * @return XValueHolder the parent holder that is directly containing the member
     */
    public XValueHolder findHolderFor(IRfNamedElement e) {
        IRfScopeElement enclosing = e.getEnclosingScope();
        // get rid of compounds
        while (enclosing instanceof IRfCompositeType) {
            // Struct and union types are skipped to reach the scope that declares the enum.
            enclosing = enclosing.getEnclosingScope();
        }
        // if the enclosing element is a class, use only its generic version, as we have the actual parameters in the chain of value holders
        if (enclosing instanceof IRfClassElement) enclosing = ((IRfClassElement) enclosing).getGenericClass();
        // Walks outwards to the holder whose element is that scope, comparing generic classes for
        // classes; with no match the walk ends with null, and the factory's enum holder then gets
        // no parent holder.
        XValueHolder parentHolder = this;
        while (parentHolder != null) {
            IRfNamedElement parentElem = parentHolder.getNamedElement();
            if (parentElem instanceof IRfClassElement) {
                // use only the generic version, as we have the actual parameters in the chain of value holders
                parentElem = ((IRfClassElement) parentElem).getGenericClass();
            }
            if (enclosing == parentElem) {
                break;
            } else {
                parentHolder = (XValueHolder) parentHolder.getOuterValue();
            }
        }
        return _factory
                .getEnumHolder(XNamedElement.create(e, getInstanceHolder(), _factory),
                        parentHolder);
    }

    /**
     * Visit hids in object and evaluate the declaration assignments
     *
     * @param staticMembers flag to decide if static variables need to be initialized
     */
    public void initVariables(final boolean staticMembers) {
        final IHidEvaluationGuardian guardian = _factory.getGuardian(true);
        try {
            IRfNamedElement element1 = _named.getNamedElement();
            // In a non-static pass over a struct or union each field is created first, so the
            // declaration assignments that follow have values to assign into.
            if (!(staticMembers)) {
                if (XUtils.isStructOrUnionScope((IRfScopeElement) element1)) {
                    // first create the field values
                    final Collection<? extends IRfNamedElement> ms = element1.xGetLocalMembers();
                    if (ms != null && !ms.isEmpty()) {
                        for (IRfNamedElement t : ms) {
                            if (t instanceof IRfFieldElement) {
                                evaluateElement(t);
                            }
                        }
                    }
                }
            }
            IRfNamedElement scope = element1;
            final boolean isInstanceHolder = this instanceof XInstValueHolder;
            // Instance holders check parameters against the instance's overrides.
            final ELParamValues overrides = !isInstanceHolder ? null : ((XInstValueHolder) this).instance.getParamValues();
            // Collects the declaration assignments to run; nothing is evaluated during the visit
            // itself.
            final List<HidOperatorElementWrapper> wrappers = new ArrayList<HidOperatorElementWrapper>();
            HidOperatorVisitor v = new HidOperatorVisitor(ELConstants.declarationQualifiers, true) {
                @Override
                public boolean visitHit(HidOperator hid, IRfNamedElement scope) {
                    IHidObject lhValue = hid.getLHValue();
                    // Only assignments whose left side is a hid are considered.
                    if (!(lhValue instanceof IHid)) {
                        return true;
                    }
                    String name = XUtils.getHidName((IHid) lhValue);
                    // In the static pass over an enum scope, literals not yet stored are
                    // collected.
                    if (staticMembers && XValueHolder.isEnumScope((IRfScopeElement) scope)) {
                        if (XValueHolder.this._values.containsKey(name)) {
                            return true;
                        }
                        final IRfNamedElement element = scope.xGetMember(name);
                        wrappers.add(HidOperatorElementWrapper.
                                wrap(hid, this.parserPath, element));
                    } else {
                        final IRfNamedElement member = scope.xGetMember(name);
                        if (!(member instanceof IRfFieldElement)) {
                            return true;
                        }
                        // Instance holders collect nothing in the non-static pass; in the static
                        // pass they collect, with a report, parameters that have no override, and
                        // consts.
                        if (isInstanceHolder) {
                            if (staticMembers &&
                                    ((IRfFieldElement) member).isParameter() &&
                                    (overrides == null || !overrides.containsKey(name))) {
                                _factory.reportAt("'" + name + "' parameter value is unknown (re-evaluate)",
                                        member.getDeclaration());
                                wrappers.add(HidOperatorElementWrapper.wrap(hid, this.parserPath, member));
                            }
                            if (staticMembers && ((IRfFieldElement) member).isConst()) {
                                wrappers.add(HidOperatorElementWrapper.
                                        wrap(hid, this.parserPath, member));
                            }
                            return true;
                        } else if (((IRfFieldElement) member).isTypeParameter()) {
                            return true;
                        }
                        boolean staticAnalysis = guardian.isLinterStaticAnalysisMode();
                        // Parameters are skipped when they sit in the parameter port list outside
                        // linter mode, when the factory does not know them as members of this
                        // element, or when a value is already present.
                        if (((IRfFieldElement) member).isParameter()) {
                            if (!staticAnalysis && ((IRfFieldElement) member).isInParameterPortList()) {
                                return true;
                            }
                            /* do nothing if no member */
                            if (!_factory.hasMember(element1, member.getName())) {
                                return true;
                            }
                            /* do nothing if already present */
                            if (XValueHolder.this._values.containsKey(member.getName())) {
                                return true;
                            }
                        }
                        // The implicit left side is replaced on a copy, so the operator shared
                        // with the declaration stays unchanged.
                        if (staticAnalysis && hid.getLHValue() instanceof HidImplicit) {
                            hid = hid.shallowCopy();
                            hid.setLHValue(
                                    ((IRfFieldElement) member).xMakeHid(hid.getOccurrence())
                            );
                        }
                        // static ports of clocking blocks and modports are not initialized here
                        boolean inInterfaceScope = (scope instanceof IRfClockingBlockElement) ||
                                (scope instanceof IRfModportElement);
                        // Static pass: static ports of clocking blocks and modports are skipped
                        // and other static members that are not valid method arguments are
                        // collected; non-static pass: only non-static members are collected.
                        if (staticMembers && member.xIsStaticMember() &&
                                (member instanceof IRfPortElement) && inInterfaceScope) {
                            return true;
                        } else if (staticMembers && member.xIsStaticMember() &&
                                !MethodCallUtils.isValidMethodArgument(member)) {
                            wrappers.add(HidOperatorElementWrapper.
                                    wrap(hid, this.parserPath, member));
                        } else if (!staticMembers && !member.xIsStaticMember()) {
                            wrappers.add(HidOperatorElementWrapper.
                                    wrap(hid, this.parserPath, member));
                        }
                    }
                    return true;
                }
            };
            // A package body's declarations are visited first, then those of its package.
            visitScope(v, scope, staticMembers);

            if (scope instanceof IRfPackageElement && ((IRfPackageElement) scope).isPackageBody()) {
                scope = ((IRfPackageElement) scope).getPackage();
                if (scope != null) {
                    visitScope(v, scope, staticMembers);
                }
            }
            // Sorted with the comparator from HidOperatorVisitorWithPaths, so initializers run in
            // that order rather than in visiting order.
            Collections.sort(wrappers, HidOperatorVisitorWithPaths.OPERATOR_WRAPPER_COMPARATOR);
            final Map<String, IELParamValue> values = _values.getValueMap();
            final XValueHolder thisProxy = this;
            // Nothing collected: returns before any callback is made.
            if (wrappers.isEmpty()) {
                return;
            }
            final IRfNamedElement scope1 = getNamedElement();
            // Action blocks are initialized without the start and end callbacks.
            if (!(scope1 instanceof IRfActionBlockElement)) {
                guardian.callbackStartInitVars(staticMembers);
            }
            if (staticMembers) {
                // placeholders initialize the value on first access
                for (final HidOperatorElementWrapper ide : wrappers) {
                    // Every static name first gets a placeholder, so an initializer that reads
                    // another static member initializes that member on demand through lookupValue.
                    // With static int a = b + 1; static int b = 2; running a's initializer reads
                    // b's placeholder, which runs b's initializer first.
                    final String name = ide.element.getName();
                    values.put(name, new XUninitValue() {
                        @Override
                        public void initialize() {
                            // The placeholder is removed before its initializer runs, so a member
                            // that reads itself does not re-enter its own initialization.
                            values.remove(name);
                            initVariable(staticMembers, ide, thisProxy, guardian);
                        }
                    });
                }
                for (HidOperatorElementWrapper ide : wrappers) {
                    final String name = ide.element.getName();
                    // Names whose placeholder is gone were already initialized on demand or reset,
                    // and are skipped.
                    if (values.get(name) instanceof XUninitValue == false) {
                        continue; // value might be reseted or already initialized
                    }
                    values.remove(name);
                    initVariable(staticMembers, ide, thisProxy, guardian);
                }
            } else {
                // The non-static pass simply runs each initializer in sorted order.
                for (HidOperatorElementWrapper ide : wrappers) {
                    initVariable(staticMembers, ide, thisProxy, guardian);
                }
            }
            if (!(scope1 instanceof IRfActionBlockElement)) {
                guardian.callbackEndInitVars(staticMembers);
            }
        } catch (Exception exception) {
            // In linter static analysis mode the exception propagates; otherwise it is logged and
            // swallowed, and in both cases callbackEndInitVars is not reached.
            if (guardian.isLinterStaticAnalysisMode()) {
                throw exception;
            }
            DVTLogger.INSTANCE.logError(exception);
        }
    }

    private void initVariable(final boolean staticMembers, HidOperatorElementWrapper ide,
                              XValueHolder vh, IHidEvaluationGuardian ctx) {
        final HidOperator hid = ide.hidObject;
        final IRfNamedElement element1 = ide.element;
        BitVectorContext tc = ELUtils.resolveBitVectorContext(vh, element1, null, getManager());
        // A block frame owned by vh wraps each initializer; the finally ends the statement
        // callback and closes the frame on early return or exception too.
        XFrameBlockEvalScope block = new XFrameBlockEvalScope(null, vh, tc, ctx, hid,
                ide.path, (staticMembers ? "init static var" : "init var") + " of " + vh.toDisplayString(null, 10, false, false), true);
        XThread thr = ctx.getActiveThread();
        try {
            ctx.startEvalScope(block);
            ctx.callbackStartStatement(thr, hid);
            // For static enum literals only the first right-hand value is evaluated, and an empty
            // right side leaves the literal unset.
            if (staticMembers && element1 instanceof IRfFieldElement && ((IRfFieldElement) element1).isEnumElement()) {
                ListContainer rhv = hid.getRHValues();
                if (rhv == null || rhv.isEmpty()) {
                    return;
                }
                IELParamValue pv = XUtils.getScopeValue(ELUtils.evaluateHidObject((IHidObject) rhv.get(0), vh, tc, ctx.copy()));
                if (ELUtils.isNullValue(pv)) {
                    ctx.logError("Fail to evaluate '" + hid + "' in scope of '" + vh + "' (id:0008)");
                }
                IRfNamedElement enumDecl = ((IRfFieldElement) element1).getParentEnumType();
                // An enum declared in a library scope is looked up again from this holder's
                // element.
                if (_factory.isLibraryScope((IRfNamedElement) enumDecl.getEnclosingScope())) {
                    final IRfNamedElement scope1 = getNamedElement();
                    enumDecl = scope1.semanticGetMember(enumDecl.getName(), null, null, scope1, scope1,
                            false, true, true);
                }
                // The literal is added both to the enum's holder and, as a shadowing entry, to
                // this holder's map, so it can be read either way.
                XValueHolder h = vh.findHolderFor(enumDecl);

                /* add the enum literal to the context */
                IELParamValue literal = ParamValueNumber.create(pv.getNumber(), element1, _factory.getElManager().getEnumType(enumDecl));
                ((XEnumValueHolder) h).addValue(element1.getName(), literal);
                _values.addShadowing(element1.getName(), literal);
            } else if (ELUtils.isNullOrUnknownScope(ELUtils.evaluateHidObject(hid, vh, tc, ctx.copy()))) {
                // Other declarations evaluate the whole operator, which performs the assignment; a
                // null or unknown result is logged.
                ctx.logError("Fail to evaluate '" + hid + "' in scope of '" + vh + "' (id:0009)");
            }
        } finally {
            ctx.callbackEndStatement(thr, hid);
            ctx.endEvalScope(block);
        }
    }

    private final boolean visitScope(IHidVisitor<?> v, IRfNamedElement scope, final boolean staticMembers) {
        // Covergroups are not visited.
        if (scope instanceof IRfCovergroup) {
            return true;
        }

        IHidHolder xhid = scope.getHidHolder();
        // A specialized design is visited through its generic element's hid holder.
        if (scope instanceof IRfSpecializedDesign) {
            // we should go on with generic class holder
            xhid = ((IRfSpecializedDesign) scope).getGenericParamElement().getHidHolder();
        }
        try {
            if (xhid != null) {
                xhid.visitHidObject(null, v);
            }
            // Nested enums are always visited, struct and union members only in the static pass.
            Collection<? extends IRfNamedElement> xGetLocalMembers = scope.xGetLocalMembers();
            if (xGetLocalMembers != null) {
                for (IRfNamedElement c : xGetLocalMembers) {
                    // visit enums, and struct/union when static members are requested
                    if (!isEnumScope((IRfScopeElement) c)
                            && (!staticMembers || !XUtils.isStructOrUnionScope((IRfScopeElement) c))) {
                        continue;
                    }
                    c.visitHidObject(null, v);
                }
                return true;
            }
        } catch (BuildCancelException | OperationCanceledException exc) {
            // Cancellation is rethrown; other exceptions are logged and the visit still reports
            // true.
            throw exc;
        } catch (Exception exc) {
            DVTLogger.INSTANCE.logError(exc);
        }
        return true;
    }

    @Override
    public IRfNamedElement getNamedElement() {
        // After a handle assignment this is the referenced holder's element, so a handle declared
        // as a base class that points at a derived object answers with the derived class.
        return (_referenced != null) ? _referenced.getElementHolder().getNamedElement() :
                _named.getNamedElement();
    }

    @Override
    public String describe(boolean debug) {
        IRfNamedElement ne = _named.getNamedElement();
        // Without debug, a holder that refers to another is described by the referenced element;
        // N/A when neither element exists.
        if (ne == null || (!debug && _referenced != null)) {
            if (_referenced == null) {
                return "N/A";
            }
            ne = _referenced.getElementHolder().getNamedElement();
        }
        return ne != null ? getTypeName(ne) : "N/A";
    }

    protected String getTypeName(final IRfNamedElement element) {
        return _factory.getTypeName(element, getInstanceHolder());
    }

    /**
     * Testing for a NULL value is not the same as comparison with the "null" literal also recognized as NULL. This will
     * give the flag of the value holder NULL
     *
     * @return true when value holder is specified to be NULL
     */
    @Override
    public boolean isNull() {
        // Structs and unions are never NULL, whatever the flag holds.
        return _frozen &&
                !XUtils.isStructOrUnionScope((IRfScopeElement) getNamedElement());
    }

    @Override
    public boolean isUnknown() {
        return _unknown;
    }

    /**
     * Sets the NULL flag that isNull reads (a holder made for an object that exists gets false).
     */
    public void setNullFlag(boolean isNull) {
        // Unlike setFlag, this ignores the unknown flag.
        _frozen = isNull;
    }

    /**
     * Sets the NULL flag of this value holder, unless the value is unknown
     *
     * @param value the new flag
     */
    @Override
    public void setFlag(boolean value) {
        _frozen = value && !_unknown;
    }

    public void setUnknown(boolean unknown) {
        _unknown = unknown;
    }

    public void reset(boolean setUnknown) {
        _frozen = false;
        _unknown = setUnknown;
        // Only an unknown reset clears the map, which may be shared with other holders and is then
        // emptied for them as well.
        if (setUnknown) _values.getValueMap().clear();
        notifyChanged();
    }

    @Override
    public ELManager getManager() {
        return _factory.getElManager();
    }

    /**
     * @return String
     */
    public String getQualifiedTypeName() {
        // Reports the referenced holder's type when this one refers to another.
        return _referenced != null && _referenced != this ? _referenced.typeName(true) :
                typeName(true);
    }

    private String typeName(boolean debug) {
        return _factory.getTypeName(_named.getNamedElement(), getInstanceHolder());
    }

    public String toStringAt(int radix) {
        return toDisplayString(null, radix, false, false);
    }

    @Override
    public String toDisplayString(BitVectorContext tc, int radix, boolean implicitRadix,
                                  boolean verbose) {
        IRfNamedElement element = _named.getNamedElement();
        // Structs and unions print as '{name:value, ...} in declaration order: a member without a
        // value prints 'hx and a non-real number prints as 'h with leading zeros stripped, so a
        // holding 5 and b unset give '{a:'h5, b:'hx}.
        if (XUtils.isStructOrUnionScope((IRfScopeElement) element)) {
            final StringBuilder sb = new StringBuilder("'{");
            for (IRfNamedElement f : element.xGetLocalMembers()) {
                // The builder holds only the two characters of the opening before the first
                // member, so a length over 2 means a separator is due.
                if (sb.length() > 2) {
                    sb.append(", ");
                }
                IELParamValue value = getValueDirectly(f.getName());
                sb.append(f.getName());
                if (value == null) {
                    sb.append(":'hx");
                } else {
                    if (value instanceof ParamValueNumber && !value.getNumber().isRealValued()) {
                        sb.append(":'h");
                        XUtils.appendStripLeadingZeros(sb, value.toDisplayString(null, 16, false, false));
                        continue;
                    }
                    sb.append(":").append(value.toDisplayString(null, 16, false, false));
                }
            }
            sb.append("}");
            return sb.toString();
        }
        // Any other holder prints its display name.
        return getDisplayName(true);
    }

    @Override
    public String toString() {
        // A holder that refers to another prints both, joined by " -> ".
        return _referenced != null && _referenced != this ?
                describe2(true) + " -> " + _referenced.describe2(true) :
                describe2(true);
    }

    public String getDisplayName(boolean debug) {
        return _referenced != null && _referenced != this ? _referenced.getDisplayName(debug) :
                describe2(debug);
    }

    @Override
    public int getBitWidth() {
        // Only structs and unions have a width, the sum of all member widths; -1 comes back when
        // any member reports a negative width, and missing members are created by the
        // resolveMember call.
        IRfNamedElement ne = getNamedElement();
        if (!XUtils.isStructOrUnionScope((IRfScopeElement) ne)) {
            return -1;
        }
        int ret = 0;
        for (IRfNamedElement f : ne.xGetLocalMembers()) {
            IELParamValue fv = XUtils.getScopeValue(
                    resolveMember(f.getName(), f, false, false, false, true, null)
            );
            int px = fv.getWidth();
            if (px < 0) {
                _factory.printMessage("Fail to get size of '" + fv + "'");
                return -1;
            }
            ret += px;
        }
        return ret;
    }

    private String describe2(boolean debug) {
        final IRfNamedElement element = _named.getNamedElement();
        StringBuilder sb = new StringBuilder(_factory.getTypeName(element, getInstanceHolder()));
        // Prints the type name, "@" and _t, then "S" for a static holder and the -NULL and
        // -UNKNOWN flags; a static NULL holder of class C with _t 12 prints C@12S-NULL.
        sb.append("@").append(_t).append(hasNoClassHolder() ? "S" : "").append(isNull() ? "-NULL" : "")
          .append(isUnknown() ? "-UNKNOWN" : "");
        return sb.toString();
    }

    /**
     * The default clocking block in effect for this holder: the one set as default in the nearest
     * scope, from the holder's element outwards, that has one; null when none does.
     */
    public IRfClockingBlockElement getDefaultClockingBlock() {
        IRfScopeElement scope = getNamedElement();
        // The walk stops at the first enclosing scope that is not a named element.
        while (scope instanceof IRfNamedElement) {
            Collection<? extends IRfNamedElement> members = ((IRfNamedElement) scope).xGetLocalMembers();
            if (members != null) {
                for (IRfNamedElement member : members) {
                    if (member instanceof IRfClockingBlockElement && ((IRfClockingBlockElement) member).isSetAsDefault()) {
                        return (IRfClockingBlockElement) member;
                    }
                }
            }
            scope = scope.getEnclosingScope();
        }
        return null;
    }

    /**
     * The value of the named member sampled at the last clocking point, or null when none was
     * registered.
     */
    public IELParamValue getSampledValue(String name) {
        return _sampled == null ? null : _sampled.get(name);
    }

    public int getStamp() {
        return _b;
    }

    public XNamedElement getElementHolder() {
        return _named;
    }

    /**
     * Sets the flag of the named member; for "this" the rand and randc fields of the class hierarchy are flagged too
     */
    public void putValue(String name, IELParamValue value) {
        // The flag is true when the value is definite.
        boolean preseed = !ELUtils.isNotDefinite(value);
        // For "this", the rand and randc fields of the class and of each base class are flagged
        // too, all keyed by _t.
        if ("this".equals(name)) {
            IRfNamedElement scope = getNamedElement();
            while (scope instanceof IRfClassElement) {
                final Collection<? extends IRfNamedElement> ms = scope.xGetLocalMembers();
                if (ms != null && !ms.isEmpty()) {
                    for (IRfNamedElement t : ms) {
                        if (t instanceof IRfFieldElement &&
                                (t.isRand() || t.isRandc())) {
                            _factory.setFlag(_t, t.getName(), preseed);
                        }
                    }
                }
                scope = scope.xGetParent();
            }
        }
        _factory.setFlag(_t, name, preseed);
    }

    public boolean updateFlag(String name, boolean preseed) {
        // Sets the flag only when the factory already has one for this _t and name.
        return _factory.setFlagIfPresent(_t, name, preseed);
    }

    /**
     * Collect all visible variables in current context; Hierarchy follows the holders hierarchy up to
     * XInstValueHolder.
     *
     * @param staticVar - extract only static vars
     * @param firstOnly - exit after first collected var
     * @return Map<Object,Var> containing collected Vars based on their names
     */
    @Override
    public Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(boolean staticVar, boolean firstOnly) {
        // Sorted by variable type, then name; entries with equal type and name count as the same
        // key, so putIfAbsent below keeps the first entry for a name.
        Map<DVTXVariableInfo, IELParamValue> result = new TreeMap<DVTXVariableInfo, IELParamValue>(new Comparator<DVTXVariableInfo>() {
            @Override
            public int compare(DVTXVariableInfo ei, DVTXVariableInfo ei2) {
                if (ei == null || ei2 == null) {
                    return 0;
                }
                DVTXVariableType t1 = ei.getType(), t2 = ei2.getType();
                return t1 == t2 ? ei.getName().compareTo(ei2.getName()) : t1.compareTo(t2);
            }
        });
        int cnt = 0;

        // An interface that refers to an instance holder first lists that instance as parent,
        // under the last path segment with an index.
        if (getNamedElement() instanceof IRfInterface && _referenced != null && _referenced._i != null) {
            result.put(new DVTXVariableInfo(XUtils.prefixWithIndex(_referenced._i.path.lastSegment(),
                    cnt++), DVTXVariableType.PARENT), _referenced._i);
            // case enough only the parent ...
            if (firstOnly) {
                return result;
            }
        }
        // A static holder of a class lists its base class's holder first, then its own members
        // with statics marked.
        if (_c == null && getNamedElement().xIsClass(true)) // first collect the parents if we have a classHolder...
        {
            XNamedElement ne = getBaseClassElement();
            if (ne != null) {
                XValueHolder vp = _factory.findHolder(ne);
                if (vp != null) {
                    Map<DVTXVariableInfo, IELParamValue> p = vp.debuggerGetVariables(staticVar, firstOnly);
                    result.putAll(p);
                }
            }
            if (firstOnly && !result.isEmpty()) {
                return result;
            }
            // and members after ...
            collectVariables(result, firstOnly, true);
            if (firstOnly && !result.isEmpty()) {
                return result;
            }
        } else {
            // Other holders list their own members and then the class holder's statics; a method
            // frame takes those statics only when it has no owner or its owner is static.
            collectVariables(result, firstOnly, false);
            if (firstOnly && !result.isEmpty()) {
                return result;
            }

            // add the static members from the class holder
            if (_c != null && (!(_named.getNamedElement() instanceof IRfMethodElement) || _owner == null
                    || ((XValueHolder) _owner).hasNoClassHolder())) {
                final Map<DVTXVariableInfo, IELParamValue> p = _c.debuggerGetVariables(staticVar, firstOnly);
                result.putAll(p);
            }
            if (firstOnly && !result.isEmpty()) {
                return result;
            }
        }

        final IRfNamedElement element = _named.getNamedElement();
        // For static lookups from action blocks, and for holders under a fork/join, the owner's
        // variables are added without overriding inner names.
        if (_owner != null && ((staticVar && (element instanceof IRfActionBlockElement)) || hasForkJoinScope())) {
            Map<DVTXVariableInfo, IELParamValue> p = _owner.debuggerGetVariables(staticVar, firstOnly);
            for (Map.Entry<DVTXVariableInfo, IELParamValue> en : p.entrySet()) {
                result.putIfAbsent(en.getKey(), en.getValue());
            }
        }

        final XValueHolder thValue = (XValueHolder) _owner;
        // Only method frames go on past this point.
        if (!(element instanceof IRfMethodElement)) {
            return result;
        }

        if (thValue != null) {
            final XValueHolder th = thValue;
            // A method of a static owner merges the owner's variables unless the owner's instance
            // holder is this frame; a method of a non-static owner lists the owner as "this".
            if (th.hasNoClassHolder()) {
                if (th.getInstanceHolder() != this) {
                    final Map<DVTXVariableInfo, IELParamValue> p = th.debuggerGetVariables(staticVar, firstOnly);
                    for (Map.Entry<DVTXVariableInfo, IELParamValue> pp : p.entrySet()) {
                        result.putIfAbsent(pp.getKey(), pp.getValue());
                    }
                }
                return result;
            } else {
                result.put(new DVTXVariableInfo("this", DVTXVariableType.THIS), thValue);
                if (firstOnly) {
                    return result;
                }
            }
        }
        return result;
    }

    private void collectVariables(Map<DVTXVariableInfo, IELParamValue> toBeFilled, boolean firstOnly,
                                  boolean filterVisible) {
        ELParamValues params = null;
        // Instance parameters come first: from this instance holder, or from the instance an
        // interface holder refers to.
        if (this instanceof XInstValueHolder) {
            params = ((XInstValueHolder) this).instance.getParamValues();
        } else if (getNamedElement() instanceof IRfInterface && _referenced instanceof XInstValueHolder) {
            params = ((XInstValueHolder) _referenced).instance.getParamValues();
        }
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, IELParamValue> en : params.getValueMap().entrySet()) {
                IELParamValue p = en.getValue();
                toBeFilled.put(new DVTXVariableInfo(en.getKey(), DVTXVariableType.NO_TYPE), p);
                if (firstOnly) // we have now only one collected
                {
                    return;
                }
            }
        }
        Map<String, IELParamValue> fv = this._values.getValueMap();
        for (Map.Entry<String, IELParamValue> en : fv.entrySet()) {
            IELParamValue p = en.getValue();
            IRfNamedElement se = p.getNamedElement();
            // Block, action block and method frames stored in the map are not variables.
            if (se instanceof IRfActionBlockElement || se instanceof IRfBlockElement || se instanceof
                    IRfMethodElement) {
                continue;
            }
            IRfNamedElement ne = p.getElement();
            // Struct and union type entries, clocking block inout out copies, hidden interface
            // names and type values with unknown bits are skipped.
            if (XUtils.isStructOrUnionScope((IRfScopeElement) ne)) {
                continue;
            } else if (ne instanceof IRfPortElement &&
                    ne.getEnclosingScope() instanceof IRfClockingBlockElement &&
                    ((IRfPortElement) ne).isInout() && en.getKey().endsWith("<out_")) {
                continue;   // skip clocking block inout <out_ port...
            } else if (ne instanceof IRfFieldElement &&
                    ne.getEnclosingScope() instanceof IRfInterface &&
                    XUtils.isHiddenVariableName(en.getKey())) {
                continue;
            } else {
                if (p instanceof ParamValueType && ((ParamValueType) p).getNumber().hasUnknownBits()) {
                    continue;
                }
            }
            // enumeration literals are not shown as variables
            boolean skipEnumForData = false;
            // A value whose element is one of its enum wrapper's literals is a literal, not a
            // variable; it is skipped, and any entry of that name collected earlier is removed.
            ELEnumTypeWrapper eh = p.getEnumTypeWrapper();
            if (ne != null && eh != null && eh.getValues() != null) {
                Collection<IELParamValue> vv = eh.getValues();
                if (vv != null && !vv.isEmpty()) {
                    for (IELParamValue pv : vv) {
                        if (ne.equals(pv.getElement())) {
                            /* found element in one of the enum entries */
                            DVTXVariableInfo name1 = new DVTXVariableInfo(ne.getName(), DVTXVariableType.NO_TYPE);
                            if (toBeFilled.containsKey(name1)) {
                                toBeFilled.remove(name1);
                            }
                            skipEnumForData = true;

                            break;
                        }
                    }
                    if (skipEnumForData) {
                        continue;
                    }
                }
            }

            // Statics are marked only when filterVisible is set; a clocking block inout in copy is
            // shown under the plain port name.
            if (filterVisible && ne != null && ne.xIsStaticMember()) {
                toBeFilled.put(new DVTXVariableInfo(en.getKey(), DVTXVariableType.STATIC), p);
            } else if (ne instanceof IRfPortElement &&
                    ne.getEnclosingScope() instanceof IRfClockingBlockElement &&
                    ((IRfPortElement) ne).isInout() && en.getKey().endsWith("<in_")) {
                toBeFilled.put(new DVTXVariableInfo(ne.getName(), DVTXVariableType.NO_TYPE), p);
            } else {
                toBeFilled.put(new DVTXVariableInfo(en.getKey(), DVTXVariableType.NO_TYPE), p);
            }
            if (firstOnly) // we have now only one collected
            {
                return;
            }
        }
    }

    /**
     * Any of the upper action blocks having a fork/join.
     *
     * @return true if a fork/join block encloses the element of this holder
     */
    private boolean hasForkJoinScope() {
        IRfNamedElement element = (_named == null ? null : _named.getNamedElement());
        // Climbs only through action blocks; the first scope that is not one ends the search.
        while (element instanceof IRfActionBlockElement) {
            if (((IRfActionBlockElement) element).hasForkJoin()) {
                return true;
            }
            element = (IRfNamedElement) element.getEnclosingScope();
        }
        return false;
    }

    /**
     * Look for a variable in current context by its dotted name.
     *
     * @param name The name for the element to be looked for
     * @param ne   The declaring element
     * @return IELParamValue containing collected Var based on given name, or null
     */
    @Override
    public IELParamValue debuggerGetVariable(String name, IRfNamedElement ne) {
        try {
            // Null names and names starting with $ are not looked up.
            if (name == null || name.startsWith("$")) {
                return null;
            }

            // Each dotted segment is resolved in the holder found for the previous one with
            // evaluate false, so nothing is created, and the element is passed only for the last
            // segment; for "a.b", a is resolved here and b in a's holder, and null comes back as
            // soon as a segment is missing or not a holder.
            final String[] names = name.split("\\.");
            IELParamValue v = this;

            for (int i = 0; i < names.length; i++) {
                if (!(v instanceof XValueHolder)) {
                    return null;
                }
                final String name2 = names[i];
                ELParamValueScope vs = ((XValueHolder) v).resolveMember(name2, (i == names.length
                        - 1) ? ne : null, false, false, false, false, null);
                if (ELUtils.isNullOrUnknownScope(vs)) {
                    return null;
                }
                v = XUtils.getScopeValue(vs);
            }
            // Methods are not variables.
            if (v.getElement() instanceof IRfMethodElement) {
                v = null;
            }
            return v;
        } catch (Exception eex) {
            DVTLogger.INSTANCE.logError(eex);
        }
        return null;
    }

    public IELParamValue getCachedValue() {
        return _factory.createValueFor(getElementHolder(), _owner, getInstanceHolder());
    }

    @Override
    public String debuggerGetValueString(String name, IELParamValue v) {
        final IRfNamedElement named = _named.getNamedElement();
        final IRfNamedElement rfNamedElement =
                v.getElement() != null ? v.getElement() : named.xGetMember(name);
        // A member whose type names an enum type is shown as its literal, read from the enum
        // holder under the decimal string of the value; the default rendering is used when the
        // number is null or undefined or no literal matches.
        if (rfNamedElement instanceof IRfAssociatedTypeElement) {
            final IRfNamedElement adt = ((IRfAssociatedTypeElement) rfNamedElement).getAssociatedType();
            if (adt instanceof IRfAssociatedTypeElement && !(adt instanceof IRfListType)) // enum case ...
            {
                // we want to represent the enum by its literal
                final IRfNamedElement enumElement = ((IRfAssociatedTypeElement) adt).getAssociatedType();
                if (isEnumScope((IRfScopeElement) enumElement)) {
                    final IELParamValue member = this.findHolderFor(enumElement);
                    if (member != null) {
                        if (DVTNumber.isNullOrUndefined(v.getNumber())) {
                            return IELParamValue.super.debuggerGetValueString(name, v);
                        }
                        IELParamValue literal = member.getValueDirectly(v.getBigValue().toString());
                        if (literal != null) {
                            return literal.toDisplayString(null, -2, false, false);
                        }
                    }
                }
            }
        }
        return IELParamValue.super.debuggerGetValueString(name, v);
    }

    /**
     * Util method; if the element is a class return its origin generic class; otherwise return the origin generic
     * class of the enclosing class, if any
     */
    public static IRfClassElement findClassElement(IRfNamedElement element) {
        // Returns the generic class for a class, or for a member of a class; null otherwise.
        if (element == null) return null;
        if (element instanceof IRfClassElement) {// the class
            return ((IRfClassElement) element).getGenericClass();
        } else {
            IRfScopeElement enclosingElement = element.getEnclosingScope();
            if (enclosingElement instanceof IRfClassElement) {
                return ((IRfClassElement) enclosingElement).getGenericClass();
            }
        }
        return null;
    }

    @Override
    public boolean isInterpreter() {
        return IELParamValue.super.isInterpreter();
    }

    /**
     * @return true if this holder has member named <code>name</code>
     */
    public boolean hasMember(String name) {
        return _factory.hasMember(getNamedElement(), name);
    }

    /**
     * @return the parser path for the current object
     */
    public ParserPath getParserPath2() {
        return XUtils.getDeclarationPath(getNamedElement(), null);
    }

    /**
     * Joins the owner's path with the local name of this holder.
     *
     * @return the RF element path of the underlying element
     */
    public ElementPath getElementPath() {
        // Anonymous elements take the owner's path.
        final IRfNamedElement namedElement = getNamedElement();
        // anonymous elements use the path of the owner
        if (_owner instanceof XValueHolder && namedElement.isAnonymous()) {
            return ((XValueHolder) _owner).getElementPath();
        }
        // A static holder reached from a package or library gets a single segment, its element
        // name followed by "::", with no parent path.
        if (isSingleRootedPath()) {
            return ElementPath.join((ElementPath) null, namedElement.getName() + "::");
        }
        ElementPath parentPath = null;
        // A project owner contributes no path segment.
        if (_owner != null &&
                !(((XValueHolder) _owner).getNamedElement() instanceof IRfSingleLangProject)) {
            parentPath = ((XValueHolder) _owner).getElementPath();
        }
        final String localName = getLocalName();
        if (parentPath == null && localName == null)
            return ElementPath.EMPTY_PATH;
        if (parentPath == null)
            return ElementPath.join(null, localName);
        if (localName == null)
            return parentPath;
        return ElementPath.join(parentPath, localName);
    }


    /**
     * Dotted name from the top holder down: the owner's name followed by this element's name, or
     * the owner's name alone when useElementName is false.
     */
    public String getHierarchicalName(boolean useElementName) {
        // Builds from the top holder downwards, as in "top.u1.x"; owners are always named with
        // their element name.
        String ownerName = (_owner instanceof XValueHolder) ? ((XValueHolder) _owner).getHierarchicalName(true) : "";
        if (!useElementName) {
            return ownerName;
        }
        String name = getNamedElement().getName();
        return ownerName.isEmpty() ? name : DVTStringUtil.concat(ownerName, ".", name);
    }

    /**
     * @return local name part of the element path
     */
    protected String getLocalName() {
        return getNamedElement().getName();
    }

    /**
     * @return true if the chain of static holders reaches a library or package scope
     */
    private boolean isSingleRootedPath() {
        // Only static holders qualify; the owner chain decides: a library or package means true,
        // an instance or design means false, anything else asks the next owner.
        if (!hasNoClassHolder()) return false;
        if (_owner == null)
            return false;
        final IRfNamedElement parentNamedElement = ((XValueHolder) _owner).getNamedElement();
        if (parentNamedElement instanceof IRfLibraryElement)
            return true;
        if (parentNamedElement instanceof IRfPackageElement)
            return true;
        if (parentNamedElement instanceof IRfInstanceElement)
            return false;
        if (parentNamedElement instanceof IRfDesignElement)
            return false;
        return ((XValueHolder) _owner).isSingleRootedPath();
    }

    /**
     * Obtain a value by name from the instance of the current context
     *
     * @param name the name of the value
     * @return null or the obtained value
     */
    public IELParamValue getValueFromInstance(String name) {
        XInstValueHolder i = getInstanceHolder();
        return (i != null) ? i.getValueFromInstance(name) : null;
    }

    @Override
    public void packValue(IRfAssociatedTypeElement element, MessagePacker packer, boolean b) throws
                                                                                          Exception {
        final IRfNamedElement referred = _named.getNamedElement();
        if (referred instanceof IRfCompositeType) {
            // only structs are packed, member by member
            if (referred instanceof IRfCompositeType &&
                    !((IRfCompositeType) referred).isStruct()) {
                return;
            }
            final Collection<? extends IRfNamedElement> names = referred.xGetLocalMembers();
            // Members go in declaration order; a non-field member throws IllegalStateException.
            for (IRfNamedElement element1 : names) {
                if (!(element1 instanceof IRfFieldElement)) {
                    throw new IllegalStateException("Unknown field type in fields list " + element1);
                }
                getValueDirectly(element1.getName()).packValue((IRfFieldElement) element1, packer,
                        b);
            }
        }
    }

    /**
     * Verify the requested value is among loaded values
     */
    public boolean hasValue(String string) {
        // Checks only the local map, not elaboration constants or the class holder.
        return _values != null && _values.containsKey(string);
    }

    public int getTag() {
        return _t;
    }

    public XValueHolder getClassHolder() {
        return _c;
    }

    public ELInstance getELInstance() {
        if (_i != null) {
            return _i.getELInstance();
        }
        // Caches the instance holder in _i.
        _i = getInstanceHolder();
        if (_i != null) {
            return _i.getELInstance();
        }
        return null;
    }

    public boolean isSigned2() {
        return false;
    }

    @Override
    public DVTNumber getNumber() {
        try {
            // Only structs and unions have a number; others give UNDEFINED.
            IRfNamedElement scope = _named.getNamedElement();
            if (!XUtils.isStructOrUnionScope((IRfScopeElement) scope)) {
                return DVTNumber.UNDEFINED;
            }
            boolean allowRandomAccess = ((IRfCompositeType) scope).isPacked();
            boolean isUnionStruct = ((IRfCompositeType) scope).isUnion();
            boolean isFloat = false;
            int width = 0;
            int elementWidth = 0;
            LinkedHashMap<String, StructMemberContextInfo> eLayout = new LinkedHashMap<String,
                                                                             StructMemberContextInfo>();
            LinkedHashMap<String, DVTNumber> eValues = new LinkedHashMap<String, DVTNumber>();
            DVTNumber unknownNumber = VlogBitVector.ZERO_BIT;

            // Each member gets its layout entry at the running width as offset; a member without a
            // value takes its width from its type context, and unpacked composites record each
            // member's number. Structs advance the offset by each member's width, unions keep
            // every member at offset 0.
            for (IRfNamedElement e : scope.xGetLocalMembers()) {
                BitVectorContext ectx = getTypeContext(e);
                StructMemberContextInfo vi = new StructMemberContextInfo(width, e.getName(),
                        ectx);
                eLayout.put(e.getName(), vi);
                IELParamValue v = getValueDirectly(e.getName());
                // A member without a value whose type context is missing or not a bit vector makes
                // the whole result UNDEFINED.
                if (ELUtils.isNullValue(v)) {
                    /* value holder does not have the member; we must resolve context*/
                    if (ectx == null || !(ectx.getNumber() instanceof VlogBitVector)) {
                        return DVTNumber.UNDEFINED;
                    }
                    VlogBitVector pn1 = (VlogBitVector) ectx.getNumber();
                    isFloat |= pn1.isRealValued();
                    elementWidth = pn1.getWidth();
                } else if (!allowRandomAccess) {
                    DVTNumber pn2 = v.getNumber();
                    eValues.put(e.getName(), pn2);
                    isFloat |= pn2.isRealValued();
                    elementWidth = pn2.getWidth();
                } else if (allowRandomAccess) {
                    throw new UnsupportedOperationException("Not a string!");
                }
                width += isUnionStruct ? 0 : elementWidth;
            }
            // Packed composites become one bit vector whose top bit is width minus one, or the
            // last member's width minus one for unions; for a struct of 8 and 4 bits the offsets
            // are 0 and 8 and the vector spans 11 down to 0. A real-valued member puts the vector
            // in size mode.
            if (allowRandomAccess) {
                int[] masks = new int[2];
                masks[0] = isUnionStruct ? elementWidth - 1 : width - 1;
                VlogBitVector res = VlogBitVector.createFull(((IRfCompositeType) scope).isSigned(),
                        isUnionStruct ? elementWidth - 1 : width - 1, 0, masks, false, false,
                        isUnionStruct,
                        false, eLayout, unknownNumber.getMaskMap(), unknownNumber.bigIntegerValue());
                if (isFloat) {
                    res = VlogBitVector.withSizeMode(res, true, null);
                }
                return res;
            } else {
                // Unpacked composites keep the layout and the member numbers in a
                // DVTUnpackedStruct.
                return new DVTUnpackedStruct(new UnpackedStructContext(_factory, (IRfCompositeTypeElement) scope, eLayout,
                        scope), eValues);
            }
        } catch (Exception ex) {
            // Any exception is logged and gives UNDEFINED.
            DVTLogger.INSTANCE.logError(ex);
            return DVTNumber.UNDEFINED;
        }
    }

    public List<XInstValueHolder.XEvalOverrideHid> getEvalOverrides(String instanceQualifier,
                                                                    int width, int facets) {
        // Holders at this level have no overrides.
        return Collections.emptyList();
    }

    public String toDisplayString(boolean debug) {
        return getDisplayName(true);
    }

    public IELParamValue createEnumValueHolder(IRfNamedElement e) {
        return findHolderFor(e);
    }

    @Override
    public IELParamValue simplify() {
        // simplify returns copyForScope, a copy for structs and unions and this holder otherwise,
        // and unwrap returns deepCopy.
        return copyForScope();
    }

    @Override
    public IELParamValue unwrap() {
        return deepCopy();
    }

    /**
     * Specialised the wrapper so it keeps the element reference
     */
    private static class HidOperatorElementWrapper extends HidObjectWrapper<HidOperator> {
        /**
         * The element whose declaration assignment is wrapped; initVariables keys the placeholders
         * by its name.
         */
        private IRfNamedElement element;

        private HidOperatorElementWrapper(HidOperator hid, ParserPath scope,
                                          IRfNamedElement element) {
            super(hid, scope);
            this.element = element;
        }

        public static HidOperatorElementWrapper wrap(
                HidOperator hid, ParserPath scope, IRfNamedElement element) {
            return new HidOperatorElementWrapper(hid, scope, element);
        }

    }

    /**
     * A value holder which represents an event
     */
    public static class XEventValueHolder extends XValueHolder {
        /* arrays, so that holders assigned from each other share the event state */
        private BigDecimal[] times = new BigDecimal[]{XUtils.minusOne};
        /**
         * triggers[0] is toggled on each trigger and gives the event's number; times[0] holds the
         * sim time of the last trigger, or XUtils.minusOne after construction or a NULL
         * assignment.
         */
        private boolean[] triggers = new boolean[1];

        public XEventValueHolder(XValueHolderFactory xHolderFactory, XNamedElement holder,
                                 IELParamValue clazz, XInstValueHolder i) {
            // Non-static (recurse false) and not NULL at creation.
            super(xHolderFactory, holder, clazz, i, false, false);
        }

        @Override
        protected boolean assignFrom(IELParamValue theValue, boolean checkOverride) {
            boolean changed;
            // A NULL assignment clears the trigger and the time and reports a change when either
            // was set; any other value must be an XEventValueHolder, whose arrays are then shared.
            if (IELParamValue.NULL == theValue) {
                changed = triggers[0] || times[0] != XUtils.minusOne;
                triggers[0] = false;
                times[0] = XUtils.minusOne;
            } else {
                // Compares the trigger bit and the time references before sharing.
                changed = triggers[0] != ((XEventValueHolder) theValue).triggers[0] ||
                        times[0] != ((XEventValueHolder) theValue).times[0];
                triggers = ((XEventValueHolder) theValue).triggers;
                times = ((XEventValueHolder) theValue).times;
            }
            // The base assignment still runs, sharing the values map and taking over the flags and
            // _t.
            return changed | super.assignFrom(theValue, checkOverride);
        }

        @Override
        public ELParamValueScope getValue(IHid hid, IHidEvaluator owner, BitVectorContext tc,
                                          boolean ctrlExpr, IHidEvaluationGuardian ctx) {
            // Resolves the name directly, skipping the enum and type handling of the base
            // getValue.
            return super.resolveMember(XUtils.getHidName(hid), hid.getElement(), false, ctrlExpr,
                    false, true, ctx);
        }

        public void resolveNamedElement() {
            // Toggles the bit, stamps the current sim time and asks the factory to schedule a
            // resume for _b in the Active region.
            triggers[0] = !triggers[0];
            times[0] = _factory.getSimTime();
            _factory.scheduleResume(_b, XSimRegion.XRegionKind.Active);
        }

        @Override
        public ELParamValueScope resolveMember(String name, IRfNamedElement element, boolean
                checkConstructors, boolean ctrlExpr, boolean forType, boolean evaluate,
                                               IHidEvaluationGuardian ctx) {
            // triggered is 1 only while the last trigger time is the current sim time; any other
            // name yields the event's number.
            if (!ctrlExpr && "triggered".equals(name)) {
                return ELParamValueScope
                        .create(ParamValueNumber
                                .ofNumber(isTriggered() ? VlogBitVector.ONE_BIT : VlogBitVector.ZERO_BIT), this);
            } else {
                return ELParamValueScope.create(ParamValueNumber.ofNumber(getNumber()), this);
            }
        }

        public boolean isTriggered() {
            // A NULL event is never triggered.
            if (isNull()) {
                return false;
            }
            if (times[0] == _factory.getSimTime()) {
                return true;
            }
            return false;
        }

        @Override
        public DVTNumber getNumber() {
            // The number follows the toggled bit, so it alternates between 1 and 0 with each
            // trigger.
            return triggers[0] ? VlogBitVector.ONE_BIT : VlogBitVector.ZERO_BIT;
        }
    }

    /**
     * Stands for a loop frame: it shares the source holder's values map, refers to it, and answers
     * the index name with the index value wherever names are resolved.
     */
    public static class XForIndexHolder extends XValueHolder {
        private final String name;
        private final IELParamValue pv;

        public XForIndexHolder(XValueHolder v, String name, IELParamValue pv) {
            // The source holder is the owner, so the index value's scope and the display name come
            // from it.
            super(v.getFactory(), v.getElementHolder(), v, v._i, v.hasNoClassHolder(),
                    v.isNull());
            // the index shares the values of the original holder
            this._values = v._values;
            // Referring to v makes getNamedElement and the type names follow v.
            this._referenced = v;
            this.name = name;
            this.pv = pv;
        }

        /**
         * @return the value of the index
         */
        public IELParamValue resolveNamedElement() {
            return pv;
        }

        @Override
        public String getDisplayName(boolean debug) {
            return ((XValueHolder) _owner).getDisplayName(debug);
        }

        @Override
        public ELParamValueScope getValue(IHid hid, BitVectorContext tc, IHidEvaluationGuardian ctx) {
            // The index value is answered in the owner's scope; other names go through the normal
            // resolution.
            IELParamValue v = name.equals(XUtils.getHidName(hid)) ? pv : null;
            return v != null ? ELParamValueScope.create(v, _owner) : super.getValue(hid, tc, ctx);
        }

        @Override
        public ELParamValueScope resolveMember(String name1, IRfNamedElement element, boolean
                checkConstructors, boolean ctrlExpr, boolean forType, boolean evaluate,
                                               IHidEvaluationGuardian ctx) {
            final IELParamValue v = name.equals(name1) ? pv : null;
            return v != null ? ELParamValueScope.create(v, _owner) : super
                    .resolveMember(name1, element, checkConstructors, ctrlExpr, forType,
                            evaluate, ctx);
        }

        @Override
        public IELParamValue getValueDirectly(String name1) {
            IELParamValue v = name.equals(name1) ? pv : null;
            return v != null ? v : super.getValueDirectly(name1);
        }
    }
}
