/*
 * Marks a name as ambiguous; all behavior comes from RfDuplicate, and nothing is overridden.
 */
package ro.evvono.vlogdt.model.reflection;

/**
 * Represents an ambiguous name.
 */
public class RfAmbiguous extends RfDuplicate {

	private static final long serialVersionUID = 1L;

	public RfAmbiguous(String p_name, boolean p_escaped) {
		super(p_name, p_escaped);
	}
}
