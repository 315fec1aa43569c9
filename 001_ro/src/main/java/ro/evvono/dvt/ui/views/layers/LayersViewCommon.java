/*
 * Base for layers views: it fixes the view id and kinds, holds the elements and counts that a
 * subclass copies from a LayersViewInput, resolves the contributor for a row, navigates to a row
 * through setFilter, and formats the title. Subclasses supply the row to navigate to by overriding
 * createElementWrapper.
 */
package ro.evvono.dvt.ui.views.layers;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.utils.DVTStringUtil;

public abstract class LayersViewCommon extends AbstractFilteredView {

	/**
	 * Resolved once, when the class loads, from the registered ILayersViewContributor
	 * implementations.
	 */
	protected static final List<ILayersViewContributor> contributors =
			DVTViewContributors.getInstance().listContributors(ILayersViewContributor.class);

	public static final String viewId = "ro.evvono.dvt.ui.views.LayersView";
	public static final EnumSet<ViewKind> viewKinds = EnumSet.of(ViewKind.FIXED_ELEMENT_INFORMATION,
			ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS);

	/**
	 * Rows of the last computed input; subclasses resolve webview row ids by indexing this list.
	 */
	protected List<IDVTElementWrapper> elements;

	protected int totalLayers;

	protected int totalFiles;

	protected int filteredLayers;

	protected int filteredFiles;

	protected String searchTerm;

	protected boolean showingAssociatedType;

	@Override
	public String getViewId() {
		return viewId;
	}

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return viewKinds;
	}

	protected ILayersViewContributor getContributor(IDVTElementWrapper selectedElement) {
		return DVTViewContributors.getInstance().findContributor(selectedElement, ILayersViewContributor.class);
	}

	/**
	 * Does nothing when there is no row or no contributor for it; otherwise the row's contributor
	 * performs the navigation.
	 */
	@Override
	public void setFilter(String filter) {
		IDVTElementWrapper selectedElement = createElementWrapper(filter);

		if (selectedElement == null || getContributor(selectedElement) == null) {
			return;
		}

		getContributor(selectedElement).gotoElement(getProject(), selectedElement);
	}

	protected String buildTitle(HistoryItem item, IProject project, String prefix) {
		String addInfo = "";
		String fileKind = " file";
		// E items say "module" instead of "file" and add a hint when a selected strict match is
		// shown without its associated type.
		if (item.getLanguage() == LanguageKind.E) {
			fileKind = " module";
			UpdateViewEvent uve = (UpdateViewEvent) item;
			if (uve.isSelected() && uve.isStrictMatch() && !showingAssociatedType) {
				addInfo = "\nPerform 'Show Layers' once more to see the layers of the element's associated type";
			}
		}

		// Shows "filtered/total" only when the filtered count is positive and differs from the
		// total: 3 of 10 gives "3/10 layers", and 0 or 10 gives "10 layers". A total of one drops
		// the plural "s".
		String filteredCount = this.filteredLayers <= 0 || filteredLayers == totalLayers ? "" : filteredLayers + "/";
		String totalCount = filteredCount + totalLayers + " layer" + (totalLayers == 1 ? "" : "s");

		filteredCount = filteredFiles <= 0 || filteredFiles == totalFiles ? "" : filteredFiles + "/";
		String totalFiles = filteredCount + this.totalFiles + fileKind + (this.totalFiles == 1 ? "" : "s");
		// Newlines are stripped from the prefix plus search term so the title stays on one line.
		return "[" + project.getName() + "] " + DVTStringUtil.replaceAll2(DVTStringUtil.newlinePattern,
				prefix + searchTerm, "") + " [" + totalCount + ", " + totalFiles + "] " + addInfo;
	}
}
