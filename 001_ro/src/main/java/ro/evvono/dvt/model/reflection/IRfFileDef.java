package ro.evvono.dvt.model.reflection;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;

public interface IRfFileDef extends IRfDefContainer
{
	public ParserPath getParserPath();
	
	/**
	 * The two modification counts select the scope that was valid within that edit window.
	 */
	public IRfScopeElement getScope(int startInstantModificationCount,int endInstantModificationCount);
	
	public Object getAdapter(Class<?> type);
	
	public LanguageKind getLanguageKind();
	
	public IRfSingleLangProject getRfProject();
	
	public default  IRfNamedElement getNamedElement(String elementName, int startInstantModificationCount, int endInstantModificationCount)
	{
		return null;
	}	
	
	/**
	 * Returns the declaration for the given breadcrumb
	 * @param breadcrumbText
	 * @param startInstantModificationCount
	 * @param endInstantModificationCount
	 */
	public default IRfBreadcrumbElement getDefElementForBC(String breadcrumbText,int startInstantModificationCount,int endInstantModificationCount)
	{
		return null;
	}
	
	public default IDocument getDocument()
	{
		return null;
	}

	
	/**
	 * Gets the index of this file relative to its parent project 
	 */
    public default int getIndex()
    {
        // -1 means the file has no index within its project.
        return -1;
    }
    
}
