/*
 * Hooks VHDL into the hierarchy helper view. It reports VHDL as its language, passes
 * open-at-cursor requests to the shared quick-viewer utility, and keeps history items as an
 * element path plus project.
 */
package ro.evvono.vhdldt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.ui.views.semantic.AbstractHHViewContributor;

/**
 * Hierarchy Helper View - Contributor for VHDL
 *
 */
public class VhdlHHViewContributor extends AbstractHHViewContributor
{
	@Override
	public LanguageKind getLanguageKind()
	{
		return LanguageKind.VHDL;
	}

	@Override
	public void openViewForElementAtCursor()
	{
		VhdlQuickViewersUtil.getInstance().openHidHolderForElementAtCursor();
	}

	@SuppressWarnings("unchecked")
	public static class VhdlHHHistoryItem extends AbstractHHViewContributor.HHHistoryItem<RfElementPath>
	{

		public VhdlHHHistoryItem(RfElementPath qName, IProject project)
		{
			super(qName, project);
		}

		@Override
		public IHidHolder getHidHolder()
		{
			// The stored path is resolved against the project on every call, and the result must
			// be an IHidHolder for the cast to succeed.
			return (IHidHolder) getQName().toNamedElement(getProject());
		}

		@Override
		public LanguageKind getLanguage()
		{
			return LanguageKind.VHDL;
		}

	}

}
