/*
 * Supplies comparators that order named elements in proposal lists. getLexicalSorter builds a
 * fresh match comparator for a prefix, while getContextSorter builds a pattern comparator, stores
 * it in a static field and breaks its ties with fContextSorter. fContextSorter ranks elements by
 * kind, with finer ranks for field modifiers, method kinds and component structs, and orders
 * elements of equal rank by name ignoring case.
 */
package ro.evvono.pssdt.r2lparser;

import java.util.Comparator;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.DVTR2LUtils;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.MethodKind;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfEnumItem;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfPredefinedType;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;

/**
 * Contains all kind of utilities that are needed by r2l framework.
 * 
 */
public class R2LUtils {

	/**
	 * Starts with an empty prefix and is replaced on each getContextSorter call; comparators
	 * returned earlier keep working unchanged, because thenComparing captures the instance current
	 * at that call.
	 */
	private static Comparator<IRfNamedElement> fDVTLexicalSorter = DVTR2LUtils.createPatternComparator("", false, LanguageKind.PSS);

	/**
	 * Returns a lexical sorter for named elements.
	 */
	public static Comparator<IRfNamedElement> getLexicalSorter(String prefix) {
		// A new comparator is built on every call, so callers share no state through this method.
		return DVTR2LUtils.createMatchComparator(prefix, false, LanguageKind.PSS);
	}

	public static Comparator<? super IRfNamedElement> getContextSorter(String prefix) {
		fDVTLexicalSorter = DVTR2LUtils.createPatternComparator(prefix, false, LanguageKind.PSS);
		// The prefix comparator decides first; fContextSorter only orders elements that comparator
		// ranks equal.
		return fDVTLexicalSorter.thenComparing(fContextSorter);
	}

	/**
	 * A Comparator that orders elements by their kind, then by name.
	 */
	private static final Comparator<IRfNamedElement> fContextSorter = new Comparator<IRfNamedElement>() {

		// Rank order, first to last: enum items, covergroup ports, method parameters, symbol
		// parameters, const fields, static const fields, other fields, blocks, symbol methods,
		// plain methods, enum types, predefined types, type aliases, non-component structs,
		// covergroups, component structs, packages, then everything else. Each tier first tests
		// both sides, then one side, so reaching a tier means neither element belongs to an
		// earlier one. Example: a const field "x" against a method "a" returns -1, so the field
		// comes first despite its name.
		@Override
		public int compare(final IRfNamedElement icp1, final IRfNamedElement icp2) {
			// If either element is not an RfNamedElement the pair compares equal.
			if (icp1 instanceof RfNamedElement && icp2 instanceof RfNamedElement) {
				String name1 = icp1.getName();
				String name2 = icp2.getName();
				// Within one rank names compare ignoring case, so "Alpha" sorts before "beta".
				if (icp1 instanceof RfEnumItem&&icp2 instanceof RfEnumItem) {
					return name1.compareToIgnoreCase(name2);
				} else if  (icp1 instanceof RfEnumItem) {
					return -1;
				}	else if (icp2 instanceof RfEnumItem ) {
					return 1;
				} else if (icp1 instanceof RfField&&((RfField)icp1).getFieldModifier() == FieldModifier.COVERGROUP_PORT &&
						icp2 instanceof RfField&&((RfField)icp2).getFieldModifier() == FieldModifier.COVERGROUP_PORT) {
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfField && ((RfField)icp1).getFieldModifier() == FieldModifier.COVERGROUP_PORT) {
					return -1;
				} else if (icp2 instanceof RfField && ((RfField)icp2).getFieldModifier() == FieldModifier.COVERGROUP_PORT) {
					return 1;
				} else if (icp1 instanceof RfField && ((RfField)icp1).getFieldModifier() == FieldModifier.METHOD_PARAM &&
						icp2 instanceof RfField&& ((RfField)icp2).getFieldModifier() == FieldModifier.METHOD_PARAM) {
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfField && ((RfField)icp1).getFieldModifier() == FieldModifier.METHOD_PARAM) {
					return -1;
				} else if (icp2 instanceof RfField && ((RfField)icp2).getFieldModifier() == FieldModifier.METHOD_PARAM) {
					return 1;
				} else if (icp1 instanceof RfField && ((RfField)icp1).getFieldModifier() == FieldModifier.SYMBOL_PARAM &&
						icp2 instanceof RfField&& ((RfField)icp2).getFieldModifier() == FieldModifier.SYMBOL_PARAM) {
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfField && ((RfField)icp1).getFieldModifier() == FieldModifier.SYMBOL_PARAM) {
					return -1;
				} else if (icp2 instanceof RfField && ((RfField)icp2).getFieldModifier() == FieldModifier.SYMBOL_PARAM) {
					return 1;
				} else if (icp1 instanceof RfField && ((RfField)icp1).getFieldModifier() == FieldModifier.CONST &&
						icp2 instanceof RfField&& ((RfField)icp2).getFieldModifier() == FieldModifier.CONST) {
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfField && ((RfField)icp1).getFieldModifier() == FieldModifier.CONST) {
					return -1;
				} else if (icp2 instanceof RfField && ((RfField)icp2).getFieldModifier() == FieldModifier.CONST) {
					return 1;
				} else if (icp1 instanceof RfField && ((RfField)icp1).getFieldModifier() == FieldModifier.STATIC_CONST && 
						icp2 instanceof RfField&& ((RfField)icp2).getFieldModifier() == FieldModifier.STATIC_CONST) {
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfField && ((RfField)icp1).getFieldModifier() == FieldModifier.STATIC_CONST) {
					return -1;
				} else if (icp2 instanceof RfField && ((RfField)icp2).getFieldModifier() == FieldModifier.STATIC_CONST) {
					return 1;
				} else if (icp1 instanceof RfField &&icp2 instanceof RfField) {
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfField) {
					return -1;
				}	else if (icp2 instanceof RfField) {
					return 1;
				} else if (icp1 instanceof RfBlock && icp2 instanceof RfBlock) {
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfBlock ) {
					return -1;
				} else if (icp2 instanceof RfBlock) {
					return 1;
				} else if (icp1 instanceof RfMethod && ((RfMethod)icp1).getMethodKind() == MethodKind.SYMBOL &&
						icp2 instanceof RfMethod && ((RfMethod)icp2).getMethodKind() == MethodKind.SYMBOL) {
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfMethod && ((RfMethod)icp1).getMethodKind() == MethodKind.SYMBOL ) {
					return -1;
				} else if ( icp2 instanceof RfMethod && ((RfMethod)icp2).getMethodKind() == MethodKind.SYMBOL) {
					return 1;
				} else if (icp1 instanceof RfMethod && ((RfMethod)icp1).getMethodKind() == MethodKind.METHOD &&
						icp2 instanceof RfMethod && ((RfMethod)icp2).getMethodKind() == MethodKind.METHOD) {
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfMethod && ((RfMethod)icp1).getMethodKind() == MethodKind.METHOD) {
					return -1;
				} else if (icp2 instanceof RfMethod && ((RfMethod)icp2).getMethodKind() == MethodKind.METHOD) {
					return 1;
				} else if (icp1 instanceof RfEnumType && icp2 instanceof RfEnumType) {
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfEnumType ) {
					return -1;
				} else if (icp2 instanceof RfEnumType) {
					return 1;
				} else if (icp1 instanceof RfPredefinedType && icp2 instanceof RfPredefinedType) {
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfPredefinedType ) {
					return -1;
				} else if (icp2 instanceof RfPredefinedType) {
					return 1;
				} else if (icp1 instanceof RfTypeAlias &&icp2 instanceof RfTypeAlias) {
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfTypeAlias ) {
					return -1;
				} else if (icp2 instanceof RfTypeAlias) {
					return 1;
				} else if (icp1 instanceof RfStruct && !((RfStruct)icp1).isComponent() &&icp2 instanceof RfStruct&& !((RfStruct)icp2).isComponent()) {
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfStruct&& !((RfStruct)icp1).isComponent() ) {
					return -1;
				} else if (icp2 instanceof RfStruct&& !((RfStruct)icp2).isComponent()) {
					return 1;
				} else if (icp1 instanceof RfCovergroup && icp2 instanceof RfCovergroup) {
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfCovergroup ) {
					return -1;
				} else if (icp2 instanceof RfCovergroup) {
					return 1;
				} else if(icp1 instanceof RfStruct&& ((RfStruct)icp1).isComponent() &&icp2 instanceof RfStruct&& ((RfStruct)icp2).isComponent()){
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfStruct&& ((RfStruct)icp1).isComponent() ) {
					return -1;
				} else if (icp2 instanceof RfStruct&& ((RfStruct)icp2).isComponent() ){
					return 1;
				} else if(icp1 instanceof RfPackage && icp2 instanceof RfPackage){
					return name1.compareToIgnoreCase(name2);
				} else if (icp1 instanceof RfPackage ) {
					return -1;
				}  else if (icp2 instanceof RfPackage) {
					return 1;
				}
				
				// Elements of none of the listed kinds fall back to plain name order.
				return name1.compareToIgnoreCase(name2);
			}
			return 0;
		}
	};
}
