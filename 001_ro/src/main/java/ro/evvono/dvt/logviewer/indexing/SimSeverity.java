/*
 * Lists six severity levels, each holding a display label set by its constructor.
 */
package ro.evvono.dvt.logviewer.indexing;

public enum SimSeverity {
	FATAL   ("Fatal"), 
	ERROR   ("Error"), 
	WARNING ("Warning"), 
	NOTE    ("Note"), 
	INFO    ("Info"),
	LINT    ("Lint");
	
    private String name;

    private SimSeverity(String name) {
        this.name = name;
    }

    /**
     * Returns the label, so WARNING prints as "Warning" rather than its constant name.
     */
    @Override
    public String toString() {
        return name;
    }
}
