/*
 * Configures E editors with a content assistant built for each request, a lazily created shared
 * text hover, and style updates when preferences change. getAssistantForDocument creates two
 * processor managers, one for string partitions and one for the default content type, and primes
 * both with the editor's document and the offset before registering them.
 * updatePresentationReconciler pushes the current string token into the damager/repairers of the
 * string-like partitions.
 */
package ro.evvono.edt.base.ui.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.contentassist.EContentAssistProcessorManager;
import ro.evvono.edt.base.ui.editor.contentassist.EKeyphraseContentAssistProcessor;
import ro.evvono.edt.base.ui.editor.contentassist.EKeywordContentAssistProcessor;
import ro.evvono.edt.base.ui.editor.contentassist.EStringContentAssistProcessor;
import ro.evvono.edt.base.ui.editor.contentassist.RfContentAssistProcessor;
import ro.evvono.edt.base.ui.editor.hover.ETextHover;
import ro.evvono.edt.base.ui.editor.hover.ETextHoverParticipant;
import ro.evvono.edt.core.EDTPlugin;

/**
 * Source viewer configuration for E editors: content assist and text hover.
 */
public class ESourceViewerConfiguration extends ESourceViewerConfigurationCommon {

    /**
     * @param pluginConfig
     */
    public ESourceViewerConfiguration(IEPluginConfig pluginConfig, AbstractEEditor editor) {
        // The editor may be null; getAssistantForDocument and getTextHover then return null.
        super(pluginConfig, editor);
    }

    /**
     * @return just one preferences store
     */
    public static IPreferenceStore getPreferenceStore2(IEPluginConfig pluginConfig) {
        // Returns the editor preference store of EDTPlugin's shared instance.
        return EDTPlugin.getInstance().getEditorPreferenceStore();
    }

    @Override
    public ESourceViewerConfiguration getSourceViewerConfiguration() {
        return this;
    }

    @Override
    public IContentFormatter getContentFormatter2() {
        // Delegates to the inherited getContentFormatter with a null viewer.
        return super.getContentFormatter(null);
    }

    @Override
    public IContentAssistant getAssistantForDocument(int offset, IDocument doc) {
        // Without an editor there is no document to assist on, so no assistant is built.
        if (editor == null) {
            return null;
        }
        // A new contentAssistant and managers are built on every call, replacing the previous fields.
        contentAssistant = new ContentAssistant();

        // update receives the editor's document and the offset before any processors are added.
        primaryAssistManager = new EContentAssistProcessorManager(pluginConfig, editor, contentAssistant);
        primaryAssistManager.update(editor.getDocument(), offset);
        // The primary manager holds three processors, added in this order.
        primaryAssistManager.addProcessor(new RfContentAssistProcessor(pluginConfig, primaryAssistManager));
        primaryAssistManager.addProcessor(new EKeyphraseContentAssistProcessor(primaryAssistManager));
        primaryAssistManager.addProcessor(new EKeywordContentAssistProcessor(primaryAssistManager));

        // A separate manager on the same assistant serves string partitions, with only the string
        // processor.
        tertiaryAssistManager = new EContentAssistProcessorManager(pluginConfig, editor, contentAssistant);
        tertiaryAssistManager.update(editor.getDocument(), offset);
        tertiaryAssistManager.addProcessor(new EStringContentAssistProcessor(tertiaryAssistManager));

        // Only "__e_string" and the default content type get a processor in this assistant.
        contentAssistant.setContentAssistProcessor(tertiaryAssistManager, "__e_string");
        contentAssistant.setContentAssistProcessor(primaryAssistManager, IDocument.DEFAULT_CONTENT_TYPE);
        return contentAssistant;
    }

    @Override
    public void configureReconciler(IDocument doc) {
    }

    @Override
    public void setDocumentCleaner(IDocument doc) {
    }

    @Override
    public ITextHover getTextHover(ISourceViewer srcViewer, String contentType) {
        // No hover without an editor.
        if (this.editor == null) {
            return null;
        }
        // Built on first use only, so its participant is added once, and the same hover is
        // returned for every content type.
        if (this.textHover == null) {
            this.textHover = new ETextHover(editor);
            ((ETextHover) this.textHover).addParticipant(new ETextHoverParticipant(pluginConfig));
        }
        return this.textHover;
    }

    /**
     * A highlight preference changed: the plugin's style takes the new colors and fonts.
     */
    public void adaptToPreferenceChange(PropertyChangeEvent event) {
        // Forwards the event to the plugin's style, the source of the tokens the scanners use.
        pluginConfig.getStyle().handlePropertyChange(event);
    }

    /**
     * Gives the string partitions' damager/repairers the current string token; the other
     * partitions' scanners read their tokens from the style.
     */
    public static void updatePresentationReconciler(IEPluginConfig pluginConfig, IPresentationReconciler reconciler) {
        // Reads the token once and gives the same instance to all three string content types.
        IToken stringToken = pluginConfig.getStyle().getToken("highlight.string");
        // Each damager for these types must be an ENonRuleBasedDamagerRepairer, or the cast throws
        // ClassCastException.
        for (String contentType : new String[] { "__e_string", "__e_string_in_code_replacement_in_expansion",
                "__e_string_in_code_section_in_expansion" }) {
            ((ENonRuleBasedDamagerRepairer) reconciler.getDamager(contentType)).setToken(stringToken);
        }
    }

}
