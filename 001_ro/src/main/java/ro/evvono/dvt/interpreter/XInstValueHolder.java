/*
 * Holds the runtime values of one elaborated design instance and turns its connections into
 * drivers for the simulation. The constructor stores the instance's parameter values, rebuilding
 * unpacked array and struct values as nested holders. findConstructor then links the holder to its
 * enclosing instance holder, and name lookups fall back along that chain of enclosing holders.
 * resolvePortConnections, collectLocalAssigns and evalPortConnection wrap connections and assigns
 * in XEvalOverrideHidOperator objects and register them in the factory's index-keyed override
 * maps; assigns driven only by constants are queued as deferred actions. Nested classes cover
 * clocking blocks, modports, BBOX instances and wrappers that evaluate an operator or hid in a
 * chosen holder.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfPredefinedGate;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.SkippedHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.DVTUnpackedStruct;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Value holder for one ELInstance. Its own entries come from XValueHolder, child instance holders
 * sit in childHolders, and name scopes registered by clocking holders sit in nameScopes. Lookups
 * that miss here may continue in instanceHolder.
 */
public class XInstValueHolder extends XValueHolder {

    /**
     * Elaborated path of the instance, copied from the ELInstance. Its last segment is the key
     * under which findConstructor registers this holder in its parent, and it feeds the display
     * name and the parser paths used for reporting.
     */
    protected ElementPath path;
    /**
     * The elaborated instance this holder represents. Port connections and predefined-gate assigns
     * are read from its element, and hasInstanceFlag tests its isBlock flag.
     */
    protected ELInstance instance;
    /**
     * The enclosing instance holder, set by findConstructor
     */
    protected XInstValueHolder instanceHolder;

    /**
     * Builds the holder for the instance's element and seeds one entry per parameter value, in the
     * order entryIterator yields them. Unpacked array and struct numbers are rebuilt by
     * unpackParamValue into holders; any other value is stored unchanged.
     */
    public XInstValueHolder(XValueHolderFactory factory, IELParamValue parentValue, ELInstance instance) {
        super(factory, XNamedElement.fromInstance(instance), parentValue, null, true, false);

        this.instance = instance;
        this.path = instance.getPath();
        IRfNamedElement element = getNamedElement();

        ELParamValues paramValues = instance.getParamValues();
        // With no parameter values, the holder starts with no parameter entries.
        if (paramValues == null) return;

        Iterator<? extends Map.Entry<String, IELParamValue>> paramValuesIterator = paramValues.entryIterator();

        while (paramValuesIterator.hasNext()) {
            Map.Entry<String, IELParamValue> entry = paramValuesIterator.next();

            String key = entry.getKey();
            IELParamValue value = entry.getValue();

            DVTNumber number = value.getNumber();

            // ParamValueType entries are stored unchanged even when their number is unpacked, so
            // only plain values are rebuilt into holders.
            if (!(value instanceof ELParamValues.ParamValueType) && (number instanceof DVTUnpackedArray ||
                    number instanceof DVTUnpackedStruct)) {
                // The target is the local parameter element of the same name. If it is null,
                // unpackParamValue returns the value unchanged.
                IRfNamedElement targetElement = element.xGetLocalParameter(key);
                value = unpackParamValue(entry.getValue(), targetElement, this);
            }

            putValueDirectly(key, value);
        }
    }

    /**
     * Recursively rebuilds an unpacked array or struct number as a holder tree shaped by member.
     * It returns the value unchanged when member is null, when the number is neither an array nor
     * a struct, or when an exception is thrown. It returns null when struct member information
     * cannot be found, and otherwise the new array or struct holder.
     */
    private IELParamValue unpackParamValue(IELParamValue value, IRfNamedElement member, XValueHolder holder) {
        if (member == null) return value;

        int memberLine = member.getLine();
        // The guardian's line number is set to the member's declaration line so that messages
        // raised while computing the holders point at that declaration.
        _factory.getGuardian(false).setLineNumber(memberLine);

        try {
            DVTNumber number = value.getNumber();

            if (number instanceof DVTUnpackedArray) {
                // When recursing into array items, holder is the enclosing XArrayValueHolder, and
                // its initial value provides a fresh item holder. At the top level,
                // computeValue(member) builds the holder from the element.
                IELParamValue arrayValue = holder instanceof XArrayValueHolder ?
                        ((XArrayValueHolder) holder).getInitialValue() : holder.computeValue(member);

                // Existing items are cleared before pushing, so the result has exactly one item
                // per element. For example, a three-element unpacked number gives three pushBack
                // calls.
                DVTNumber[] values = ((DVTUnpackedArray) number).getElements();
                ((XArrayValueHolder) arrayValue).clearItems();

                for (int i = 0; i < values.length; i++) {
                    // Each element is unpacked against the array's item field, so nested arrays or
                    // structs are rebuilt item by item.
                    IRfFieldElement itemField = ((XArrayValueHolder) arrayValue).getItemField(null);

                    IELParamValue itemValue = unpackParamValue(ELParamValues.ParamValueNumber.ofNumber(values[i]),
                            itemField, (XArrayValueHolder) arrayValue);
                    ((XArrayValueHolder) arrayValue).pushBack(itemValue);
                }

                return arrayValue;
            } else if (number instanceof DVTUnpackedStruct) {
                // getValues supplies each member's number by name, while getMemberInfos supplies
                // the iteration order used below.
                Map<String, DVTNumber> itemValues = ((DVTUnpackedStruct) number).getValues();

                final IELParamValue structValue = holder.computeValue(member);

                Map<String, ?> itemOrderInMem = ((DVTUnpackedStruct) number).getMemberInfos();

                // Without member information the struct cannot be rebuilt, so an error is printed
                // and null is returned instead of the original value.
                if (itemOrderInMem == null) {
                    _factory.printError("Fail to get the unpacked struct parameter item values");
                    return null;
                }

                for (Map.Entry<String, ?> entry : itemOrderInMem.entrySet()) {
                    String itemName = entry.getKey();
                    // Each member name is resolved in the struct holder's element. A name with no
                    // match stops the rebuild and returns null.
                    IRfNamedElement structMember = structValue.getNamedElement().getLocalMember(null, itemName, null);

                    if (structMember == null) {
                        _factory.printError("Fail to get the unpacked struct item value '" + itemName + "'");
                        return null;
                    }

                    // Each member number is unpacked against its own member element, with the
                    // struct holder as the parent, and then stored directly under the member name.
                    IELParamValue itemValue = unpackParamValue(
                            ELParamValues.ParamValueNumber.ofNumber(itemValues.get(itemName)), structMember,
                            (XValueHolder) structValue);

                    structValue.putValueDirectly(itemName, itemValue);
                }

                return structValue;
            }
        } catch (Exception ex) {
            // Any exception, such as a cast failure on an unexpected holder shape, is logged, and
            // the original value is returned.
            DVTLogger.INSTANCE.logError(ex);
        }

        return value;
    }

    /**
     * An instance holder is its own instance holder. The enclosing one is reached through
     * instanceHolder or resolveThisValue.
     */
    @Override
    protected XInstValueHolder findInstanceHolder() {
        return this;
    }

    /**
     * For interface instances, the holder stores itself under "self", so a lookup of that name
     * yields the interface holder.
     */
    public void findStructHolder() {
        if (isInterface()) {
            putValueDirectly("self", this);
        }
    }

    /**
     * Links this holder to its enclosing instance holder and registers it in that holder's child
     * map under the last path segment. This makes the child reachable by name from the parent's
     * getValueDirectly and resolveMember. A null holder leaves this holder unlinked. A later child
     * with the same segment replaces the earlier map entry.
     */
    protected void findConstructor(XInstValueHolder holder) {
        this.instanceHolder = holder;

        if (holder != null) {
            holder.collectNumbers().put(path.lastSegment(), this);
        }
    }

    /**
     * Returns the enclosing instance holder set by findConstructor, or null for an unlinked
     * holder.
     */
    public XInstValueHolder resolveThisValue() {
        return this.instanceHolder;
    }

    /**
     * Returns this holder, like findInstanceHolder, rather than the enclosing one.
     */
    @Override
    public XInstValueHolder getInstanceHolder() {
        return this;
    }

    @Override
    public ELInstance getELInstance() {
        return instance;
    }

    /**
     * Creates the child holder map on first use. A LinkedHashMap keeps the insertion order, and
     * debuggerGetVariables numbers the children in that order.
     */
    public Map<String, XValueHolder> collectNumbers() {
        if (childHolders == null) {
            childHolders = new LinkedHashMap<>();
        }

        return childHolders;
    }

    /**
     * Looks the name up in this holder's values and child holders, then repeats the lookup in each
     * enclosing holder in turn. It returns null only after the outermost holder also misses.
     */
    @Override
    public IELParamValue getValueFromInstance(String name) {
        IELParamValue nameValue = getValueDirectly(name);
        if (nameValue != null) return nameValue;

        if (instanceHolder != null) return instanceHolder.getValueFromInstance(name);

        return null;
    }

    /**
     * Values stored on this holder win over a child instance holder registered under the same
     * name.
     */
    @Override
    public IELParamValue getValueDirectly(String name) {
        IELParamValue value = super.getValueDirectly(name);
        if (value != null) return value;

        if (childHolders != null) {
            XValueHolder childHolder = childHolders.get(name);
            if (childHolder != null) return childHolder;
        }

        return null;
    }

    /**
     * Resolves a hid in three steps: a stored value for a field element, then a design element
     * matched along the enclosing chain, then the superclass lookup.
     */
    @Override
    public ELParamValueScope getValue(IHid hid, IHidEvaluator sourceEvaluator, BitVectorContext context,
            boolean isLHS, IHidEvaluationGuardian guardian) {
        String name = XUtils.getHidName(hid);
        IRfNamedElement element = hid.getElement();

        // super.getValueDirectly is used so that child instance holders are not returned by this
        // step.
        IELParamValue nameValue = super.getValueDirectly(name);
        if (nameValue != null && element instanceof IRfFieldElement) {
            ELParamValueScope nameValueScope = ELParamValueScope.create(nameValue, this);
            // In assert evaluation the sampled value is read. In default-value sampling an
            // unwrapped copy is read, so the live value is not touched. If that yields null, the
            // live value is returned.
            if (guardian != null && (guardian.isEvalAssert() || guardian.isDefaultValueSampling())) {
                IELParamValue sampled = guardian.isEvalAssert() ? super.getSampledValue(name) :
                        ELUtils.unwrapValueCopy(nameValue);
                return sampled != null ? ELParamValueScope.create(sampled, this) : nameValueScope;
            }

            return nameValueScope;
        }

        // A top-level hid naming a design element resolves to the nearest holder, counting this
        // one, whose element is that design element. For example, a reference to the outermost
        // module from a nested block climbs through each enclosing holder until it matches.
        if (hid.getParentHid() == null && element instanceof IRfDesignElement) {
            XInstValueHolder lookupHolder = this;
            do {
                if (lookupHolder.getNamedElement() == element) return ELParamValueScope.of(lookupHolder);
            } while ((lookupHolder = lookupHolder.instanceHolder) != null);
        }

        return super.getValue(hid, sourceEvaluator, context, isLHS, guardian);
    }

    /**
     * Resolution order: a stored field value, then a child instance holder, then delegation to the
     * enclosing holder under the rules below, then the superclass.
     */
    @Override
    public ELParamValueScope resolveMember(String name, IRfNamedElement element, boolean processImports,
            boolean initializeHolders, boolean optimized, boolean evaluate, IHidEvaluationGuardian guardian) {
        IELParamValue nameValue = super.getValueDirectly(name);
        if (nameValue != null && element instanceof IRfFieldElement) {
            ELParamValueScope nameValueScope = ELParamValueScope.create(nameValue, this);
            if (guardian != null && (guardian.isEvalAssert() || guardian.isDefaultValueSampling())) {
                IELParamValue sampled = guardian.isEvalAssert() ? super.getSampledValue(name) :
                        ELUtils.unwrapValueCopy(nameValue);
                return sampled != null ? ELParamValueScope.create(sampled, this) : nameValueScope;
            }

            return nameValueScope;
        }

        if (childHolders != null) {
            XValueHolder childHolder = childHolders.get(name);
            if (childHolder != null) return ELParamValueScope.create(childHolder, this);
        }

        if (instanceHolder != null) {
            // Members declared directly in the enclosing holder's scope are resolved there.
            if (element != null && element.getEnclosingScope() == instanceHolder.getNamedElement()) {
                return instanceHolder.resolveMember(name, element, processImports, initializeHolders, optimized, evaluate,
                        guardian);
            }

            // The enclosing holder's own element resolves to that holder.
            if (element == instanceHolder.getNamedElement()) return ELParamValueScope.create(instanceHolder, this);

            // When the enclosing instance is a block, its genvars and parameters are resolved in
            // it, which makes them visible inside nested blocks.
            if (hasInstanceFlag(instanceHolder) && element instanceof IRfFieldElement &&
                    (((IRfFieldElement) element).isGenvar() || ((IRfFieldElement) element).isAnyParameter())) {
                return instanceHolder.resolveMember(name, element, processImports, initializeHolders, optimized, evaluate,
                        guardian);
            }

            // Instance and design elements, or any name looked up inside a block instance, go to
            // the enclosing holder when the factory finds no member of that name in this element.
            boolean isScopeLocal = element instanceof IRfInstanceElement ||
                    element instanceof IRfDesignElement || hasInstanceFlag(this);

            if (isScopeLocal && !_factory.hasMember(getNamedElement(), name)) {
                return instanceHolder.resolveMember(name, element, processImports, initializeHolders, optimized, evaluate,
                        guardian);
            }
        }

        return super.resolveMember(name, element, processImports, initializeHolders, optimized, evaluate, guardian);
    }

    /**
     * Returns the child holder registered under name, scoped with this holder as evaluator.
     * Returns null when there is no child map or no entry.
     */
    protected ELParamValueScope getChildHolder(String name) {
        if (childHolders == null) return null;

        XValueHolder child = childHolders.get(name);
        if (child != null) return ELParamValueScope.create(child, this);

        return null;
    }

    /**
     * True only for a non-null holder whose ELInstance exists and reports isBlock. The parameter
     * shadows the instanceHolder field.
     */
    private boolean hasInstanceFlag(XInstValueHolder instanceHolder) {
        return instanceHolder != null && instanceHolder.instance != null && instanceHolder.instance.isBlock();
    }

    @Override
    public ElementPath getElementPath() {
        return this.path;
    }

    /**
     * Adds the enclosing holder first, tagged PARENT, and then each child holder, numbering the
     * entries with a running index. For example, a parent and two children are numbered 0, 1 and
     * 2. When accessLocalsOnly is set, the method returns right after the parent. Without a
     * parent, it adds only the first child.
     */
    @Override
    public Map<DVTXVariableInfo, IELParamValue> debuggerGetVariables(boolean useDisplayName,
            boolean accessLocalsOnly) {
        Map<DVTXVariableInfo, IELParamValue> vars = super.debuggerGetVariables(useDisplayName, accessLocalsOnly);

        int idx = 0;

        if (instanceHolder != null) {
            vars.put(new DVTXVariableInfo(XUtils.prefixWithIndex(instanceHolder.path.lastSegment(), idx++),
                    DVTXVariableType.PARENT), instanceHolder);

            if (accessLocalsOnly) return vars;
        }

        if (childHolders != null && !childHolders.isEmpty()) {
            for (Map.Entry<String, XValueHolder> childEntry : childHolders.entrySet()) {
                vars.put(new DVTXVariableInfo(XUtils.prefixWithIndex(childEntry.getKey(), idx++),
                        DVTXVariableType.NO_TYPE), childEntry.getValue());

                if (accessLocalsOnly) break;
            }
        }

        return vars;
    }

    /**
     * True when the superclass reports variables or at least one child holder exists. The
     * enclosing holder alone does not count.
     */
    @Override
    public boolean debuggerHasVariables(boolean accessLocalsOnly) {
        if (!super.debuggerHasVariables(accessLocalsOnly) && (childHolders == null || childHolders.isEmpty())) {
            return false;
        }

        return true;
    }

    /**
     * Evaluates an initial value for each local field member that has no stored value yet. For
     * predefined gates, the members are the dummy ports of the instance element. Instances, type
     * parameters, parameters and non-field members are skipped.
     */
    public void hasForkJoinAncestor() {
        IRfNamedElement element = getNamedElement();

        Collection<? extends IRfNamedElement> localMembers;

        if (element instanceof IRfPredefinedGate) {
            localMembers = DesignUtils.getDummyPorts(instance.getElement(), true);
        } else {
            localMembers = element.xGetLocalMembers();
        }

        if (localMembers == null || localMembers.isEmpty()) return;

        for (IRfNamedElement member : localMembers) {
            if (member instanceof IRfInstanceElement) continue;

            if (member instanceof IRfFieldElement && ((IRfFieldElement) member).isTypeParameter()) continue;

            if (member instanceof IRfFieldElement && ((IRfFieldElement) member).isParameter()) continue;

            if (!(member instanceof IRfFieldElement)) continue;

            // Names that already have a value, such as parameters seeded by the constructor, are
            // not evaluated again.
            if (getValueDirectly(member.getName()) != null) continue;

            // The simulator location is moved to the member first, so that evaluation messages
            // refer to its declaration.
            XUtils.setSimLocation(_factory.simulator, member);

            IELParamValue structValue = XUtils.getScopeValue(evaluateElement(member));

            // Struct and union holders also get their nested variables initialized, in
            // non-constructor mode.
            if (structValue instanceof XValueHolder &&
                    XUtils.isStructOrUnionScope((IRfScopeElement) structValue.getNamedElement())) {
                ((XValueHolder) structValue).initVariables(false);
            }
        }
    }

    /**
     * Select operator built on the fly to pick one index or a range from a value, used to connect
     * one slice of a signal to one instance of an array of instances. A negative bound means a
     * single index: left < 0 selects [right], right < 0 selects [left], and two non-negative
     * bounds select [left:right]. For example, (sig, 5, -1) prints as sig[5] and counts as an
     * expression or bit select.
     */
    public static class XSelectOperator extends HidOperator {

        private static final long serialVersionUID = 1L;

        private int left;
        private int right;

        /**
         * The operator has empty text, -1 offsets and no qualifiers, since it has no position in
         * source text.
         */
        public XSelectOperator(IHidObject lhValue, int left, int right) {
            super(IHidOperatorConstants.OperatorType.ARRAY_OF_INSTANCES_PORT_CONNECTION_SELECT.id,
                    IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "", -1, -1, -1, -1, 0L);
            setLHValue(lhValue);

            this.left = left;
            this.right = right;
        }

        /**
         * A range select requires both bounds to be non-negative. isExprOrBitSelect is its exact
         * complement.
         */
        @Override
        public boolean isRangeOrPartSelect() {
            if (left >= 0 && right >= 0) {
                return true;
            }

            return false;
        }

        @Override
        public boolean isExprOrBitSelect() {
            if (left >= 0 && right >= 0) {
                return false;
            }

            return true;
        }

        @Override
        public String toString() {
            if (left < 0) return DVTStringUtil.concat(getLHValue().toString(), "[", right, "]");

            if (right < 0) return DVTStringUtil.concat(getLHValue().toString(), "[", left, "]");

            return DVTStringUtil.concat(getLHValue().toString(), "[", left, ":", right, "]");
        }

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return right;
        }

        /**
         * Turns the int bounds into index values for an XComputedSelect. For example, (-1, 3)
         * gives the single value 3, and (7, 4) gives 7 then 4. The select is then wrapped in an
         * XSelectProxy over lhValue.
         */
        private XSelectProxy makeSelectProxy(int left, int right, IELParamValue lhValue, BitVectorContext context,
                IHidEvaluationGuardian guardian) {
            XComputedSelect indexEvaluator;
            IELParamValue[] indexExprValues;

            if (left < 0) {
                indexExprValues = new IELParamValue[1];
                // Each bound is carried as a VlogBitVector created with bounds 31 and 0 and
                // holding the int value.
                indexExprValues[0] = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31,
                        0, BigInteger.valueOf(right)));
            } else if (right < 0) {
                indexExprValues = new IELParamValue[1];
                indexExprValues[0] = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31,
                        0, BigInteger.valueOf(left)));
            } else {
                indexExprValues = new IELParamValue[2];
                indexExprValues[0] = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31,
                        0, BigInteger.valueOf(left)));
                indexExprValues[1] = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31,
                        0, BigInteger.valueOf(right)));
            }

            indexEvaluator = new XComputedSelect(this, indexExprValues);

            return new XSelectProxy(lhValue, indexEvaluator, context, guardian);
        }

        /**
         * Evaluates the selected operand for size only. A skipped operator throws, and an empty
         * operand yields EMPTY. The select is applied with the size flag set to true, unlike
         * evaluate.
         */
        @Override
        public ELParamValueScope evaluateForSize(IHidEvaluator sourceEvaluator, IRfNamedElement contextElement,
                IHidEvaluationGuardian guardian) {
            if (guardian.shouldSkip(this)) {
                throw new SkippedHidObjectEvaluationException(this);
            }

            // The operand is evaluated with a guardian copy, so guardian state changed there does
            // not reach the caller's guardian.
            ELParamValueScope arrayScope = ELUtils.evaluateHidObjectForSize(getLHValue(), sourceEvaluator,
                    contextElement, guardian.copy());

            IELParamValue array = XUtils.getScopeValue(arrayScope);
            IELParamValue evaluator = (IELParamValue) XUtils.getScopeEvaluator(arrayScope);

            if (ELUtils.isEmptyParamValue(array)) return ELParamValueScope.EMPTY;

            IELParamValue arrayHolder = XValueHolderFactory.applySelect(array,
                    makeSelectProxy(left, right, array, BitVectorContext.forElement(contextElement, false), guardian),
                    true, false, LanguageKind.VLOG);

            return ELParamValueScope.create(arrayHolder, evaluator);
        }

        /**
         * Evaluates the operand in a context built from the caller's scope element, or from null
         * when no context is given, then applies this select to the result. A null operand throws
         * an unknown-evaluation exception, while an empty one yields EMPTY.
         */
        @Override
        public ELParamValueScope evaluate(IHidEvaluator sourceEvaluator, BitVectorContext context,
                IHidEvaluationGuardian guardian) {
            if (guardian.shouldSkip(this)) {
                throw new SkippedHidObjectEvaluationException(this);
            }

            IRfNamedElement contextElement = context == null ? null : context.getScopeElement();
            ELParamValueScope arrayScope = ELUtils.evaluateHidObject(getLHValue(), sourceEvaluator, BitVectorContext
                    .forElement(contextElement, false), guardian.copy());

            IELParamValue array = XUtils.getScopeValue(arrayScope);
            IHidEvaluator evaluator = XUtils.getScopeEvaluator(arrayScope);

            if (array == null) {
                throw new UnknownHidObjectEvaluationException(this);
            }

            if (ELUtils.isEmptyParamValue(array)) return ELParamValueScope.EMPTY;

            IELParamValue arrayHolder = XValueHolderFactory.applySelect(array,
                    makeSelectProxy(left, right, array, context, guardian), false, false, LanguageKind.VLOG);

            return ELParamValueScope.create(arrayHolder, evaluator);
        }

        /**
         * A generated operator has no source position, so the offset and usage index report -1,
         * and no language kind is reported.
         */
        @Override
        public int getVirtualOffset() {
            return -1;
        }

        @Override
        public int getUsageIndex() {
            return -1;
        }

        @Override
        public LanguageKind getLanguageKind() {
            return null;
        }

        /**
         * Builds a two-value select from left and right even when one bound is negative, unlike
         * makeSelectProxy. The XComputedSelect is created over an implicit made from the left
         * bound's text and returned as the container.
         */
        public ListContainer<XComputedSelect> getComputedSelects() {
            IELParamValue[] indexExprValues = new IELParamValue[2];
            indexExprValues[0] = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0,
                    BigInteger.valueOf(left)));
            indexExprValues[1] = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0,
                    BigInteger.valueOf(right)));

            return new XComputedSelect(HidUtils.makeStandInImplicit(Integer.toString(left), 0), indexExprValues);
        }

    }

    /**
     * Resolves only interface-port connections. Those copy holder contents instead of registering
     * drivers, so the throwaway deferred list is never appended to.
     */
    public void isRootNamed() {
        resolvePortConnections(new ArrayList<>(), true);
    }

    /**
     * Resolves the non-interface port connections. Deferred registrations for constant-driven
     * inputs are appended to the caller's list.
     */
    public void gatherNumbers(List<Runnable> deferredActions) {
        resolvePortConnections(deferredActions, false);
    }

    /**
     * Spreads inout coercion from this instance's ports to the ports named in their connection
     * expressions. For each connected non-interface port that is marked coerce-inout and has a
     * net-driven connection, every input or output port referenced in the expression is marked
     * coerce-inout as well. resolvePortConnections reads the same flag, so marks set here only
     * affect connections resolved afterwards.
     */
    public void coerceInoutPorts() {
        IRfNamedElement element = getNamedElement();
        IRfInstanceElement instanceElement = instance.getElement();

        List<IHidOperator> operators = instanceElement.xGetPortConnections((IRfDesignElement) element);

        // Interfaces compute their own coerce-inout marks before the connections are scanned.
        if (isInterface()) ((IRfInterface) element).xComputeCoerceInout();

        for (IHidOperator operator : operators) {
            IHidObject rhValue = operator.getFirstRHValue();

            if (XUtils.isUnconnected(rhValue)) continue;

            IHid lhHid = (IHid) operator.getLHValue();

            if (XUtils.isInterfacePortHid(lhHid)) continue;

            IRfNamedElement lhElement = lhHid.getElement();

            boolean shouldCoerce = lhElement instanceof IRfPortElement &&
                    ((IRfPortElement) lhElement).isCoerceInout() && XUtils.isNetDriven(rhValue);

            if (shouldCoerce) {
                for (IHid hid : HidUtils.flattenToHids(rhValue, HidFlatteningOption.IMPLICITS_EXCLUDED)) {
                    if (hid.getElement() instanceof IRfPortElement && (((IRfPortElement) hid.getElement()).isInput() ||
                            ((IRfPortElement) hid.getElement()).isOutput())) {
                        ((IRfPortElement) hid.getElement()).setCoerceInout();
                    }
                }
            }
        }
    }

    /**
     * Turns each connected port of this instance into driver operators. The port side is evaluated
     * in this holder, and the connected expression in the enclosing holder. forInterfaces selects
     * whether interface ports or all other ports are handled. Interface ports copy the connected
     * holder's contents. Other ports register their drivers in the factory's override maps, keyed
     * by value index.
     */
    private void resolvePortConnections(List<Runnable> deferredActions, boolean forInterfaces) {
        IRfNamedElement element = getNamedElement();
        IRfInstanceElement instanceElement = instance.getElement();

        List<IHidOperator> operators = instanceElement.xGetPortConnections((IRfDesignElement) element);

        // The declaration path is derived from "@" plus the instance path and becomes the parser
        // path of every driver built here.
        ParserPath declPath = XUtils.getDeclarationPath(instanceElement, new ParserPath("@" + path.toString()));

        boolean isArrayOfInst = instanceElement.isArray();
        int arraySliceIndex = -1;
        int arraySlices = -1;
        boolean ascRange = false;

        // For one element of an array of instances, the index comes from the last path segment.
        // For example, for name "u" and segment "u[3]", the substring from 2 to 3 gives "3".
        if (isArrayOfInst) {
            String lastSeg = path.lastSegment();
            String arrayOffsetStr = lastSeg.substring(instanceElement.getName().length() + 1,
                    lastSeg.length() - 1);

            // A segment such as "u[1][2]" yields "1][2", so multi-dimensional arrays stop here
            // with an error and no connection of this holder is resolved.
            if (arrayOffsetStr.contains("][")) {
                _factory.printError("Multiple-dimensional arrays of instances are not supported");
                return;
            }

            // For range {7, 0} and index 3: low is 0, the slice index is 3, there are 8 slices and
            // ascRange is false. For {0, 7}, ascRange is true.
            int[] range = instanceElement.xGetUnpackedIndexes(this, _factory.getGuardian(true));
            int low = Math.min(range[0], range[1]);
            arraySliceIndex = Integer.parseInt(arrayOffsetStr) - low;
            arraySlices = Math.abs(range[0] - range[1]) + 1;
            ascRange = range[1] >= range[0];
        }

        for (IHidOperator operator : operators) {
            IHidObject rhValue = operator.getFirstRHValue();

            if (XUtils.isUnconnected(rhValue)) continue;

            IHid lhHid = (IHid) operator.getLHValue();
            String lhPortName = XUtils.getHidName(lhHid);
            boolean hasInterfacePort = XUtils.isInterfacePortHid(lhHid);

            // Each call handles one kind of port, so isRootNamed and gatherNumbers together cover
            // every connection once.
            if (forInterfaces && !hasInterfacePort) continue;
            if (!forInterfaces && hasInterfacePort) continue;

            IRfNamedElement lhElement = lhHid.getElement();

            // A coerced port is treated only as inout. Its input and output flags are forced to
            // false, and the coercion is reported against the instance declaration.
            boolean coercePort = lhElement instanceof IRfPortElement &&
                    ((IRfPortElement) lhElement).isCoerceInout() && XUtils.isNetDriven(rhValue);
            boolean isInput = !coercePort && XUtils.isInputDriver(lhHid, rhValue);
            boolean isOutput = !coercePort && XUtils.isOutputDriver(lhHid, rhValue);
            boolean isInout = coercePort || XUtils.isInoutDriver(lhHid, rhValue);

            if (coercePort) {
                _factory.reportAtWithId("Coerced port '" + lhElement.getNameAndEnclosing() +
                        "' to inout when resolving instance '" + instance.getPath() + "'",
                        instanceElement.getDeclaration(), operator.getLine());
            }

            // Two shallow copies share one replacement LHS. selfDriver carries the input
            // direction, and portDriver later gets the inout qualifier for the output direction.
            HidOperator selfDriver = operator.shallowCopy();
            HidOperator portDriver = operator.shallowCopy();

            // The replacement evaluates the port hid in this holder, while the operators built
            // below evaluate in the enclosing holder.
            Hid replacement = new XEvalOverrideHid(this, (Hid) lhHid);

            XEvalOverrideHidOperator inputDriver;
            XEvalOverrideHidOperator outputDriver;

            selfDriver.setLHValue(replacement);
            portDriver.setLHValue(replacement);

            // The factory's parser path and line are set before any evaluation, so messages point
            // at the connection in the instantiation.
            _factory.setParserPath(declPath);
            _factory.setLine(operator.getLine());

            IHidEvaluationGuardian guardian = _factory.getGuardian(false);

            // For arrays of instances, both sides are first evaluated to compare widths. The RHS
            // is evaluated in the enclosing holder and the port in this holder.
            if (isArrayOfInst && rhValue != null) {
                try {
                    ELParamValueScope rhScope = ELUtils.evaluateHidObject(rhValue, instanceHolder,
                            (BitVectorContext) null, guardian.copy());

                    IELParamValue rhHolder = XUtils.getScopeValue(rhScope);

                    if (ELUtils.isEmptyParamValue(rhHolder)) {
                        guardian.logError("Fail to evaluate signal '" + rhValue + "' size in port connection!");
                        continue;
                    }

                    ELParamValueScope lhScope = ELUtils.evaluateHidObject(lhHid, this, (BitVectorContext) null,
                            guardian.copy());

                    IELParamValue lhHolder = XUtils.getScopeValue(lhScope);

                    if (ELUtils.isEmptyParamValue(lhHolder)) {
                        guardian.logError("Fail to evaluate port '" + lhHid + "' size in port connection!");
                        continue;
                    }

                    int lhSize = lhHolder.getWidth();

                    int size = rhHolder.getWidth();

                    // connect only this instance's slice of the signal
                    if (arraySlices > 0 && size == arraySlices * lhSize) {
                        if (rhHolder instanceof XArrayValueHolder) {
                            XArrayValueHolder arrayHolder = (XArrayValueHolder) rhHolder;

                            // The slice is counted from the other end when the instance range and
                            // the array range run in opposite directions. With 8 slices and index
                            // 3, that gives 8 - 3 - 1 = 4. The array's index offset is then added
                            // to get the element index.
                            int offset = ascRange ^ arrayHolder.isAscendingRange() ?
                                    arraySlices - arraySliceIndex - 1 : arraySliceIndex;

                            int rhOffset = arrayHolder.getIndexOffset();

                            XSelectOperator newRHOperator = new XSelectOperator(rhValue, offset + rhOffset, -1);

                            selfDriver.setRHValues(newRHOperator);
                            portDriver.setRHValues(newRHOperator);
                        } else {
                            // For a packed vector, the slice bounds are the port's bounds shifted
                            // by offset times the port width. For example, a 4-bit port [3:0] at
                            // offset 2 gives [11:8].
                            DVTNumber lhNumber = lhHolder.getNumber();
                            int[] rhDims = rhHolder.getNumber().getDimensions();

                            // descRange is true when the RHS's first dimension value is less than
                            // its second. It decides both the offset direction and the bound swap
                            // below.
                            boolean descRange = rhDims != null && rhDims[0] < rhDims[1];

                            int offset = ascRange ^ descRange ? arraySlices - arraySliceIndex - 1 : arraySliceIndex;

                            int selectLeft = offset * lhSize + ((VlogBitVector) lhNumber).getLeft();
                            int selectRight = offset * lhSize + ((VlogBitVector) lhNumber).getRight();

                            // An RHS that already ends in a select is rewritten as a new select on
                            // its base. A "+:" part select and a "-:" part select keep their form,
                            // and any other select is rebased on its lower bound.
                            if (rhValue instanceof HidAccess && ((HidAccess) rhValue).getSelectsContainer() != null) {
                                IHidObject lastElem = XUtils.lastContainerElement(
                                        ((HidAccess) rhValue).getSelectsContainer());
                                HidAccess newRHOperator;

                                if (lastElem instanceof HidOperator && ((HidOperator) lastElem).isPlusIndexPartSelect()) {
                                    IHidObject spliceHid = ((HidOperator) lastElem).getLHValue();
                                    newRHOperator = _factory.createSelectAccess(spliceHid, lhSize, offset, true,
                                            ((HidAccess) rhValue).getLanguageKind());
                                } else if (lastElem instanceof HidOperator
                                        && ((HidOperator) lastElem).isMinusIndexPartSelect()) {
                                    // For a "-:" part select, the offset is mirrored again. With 8
                                    // slices, offset 2 becomes 8 - 2 - 1 = 5.
                                    offset = arraySlices - offset - 1;

                                    IHidObject spliceHid = ((HidOperator) lastElem).getLHValue();
                                    newRHOperator = _factory.createSelectAccess(spliceHid, lhSize, offset, false,
                                            ((HidAccess) rhValue).getLanguageKind());
                                } else {
                                    // The existing select is evaluated in this holder to get its
                                    // bounds, and its lower bound becomes the base of the indexed
                                    // select.
                                    int[] selectRange = XValueHolderFactory.computeSelect(lastElem,
                                            this, guardian, false, null, null).getBounds(true);
                                    int selectLow = Math.min(selectRange[0], selectRange[1]);
                                    newRHOperator = _factory.createIndexedSelectAccess(selectLow, lhSize, offset, true,
                                            ((HidAccess) rhValue).getLanguageKind());
                                }

                                // The new select access is reattached to the original access's
                                // parent hid, so it selects within the same base name.
                                newRHOperator.setParentHid(((HidAccess) rhValue).getParentHid());

                                selfDriver.setRHValues(newRHOperator);
                                portDriver.setRHValues(newRHOperator);
                            } else {
                                // An output or inout connected to a concatenation is reported, but
                                // the slice connection is still built.
                                if ((isOutput || isInout) && rhValue instanceof IHidOperator &&
                                        ((IHidOperator) rhValue).isVLOGConcatenation(true)) {
                                    guardian.logError("Array of instances output ports connected to a concatenation " +
                                            "is unsupported");
                                }

                                // The bounds are swapped when descRange is true. For example,
                                // [11:8] becomes [8:11].
                                if (descRange) {
                                    int temp = selectLeft;
                                    selectLeft = selectRight;
                                    selectRight = temp;
                                }

                                // For an access, the select is applied to its parent hid instead
                                // of the access itself.
                                IHidObject newRHValue = rhValue instanceof HidAccess ? ((HidAccess) rhValue)
                                        .getParentHid() : rhValue;

                                XSelectOperator newRHOperator = new XSelectOperator(newRHValue, selectLeft,
                                        selectRight);

                                selfDriver.setRHValues(newRHOperator);
                                portDriver.setRHValues(newRHOperator);
                            }
                        }
                    }
                } catch (IELParamValue.BBoxEvaluationException bboxEEx) {
                    // bbox present, ignore
                    continue;
                }
            }

            // This is the sliced RHS when a slice was built above, and otherwise the original
            // connection expression.
            IHidObject selectedRHValue = selfDriver.getFirstRHValue();

            // An inout gets separate input and output operators, the output one qualified as an
            // LHS inout driver. Other directions share one operator. Both evaluate in the
            // enclosing holder.
            if (isInout) {
                inputDriver = new XEvalOverrideHidOperator(instanceHolder, selfDriver, declPath);
                portDriver.addQualifier(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER);
                outputDriver = new XEvalOverrideHidOperator(instanceHolder, portDriver, declPath);
            } else {
                inputDriver = new XEvalOverrideHidOperator(instanceHolder, selfDriver, declPath);
                outputDriver = inputDriver;
            }

            // The port itself is evaluated in this holder. If it cannot be evaluated, the whole
            // connection is skipped.
            ELParamValueScope lhScope = ELUtils.evaluateHidObject(lhHid, this, (BitVectorContext) null,
                    guardian.copy());

            IELParamValue lhHolder = XUtils.getScopeValue(lhScope);

            if (ELUtils.isEmptyParamValue(lhHolder)) {
                guardian.logError("Port connection LHS (" + lhPortName + ") evaluation fail!");
                continue;
            }

            // An interface port takes a copy of the connected interface holder's contents, and no
            // drivers are registered for it.
            if (hasInterfacePort) {
                try {
                    ELParamValueScope rhScope = ELUtils.evaluateHidObject(selectedRHValue, instanceHolder,
                            (BitVectorContext) null, guardian.copy());

                    IELParamValue rhHolder = XUtils.getScopeValue(rhScope);

                    if (ELUtils.isEmptyParamValue(rhHolder)) {
                        guardian.logError("Interface port connection RHS (" + selectedRHValue + ") evaluation fail");
                        continue;
                    }

                    copyValue(lhHolder, rhHolder);
                } catch (IELParamValue.BBoxEvaluationException bboxEEx) {
                    // bbox present, ignore
                    continue;
                }
            } else {
                // The unwrapped port value is what the factory indexes, so every map key below
                // refers to these value objects.
                IELParamValue lhValue = XUtils.unwrapValue(lhHolder, true);

                // Outputs and inouts register the output operator under the port value's index.
                if (isOutput || isInout) {
                    int lhIndex = _factory.getIndex(lhValue, true);
                    XUtils.putIntoSetMap(lhIndex, outputDriver, _factory.getOverridesByIndex());
                }

                // literalOnly stays true only when the connection references no hid. Every
                // direction clears it, even though only inputs and inouts register per-hid
                // drivers.
                boolean literalOnly = true;

                for (IHid referencedHid : XUtils.collectReferencedHids(selfDriver,
                        XUtils.implicitAndConstantFlattening, this, guardian)) {
                    try {
                        if (!HidUtils.isHid(referencedHid)) continue;

                        literalOnly = false;

                        if (!isInput && !isInout) continue;

                        ELParamValueScope rhScope = ELUtils.evaluateHidObject(referencedHid, instanceHolder,
                                (BitVectorContext) null, guardian.copy());

                        IELParamValue rhHolder = XUtils.getScopeValue(rhScope);

                        if (ELUtils.isEmptyParamValue(rhHolder)) {
                            guardian.logError("Port connection RHS (" + XUtils.getHidName(referencedHid)
                                    + ") evaluation fail");
                            continue;
                        }

                        // References that resolve to instance holders, such as interface
                        // instances, register no driver.
                        if (rhHolder instanceof XInstValueHolder) continue;

                        IELParamValue connectedValue = XUtils.unwrapValue(rhHolder, true);
                        int rhIndex = _factory.getIndex(connectedValue, true);

                        // reuse value from number store if possible
                        boolean mainOperator = referencedHid == selectedRHValue;

                        // Sharing applies only when optimization is enabled, the port is a pure
                        // input, this reference is the whole connected expression, both values are
                        // plain numbers, and the connected value is not certain.
                        if (!_factory.isOptimizationDisabled() && isInput && mainOperator && lhValue instanceof
                                ELParamValues.ParamValueNumber && connectedValue instanceof ELParamValues.ParamValueNumber
                                && !connectedValue.isCertain(true)) {
                            ELParamValues.ParamValueNumber cachedRHValue = _factory.getNumber(rhIndex);
                            if (cachedRHValue != null) {
                                // A cached number is reused only when getIndex(lhValue, false) is
                                // negative and both numbers match. The port then holds the cached
                                // number object itself, and no driver is registered for this
                                // connection.
                                int lhIndex = _factory.getIndex(lhValue, false);

                                if (lhIndex < 0 && XUtils.sameNumber((ELParamValues.ParamValueNumber) lhValue,
                                        cachedRHValue)) {
                                    putValueDirectly(lhPortName, cachedRHValue);
                                    XUtils.countHit("port shared");
                                    _factory.addSharedPortReference(lhPortName, cachedRHValue, this);
                                } else {
                                    // push operator onto driver operator list
                                    XUtils.putIntoSetMap(rhIndex, inputDriver, _factory.getOverridesByIndex());
                                }
                            } else {
                                // On the first connection to this RHS index, the port's number is
                                // cached for later ports, and the driver and shared reference are
                                // recorded.
                                _factory.putNumber(rhIndex, (ELParamValues.ParamValueNumber) lhValue);

                                // push operator onto driver operator list
                                XUtils.putIntoSetMap(rhIndex, inputDriver, _factory.getOverridesByIndex());
                                _factory.addSharedPortReference(lhPortName, (ELParamValues.ParamValueNumber) lhValue, this);
                            }
                        } else {
                            XUtils.putIntoSetMap(rhIndex, inputDriver, _factory.getOverridesByIndex());
                        }
                    } catch (IELParamValue.BBoxEvaluationException bboxEEx) {
                        // bbox present, ignore
                        continue;
                    }
                }

                // A connection driven only by constants is qualified as such and marked pending
                // under the port's index. Its registration in the override map waits until the
                // caller runs the deferred actions.
                if (literalOnly && (isInput || isInout)) {
                    inputDriver.operator.addQualifier(HidOperatorQualifier.IS_DRIVEN_BY_CONSTANT.value());

                    int lhIndex = _factory.getIndex(lhValue, true);
                    _factory.addPendingOverride(lhIndex, inputDriver);

                    deferredActions.add(() -> {
                        XUtils.putIntoSetMap(lhIndex, inputDriver, _factory.getOverridesByIndex());
                    });
                }

                // push operator onto load operator list
                if (isOutput || isInout) {
                    List<IHidObject> rhTargets = XUtils.flattenObjects(selectedRHValue);
                    _factory.registerDrivers(this.instanceHolder, rhTargets, outputDriver);

                    driveOperatorTargets(guardian, outputDriver, rhTargets);
                }

                // Inputs and inouts drive the port itself, wrapped again so that it is evaluated
                // in this holder.
                if (isInput || isInout) {
                    IHidObject rhHid = new XEvalOverrideHid(this, (Hid) lhHid);
                    List<IHidObject> rhTargets = Collections.singletonList(rhHid);
                    _factory.registerDrivers(this, rhTargets, inputDriver);

                    driveOperatorTargets(guardian, inputDriver, rhTargets);
                }
            }
        }
    }

    /**
     * Copies holder contents from the connected value into the port value. Arrays are copied item
     * by item with each side's index offset. For example, with size 2, port offset 0 and connected
     * offset 4, items 0 and 1 receive items 4 and 5. Anything else uses assignFrom, and any
     * exception is logged, ending the copy at that level.
     */
    private void copyValue(IELParamValue lhHolder, IELParamValue rhHolder) {
        try {
            if (lhHolder instanceof XArrayValueHolder) {
                int size = ((XArrayValueHolder) lhHolder).getSize();
                for (int i = 0; i < size; i++) {
                    int lhOffset = ((XArrayValueHolder) lhHolder).getIndexOffset();
                    int rhOffset = ((XArrayValueHolder) rhHolder).getIndexOffset();
                    copyValue(((XArrayValueHolder) lhHolder).getItem(i + lhOffset),
                            ((XArrayValueHolder) rhHolder).getItem(i + rhOffset));
                }
            } else {
                ((XValueHolder) lhHolder).assignFrom(rhHolder, true);
            }

        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Hid visitor that sorts a scope's complete operators into assigns, for declaration and
     * continuous assigns, and portAssigns, for visible port expressions. Drive-strength and
     * delay-control operators are remembered and wrap the following assign that asks for them.
     * processOperator returns true in every case.
     */
    private static class XLocalAssignsVisitor implements IHidVisitor {

        private List<IHidOperator> assigns;
        private List<IHidOperator> portAssigns;

        private IRfNamedElement scopeElement;
        private IHidEvaluationGuardian guardian;

        /**
         * Operators remembered from earlier visits. setHolder clears them, and they are also
         * cleared when an assign does not use them.
         */
        private HidOperator controlOperator;
        private HidOperator strengthOperator;
        private boolean declarationsOnly;

        public XLocalAssignsVisitor(List<IHidOperator> assigns, List<IHidOperator> portAssigns,
                IRfNamedElement scopeElement, boolean declarationsOnly, IHidEvaluationGuardian guardian) {
            this.assigns = assigns;
            this.portAssigns = portAssigns;

            this.scopeElement = scopeElement;
            this.declarationsOnly = declarationsOnly;

            this.guardian = guardian;
        }

        public boolean processOperator(HidOperator operator) {
            // Incomplete operators are ignored.
            if (!operator.isComplete()) return true;

            // Strength and delay operators are not collected themselves. They only wrap later
            // assigns.
            if (operator.isDriveStrength()) {
                strengthOperator = operator;
                return true;
            }

            if (operator.isVlogDelayControlStatement()) {
                controlOperator = operator;
                return true;
            }

            boolean isDeclarationAssign = operator.hasQualifier(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER)
                    || operator.hasQualifier(HidQualifierCache.IS_DECLARATION_EXPRESSION_QUALIFIER);

            if (isDeclarationAssign) {
                // declaration assign
                if (HidUtils.isHidImplicit(operator.getLHValue())) {
                    operator = operator.shallowCopy();
                    operator.setLHValue(((HidImplicit) operator.getLHValue()).xToHid(scopeElement,
                            operator.getOccurrence()));
                }

                if (!HidUtils.isHid(operator.getLHValue())) {
                    guardian.logError("Fail to evaluate declaration assign (id: 0002)");
                }

                IRfNamedElement lhElement = ((Hid) operator.getLHValue()).getElement();

                if (lhElement == null) {
                    guardian.logError("Fail to evaluate declaration assign (id: 0003)");
                }

                // Declaration assigns to parameters, genvars and constant-kind fields are not
                // collected.
                if (lhElement instanceof IRfFieldElement && (((IRfFieldElement) lhElement).isAnyParameter() ||
                        ((IRfFieldElement) lhElement).isGenvar() || ELUtils.isConstantFieldKind(lhElement))) {
                    return true;
                }

                boolean isWithControl = operator.hasQualifier(HidQualifierCache.IS_WITH_CONTROL_QUALIFIER);

                // The delay wraps this assign only when the assign carries the with-control
                // qualifier. Otherwise the remembered delay is dropped. After a use it stays
                // remembered, so later flagged assigns get the same delay.
                if (isWithControl && controlOperator != null) {
                    operator = HidEvalCenter.INSTANCE.createDelayedContinuousAssign(controlOperator,
                            operator, operator.getOccurrence());
                } else {
                    controlOperator = null;
                }

                boolean isWithDriveStrength = operator.hasQualifier(HidQualifierCache
                        .IS_WITH_DRIVE_STRENGTH_QUALIFIER);

                if (isWithDriveStrength && strengthOperator != null) {
                    operator = HidEvalCenter.INSTANCE.createDriveStrengthContinuousAssign(strengthOperator,
                            operator, operator.getOccurrence());
                } else {
                    strengthOperator = null;
                }

                assigns.add(operator);
            } else {
                // With declarationsOnly, only declaration assigns are collected.
                if (declarationsOnly) return true;

                if (operator.hasQualifier(HidQualifierCache.IS_CONTINUOUS_ASSIGN_QUALIFIER)) {
                    boolean isWithControl = operator.hasQualifier(HidQualifierCache.IS_WITH_CONTROL_QUALIFIER);
                    if (isWithControl && controlOperator != null) {
                        operator = HidEvalCenter.INSTANCE.createDelayedContinuousAssign(controlOperator, operator,
                                operator.getOccurrence());
                    } else {
                        controlOperator = null;
                    }

                    boolean isWithDriveStrength = operator.hasQualifier(HidQualifierCache
                            .IS_WITH_DRIVE_STRENGTH_QUALIFIER);

                    if (isWithDriveStrength && strengthOperator != null) {
                        operator = HidEvalCenter.INSTANCE.createDriveStrengthContinuousAssign(strengthOperator,
                                operator, operator.getOccurrence());
                    } else {
                        strengthOperator = null;
                    }

                    assigns.add(operator);
                }

                // The port-expression test is independent of the continuous-assign test, so an
                // operator with both qualifiers lands in both lists.
                if (operator.hasQualifier(HidQualifierCache.IS_PORT_EXPRESSION_QUALIFIER) &&
                        !operator.hasQualifier(HidQualifierCache.IS_HIDDEN_QUALIFIER)) {
                    portAssigns.add(operator);
                }
            }

            return true;
        }

        /**
         * A new holder resets the remembered operators, so a delay or strength does not carry over
         * between holders.
         */
        @Override
        public void setHolder(IHidHolder holder) {
            controlOperator = null;
            strengthOperator = null;
        }

        @Override
        public Class<HidOperator> getType() {
            return HidOperator.class;
        }

        /**
         * Encrypted holders are visited too.
         */
        @Override
        public boolean enterEncryptedHolder() {
            return true;
        }

        /**
         * getType restricts visits to HidOperator, so the cast holds.
         */
        @Override
        public boolean visit(IHidObject hid) {
            return processOperator((HidOperator) hid);
        }

    }

    /**
     * Collects this scope's assigns and port expressions and registers their drivers. Predefined
     * gates get their assigns from the gate's port connections and have no port assigns. Other
     * elements are scanned by XLocalAssignsVisitor, plus clocking equation assigns for design
     * elements. Assigns are evaluated first, then port assigns.
     */
    public void collectLocalAssigns(List<Runnable> deferredActions, boolean declarationsOnly) {
        IRfNamedElement element = getNamedElement();

        IHidEvaluationGuardian guardian = _factory.getGuardian(false);

        List<IHidOperator> assigns;
        List<IHidOperator> portAssigns;

        // This local parser path shadows the ElementPath field path.
        ParserPath path;

        if (element.isPredefined()) {
            // With declarationsOnly, a predefined gate contributes no assigns.
            if (declarationsOnly) {
                assigns = Collections.emptyList();
            } else {
                IRfInstanceElement instanceElement = instance.getElement();
                assigns = element.xGetPredefGateAssignOperators(XUtils.findDriveStrengthOperator(instanceElement),
                        XUtils.findFirstOperator(instanceElement),
                        instanceElement.xGetPortConnections((IRfDesignElement) element),
                        HidOperatorOccurrence.DUMMY_OCCURRENCE, guardian);
            }
            portAssigns = null;
            path = new ParserPath("<predefined gate>");
        } else {
            assigns = new ArrayList<>();
            portAssigns = new ArrayList<>();

            XLocalAssignsVisitor visitor = new XLocalAssignsVisitor(assigns, portAssigns, element, declarationsOnly,
                    guardian);

            IHidHolder hidHolder = element.getHidHolder();
            if (hidHolder != null) hidHolder.visitHidObject(null, visitor);

            // Clocking equation assigns are appended after the visited ones, whether or not
            // declarationsOnly is set.
            if (element instanceof IRfDesignElement) {
                ((IRfDesignElement) element).xCollectClockingEqAssigns(assigns, this, guardian);
            }

            path = XUtils.getDeclarationPath(element, new ParserPath("@" + this.path.toString()));
        }

        for (IHidOperator operator : assigns) {
            // Parser path and line are set for each operator, so messages point at that assign.
            _factory.setParserPath(path);
            _factory.setLine(operator.getLine());
            evalAssignOperator(operator, deferredActions, path);
        }

        if (portAssigns != null) {
            for (IHidOperator operator : portAssigns) {
                _factory.setLine(operator.getLine());
                evalPortConnection(operator, declarationsOnly, path);
            }
        }
    }

    /**
     * Registers one assign. Its targets are driven by a wrapper that evaluates it in this holder.
     * The wrapper is indexed by the value of each referenced hid. A constant-only assign is queued
     * as pending and deferred instead. Finally, some targets of continuous assigns are reset to X.
     */
    private void evalAssignOperator(IHidOperator operator, List<Runnable> deferredActions, ParserPath declPath) {
        IHidEvaluationGuardian guardian = _factory.getGuardian(true);

        XEvalOverrideHidOperator assignOperator = new XEvalOverrideHidOperator(this, (HidOperator) operator, declPath);

        boolean isDeclarationAssign = operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN) ||
                operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_EXPRESSION);

        IHidObject lhValue = operator.xGetAssignmentLHS();
        List<IHidObject> lhValues = XUtils.flattenObjects(lhValue);

        // Hidden declaration assigns in clocking holders are skipped before anything is
        // registered.
        if (isDeclarationAssign && this instanceof XClockingValueHolder &&
                operator.hasOccurrence(HidOperatorQualifier.IS_HIDDEN)) {
            return;
        }

        // register the assignment targets
        _factory.registerDrivers(this, lhValues, assignOperator);
        driveOperatorTargets(guardian, assignOperator, lhValues);

        boolean literalOnly = true;

        for (IHid rhValue : XUtils.collectReferencedHids(operator, XUtils.implicitAndConstantFlattening, this,
                guardian)) {
            try {
                if (!HidUtils.isHid(rhValue)) continue;

                ELParamValueScope rhScope = ELUtils.evaluateHidObject(rhValue, this, (BitVectorContext) null,
                        guardian.copy());

                IELParamValue rhHolder = XUtils.getScopeValue(rhScope);

                if (ELUtils.isEmptyParamValue(rhHolder)) {
                    guardian.logError("Fail to evaluate '" + rhValue + "' in scope of '" + this + "' (id:0004)");
                    continue;
                }

                // References that resolve to instance holders are skipped without clearing
                // literalOnly.
                if (rhHolder instanceof XInstValueHolder) {
                    continue;
                }

                literalOnly = false;

                IELParamValue lhValue2 = XUtils.unwrapValue(rhHolder, true);

                XUtils.putIntoSetMap(_factory.getIndex(lhValue2, true), assignOperator, _factory.getOverridesByIndex());
            } catch (IELParamValue.BBoxEvaluationException bboxEEx) { }
        }

        // Flattened again from the same LHS, so this holds the same targets as lhValues.
        List<IHidObject> lhTargets = XUtils.flattenObjects(lhValue);

        // For a constant-only assign, each target value gets a pending override.
        if (literalOnly) {
            ((HidOperator) operator).addQualifier(HidOperatorQualifier.IS_DRIVEN_BY_CONSTANT.value());

            for (IHidObject lhsHid : lhTargets) {
                Hid lhs = XUtils.asHid(lhsHid);

                ELParamValueScope rhScope = ELUtils.evaluateHidObject(lhs, this, (BitVectorContext) null,
                        guardian.copy());

                IELParamValue rhHolder = XUtils.getScopeValue(rhScope);

                if (ELUtils.isEmptyParamValue(rhHolder)) {
                    guardian.logError("Fail to evaluate '" + lhs + "' in scope of '" + this + "' (id:0005)");
                    continue;
                }

                IELParamValue rhValue2 = XUtils.unwrapValue(rhHolder, true);

                int rhValueIndex = _factory.getIndex(rhValue2, true);

                // push operator onto delayed driver operator list
                _factory.addPendingOverride(rhValueIndex, assignOperator);

                // The deferred registration is added for non-declaration assigns and for
                // declaration assigns to nets. A declaration assign to a variable only stays
                // pending.
                if (!isDeclarationAssign || XUtils.getNetTypeOfHid(lhs) != IRfNamedElement.NetType.NONE) {
                    deferredActions.add(() -> {
                        XUtils.putIntoSetMap(rhValueIndex, assignOperator, _factory.getOverridesByIndex());
                    });
                }
            }
        }

        // non-declaration assign that is delayed or not only constant driven: mark the target value as X
        boolean delayedContinuousAssign = !literalOnly || operator instanceof HidEvalCenter.DelayedContinuousAssign;

        // Only the whole LHS value is checked. Array holders and values that are not plain numbers
        // are left unchanged.
        if (!isDeclarationAssign && delayedContinuousAssign) {
            ELParamValueScope rhScope = ELUtils.evaluateHidObject(lhValue, this, (BitVectorContext) null,
                    guardian.copy());

            IELParamValue rhHolder = XUtils.getScopeValue(rhScope);

            if (!ELUtils.isEmptyParamValue(rhHolder) && !(rhHolder instanceof XArrayValueHolder)) {
                for (IHidObject lhItem : lhTargets) {
                    Hid lhPart = XUtils.asHid(lhItem);

                    // Targets that are input or inout drivers are not reset. For each other
                    // target, a defined VlogBitVector that passes isRealValued gets an X mask over
                    // its full width, so an 8-bit value gets maskOfWidth(X, 8).
                    if (!XUtils.isInoutDriver(lhPart, null) && !XUtils.isInputDriver(lhPart, null)
                            && rhHolder instanceof ELParamValues.ParamValueNumber) {
                        DVTNumber lhValue2 = rhHolder.getNumber();

                        if (!DVTNumber.isNullOrUndefined(lhValue2) && lhValue2.isRealValued()
                                && (lhValue2 instanceof VlogBitVector)) {
                            rhHolder.applyValue(ELParamValues.ParamValueNumber.create(VlogBitVector.withMasks(
                                    (VlogBitVector) lhValue2, VlogBitVector.maskOfWidth(MaskType.X,
                                            lhValue2.width())), rhHolder.getElement(), rhHolder.getEnumTypeWrapper())
                            , guardian);
                        }
                    }
                }
            }
        }
    }

    /**
     * Evaluates each target in the operator's own holder and appends the operator to the list map
     * under the target value's index. Unlike the set maps, this map can hold the same operator
     * more than once under one index.
     */
    private void driveOperatorTargets(IHidEvaluationGuardian guardian, XEvalOverrideHidOperator assignOperator,
            List<IHidObject> lhValues) {
        XValueHolder driveHolder = assignOperator.getOverrideEvaluator();

        for (IHidObject lhsHid : lhValues) {
            Hid lhs = XUtils.asHid(lhsHid);

            // Targets that do not convert to a hid are skipped.
            if (lhs == null) continue;

            boolean isDeclarationAssign = assignOperator.isDeclarationAssign();

            // Declaration assigns whose target is not a net are not added.
            if (isDeclarationAssign && XUtils.getNetTypeOfHid(lhs) == IRfNamedElement.NetType.NONE) continue;

            ELParamValueScope scope = ELUtils.evaluateHidObject(lhs, driveHolder, (BitVectorContext) null,
                    guardian.copy());

            IELParamValue rhHolder = XUtils.getScopeValue(scope);

            if (ELUtils.isEmptyParamValue(rhHolder)) {
                guardian.logError("Fail to evaluate '" + lhs + "' in scope of '" + driveHolder + "' (id:0006)");
                continue;
            }

            IELParamValue value = XUtils.unwrapValue(rhHolder, true);

            XUtils.putIntoListMap(_factory.getIndex(value, true), assignOperator, _factory.getOverridesListByIndex());
        }
    }

    /**
     * Registers a port expression declared inside this scope. Both sides are evaluated in this
     * holder, and the directions are the reverse of resolvePortConnections: inputs and inouts
     * drive the expression's targets, while outputs and inouts drive the port. With
     * declarationsOnly, only interface ports are handled.
     */
    private void evalPortConnection(IHidOperator operator, boolean declarationsOnly,
            ParserPath parserPath) {
        IHidObject rhValue = operator.getFirstRHValue();

        // Unconnected implicit associations produce no drivers.
        if (rhValue != null && HidUtils.isHidImplicit(rhValue) && ((IHidImplicit) rhValue).isUnconnectedAssociation()) {
            return;
        }

        IHid lhHid = (IHid) operator.getLHValue();
        // The port name is taken before an implicit LHS is converted, so messages use the name as
        // written.
        String lhPortName = XUtils.getHidName(lhHid);

        if (lhHid instanceof IHidImplicit) {
            lhHid = ((IHidImplicit) lhHid).xToHid(getNamedElement(), operator.getOccurrence());
        }

        boolean hasInterfacePort = XUtils.isInterfacePortHid(lhHid);

        if (declarationsOnly && !hasInterfacePort) return;

        boolean unwrapObjects = true;

        // Both copies share one override hid for the port. The output copy becomes a separate
        // operator only for inouts.
        HidOperator inputDriver = operator.shallowCopy();
        HidOperator outputDriver = operator.shallowCopy();

        inputDriver.setLHValue(new XEvalOverrideHid(this, (Hid) lhHid));
        outputDriver.setLHValue(inputDriver.getLHValue());

        IHidEvaluationGuardian guardian = _factory.getGuardian(true);

        boolean isOutput = XUtils.isOutputDriver(lhHid, rhValue);
        boolean isInout = XUtils.isInoutDriver(lhHid, rhValue);
        boolean isInput = XUtils.isInputDriver(lhHid, rhValue);

        XEvalOverrideHidOperator assignOperator = new XEvalOverrideHidOperator(this, inputDriver, parserPath);

        XEvalOverrideHidOperator parentDriveOperator;
        if (isInout) {
            outputDriver.addQualifier(HidQualifierCache.IS_LHS_INOUT_DRIVER_QUALIFIER);
            parentDriveOperator = new XEvalOverrideHidOperator(this, outputDriver, parserPath);
        } else {
            parentDriveOperator = assignOperator;
        }

        if (isInput || isInout) {
            List<IHidObject> rhValues = XUtils.flattenObjects(rhValue);
            _factory.registerDrivers(this, rhValues, parentDriveOperator);

            driveOperatorTargets(guardian, parentDriveOperator, rhValues);
        }

        if (isOutput || isInout) {
            IHidObject rhHid = new XEvalOverrideHid(this, (Hid) lhHid);
            List<IHidObject> rhValues = Collections.singletonList(rhHid);
            _factory.registerDrivers(this, rhValues, assignOperator);

            driveOperatorTargets(guardian, assignOperator, rhValues);
        }

        // For inputs and inouts, the drive operator is also indexed by the port's own value.
        if (isInput || isInout) {
            ELParamValueScope lhScope = ELUtils.evaluateHidObject(lhHid, this, (BitVectorContext) null,
                    guardian.copy());

            IELParamValue lhHolder = XUtils.getScopeValue(lhScope);

            if (ELUtils.isEmptyParamValue(lhHolder)) {
                guardian.logError("Port connection LHS (" + lhPortName + ") evaluation fail!");
                return;
            }

            IELParamValue lhValue = XUtils.unwrapValue(lhHolder, unwrapObjects);

            // push operator onto driver operator list
            int lhValueIndex = _factory.getIndex(lhValue, true);
            XUtils.putIntoSetMap(lhValueIndex, parentDriveOperator, _factory.getOverridesByIndex());
        }

        // Interface ports copy the RHS holder's contents into the port holder, with both evaluated
        // in this holder.
        if (hasInterfacePort) {
            try {
                ELParamValueScope lhScope = ELUtils.evaluateHidObject(lhHid, this, (BitVectorContext) null,
                        guardian.copy());

                IELParamValue lhHolder = XUtils.getScopeValue(lhScope);

                if (ELUtils.isEmptyParamValue(lhHolder)) {
                    guardian.logError("Interface port connection LHS (" + lhPortName + ") evaluation fail!");
                    return;
                }

                ELParamValueScope rhScope = ELUtils.evaluateHidObject(rhValue, this,
                        (BitVectorContext) null, guardian.copy());
                IELParamValue rhHolder = XUtils.getScopeValue(rhScope);

                if (ELUtils.isEmptyParamValue(rhHolder)) {
                    guardian.logError("Interface port connection RHS (" + rhValue + ") evaluation fail!");
                    return;
                }

                copyValue(lhHolder, rhHolder);
            } catch (IELParamValue.BBoxEvaluationException bboxEEx) {
                // bbox present, ignore
            }
        } else {
            // For outputs and inouts, the assign operator is indexed by the value of each hid
            // referenced by the expression. Inputs add nothing in this loop.
            for (IHid rhs : XUtils.collectReferencedHids(inputDriver, XUtils.implicitAndConstantFlattening,
                    this, guardian)) {
                try {
                    if (!HidUtils.isHid(rhs)) continue;

                    if (!isOutput && !isInout) continue;

                    ELParamValueScope rhScope = ELUtils.evaluateHidObject(rhs, this, (BitVectorContext) null,
                            guardian.copy());

                    IELParamValue rhHolder = XUtils.getScopeValue(rhScope);

                    if (ELUtils.isEmptyParamValue(rhHolder)) {
                        guardian.logError("Port connection RHS (" + rhs + ") evaluation fail!");
                        continue;
                    }

                    if (rhHolder instanceof XInstValueHolder) continue;

                    IELParamValue rhsValue = XUtils.unwrapValue(rhHolder, unwrapObjects);

                    // push operator onto driver operator list
                    int rhValueIndex = _factory.getIndex(rhsValue, true);
                    XUtils.putIntoSetMap(rhValueIndex, assignOperator, _factory.getOverridesByIndex());
                } catch (IELParamValue.BBoxEvaluationException bboxEEx) {
                    // bbox present, ignore
                    continue;
                }
            }
        }
    }

    /**
     * Appends a name scope under name, creating the map and list on first use. Duplicates are kept
     * in insertion order. Clocking holders call this on their enclosing holder.
     */
    public void addNameScope(String name, XUtils.NameScope scope) {
        if (nameScopes == null) {
            nameScopes = new HashMap<>();
        }

        List<XUtils.NameScope> scopes = nameScopes.get(name);

        if (scopes == null) {
            scopes = new ArrayList<>();
            nameScopes.put(name, scopes);
        }

        scopes.add(scope);
    }

    /**
     * Returns one override hid for each scope registered under name, created with the given
     * bounds, or null when nothing is registered. The local list shadows the field.
     */
    public List<XEvalOverrideHid> getNameScopeHids(String name, int left, int right) {
        if (nameScopes == null) return null;

        List<XUtils.NameScope> nameScopes = this.nameScopes.get(name);

        if (nameScopes == null) return null;

        return nameScopes.stream().map(s -> s.createEvalOverride(left, right)).collect(Collectors.toList());
    }

    public boolean isInterface() {
        return getNamedElement() instanceof IRfInterface;
    }

    /**
     * The display name is the instance path, whatever the debug flag.
     */
    @Override
    public String getDisplayName(boolean debug) {
        return this.path.toString();
    }

    /**
     * Child instance holders keyed by the last segment of their path. Created lazily by
     * collectNumbers and filled by findConstructor.
     */
    private Map<String, XValueHolder> childHolders;
    /**
     * Name scopes registered by addNameScope, keyed by name and created lazily.
     */
    private Map<String, List<XUtils.NameScope>> nameScopes;

    /**
     * Holder for a clocking block. An input port is stored under its plain name. An output or
     * inout is stored under its plain name and its in-port name, which share one value, and under
     * its out-port name, which holds a copy. forcedNames and dirty track forced out-port names
     * between clearDirty calls.
     */
    public static final class XClockingValueHolder extends XInstValueHolder {

        private Map<String, IHidObject> operatorValues;
        private Set<String> forcedNames = new HashSet<>();
        private boolean dirty;

        /**
         * The constructor is private, so this factory method is the way to build one, and it
         * registers the holder with the factory.
         */
        public static XClockingValueHolder create2(XValueHolderFactory factory, IELParamValue parentValue,
                ELInstance instance) {
            XClockingValueHolder holder = new XClockingValueHolder(factory, parentValue, instance);
            factory.addClockingHolder(holder);
            return holder;
        }

        private XClockingValueHolder(XValueHolderFactory factory, IELParamValue parentValue, ELInstance instance) {
            super(factory, parentValue, instance);
        }

        /**
         * super.findConstructor must run first, because loadFieldValues registers name scopes on
         * the instanceHolder that it sets.
         */
        @Override
        protected void findConstructor(XInstValueHolder holder) {
            super.findConstructor(holder);

            IRfNamedElement element = instance.getNamedElement(false);

            loadFieldValues(element);
            isInterfaceOrList(element);
        }

        /**
         * Maps each port expression's port name to its first RHS. The map stays null when the
         * element has none.
         */
        private void isInterfaceOrList(IRfNamedElement element) {
            List<IHidOperator> namedOperators = element.getHidOperators(ELConstants.portExpressionQualifiers,
                    true, true);

            if (namedOperators == null || namedOperators.isEmpty()) return;

            operatorValues = new HashMap<String, IHidObject>();

            for (IHidOperator operator : namedOperators) {
                String name = XUtils.getHidName((IHid) operator.getLHValue());
                operatorValues.put(name, operator.getFirstRHValue());
            }
        }

        /**
         * Computes a value for each field member and stores it by direction. A field that is not
         * input, output or inout is computed but not stored. Outputs and inouts also register a
         * name scope on the enclosing holder for their out-port name.
         */
        private void loadFieldValues(IRfNamedElement element) {
            Collection<? extends IRfNamedElement> members = element.xGetLocalMembers();

            if (members == null || members.isEmpty()) return;

            for (IRfNamedElement member : members) {
                if (!(member instanceof IRfFieldElement)) continue;

                IELParamValue memberValue = computeValue(member);

                String name = member.getName();

                if (((IRfFieldElement) member).isInput()) {
                    putValueDirectly(name, memberValue);
                } else if (((IRfFieldElement) member).isOutput()) {
                    putValueDirectly(name, memberValue);
                    putValueDirectly(XUtils.makeInPortName(name), memberValue);

                    String outName = XUtils.makeOutPortName(name);
                    putValueDirectly(outName, memberValue.copyValue());

                    instanceHolder.addNameScope(name, XUtils.NameScope.of(this, member, outName));
                } else if (((IRfFieldElement) member).isInout()) {
                    putValueDirectly(name, memberValue);
                    putValueDirectly(XUtils.makeInPortName(name), memberValue);

                    String outName = XUtils.makeOutPortName(name);
                    putValueDirectly(outName, memberValue.copyValue());

                    instanceHolder.addNameScope(name, XUtils.NameScope.of(this, member, outName));
                }
            }
        }

        /**
         * Maps clocking-block ports to their direction-specific entries. An input reads its plain
         * name. An output reads the out-port name on the LHS, the in-port name in assignments, and
         * otherwise the direction name stored on the enclosing holder. An inout reads out-port on
         * the LHS and in-port otherwise. Names starting with '<' are used as given.
         */
        @Override
        public ELParamValueScope resolveMember(String name, IRfNamedElement element, boolean processImports,
                boolean initializeHolders, boolean optimized, boolean evaluate, IHidEvaluationGuardian guardian) {
            IRfNamedElement scopeEl = getNamedElement();

            if (element instanceof IRfPortElement &&
                    element.getEnclosingScope() instanceof IRfClockingBlockElement) {
                if (((IRfPortElement) element).isInput()) {
                    return ELParamValueScope.create(getValueDirectly(name), this);
                } else if (((IRfPortElement) element).isOutput()) {
                    String nameOut = name;

                    if (name.charAt(0) != '<') {
                        if (guardian.isLHS()) {
                            nameOut = XUtils.makeOutPortName(name);
                        } else if (guardian.isAssignment()) {
                            nameOut = XUtils.makeInPortName(name);
                        } else {
                            return ELParamValueScope.create(instanceHolder.getValueDirectly(
                                    XUtils.makeDirectionName(false, scopeEl, name)), instanceHolder);
                        }
                    }

                    return ELParamValueScope.create(getValueDirectly(nameOut), this);
                } else if (((IRfPortElement) element).isInout()) {
                    String nameInout = name;

                    if (name.charAt(0) != '<') {
                        if (guardian.isLHS()) {
                            nameInout = XUtils.makeOutPortName(name);
                        } else {
                            nameInout = XUtils.makeInPortName(name);
                        }
                    }

                    return ELParamValueScope.create(getValueDirectly(nameInout), this);
                }
            }

            // Port expressions are evaluated in this holder with a fresh factory guardian. Any
            // other name is resolved in the enclosing holder.
            IHidObject operator = operatorValues == null ? null : operatorValues.get(name);

            if (operator != null) {
                return ELUtils.evaluateHidObject(operator, this, (BitVectorContext) null,
                        this._factory.getGuardian(true));
            }

            return instanceHolder.resolveMember(name, element, processImports, initializeHolders, optimized, evaluate,
                    guardian);
        }

        /**
         * Uses the same port-name mapping as resolveMember, but evaluates port expressions with a
         * copy of the caller's guardian and falls back to the enclosing holder's getValue.
         */
        @Override
        public ELParamValueScope getValue(IHid hid, IHidEvaluator sourceEvaluator, BitVectorContext context,
                boolean isLHS, IHidEvaluationGuardian guardian) {
            IRfNamedElement scopeEl = getNamedElement();

            String name = XUtils.getHidName(hid);
            IRfNamedElement element = hid.getElement();

            if (element instanceof IRfPortElement &&
                    element.getEnclosingScope() instanceof IRfClockingBlockElement) {
                if (((IRfPortElement) element).isInput()) {
                    return ELParamValueScope.create(getValueDirectly(name), this);
                } else if (((IRfPortElement) element).isOutput()) {
                    String nameOut = name;

                    if (name.charAt(0) != '<') {
                        if (guardian.isLHS()) {
                            nameOut = XUtils.makeOutPortName(name);
                        } else if (guardian.isAssignment()) {
                            nameOut = XUtils.makeInPortName(name);
                        } else {
                            return ELParamValueScope.create(instanceHolder.getValueDirectly(
                                    XUtils.makeDirectionName(false, scopeEl, name)), instanceHolder);
                        }
                    }

                    return ELParamValueScope.create(getValueDirectly(nameOut), this);
                } else if (((IRfPortElement) element).isInout()) {
                    String nameInout = name;

                    if (name.charAt(0) != '<') {
                        if (guardian.isLHS()) {
                            nameInout = XUtils.makeOutPortName(name);
                        } else {
                            nameInout = XUtils.makeInPortName(name);
                        }
                    }

                    return ELParamValueScope.create(getValueDirectly(nameInout), this);
                }
            }

            IHidObject operator = operatorValues == null ? null : operatorValues.get(name);

            if (operator != null) {
                return ELUtils.evaluateHidObject(operator, this, (BitVectorContext) null,
                        guardian.copy());
            }

            return instanceHolder.getValue(hid, sourceEvaluator, context, isLHS, guardian);
        }

        /**
         * Plain names are stored as their out-port name, and names starting with '<' are stored as
         * given.
         */
        public void addForcedName(String name) {
            if (name.charAt(0) != '<') {
                name = XUtils.makeOutPortName(name);
            }

            forcedNames.add(name);
        }

        /**
         * A plain name counts as forced when its out-port name was added, or, for inouts, its
         * in-port name. A hit sets dirty so that clearDirty will empty the set.
         */
        public boolean checkAndMarkDirty(String name, boolean isInout) {
            boolean forced = false;

            if (name.charAt(0) == '<') {
                forced = forcedNames.contains(name);
            } else {
                forced = forcedNames.contains(XUtils.makeOutPortName(name));

                if (isInout) forced |= forcedNames.contains(XUtils.makeInPortName(name));
            }

            if (forced) dirty = true;

            return forced;
        }

        /**
         * Empties the forced names only after checkAndMarkDirty has reported a hit. Names that
         * were added but never matched remain.
         */
        public void clearDirty() {
            if (!dirty) return;

            dirty = false;
            forcedNames.clear();
        }

    }

    /**
     * Modport holder. Port expressions are evaluated in this holder, and every other name is
     * looked up in the owning holder.
     */
    public static class XModportValueHolder extends XValueHolder {

        private Map<String, IHidObject> operatorValues;

        /**
         * Maps each port expression's port name to its first RHS, leaving the map null when there
         * are none.
         */
        public XModportValueHolder(XValueHolderFactory factory, XNamedElement element, IELParamValue parentValue) {
            super(factory, element, parentValue, null, true, false);


            List<IHidOperator> namedOperators = element.getNamedElement().getHidOperators(
                    ELConstants.portExpressionQualifiers, true, true);

            if (namedOperators == null || namedOperators.isEmpty()) return;

            operatorValues = new HashMap<String, IHidObject>();

            for (IHidOperator operator : namedOperators) {
                String name = XUtils.getHidName((IHid) operator.getLHValue());
                operatorValues.put(name, operator.getFirstRHValue());
            }
        }

        /**
         * A mapped port expression is evaluated in this holder with a fresh factory guardian.
         * Otherwise the lookup goes to the owner.
         */
        @Override
        public ELParamValueScope resolveMember(String name, IRfNamedElement element, boolean processImports,
                boolean initializeHolders, boolean optimized, boolean evaluate, IHidEvaluationGuardian guardian) {
            IHidObject operator = operatorValues == null ? null : operatorValues.get(name);

            if (operator != null) {
                return ELUtils.evaluateHidObject(operator, this, (BitVectorContext) null,
                        this._factory.getGuardian(true));
            }

            return ((XValueHolder) _owner).resolveMember(name, element, processImports, initializeHolders,
                    optimized, evaluate, guardian);
        }

        /**
         * A port mapped to a plain hid reads that hid's name from this holder's values. On a miss
         * it falls through to the owner with the original hid. Non-hid expressions are evaluated
         * in this holder.
         */
        @Override
        public ELParamValueScope getValue(IHid hid, IHidEvaluator sourceEvaluator, BitVectorContext context,
                boolean isLHS, IHidEvaluationGuardian guardian) {
            String name = XUtils.getHidName(hid);

            IHidObject operator = operatorValues == null ? null : operatorValues.get(name);

            if (operator != null) {
                if (HidUtils.isHid(operator)) {
                    IELParamValue holder = getValueDirectly(((Hid) operator).getName());
                    if (holder != null) return ELParamValueScope.create(holder, this);
                } else {
                    return ELUtils.evaluateHidObject(operator, this, (BitVectorContext) null,
                        guardian.copy());
                }
            }

            return ((XValueHolder) _owner).getValue(hid, sourceEvaluator, context, isLHS, guardian);
        }

    }

    /**
     * Holder for BBOX instances. Value lookups yield BBOX, and the initialization and connection
     * steps do nothing.
     */
    public static class XBBoxValueHolder extends XInstValueHolder {
        public XBBoxValueHolder(XValueHolderFactory holderFactory, IELParamValue parentValue, ELInstance instance) {
            super(holderFactory, parentValue, instance);
        }

        @Override
        public IELParamValue getValueFromInstance(String name) {
            return IELParamValue.BBOX;
        }

        @Override
        public void initVariables(boolean constructorMode) { }

        @Override
        public void hasForkJoinAncestor() { }

        @Override
        public void gatherNumbers(List<Runnable> deferredActions) { }

        @Override
        public void isRootNamed() { }

        @Override
        public void collectLocalAssigns(List<Runnable> deferredActions, boolean generation) { }

        @Override
        public IELParamValue getValueDirectly(String name) {
            return IELParamValue.BBOX;
        }

        @Override
        public ELParamValueScope getValue(IHid hid, BitVectorContext context, IHidEvaluationGuardian guardian) {
            return ELParamValueScope.of(IELParamValue.BBOX);
        }

        @Override
        public ELParamValueScope resolveMember(String name, IRfNamedElement element, boolean processImports,
                boolean initializeHolders, boolean optimized, boolean evaluate, IHidEvaluationGuardian guardian) {
            return ELParamValueScope.of(IELParamValue.BBOX);
        }
    }

    /**
     * Wraps an operator so that it is always evaluated in overrideEvaluator, whichever evaluator
     * the caller passes, with the wrapper's parser path and the wrapped operator's line set on the
     * guardian first. Type, kind, text, positions, qualifiers and operands are copied from the
     * wrapped operator, and qualifier, occurrence, event and language queries are forwarded to it.
     */
    public static class XEvalOverrideHidOperator extends HidOperator {

        private static final long serialVersionUID = 1L;

        protected XValueHolder overrideEvaluator;
        protected HidOperator operator;

        private ParserPath parserPath;

        /**
         * An operator that is already a wrapper is returned as it is, keeping its own evaluator
         * and path, so wrappers are never nested.
         */
        public static XEvalOverrideHidOperator create(XValueHolder overrideEvaluator, HidOperator operator,
                ParserPath path) {
            if (operator instanceof XEvalOverrideHidOperator) return (XEvalOverrideHidOperator) operator;
            return new XEvalOverrideHidOperator(overrideEvaluator, operator, path);
        }

        public XEvalOverrideHidOperator(XValueHolder overrideEvaluator, HidOperator operator, ParserPath path) {
            super(operator.getOperatorType(), operator.getOperatorKind(), operator.getOperatorText(),
                    operator.getOffset(), operator.getLine(), operator.getOpenBoundary(), operator.getCloseBoundary(),
                    operator.getQualifiers());

            this.lhValue = operator.getLHValue();
            this.rhValues = operator.getRHValues();

            this.overrideEvaluator = overrideEvaluator;
            this.operator = operator;
            // Without an explicit path, the evaluator holder's parser path is used.
            this.parserPath = path == null ? overrideEvaluator.getParserPath2() : path;
        }

        @Override
        public ELParamValueScope evaluate(IHidEvaluator sourceEvaluator, BitVectorContext context,
                IHidEvaluationGuardian guardian) {
            // Path and line are set on the caller's guardian, and a copy is passed on to the
            // evaluation.
            guardian.setParserPath(this.parserPath);
            guardian.setLineNumber(operator.getLine());

            return ELUtils.evaluateHidObject(operator, this.overrideEvaluator, context, guardian.copy());
        }

        @Override
        public ELParamValueScope evaluateForSize(IHidEvaluator sourceEvaluator, IRfNamedElement contextElement,
                IHidEvaluationGuardian guardian) {
            guardian.setParserPath(this.parserPath);
            guardian.setLineNumber(operator.getLine());

            return ELUtils.evaluateHidObjectForSize(operator, this.overrideEvaluator, contextElement,
                    guardian.copy());
        }

        @Override
        public List<IHidOperator.XEventControlValue> xEventControlValues(List<IHidOperator.XEventControl> xEvents,
                IHidEvaluator sourceEvaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
            return operator.xEventControlValues(xEvents, sourceEvaluator, context, guardian);
        }

        @Override
        public boolean xEventTriggered(List<IHidOperator.XEventControlValue> current,
                List<IHidOperator.XEventControlValue> last, IHidEvaluationGuardian guardian) {
            return this.operator.xEventTriggered(current, last, guardian);
        }

        @Override
        public LanguageKind getLanguageKind() {
            return operator.getLanguageKind();
        }

        public XValueHolder getOverrideEvaluator() {
            return overrideEvaluator;
        }

        @Override
        public List<IHidOperator.XEventControl> xEventControls(IHidEvaluationGuardian guardian) {
            return operator.xEventControls(guardian);
        }

        public IHidOperator getOverrideOperator() {
            return operator;
        }

        public ParserPath getParserPath() {
            return this.parserPath;
        }

        @Override
        public boolean hasQualifier(long qualifier) {
            return operator.hasQualifier(qualifier);
        }

        @Override
        public boolean hasOccurrence(long occurrence) {
            return operator.hasOccurrence(occurrence);
        }

        @Override
        public boolean hasOccurrence(HidOperatorQualifier qualifier) {
            return operator.hasOccurrence(qualifier);
        }

        @Override
        public int getVirtualOffset() {
            return this.operator.getVirtualOffset();
        }

        @Override
        public int getUsageIndex() {
            return operator.getUsageIndex();
        }

        @Override
        public String toString() {
            return operator.toString();
        }

        /**
         * Identity hashes of the operator and the evaluator match the identity checks in equals.
         * XIndexedCopyConcatOperator operators contribute their value hash instead, matching the
         * equals case that compares them by value.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = super.hashCode();
            result = prime * result + ((operator == null) ? 0
                    : (operator instanceof XIndexedCopyConcatOperator ? operator.hashCode() :
                            System.identityHashCode(operator)));

            result = prime * result + ((overrideEvaluator == null) ? 0 :
                    System.identityHashCode(overrideEvaluator));
            return result;
        }

        /**
         * Wrappers are equal only with the same class, the same evaluator instance and the same
         * operator instance, or with equal XIndexedCopyConcatOperator operators. This lets the set
         * maps hold one entry for each such pair.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;

            XEvalOverrideHidOperator other = (XEvalOverrideHidOperator) obj;

            if (overrideEvaluator != other.overrideEvaluator) return false;

            if ((operator instanceof XIndexedCopyConcatOperator) &&
                    (other.operator instanceof XIndexedCopyConcatOperator)) {
                return operator.equals(other.operator);
            }

            if (operator != other.operator) return false;

            return true;
        }

        /**
         * True when the wrapped operator carries the declaration-assign or declaration-expression
         * qualifier.
         */
        public boolean isDeclarationAssign() {
            if (operator.hasQualifier(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER) ||
                    operator.hasQualifier(HidQualifierCache.IS_DECLARATION_EXPRESSION_QUALIFIER)) {
                return true;
            }

            return false;
        }

    }

    /**
     * Behaves exactly like its parent, but equals compares classes, so it never equals a plain
     * override wrapper of the same operator and holder.
     */
    public static class XEvalReleaseOverrideHidOperator extends XEvalOverrideHidOperator {

        private static final long serialVersionUID = 1L;

        public XEvalReleaseOverrideHidOperator(XValueHolder overrideEvaluator, HidOperator operator,
                ParserPath parserPath) {
            super(overrideEvaluator, operator, parserPath);

            this.lhValue = operator.getLHValue();
            this.rhValues = operator.getRHValues();

            this.overrideEvaluator = overrideEvaluator;
            this.operator = operator;
        }

    }

    /**
     * Operator paired with an index. It evaluates the wrapped operator with the caller's evaluator
     * and guardian unchanged. Equality requires the same index and HidOperator equality.
     */
    public static class XIndexedCopyConcatOperator extends HidOperator {

        private static final long serialVersionUID = 1L;

        protected HidOperator operator;
        protected int index;

        /**
         * Type, kind, text, positions, qualifiers and operands are copied from the wrapped
         * operator.
         */
        public XIndexedCopyConcatOperator(HidOperator operator, int index) {
            super(operator.getOperatorType(), operator.getOperatorKind(), operator.getOperatorText(),
                    operator.getOffset(), operator.getLine(), operator.getOpenBoundary(), operator.getCloseBoundary(),
                    operator.getQualifiers());

            this.lhValue = operator.getLHValue();
            this.rhValues = operator.getRHValues();

            this.operator = operator;
            this.index = index;
        }

        @Override
        public ELParamValueScope evaluate(IHidEvaluator sourceEvaluator, BitVectorContext context,
                IHidEvaluationGuardian guardian) {
            return ELUtils.evaluateHidObject(operator, sourceEvaluator, context, guardian);
        }

        @Override
        public ELParamValueScope evaluateForSize(IHidEvaluator sourceEvaluator, IRfNamedElement contextElement,
                IHidEvaluationGuardian guardian) {
            return ELUtils.evaluateHidObjectForSize(operator, sourceEvaluator, contextElement, guardian);
        }

        @Override
        public LanguageKind getLanguageKind() {
            return operator.getLanguageKind();
        }

        public IHidOperator getOverrideOperator() {
            return operator;
        }

        @Override
        public boolean hasQualifier(long qualifier) {
            return operator.hasQualifier(qualifier);
        }

        @Override
        public boolean hasOccurrence(long occurrence) {
            return operator.hasOccurrence(occurrence);
        }

        @Override
        public boolean hasOccurrence(HidOperatorQualifier qualifier) {
            return operator.hasOccurrence(qualifier);
        }

        @Override
        public int getVirtualOffset() {
            return this.operator.getVirtualOffset();
        }

        @Override
        public int getUsageIndex() {
            return operator.getUsageIndex();
        }

        @Override
        public String toString() {
            return operator.toString();
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = super.hashCode();
            result = prime * result + index;
            result = prime * result + super.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof XIndexedCopyConcatOperator)) return false;

            XIndexedCopyConcatOperator other = (XIndexedCopyConcatOperator) obj;
            if (index != other.index) return false;

            return super.equals(obj);
        }
    }

    /**
     * Hid that evaluates the wrapped hid in overrideEvaluator, keeping its name, secondary scope,
     * offset, line and qualifiers. The caller's guardian is passed through without a copy.
     */
    public static class XEvalOverrideHid extends Hid {

        private static final long serialVersionUID = 1L;

        private XValueHolder overrideEvaluator;
        private Hid hid;

        public XEvalOverrideHid(XValueHolder overrideEvaluator, Hid hid) {
            super(XUtils.getHidName(hid), hid.getSecondaryScope(), hid.getOffset(), hid.getLine(), hid
                    .getQualifiers());
            this.overrideEvaluator = overrideEvaluator;
            this.hid = hid;
        }

        @Override
        public ELParamValueScope evaluate(IHidEvaluator sourceEvaluator, BitVectorContext context,
                IHidEvaluationGuardian guardian) {
            return ELUtils.evaluateHidObject(hid, overrideEvaluator, context, guardian);
        }

        @Override
        public ELParamValueScope evaluateForSize(IHidEvaluator sourceEvaluator, IRfNamedElement contextElement,
                IHidEvaluationGuardian guardian) {
            return ELUtils.evaluateHidObjectForSize(hid, overrideEvaluator, contextElement, guardian);
        }

        public XValueHolder getOverrideEvaluator() {
            return overrideEvaluator;
        }

        public IHid getOverrideHid() {
            return hid;
        }

        /**
         * The element is forwarded, so element-based checks see the wrapped hid's element.
         */
        @Override
        public IRfNamedElement getElement() {
            return hid.getElement();
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = super.hashCode();
            result = prime * result + ((hid == null) ? 0 : hid.hashCode());
            result = prime * result + ((overrideEvaluator == null) ? 0 :
                    System.identityHashCode(overrideEvaluator));

            return result;
        }

        /**
         * Equal only when Hid equality holds and both the evaluator and the wrapped hid are the
         * same instances. Such pairs also give the same hashCode.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!super.equals(obj)) return false;
            if (!(obj instanceof XEvalOverrideHid)) return false;

            XEvalOverrideHid other = (XEvalOverrideHid) obj;
            if (overrideEvaluator != other.overrideEvaluator) return false;

            if (hid == other.hid) return true;

            return false;
        }
    }

}
