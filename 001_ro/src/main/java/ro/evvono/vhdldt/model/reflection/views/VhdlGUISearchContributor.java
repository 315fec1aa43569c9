/*
 * Connects VHDL projects to the generic search UI. isEnabled decides from the project's VHDL
 * nature whether the contributor applies, getQuery builds a usages search for one named element,
 * and getResult wraps a finished query in a file search result.
 */
package ro.evvono.vhdldt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.search.BaseFileSearchQuery;
import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.views.IGUISearchContributor;
import ro.evvono.vhdldt.ui.search.new_engine.ReferenceHidSearchQuery;
import ro.evvono.vhdldt.ui.search.text.FileSearchResult;

/**
 * IGUISearchContributor for VHDL
 *
 */
public class VhdlGUISearchContributor implements IGUISearchContributor
{

	@Override
	public String getNature()
	{
		return "ro.evvono.vhdldt.VhdlNature";
	}

	@Override
	public boolean isEnabled(IProject project)
	{
		try
		{
			// Any exception from the nature check, such as on a closed project, is treated as not
			// enabled.
			return project.hasNature("ro.evvono.vhdldt.VhdlNature");
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Override
	public BaseFileSearchQuery getQuery(IRfNamedElement element, IProject project)
	{
		// A null element yields no query instead of an exception.
		if(element == null)
		{
			return null;
		}

		// The query looks for usages of the element and is labelled with its kind and full name.
		return new ReferenceHidSearchQuery(project,
				element.getKindName(),
				element,
				element.getFullNameLabel(),
				false,
				true,
				true,
				null,
				1,
				false,
				8,
				RWSearchTypeEnum.USAGES,
				null,
				-1,
				null);
	}

	@Override
	public BaseFileSearchResult getResult(BaseTextSearchQuery query)
	{
		return new FileSearchResult(query);
	}

}
