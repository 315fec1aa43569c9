/*
 * Answers queries about the generic-value part of an operator by passing the operator, together
 * with HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER, to a helper inherited from AssociationUtils.
 * Each method works this way, so every answer is scoped to that one qualifier. The class keeps no
 * state of its own, and its methods can be called in any order.
 */
package ro.evvono.dvt.model.reflection.util;

import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public final class GenericValueUtils extends AssociationUtils {

	public static final IHid getGenericHid( IHidOperator operator ) {
		return getFormalHid( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER  );
	}


	public static final IHidObject getGenericHidObject( IHidOperator operator ) {
		return getFormalObject( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER  );
	}


	@NotNull
	public static final String getGenericName( IHidOperator operator ) {
		return getFormalName( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER  );
	}//getGenericName


	public static IHidObject getValue( IHidOperator operator ) {
		return getNiceActualPart( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER );
	}


	/**
	 * Package-private: only code in this package can request the flattened actual-part ids; the
	 * options set is forwarded unchanged.
	 */
	@NotNull
	static Set<IHid> getFlattenedActualPartHids( final IHidOperator operator,
											     final Set<HidFlatteningOption> options) {
		return getActualPartHids( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER, options );
	}


	public static final int getOffset( final IHidOperator operator ) {
		return getOperatorOffset( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER );
	}


	public static final int getOffsetOutsideMacro( final IHidOperator operator ) {
		return getOperatorOffsetOutsideMacro( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER );
	}


	public static final int getVirtualOffset( final IHidOperator operator ) {
		return getOperatorVirtualOffset( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER );
	}


	public static final int getLine( final IHidOperator operator ) {
		return getOperatorLine( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER );
	}


	public static final int getOpenBoundary( final IHidOperator operator ) {
		return getOperatorOpenBoundary( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER );
	}


	/**
	 * Calls the wider overload with the qualifier inserted as the second argument; the seven flags
	 * and the language keep their order.
	 */
	public static final String toStringBuilder( final HidOperator operator,
											    boolean isUnconnected,
											    boolean isNamed,
											    boolean isValueGeneric,
											    boolean addActualValue,
											    boolean addOffset,
											    boolean initialCall,
											    LanguageKind language ) {
		return toStringBuilder( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER, isUnconnected, isNamed, isValueGeneric, addActualValue, addOffset, initialCall, language );
	}


	public static final boolean isOrderedUnconnected( final IHidOperator operator ) {
		return isOrderedUnconnected( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER );
	}


	public static final boolean isOrderedConnected( final IHidOperator operator ) {
		// Both tests read the same raw formal part and the same qualifier; the actual-part check
		// runs only when the formal is of connected type.
		final IHidObject formal = getFormalPartRaw( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER );
		return 	isConnectedType( formal )
			&& 	hasActualPart( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER );
	}


	/**
	 * Delegates to the open-actual test, so the result depends on the actual part.
	 */
	public static final boolean isOpenUnconnected( final IHidOperator operator ) {
		return hasOpenActual( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER );
	}


	/**
	 * Delegates to the dot-star test that targets an unconnected actual.
	 */
	public static final boolean isFullNamedUnconnected( final IHidOperator operator ) {
		return isDotStarToUnconnected( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER );
	}


	/**
	 * Delegates to the dot-star test that requires an actual to be present.
	 */
	public static final boolean isFullNamedConnected( final IHidOperator operator ) {
		return isDotStarWithActual( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER );
	}


	public static final boolean isUnconnected( final IHidOperator operator ) {
		return hasUnconnectedActual( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER );
	}


	public static final boolean isOrdered( final IHidOperator operator ) {
		// Unlike isOrderedConnected, this checks only the formal's type and does not look for an
		// actual part, so it is true for both the connected and the unconnected formal kinds.
		final IHidObject formal = getFormalPartRaw( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER );
		return 	isConnectedType   ( formal )
			||	isUnconnectedType ( formal );
	}


	/**
	 * Delegates to the dot-star test that targets a connected actual.
	 */
	public static final boolean isImplicitNamedConnected( final IHidOperator operator ) {
		return isDotStarToConnected( operator, HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER );
	}


}
