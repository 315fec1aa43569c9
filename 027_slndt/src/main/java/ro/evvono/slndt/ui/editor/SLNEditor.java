/*
 * Defines the SLN text editor. Before the inherited initialization runs, it installs an SLN
 * document provider. It then gives the base editor the SLN plugin configuration, editor ID,
 * language kind and code partitioning name. Breadcrumb helpers are chosen by the class of the
 * breadcrumb viewer asking for them.
 */
package ro.evvono.slndt.ui.editor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * Editor for SLN Element.
 */
@SuppressWarnings("restriction")
public class SLNEditor extends AbstractEEditor {

	/**
	 * Editor ID.
	 */
	public static final String ID = "ro.evvono.slndt.ui.editor.SLNEditor";

	/**
	 * Sets the SLN document provider before the editor is initialized.
	 */
	@Override
	protected void initializeEditor() {
		setDocumentProvider(new SLNFileDocumentProvider());
		super.initializeEditor();
	}

	public IEPluginConfig getPluginConfig() {
		return SLNPluginConfig.getInstance();
	}

	public String getEditorID() {
		return ID;
	}

	public LanguageKind getLanguageKind() {
		return LanguageKind.SLN;
	}

	@Override
	public AbstractBreadcrumbUtils getBreadcrumbUtils(Class<?> breadcrumbType) {
		// Classes are compared by identity, so a subclass of either viewer gets null, as does any
		// other type.
		if (breadcrumbType == ScopeBreadcrumbViewer.class) {
			return SLNScopeBreadcrumbUtils.getInstance();
		} else if (breadcrumbType == FSBreadcrumbViewer.class) {
			return FSBreadcrumbUtils.getInstance();
		} else {
			return null;
		}
	}

	@Override
	public String getCodePartition() {
		// Same partitioning name that SLNFileDocumentProvider gives its forwarding provider.
		return "__e_partitioning";
	}

}
