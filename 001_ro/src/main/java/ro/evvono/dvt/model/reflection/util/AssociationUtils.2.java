package ro.evvono.dvt.model.reflection.util;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 * Helpers that split an association operator into a formal part, the left value, and an actual
 * part, the first right value, and recognise the implicit markers for connected, unconnected, open
 * and dot-star.
 */
public class AssociationUtils {

	private static final boolean isOperatorWithOccurrence (IHidObject object, long occurrenceType)
	{
		return object instanceof IHidOperator
				&& ((IHidOperator) object).hasOccurrence (occurrenceType);
	}
	
	static final boolean hasFormalPart (IHidObject object, long occurrenceType)
	{
		return getNiceFormalPart (object, occurrenceType) != null ;
	}
	
	public static final IHidObject getNiceFormalPart (IHidObject object, long occurrenceType)
	{
		// Marker implicits are not real formals, so they are reported as no formal part.
		object = getFormalPartRaw (object, occurrenceType);
		return isConnectedType (object)
			|| isUnconnectedType (object)
			|| isDotStarAssociation2 (object)
			? null
			: object;
	}
	
	public static final IHidObject getFormalPartRaw (IHidObject object, long occurrenceType)
	{
		// Null unless the object is an operator carrying the requested occurrence.
		return !isOperatorWithOccurrence (object, occurrenceType) 
				? null
				: ((IHidOperator) object).getLHValue();
	}
	
	static final IHidObject resolveSource (IHidObject object, boolean isAssociationFormat)
	{
		if (object == null)
			return null;
		
		switch (object.getHidKind())
		{
			case IMPLICIT:
			{
				return object;
			}
			case HID:
			{
				return object;
			}
			case ACCESS:
			{
				// A method access with exactly one argument value resolves to that value's hid; if
				// that fails, the type-conversion value is used when present.
				Hid methodHid = ((HidAccess) object).getParentHid();
				if (object instanceof IHidAccessArgs
					&& HidUtils.isResolved (methodHid)
				)
				{
					List<IHidObject> argument = ((IHidAccessArgs) object).getArgumentValues();
					
					if (argument != null && argument.size () == 1)
					{
						Set<IHidObject> actuals = MethodCallUtils.getValueHids ( argument.get(0)
												,	HidFlatteningOption.NONE_EXCLUDED
												);
						
						if (actuals.size() == 1)
						{
							return HidUtils.getHidFrom (actuals.iterator().next());
						}
					}
					
					IHid conversionType = HidUtils.getHidFrom (((HidAccess) object).getTypeConversionValue());
					
					if (conversionType != null)
					{
						return conversionType;
					}
				}
				
				// The association format names the method hid; otherwise the access itself is
				// kept.
				return isAssociationFormat ? methodHid : object;
			}
			// Operators have no single source, so they resolve to null.
			case OPERATOR:
				break;
		}
		
		return null;
	}
	
	static final IHid getFormalHid (IHidObject object, long occurrenceType)
	{
		object = getFormalPartRaw (object, occurrenceType);
		// The cast holds only because the association format never returns the access object; an
		// implicit source must also implement IHid.
		return (IHid) resolveSource (object, true);
	}
	
	static final IHidObject getFormalObject (IHidObject object, long occurrenceType)
	{
		object = getFormalPartRaw (object, occurrenceType);
		return resolveSource (object, false);
	}
	
	static final @NotNull
	String getFormalName (IHidObject object, long occurrenceType)
	{
		object = getNiceFormalPart (object, occurrenceType);
		object =  resolveSource (object, true);
		
		IHid formal = (IHid) object;
		
		// Never null; an empty string stands for a formal with no name.
		return formal == null || formal.getName () == null ? "" : formal.getName ();
	}
	
	static final boolean hasActualPart (IHidObject object, long occurrenceType)
	{
		return getNiceActualPart (object, occurrenceType) != null;
	}
	
	static final IHidObject getNiceActualPart (IHidObject object, long occurrenceType)
	{
		object = getActualPartRaw (object, occurrenceType);
		
		return isConnectedType (object) 
				|| isUnconnectedType (object)
				|| isOpenUnconnectedType (object)
				? null
				: object;
	}
	
	public 	static final IHidObject getActualPartRaw (IHidObject object, long occurrenceType)
	{
		// Unlike the formal part, a non-operator is its own actual part.
		if (!isOperatorWithOccurrence (object, occurrenceType))
			return object;
		
		ListContainer <IHidObject> actual = ((IHidOperator) object).getRHValues();
		
		// Only the first right-hand value counts; an empty or null list gives null.
		return actual == null || actual.isEmpty ()
				? null 
				: actual.get (0);
	}
	
	public 	static	final 	@NotNull
	Set <IHid>	getActualPartHids (IHidObject object, long occurrenceType, Set<HidFlatteningOption> options)
	{
		// A linked set keeps the flattening order and drops duplicate hids.
		Set<IHid> hids = new LinkedHashSet <IHid> ();
		
		HidUtils.flattenToObjects	(	hid ->
											{
												hid = HidUtils.getHidFrom (hid);
												
												if (hid != null
														&& !isConnectedType (hid)
														&& !isUnconnectedType (hid)
														&& !isOpenUnconnectedType (hid)
												)
													hids.add ((IHid) hid);
												
												// Returning true keeps the flattening going after
												// markers are skipped.
												return true;
											}
									,	getNiceActualPart (object, occurrenceType)
									,	options
									);
		
		return hids;
	}
	

	static final int getOperatorOffset  (IHidObject object, long occurrenceType)
	{
		// These offset and line getters all return -1 when the occurrence is absent.
		return !isOperatorWithOccurrence (object, occurrenceType)
				? -1
				: ((IHidOperator) object).getOccurrence ().getOffset();
	}
	
	static final int getOperatorOffsetOutsideMacro  (IHidObject object, long occurrenceType)
	{
		return !isOperatorWithOccurrence (object, occurrenceType)
				? -1
				: ((IHidOperator) object).getOccurrence ().getOffsetOutsideMacro();
	}
	
	static final int getOperatorVirtualOffset  (IHidObject object, long occurrenceType)
	{
		return !isOperatorWithOccurrence (object, occurrenceType)
				? -1
				: ((IHidOperator) object).getOccurrence ().getVirtualOffset();
	}
	
	static final int getOperatorLine  (IHidObject object, long occurrenceType)
	{
		return !isOperatorWithOccurrence (object, occurrenceType)
				? -1
				: ((IHidOperator) object).getOccurrence ().getLine();
	}
	
	static final int getOperatorCloseBoundary  (IHidObject object, long occurrenceType)
	{
		return !isOperatorWithOccurrence (object, occurrenceType)
				? -1
				: ((IHidOperator) object).getOccurrence ().getCloseBoundary();
	}
	
	static final int getOperatorOpenBoundary  (IHidObject object, long occurrenceType)
	{
		return !isOperatorWithOccurrence (object, occurrenceType)
				? -1
				: ((IHidOperator) object).getOccurrence ().getOpenBoundary();
	}
	
	
	
	/*
	 * Textual representation
	 */
	public static final String toStringBuilder (	HidOperator object
										,	long occurrenceType
										,	boolean isFull
										,	boolean isUri
										,	boolean isInstances
										,	boolean isQualifiers
										,	boolean isQualifiersBoolean
										,	boolean isVirtualInstances
										,	LanguageKind language)
	{
		String op = object.getOperatorText ();
		
		// Open actuals are checked first; otherwise the unconnected branch below would print a
		// blank instead of "open".
		if (hasOpenActual (object, occurrenceType))
		{
			if (isOrderedUnconnected (object, occurrenceType))
			{
				return "open";
			}
			
			if (isDotStarToUnconnected (object, occurrenceType))
			{
				return formatAssociation (op
										,	HidUtils.toStringBuilder (	getNiceFormalPart (object, occurrenceType)
																,	isFull
																,	isUri
																,	isInstances
																,	isQualifiers
																,	isQualifiersBoolean
																,	isVirtualInstances
																,	language
																).toString ()
										,	"open");
			}
		}
		
		// The checks below overlap, so their order decides the output, for example a connected
		// formal with an actual prints just the actual.
		if (isOrderedUnconnected (object, occurrenceType))
		{
			return " ";
		}
		
		
		if (isOrderedConnected (object, occurrenceType))
		{
			return HidUtils.toStringBuilder (	getNiceActualPart (object, occurrenceType)
										,	isFull
										,	isUri
										,	isInstances
										,	isQualifiers
										,	isQualifiersBoolean
										,	isVirtualInstances
										,	language
										).toString ();
		}
		
		if (isDotStarOrdered (object, occurrenceType))
		{
			return ".*";
		}
		
		if (isDotStarToConnected (object, occurrenceType))
		{
			String formal = HidUtils.toStringBuilder (	getNiceFormalPart (object, occurrenceType)
												,	isFull
												,	isUri
												,	isInstances
												,	isQualifiers
												,	isQualifiersBoolean
												,	isVirtualInstances
												,	language
												).toString ();
			
			return new StringBuilder ().append (".").append (formal).toString ();
		}
		
		
		if (isDotStarToUnconnected (object, occurrenceType))
		{
			return formatAssociation (op
									,	HidUtils.toStringBuilder (	getNiceFormalPart (object, occurrenceType)
															,	isFull
															,	isUri
															,	isInstances
															,	isQualifiers
															,	isQualifiersBoolean
															,	isVirtualInstances
															,	language
															).toString ()
									,	null);
		}
		
		if (isDotStarWithActual (object, occurrenceType))
		{
			return formatAssociation (op
									,	HidUtils.toStringBuilder (	getNiceFormalPart (object, occurrenceType)
															,	isFull
															,	isUri
															,	isInstances
															,	isQualifiers
															,	isQualifiersBoolean
															,	isVirtualInstances
															,	language
															).toString ()
									,	HidUtils.toStringBuilder (	getNiceActualPart (object, occurrenceType)
															,	isFull
															,	isUri
															,	isInstances
															,	isQualifiers
															,	isQualifiersBoolean
															,	isVirtualInstances
															,	language
															).toString ()
									);
		}
		
		// An empty string when no association form matches.
		return "";
	}
	
	public static final String patternToStringBuilder (	HidOperator object
													,	long occurrenceType
													,	boolean isFull
													,	boolean isUri
													,	boolean isInstances
													,	boolean isQualifiers
													,	boolean isQualifiersBoolean
													,	boolean isVirtualInstances
													,	LanguageKind language)
	{
		String op = object.getOperatorText ();
		
		if (hasOpenActual (object, occurrenceType))
		{
			if (isOrderedUnconnected (object, occurrenceType))
			{
				return "open";
			}
			
			if (isDotStarToUnconnected (object, occurrenceType))
			{
				return formatPatternAssociation (op
											,	HidUtils.toStringBuilder (	getNiceFormalPart (object, occurrenceType)
																	,	isFull
																	,	isUri
																	,	isInstances
																	,	isQualifiers
																	,	isQualifiersBoolean
																	,	isVirtualInstances
																	,	language
																	).toString ()
											,	"open");
			}
		}
		
		if (isOrderedUnconnected (object, occurrenceType))
		{
			return " ";
		}
		
		
		if (isOrderedConnected (object, occurrenceType))
		{
			return HidUtils.toStringBuilder (	getNiceActualPart (object, occurrenceType)
										,	isFull
										,	isUri
										,	isInstances
										,	isQualifiers
										,	isQualifiersBoolean
										,	isVirtualInstances
										,	language
										).toString ();
		}
		
		if (isDotStarToUnconnected (object, occurrenceType))
		{
			return formatPatternAssociation (op
										,	HidUtils.toStringBuilder (	getNiceFormalPart (object, occurrenceType)
																,	isFull
																,	isUri
																,	isInstances
																,	isQualifiers
																,	isQualifiersBoolean
																,	isVirtualInstances
																,	language
																).toString ()
										,	null);
		}
		
		if (isDotStarWithActual (object, occurrenceType))
		{
			return formatPatternAssociation (	op
										,	HidUtils.toStringBuilder (	getNiceFormalPart (object, occurrenceType)
																,	isFull
																,	isUri
																,	isInstances
																,	isQualifiers
																,	isQualifiersBoolean
																,	isVirtualInstances
																,	language
																).toString ()
										,	HidUtils.toStringBuilder (	getNiceActualPart (object, occurrenceType)
																,	isFull
																,	isUri
																,	isInstances
																,	isQualifiers
																,	isQualifiersBoolean
																,	isVirtualInstances
																,	language
																).toString ()
										);
		}
		
		return "";
	}
	
	static final String formatAssociation (String operator, String formal, String actual)
	{
		// "=>" gives "formal => actual"; any other operator gives operator, formal and the actual
		// in parentheses, so "." with a and b gives ".a(b)".
		return "=>".equals (operator)
				? new StringBuilder ().append (formal).append (" ").append (operator).append (" ")
						.append (actual == null ? "" : actual).toString ()
				: new StringBuilder ().append (operator).append (formal).append ("(")
						.append (actual == null ? "" : actual).append (")").toString ();
		
	}
	
	/**
	 * Like formatAssociation, but other operators give formal, operator and actual with no
	 * parentheses, so "." with a and b gives "a.b".
	 */
	static final String formatPatternAssociation (String operator, String formal, String actual)
	{
		return "=>".equals (operator)
				? new StringBuilder ().append (formal).append (" ").append (operator).append (" ")
						.append (actual == null ? "" : actual).toString ()
				: new StringBuilder ().append (formal).append (operator)
						.append (actual == null ? "" : actual).toString ();
	}
	
	/*
	 *  Association flavors
	 */
	
	public 	static final boolean isUnconnectedType (IHidObject object)
	{
		if (object instanceof IHidImplicit)
			return ((IHidImplicit) object).isUnconnectedAssociation ();
		
		// A hid that is not an implicit counts as a marker when its name equals the marker string.
		return (object instanceof IHid
				&&  IHidImplicitConstants.ImplicitType.IMPLICIT_UNCONNECTED_STRING.equals (((IHid) object).getName ()));
	}

	public 	static final boolean isConnectedType (IHidObject object)
	{
		if (object instanceof IHidImplicit)
			return ((IHidImplicit) object).isConnectedAssociation ();
		
		return object instanceof IHid
			&&	IHidImplicitConstants.ImplicitType.IMPLICIT_CONNECTED_STRING.equals (((IHid) object).getName ());
	}


	/*
	 * True for an implicit marking a dot star association
	 */
	static final boolean isDotStarAssociation2 (IHidObject object)
	{
		if (object instanceof IHidImplicit)
			return ((IHidImplicit) object).isDotStarAssociation ();
		
		return false;
	}
	
	public 	static final boolean isOpenUnconnectedType (IHidObject object)
	{
		if (object instanceof IHidImplicit)
			return ((IHidImplicit) object).isOpenAssociation ();
		
		return false;
	}
	
	
	/**
	 * Operator related encodings
	 */
	
	public 	static final boolean isOrderedUnconnected (IHidObject object, long occurrenceType)
	{
		object = getFormalPartRaw (object, occurrenceType);
		return object == null || isUnconnectedType (object);
	}
	
	public 	static final boolean isOrderedConnected (IHidObject object, long occurrenceType)
	{
		IHidObject formal = getFormalPartRaw (object, occurrenceType);
		// Needs a real actual part as well, since the raw actual could be a marker.
		return (formal == null || isConnectedType (formal))
				&& hasActualPart (object, occurrenceType);
	}

	
	static final boolean isDotStarOrdered (IHidObject object, long occurrenceType)
	{
		object = getFormalPartRaw (object, occurrenceType);
		return isDotStarAssociation2 (object);
	}
	

	static final boolean hasOpenActual (IHidObject object, long occurrenceType)
	{
		object = getActualPartRaw (object, occurrenceType);
		return isOpenUnconnectedType (object);
	}
	
	
	static final boolean isDotStarToConnected (IHidObject object, long occurrenceType)
	{
		return hasFormalPart (object, occurrenceType)
				&& isConnectedType (getActualPartRaw (object, occurrenceType));
				
	}
	
	static final boolean isDotStarToUnconnected (IHidObject object, long occurrenceType)
	{
		// An open actual counts as unconnected here.
		IHidObject actual = getActualPartRaw (object, occurrenceType);
		return hasFormalPart (object, occurrenceType)
				&& (isUnconnectedType (actual) 
					|| isOpenUnconnectedType (actual));
	}

	static final boolean isDotStarWithActual (IHidObject object, long occurrenceType)
	{
		return hasFormalPart (object, occurrenceType)
				&& hasActualPart (object, occurrenceType);
	}

	static final boolean hasUnconnectedActual (IHidObject object, long occurrenceType)
	{
		object = getActualPartRaw (object, occurrenceType);
		
		return isUnconnectedType (object) || isOpenUnconnectedType (object); 
		
	}
	
	public static boolean isOrdered (IHidObject value, long occurrenceType) {
		
		IHidObject formal = getFormalPartRaw (value, occurrenceType);
		
		return formal == null || isConnectedType (formal) || isUnconnectedType (formal);
	}
}
