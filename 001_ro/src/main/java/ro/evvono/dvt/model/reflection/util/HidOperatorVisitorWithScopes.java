package ro.evvono.dvt.model.reflection.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorScopeWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;

/**
 * similar to {@link HidOperatorVisitor};<br>
 * the returned list will be filled with {@link HidOperatorScopeWrapper}
 *
 */
public final class HidOperatorVisitorWithScopes extends HidOperatorVisitor {

	/**
	 * Each visited hit is appended in visit order; getSortedHidOperators sorts this same list in
	 * place.
	 */
	private List<HidOperatorScopeWrapper> wrappers = new ArrayList<>();
	private ParserPath previousPath;
	private int lastOffset;
	/**
	 * Cleared for good once a hit arrives under another parser path or at a lower offset than the
	 * one before.
	 */
	private boolean inSortedOrder = true; //assume it, but will compute to see if really true

	public HidOperatorVisitorWithScopes(int typeMask, boolean sorted) {
		super(typeMask, sorted);
	}
	
	public HidOperatorVisitorWithScopes(HidOperatorQualifier[] qualifiers, boolean sorted) {
		super(qualifiers, null, sorted);
	}
	
	@Override
	public boolean visitHit(HidOperator hidObject, IRfNamedElement element) {
		// Once order is known to be broken there is no way back, so the tracking is skipped.
		if(inSortedOrder) {
			//don't bother with this calculation if we know it's not sorted
			if(previousPath != null && previousPath != parserPath) {
				inSortedOrder = false;
			}
			
			previousPath = parserPath;
			
			int hitOffset = hidObject.getOccurrence().getOffset();
			// Equal offsets still count as sorted; only a strictly lower offset breaks the order.
			if(lastOffset != -1 && lastOffset > hitOffset) {
				inSortedOrder = false;
			}
			lastOffset = hitOffset;
		}
		
		// Hits are always recorded, whether or not order tracking is still running.
		wrappers.add(HidOperatorScopeWrapper.of(hidObject, element, parserPath));
		return true;
	}
	
    /**
	 * returns a list of Hid operators matching the given qualifiers, each wrapped with its scope
	 *
	 * @param contextElement the element to collect the operators for
	 * @param qualifiers the operator qualifiers; if null, null is returned
	 * @param useHolderForCalculatedElements - if true, visit the element's hid holder instead of the element itself
	 * @param checkIfSorted passed on to the visitor
	 * @return the qualified list of operators
	 */
    public static List<HidOperatorScopeWrapper> getHidOperators(IRfNamedElement contextElement,
    		HidOperatorQualifier[] qualifiers, boolean useHolderForCalculatedElements,
    		boolean checkIfSorted) {
        // Without the holder flag the element itself must implement IHidHolder, or the cast
        // throws.
        IHidHolder hidObject = useHolderForCalculatedElements? contextElement.getHidHolder() : (IHidHolder) contextElement;
        if (hidObject == null) {
            return null;
        }

        // The holder is looked up before the qualifiers are checked, so a null contextElement
        // throws even when qualifiers is null.
        if(qualifiers == null) {
        	return null;
        }
        
        HidOperatorVisitorWithScopes visitor = new HidOperatorVisitorWithScopes(qualifiers, checkIfSorted);
        hidObject.visitHidObject(null, visitor);
        
        // The list handed back is the visitor's own, not a copy.
        return visitor.wrappers;
    }
    
    /**
     * Operators with usage index -1 come before all indexed ones. Indexed ones follow in ascending
     * index order. Ties, and pairs that are both -1, go by file offset: offsets 40 and 12 give 28,
     * so the hit at 12 goes first.
     */
    public static final Comparator<HidOperatorScopeWrapper> OPERATOR_COMPARATOR = (op1, op2) -> {
		int op1Index = op1.hidObject.getUsageIndex();
		int op2Index = op2.hidObject.getUsageIndex();

		if (op1Index == -1) {
			if (op2Index == -1) {
				// then sort them by their order in the file
				return (op1.hidObject).getOccurrence().getOffset() -
						op2.hidObject.getOccurrence().getOffset();
			} else {
				// op1 -> op2
				return -1;
			}
		} else {
			if(op2Index == -1) {
				// op2 -> op1
				return 1;
			} else {
				if (op1Index < op2Index) {
					return -1;
				} else if (op1Index > op2Index) {
					return 1;
				} else {
					// they have the same index; use the position within the file
					return (op1.hidObject).getOccurrence().getOffset() -
							op2.hidObject.getOccurrence().getOffset();
				}

			}
		}
	};

    /**
     * Same lookup and null returns as getHidOperators, but the result is ordered by
     * OPERATOR_COMPARATOR.
     */
    public static List<HidOperatorScopeWrapper> getSortedHidOperators(IRfNamedElement contextElement,
    		HidOperatorQualifier[] qualifiers, boolean useHolderForCalculatedElements,
    		boolean checkIfSorted) {
        IHidHolder hidObject = useHolderForCalculatedElements? contextElement.getHidHolder() : (IHidHolder) contextElement;
        if (hidObject == null) {
            return null;
        }

        if(qualifiers == null) {
        	return null;
        }
        
        HidOperatorVisitorWithScopes visitor = new HidOperatorVisitorWithScopes(qualifiers, checkIfSorted);
        hidObject.visitHidObject(null, visitor);
        // Sorting is skipped when the hits already came in one parser path with offsets that never
        // went down.
        if(!visitor.hasSortedResults()) {
        	Collections.sort(visitor.wrappers, OPERATOR_COMPARATOR);
        }
        return visitor.wrappers;
    }
    
    public boolean hasSortedResults() {
    	return inSortedOrder;
    }
    
    @NotNull
    public List<HidOperatorScopeWrapper> getObjectsWithPaths() {
    	return wrappers;
    }


	/**
	 * Same tracking as HidOperatorVisitorWithPaths, but each hit also keeps its anchor element.
	 */
	private List<HidOperatorScopeWrapper> scopeWrappers = new ArrayList<>();

	private ParserPath 	lastPath;
	private boolean 	resultsSorted = true;
}
