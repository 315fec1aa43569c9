/*
 * Builds the comparators that order completion proposals. createComparator returns a match
 * comparator for a filter and language. createOrderedComparator builds a pattern comparator,
 * stores it in the static activeComparator, and chains KIND_ORDER behind it. KIND_ORDER ranks
 * elements by a fixed sequence of kinds, and by case-insensitive name within most kinds.
 */
package ro.evvono.edt.base.r2lparser;

import java.util.Comparator;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.DVTR2LUtils;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfVar;

public class R2LUtils {	
	
	/**
	 * Starts as the pattern comparator for an empty filter and the E language, and each
	 * createOrderedComparator call overwrites it.
	 */
	private static Comparator<IRfNamedElement> activeComparator = DVTR2LUtils.createPatternComparator(
			"", true, LanguageKind.E);
	
	/**
	 * Creates the default comparator used to order suggestions data
	 */
	public static Comparator<IRfNamedElement> createComparator(String filter, LanguageKind language) {
		return DVTR2LUtils.createMatchComparator(filter, true, language);
	}
	
	/**
	 * Creates an ordered comparator
	 */
	public static Comparator<? super IRfNamedElement> createOrderedComparator(
			String filter, LanguageKind language) {
		// thenComparing consults KIND_ORDER only when the pattern comparator returns 0. KIND_ORDER
		// is declared further down but is already set here, because class initialization completes
		// before any static method runs.
		activeComparator = DVTR2LUtils.createPatternComparator(
				filter, true, language);
		//order by the DVTR2LUtils comparator first, then by element kind
		return activeComparator.thenComparing(KIND_ORDER);
	}
	
	/**
	 * Ranks, earliest first: struct layer wrappers, subtype elements, events, event-port fields,
	 * enums, args, vars, input, inout and output port fields, other fields, methods with method
	 * ports, scalar types, structs, macros, then everything else by name. Each block checks both
	 * sides before either side alone, so the first block that matches decides.
	 */
	private static final Comparator<IRfNamedElement> KIND_ORDER = new Comparator() {
		
		public int compareElements(IRfNamedElement arg0, IRfNamedElement arg1) {
			// A pair where either side is not an RfNamedElement ties at 0 and skips every kind
			// rule.
			if (!(arg0 instanceof RfNamedElement && arg1 instanceof RfNamedElement)) {
				return 0;
			}		
			
			RfNamedElement elem0 = (RfNamedElement) arg0;
			RfNamedElement elem1 = (RfNamedElement) arg1;
			
			// Two wrappers compare by their layers' determinant text, ignoring case, rather than
			// by name, since every wrapper has an empty name.
			if (elem0 instanceof R2LStructLayerWrapper && 
					elem1 instanceof R2LStructLayerWrapper) {
				/*
				 * Special case in which we have to compare by the struct/unit layer determinant
				 */
				String layerToken0Str = ((R2LStructLayerWrapper) elem0)
						.sortLayers().getDeterminant().toString();
				String layerToken1Str = ((R2LStructLayerWrapper) elem1)
						.sortLayers().getDeterminant().toString();
						
				
				return layerToken0Str.compareToIgnoreCase(layerToken1Str );
			}
			
			if (elem0 instanceof R2LStructLayerWrapper) {
				return -1;
			}
			
			if (elem1 instanceof R2LStructLayerWrapper) {
				return 1;
			}
			
			// Subtype elements all tie with each other, keeping the order set by the pattern
			// comparator, yet they still precede every later kind.
			if (elem0 instanceof R2LSubtypeElement && 
					elem1 instanceof R2LSubtypeElement) {
				return 0;
			}
			
			if (elem0 instanceof R2LSubtypeElement) {
				return -1;
			}
			
			if (elem1 instanceof R2LSubtypeElement) {
				return 1;
			}
			
			// Example: an RfEvent named done against an RfVar named addr returns -1 at this block,
			// so done comes first even though addr is earlier by name.
			if (elem0 instanceof RfEvent && 
					elem1 instanceof RfEvent) {
				return elem0.getName().compareToIgnoreCase(elem1.getName() );
			}
			
			if (elem0 instanceof RfEvent) {
				return -1;
			}
			
			if (elem1 instanceof RfEvent) {
				return 1;
			}

			// An RfField that is an event port is settled here, before enums, args, vars and the
			// later field blocks.
			if (elem0 instanceof RfField && ((RfField)elem0).isEventPort() && 
					elem1 instanceof RfField && ((RfField)elem1).isEventPort()) {
				return elem0.getName().compareToIgnoreCase(elem1.getName() );
			}
			
			if (elem0 instanceof RfField && ((RfField)elem0).isEventPort()) {
				return -1;
			}
			
			if (elem1 instanceof RfField && ((RfField)elem1).isEventPort()) {
				return 1;
			}
			
			if (elem0 instanceof RfEnum && 
					elem1 instanceof RfEnum) {
				return elem0.getName().compareToIgnoreCase(elem1.getName() );
			}
			
			if (elem0 instanceof RfEnum) {
				return -1;
			}
			
			if (elem1 instanceof RfEnum) {
				return 1;
			}
			
			if (elem0 instanceof RfArg && 
					elem1 instanceof RfArg) {
				return elem0.getName().compareToIgnoreCase(elem1.getName() );
			}
			
			if (elem0 instanceof RfArg) {
				return -1;
			}
			
			if (elem1 instanceof RfArg) {
				return 1;
			}
			
			if (elem0 instanceof RfVar && 
					elem1 instanceof RfVar) {
				return elem0.getName().compareToIgnoreCase(elem1.getName() );
			}
			
			if (elem0 instanceof RfVar) {
				return -1;
			}
			
			if (elem1 instanceof RfVar) {
				return 1;
			}
			
			// Port blocks run in the order input, inout, output; a field reporting more than one
			// direction lands in the first block that matches.
			if (elem0 instanceof RfField && ((RfField)elem0).isInputPort() && 
					elem1 instanceof RfField && ((RfField)elem1).isInputPort()) {
				return elem0.getName().compareToIgnoreCase(elem1.getName() );
			}
			
			if (elem0 instanceof RfField && ((RfField)elem0).isInputPort()) {
				return -1;
			}
			
			if (elem1 instanceof RfField && ((RfField)elem1).isInputPort()) {
				return 1;
			}
			
			if (elem0 instanceof RfField && ((RfField)elem0).isInoutPort() && 
					elem1 instanceof RfField && ((RfField)elem1).isInoutPort()) {
				return elem0.getName().compareToIgnoreCase(elem1.getName() );
			}
			
			if (elem0 instanceof RfField && ((RfField)elem0).isInoutPort()) {
				return -1;
			}
			
			if (elem1 instanceof RfField && ((RfField)elem1).isInoutPort()) {
				return 1;
			}
			
			if (elem0 instanceof RfField && ((RfField)elem0).isOutputPort() && 
					elem1 instanceof RfField && ((RfField)elem1).isOutputPort()) {
				return elem0.getName().compareToIgnoreCase(elem1.getName() );
			}
			
			if (elem0 instanceof RfField && ((RfField)elem0).isOutputPort()) {
				return -1;
			}
			
			if (elem1 instanceof RfField && ((RfField)elem1).isOutputPort()) {
				return 1;
			}
			
			if (elem0 instanceof RfField && 
					elem1 instanceof RfField) {
				return elem0.getName().compareToIgnoreCase(elem1.getName() );
			}
			
			if (elem0 instanceof RfField) {
				return -1;
			}
			
			if (elem1 instanceof RfField) {
				return 1;
			}
			
			// Methods and method port elements form one group sorted together by name.
			if (((elem0 instanceof RfMethod) || (elem0 instanceof R2LMethodPortElement))
					&& ((elem1 instanceof RfMethod) || (elem1 instanceof R2LMethodPortElement))) {
				return elem0.getName().compareToIgnoreCase(elem1.getName());
				
			}
			if ((elem0 instanceof RfMethod) || (elem0 instanceof R2LMethodPortElement)) {
				return -1;
			}
			if ((elem1 instanceof RfMethod) || (elem1 instanceof R2LMethodPortElement)) {
				return 1;
			}
			
			if (elem0 instanceof RfScalarType && 
					elem1 instanceof RfScalarType) {
				return elem0.getName().compareToIgnoreCase(elem1.getName() );
			}
			
			if (elem0 instanceof RfScalarType) {
				return -1;
			}
			
			if (elem1 instanceof RfScalarType) {
				return 1;
			}
			
			if (elem0 instanceof RfStruct && 
					elem1 instanceof RfStruct) {
				return elem0.getName().compareToIgnoreCase(elem1.getName() );
			}
			
			if (elem0 instanceof RfStruct) {
				return -1;
			}
			
			if (elem1 instanceof RfStruct) {
				return 1;
			}
			
			if (elem0 instanceof RfMacro && 
					elem1 instanceof RfMacro) {
				return elem0.getName().compareToIgnoreCase(elem1.getName() );
			}
			
			if (elem0 instanceof RfMacro) {
				return -1;
			}
			
			if (elem1 instanceof RfMacro) {
				return 1;
			}	
			
			//if not found, just sort by name
			return elem0.getName().compareToIgnoreCase(elem1.getName());
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareElements((IRfNamedElement) arg0, (IRfNamedElement) arg1);
		}
	};

}
