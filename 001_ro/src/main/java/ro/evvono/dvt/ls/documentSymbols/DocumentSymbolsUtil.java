/*
 * Base for the per-language helpers that build an outline tree of wrapper nodes from the
 * reflection model of a file, and the source of the label provider used to name and classify each
 * node. buildEditorOutline checks cancellation, the language-server project, the subclass feature
 * check and compile exclusion, then looks up the file's definition in that language's project,
 * creates a root wrapper and lets the subclass fill it through addChildren. buildElementOutline
 * performs the same fill from a single element without those project checks. Subclasses supply the
 * feature check, wrapper factories, content provider and child traversal.
 */
package ro.evvono.dvt.ls.documentSymbols;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.lazy.outline.AbstractLazyOutlineProvider;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.views.OutlineTreeViewProvider;

public abstract class DocumentSymbolsUtil {
	
	/**
	 * The three label providers are created once and shared by all calls; getLabelProvider picks
	 * one by the concrete element class.
	 */
	private static final OutlineTreeViewProvider vlogOutlineProvider = new OutlineTreeViewProvider();
	private static final ro.evvono.vhdldt.model.reflection.views.OutlineTreeViewProvider vhdlOutlineProvider = new ro.evvono.vhdldt.model.reflection.views.OutlineTreeViewProvider();
	private static final ro.evvono.edt.base.model.reflection.views.OutlineTreeViewProvider edtOutlineProvider = new ro.evvono.edt.base.model.reflection.views.OutlineTreeViewProvider(
			EPluginConfig.getInstance());
	public static DVTBaseLabelProvider getLabelProvider(IRfDefElement element) {
		if (element instanceof RfDefElement) {
			return vlogOutlineProvider;
		} else if (element instanceof ro.evvono.vhdldt.model.reflection.RfDefElement) {
			return vhdlOutlineProvider;
		} else if (element instanceof ro.evvono.edt.base.model.reflection.RfDefElement) {
			return edtOutlineProvider;
		}
		// Elements of any other model get null, which makes convertToDocumentSymbol drop them.
		return null;
	}
	
	/**
	 * Builds the complete outline tree.
	 *
	 * @return The Outline root element.
	 */
	public IDVTElementWrapper buildEditorOutline(ITextEditor editor, boolean includeUnresolvedImports,
			BooleanSupplier isCanceled) {

		// A non-DVT editor is rejected here, so the later casts to DVTEditor cannot fail.
		if (isCanceled.getAsBoolean() || !(editor instanceof DVTEditor)) {
			return null;
		}

		IProject iProject = LSManager.INSTANCE.getIProject();
		if (iProject == null) {
			return null;
		}

		if (!isEnabled()) {
			return null;
		}

		DVTEditor dvtEditor = (DVTEditor) editor;
		String filePath = dvtEditor.getFilePath();
		ParserPath parserPath = new ParserPath(filePath);

		// Files excluded from compilation get no outline at all.
		if (PreprocUtils.getInstance().isExcludedFromCompile(iProject, parserPath)) {
			return null;
		}

		LanguageKind editorLanguageKind = dvtEditor.getLanguageKind();

		IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(editorLanguageKind);

		if (rfProject == null) {
			return null;
		}

		IRfFileDef fileDef = rfProject.getFileDefUsingParserPath(parserPath);

		if (fileDef == null) {
			return null;
		}

		// A new content provider is created per call; it decides which elements count as outline
		// elements and how the GUI filters classify them.
		AbstractLazyOutlineProvider contentProvider = createOutlineProvider((DVTEditor) editor);

		IDVTElementWrapper root = createRootWrapper();

		// includeUnresolvedImports is passed on as addFiltered: true keeps elements the filters
		// would otherwise hide.
		addChildren(isCanceled, root, fileDef, contentProvider, includeUnresolvedImports);

		return root;
	}

	public IDVTElementWrapper buildElementOutline(IRfDefElement element, DVTEditor editor,
			boolean addFiltered, BooleanSupplier isCanceled) {
		if (isCanceled.getAsBoolean()) {
			return null;
		}

		AbstractLazyOutlineProvider contentProvider = createOutlineProvider(editor);

		// Unlike buildEditorOutline, the given element itself becomes the root wrapper.
		IDVTElementWrapper root = createElementWrapper(element);

		addChildren(isCanceled, root, element, contentProvider, addFiltered);

		return root;
	}

	public abstract boolean isEnabled();

	public abstract IDVTElementWrapper createRootWrapper();

	public abstract IDVTElementWrapper createElementWrapper(Object element);

	public abstract AbstractLazyOutlineProvider createOutlineProvider(DVTEditor editor);

	public abstract void addChildren(BooleanSupplier isCanceled, IDVTElementWrapper root, IRfDefContainer element,
			AbstractLazyOutlineProvider contentProvider, boolean addFiltered);
}
