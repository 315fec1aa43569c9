/*
 * Records how a format string's specifiers match up with the values supplied for them: the
 * specifiers found, the values matched to them, the specifiers judged invalid, and any values left
 * over. The two counts compare the specifiers list with the values list, and the other checks only
 * test whether a list is empty. Leftover values are reported only after extra-value checking has
 * been switched on. The setters store the lists they are given, and the getters return the stored
 * lists themselves.
 */
package ro.evvono.vlogdt.model.reflection.semantic.extension;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Holds information about the format specifiers of a format string [list of specifiers and their values].
 */
public class FormatStringInfo {

	private IHidObject formatHid; 
	private List<FormatSpecifierInfo> specifiers;
	private List<IHidObject> specifierValues;
	private List<FormatSpecifierInfo> invalidSpecifiers;
	private List<IHidObject> specifiersExtraValues;
	/**
	 * Off by default, so any values collected by addSpecifiersExtraValues stay unreported until
	 * setCheckSpecifiersExtraValues(true) is called.
	 */
	private boolean checkSpecifiersExtraValues;

	
	/**
	 * All four lists start empty, so both counts are zero and both has-checks return false until
	 * the lists are filled or replaced.
	 */
	public FormatStringInfo(IHidObject formatHid) {
		setFormatHid(formatHid);
		specifiers = new ArrayList<FormatSpecifierInfo>();
		specifierValues = new ArrayList<IHidObject>();
		invalidSpecifiers = new ArrayList<FormatSpecifierInfo>();
		specifiersExtraValues = new ArrayList<IHidObject>();
	}
	
	/**
	 * @return The number of values required for the specifiers found.
	 */
	public int getRequiredSpecifiersValueNum() {
		return specifiers.size();
	}
	
	/**
	 * Pairs with getRequiredSpecifiersValueNum: with three specifiers and two recorded values the
	 * counts are 3 and 2, so one specifier has no value.
	 */
	public int getFoundSpecifiersValueNum() {
		return specifierValues.size();
	}

	public boolean hasInvalidSpecifiers() {
		return !invalidSpecifiers.isEmpty();
	}

	public boolean hasSpecifiersExtraValues() {
		// Both conditions must hold: with the flag off, even a non-empty list of extra values
		// gives false.
		if (checkSpecifiersExtraValues && !specifiersExtraValues.isEmpty()) {
			return true;
		}
		return false;
	}
	
	public IHidObject getFormatHid() {
		return formatHid;
	}

	public void setFormatHid(IHidObject formatHid) {
		this.formatHid = formatHid;
	}

	/**
	 * Keeps the given list object rather than a copy, so later changes made through either
	 * reference show up in the counts.
	 */
	public void setSpecifiers(List<FormatSpecifierInfo> specifiers) {
		this.specifiers = specifiers;
	}

	public List<FormatSpecifierInfo> getSpecifiers() {
		return specifiers;
	}

	public List<IHidObject> getSpecifierValues() {
		return specifierValues;
	}
	
	public void setSpecifierValues(List<IHidObject> specifierValues) {
		this.specifierValues = specifierValues;
	}

	public List<FormatSpecifierInfo> getInvalidSpecifiers() {
		return invalidSpecifiers;
	}

	public void setInvalidSpecifiers(List<FormatSpecifierInfo> invalidSpecifiers) {
		this.invalidSpecifiers = invalidSpecifiers;
	}

	public List<IHidObject> getSpecifiersExtraValues() {
		return specifiersExtraValues;
	}

	/**
	 * Appends on each call, with no check for duplicates; there is no setter for this list, so it
	 * only grows.
	 */
	public void addSpecifiersExtraValues(IHidObject value) {
		specifiersExtraValues.add(value);
	}

	public void setCheckSpecifiersExtraValues(boolean checkSpecifiersExtraValues) {
		this.checkSpecifiersExtraValues = checkSpecifiersExtraValues;
	}

	public boolean checkSpecifiersExtraValues() {
		return checkSpecifiersExtraValues;
	}
	
}
