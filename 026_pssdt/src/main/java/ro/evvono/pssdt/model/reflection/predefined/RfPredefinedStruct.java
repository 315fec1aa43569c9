/*
 * Struct type for library structs outside the PSS standard. It reports itself as predefined and
 * non-standard and prefixes its comment with "PREDEFINED: ".
 */
package ro.evvono.pssdt.model.reflection.predefined;

import ro.evvono.pssdt.model.reflection.RfStruct;

public class RfPredefinedStruct extends RfStruct
{
	protected String comment;
	
	public RfPredefinedStruct(String name, String comment)
	{
		super(name);
		this.comment = comment;
	}
	
	@Override
	public String getComment()
	{
		// A null comment still yields a string, "PREDEFINED: null", through string concatenation.
		return "PREDEFINED: " + comment;
	}
	
	@Override
	public boolean isPredefined()
	{
		return true;
	}
	
	@Override
	public boolean isNonStandard()
	{
		return true; // this is not defined in PSS standard
	}
	
}
