/*
 * Supplies the Verilog variant of the outline builder with the same factories and a
 * VlogLazyOutlineProvider, but a traversal that shapes the tree by element type. Each accepted
 * child is classified through its project: types in the outline parent set and named action blocks
 * become nodes with their own children, unnamed action blocks pass their contents up to the
 * current parent, and every other element is added as a leaf.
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
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vlogdt.ui.editor.lazy.outline.VlogLazyOutlineProvider;
import ro.evvono.vlogdt.ui.editor.lazy.outline.VlogOutlineUtil;

public class VlogDocumentSymbolsUtil extends DocumentSymbolsUtil {
	private static VlogDocumentSymbolsUtil instance;
	private static final Object lock = new Object();

	public static VlogDocumentSymbolsUtil getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new VlogDocumentSymbolsUtil();
			}
		}
		return instance;
	}

	@Override
	public boolean isEnabled() {
		// Asks the plugin whether this feature identifier is enabled for the current
		// language-server project.
		return DVTPlugin.getInstance().getSplash().isFeatureEnabled(LSManager.INSTANCE.getIProject(), "F7376");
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
		return new VlogLazyOutlineProvider(editor);
	}

	@Override
	public void addChildren(BooleanSupplier isCanceled, IDVTElementWrapper root, IRfDefContainer rfElement,
			AbstractLazyOutlineProvider contentProvider, boolean addFiltered) {
		if (isCanceled.getAsBoolean()) {
			return;
		}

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

			// Skips a child sharing the iterated collection, which recursion would revisit, and
			// any element the content provider does not show.
			if (child.getChildren() == children || !contentProvider.isOutlineElement(child)) {
				continue;
			}

			// Elements with no owning project are skipped, because the element type used for
			// classification is computed by that project.
			RfProject iRfProject = child.getRfProject();
			if (iRfProject == null) {
				continue;
			}

			ElementType childElementType = iRfProject.computeElementType(child, null, null);

			// With addFiltered false, any child that is not NOT_FILTERED is dropped together with
			// its whole subtree, including the contents of an unnamed block.
			if (!addFiltered && contentProvider.getFilterResult(child) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				continue;
			}
			RfTreeElementWrapper childElementWrapper = new RfTreeElementWrapper(child, true);
			
			// For example, a named action block is added and recursed into, while the children of
			// an unnamed one are added beside its siblings under root.
			if (VlogOutlineUtil.PARENT_ELEMENTS_SET.contains(childElementType.getName())
					|| (child instanceof RfActionBlockDef && ((RfActionBlock) ((RfActionBlockDef) child).getNamedElement())
							.isNamedBlock())) {
				
				root.addChild(childElementWrapper);
				addChildren(isCanceled, childElementWrapper, child, contentProvider, addFiltered);
			} else if (child instanceof RfActionBlockDef
					&& !((RfActionBlock) ((RfActionBlockDef) child).getNamedElement()).isNamedBlock()) {
				// unnamed blocks are flattened into the parent
				addChildren(isCanceled, root, child, contentProvider, addFiltered);
			} else {
				// Other accepted elements are leaves: their own children are not walked.
				root.addChild(childElementWrapper);
			}

		}
	}
}
