package ro.evvono.edt.base.ui.editor;

import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.swt.custom.StyleRange;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * It styles non-rule based partitions given as argument
 */
public class ENonRuleBasedDamagerRepairer extends ENonRuleBasedDamagerRepairerCommon {

    public ENonRuleBasedDamagerRepairer(IToken defaultToken) {
        super(defaultToken);
    }

    /**
     * Applies style ranges and positions
     */
    @Override
    public void createPresentation(TextPresentation presentation, ITypedRegion region) {
        try {
            // Folding positions starting inside the region are cleared before restyling so stale
            // folds do not survive the edit.
            removePositionsInRange("__dvt_folding_position", region.getOffset(), region.getOffset() + region.getLength());
            addTokenStyleRange(presentation, region.getOffset(), region.getLength(), (TextAttribute) token.getData(), token);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Applies a style to a given range (given by tex attrib)
     */
    @Override
    protected void applyStyleRange(TextPresentation presentation, int offset, int length, TextAttribute data) {
        // A null attribute adds no range, leaving the region with its default style.
        if (data != null) {
            int style = data.getStyle();
            presentation.addStyleRange(new StyleRange(offset, length, data.getForeground(), data.getBackground(), style));
        }
    }

    protected void addTokenStyleRange(TextPresentation presentation, int offset, int length, TextAttribute data, IToken token) {
        if (data != null) {
            // data is the token's text attribute; the range takes its colors and style.
            presentation.addStyleRange(new StyleRange(offset, length, data.getForeground(), data.getBackground(), data.getStyle()));
        }
    }

}
