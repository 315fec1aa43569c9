/*
 * Editor and build-config helpers for Verilog sources. Two static methods read the text at a class
 * declaration from a DVT editor's document. findFilesInBuildConfig resolves a bare file name
 * against the project's build-config search paths.
 */
package ro.evvono.vlogdt.utils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.model.reflection.RfClass;

public abstract class VlogFileUtilsCommon extends DVTFileUtils {
	/**
	 * Returns an empty string when the editor, its document or the class is null; otherwise it
	 * returns the document text from the declaration's start offset.
	 */
	public static String getDeclarationText(RfClass selectedClass, DVTEditor editor) {
		if (editor == null)
			return "";
		
		IDocument doc = editor.getDocument();
		if (doc == null)
			return "";
		
		if (selectedClass == null)
			return "";
		int startOffset = selectedClass.getDeclaration().getStartOffset();
		
		return DVTDocumentUtils.getTextFromOffset(startOffset, doc);
	}
	
	/**
	 * Returns the indentation of the line where the class declaration starts, or an empty string
	 * when the editor, its document or the class is null.
	 */
	public static String getClassIndent(RfClass selectedClass, DVTEditor editor) {
		if (editor == null || selectedClass == null)
			return "";
		return DVTDocumentUtils.getLineIndent(selectedClass.getDeclaration().getStartOffset(), editor.getDocument());
	}
	
	
	/**
	 * Each search path is joined to the name with the platform separator and normalized. For each
	 * file that exists, the set gets the workspace IFile when getFile finds one, or else the plain
	 * File, so it can hold both types.
	 */
	public Set<Object> findFilesInBuildConfig(IProject p, String sourceFileName) {
		List<String> paths = BuildConfigManager.getSearchPathsForInvocation(p, null);
		
		String separator = System.getProperty("file.separator");
		Set<Object> result = new HashSet<Object>();
		
		for (String path : paths) {
			String vlogFilePath = path + separator + sourceFileName;
			vlogFilePath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(vlogFilePath);
			
			File ff = new File(vlogFilePath);
			if (ff.exists()) {
				IFile f = getFile(p, ff.getAbsolutePath());
				if (f != null)
					result.add(f);
				else
					result.add(ff);
			}
		}
		
		return result;
	}
	
}
