/*
 * Exposes a VHBreadcrumbUtils instance together with a LanguageKind value.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import ro.evvono.dvt.LanguageKind;

public interface IVHUtilsContributor {
	public VHBreadcrumbUtils getVHUtils();
	public LanguageKind getLanguageKind();
}
