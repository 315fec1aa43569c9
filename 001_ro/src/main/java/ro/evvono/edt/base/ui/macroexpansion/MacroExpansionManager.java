/*
 * Keeps one lazily created MacroExpansionScanner and MacroExpander behind the single enum
 * constant; each getter builds its object on the first call and returns that same object
 * afterwards.
 */
package ro.evvono.edt.base.ui.macroexpansion;

public enum MacroExpansionManager {
	INSTANCE;
	
	private MacroExpansionManager(){};
	
	private MacroExpansionScanner fExpansionScanner;
	private MacroExpander fMacroExpander;
	
	public static MacroExpansionManager getInstance()
	{
		return INSTANCE;
	}
	public MacroExpansionScanner getExpansionScanner()
	{
		if(fExpansionScanner==null)
		{
			fExpansionScanner=new MacroExpansionScanner();
		}
		return fExpansionScanner;
	}
	public MacroExpander getMacroExpander()
	{
		if(fMacroExpander==null)
		{
			fMacroExpander=new MacroExpander();
		}
		return fMacroExpander;
	}
}
