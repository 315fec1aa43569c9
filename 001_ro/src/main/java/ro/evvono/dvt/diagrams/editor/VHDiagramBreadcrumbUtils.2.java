package ro.evvono.dvt.diagrams.editor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.edt.ui.editor.EVHBreadcrumbUtils;
import ro.evvono.vlogdt.ui.editor.VlogVHBreadcrumbUtils;

public class VHDiagramBreadcrumbUtils {
    /**
     * Static method to connect an instance of {@link VHBreadcrumbUtils} with a specific type of language.
     */
    public static VHBreadcrumbUtils getBreadcrumbUtils(LanguageKind lang) {
        // Only VLOG and E have breadcrumb utilities; every other language gets null.
        if(lang == LanguageKind.VLOG)
            return VlogVHBreadcrumbUtils.getInstance();
        else if(lang == LanguageKind.E) {
            return EVHBreadcrumbUtils.getInstance();
        } else {
            return null;
        }
    }
}
