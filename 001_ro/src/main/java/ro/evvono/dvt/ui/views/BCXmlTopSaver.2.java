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

public enum BCXmlTopSaver {

	INSTANCE;

	/**
	 * Saves the item content in BC_XML; shows a popup if the file is not
	 * writable.
	 */
	public void writeTopToBCXML(final HistoryItem item, final BCXmlTopSaverViewType saverType) {
		// Nothing is written without a project, since the target file lives inside it.
		if (item == null || item.getProject() == null) {
			return;
		}
		boolean phase = false;
		String header = "";
		// Write to build config xml.
		switch (saverType) {
		case DESIGN_HIERARCHY_ELABORATION:
			// writeTop returns success, so phase becomes true only when writing fails.
			phase = !BuildConfigManager.writeTop(item.getProject(), item.toString(), true, item.getLanguage());
			header = "Cannot Save Design Hierarchy Top";
			break;
		default:
			break;
		}
		// Any other saver type never writes and never shows the popup.
		if (phase == false) {
			return;
		}
		final String message = ".dvt/build_config.xml";
		final DVTInfoPopup popup = new DVTInfoPopup(header, "<a>" + message + "</a> is not writable", null);
		popup.show();
		// The listener is attached after show, so the link works only once the popup is on screen.
		popup.addLinkSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The link opens the file's Info property page, where its read-only state can be
				// changed.
				PreferenceDialog proppage = PreferencesUtil.createPropertyDialogOn(Display.getCurrent().getActiveShell(),
						item.getProject().getFile(".dvt/build_config.xml"), "org.eclipse.ui.propertypages.info.file", null, null);
				proppage.open();
			}
		});
	}

	/**
	 * Return the top of the project depending on the language.
	 */
	public HistoryItem getHistoryItemFromBCXml(String bcxmlTag, IProject project, HistoryItemType histItemType) {
		return RfMixedLangManager.getInstance().getHistoryItemFromBCXmlString(bcxmlTag, project, histItemType);
	}

	public HistoryItem createHistoryItem(DVTXmlSaveConfig cfg, IProject project, HistoryItemType histItemType) {
		return RfMixedLangManager.getInstance().createHistoryItem(cfg, project, histItemType);
	}

	/**
	 * Get the actual named element and its configuration depending on the
	 * history item and the language
	 */
	public NamedElementAndConfigInfo getNamedElementAndConfigFromHistoryItem(HistoryItem topEntry, IProject proj,
			BCXmlTopSaverViewType saverType) {
		return RfMixedLangManager.getInstance().getNamedElementAndConfigFromHistoryItem(topEntry, proj, saverType);
	}

	/**
	 * Get the history item type
	 */
	public HistoryItemType getHistoryItemTypeFromHistoryItem(HistoryItem historyItem, IProject project, BCXmlTopSaverViewType saverType) {
		return RfMixedLangManager.getInstance().getHistoryItemTypeFromHistoryItem(historyItem, project, saverType);
	}
}
