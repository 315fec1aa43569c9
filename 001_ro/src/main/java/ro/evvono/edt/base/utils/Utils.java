/*
 * Extends the shared document and element helpers with editor-side operations. It forwards
 * semantic-error reparses to the semantic errors manager, converts offsets to one-based line
 * numbers through the language-server utilities, and schedules a reparse for the active editor. It
 * also applies the inactive-code background for E documents.
 */
package ro.evvono.edt.base.utils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.highlight.InactiveCodeManager;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.semantic.RfSemanticError;
import ro.evvono.edt.base.model.reflection.views.EQuickViewersUtil;
import ro.evvono.edt.model.reflection.semantic.SemanticErrorsManager;

public class Utils extends UtilsCommon {
	/**
	 * Runs the task at once on the caller's thread and returns only after it has finished.
	 */
	public static void runNow(Runnable runnable) {
		runnable.run();
	}

	/**
	 * The config argument is not read; the project, the map of semantic errors by key and the flag
	 * go straight to the semantic errors manager singleton.
	 */
	public static void reparseSemanticErrors(IEPluginConfig config, IProject project, Map<String, Collection<RfSemanticError>> elementsMap, boolean reparseOnlyIfHadErrors) {
		SemanticErrorsManager.getInstance().reparsed(project, elementsMap, reparseOnlyIfHadErrors);
	}
	
	public static int getLineNumber(IDocument doc, int offset){
		
		// Adds one to the line reported for the offset, giving the same one-based numbering that
		// UtilsCommon.getLineNumberAt returns.
		return LSUtils.INSTANCE.convertOffsetToPosition(doc, offset).getLine() + 1;
		
	}
	
	public static void scheduleReparse(String fileName, RfProject prj) {
		
		// Both arguments are ignored; the reparse is requested for whichever editor is active, and
		// the viewer utility skips it for top files.
		EQuickViewersUtil.getInstance().scheduleReparseIfNonTop(LSEditorsManager.INSTANCE.getActiveEditor());
	}
	
	public static void refreshFileDef(AbstractUIPlugin    plugin, IRfFileDef fileDef, DVTEditor editor) {}
	public static void refreshModuleFolding(IDocument doc, RfModule module, Set<DVTSemanticFoldingPosition> foldingPositions) {}
	public static void refreshEditor(DVTEditor editor) {}
	public static void updateEditor(DVTEditor editor) {}
	
	public static void setEditorFlag(DVTEditor editor, boolean flag) {}
	public static void setEditorState(DVTEditor editor, boolean state) {}

	/**
	 * Applies the inactive code background to the document
	 */
	public static void markInactiveCode(ParserPath parserPath, IDocument document) {
		// The document is keyed by the parser path's canonical path and treated as E-language
		// code.
		InactiveCodeManager.INSTANCE.inactiveCodeBackground(document, parserPath.getCanonicalPath(), LanguageKind.E);
	}
}
