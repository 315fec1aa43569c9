/*
 * Builds the PSS language preview for a theme preference page: a read-only source viewer showing a
 * bundled sample file, plus an overlay preference store holding the color, bold and italic keys
 * the page can edit. The overlay store is created, loaded and started when the contributor is
 * constructed, before any widget exists. createLanguagePreviewer then configures the viewer,
 * prepares and attaches the document, and registers the viewer with PSSSourcePreviewerUpdater
 * together with the overlay store. Last, it adds hard-coded semantic highlight positions.
 * updateBackground and getPreviewControl rely on fields set by createLanguagePreviewer, so before
 * that call the first does nothing and the second returns null.
 */
package ro.evvono.pssdt.ui;

import static ro.evvono.dvt.ui.preferences.OverlayPreferenceStore.BOOLEAN;
import static ro.evvono.dvt.ui.preferences.OverlayPreferenceStore.STRING;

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
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.ui.editor.PSSDocumentSetupParticipant;
import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;
import ro.evvono.pssdt.ui.editor.PSSStyle;
import ro.evvono.pssdt.ui.preferences.PSSSourcePreviewerUpdater;

/**
 * Each instance owns one overlay store from construction and at most one live viewer, the one made
 * by the latest createLanguagePreviewer call.
 */
public class PSSThemePreviewContributor implements IThemePreviewContributor {

        /**
         * Null until createLanguagePreviewer runs; updateBackground checks for that, and
         * addAllSemanticPositions assumes it is already set.
         */
        private DVTPreviewSourceViewer fPreviewViewer;
        /**
         * The plugin's own store, returned by getPluginPreferenceStore; it is a different store
         * from the combined one that the overlay and the viewer read from.
         */
        private IPreferenceStore fPluginStore = PSSPlugin.getDefault().getPreferenceStore();
        /**
         * The initializer calls createOverlayStoreKeys while fields are being set up, before the
         * constructor body, so the overlay exists by the time load and start are called on it.
         */
        private OverlayPreferenceStore fOverlayStore = new OverlayPreferenceStore(PSSPlugin.getDefault()
                .getCombinedPreferenceStore(), createOverlayStoreKeys());
        /**
         * Set only by createLanguagePreviewer, so getPreviewControl returns null before the viewer
         * is built.
         */
        private Control previewControl;

        /**
         * Calls load and then start on the overlay, in that order, once per contributor instance
         * and before any preview control exists.
         */
        public PSSThemePreviewContributor() {
            fOverlayStore.load();
            fOverlayStore.start();
        }

        @Override
        public Control createLanguagePreviewer(Composite parent) {
            // The same configuration object goes to configure and to registerPreviewer, so the
            // updater works on the configuration the viewer actually uses.
            PSSSourceViewerConfiguration configuration = new PSSSourceViewerConfiguration(null);
            fPreviewViewer = new DVTPreviewSourceViewer(parent, SWT.V_SCROLL | SWT.BORDER);
            // The viewer reads the combined store directly, not the overlay; edits made in the
            // overlay reach the preview through the registration done further down.
            fPreviewViewer.setPreferenceStore(PSSPlugin.getDefault().getCombinedPreferenceStore());
            fPreviewViewer.configure(configuration);

            // Uses the JFace text font from the registry, so the preview is drawn in the same font
            // the text editors use.
            fPreviewViewer.getTextWidget().setFont(JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));
            fPreviewViewer.setEditable(false);

            // Whatever this returns becomes the whole document. On an IOException it is empty or
            // partial text, and the fixed offsets in addAllSemanticPositions would then point at
            // the wrong characters.
            String content = loadPreviewContentFromFile("ColorSettingsPreviewCode.pss");
            IDocument document = new Document(content);
            // The participant is applied to the bare document, before the viewer ever sees it.
            PSSDocumentSetupParticipant docSetup = new PSSDocumentSetupParticipant();
            docSetup.setup(document);
            
            //By default, before setting the document to the editor we must set up the document
            fPreviewViewer.setDocument(document);

            // Registration comes after setDocument, so the updater receives a viewer that already
            // has its configured document.
            PSSSourcePreviewerUpdater.registerPreviewer(fPreviewViewer, configuration, fOverlayStore);

            // Must follow setDocument and the creation of fPreviewViewer, because the method ends
            // by invalidating the viewer's presentation.
            addAllSemanticPositions(document);

            // Kept so getPreviewControl can hand back the same control later.
            previewControl = fPreviewViewer.getControl();
            return previewControl;

        }

        /**
         * Returns 95 keys: two standalone booleans and then 31 groups of three keys, each a STRING
         * color plus BOOLEAN bold and italic that share one "highlight.<name>" prefix. It reads no
         * instance state, which matters because it runs during field initialization, while
         * fPreviewViewer and previewControl are still null.
         */
        private OverlayKey[] createOverlayStoreKeys() {
            ArrayList<OverlayKey> overlayKeys = new ArrayList<OverlayKey>();

            // These two flags have no color, bold or italic companions, unlike every group below.
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic.value"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.x_template_id.value"));

            // To make a new style editable in the preview, add all three keys with the same
            // prefix; a key left off this list is not part of the overlay built from it.
            overlayKeys.add(new OverlayKey(STRING, "highlight.default.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.default.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.default.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.comment.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.comment_hyperlink.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment_hyperlink.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment_hyperlink.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.comment_task.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment_task.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment_task.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.comment_pragma.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment_pragma.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment_pragma.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.javadoc_tags.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.javadoc_tags.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.javadoc_tags.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.keyword.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.keyword.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.keyword.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.types.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.types.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.types.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.number.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.number.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.number.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.string.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.string.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.string.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.template_id.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.template_id.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.template_id.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_method.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_method.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_method.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_field.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_field.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_field.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_instances.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_instances.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_instances.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_port.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_port.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_port.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_out_port.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_out_port.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_out_port.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_action_handle.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_action_handle.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_action_handle.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_action.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_action.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_action.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_pool_of_flow.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_pool_of_flow.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_pool_of_flow.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_pool_of_resource.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_pool_of_resource.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_pool_of_resource.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_share.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_share.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_share.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_lock.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_lock.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_lock.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_variable.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_variable.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_variable.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_symbol.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_symbol.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_symbol.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_component.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_component.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_component.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_enum_item.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_enum_item.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_enum_item.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_static_const.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_static_const.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_static_const.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_constant.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_constant.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_constant.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_argument.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_argument.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_argument.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.label.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.label.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.label.italic"));

            overlayKeys.add(new OverlayKey(STRING, "highlight.preproc.color"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.preproc.bold"));
            overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.preproc.italic"));

            
            // The array is sized to the list, so toArray fills it exactly and returns that same
            // array.
            OverlayKey[] keys = new OverlayKey[overlayKeys.size()];
            overlayKeys.toArray(keys);
            return keys;
        }

        /**
         * Reads the named class-path resource line by line and rejoins the lines with '\n', so
         * "\r\n" endings come out as '\n' and the text always ends with '\n' once at least one
         * line was read. For example, "a\r\nb" becomes "a\nb\n", three characters long. The
         * semantic offsets depend on this normalized text.
         */
        private String loadPreviewContentFromFile(String filename) {
            String line;
            // 512 is only the starting capacity; the builder grows as needed.
            StringBuilder buffer = new StringBuilder(512);
            BufferedReader reader = null;
            try {
                // The name has no leading slash, so getResourceAsStream looks for it in this
                // class's package. The bytes are decoded with the platform default charset.
                reader = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(filename)));
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                    buffer.append('\n');
                }
            } catch (IOException io) {
                // The error is logged, not thrown, and the method goes on to return whatever was
                // read before the failure.
                DVTLogger.INSTANCE.logError(io);
            } finally {
                // reader stays null if building it threw, so only an opened reader is closed.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // ignored because we cannot handle it
                    }
                }
            }

            return buffer.toString();
        }

        /**
         * Rebuilds the SEMANTIC_HIGHLIGHT position category on the preview document from a fixed
         * table of offsets and highlight kinds. Each entry goes through DVTHlUtils.addHighlight
         * into one shared map, and the map's values are then added to the document together. After
         * that, listeners are notified and the viewer is made to redraw.
         */
        private void addAllSemanticPositions(IDocument document)
        {
            try {
                // If the category already exists, it is removed and added again; removing a
                // category drops every position in it, so a second run starts from empty instead
                // of stacking duplicates.
                if (!document.containsPositionCategory("SEMANTIC_HIGHLIGHT")) {
                    document.addPositionCategory("SEMANTIC_HIGHLIGHT");
                } else {
                    document.removePositionCategory("SEMANTIC_HIGHLIGHT");
                    document.addPositionCategory("SEMANTIC_HIGHLIGHT");
                }
                
                // Filled by every addHighlight call below. Only its values are handed to the
                // document, so an entry whose key repeats an earlier one replaces it.
                Map<Integer, Position> positions = new HashMap<Integer, Position>();

                // Offsets refer to the text of ColorSettingsPreviewCode.pss
                DVTHlUtils.addHighlight(document, 9, HighlightKind.TYPE, positions);
                // Each offset is an absolute character position in the normalized sample text,
                // listed in ascending order. Any edit to the sample file shifts every later entry:
                // inserting 3 characters before offset 100 means each value from 108 onward must
                // grow by 3.
                DVTHlUtils.addHighlight(document, 77, HighlightKind.COMPONENT, positions);
                DVTHlUtils.addHighlight(document, 97, HighlightKind.TYPE, positions);
                DVTHlUtils.addHighlight(document, 108, HighlightKind.PSS_ENUM_ITEMS, positions);
                DVTHlUtils.addHighlight(document, 121, HighlightKind.PSS_ENUM_ITEMS, positions);
                DVTHlUtils.addHighlight(document, 143, HighlightKind.TYPE, positions);
                DVTHlUtils.addHighlight(document, 164, HighlightKind.TYPE, positions);
                DVTHlUtils.addHighlight(document, 174, HighlightKind.FIELD, positions);
                DVTHlUtils.addHighlight(document, 192, HighlightKind.TYPE, positions);
                DVTHlUtils.addHighlight(document, 204, HighlightKind.POOL_OF_FLOW, positions);
                DVTHlUtils.addHighlight(document, 232, HighlightKind.TYPE, positions);
                DVTHlUtils.addHighlight(document, 246, HighlightKind.POOL_OF_RESOURCE, positions);
                DVTHlUtils.addHighlight(document, 280, HighlightKind.ACTION, positions);
                DVTHlUtils.addHighlight(document, 299, HighlightKind.TYPE, positions);
                DVTHlUtils.addHighlight(document, 311, HighlightKind.PORT, positions);
                DVTHlUtils.addHighlight(document, 329, HighlightKind.TYPE, positions);
                DVTHlUtils.addHighlight(document, 341, HighlightKind.OUT_PORT, positions);
                DVTHlUtils.addHighlight(document, 358, HighlightKind.TYPE, positions);
                DVTHlUtils.addHighlight(document, 372, HighlightKind.LOCK, positions);
                DVTHlUtils.addHighlight(document, 388, HighlightKind.TYPE, positions);
                DVTHlUtils.addHighlight(document, 402, HighlightKind.SHARE, positions);
                DVTHlUtils.addHighlight(document, 425, HighlightKind.TYPE, positions);
                DVTHlUtils.addHighlight(document, 452, HighlightKind.COMPONENT, positions);
                DVTHlUtils.addHighlight(document, 465, HighlightKind.ACTION, positions);
                DVTHlUtils.addHighlight(document, 487, HighlightKind.FIELD, positions);
                DVTHlUtils.addHighlight(document, 514, HighlightKind.FIELD, positions);
                DVTHlUtils.addHighlight(document, 529, HighlightKind.OUT_PORT, positions);
                DVTHlUtils.addHighlight(document, 538, HighlightKind.FIELD, positions);
                DVTHlUtils.addHighlight(document, 549, HighlightKind.PSS_ENUM_ITEMS, positions);
                DVTHlUtils.addHighlight(document, 686, HighlightKind.METHOD, positions);
                DVTHlUtils.addHighlight(document, 701, HighlightKind.ARGUMENT, positions);
                DVTHlUtils.addHighlight(document, 734, HighlightKind.COMPONENT, positions);
                DVTHlUtils.addHighlight(document, 756, HighlightKind.TYPE, positions);
                DVTHlUtils.addHighlight(document, 771, HighlightKind.COMPONENT, positions);
                DVTHlUtils.addHighlight(document, 783, HighlightKind.PSS_COMPONENT_INSTANCE, positions);
                DVTHlUtils.addHighlight(document, 811, HighlightKind.ACTION, positions);
                DVTHlUtils.addHighlight(document, 820, HighlightKind.COMPONENT, positions);
                DVTHlUtils.addHighlight(document, 833, HighlightKind.ACTION, positions);
                DVTHlUtils.addHighlight(document, 842, HighlightKind.ACTION_HANDLE, positions);
                DVTHlUtils.addHighlight(document, 859, HighlightKind.ACTION_HANDLE, positions);
                DVTHlUtils.addHighlight(document, 889, HighlightKind.ACTION_HANDLE, positions);
                DVTHlUtils.addHighlight(document, 905, HighlightKind.FIELD, positions);
                DVTHlUtils.addHighlight(document, 916, HighlightKind.ACTION_HANDLE, positions);
                DVTHlUtils.addHighlight(document, 932, HighlightKind.FIELD, positions);
                DVTHlUtils.addHighlight(document, 957, HighlightKind.LABEL, positions);
                DVTHlUtils.addHighlight(document, 993, HighlightKind.ACTION_HANDLE, positions);
                DVTHlUtils.addHighlight(document, 1010, HighlightKind.ACTION_HANDLE, positions);
                DVTHlUtils.addHighlight(document, 1048, HighlightKind.SYMBOL, positions);
                DVTHlUtils.addHighlight(document, 1070, HighlightKind.ACTION_HANDLE, positions);
                DVTHlUtils.addHighlight(document, 1087, HighlightKind.ACTION_HANDLE, positions);
                
                // Positions go into the document only after the whole table has been collected
                // into the map.
                DVTHlUtils.addHighlightPositions(document, positions.values());
                
                // Listeners are told the semantic highlighting changed, with null as the second
                // argument.
                DVTHlUtils.fireHighlightChanged(document, null);

                // Forces the viewer to redraw its text so the new positions show. This is why the
                // method needs fPreviewViewer to be set already.
                fPreviewViewer.invalidateTextPresentation();
            } catch (Exception e) {
                // Any failure, such as a position category error or an offset beyond the document,
                // is logged. The preview then keeps whatever highlighting was applied before the
                // exception.
                DVTLogger.INSTANCE.logError(e);
            }
        }

        /**
         * The language name this contributor reports for its preview.
         */
        @Override
        public String getLanguage() {
            return "PSS";
        }

        /**
         * Returns the same overlay instance created at construction, the one the updater was also
         * given.
         */
        @Override
        public OverlayPreferenceStore getOverlayPreferenceStore() {
            return fOverlayStore;
        }

        /**
         * Returns the plugin's own store, not the combined store that backs the overlay.
         */
        @Override
        public IPreferenceStore getPluginPreferenceStore() {
            return fPluginStore;
        }

        /**
         * The id is a literal and must match the plugin whose stores are used above.
         */
        @Override
        public String getPluginId() {
            return "ro.evvono.pssdt";
        }

        /**
         * Only asks PSSStyle to update its tokens; the overlay store itself is not reset here.
         */
        @Override
        public void cancelPreview() {
            PSSStyle.getInstance().updateTokens();
        }

        @Override
        public Integer getPreviewOrderId() {
            return 3;
        }

        /**
         * Does nothing until the viewer and its text widget exist. Otherwise it passes the color
         * to DVTColorUtil with true as the third argument.
         */
        @Override
        public void updateBackground(Color color) {
            if(fPreviewViewer == null)
            {
                return;
            }
            if(fPreviewViewer.getTextWidget() == null)
            {
                return;
            }
            DVTColorUtil.INSTANCE.setBackground(fPreviewViewer.getTextWidget(),color,true);
        }

        /**
         * Null until createLanguagePreviewer has run; afterwards, the control returned by that
         * call.
         */
        @Override
        public Control getPreviewControl() {
            return previewControl;
            
        }

    }
