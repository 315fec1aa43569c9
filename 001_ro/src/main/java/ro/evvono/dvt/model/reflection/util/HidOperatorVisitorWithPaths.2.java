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

/** Visitor that stores HidOperator results with the full
 * path to the source */
public final class HidOperatorVisitorWithPaths extends HidOperatorVisitor {

	/**
	 * Orders wrappers by the wrapped operators alone; the stored parser path plays no part in the
	 * order.
	 */
	public static final Comparator<HidObjectWrapper<HidOperator>> OPERATOR_WRAPPER_COMPARATOR
		= ( o1, o2 ) -> HidOperator.OPERATOR_COMPARATOR.compare(  o1.hidObject, o2.hidObject );

	/**
	 * Filled in visit order; returned directly to callers, not copied.
	 */
	private List<HidOperatorWrapper> operatorWrappers = new ArrayList<>();

	/**
	 * lastPath and lastOffset track the previous hit so order can be checked without sorting.
	 */
	private ParserPath 	lastPath;
	/**
	 * Starts at 0, not -1, so the -1 guard in visitHit never skips the first hit; a first offset
	 * below 0 would mark results unsorted.
	 */
	private int     	lastOffset;
	private boolean 	resultsSorted = true;

	public HidOperatorVisitorWithPaths( int qualifierBits, boolean checkComments ) {
		super( qualifierBits, checkComments );
	}


	public HidOperatorVisitorWithPaths( final HidOperatorQualifier[] qualifiers, final boolean checkComments ) {
		super( qualifiers, null, checkComments );
	}


	/**
	 * Keeps resultsSorted true only while all hits share one parser path instance and offsets
	 * never decrease, letting getSortedHidOperators skip the sort.
	 */
	@Override
	public boolean visitHit( final HidOperator operator, final IRfNamedElement anchorForPathRootReference ) {
		if ( resultsSorted ) {
			// Paths are compared by reference, so equal but distinct path objects also count as a
			// path change.
			if (    lastPath != null
				&&  lastPath != parserPath ) {
				resultsSorted = false;
			}
			lastPath = parserPath;
			final int offset = operator.getOccurrence().getOffset();
			if ( lastOffset != -1 ) {
				 if ( lastOffset > offset ) {
					 resultsSorted = false;
				 }
			}
			lastOffset = offset;
		}

		operatorWrappers.add( HidOperatorWrapper.of( operator, parserPath ) );
		return true;
	}


	/**
	 * Get all {@link HidOperator} objects for a given element
	 *
	 * @param element - the named element
	 * @param  qualifiers - qualifiers to check
	 * @return the list of matching HidOperator objects, if any, or null
	 */
	public static List<HidOperatorWrapper> getHidOperators( final IRfNamedElement element,
															final HidOperatorQualifier[] qualifiers,
															final boolean fromElement,
															final boolean allowEncrypted ) {
		// With fromElement false the element itself must implement IHidHolder, or the cast throws
		// ClassCastException.
		final IHidHolder hidHolder =  fromElement ? element.getHidHolder() : (IHidHolder) element;
		if ( hidHolder == null ) return null;
		// Null qualifiers yield null, not an empty list; a holder with no matches yields an empty
		// list.
		if ( qualifiers == null ) return null;
		final HidOperatorVisitorWithPaths visitor = new HidOperatorVisitorWithPaths( qualifiers, allowEncrypted );
		hidHolder.visitHidObject( null, visitor );
		return visitor.operatorWrappers;
	}


	/**
	 * Get all {@link HidOperator} objects for a given element
	 *
	 * @param element - the named element
	 * @param  qualifiers - qualifiers to check
	 * @return the list of matching HidOperator objects, if any, or null
	 */
	public static List<HidOperatorWrapper> getSortedHidOperators( final IRfNamedElement element,
																  final HidOperatorQualifier[] qualifiers,
																  final boolean fromElement,
																  final boolean allowEncrypted ){
		final IHidHolder hidHolder =  fromElement ? element.getHidHolder() : (IHidHolder) element;
		if ( hidHolder == null ) return null;
		if ( qualifiers == null ) return null;
		final HidOperatorVisitorWithPaths visitor = new HidOperatorVisitorWithPaths( qualifiers, allowEncrypted );
		hidHolder.visitHidObject( null, visitor );
		// Sorts in place only when visitHit saw a path change or a decreasing offset.
		if ( !visitor.hasSortedResults() ) {
			Collections.sort( visitor.operatorWrappers, OPERATOR_WRAPPER_COMPARATOR );
		}
		return visitor.operatorWrappers;
	}

	public boolean hasSortedResults() {
		return resultsSorted;
	}


	@NotNull
	public List<HidOperatorWrapper> getObjectsWithPaths() {
		return operatorWrappers;
	}


}
