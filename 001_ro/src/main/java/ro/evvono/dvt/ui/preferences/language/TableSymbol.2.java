package ro.evvono.dvt.ui.preferences.language;

import java.util.Arrays;

/**
 * Uses the raw Comparable type, so compareTo takes any Object and casts it.
 */
public class TableSymbol implements Comparable {
	public String[] fSymbolInfo;

	public TableSymbol(String... strings) {
		this.fSymbolInfo = strings;
	}

	public String getItem(int i) {
		return this.fSymbolInfo[i];
	}

	public void setItem(int i, String item) {
		this.fSymbolInfo[i] = item;
	}

	/**
	 * If the element passed as a parameter has the same first item no need to
	 * compare the other ones.
	 */
	public int compareFirstItems(TableSymbol o) {
		// A null argument fails instanceof and returns -1 instead of throwing.
		if (!(o instanceof TableSymbol))
			return -1;
		else
			return (o).getItem(0).compareTo(this.getItem(0));
	}

	@Override
	public String toString() {
		return "TableSymbol [fSymbolInfo=" + Arrays.toString(fSymbolInfo) + "]";
	}

	@Override
	public int compareTo(Object other) {
		// A non-TableSymbol argument throws ClassCastException here, before compareFirstItems
		// runs.
		return this.compareFirstItems((TableSymbol) other);
	}

}
