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

/** Visitor that stores HidOperator results with the anchor element and the full
 * path to the source */
public final class HidOperatorVisitorWithScopes extends HidOperatorVisitor {

	/**
	 * Same tracking as HidOperatorVisitorWithPaths, but each hit also keeps its anchor element.
	 */
	private List<HidOperatorScopeWrapper> scopeWrappers = new ArrayList<>();

	private ParserPath 	lastPath;
	/**
	 * Starts at 0, so the -1 guard never skips the first hit.
	 */
	private int     	lastOffset;
	private boolean 	resultsSorted = true;

	public HidOperatorVisitorWithScopes( final int qualifierBits, final boolean checkComments ) {
		super( qualifierBits, checkComments );
	}


	public HidOperatorVisitorWithScopes( final HidOperatorQualifier[] qualifiers, final boolean checkComments ) {
		super( qualifiers, null, checkComments );
	}


	@Override
	public boolean visitHit( final HidOperator operator, final IRfNamedElement anchorForPathRootReference ) {
		// Detects already sorted input by path identity and non-decreasing offset, so the sort can
		// be skipped.
		if ( resultsSorted ) {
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

		scopeWrappers.add( HidOperatorScopeWrapper.of( operator, anchorForPathRootReference, parserPath ) );
		return true;
	}


	/**
	 * Get all {@link HidOperator} objects for a given element
	 *
	 * @param element - the named element
	 * @param  qualifiers - qualifiers to check
	 * @return the list of matching HidOperator objects, if any, or null
	 */
	public static List<HidOperatorScopeWrapper> getHidOperators( final IRfNamedElement element,
																 final HidOperatorQualifier[] qualifiers,
																 final boolean fromElement,
																 final boolean allowEncrypted ) {
		// With fromElement false the element must itself be an IHidHolder, or the cast fails.
		final IHidHolder hidHolder =  fromElement ? element.getHidHolder() : (IHidHolder) element;
		if ( hidHolder == null ) return null;
		// Null qualifiers give null; no matches give an empty list.
		if ( qualifiers == null ) return null;
		final HidOperatorVisitorWithScopes visitor = new HidOperatorVisitorWithScopes( qualifiers, allowEncrypted );
		hidHolder.visitHidObject( null, visitor );
		return visitor.scopeWrappers;
	}


	/**
	 * Usage index -1 sorts before any real index; ties fall back to source offset. Example:
	 * indexes (-1 at 40, 2 at 10, 2 at 5) sort as -1@40, 2@5, 2@10.
	 */
	public static final Comparator<HidOperatorScopeWrapper> OPERATOR_COMPARATOR = ( o1, o2 )  -> {
		int usageIndex1 = o1.hidObject.getUsageIndex();
		int usageIndex2 = o2.hidObject.getUsageIndex();
		if ( usageIndex1 == -1 ){
			// Offset subtraction is safe only while offsets stay well inside int range, which
			// holds for source positions.
			if ( usageIndex2 == -1 ) return o1.hidObject.getOccurrence().getOffset() - o2.hidObject.getOccurrence().getOffset();
			return -1;
		} else {
			if ( usageIndex2 == -1 ) return 1;
			else if ( usageIndex1 < usageIndex2 ) return -1;
			else if ( usageIndex1 > usageIndex2 ) return 1;
			else {
				// if same index return small = earlier in the code
				return o1.hidObject.getOccurrence().getOffset() - o2.hidObject.getOccurrence().getOffset();
			}
		}
	};

	/**
	 * Get all {@link HidOperator} objects for a given element sorted ascending by usage index (missing index first) and ascending by offset if index is a tie
	 *
	 * @param element - the named element
	 * @param  qualifiers - qualifiers to check
	 * @return the list of matching HidOperator objects, if any, or null
	 */
	public static List<HidOperatorScopeWrapper> getSortedHidOperators( final IRfNamedElement element,
																	   final HidOperatorQualifier[] qualifiers,
																	   final boolean fromElement,
																	   final boolean allowEncrypted ){
		final IHidHolder hidHolder =  fromElement ? element.getHidHolder() : (IHidHolder) element;
		if ( hidHolder == null ) return null;
		if ( qualifiers == null ) return null;
		final HidOperatorVisitorWithScopes visitor = new HidOperatorVisitorWithScopes( qualifiers, allowEncrypted );
		hidHolder.visitHidObject( null, visitor );
		// The presorted shortcut checks offsets only, not usage index, so input judged sorted is
		// returned without applying OPERATOR_COMPARATOR.
		if ( !visitor.hasSortedResults() ) {
			Collections.sort( visitor.scopeWrappers, OPERATOR_COMPARATOR );
		}
		return visitor.scopeWrappers;
	}

	public boolean hasSortedResults() {
		return resultsSorted;
	}


	@NotNull
	public List<HidOperatorScopeWrapper> getObjectsWithPaths() {
		return scopeWrappers;
	}




}
