/*
 * Opens the source location of an XVM create call. The GoToInfo locations of all the given calls
 * are gathered first. A single location, or a call with withDialog false, is opened directly.
 * Otherwise a single-selection, filterable list lets the user pick one.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;

public class RfVHViewUtils {
	
	private static final String OPEN_CREATE_CALL = "Open the create call";
	
	private static final String PLEASE_SELECT_A_CREATE_CALL = "Please select the create call you want to open";

	public static void openCreateCall(final List<RfXvmFactory.XVMCreateCall> createCalls, final boolean withDialog,
			final IProject project) {
		if (createCalls == null || createCalls.isEmpty())
			return;

		// A LinkedHashSet drops repeated locations (as defined by GoToInfo's equals) and keeps
		// first-seen order, so "last" below means the last distinct location.
		final Set<GoToInfo> goTos = new LinkedHashSet<GoToInfo>();

		for (final RfXvmFactory.XVMCreateCall createCall : createCalls) {
			for (final GoToInfo goTo : createCall.getGoToInfos()) {
				goTos.add(goTo);
			}
		}

		if (goTos.isEmpty())
			return;

		if (goTos.size() == 1) {
			final GoToInfo goTo = goTos.iterator().next();
			goTo.open(project, true);
			return;
		} else if (!withDialog) {
			// Without a dialog, the last collected location is opened.
			final Object[] array = goTos.toArray();
			final GoToInfo goTo = (GoToInfo) array[array.length - 1];
			goTo.open(project, true);
			return;
		}

		// With no active workbench shell, nothing is opened.
		final Shell shell = DVTUiUtils.getActiveWorkbenchShell();
		if (shell == null) {
			return;
		}

		final ILabelProvider labelProvider = new LabelProvider() {
			public String getText(final Object element) {

				if (!(element instanceof GoToInfo)) {
					return null;
				}
				final GoToInfo goTo = (GoToInfo) element;
				final IFile iFile = DVTFileUtils.getInstance().resolveAbsoluteFile(project,
						goTo.filePath);
				final String toShowContents = DVTFileUtils.getInstance().getLineText(iFile, goTo.line).trim()
						.replaceAll("\\s+", " ");
				return new StringBuilder("At line ").append(goTo.line).append(" ... ")
						.append(toShowContents).toString();
			}

			public Image getImage(final Object element) {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
			}
		};
		final ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, labelProvider) {
			@Override
			protected FilteredList createFilteredList(final Composite parent) {
				final FilteredList list = super.createFilteredList(parent);
				// The filter is matched against the same label text the user sees, so typed
				// patterns match the "At line ..." strings.
				list.setFilterMatcher(new FilteredList.FilterMatcher() {
					private StringMatcher fLocalMatcher;

					public void setFilter(final String pattern, final boolean ignoreCase, final boolean ignoreWildCards) {
						fLocalMatcher = ViewsUtils.createMatcher(pattern, ignoreCase, ignoreWildCards);
					}

					public boolean match(final Object element) {
						return ViewsUtils.matches(fLocalMatcher,
								fFilteredList.getLabelProvider().getText(element));
					}
				});

				return list;
			}
		};
		dialog.setTitle((OPEN_CREATE_CALL));
		dialog.setAutoResizeable(true);
		dialog.setMessage(PLEASE_SELECT_A_CREATE_CALL);
		dialog.setMultipleSelection(false);
		dialog.setElements(goTos.toArray());

		// A cancel, an empty result or a selection that is not a GoToInfo opens nothing.
		if (dialog.open() == Window.CANCEL) {
			return;
		}
		final Object[] result = dialog.getResult();
		if (result == null || result.length == 0)
			return;
		if (!(result[0] instanceof GoToInfo))
			return;

		final GoToInfo goTo = (GoToInfo) result[0];
		goTo.open(project, true);

	}

}
