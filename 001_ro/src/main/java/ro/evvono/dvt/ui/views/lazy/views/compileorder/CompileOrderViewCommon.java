/*
 * Holds the state shared by compile-order views: the fixed view id and view kinds, visibility, the
 * data container and the collapsed and filter-active flags. Subclasses supply the model, the label
 * provider and the setters for the collapsed and filter flags. getStatusText then reads counts and
 * summaries from whichever compile-order model getModel returns and builds the status line text.
 */
package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

/**
 * Common base of the compile order view.
 */
public abstract class CompileOrderViewCommon extends DVTLazyView {

	/** The Constant VIEW_ID. */
	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.CompileOrderView";

	/** Default kinds */
	public static final EnumSet<ViewKind> DEFAULT_KINDS = EnumSet.of(ViewKind.PROJECT_INFORMATION,
			ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS, ViewKind.CAN_HANDLE_RESOURCE_SELECTION_CHANGED,
			ViewKind.CAN_HANDLE_GUI_FILTERS);

	/** The visible. */
	protected boolean visible;

	/** The data container */
	protected ViewDataContainer dataContainer;

	/** The collapsed state. */
	protected AtomicBoolean collapsed = new AtomicBoolean(false);

	/**
	 * Filter-active flag; written by subclasses through setFilterActive and read by
	 * isFilterActive.
	 */
	protected AtomicBoolean filterActive = new AtomicBoolean(false);

	@Override
	public String getViewId() {
		return "ro.evvono.dvt.ui.views.CompileOrderView";
	}

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return DEFAULT_KINDS;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setDataContainer(ViewDataContainer data) {
		this.dataContainer = data;
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return dataContainer;
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper wrapper) {
		return null;
	}

	@Override
	public UpdateJob getUpdateJob() {
		return null;
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return this.getLabelProvider();
	}

	/**
	 * Builds the status text of the given project.
	 * 
	 * @param project
	 * @param withName
	 *            whether the project name is prepended
	 * @return the status text
	 */
	public String getStatusText(IProject project, boolean withName) {
		// Any model other than the two compile-order models yields an empty text, even with
		// withName set.
		IDVTModel lmodel = getModel(IModel.class);
		if (!(lmodel instanceof CompileOrderModel) && !(lmodel instanceof BCCompileOrderModel)) {
			return "";
		}
		String text = "";
		int totalFiles = 0;
		int filteredFiles = 0;
		if (lmodel instanceof CompileOrderModel) {

			CompileOrderModel cmodel = (CompileOrderModel) lmodel;

			// totalFiles takes the model's count and filteredFiles takes its total.
			totalFiles = cmodel.getCount();
			filteredFiles = cmodel.getTotal();

			// Projects with several natures show a bracketed file count. With search segments
			// active it becomes total/count, so total 4 and count 10 give "[4/10", then the count
			// label for 10, then "]".
			if (ViewsUtilsCommon.hasMultipleNatures(project)) {

				Object top = totalFiles;
				if (getTreeSearchSegments() != null && getTreeSearchSegments().length > 0) {
					top = new StringBuilder(String.valueOf(filteredFiles)).append("/").append(totalFiles)
							.toString();
				}

				text = new StringBuilder("[").append(top)
						.append(ViewsUtilsCommon.formatCountLabel("file", totalFiles, " ", "")).append("]")
						.toString();

			} else if (project != null) {
				text = cmodel.getSummary();
			}

		} else if (lmodel instanceof BCCompileOrderModel) {
			BCCompileOrderModel bcmodel = (BCCompileOrderModel) lmodel;

			totalFiles = bcmodel.getCount();
			filteredFiles = bcmodel.getTotal();

			// The BC model's summary is used whatever the project's natures are.
			text = bcmodel.getSummary();
		}

		// With withName set, a null project gives "[]" ahead of the text.
		String pr = project != null ? project.getName() : "";
		if (withName) {
			return new StringBuilder("[").append(pr).append("]").append(text).toString();
		}
		return text;
	}

	/**
	 * Gets the compile order contributor.
	 * 
	 * @param wrapper
	 *            the wrapper
	 * @return the compile order contributor
	 */
	public ICompileOrderViewContributor getContributor(IDVTElementWrapper wrapper) {
		return DVTViewContributors.getInstance().findContributor(wrapper, ICompileOrderViewContributor.class);
	}

	/**
	 * @param collapsed
	 */
	public abstract void setCollapsed(boolean collapsed);

	public boolean isFilterActive() {
		return filterActive.get();
	}

	/**
	 * @param filtered
	 */
	public abstract void setFilterActive(boolean filtered);

}
