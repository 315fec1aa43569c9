/*
 * Connects MSDL to AbstractHHViewContributor. It reports the language and leaves the cursor action
 * empty, so it does nothing for MSDL. Its history item stores an element path and resolves it to
 * an element when asked.
 */
package ro.evvono.msdldt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.ui.views.semantic.AbstractHHViewContributor;

public class MSDLHHViewContributor extends AbstractHHViewContributor {

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.MSDL;
    }

	@Override
	public void openViewForElementAtCursor() {
	}
	
	public static class MSDLHHHistoryItem extends HHHistoryItem<RfElementPath> {

		public MSDLHHHistoryItem(RfElementPath rfElementPath, IProject project) {
			super(rfElementPath, project);
		}

		@Override
		public IHidHolder getHidHolder() {
			// Resolves the stored path against the stored project on each call and casts the
			// resulting element to IHidHolder.
			return (IHidHolder) getQName().toNamedElement(getProject());
		}
		
		@Override
		public LanguageKind getLanguage() {
			return LanguageKind.MSDL;
		}
		
	}

}
