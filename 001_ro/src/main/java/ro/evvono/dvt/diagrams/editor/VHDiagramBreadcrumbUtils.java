/*
 * Maps a language kind to its VHBreadcrumbUtils singleton: VLOG and E each get their own, and any
 * other kind, including null, gets null.
 */
package ro.evvono.dvt.diagrams.editor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.edt.ui.editor.EVHBreadcrumbUtils;
import ro.evvono.vlogdt.ui.editor.VlogVHBreadcrumbUtils;

public class VHDiagramBreadcrumbUtils {


    public static VHBreadcrumbUtils forLanguage(LanguageKind lang) {
        if (lang == LanguageKind.VLOG) {
            return VlogVHBreadcrumbUtils.getInstance();
        }
        else if (lang == LanguageKind.E) {
            return EVHBreadcrumbUtils.getInstance();
        }
        return null;
    }

}
