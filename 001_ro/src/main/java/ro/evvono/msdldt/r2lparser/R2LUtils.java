/*
 * Supplies comparators that order M-SDL completion candidates. getContextSorter chains a
 * prefix-based pattern comparator from DVTR2LUtils with fContextSorter, which ranks elements by
 * kind and breaks ties within a kind by case-insensitive name. getLexicalSorter returns a prefix
 * match comparator on its own. The pattern comparator lives in a static field that each
 * getContextSorter call replaces, so all callers share that field.
 */
package ro.evvono.msdldt.r2lparser;

import java.util.Comparator;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.DVTR2LCompletionProposal;
import ro.evvono.dvt.r2lparser.DVTR2LUtils;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfCovergroup;
import ro.evvono.msdldt.model.reflection.RfEnumItem;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfPredefinedType;
import ro.evvono.msdldt.model.reflection.RfTypeAlias;

public class R2LUtils {

	public static Comparator<DVTR2LCompletionProposal> createProposalComparator() {
		return null;
	}

	public static Comparator<IRfNamedElement> createNameComparator(String string) {
		return null;
	}

	/**
	 * Replaced on every getContextSorter call. Comparators already returned keep the instance they
	 * were chained from, because thenComparing captures its receiver.
	 */
	private static Comparator<IRfNamedElement> fDVTLexicalSorter = DVTR2LUtils.createPatternComparator("", false,
			LanguageKind.MSDL);

	/**
	 * Builds a new match comparator for the prefix on each call and leaves the shared
	 * fDVTLexicalSorter untouched.
	 */
	public static Comparator<IRfNamedElement> getLexicalSorter(String prefix) {

		return DVTR2LUtils.createMatchComparator(prefix, false, LanguageKind.MSDL);
	}

	public static Comparator<? super IRfNamedElement> getContextSorter(String prefix) {
		// Reassigning the field before chaining makes the result reflect this prefix.
		// fContextSorter is consulted only when the pattern comparator returns 0 for a pair.
		fDVTLexicalSorter = DVTR2LUtils.createPatternComparator(prefix, false, LanguageKind.MSDL);
		return fDVTLexicalSorter.thenComparing(fContextSorter);
	}

	/**
	 * Kind ranking, earliest first: enum items, covergroup-port fields, parameter fields, const
	 * fields, static-const fields, other fields, blocks, methods, enum types, predefined types,
	 * type aliases, covergroups, packages, then any other named element. Two elements of the same
	 * rank compare by compareToIgnoreCase on their names. For example, an RfEnumItem named zeta
	 * against an RfMethod named alpha returns -1, while two methods named Beta and alpha return a
	 * positive value.
	 */
	private static final Comparator<IRfNamedElement> fContextSorter = new Comparator<IRfNamedElement>() {

		@Override
		public int compare(IRfNamedElement icp1, IRfNamedElement icp2) {
			// only named elements are ordered by kind
			if (icp1 instanceof RfNamedElement && icp2 instanceof RfNamedElement) {
				// Names are read only once both arguments are known to be RfNamedElement; the kind
				// checks below use them only for same-rank ties.
				String name1 = icp1.getName();
				String name2 = icp2.getName();
				if (icp1 instanceof RfEnumItem && (icp2 instanceof RfEnumItem)) {
					// if both are enum items use the lexical order
					return name1.compareToIgnoreCase(name2);
				}
				if (icp1 instanceof RfEnumItem) {
					return -1;
				}
				if (icp2 instanceof RfEnumItem) {
					return 1;
				}
				// A field counts as a covergroup port only by its modifier. An RfField with any
				// other modifier falls through to the parameter, const and static-const checks.
				if (((icp1 instanceof RfField)
						&& ((RfField) icp1).getModifier() == FieldModifier.COVERGROUP_PORT)
						&& (icp2 instanceof RfField)
						&& ((RfField) icp2).getModifier() == FieldModifier.COVERGROUP_PORT) {
					// if both are covergroup ports use the lexical order
					return name1.compareToIgnoreCase(name2);
				}
				if ((icp1 instanceof RfField)
						&& (((RfField) icp1).getModifier() == FieldModifier.COVERGROUP_PORT)) {
					return -1;
				}
				if ((icp2 instanceof RfField)
						&& (((RfField) icp2).getModifier() == FieldModifier.COVERGROUP_PORT)) {
					return 1;
				}
				if ((icp1 instanceof RfField)
						&& (((RfField) icp1).getModifier() == FieldModifier.PARAMETER)
						&& (icp2 instanceof RfField)
						&& ((RfField) icp2).getModifier() == FieldModifier.PARAMETER) {
					// if both are parameters use the lexical order
					return name1.compareToIgnoreCase(name2);
				}
				if ((icp1 instanceof RfField)
						&& (((RfField) icp1).getModifier() == FieldModifier.PARAMETER)) {
					return -1;
				}
				if ((icp2 instanceof RfField)
						&& (((RfField) icp2).getModifier() == FieldModifier.PARAMETER)) {
					return 1;
				}
				if ((icp1 instanceof RfField)
						&& (((RfField) icp1).getModifier() == FieldModifier.CONST)
						&& (icp2 instanceof RfField)
						&& ((RfField) icp2).getModifier() == FieldModifier.CONST) {
					// if both are const fields use the lexical order
					return name1.compareToIgnoreCase(name2);
				}
				if ((icp1 instanceof RfField)
						&& (((RfField) icp1).getModifier() == FieldModifier.CONST)) {
					return -1;
				}
				if ((icp2 instanceof RfField)
						&& (((RfField) icp2).getModifier() == FieldModifier.CONST)) {
					return 1;
				}
				if ((icp1 instanceof RfField)
						&& (((RfField) icp1).getModifier() == FieldModifier.STATIC_CONST)
						&& (icp2 instanceof RfField)
						&& ((RfField) icp2).getModifier() == FieldModifier.STATIC_CONST) {
					// if both are static const fields use the lexical order
					return name1.compareToIgnoreCase(name2);
				}
				if ((icp1 instanceof RfField)
						&& (((RfField) icp1).getModifier() == FieldModifier.STATIC_CONST)) {
					return -1;
				}
				if ((icp2 instanceof RfField)
						&& (((RfField) icp2).getModifier() == FieldModifier.STATIC_CONST)) {
					return 1;
				}
				// Fields that reach this point carry none of the four ranked modifiers and compare
				// among themselves by name.
				if ((icp1 instanceof RfField) && (icp2 instanceof RfField)) {
					return name1.compareToIgnoreCase(name2);
				}
				if (icp1 instanceof RfField) {
					return -1;
				}
				if (icp2 instanceof RfField) {
					return 1;
				}
				if (icp1 instanceof RfBlock && (icp2 instanceof RfBlock)) {
					// if both are blocks use the lexical order
					return name1.compareToIgnoreCase(name2);
				}
				if (icp1 instanceof RfBlock) {
					return -1;
				}
				if (icp2 instanceof RfBlock) {
					return 1;
				}
				if (icp1 instanceof RfMethod && (icp2 instanceof RfMethod)) {
					// if both are methods use the lexical order
					return name1.compareToIgnoreCase(name2);
				}
				if (icp1 instanceof RfMethod) {
					return -1;
				}
				if (icp2 instanceof RfMethod) {
					return 1;
				}
				if (icp1 instanceof RfEnumType && (icp2 instanceof RfEnumType)) {
					// if both are enum types use the lexical order
					return name1.compareToIgnoreCase(name2);
				}
				if (icp1 instanceof RfEnumType) {
					return -1;
				}
				if (icp2 instanceof RfEnumType) {
					return 1;
				}
				if (icp1 instanceof RfPredefinedType && (icp2 instanceof RfPredefinedType)) {
					// if both are predefined types use the lexical order
					return name1.compareToIgnoreCase(name2);
				}
				if (icp1 instanceof RfPredefinedType) {
					return -1;
				}
				if (icp2 instanceof RfPredefinedType) {
					return 1;
				}
				if (icp1 instanceof RfTypeAlias && (icp2 instanceof RfTypeAlias)) {
					// if both are type aliases use the lexical order
					return name1.compareToIgnoreCase(name2);
				}
				if (icp1 instanceof RfTypeAlias) {
					return -1;
				}
				if (icp2 instanceof RfTypeAlias) {
					return 1;
				}
				if (icp1 instanceof RfCovergroup && (icp2 instanceof RfCovergroup)) {
					// if both are covergroups use the lexical order
					return name1.compareToIgnoreCase(name2);
				}
				if (icp1 instanceof RfCovergroup) {
					return -1;
				}
				if (icp2 instanceof RfCovergroup) {
					return 1;
				}
				if (icp1 instanceof RfPackage && (icp2 instanceof RfPackage)) {
					// if both are packages use the lexical order
					return name1.compareToIgnoreCase(name2);
				}
				if (icp1 instanceof RfPackage) {
					return -1;
				}
				if (icp2 instanceof RfPackage) {
					return 1;
				}
				//default lexical order
				return name1.compareToIgnoreCase(name2);
			}
			// If either argument is not an RfNamedElement the pair counts as equal, so their
			// relative order comes only from the comparator earlier in the chain.
			return 0;

		}
	};

}
