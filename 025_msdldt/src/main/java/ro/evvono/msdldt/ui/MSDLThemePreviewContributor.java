/*
 * Builds a read-only, syntax-coloured preview of an M-SDL sample for a theme preferences page. The
 * constructor builds an overlay store over the plugin's shared preference store, limited to the
 * highlight keys listed in createOverlayStoreKeys. createLanguagePreviewer builds the viewer,
 * loads the bundled sample text, and prepares it through MSDLDocumentSetupParticipant. It then
 * registers the viewer, its configuration and the overlay store with MSDLSourcePreviewerUpdater
 * and lays semantic highlight positions over the text. The viewer and control fields stay null
 * until createLanguagePreviewer runs, which is why updateBackground checks them first.
 */
package ro.evvono.msdldt.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.dvt.ui.preferences.OverlayPreferenceStore;
import ro.evvono.dvt.ui.preferences.OverlayPreferenceStore.OverlayKey;
import ro.evvono.dvt.ui.preferences.theme.IThemePreviewContributor;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.ui.editor.MSDLDocumentSetupParticipant;
import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;
import ro.evvono.msdldt.ui.editor.MSDLStyle;
import ro.evvono.msdldt.ui.preferences.MSDLSourcePreviewerUpdater;

/**
 * Provider editor previewer for Color settings
 * 
 */
public class MSDLThemePreviewContributor implements IThemePreviewContributor {
  /**
   * Set only by createLanguagePreviewer; addAllSemanticPositions and updateBackground both read
   * it, so neither can do its work before that call.
   */
  private DVTPreviewSourceViewer fPreviewViewer;
  private IPreferenceStore fPluginStore;
  /**
   * Built in the constructor, then handed to MSDLSourcePreviewerUpdater along with the viewer;
   * getOverlayPreferenceStore exposes the same instance.
   */
  private OverlayPreferenceStore fOverlayStore;
  private Control previewControl;

  public MSDLThemePreviewContributor() {
    fPluginStore = MSDLPlugin.getInstance().getPreferenceStore();
    // The overlay sits on the shared store, the same store the viewer reads at the later
    // setPreferenceStore call, not on the plugin store kept in fPluginStore.
    fOverlayStore = new OverlayPreferenceStore(MSDLPlugin.getInstance().getSharedPreferenceStore(), createOverlayStoreKeys());
    // load and start run once, here, so the store is ready before any previewer is registered with
    // it.
    fOverlayStore.load();
    fOverlayStore.start();
  }

  @Override
  public Control createLanguagePreviewer(Composite parent) {
    // One configuration object serves both viewer.configure and registerPreviewer, so the updater
    // works on the same configuration the viewer was set up with.
    MSDLSourceViewerConfiguration configuration = new MSDLSourceViewerConfiguration(null);
    fPreviewViewer = new DVTPreviewSourceViewer(parent, SWT.BORDER | SWT.V_SCROLL);
    fPreviewViewer.setPreferenceStore(MSDLPlugin.getInstance().getSharedPreferenceStore());
    fPreviewViewer.configure(configuration);
    fPreviewViewer.getTextWidget().setFont(JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));
    // Editing is off, so the text keeps the content that addAllSemanticPositions is matched
    // against.
    fPreviewViewer.setEditable(false);

    // The name has no leading slash, so Class.getResourceAsStream looks it up beside this class in
    // its package.
    String content = loadPreviewContentFromFile("ColorSettingsPreviewCode.sdl");
    IDocument document = new Document(content);
    MSDLDocumentSetupParticipant ds = new MSDLDocumentSetupParticipant();
    // The document is prepared before setDocument, so the viewer first sees it already set up by
    // the participant.
    ds.setup(document);
    fPreviewViewer.setDocument(document);

    // Registration happens before the semantic positions are added; addAllSemanticPositions
    // finishes by invalidating the presentation, so the viewer repaints once both are in place.
    MSDLSourcePreviewerUpdater.registerPreviewer(fPreviewViewer, configuration, fOverlayStore);
    // Must follow the viewer's creation above, because addAllSemanticPositions calls
    // fPreviewViewer.invalidateTextPresentation.
    addAllSemanticPositions(document);
    previewControl = fPreviewViewer.getControl();
    return previewControl;
  }

  /**
   * Lists the 66 preference keys the overlay store covers: three boolean toggles, then a colour
   * string plus bold and italic booleans for each of 21 highlight styles. A key left out of this
   * list isn't part of the overlay, so a new style needs all three of its entries here.
   */
  private OverlayKey[] createOverlayStoreKeys() {
    ArrayList<OverlayKey> overlayKeys = new ArrayList<OverlayKey>();

    // These three booleans have no colour or font pair.
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic.value"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.template_id.value"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.x_template_id.value"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.default.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.default.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.default.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment_hyperlink.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_hyperlink.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_hyperlink.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment_pragma.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_pragma.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_pragma.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment_task.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_task.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_task.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.javadoc_tags.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.javadoc_tags.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.javadoc_tags.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.keyphrase.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.keyphrase.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.keyphrase.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.keyword.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.keyword.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.keyword.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.number.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.number.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.number.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_actor.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_actor.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_actor.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_argument.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_argument.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_argument.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_enum_item.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_enum_item.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_enum_item.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_field.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_field.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_field.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_label.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_label.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_label.italic"));

    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_method.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_method.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_method.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_modifier.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_modifier.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_modifier.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_scenario.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_scenario.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_scenario.italic"));

    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.string.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.string.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.string.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.template_id.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.template_id.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.template_id.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.types.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.types.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.types.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.units.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.units.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.units.italic"));

    // The array is sized to the list, so toArray fills it in place and the same array is returned.
    OverlayKey[] keys = new OverlayKey[overlayKeys.size()];
    overlayKeys.toArray(keys);
    return keys;

  }

  /**
   * Loads the Preview content from the contained file
   * 
   * @return default preview content
   */
  private String loadPreviewContentFromFile(String filename) {
    String line = null;

    StringBuilder buffer = new StringBuilder(512);
    BufferedReader reader = null;

    try {
      reader = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(filename)));

      // readLine strips the terminator, which is why the newline is appended back after each line.
      while ((line = reader.readLine()) != null) {
        buffer.append(line);
        buffer.append("\n");
      }

    } catch (IOException io) {
      // Logged rather than rethrown, so the preview still opens, with partial or empty text.
      DVTLogger.INSTANCE.logError(io);
    } finally {
      if (reader != null) {
        // A failure while closing is ignored, since the content is already in the buffer.
        try {
          reader.close();
        } catch (IOException e) {
        }
      }
    }

    return buffer.toString();
  }

  /**
   * Adds all semantic positions
   * 
   * @param document
   */
  private void addAllSemanticPositions(IDocument document) {
    try {
      if (document.containsPositionCategory("SEMANTIC_HIGHLIGHT") == false) {
        document.addPositionCategory("SEMANTIC_HIGHLIGHT");
      } else {
        document.removePositionCategory("SEMANTIC_HIGHLIGHT");
        document.addPositionCategory("SEMANTIC_HIGHLIGHT");
      }
      // Shared by every addHighlight call below. Because it is keyed by Integer, two calls that
      // produce the same key leave one Position, and only its values are added at the batch step.
      Map<Integer, Position> fontPositions = new HashMap<Integer, Position>();
      DVTHlUtils.addHighlight(document, 31, HighlightKind.MSDL_ACTOR, fontPositions);
      DVTHlUtils.addHighlight(document, 35, HighlightKind.MSDL_SCENARIO_DECL, fontPositions);
      DVTHlUtils.addHighlight(document, 50, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 56, HighlightKind.MSDL_ACTOR, fontPositions);

      DVTHlUtils.addHighlight(document, 79, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 85, HighlightKind.TYPE, fontPositions);

      DVTHlUtils.addHighlight(document, 120, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 126, HighlightKind.TYPE, fontPositions);
      DVTHlUtils.addHighlight(document, 135, HighlightKind.MSDL_MODIFIER, fontPositions);
      DVTHlUtils.addHighlight(document, 158, HighlightKind.FIELD, fontPositions);

      DVTHlUtils.addHighlight(document, 216, HighlightKind.LABEL, fontPositions);
      DVTHlUtils.addHighlight(document, 236, HighlightKind.ARGUMENT, fontPositions);
      DVTHlUtils.addHighlight(document, 288, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 292, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 296, HighlightKind.MSDL_SCENARIO, fontPositions);
      DVTHlUtils.addHighlight(document, 302, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 326, HighlightKind.MSDL_MODIFIER, fontPositions);
      DVTHlUtils.addHighlight(document, 354, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 359, HighlightKind.MSDL_SCENARIO, fontPositions);
      DVTHlUtils.addHighlight(document, 365, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 371, HighlightKind.ARGUMENT, fontPositions);

      DVTHlUtils.addHighlight(document, 403, HighlightKind.MSDL_MODIFIER, fontPositions);
      DVTHlUtils.addHighlight(document, 412, HighlightKind.ARGUMENT, fontPositions);

      DVTHlUtils.addHighlight(document, 448, HighlightKind.ARGUMENT, fontPositions);
      DVTHlUtils.addHighlight(document, 456, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 460, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 465, HighlightKind.ARGUMENT, fontPositions);
      DVTHlUtils.addHighlight(document, 469, HighlightKind.MSDL_ENUM_ITEM, fontPositions);

      DVTHlUtils.addHighlight(document, 488, HighlightKind.MSDL_MODIFIER, fontPositions);
      DVTHlUtils.addHighlight(document, 497, HighlightKind.ARGUMENT, fontPositions);

      DVTHlUtils.addHighlight(document, 532, HighlightKind.ARGUMENT, fontPositions);

      DVTHlUtils.addHighlight(document, 542, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 546, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 551, HighlightKind.ARGUMENT, fontPositions);
      DVTHlUtils.addHighlight(document, 555, HighlightKind.MSDL_ENUM_ITEM, fontPositions);

      DVTHlUtils.addHighlight(document, 566, HighlightKind.LABEL, fontPositions);
      DVTHlUtils.addHighlight(document, 588, HighlightKind.ARGUMENT, fontPositions);

      DVTHlUtils.addHighlight(document, 642, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 646, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 650, HighlightKind.MSDL_SCENARIO, fontPositions);
      DVTHlUtils.addHighlight(document, 656, HighlightKind.FIELD, fontPositions);

      DVTHlUtils.addHighlight(document, 671, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 676, HighlightKind.MSDL_SCENARIO, fontPositions);
      DVTHlUtils.addHighlight(document, 682, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 706, HighlightKind.MSDL_MODIFIER, fontPositions);
      DVTHlUtils.addHighlight(document, 711, HighlightKind.ARGUMENT, fontPositions);

      DVTHlUtils.addHighlight(document, 720, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 724, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 729, HighlightKind.ARGUMENT, fontPositions);
      DVTHlUtils.addHighlight(document, 735, HighlightKind.FIELD, fontPositions);

      DVTHlUtils.addHighlight(document, 741, HighlightKind.ARGUMENT, fontPositions);
      DVTHlUtils.addHighlight(document, 745, HighlightKind.MSDL_ENUM_ITEM, fontPositions);

      DVTHlUtils.addHighlight(document, 764, HighlightKind.MSDL_MODIFIER, fontPositions);
      DVTHlUtils.addHighlight(document, 769, HighlightKind.ARGUMENT, fontPositions);

      DVTHlUtils.addHighlight(document, 778, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 782, HighlightKind.FIELD, fontPositions);
      DVTHlUtils.addHighlight(document, 787, HighlightKind.ARGUMENT, fontPositions);
      DVTHlUtils.addHighlight(document, 791, HighlightKind.MSDL_ENUM_ITEM, fontPositions);

      // Adds all collected positions at once, after every addHighlight call has run.
      DVTHlUtils.addHighlightPositions(document, fontPositions.values());
      // The change is announced first, then the presentation is invalidated so the viewer redraws
      // with the new positions.
      DVTHlUtils.fireHighlightChanged(document, null);
      fPreviewViewer.invalidateTextPresentation();
    } catch (Exception e) {
      // Catches every exception from the calls above, including ones about position categories, so
      // a failure never reaches the preferences page.
      DVTLogger.INSTANCE.logError(e);
    }

  }

  /**
   * Get the Language for using this previewer
   * 
   * @return
   */
  public String getLanguage() {
    // The fixed name of the language this previewer serves.
    return "M-SDL";
  }

  /**
   * 
   * @return the editor overlay store
   */
  public OverlayPreferenceStore getOverlayPreferenceStore() {
    return this.fOverlayStore;
  }

  /**
   * 
   * @return the default plugin preferences store
   */
  public IPreferenceStore getPluginPreferenceStore() {
    return this.fPluginStore;
  }

  @Override
  public String getPluginId() {
    // The same id for every instance; it doesn't depend on the plugin instance used in the
    // constructor.
    return "ro.evvono.msdldt";
  }

  @Override
  public void cancelPreview() {
    // Only asks MSDLStyle to update its tokens. The overlay store and the viewer are left as they
    // are.
    MSDLStyle.getInstance().updateTokens();

  }

  @Override
  public Integer getPreviewOrderId() {
    // A fixed value returned to callers of getPreviewOrderId.
    return 5;
  }

  @Override
  public void updateBackground(Color x) {
  // Both guards return silently, so calls made before createLanguagePreviewer, or with no text
  // widget, do nothing.
  if(fPreviewViewer==null)return;
  if(fPreviewViewer.getTextWidget()==null)return;
  	
    // The colour is applied to the text widget, with true as the third argument.
    DVTColorUtil.INSTANCE.setBackground(fPreviewViewer.getTextWidget(), x, true);
  }

  /**
   * Returns the same control as createLanguagePreviewer, or null if that method hasn't run yet.
   */
  public Control getPreviewControl() {
    return this.previewControl;
  }
}
