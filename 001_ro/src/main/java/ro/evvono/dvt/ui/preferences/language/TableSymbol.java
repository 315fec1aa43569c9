package ro.evvono.dvt.ui.preferences.language;

import java.util.Arrays;

/**
 * Row of symbol information, ordered by its first element.
 */
public class TableSymbol implements Comparable {
	
	/**
	 * The array passed in is stored without copying, so later writes through setSymbolInfoAt also
	 * reach the caller's array.
	 */
	public String[] symbolInfo; 
	public TableSymbol(String... arrayStrings) {
		symbolInfo = arrayStrings;
	}
	
	public String getSymbolInfoAt(int index) {
		return symbolInfo[index];
	}
	
	public void setSymbolInfoAt(int index, String sName) {
		symbolInfo[index] = sName;
	}
	
	/**
	 * Compares the other element's first entry against this one, so sorting yields descending
	 * order; an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public int compareFirstElement(TableSymbol tableSymb) {
		if (!(tableSymb instanceof TableSymbol)) {
			return -1;
		}
		return (tableSymb.getSymbolInfoAt(0)).compareTo(this.getSymbolInfoAt(0));
	}
	
	  @Override
	  public String toString() {
	    return "TableSymbol [fSymbolInfo=" + Arrays.toString(symbolInfo) + "]";
	  }
	  
	  @Override
	  public int compareTo(Object ts) {
		  // A non-TableSymbol argument throws ClassCastException here, so the -1 branch is reached
		  // only for null.
		  return this.compareFirstElement((TableSymbol) ts);
	  }

	public String getItem(int i) {
		return this.symbolInfo[i];
	}

	public void setItem(int i, String item) {
		this.symbolInfo[i] = item;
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
}
