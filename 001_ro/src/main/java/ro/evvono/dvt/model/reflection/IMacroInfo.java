/*
 * Gives a macro's text, a signature shaped by two flags, whether it has a replacement, and a
 * category element.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;

public interface IMacroInfo extends ISymbolCollectorPrerequisite
{
    IMacroText getMacroText();
	String getSignature(boolean isEscapedName, boolean forceNew);
	boolean hasReplacement();
	IRfNamedElement getCategory();

}
