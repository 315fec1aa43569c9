/*
 * Defines how tooltip content becomes text, with null-safe defaults for reading the signature and
 * bitfield register and for joining text with a separator.
 */
package ro.evvono.dvt.ui.editor.hover;

import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;

/**
 * Common tooltip utilities
 */
public interface DVTTooltipInformationUtilsCommon {

    public default String getSignature(DVTTooltipContent content) {
        if (content == null) {
            return "";
        }
        return content.getSignature();
    }

    public String getTooltipText(DVTTooltipContent content);

    public void appendText(StringBuilder builder, String text);

    public default BitFieldModel getBitfieldRegister(DVTTooltipContent content) {
        if (content != null && content.has(DVTTooltipContent.TooltipContent.BITFIELD_REGISTER)) {
            return content.getBitfieldRegister();
        }
        return null;
    }

    /**
     * Appends the separator and then the text only when both builder and text are non-empty, so no
     * separator ever leads; e.g. "a" with "b" and ", " gives "a, b", while an empty builder drops
     * the text.
     */
    public default void appendSeparated(StringBuilder builder, String text, String separator) {
        if (builder == null || text == null || builder.length() == 0 || text.isEmpty()) {
            return;
        } else {
            builder.append(separator).append(text);
        }
    }

}
