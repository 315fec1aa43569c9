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

public class AISnippetSolver extends AISnippetSolverCommon {

	private static final Object lock = new Object();
	private static AISnippetSolver instance;
	 
	/**
	 * Lazy singleton; the null check sits outside the lock and is not repeated inside it, so two
	 * threads racing here can each create an instance.
	 */
	public static AISnippetSolver getInstance() {
		if(instance==null) {
			synchronized (lock) {
	            instance = new AISnippetSolver();
	        }
		}
		return instance;	
	}

	@Override
	protected IDVTElementWrapper findWrapperByPath(String path, IProject project) {
		// The supplier always returns false, so symbol computation is never cut short on this
		// path.
		return findWrapperForPath(path, project, ()->{return false;});
	}

	@Override
	public IDVTElementWrapper findWrapper(IRfDefElement elem) {
		return findWrapperForElement(elem, ()->{return false;});
	}

	protected IDVTElementWrapper findWrapperForPath(String path, IProject project, BooleanSupplier earlyExitChecker) {
		// May open or initialize an editor for the path as a side effect of the lookup.
		DVTEditor editor=LSEditorsManager.INSTANCE.getOrInitializeEditor(path, true);
		if(editor==null) {
			return null;
		}
		
		// Only language-server backed documents are handled; any other document kind yields null.
		if(!(editor.getDocument() instanceof LSDocument)) {
			return null;
		}
		
		IDVTElementWrapper wrapperElement=null;
		LanguageKind language=editor.getLanguageKind();
		// Dispatch by language; Verilog, VHDL and e each have their own symbol util, and any other
		// language returns null.
		if(LanguageKind.VLOG.equals(language)) {
			wrapperElement=VlogDocumentSymbolsUtil.getInstance().computeWrapper(editor, true, earlyExitChecker);
		} else if(LanguageKind.VHDL.equals(language)) {
			wrapperElement=VhdlDocumentSymbolsUtil.getInstance().computeWrapper(editor, true, earlyExitChecker);
		} else if(LanguageKind.E.equals(language)) {
			wrapperElement=EDocumentSymbolsUtil.getInstance().computeWrapper(editor, true, earlyExitChecker);
		}
		
		return wrapperElement;
	}

	public IDVTElementWrapper findWrapperForElement(IRfDefElement elem, BooleanSupplier earlyExitChecker) {
		if(elem==null) {
			return null;
		}
		// Null when the element has no editor, in which case no wrapper can be computed.
		DVTEditor editor=AIUtils.getInstance().getEditor(elem);
		if(editor==null) {
			return null;
		}
		if(LanguageKind.VLOG.equals(editor.getLanguageKind())) {
			return VlogDocumentSymbolsUtil.getInstance().computeWrapperForElement(elem, editor, true, earlyExitChecker);
		} else if(LanguageKind.VHDL.equals(editor.getLanguageKind())) {
			return VhdlDocumentSymbolsUtil.getInstance().computeWrapperForElement(elem, editor, true, earlyExitChecker);
		} else if(LanguageKind.E.equals(editor.getLanguageKind())) {
			return EDocumentSymbolsUtil.getInstance().computeWrapperForElement(elem, editor, true, earlyExitChecker);
		}
		return null;
	}

	@Override
	protected String getActiveEditorPath() {
		return LSEditorsManager.INSTANCE.getActiveEditorNormalizedPath();
	}

}
