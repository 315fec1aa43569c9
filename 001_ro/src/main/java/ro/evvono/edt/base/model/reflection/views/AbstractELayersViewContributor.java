/*
 * Lets the layers view navigate to elements over a language-server connection. Most view queries
 * here return null or false, or do nothing. Hyperlinks come from RfUtils. showElement relies on
 * getElementLocation, which resolves an element through GoToInfo to a document in
 * LSDocumentManager and turns the word found there into an LSP Location. A history item and a
 * context-menu delegate are held here for callers to set and read.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ShowDocumentParams;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.layers.LayersViewInput;
import ro.evvono.dvt.ui.views.layers.LayersViewInputConfigurator;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.edt.core.EDTPlugin;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.edt.ui.actions.MenuCommandDelegate;

public abstract class AbstractELayersViewContributor extends AbstractELayersViewContributorCommon {

	/**
	 * History item stored by setHistoryElement and returned unchanged by getHistoryElement; no
	 * other code in this class reads it.
	 */
	HistoryItem historyElement;

	public void setHistoryElement(HistoryItem historyElement) {
		this.historyElement = historyElement;
	}

	public HistoryItem getHistoryElement() {
		return historyElement;
	}

	/**
	 * Used to provide a menu with an option.
	 */
	private MenuCommandDelegate contextMenuDelegate = new MenuCommandDelegate();

	public MenuCommandDelegate getContextMenuDelegate() {
		return contextMenuDelegate;
	}

	/**
	 * The quick view, the selection test and method-layer collection are not supported here: they
	 * return null and false, and add nothing to the list.
	 */
	@Override
	public LayersViewInput getQuickViewInput(LayersViewInputConfigurator configurator) {
		return null;
	}

	@Override
	public boolean isSelectable(Object input, Object selection, StringMatcher nameFilter) {
		return false;
	}

	@Override
	public void collectEMethodLayers(List<IDVTElementWrapper> layers) {
	}

	@Override
	protected IDocument getDocument(final AbstractEEditor editor, final IEditorInput input) {
		return editor.getDocument();
	}

	@Override
	public List<RfNamedElementActionHyperlink> getNamedElementActionHyperlink(AbstractEEditor editor, IProject project,
			IDocument doc, int offset) {
		// This preference decides whether a hyperlink jumps to the layer where a method is
		// defined. The project passed on comes from LSManager.INSTANCE, not from the project
		// argument.
		boolean jumpToDefinedLayer = EDTPlugin.getInstance().getLsPreferenceStore()
				.getBoolean("editor.jump_to_defined_method_layer");

		return RfUtils.getRfNamedElementActionHyperlink(EPluginConfig.getInstance(), editor, LSManager.INSTANCE.getIProject(), doc, offset, false, jumpToDefinedLayer);
	}

	@Override
	protected void showElement(RfDefElement eElement, IProject project) {
		Location location = getElementLocation(eElement);
		if (location == null) {
			return;
		}


		// The request is sent only when a location was found; it asks the client to open the file,
		// select the range and take focus.
		ShowDocumentParams params = new ShowDocumentParams(location.getUri());
		params.setSelection(location.getRange());
		params.setTakeFocus(true);

		LClient.INSTANCE.run(ls -> ls.showDocument(params));
	}

	public Location getElementLocation(RfDefElement eElement) {
		try {
			if (eElement == null) {
				return null;
			}

			GoToInfo goToInfo = GoToInfo.sourceOf(eElement, eElement.getName());
			if (goToInfo == null) {
				return null;
			}


			IDocument document = LSDocumentManager.INSTANCE.getDocument(goToInfo.filePath);
			if (document == null) {
				return null;
			}

			// range[0] is the word's start offset on the GoTo line and range[1] its length; for
			// example {120, 5} puts the end at offset 125.
			int[] range = DVTFileUtils.getInstance().findWordRange(goToInfo.line, goToInfo.text, document, -1);
			Position start = LSUtils.INSTANCE.convertOffsetToPosition(document, range[0]);

			Position end;
			if (range[1] > 0) {
				end = LSUtils.INSTANCE.convertOffsetToPosition(document, range[0] + range[1]);
			}
			else {
				// With no length the end character is Integer.MAX_VALUE, which LSP clamps to the
				// line length, so the selection runs from the word to the end of its line.
				end = new Position(start.getLine(), Integer.MAX_VALUE);
			}

			String uri = LSUtils.INSTANCE.convertFilePathToFileURI(goToInfo.filePath);
			Range currentRange = new Range(start, end);

			return new Location(uri, currentRange);
		}
		catch (BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

}
