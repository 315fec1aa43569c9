/*
 * Supplies the e-language variant of the outline builder: a lazily created shared instance, a
 * feature check, tree-wrapper factories and an ELazyOutlineProvider configured with the e plugin
 * settings. addChildren walks the reflection children depth first, wrapping each element the
 * content provider accepts and descending only into those the outline utility marks as possible
 * parents.
 */
package ro.evvono.dvt.ls.documentSymbols;

import java.util.Collection;
import java.util.function.BooleanSupplier;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.edt.base.ui.editor.lazy.outline.ELazyOutlineProvider;
import ro.evvono.edt.base.ui.editor.lazy.outline.EOutlineUtil;
import ro.evvono.edt.core.EPluginConfig;

public class EDocumentSymbolsUtil extends DocumentSymbolsUtil {
	private static EDocumentSymbolsUtil instance;
	private static final Object lock = new Object();

	/**
	 * Created on first call; the class has no instance fields, so one instance can serve every
	 * request.
	 */
	public static EDocumentSymbolsUtil getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new EDocumentSymbolsUtil();
			}
		}
		return instance;
	}

	@Override
	public boolean isEnabled() {
		// Asks the plugin whether the given feature identifier is enabled for the current
		// language-server project.
		return DVTPlugin.getInstance().getSplash().isFeatureEnabled(LSManager.INSTANCE.getIProject(), "F65");
	}

	@Override
	public IDVTElementWrapper createRootWrapper() {
		// The root is built from an empty string; DocumentSymbolManager never turns the root
		// itself into a symbol.
		return new RfTreeElementWrapper("");
	}

	@Override
	public IDVTElementWrapper createElementWrapper(Object element) {
		return new RfTreeElementWrapper(element, true);
	}

	@Override
	public AbstractLazyOutlineProvider createOutlineProvider(DVTEditor editor) {
		return new ELazyOutlineProvider(editor, EPluginConfig.getInstance());
	}

	@Override
	public void addChildren(BooleanSupplier isCanceled, IDVTElementWrapper root, IRfDefContainer rfElement,
			AbstractLazyOutlineProvider contentProvider, boolean addFiltered) {
		if (isCanceled.getAsBoolean()) {
			return;
		}
		// The container is not type-checked here; its children are cast unchecked, so it must hold
		// only e model elements.
		@SuppressWarnings("unchecked")
		Collection<RfDefElement> children = (Collection<RfDefElement>) rfElement.getChildren();
		if (children == null) {
			return;
		}

		for (RfDefElement child : children) {
			if (isCanceled.getAsBoolean()) {
				return;
			}

			// A child whose children collection is the very one being iterated is skipped, since
			// recursing would revisit it; otherwise it must be an outline element and, unless
			// addFiltered is set, be NOT_FILTERED.
			if (child.getChildren() != children && contentProvider.isOutlineElement(child)
					&& (addFiltered
							|| contentProvider.getFilterResult(child) == DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED)) {
				RfTreeElementWrapper childElementWrapper = new RfTreeElementWrapper(child, true);
				root.addChild(childElementWrapper);

				if (EOutlineUtil.INSTANCE.isPossibleOutlineParent(child)) {
					addChildren(isCanceled, childElementWrapper, child, contentProvider, addFiltered);
				}
			}
		}
	}
}
