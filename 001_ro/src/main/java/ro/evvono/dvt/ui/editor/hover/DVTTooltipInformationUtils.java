package ro.evvono.dvt.ui.editor.hover;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Common utilities for generating tooltip text.
 */
public class DVTTooltipInformationUtils implements DVTTooltipInformationUtilsCommon {

    private static DVTTooltipInformationUtils instance;
    private static final Object LOCK = new Object();

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static DVTTooltipInformationUtils getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                instance = new DVTTooltipInformationUtils();
            }
        }
        return instance;
    }

    @Override
    public void appendText(StringBuilder builder, String text) {

    }

    @Override
    public String getTooltipText(DVTTooltipContent content) {
        // The signature is not part of this text; callers read it separately through getSignature.
        // Any exception is logged and the text built so far is returned, so a getter failing late
        // in the sequence yields only the earlier parts.
        String tooltipContent = "";
        try {
            if (content == null) {
                return "";
            }

            // Check first if the content is of special type
            if (content.has(DVTTooltipContent.TooltipContent.WAVEDROM_DIAGRAM)) {
                return content.getWavedromDiagram();
            }

            if (content.has(DVTTooltipContent.TooltipContent.MERMAID_DIAGRAM)) {
                return content.getMermaidDiagram();
            }

            if (content.has(DVTTooltipContent.TooltipContent.LINTER_PRAGMA)) {
                return content.getLinterPragma();
            }

            tooltipContent += content.getShallow();
            tooltipContent += content.getComment();
            tooltipContent += content.getUpfSignature();
            tooltipContent += content.getDebugInfo();
            tooltipContent += content.getWaveValue();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return tooltipContent;
    }

}
