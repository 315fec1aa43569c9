package ro.evvono.vlogdt.linter.waivers;

/**
 * Inclusive range of line numbers; a single line is stored with start equal to end.
 */
public class LineRange {
	private int start ;
	private int end ;
	
	/**
	 * Create a line range from a string
	 * @param range E.g. "30:45" or "30"
	 * @param checkNums if true, reject ranges whose start line is greater than the end line
	 */
	public LineRange(String range, boolean checkNums) throws IllegalArgumentException  {
	    // "30" gives one part and "30:45" two; anything with more colons is rejected. "30:" also
	    // gives one part, because split drops trailing empty strings.
	    String[] intervals = range.trim().split(":");    
	    if ((intervals.length < 1) || (intervals.length > 2))
	    	throw new IllegalArgumentException("Invalid line range format '" + range + "'!");
	    
	    int s,e;
	    try {
	    	s = Integer.parseInt(intervals[0].trim()); 
	    	// A single number means a one-line range, so "30" becomes 30..30.
	    	e = s ;
	    	if (intervals.length == 2)  {
	    		e = Integer.parseInt(intervals[1].trim());
	    	}    	
	    	// With checkNums false a reversed range such as "45:30" is kept, and contains() is
	    	// then false for every line.
	    	if (checkNums && (s > e))
	    		throw new IllegalArgumentException("Invalid line range format '" + range + "', start line > end line!");
		}
		catch (NumberFormatException e1) {
			// Parsing does not reject negative numbers; this message only covers text that is not
			// an integer.
			throw new IllegalArgumentException("Invalid line range format '" + range + 
					"', line number is not a positive integer!"); 
		}
	    
	    this.start = s;
	    this.end = e;
	}
	
	/**
	 * Defaults to strict checking, so a reversed range throws.
	 */
	public LineRange(String range) throws IllegalArgumentException {
		this(range, true);
	}
	
	/**
	 * No ordering check is made here; start greater than end gives a range that contains nothing.
	 */
	public LineRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	/**
	 * @param start the start to set
	 */
	public void setStart(int start) {
		this.start = start;
	}

	/**
	 * @param end the end to set
	 */
	public void setEnd(int end) {
		this.end = end;
	}
	
	/**
	 * @return the start
	 */
	public int getStart() {
		return start;
	}
	
	/**
	 * @return the end
	 */
	public int getEnd() {
		return end;
	}
	
	/**
	 * Check if given line number is in the given range
	 * @param lineNo
	 * @return
	 */
	public boolean contains(int lineNo) {
		// Both bounds are inclusive, so 30:45 contains 30 and 45.
		if ((lineNo >= this.start) && (lineNo <= this.end))
			return true;
		else
			return false;
	}
	
	/**
	 * Single line
	 * @return
	 */
	public boolean isSingleLine() {
		if (this.start == this.end) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * @return the string representation of the range
	 */
	@Override
	public String toString() {
		// Prints the same form the string constructor reads, so "30" and "30:45" round-trip.
		if (this.start == this.end) {
			return Integer.toString(this.start);
		} else {
			return this.start + ":" + this.end;
		}
	}
	
    // Utils
    public static boolean isValidRange(String s) {
	    if ((s == null) || (s.isEmpty())) { // Null if does not exist
	    	return true;
	    }
	    String[] intervals = s.split(":");
	    int start, stop;
        try {
        	if (intervals.length == 1) { // Single line
	    		start = Integer.parseInt(intervals[0].trim()); 
	    		return true;
        	} else if (intervals.length == 2)  { 
	    		start = Integer.parseInt(intervals[0].trim()); 
	    		stop = Integer.parseInt(intervals[1].trim());
            	if (start > stop) {
            		return false;
            	}
            	return true;
        	} else { // no parts or more than two parts
        		return false;
        	}
		}
		catch (NumberFormatException e) {
			return false;
		}
    }

}
