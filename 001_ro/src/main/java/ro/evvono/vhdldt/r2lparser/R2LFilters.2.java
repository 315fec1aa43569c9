package ro.evvono.vhdldt.r2lparser;

import java.util.function.Predicate;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;

public class R2LFilters {

	public static final Predicate<IRfNamedElement> isFunction = element ->
		(element instanceof RfFunction) ? true : false;
		
	public static final Predicate<IRfNamedElement> isNotFunction = 
		isFunction.negate();
		
	public static final Predicate<IRfNamedElement> isPredefinedOperator = element -> {
		if (!(element instanceof RfFunction))  {
			return false;
		}
		
		RfFunction function = (RfFunction) element;
		
		// Lower-cased before the lookup, so PREDEFINED_OPERATORS is expected to contain lower-case
		// names.
		if (RfFunction.PREDEFINED_OPERATORS.contains(function.getName().toLowerCase())) {
			return true;
		}
		return false;
	};

	public static final Predicate<IRfNamedElement> isNotPredefinedOperator = 
			isPredefinedOperator.negate();
			
	public static final Predicate<IRfNamedElement> isStringLiteral = element -> {
		if (!(element instanceof RfFunction))  {
			return false;
		}
		
		RfFunction function = (RfFunction) element;
		
		String elementName = function.getName();
		if (elementName == null) return false;
		// A function whose name begins with a double quote is treated as a string literal.
		if (elementName.startsWith("\"")) {
			return true;
		}
		return false;
	};

	public static final Predicate<IRfNamedElement> isNotStringLiteral = 
			isStringLiteral.negate();	
	
	public static final Predicate<IRfNamedElement> containsTaggedName = element -> {
		String customName = "";
		if (element instanceof RfNamedElement) {
			// getCustomName is lower-cased with no null check, so it must not return null for
			// RfNamedElement.
			customName = ((RfNamedElement)element).getCustomName().toLowerCase();
		}
		String name = element.getName().toLowerCase();
		
		// Lower-case comparison makes the tag match regardless of case in either name.
		if (customName.contains("dvt81b441bd_") 
				|| name.contains("dvt81b441bd_")) {
			return true;
		}
		return false;
	};

	public static final Predicate<IRfNamedElement> isNotTaggedName = 
			containsTaggedName.negate();	
			
	/**
	 * Max elements retrieved from model.
	 */
	private static final int maxResults = 50;
	
	public static IRfElementFilter createFilter(Predicate<IRfNamedElement> filter) {
		return new IRfElementFilter() {
			
			@Override
			public boolean validElement(IRfNamedElement element) {
				return filter.test(element);
			}

			@Override
			public int resultMaxSize() {
				// Every filter made here caps the model query at 50 results and lets enum elements
				// through.
				return maxResults;
			}
			
			@Override
			public boolean allowEnumElement() {
				return true;
			}
		};
	}

}
