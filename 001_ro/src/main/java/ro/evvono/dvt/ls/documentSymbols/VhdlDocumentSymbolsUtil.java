/*
 * Supplies the VHDL variant of the outline builder: a lazily created shared instance, a feature
 * check, tree-wrapper factories and a VhdlLazyOutlineProvider. addChildren walks the reflection
 * children depth first, adds a wrapper for each accepted element and descends only into elements
 * that VhdlOutlineUtil marks as possible parents.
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
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vhdldt.ui.editor.lazy.outline.VhdlLazyOutlineProvider;
import ro.evvono.vhdldt.ui.editor.lazy.outline.VhdlOutlineUtil;

public class VhdlDocumentSymbolsUtil extends DocumentSymbolsUtil {
	private static VhdlDocumentSymbolsUtil instance;
	private static final Object lock = new Object();

	public static VhdlDocumentSymbolsUtil getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new VhdlDocumentSymbolsUtil();
			}
		}
		return instance;
	}

	@Override
	public boolean isEnabled() {
		// Asks the plugin whether this feature identifier is enabled for the current
		// language-server project.
		return DVTPlugin.getInstance().getSplash().isFeatureEnabled(LSManager.INSTANCE.getIProject(),
				"F7668646C");
	}

	@Override
	public IDVTElementWrapper createRootWrapper() {
		return new RfTreeElementWrapper("");
	}

	@Override
	public IDVTElementWrapper createElementWrapper(Object element) {
		return new RfTreeElementWrapper(element, true);
	}

	@Override
	public AbstractLazyOutlineProvider createOutlineProvider(DVTEditor editor) {
		return new VhdlLazyOutlineProvider(editor);
	}

	@Override
	public void addChildren(BooleanSupplier isCanceled, IDVTElementWrapper root, IRfDefContainer rfElement,
			AbstractLazyOutlineProvider contentProvider, boolean addFiltered) {
		if (isCanceled.getAsBoolean()) {
			return;
		}

		// Containers that are not VHDL definition elements contribute no children, which also lets
		// the typed getChildren below avoid casting items.
		if (!(rfElement instanceof RfDefElement)) {
			return;
		}

		Collection<RfDefElement> children = ((RfDefElement) rfElement).getChildren();
		if (children == null) {
			return;
		}

		for (RfDefElement child : children) {
			if (isCanceled.getAsBoolean()) {
				return;
			}
			// A child is accepted only if its children collection differs from the one being
			// iterated, the provider treats it as an outline element, and addFiltered is set or
			// the filters leave it NOT_FILTERED.
			if (child.getChildren() != children && contentProvider.isOutlineElement(child)
					&& (addFiltered
							|| contentProvider.getFilterResult(child) == DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED)) {
				RfTreeElementWrapper childElementWrapper = new RfTreeElementWrapper(child, true);
				root.addChild(childElementWrapper);

				// Accepted elements that can't be parents still appear, as leaves.
				if (VhdlOutlineUtil.INSTANCE.isPossibleOutlineParent(child)) {
					addChildren(isCanceled, childElementWrapper, child, contentProvider, addFiltered);
				}
			}
		}
	}
}
