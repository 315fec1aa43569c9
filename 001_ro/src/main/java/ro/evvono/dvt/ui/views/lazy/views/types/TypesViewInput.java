package ro.evvono.dvt.ui.views.lazy.views.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * What a types view contributor gives the types view: the tree elements, how many types there are
 * and how many are left by the filters, and whether filters hid something.
 */
public class TypesViewInput {

	private List<IDVTElementWrapper> fElements = Collections.emptyList();
	private int fNrTypes;
	/**
	 * -1 until set, meaning no filter applied, which is distinct from 0 types left.
	 */
	private int fNrNotFilteredTypes = -1;
	private boolean fSearchedElementFiltered;
	private boolean fHasGUIFilteredElements;

	/**
	 * @return an input with no elements, to be filled
	 */
	public static TypesViewInput emptyInput() {
		return new TypesViewInput();
	}

	public void setElements(List<IDVTElementWrapper> elements) {
		// Null is stored as an empty list, so getPrerequisites() never sees null.
		fElements = elements == null ? Collections.emptyList() : elements;
	}

	/**
	 * @return the elements, for the symbol collector
	 */
	public List<ISymbolCollectorPrerequisite> getPrerequisites() {
		// A fresh copy on each call, typed for the symbol collector; changes to it do not reach
		// the input.
		return new ArrayList<>(fElements);
	}

	public int getNrTypes() {
		return fNrTypes;
	}

	public void incrementNrTypes() {
		fNrTypes++;
	}

	/**
	 * @param nrNotFilteredTypes
	 *            the types left by the filters, -1 when no filter applies
	 */
	public void setNrNotFilteredTypes(int nrNotFilteredTypes) {
		fNrNotFilteredTypes = nrNotFilteredTypes;
	}

	/**
	 * @return true when a GUI filter hid the element the view searches for
	 */
	public boolean isSearchedElementFiltered() {
		return fSearchedElementFiltered;
	}

	public void setSearchedElementFiltered(boolean searchedElementFiltered) {
		fSearchedElementFiltered = searchedElementFiltered;
	}

	public void setHasGUIFilteredElements(boolean hasGUIFilteredElements) {
		fHasGUIFilteredElements = hasGUIFilteredElements;
	}
}
