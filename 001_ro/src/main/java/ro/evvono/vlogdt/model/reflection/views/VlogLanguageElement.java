/*
 * Wraps any info object as a language element tagged with the VLOG language kind.
 */
package ro.evvono.vlogdt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTLanguageElement;

public class VlogLanguageElement<T> extends DVTLanguageElement<T> {
    public VlogLanguageElement(T info) {
        super(info, LanguageKind.VLOG);
    }
}
