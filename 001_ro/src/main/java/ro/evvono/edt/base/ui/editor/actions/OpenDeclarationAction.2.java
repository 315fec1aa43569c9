package ro.evvono.edt.base.ui.editor.actions;

import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.hyperlink.CommentHyperlinkDetector;
import ro.evvono.edt.base.ui.editor.hyperlink.ImportHyperlinkDetector;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * This action will cause the editor to be scrolled to the declaration of the
 * currently selected/hovered element; imports and comment links are used
 * as fallbacks.
 */
public class OpenDeclarationAction extends BaseRfAction {

	public OpenDeclarationAction(ResourceBundle bundle, String prefix,
			ITextEditor editor, IEPluginConfig pluginConfig) {
		super(bundle, prefix, editor, pluginConfig);
	}

	/**
	 * Resolution order: reflection hyperlinks first, then import links, then comment links; only
	 * the first match of the winning source is opened.
	 */
	@Override
	public void run() {
		try {
			// A null result is treated like an empty list so the fallback path runs.
			List<RfNamedElementActionHyperlink> actions = getRfNamedElementActionHyperlink(false);
			if (actions == null) {
				actions = Collections.emptyList();
			}

			RfNamedElementActionHyperlink actionToExecute = actions.isEmpty()?null : actions.get(0);
			
			if (actionToExecute != null) {
				actionToExecute.open();
				return;
			}
			
			ITextEditor textEditor = getTextEditor();
			int offset = ((AbstractEEditor)textEditor).getCursor();
			// A zero-length region at the cursor makes the detectors look only at the cursor
			// position.
			IRegion region = new Region(offset, 0);
			
			IHyperlink[] otherElements = new ImportHyperlinkDetector(fPluginConfig, getTextEditor()).
					detectHyperlinks(((AbstractEEditor)textEditor).getTextViewer(), region, false);
			if (otherElements == null || otherElements.length == 0) {
				// Comment links are tried only when no import link was found; if neither yields
				// anything the action silently does nothing.
				otherElements = new CommentHyperlinkDetector(fPluginConfig, (AbstractEEditor)textEditor).
						detectHyperlinks(((AbstractEEditor)textEditor).getTextViewer(), region , false);
				if (otherElements != null && otherElements.length != 0) {
					otherElements[0].open();
				}
				return;
			}
			otherElements[0].open();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	
}
