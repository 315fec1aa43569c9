/*
 * Holds the settings shared by e-language editors: the editor id, the plugin configuration, the
 * language kind, the partitioning name, and the choice of breadcrumb utilities for each breadcrumb
 * viewer class. Subclasses decide what happens for viewer classes not named here through
 * fallbackBreadcrumbUtils.
 */
package ro.evvono.edt.ui.editor;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.core.EPluginConfig;

public abstract class EEditorCommon extends AbstractEEditor {
	// Constants
	public static final String editorId = "ro.evvono.edt.ui.editor.EEditor";

	// Constructor
	protected EEditorCommon() {
		super();
	}

	protected EEditorCommon(IDocument document) {
		super(document);
	}

	@Override
	public IEPluginConfig getEPluginConfig() {
		return EPluginConfig.getInstance();
	}

	@Override
	public String getModuleName() {
		// The module name is the editor id itself.
		return editorId;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;
	}

	@Override
	public String getEditorKind() {
		return "__e_partitioning";
	}

	/**
	 * Chooses utilities by exact class identity, so a subclass of one of the three viewer classes
	 * goes to the fallback. The DH breadcrumb viewer gets null, which means no utilities for it,
	 * while the vertical-hierarchy and scope viewers get their shared instances.
	 */
	@Override
	public AbstractBreadcrumbUtils getUtils(Class<?> breadcrumb) {
		AbstractBreadcrumbUtils utils;

		if (breadcrumb == DHBreadcrumbViewer.class) {
			utils = null;
		} else if (breadcrumb == VHBreadcrumbViewer.class) {
			utils = EVHBreadcrumbUtils.getInstance();
		} else if (breadcrumb == ScopeBreadcrumbViewer.class) {
			utils = EScopeBreadcrumbUtils.getInstance();
		} else {
			utils = fallbackBreadcrumbUtils(breadcrumb);
		}

		return utils;
	}

	protected abstract AbstractBreadcrumbUtils fallbackBreadcrumbUtils(Class<?> breadcrumb);

}
