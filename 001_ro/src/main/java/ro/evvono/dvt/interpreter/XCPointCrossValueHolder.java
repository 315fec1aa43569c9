package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Runtime holder of a cross, acts as a top level super origin for the cross definition (parent)
 * It contains only a list of crosslets (CP's) while the actual holders on which we make further computation
 * are kept by definition in the crossets (holders contained by CP's)
 */
public class XCPointCrossValueHolder extends XCPointValueHolder {

    private LinkedHashMap<XCPointValueHolder, Integer> pointIndexes = new LinkedHashMap<>();

    private boolean unassigned = true;

    public XCPointCrossValueHolder(XValueHolderFactory valueHolderFactory, XNamedElement enclosingElement, IELParamValue parentValue, XInstValueHolder firstParent) {
        super(valueHolderFactory, enclosingElement, parentValue, firstParent);
    }

    /**
     * Collects cross bins of the huge set of possibilities that a cross statement can represent
     *
     * @param point the cross being evaluated
     */
    public static List<XCBinValueHolder> collectBins(XCGroupValueHolder group, XCPointCrossValueHolder point,
                                                     IHidOperator operator) {
        final var lh = operator.getLHValue();
        final var rh = operator.getFirstRHValue();

        if (operator.isBinsof()) {
            // single bin
            return collectSingleBins(group, lh);
        } else if (operator.isIntersect()) {
            // Execute intersect
            return collectIntersectBins(group, point, lh, rh);
        } else if (operator.isLogicalAnd()) {
            return collectLogicalBins(group, point, lh, rh, LogicalExpression.AND);
        } else if (operator.isLogicalOr()) {
            return collectLogicalBins(group, point, lh, rh, LogicalExpression.OR);
        } else if (operator.isLogicalNot()) {
            return collectLogicalBins(group, point, lh, rh, LogicalExpression.NOT);
        }

        return Collections.emptyList();
    }



    /**
     * Recurses through and/or/not down to non-logical operators, which become Variable leaves
     * holding the bins from collectBins. Operands are cast to IHidOperator, so a logical operand
     * that is not an operator fails with a ClassCastException.
     */
    private static XCPointCrossDNF.Expression buildExpression(XCGroupValueHolder group, XCPointCrossValueHolder point,
                                                              IHidOperator operator){
        final var lh = operator.getLHValue();
        final var rh = operator.getFirstRHValue();

        if (operator.isLogicalAnd())
            return new XCPointCrossDNF.And(buildExpression(group, point, (IHidOperator)lh),
                    buildExpression(group, point, (IHidOperator)rh));

        if (operator.isLogicalOr())
            return new XCPointCrossDNF.Or(buildExpression(group, point, (IHidOperator)lh),
                    buildExpression(group, point, (IHidOperator)rh));

        if (operator.isLogicalNot())
            return new XCPointCrossDNF.Not(buildExpression(group, point, (IHidOperator)lh));

        return new XCPointCrossDNF.Variable(collectBins(group, point, operator));
    }



    enum LogicalExpression { NOT, AND, OR }

    /**
     * Not only reads lh; rh is ignored for NOT.
     */
    private static List<XCBinValueHolder> collectLogicalBins(XCGroupValueHolder group, XCPointCrossValueHolder point,
                                                             IHidObject lh, IHidObject rh,
                                                             LogicalExpression expressionType) {
        XCPointCrossDNF.Expression dnfExpression = null;

        switch (expressionType){
            case NOT -> dnfExpression = new XCPointCrossDNF.Not(buildExpression(group, point, (IHidOperator)lh));
            case AND -> dnfExpression = new XCPointCrossDNF.And(buildExpression(group, point, (IHidOperator) lh),
                                                                buildExpression(group, point, (IHidOperator) rh));
            case OR -> dnfExpression = new XCPointCrossDNF.Or(buildExpression(group, point, (IHidOperator) lh),
                                                              buildExpression(group, point, (IHidOperator) rh));
        }

        final var dnf = new XCPointCrossDNF(dnfExpression);

        // Each disjunct is one conjunction of terms; each becomes one child cross holder, and the
        // whole expression is returned as a single holder with those children.
        final List <Set <XCPointCrossDNF.Expression>> dnfExpressionLists = dnf.getDisjuncts();

        List<XCBinCrossValueHolder> children = new LinkedList<>();
        for (var newlist : dnfExpressionLists) {
            children.add(setToCrossHolder(point, newlist));
        }

        return List.of(XCBinCrossValueHolder.createWithChildren(point, children));
    }

    /**
     * Extract a XCBinCrossValueHolder from an Expression inside a XCPointCrossDNF
     * Expression can be a single Variable or a Variable negated
     * returns null if another state is encountered
     */
    private static XCBinCrossValueHolder toCrossHolder(XCPointCrossValueHolder point, XCPointCrossDNF.Expression expression){
        // Only a negated Variable is simplified here; a plain Variable is returned as built.
        var expr = expression;
        if (expr instanceof XCPointCrossDNF.Not neg
                && expr == neg && neg.getOperand() instanceof XCPointCrossDNF.Variable val){
            var bin = variableToCrossHolder(point, val);
            if (bin != null)
                bin.normalize();

            return bin;
        }

        expr = expression;
        if (expr instanceof XCPointCrossDNF.Variable vale
                && expression == vale)
            return variableToCrossHolder(point, vale);

        return null;
    }

    /**
     * A list of plain bins is wrapped into a new cross holder; a list holding exactly one cross
     * holder returns that holder. An empty list, or a list with several cross holders, gives null.
     */
    private static XCBinCrossValueHolder variableToCrossHolder(XCPointCrossValueHolder point,
                                                               XCPointCrossDNF.Variable<List> val){
        Object vale = val.getValue();
        if (vale instanceof List l && vale == l){
            if (!l.isEmpty() && !(l.get(0) instanceof XCBinCrossValueHolder))
                return XCBinCrossValueHolder.createFor(point, l);
            else if (l.size() == 1 && l.get(0) instanceof XCBinCrossValueHolder)
                return (XCBinCrossValueHolder)l.get(0);
        }

        return null;
    }

    /**
     * Merges the holders of all the terms of one conjunction into a single cross holder
     */
    private static XCBinCrossValueHolder setToCrossHolder(final XCPointCrossValueHolder point,
                                                          final Set<XCPointCrossDNF.Expression> fromExpressionSet) {
        // The first term that converts starts the result and later terms are merged into it. If
        // the first term converts to null, the next term starts over, so a null result of an early
        // term is dropped. An empty set returns null.
        XCBinCrossValueHolder crossBin = null;

        for (final var reference : fromExpressionSet){
            if (crossBin == null)
                crossBin = toCrossHolder(point, reference);
            else
                crossBin.mergeFragments(toCrossHolder(point, reference));
        }

        return crossBin;
    }

    private static List<XCBinValueHolder> collectSingleBins(XCGroupValueHolder group, IHidObject obj) {
        // Null, unlike the empty list returned for an unrecognised value, lets callers tell "could
        // not evaluate" from "evaluated to nothing".
        if (obj == null) return null;

        // Try to evaluate the object
        final var binsRefList = ELUtils.evaluateHidObject(obj, (IHidEvaluator) group, (BitVectorContext) null,
                group.getCachedSimGuardian(false));

        if (ELUtils.isEmptyScope(binsRefList)) return null;

        var val = XUtils.getScopeValue(binsRefList);
        // Order matters: a CP gives all its bins, a bin array its elements, and a single bin a
        // one-element list.
        if (val instanceof XCPointValueHolder c)
            return (c).getAllBins();
        else if (val instanceof XCBinFixedSizeArrayValueHolder arr)
            return arr.getBinValues();
        else if (val instanceof XCBinValueHolder c)
            return List.of(c);

        return Collections.emptyList();
    }

    private static List<XCBinValueHolder> collectIntersectBins(XCGroupValueHolder group, XCPointCrossValueHolder point,
                                                               IHidObject lh, IHidObject rh) {
        // Try to match as many values as possible first
        HashSet<IELParamValue> valuesToMatch = new HashSet<>();
        // And then try to find the first ranges we can match.
        LinkedHashMap<IELParamValue, IELParamValue> splitRangesLeftOver = new LinkedHashMap<>();

        List<XCBinValueHolder> leftSideBins = collectBins(group, point, (IHidOperator) lh);
        if (leftSideBins == null)
            return Collections.emptyList();

        if (rh instanceof IHidOperator op && op.isComma()) {
            // try to get a splice of the collected ranges, singular values and gather default pts
            gatherOperands(group, valuesToMatch, splitRangesLeftOver, op.getRHValues());
        } else {
            // A range defined with colon and maybe a single value
            gatherOperands(group, valuesToMatch, splitRangesLeftOver, List.of(rh));
        }

        // Collect, for every bin, the values and the ranges it matches
        var leftToCheckValues = new HashMap<IELParamValue, XCBinValueHolder>();
        var leftToCheckIntervals = new HashMap<Map.Entry<IELParamValue, IELParamValue>, XCBinValueHolder>();

        XCPointValueHolder thisAssoc = null;
        int thisIndex = -1;

        // thisIndex and thisAssoc are taken from the first bin that resolves them; later bins only
        // add their ranges and values, so every left-side bin is assumed to come from the same CP.
        for (var item : leftSideBins) {
            if (thisIndex == -1)
                thisIndex = point.indexOf(item);

            if (thisAssoc == null){
                var thisAlt = item.getOuterValue();
                if (thisAlt instanceof XCPointValueHolder thisCP && thisAlt == thisCP)
                    thisAssoc = thisCP; // easiest level in the hierarchy
            } if (thisAssoc == null){
                var thisAlt = item.getOuterValue();
                var thisAltLv2 = thisAlt instanceof XCBinFixedSizeArrayValueHolder
                        && thisAlt == (XCBinFixedSizeArrayValueHolder)thisAlt ?
                        ((XCBinFixedSizeArrayValueHolder)thisAlt).getOuterValue() : null;
                if (thisAltLv2 instanceof XCPointValueHolder thisCP && thisAltLv2 == thisCP)
                    thisAssoc = thisCP;
            }

            // splitRanges and takeValues receive the shared collections, so ranges and values
            // gathered for one bin are handed to the next bin in the same state.
            leftToCheckIntervals.putAll(item.splitRanges(splitRangesLeftOver));
            leftToCheckValues.putAll(item.takeValues(valuesToMatch));
        }

        var dummyBin = XCBinCrossValueHolder.buildFragment(leftToCheckIntervals, leftToCheckValues, thisAssoc);
        // An inverted fragment yields no cross bin at all, so the intersect contributes nothing to
        // the enclosing expression.
        if (dummyBin.isInverted())
            return Collections.emptyList();

        int CPLen = point.getPointCount();
        List<XCBinCrossValueHolder.XCPointFragment> allNewCrossFragments = new ArrayList<>(CPLen);
        // thisIndex stays -1 when no left-side bin belongs to a CP of this cross, or when there
        // are no left-side bins at all; then no fragment list is built and no bin is produced.
        if (thisIndex == -1)
            return Collections.emptyList();

        // Fragments follow pointIndexes insertion order; the CP whose stored cross position equals
        // thisIndex gets dummyBin and every other CP gets a filler
        // fragment.
        int cpIndx = 0;
        for (var CP : point.pointIndexes.keySet()) {
            if (point.pointIndexes.get(CP) == thisIndex)
                allNewCrossFragments.add(cpIndx++, dummyBin); // put this fragment at its intended position
            else {
                var fillerBin = new XCBinCrossValueHolder.XCPointFragment(true, CP, true); // filler fragment for the other points
                allNewCrossFragments.add(cpIndx++, fillerBin);
            }
        }

        return List.of(XCBinCrossValueHolder.createWithFragments(point, allNewCrossFragments));
    }

    private static void gatherOperands(XCGroupValueHolder group, Set<IELParamValue> valuesToMatch,
                                       Map<IELParamValue, IELParamValue> splitRangesLeftOver,
                                       Iterable<IHidObject> rhValues) {
        // Operands that are operators other than a colon are skipped. A colon range is kept only
        // if both sides evaluate; its left value is the map key, so a repeated left bound
        // overwrites the earlier range.
        for (var rhVal : rhValues) {
            if (rhVal instanceof IHidOperator op) {
                if (!op.isColon())
                    continue;

                final var valueScope = ELUtils.evaluateHidObject(op.getLHValue(), (IHidEvaluator) group,
                        (BitVectorContext) null, group.getCachedSimGuardian(false));
                final var beginScope = ELUtils.evaluateHidObject(op.getFirstRHValue(), (IHidEvaluator) group,
                        (BitVectorContext) null, group.getCachedSimGuardian(false));

                if (!ELUtils.isEmptyScope(valueScope) && !ELUtils.isEmptyScope(beginScope))
                    splitRangesLeftOver.put(XUtils.getScopeValue(valueScope), XUtils.getScopeValue(beginScope));
            } else {
                final var valueScope = ELUtils.evaluateHidObject(rhVal, (IHidEvaluator) group,
                        (BitVectorContext) null, group.getCachedSimGuardian(false));

                if (ELUtils.isEmptyScope(valueScope))
                    continue;

                valuesToMatch.add(XUtils.getScopeValue(valueScope));
            }
        }
    }

    /**
     * Stored under the auto-mode key so that sample() and getDefaultHolder() can find it; calling
     * this again replaces the previous default holder.
     */
    public void registerDefaultHolder(){
        final var defaultHolder = XCBinCrossValueHolder.createDefaultHolder(this);
        _values.put2(XCBinValueHolder.autoMode, defaultHolder);
    }

    /**
     * Builds the cross bins declared for this cross and registers the default holder
     */
    @Override
    public void findStructHolder() {
        // The CP indexes must exist before bins are collected, since intersect uses indexOf() and
        // getPointCount().
        indexRhValues();

        createOptions();
        for (HidEvalCenter.BinAssignmentStatement binAssignmentStatement : coverpoint.getBins()) {
            final var nestedAssignmentStatement = binAssignmentStatement.getBinAssignment();
            XCPointValueHolder cg = null;

            // Try the direct dxs or bins, without a binsof
            final var bins = collectBins((XCGroupValueHolder) _owner,
                    this, (IHidOperator)nestedAssignmentStatement.getFirstRHValue());

            // A statement that yields null or no bins creates no entry and leaves unassigned
            // unchanged.
            if (bins != null && !bins.isEmpty()) {
                XCBinCrossValueHolder binHolder;

                // Several bins, or a single bin that is not a cross holder, are wrapped; a lone
                // cross holder is used as it is.
                if (bins.size() > 1 || !(bins.get(0) instanceof XCBinCrossValueHolder))
                    binHolder = XCBinCrossValueHolder.createFor(this, bins);
                else
                    binHolder = (XCBinCrossValueHolder) bins.get(0);

                binHolder.setName(binAssignmentStatement.getName());
                _values.put2(binAssignmentStatement.getName(), binHolder);

                unassigned = false;
            }
        }

        // The default holder is registered even when explicit cross bins exist.
        registerDefaultHolder();
    }

    /**
     * Indexes all the field found under the rhs path of the coverpoint
     * The other bits of information are tied per cross
     */
    private void indexRhValues() {
        final var parentVal = getNamedElement();
        if (parentVal instanceof IRfCoverpoint cp) {
            this.expressionOverride = cp.getExpression();
            if (expressionOverride == null) return; // expression is empty
            // At least two operands are needed to form a cross. crossPos counts every operand,
            // including ones that fail to evaluate, so the positions follow the source order and
            // may have gaps.
            if (expressionOverride instanceof IHidOperator exportUsCP && exportUsCP.getRHValues() != null) {
                if (exportUsCP.getRHValues().size() >= 2) {
                    int crossPos = -1;
                    for (var associative : exportUsCP.getRHValues()) {
                        crossPos ++;
                        // We evaluate the expression over the holder of this coverpoint
                        var evaluated = ELUtils.evaluateHidObject(associative, (IHidEvaluator) getOuterValue(),
                                                                  (BitVectorContext) null, getCachedSimGuardian(false));

                        if (ELUtils.isEmptyScope(evaluated))
                            continue;

                        var gVal = XUtils.getScopeValue(evaluated);
                        if (gVal instanceof XCPointValueHolder achieved) {
                            // A CP with no expression of its own takes the cross operand as its
                            // expression and is marked ignored.
                            if (achieved.getExpression() == null) {
                                // Add this expression to the point
                                achieved.setExpression(associative);
                                achieved.setIgnored(true);
                            }
                            pointIndexes.put((XCPointValueHolder)gVal, crossPos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the arguments and records the current bins of all the CP's in the first matching cross bin,
     * or in the default holder when no cross bin matches.
     *
     * @param arguments arguments that can be received from a sampling function (sample)
     */
    @Override
    public void sample(Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments, IHidEvaluationGuardian simGuardian) {
        applyArguments(arguments);

        var allSeeds = new ArrayList<XCBinValueHolder>();
        for (var cp : pointIndexes.keySet()) {
            var bin = cp.getCurrentBin();
            // Any CP with no current bin drops the whole sample, and the default holder records
            // nothing either.
            if (bin == null) return; // only works if all CP's are valid at this stage
            allSeeds.add(bin);
        }

        // The first matching cross bin wins; later bins are not checked for the same sample.
        for (var crossBin : getAllBins()) {
            if (!(crossBin instanceof XCBinCrossValueHolder cross) || cross != crossBin
                    || !cross.matchesTuple(allSeeds)) continue;

            cross.recordValues(allSeeds);
            return;
        }

        // No cross bin matched, the sample goes to the default holder
        final var defHolder = _values.get(XCBinValueHolder.autoMode);
        if (defHolder instanceof XCBinCrossDefaultValueHolder realDefHolder && defHolder == realDefHolder)
            realDefHolder.recordBin(allSeeds);
    }

    /**
     * Coverage percentage of the cross: covered bins over all bins, the default holder included if present
     */
    @Override
    public double resolveThisValue() {
        double covered = 0;
        double total = 0;

        List<HidEvalCenter.BinAssignmentStatement> bins = coverpoint != null ? coverpoint.getBins() : null;

        if (bins != null && !bins.isEmpty())
            for (var bin_assignment : bins) {
                final var putative_bin_assignment = _values.get(bin_assignment.getName());
                if (!(putative_bin_assignment instanceof XCBinValueHolder real_holder))
                    continue;

                total += real_holder.resolveThisValue();
                covered += real_holder.findStructHolder();
            }

        var autoBins = _values.get(XCBinValueHolder.autoMode);
        // The default holder adds to both counts when it is present.
        if (autoBins instanceof XCBinCrossDefaultValueHolder realReverseBin && realReverseBin == autoBins) {
            covered += realReverseBin.findStructHolder();
            total += realReverseBin.resolveThisValue();
            // A zero total is replaced by 1, so a cross with no bins reports 0% rather than NaN;
            // for example, 3 covered of 4 total gives 75.0.
            total = total != 0 ? total : 1;
            return 100 * (covered / total);
        }

        total = total != 0 ? total : 1;
        return 100 * (covered / total);
    }

    /**
     * Get the amount of CP's that went into this structure
     *
     * @return int
     */
    public int getPointCount() {
        return pointIndexes.size();
    }

    /**
     * Get index of a bin inside the cross
     *
     * @return -1 if the bin does not belong to the cross
     */
    public int indexOf(final XCBinValueHolder bin) {
        var parent = bin.getOuterValue();

        // A bin nested in another bin, such as an array element, is looked up through the CP that
        // owns its parent, one level up only.
        if (parent instanceof XCBinValueHolder itsTooMuch && parent == itsTooMuch)
            parent = itsTooMuch.getOuterValue();

        if (!(parent instanceof XCPointValueHolder ifNot))
            return -1;

        return pointIndexes.getOrDefault(ifNot, -1);
    }

    /**
     * Checks if no bins were assigned in the definition of the cross
     */
    public boolean isUnassigned() {
        return unassigned;
    }



    /**
     * The CP's of this cross mapped to their position in the cross
     */
    public LinkedHashMap<XCPointValueHolder, Integer> collectNumbers() {
        // Returns the live map, not a copy, so changes made by the caller change this cross.
        return pointIndexes;
    }

    /**
     * Return the \c (auto) bin. If no such bin exists (e.g. the cross bins are explicitly specified by the user)
     * the method returns null
     */
    public XCBinCrossDefaultValueHolder getDefaultHolder() {
        var asc = _values.getValueMap().get(XCBinValueHolder.autoMode);

        if (asc instanceof XCBinCrossDefaultValueHolder defHolder && asc == defHolder)
            return defHolder;

        return null;
    }

    /**
     * Collects the bins of every CP of this cross, with bin arrays expanded into their bins
     */
    public List<List<XCBinValueHolder>> hasForkJoinAncestor() {
        // One inner list per CP, in cross position order; bin arrays are flattened into their
        // element bins.
        List<List<XCBinValueHolder>> forkJoin = new ArrayList<>();

        for (var CP : pointIndexes.keySet()) {
            List<XCBinValueHolder> tup = new ArrayList<>();
            for (var bin : CP.collectBins(false, true)) {
                if (bin instanceof XCBinArrayValueHolder arr && bin == arr) {
                    tup.addAll(arr.getBinValues());
                } else
                    tup.add(bin);
            }
            forkJoin.add(tup);
        }

        return forkJoin;
    }
}
