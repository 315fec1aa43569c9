/*
 * Enum singleton for the design elaboration top kept in the build configuration. writeTopToBCXML
 * asks BuildConfigManager whether the top can be written for the given view type; when it cannot,
 * it shows a popup whose link opens the file properties of .dvt/build_config.xml. The other
 * methods pass straight through to RfMixedLangManager to convert between history items, their
 * types and named elements with configuration info.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.DVTInfoPopup;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.NamedElementAndConfigInfo;

/**
 * Snippet to save the design elaboration top to the .dvt/build_config.xml file.
 *
 */
public enum BCXmlTopSaver {

	INSTANCE;

	public void writeTopToBCXML(final HistoryItem item, final BCXmlTopSaverViewType viewType) {

		// A missing item or project returns silently, with no popup.
		if (item == null || item.getProject() == null) {
			return;
		}

		// Starts true, so view types other than DESIGN_HIERARCHY_ELABORATION return early below
		// and never show the popup.
		boolean canWriteToBCXML = true;
		String errorMessage = "";

		switch (viewType) {
		case DESIGN_HIERARCHY_ELABORATION: {
			// The check uses the item's project, its text form and its language; a false result
			// leads to the error popup.
			canWriteToBCXML = BuildConfigManager.isXmlFlagD(item.getProject(), item.toString(), true,
					item.getLanguage());
			errorMessage = "Cannot Save Design Hierarchy Top";
			break;
		}
		default:
		}

		// can write to .dvt/build_config.xml file, do nothing
		if (canWriteToBCXML) {
			return;
		}

		// cannot write to .dvt/build_config.xml file
		final DVTInfoPopup popup = new DVTInfoPopup(errorMessage,
				"<a>.dvt/build_config.xml</a> is not writable", null);
		popup.show();
		// The link listener is attached after show; clicking the link opens the file-information
		// property page of .dvt/build_config.xml on the active shell.
		popup.addLinkListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final PreferenceDialog dlg = PreferencesUtil.createPropertyDialogOn(Display.getCurrent().getActiveShell(), item.getProject()
                        .getFile(".dvt/build_config.xml"), "org.eclipse.ui.propertypages.info.file", null, null);
				dlg.open();
			}
		});
	}

	public HistoryItem getHistoryItemFromBCXml(String uncomputedDesignUnitName, IProject project,
			HistoryItemType historyItemType) {
		return RfMixedLangManager.getInstance().getHistoryItemFromBCXmlString(uncomputedDesignUnitName, project,
				historyItemType);
	}

	public HistoryItem createHistoryItem(final DVTXmlSaveConfig config, IProject project,
			HistoryItemType historyItemType) {
		return RfMixedLangManager.getInstance().createHistoryItem(config, project, historyItemType);
	}

	public NamedElementAndConfigInfo getNamedElementAndConfigFromHistoryItem(HistoryItem historyItem, IProject project,
			BCXmlTopSaverViewType viewType) {
		return RfMixedLangManager.getInstance().getNamedElementAndConfigFromHistoryItem(historyItem, project, viewType);
	}

	public HistoryItemType getHistoryItemTypeFromHistoryItem(HistoryItem historyItem, IProject project,
			BCXmlTopSaverViewType viewType) {
		return RfMixedLangManager.getInstance().getHistoryItemTypeFromHistoryItem(historyItem, project, viewType);
	}
}
