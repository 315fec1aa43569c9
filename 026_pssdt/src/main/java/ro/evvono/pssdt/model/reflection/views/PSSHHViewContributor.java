/*
 * Supplies the PSS language kind and history items for the shared HH view, and does nothing when
 * asked to open the view from the cursor. Each history item keeps an element path with its project
 * and turns it back into the named element when the view needs its hid holder.
 */
package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.ui.views.semantic.AbstractHHViewContributor;

/**
 * HH view contributor for PSS.
 * 
 */
public class PSSHHViewContributor extends AbstractHHViewContributor {

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.PSS;
	}

	@Override
	public void openViewForElementAtCursor() {
		// no action for PSS
	}

	public static class PSSHHHistoryItem extends HHHistoryItem<RfElementPath> {

		public PSSHHHistoryItem(RfElementPath qName, IProject project) {
			super(qName, project);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public IHidHolder getHidHolder() {
			// The path is resolved against the stored project on every call, and the resulting
			// element is cast to IHidHolder.
			return (IHidHolder) getQName().toNamedElement(getProject());
		}

		@Override
		public LanguageKind getLanguage() {
			return LanguageKind.PSS;
		}

	}
}
