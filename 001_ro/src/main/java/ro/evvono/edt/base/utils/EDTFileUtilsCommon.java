/*
 * Adds three helpers to the base file utilities: writing indented debug source files, finding a
 * file name across a project's configured search paths, and indenting code by counting braces.
 * writeDebugFile relies on indentCode to format its content and does nothing when the project has
 * no configured root.
 */
package ro.evvono.edt.base.utils;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.AbstractEModelManager;
import ro.evvono.edt.base.model.CompilationUnitProperties;
import ro.evvono.edt.base.model.IEProject;

public abstract class EDTFileUtilsCommon extends DVTFileUtils {
	/**
	 * Writes the indented content into a debug ".java" file under the project's configured root.
	 */
	public void writeDebugFile(IProject project, String fileNameOverride, String content) {
		// With no configured root there is nowhere to write, so the method returns without
		// creating folders or files.
		String root = BuildConfigManager.getOptionalStringBW(project);

		if (root == null) {
			return;
		}

		// The dotted name becomes nested folders ro/evvono/edt/base/debug/ascomputed.
		IPath path = Path.fromOSString(root).append(("ro.evvono.edt.base.debug.ascomputed").replace('.', '/'));
		if (!path.toFile().exists()) {
			path.toFile().mkdirs();
		}

		DVTFileUtils.getInstance().writeToFile(path.append(fileNameOverride + ".java").toFile(), indentCode(0, content), false);
	}

	@SuppressWarnings("unused")
	public String findFileInProjectPaths(AbstractEModelManager eModelManager, IProject project, String path, String fileName, int line,
			String message) {
		IEProject eProject = eModelManager.getModel().getEProject(project);
		if (eProject == null) {
			return null;
		}
		CompilationUnitProperties cProp = eProject.getCompilationUnitProperties(true);
		if (!cProp.hasPaths()) {
			return null;
		}
		String propertyValue = cProp.joinSpecmanPaths();
		if (propertyValue == null || propertyValue.length() == 0) {
			return null;
		}

		String vals[] = DVTStringUtil.splitLiteral(File.pathSeparator, propertyValue);

		String csourceToCheck = null;
		String fileWholePath = null;
		for (int i = 0; i < vals.length + 1; i++) {
			if (i == vals.length) {
				csourceToCheck = path + SEPARATOR + fileName;
			} else {
				csourceToCheck = vals[i] + SEPARATOR + fileName;
			}
			if (new File(csourceToCheck).exists()) {
				return csourceToCheck;
			}
		}
		return null;
	}

	/**
	 * Indents the given code by counting the opened and closed braces.
	 * @param chars The code to be indented
	 * @return the indented code, or null if the code is null
	 */
	public String indentCode(int indentLevel, String chars) {
		if (chars == null) {
			return null;
		}

		StringBuilder result = new StringBuilder();

		String lines[] = DVTStringUtil.split2(DVTStringUtil.newlinePattern, chars);

		StringBuilder indentation = new StringBuilder();
		for (int i = 0; i < indentLevel; i++) {
			indentation.append(" ");
		}
		for (String l : lines) {
			l = l.trim();
			if (l.length() == 0) {
				result.append('\n');
				continue;
			}
			if (l.charAt(0) == '}') {
				// Indentation shorter than four spaces is left alone, so extra closing braces
				// cannot make it negative.
				if (indentation.length() >= 4) {
					indentation.delete(indentation.length() - 4, indentation.length());
				}
				result.append(indentation).append(l);
				if (l.charAt(l.length() - 1) == '{') {
					indentation.append("    ");
				}
			} else if (l.charAt(l.length() - 1) == '{') {
				result.append(indentation).append(l);
				indentation.append("    ");
			} else {
				result.append(indentation).append(l);
			}
			result.append('\n');
		}
		return result.toString();
	}

}
