package ro.evvono.vlogdt.model.reflection.util;

import java.util.function.BiPredicate;

import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * 
 * Used by VlogRfGUIReferencesUtilsCommon.showFilteredUsagesActionResult
 * to filter finds made upon references searches. This class
 * wraps a filter, in the form of a {@link BiPredicate}, that is applied to matches made on 
 * a references search and a boolean value telling the hid visitor whether it may
 * skip the association check.
 */
public class VlogUsagesFilteringWrapper {
	// the filter predicate as a BiPredicate
	private BiPredicate<IHidObject, IRfClassElement> filterPredicate;
	// Boolean value reported to the hid visitor; if true the visitor may skip
	// checking the association between the hids.
	private boolean shouldSkipAssociationCheck;
	
	/**
	 * 
	 * Creates an instance of this class.
	 * 
	 * @param filterPredicate
	 *            a BiPredicate function applied to each hid object to decide if it should be filtered or not.
	 *            The first parameter of this predicate is the hid object that is made and the second
	 *            one is the enclosing class of that hid object. If this function returns true than 
	 *            the match should be filtered and if it return false then it should not be filtered.
	 * @param shouldSkipAssociationCheck
	 *            whether the hid visitor may skip the association check
	 */
	public VlogUsagesFilteringWrapper(BiPredicate<IHidObject, IRfClassElement> filterPredicate, boolean shouldSkipAssociationCheck) {
		// The predicate may be null; the listener then filters nothing.
		this.filterPredicate = filterPredicate;
		// When false, the listener reports that the association check should be done, the same as
		// having no wrapper at all.
		this.shouldSkipAssociationCheck = shouldSkipAssociationCheck;
	}

	/**
	 * 
	 * Getter for the filter predicate function.
	 * 
	 * @return the filter predicate
	 */
	public BiPredicate<IHidObject, IRfClassElement> getFilterPredicate() {
		return filterPredicate;
	}
	
	/**
	 * 
	 * Getter for the boolean value that tells whether the association check may be skipped.
	 * 
	 * @return the shouldSkipAssociationCheck boolean value
	 */
	public boolean getShouldSkipAssociationCheck() {
		return shouldSkipAssociationCheck;
	}
}
