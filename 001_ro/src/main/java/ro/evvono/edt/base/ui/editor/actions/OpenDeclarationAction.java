/*
 * Open-declaration action that tries three sources in turn and opens only the first hyperlink of
 * the first source that yields one: reflection-based element hyperlinks from the base class, then
 * import hyperlinks, then comment hyperlinks at the cursor.
 */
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

public class OpenDeclarationAction extends BaseRfAction {
  
  public OpenDeclarationAction(ResourceBundle bundle, String prefix, ITextEditor editor, IEPluginConfig pluginConfig) {
    super(bundle, prefix, editor, pluginConfig);
  }

  @Override
  public void run() {
    try {
      List<RfNamedElementActionHyperlink> hyperlinks = getRfNamedElementActionHyperlink(false);
      // A null list is treated like an empty one, so the fallback detectors still run.
      if (hyperlinks == null) {
        hyperlinks = Collections.emptyList();
      }

      RfNamedElementActionHyperlink hyperlink = hyperlinks.isEmpty() ? null
          : hyperlinks.get(0);

      if (hyperlink != null) {
        hyperlink.open();
        return;
      }
      
      //if hyperlink is null try to detect import statement or comment
      
      //detect import hyperlink
      ITextEditor editor = getTextEditor();
      // The cast assumes an AbstractEEditor; any other editor throws here and ends up in the catch
      // below.
      int offset = ((AbstractEEditor) editor).getCursor();
      // A zero-length region at the cursor asks the detectors for a hyperlink covering just that
      // point.
      IRegion region = new Region(offset, 0);
      
      IHyperlink[] detectedHyperlinks = new ImportHyperlinkDetector(fPluginConfig, getTextEditor())
          .detectHyperlinks(((AbstractEEditor) editor).getTextViewer(), region, false);
      
      // Returning here keeps the comment detector from running once an import hyperlink has been
      // opened.
      if (detectedHyperlinks != null && detectedHyperlinks.length != 0) {
        detectedHyperlinks[0].open();
        return;
      }
      
      //detect comment hyperlink
      detectedHyperlinks = new CommentHyperlinkDetector(fPluginConfig, (AbstractEEditor) editor)
          .detectHyperlinks(((AbstractEEditor) editor).getTextViewer(), region, false);
      
      if (detectedHyperlinks != null && detectedHyperlinks.length != 0) {
        detectedHyperlinks[0].open();
      }
      
    } catch (Exception e) {
      // Errors from any step, including the casts, are logged and the action ends quietly.
      DVTLogger.INSTANCE.logError(e);
    }
  }
}
