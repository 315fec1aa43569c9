/*
 * Classifies a CDT index node into a GUI filter element type and runs the inherited filter
 * matching on it. The constructor fills the superclass fields with the view, parser path, project
 * and filter list. It also installs two providers: one returns the given display name, the other
 * calls isFiltered on the element. filterElement builds a matcher and returns its matches() result
 * in one step. The element's type is therefore worked out only when the type provider is invoked,
 * not during construction.
 */
package ro.evvono.dvt.cdt.ui.guifilters;

import java.util.List;

import org.eclipse.cdt.core.dom.ILinkage;
import org.eclipse.cdt.core.dom.IPDOMNode;
import org.eclipse.cdt.core.dom.ast.ICompositeType;
import org.eclipse.cdt.core.dom.ast.ITypedef;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPClassType;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPNamespace;
import org.eclipse.cdt.core.parser.IMacro;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.ui.guifilters.GUIFilter;
import ro.evvono.dvt.ui.guifilters.ViewSet;

/**
 * Class used for matching GUI filters depending on viewName
 *
 */
public class CDTGUIFilterMatcher extends DVTGUIFilterMatcher {

	
	public CDTGUIFilterMatcher(IPDOMNode element, String parserPath, List<GUIFilter> filters, String name, ViewSet.ViewName viewName, IProject project) {
		fViewName = viewName;
		fParserPath = parserPath;
		fProject = project;
		fFilters = filters;
		
		// The lambda captures the name, so the text provider always returns that same string.
		fTextProvider = () -> name;
		
		// Classification is deferred: isFiltered runs each time the provider is called, not here.
		fTypeProvider = () -> isFiltered(element);
	}
	
	/**
	 * Returns the {@link ElementType} of the given element if defined or null
	 * 
	 */
	public ElementType isFiltered(IPDOMNode el)
	{
		// C++ class types are tested first by their key. A key other than struct, union or class
		// falls out of this switch and reaches the composite check below.
		if (el instanceof ICPPClassType)
		{
			switch (((ICPPClassType)el).getKey()) {
			case ICompositeType.k_struct:
				return new ElementType(ElementType.ElementTypeName.STRUCT, ElementType.ElementTypeLanguage.CPP);
				
			case ICompositeType.k_union:
				return new ElementType(ElementType.ElementTypeName.UNION, ElementType.ElementTypeLanguage.CPP);
			case ICPPClassType.k_class:
				return new ElementType(ElementType.ElementTypeName.CLASS, ElementType.ElementTypeLanguage.CPP);
			default:
				break;
			}
		}
		
		// This if starts a new chain. A composite whose key is not struct, union or class skips
		// the namespace, linkage, typedef and macro tests and returns null.
		if (el instanceof ICompositeType)
		{
			switch (((ICompositeType)el).getKey()) {
			case ICompositeType.k_struct:
				return new ElementType(ElementType.ElementTypeName.STRUCT, ElementType.ElementTypeLanguage.CPP);
				
			case ICompositeType.k_union:
				return new ElementType(ElementType.ElementTypeName.UNION, ElementType.ElementTypeLanguage.CPP);
			case ICPPClassType.k_class:
				return new ElementType(ElementType.ElementTypeName.CLASS, ElementType.ElementTypeLanguage.CPP);
			default:
				break;
			}			
		}
		else if (el instanceof ICPPNamespace)
		{
			return new ElementType(ElementType.ElementTypeName.NAMESPACE, ElementType.ElementTypeLanguage.CPP);
		}
		else if (el instanceof ILinkage)
		{
			return new ElementType(ElementType.ElementTypeName.LINKAGE, ElementType.ElementTypeLanguage.CPP);
		}
		else if (el instanceof ITypedef)
		{
			return new ElementType(ElementType.ElementTypeName.TYPEDEF, ElementType.ElementTypeLanguage.CPP);
		}
		else if (el instanceof IMacro)
		{
			return new ElementType(ElementType.ElementTypeName.MACRO, ElementType.ElementTypeLanguage.CPP);
		}
		// Null means the element is none of the recognized kinds. Every non-null result is tagged
		// with the CPP language, macros included.
		return null;
	}
	
	/**
	 * Returns the filter result for the given element as {@link GUIFilterResult}
	 */
	public static GUIFilterResult filterElement(IPDOMNode element, String parserPath, List<GUIFilter> filters, String name, ViewSet.ViewName viewName, IProject project)
	{	
		// A fresh matcher is built for each call, so no state is kept between elements.
		return new CDTGUIFilterMatcher(element, parserPath, filters, name, viewName, project).matches();
	}
	
}
