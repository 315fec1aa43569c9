/*
 * Full-check modes. from parses a name ignoring case, and isLibs and isPkgs each group a mode with
 * its NOT_ variant.
 */
package ro.evvono.dvt.buildconfig;

public enum FullChecksKind {
	OFF, PKGS, NOT_PKGS, LIBS, NOT_LIBS, FULL;
	
	public static FullChecksKind from(String value)
	{
		if(value == null)
		{
			return null;
		}
		try
		{
			// Unknown names give null, so "pkgs" gives PKGS and "x" gives null.
			return FullChecksKind.valueOf(value.toUpperCase());
		}
		catch(Exception e)
		{
			// do nothing
		}
		return null;
	}

	public boolean isLibs()
	{
		return (this == FullChecksKind.LIBS || this == FullChecksKind.NOT_LIBS);
	}
	
	public boolean isPkgs()
	{
		return (this == FullChecksKind.PKGS || this == FullChecksKind.NOT_PKGS);
	}
}
