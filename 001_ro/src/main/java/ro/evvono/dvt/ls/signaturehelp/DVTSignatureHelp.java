/*
 * Extends the LSP4J signature help result with three values of its own, a display string, a
 * current parameter number and that parameter's display string, which are read or replaced through
 * plain getters and setters.
 */
package ro.evvono.dvt.ls.signaturehelp;

import org.eclipse.lsp4j.SignatureHelp;

public class DVTSignatureHelp extends SignatureHelp {
    
    private int testCurrentParamNumber;
    private String testDisplayInfo;
    private String testCurrentParamDisplayInfo;
    
    /**
     * Leaves the three extra values at their defaults, null for the strings and 0 for the
     * parameter number.
     */
    public DVTSignatureHelp()
    {
        super();
    }
    
    /**
     * Sets only the three extra values, while the inherited signature help fields keep what the
     * superclass constructor gives them.
     */
    public DVTSignatureHelp( String displayInfo, int currentParamNumber, String currentParamDisplayInfo)
    {
        this.testDisplayInfo = displayInfo;
        this.testCurrentParamNumber = currentParamNumber;
        this.testCurrentParamDisplayInfo = currentParamDisplayInfo;
    }
    
    public String getDisplayInfo() { return testDisplayInfo; };
    public int getCurrentParamNumber() { return testCurrentParamNumber; };
    public String getCurrentParamDisplayInfo() { return testCurrentParamDisplayInfo; };
    public void setDisplayInfo(String info) { testDisplayInfo = info; };
    public void setCurrentParamNumber(int paramNumber) { testCurrentParamNumber = paramNumber; };
    public void setCurrentParamDisplayInfo(String info) { testCurrentParamDisplayInfo = info; };

}
