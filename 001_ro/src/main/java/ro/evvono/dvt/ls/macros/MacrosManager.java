/*
 * Serves macro requests from the language server. Two lookups scan a document for macro uses, or
 * compute every macro expansion in it, against the current Vlog project, and both return null when
 * the document or that project is absent. Expand and collapse requests find the editor from the
 * request URI, choose an action class by editor type and by the request flags, and run it at the
 * offset or selection the client sent; editors of other types are ignored.
 */
package ro.evvono.dvt.ls.macros;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.CollapseMacroParams;
import ro.evvono.dvt.ls.extendedDataTypes.ExpandMacroParams;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.ui.editor.EEditor;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.actions.MacroCollapseAllInlineExpansionsAction;
import ro.evvono.vlogdt.ui.actions.MacroCollapseInlineExpansionAction;
import ro.evvono.vlogdt.ui.actions.MacroExpandAction;
import ro.evvono.vlogdt.ui.actions.MacroExpandAllAction;
import ro.evvono.vlogdt.ui.actions.MacroExpandAllInlineAction;
import ro.evvono.vlogdt.ui.actions.MacroExpandAllLevelsAction;
import ro.evvono.vlogdt.ui.actions.MacroExpandAllLevelsInlineAction;
import ro.evvono.vlogdt.ui.actions.MacroExpandOneLevelAction;
import ro.evvono.vlogdt.ui.actions.MacroExpandOneLevelInlineAction;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.macroexpansion.MacroExpansionScanner;
import ro.evvono.vlogdt.ui.macroexpansion.MacroScanner;

/**
 * Singleton class that will deal with macro operations received by Language server.
 */
public enum MacrosManager {
	INSTANCE;
	
	/**
	 * A single scanner instance, created once with the enum, serves every getMacroMatches call.
	 */
	private final MacroScanner macroScanner = new MacroScanner();
	
	/**
	 * Returns a list of Vlog macros found in specified document.
	 * @param lsDoc
	 * @return
	 */
	public List<MacroScanner.Match> getMacroMatches(LSDocument lsDoc) {
		if(lsDoc == null) {
			return null;
		}
		
		// The macro scan below casts this project to RfProject, so it relies on the Vlog project
		// being of that type.
		IRfSingleLangProject currentRfProject = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
		if(currentRfProject == null) {
			return null;
		}
		
		return macroScanner.scanMacros(lsDoc.get(), (RfProject)currentRfProject, lsDoc.getNumberOfLines()-1, new ParserPath(lsDoc.getFilePath()), new HashSet<>(), false);
	}
	
	/**
	 * Returns a list of Vlog macros expansions found in specified document.
	 * @param lsDoc
	 * @return
	 */
	public List<ro.evvono.vlogdt.ui.macroexpansion.MacroExpansionScanner.Expansion> getAllMacroExpansions(LSDocument lsDoc) {
		if(lsDoc == null) {
			return null;
		}
		
		IRfSingleLangProject currentRfProject = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);
		if(currentRfProject == null) {
			return null;
		}
		
		List<ro.evvono.vlogdt.ui.macroexpansion.MacroExpansionScanner.Expansion> expansions = new ArrayList<>();
		// The scanner adds its results to the list passed in, which is then returned; it does not
		// build a list of its own.
		MacroExpansionScanner.INSTANCE.computeAllExpansionsInDocument(lsDoc, expansions);
		
		return expansions;
	}
	
	/**
	 * Receive request from DVT client to expand a macro, using provided parameters.
	 * @param params
	 */
	public void expandMacro(ExpandMacroParams params) {
		if(params == null || params.getUri() == null) {
			return;
		}
		
		String uri = params.getUri();
		// A null editor needs no separate check here: it fails both instanceof tests below, so the
		// request does nothing.
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(uri);
		int selectionStart = params.getSelectionStart();
		int selectionEnd = params.getSelectionEnd();
		// Depth is only ever 1 or Integer.MAX_VALUE. It selects between the one-level and the
		// all-levels action classes and is never handed to the action itself.
		int depth = params.isAllLevels() ? Integer.MAX_VALUE : 1;
		
		if (editor instanceof VlogEditor) {
			MacroExpandAction action = null;
			// Expand-all takes precedence. When it is set, the all-levels flag is ignored and only
			// the inline flag picks the class.
			if (params.isExpandAll()) {
				if (params.isInline()) {
					action = new MacroExpandAllInlineAction(null, null, editor);
				} else {
					action = new MacroExpandAllAction(null, null, editor);
				}
			} else {
				if (depth == 1) {
					if (params.isInline()) {
						action = new MacroExpandOneLevelInlineAction(null, null, editor);
					} else {
						action = new MacroExpandOneLevelAction(null, null, editor);
					}
				} else {
					if (params.isInline()) {
						action = new MacroExpandAllLevelsInlineAction(null, null, editor);
					} else {
						action = new MacroExpandAllLevelsAction(null, null, editor);
					}
				}
			}
			
			// The bounds are set before run() so that the action works on the range the client
			// requested.
			action.setSelectionStart(selectionStart);
			action.setSelectionEnd(selectionEnd);
			action.run();
		} else if (editor instanceof EEditor) {
			// For EEditor the all-levels actions are always used. The expand-all and all-levels
			// flags are never read here; only inline matters.
			ro.evvono.edt.base.ui.actions.MacroExpandAction action = null;
			if (params.isInline()) {
				action = new ro.evvono.edt.base.ui.actions.MacroExpandAllLevelsInlineAction(null, null, editor, null);
			} else {
				action = new ro.evvono.edt.base.ui.actions.MacroExpandAllLevelsAction(null, null, editor, null);
			}
			
			action.setExpansionStart(selectionStart);
			action.setExpansionEnd(selectionEnd);
			action.run();
		}
	}
	
	/**
	 * Receive request from DVT client to collapse a macro, using provided parameters.
	 * @param params
	 */
	public void collapseMacro(CollapseMacroParams params) {
		try {
			if(params == null || params.getUri() == null) {
				return;
			}
			
			String uri = params.getUri();
			DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(uri);
			// This path checks for null explicitly because the collapse-all action below is built
			// before any editor type test.
			if(editor == null)
				return;
			
			if(params.isCollapseAll()) {
				// Collapse-all runs for any editor type, given the URI and offset, and returns
				// before any single collapse happens.
				new MacroCollapseAllInlineExpansionsAction(null, null, editor, params.getUri(), params.getOffset()).run();
				return;
			}
			
			if(editor instanceof VlogEditor) {
				MacroCollapseInlineExpansionAction expandAction = new MacroCollapseInlineExpansionAction(null, null, editor);
				expandAction.collapseAt(editor, params.getOffset());
			} else if(editor instanceof EEditor) {
				ro.evvono.edt.base.ui.actions.MacroCollapseInlineExpansionAction expandAction = new ro.evvono.edt.base.ui.actions.MacroCollapseInlineExpansionAction(null, null, editor);
				expandAction.collapseExpansion(editor, params.getOffset());
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
