package ro.evvono.dvt.model.reflection.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidObjectWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;

public final class HidOperatorVisitorWithPaths extends HidOperatorVisitor {
    /**
     * Orders wrappers by their operators only; the parser path is not compared.
     */
    public static final Comparator<HidObjectWrapper<HidOperator>> OPERATOR_WRAPPER_COMPARATOR = (lhw, rhw) -> HidOperator.OPERATOR_COMPARATOR.compare(
            lhw.hidObject, rhw.hidObject);
    private List<HidOperatorWrapper> operatorWrappers = new ArrayList<>();
    private ParserPath lastPath;
    private int lastOffset;
    /**
     * Stays true while hits arrive with one parser path and non-decreasing offsets, letting
     * getSortedHidOperators skip the sort.
     */
    private boolean sorted = true;

    public HidOperatorVisitorWithPaths(int qualifier, boolean visitEncryptedFiles) {
        super(qualifier, visitEncryptedFiles);
    }

    public HidOperatorVisitorWithPaths(HidOperatorQualifier[] qualifiers, boolean visitEncryptedFiles) {
        super(qualifiers, null, visitEncryptedFiles);
    }

    @Override
    public boolean visitHit(HidOperator operator, IRfNamedElement context) {
        // Once unsorted is seen, tracking stops since the flag cannot become true again.
        if (sorted) {
            // Paths are compared by identity, so equal but distinct path objects mark the results
            // unsorted.
            if (lastPath != null && lastPath != this.parserPath) {
                sorted = false;
            }
            lastPath = this.parserPath;
            int offset = operator.getOccurrence().getOffset();
            // lastOffset starts at 0, not -1, so the -1 check never matches the first hit; offsets
            // below 0 would mark it unsorted.
            if (lastOffset != -1 && lastOffset > offset) {
                sorted = false;
            }
            lastOffset = offset;
        }
        operatorWrappers.add(HidOperatorWrapper.of(operator, this.parserPath));
        return true;
    }

    /**
     * This method will search for all operators with the given qualifiers in the given context.
     *
     * @param context Context from where the search will start.
     * @param qualifiers Qualifiers that will identify operators we are searching for.
     * @param hidHolder whether the hid holder of the context is searched instead of the context itself
     */
    public static List<HidOperatorWrapper> getHidOperators(IRfNamedElement context, HidOperatorQualifier[] qualifiers, boolean hidHolder, boolean visitEncryptedFiles) {
        // When hidHolder is false, the context itself must be a hid holder or the cast fails.
        IHidHolder holder = hidHolder ? context.getHidHolder() : (IHidHolder) context;
        // Null, not an empty list, for a missing holder or null qualifiers.
        if (holder == null) {
            return null;
        }
        if (qualifiers == null) {
            return null;
        }
        HidOperatorVisitorWithPaths visitor = new HidOperatorVisitorWithPaths(qualifiers, visitEncryptedFiles);
        holder.visitHidObject(null, visitor);

        return visitor.operatorWrappers;
    }

    /**
     * This will search for all operators with the given qualifiers in a given context and return them sorted or not depending on the visitor sorted result
     * field.
     *
     * @param context Context from where search will start.
     * @param qualifiers Qualifiers of operators we are searching for.
     * @param hidHolder whether the hid holder of the context is searched instead of the context itself
     */
    public static List<HidOperatorWrapper> getSortedHidOperators(IRfNamedElement context, HidOperatorQualifier[] qualifiers, boolean hidHolder, boolean visitEncryptedFiles) {
        IHidHolder holder = hidHolder ? context.getHidHolder() : (IHidHolder) context;
        if (holder == null) {
            return null;
        }
        if (qualifiers == null) {
            return null;
        }
        HidOperatorVisitorWithPaths visitor = new HidOperatorVisitorWithPaths(qualifiers, visitEncryptedFiles);
        holder.visitHidObject(null, visitor);
        // Sorts in place only when hits came out of order; the returned list is the visitor's own
        // list.
        if (!visitor.hasSortedResults()) {
            Collections.sort(visitor.operatorWrappers, OPERATOR_WRAPPER_COMPARATOR);
        }

        return visitor.operatorWrappers;
    }

    public boolean hasSortedResults() {
        return sorted;
    }

    @NotNull
    public List<HidOperatorWrapper> getObjectsWithPaths() {
        // Returns the live internal list, not a copy.
        return operatorWrappers;
    }

	private boolean 	resultsSorted = true;

}
