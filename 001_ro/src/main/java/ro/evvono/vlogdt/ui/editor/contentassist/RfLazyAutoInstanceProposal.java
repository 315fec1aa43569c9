package ro.evvono.vlogdt.ui.editor.contentassist;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;

/**
 * Proposal that defers the instance text computation until the proposal is selected.
 *
 */
public class RfLazyAutoInstanceProposal extends RfLazyAutoInstanceProposalCommon {

    /**
     * Constructor.
     *
     * @param viewer is a ITextViewer
     * @param tc is a TemplateContext
     * @param region is a Region
     * @param element is a IRfDesignElement
     * @param addLibrarySuffix is a boolean
     * @param instanceText is a String
     * @param img is a Image
     * @param instantiable is a boolean
     * @param scopeElement is a IRfScopeElement
     * @param contextInformation is a IContextInformation
     */
    public RfLazyAutoInstanceProposal( ITextViewer viewer, TemplateContext tc, Region region, IRfDesignElement element, boolean addLibrarySuffix, String instanceText, Image img, boolean instantiable, IRfScopeElement scopeElement, IContextInformation contextInformation ) {
        super( viewer, tc, region, element, addLibrarySuffix, instanceText, img, instantiable, scopeElement, contextInformation );
    }

    @Override
    public void apply( IDocument document ) {

        refreshInstance( false );
        instanceText = formatWithPreferences( instanceText );
    }

    @Override
    protected String getNewlineReplacement() {
        return "  \n";
    }

    @Override
    public StyledString getStyledDisplayString() {
        return null;
    }

    @Override
    public String getReplacementString() {
        apply( viewer.getDocument() );
        return instanceText;

    }

    /**
     * Formats the given instance text with temporarily overridden format preferences (no column
     * zero comment preservation, vertical alignment on "("), restoring them afterwards.
     *
     * @param instanceText is a String
     *
     * @return a String
     */
    private String formatWithPreferences( String instanceText ) {

        IPreferenceStore preferences = VlogPlugin.getInstance().getPreferenceStore();

        boolean preserveCommentColumn =
                preferences.getBoolean( "format.indent.preserve_sl_comment_column_zero" );
        boolean vertAlign =
                preferences.getBoolean( "format.vertical_align" );
        String tokens =
                preferences.getString( "format.vertical_align.tokens" );
        preferences.setValue( "format.indent.preserve_sl_comment_column_zero", false );
        preferences.setValue( "format.vertical_align", true );
        preferences.setValue( "format.vertical_align.tokens", "(" );
        String formatted = formatInContext( instanceText );
        preferences.setValue( "format.indent.preserve_sl_comment_column_zero", preserveCommentColumn );
        preferences.setValue( "format.vertical_align", vertAlign );
        preferences.setValue( "format.vertical_align.tokens", tokens );
        return formatted;
    }
    
    /**
     * Formats the text relative to the line prefix at the proposal offset.
     * 
     * @param text the text to format
     * @return the formatted text, or the original text on error
     */
    private String formatInContext( String text ){
        
        try{
            IDocument document = viewer.getDocument();
            int offset = region.getOffset();
            int line = document.getLineOfOffset( offset );
            String prefix = DVTDocumentCommon.getLineIndentation( document, line, offset );
            if( prefix == null ){
                prefix = "";
            }
            
            return Utils.formatText( ( ) -> {
                VlogSourceViewerConfiguration sourceViewerConfiguration =
                        new VlogSourceViewerConfiguration();
                
                int sz = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("editor.tabSize");
                sourceViewerConfiguration.setTabSize( sz );
                return sourceViewerConfiguration;
            }, text.trim(), null, prefix, true );
        } catch( Exception ex ){
            DVTLogger.INSTANCE.logError( ex );
        }
        return text;
    }
}
