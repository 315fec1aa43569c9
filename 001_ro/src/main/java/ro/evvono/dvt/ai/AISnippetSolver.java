package ro.evvono.dvt.ai;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.documentSymbols.EDocumentSymbolsUtil;
import ro.evvono.dvt.ls.documentSymbols.VhdlDocumentSymbolsUtil;
import ro.evvono.dvt.ls.documentSymbols.VlogDocumentSymbolsUtil;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Used for AI snippets.
 *
 */
public class AISnippetSolver extends AISnippetSolverCommon {

	
	/**
	 * lock used for synchronization
	 */
	private static final Object lock = new Object();

	/**
	 * solver instance
	 */
	private static AISnippetSolver instance;
	
	/**
	 * @return AISnippetSolver instance
	 */
	public static AISnippetSolver getInstance() {
		// Checked again under the lock so that threads passing the first check at the same time
		// create only one solver.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new AISnippetSolver();
				}
			}
		}
		return instance;
	}
	
	@Override
	protected IDVTElementWrapper getWrapperForPath(String path, IProject project) {
		// The stop supplier always answers false, so symbol computation for this path is never
		// cancelled.
		return findWrapperForPath(path, project, () -> false);
	}

	@Override
	public IDVTElementWrapper getElementWrapper(IRfDefElement dve) {
		// As with paths, the supplier never requests a stop, so the element's symbols are always
		// computed in full.
		return findWrapperForElement(dve, () -> false);
	}

	/**
	 * Builds the element wrapper with the document symbols of the source file
	 * at the given path.
	 * 
	 * @param filePath
	 *            the path of the selected source file
	 * @param currentProject
	 *            the current project
	 * @param stopOperation
	 *            the stop operation
	 * @return the element wrapper, or null if the file has no usable editor
	 *         or its language is not supported
	 */
	protected IDVTElementWrapper findWrapperForPath(String filePath, IProject currentProject, BooleanSupplier stopOperation) {
		// Get or initialize editor by path
		DVTEditor dvtEditor = LSEditorsManager.INSTANCE.getOrInitializeEditor(filePath, true);
		// Check to make sure an editor was found
		if (dvtEditor == null) {
			// No editor could be found or initialized for the path, so there are no symbols to
			// build.
			return null;
		}
		
		// Check to make sure editor has a valid document
		if (!(dvtEditor.getDocument() instanceof LSDocument)) {
			// Symbols are computed only for editors backed by an LSDocument. Any other document
			// type yields null.
			return null;
		}

		// Prepare ElementWrapper's
		IDVTElementWrapper wrapper = null;
		// Only VLOG, VHDL and e are handled. Any other language kind leaves the wrapper null.
		LanguageKind language_type = dvtEditor.getLanguageKind();

		// Process VLOG tree
		if (LanguageKind.VLOG.equals(language_type)) {
			wrapper = VlogDocumentSymbolsUtil.getInstance().buildEditorOutline(dvtEditor, true, stopOperation);
		}

		// Process VHDL tree
		else if (LanguageKind.VHDL.equals(language_type)) {
			wrapper = VhdlDocumentSymbolsUtil.getInstance().buildEditorOutline(dvtEditor, true, stopOperation);
		}

        // Process e tree 
        else if (LanguageKind.E.equals(language_type)) {
            wrapper = EDocumentSymbolsUtil.getInstance().buildEditorOutline(dvtEditor, true, stopOperation);
        }

		return wrapper;
	}

	/**
	 * @param de
	 *            the definition element
	 * @param stopOperation
	 *            the stop operation
	 * @return the element wrapper for de, or null if none can be built
	 */
	public IDVTElementWrapper findWrapperForElement(IRfDefElement de, BooleanSupplier stopOperation) {
		// Check de
		if (de == null) {
			return null;
		}

		// Get DVTEditor for de
		AIUtils aiUtils = AIUtils.getInstance();
		// The editor is looked up from the element itself, not from the active editor.
		DVTEditor dvtEditor = aiUtils.getEditorForElement(de);
		
		// Check dvtEditor
		if (dvtEditor == null) {
			return null;
		}
		
		// Get IDVTElementWrapper for de
		// VLOG
		if (LanguageKind.VLOG.equals(dvtEditor.getLanguageKind())) {
			return VlogDocumentSymbolsUtil.getInstance().buildElementOutline(de, dvtEditor, true, stopOperation);
		}
		// VHDL
		else if (LanguageKind.VHDL.equals(dvtEditor.getLanguageKind())) {
			return VhdlDocumentSymbolsUtil.getInstance().buildElementOutline(de, dvtEditor, true, stopOperation);
		}
		// e
		else if (LanguageKind.E.equals(dvtEditor.getLanguageKind())) {
            return EDocumentSymbolsUtil.getInstance().buildElementOutline(de, dvtEditor, true, stopOperation);
        }
		
		// The element's editor has a language kind other than VLOG, VHDL or e.
		return null;
	}

	@Override
	protected String getActiveEditorPath() {
		// The active editor path comes from the editors manager in its normalized form.
		return LSEditorsManager.INSTANCE.getActiveEditorNormalizedPath();
	}
}
