/*
 * Holds static predicates over reflection elements that select functions, predefined operators,
 * functions whose name starts with a double quote, and elements whose name or custom name carries
 * a generation marker, each paired with its negation. toElementFilter turns any of them, or a
 * combination built with Predicate's and/or, into an IRfElementFilter for lookups that take that
 * interface.
 */
package ro.evvono.vhdldt.r2lparser;

import java.util.function.Predicate;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;

public class R2LFilters {

	/**
	 * Generic filter which keeps functions irrespective of kind.
	 * */
	public static final Predicate<IRfNamedElement> functionFilter = item -> item instanceof RfFunction; 
	
	public static final Predicate<IRfNamedElement> notFunctionFilter = functionFilter.negate(); 
	
	/**
	 * Filter which keeps only the pre-defined operators.
	 * */
	public static final Predicate<IRfNamedElement> predefinedOperatorFilter = item -> {
			if ((item instanceof RfFunction) == false) {
				return false;
			}
			
			// Lower-casing before the lookup makes the match ignore the case the operator was
			// written in, provided PREDEFINED_OPERATORS holds lower-case entries.
			String name = ((RfFunction)item).getName().toLowerCase();
			if (RfFunction.PREDEFINED_OPERATORS.contains(name)) {
				return true;
			}
			
			return false;
		};
	
	public static final Predicate<IRfNamedElement> notPredefinedOperatorFilter = predefinedOperatorFilter.negate();

	/**
	 * Filter which keeps only the functions with a name starting with a quote.
	 * */
	public static final Predicate<IRfNamedElement> quotedNameFilter = item -> {
		if ((item instanceof RfFunction) == false) {
			return false;
		}
		
		String name = ((RfFunction)item).getName();
		// A null name counts as not quoted instead of failing in startsWith.
		if (name == null) {
			return false;
		}
		
		if (name.startsWith("\"")) {
			return true;
		}
		
		return false;
	};
	
	public static final Predicate<IRfNamedElement> notQuotedNameFilter = quotedNameFilter.negate();

	/**
	 * Filter which keeps only the generated elements, that is those that have the marker in name.
	 * */
	public static final Predicate<IRfNamedElement> generatedNameFilter = item -> {
		// Elements that are not RfNamedElement have no custom name to read, so only their plain
		// name decides.
		String customName = "";
		if (item instanceof RfNamedElement) {
			customName = ((RfNamedElement)item).getCustomName().toLowerCase();
		}
		String name = item.getName().toLowerCase();
			
			// Both names are lower-cased, so the marker matches in any case, and finding it in
			// either name is enough.
			if (customName.contains("dvt81b441bd_") == false &&
					name.contains("dvt81b441bd_") == false) {
				return false;
			}

			return true;
		};
	
	public static final Predicate<IRfNamedElement> notGeneratedNameFilter = generatedNameFilter.negate();

	private static final int maxResultSize = 50;

	/**
	 * Every adapted filter allows enum elements whatever the predicate says, delegates
	 * validElement to the predicate and caps results at maxResultSize, 50.
	 */
	public static IRfElementFilter toElementFilter(Predicate<IRfNamedElement> predicate) {
		
		return new IRfElementFilter() {
			
			@Override
			public boolean allowEnumElement() {
				return true;
			}
			
			@Override
			public boolean validElement(IRfNamedElement element) {
				return predicate.test(element);
			}
			
			@Override
			public int resultMaxSize() {
				return maxResultSize;
			}
		};
	}
	
}
