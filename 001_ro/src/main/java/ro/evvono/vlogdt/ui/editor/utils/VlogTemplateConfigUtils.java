/*
 * Reindents a block of template text to the indentation from the template configuration, and can
 * first trim a trailing line separator that is followed only by whitespace.
 */
package ro.evvono.vlogdt.ui.editor.utils;

import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.ui.views.templates.VlogBaseTemplateConfig;
import ro.evvono.vlogdt.ui.views.templates.VlogBaseTemplateConfigCommon;

public class VlogTemplateConfigUtils {


    // handle text indentation according to template preferences
    public static <T extends VlogBaseTemplateConfig<T>> String reindentTemplate(
            String text, VlogBaseTemplateConfigCommon<T> arg, String prefix, boolean isFirstLineIndented, boolean shouldRemoveLast) {
        // The value from getDocumentText serves as the line separator, both for the trailing-line
        // check and for splitting the text into lines.
        String lineSeparator = arg.getDocumentText( );
        // drop a trailing line separator followed only by whitespace
        if ( shouldRemoveLast ) {
            int index = text.lastIndexOf( lineSeparator );
            if ( index != -1 ) {
                boolean onlyWhitespace = true;
                // The scan starts at the separator itself, so its characters are also tested with
                // Character.isWhitespace; with a separator of "\n", "foo\n  " becomes "foo".
                for ( int i = index; i < text.length( ); i++ ) {
                    if ( !Character.isWhitespace( text.charAt( i ) ) ) {
                        onlyWhitespace = false;
                        break;
                    }
                }

                if ( onlyWhitespace ) {
                    text = text.substring( 0, index );
                }
            }
        }
        // The prefix width is measured after tab expansion so that it matches the tab-expanded
        // lines. With tab width 4, a prefix of "\t" gives 4, and "\t\tx" expands to eight spaces
        // plus x before stripping with 4 as the width.
        final int prefixLength =
                TextUtils.expandTabs( prefix, arg.getTabWidth( ) ).length( );
        text = DVTStringUtil.mapLines( text, lineSeparator, ( line, lineNo ) -> {
            line = TextUtils.expandTabs( line, arg.getTabWidth( ) );
            line = TextUtils.stripLeadingWhitespace( line, prefixLength );
            // The lambda ignores lineNo, so the flag applies to every mapped line alike.
            return isFirstLineIndented ? arg.getIndentation( ) + line : line;
        } );
        return text;
    }

}
