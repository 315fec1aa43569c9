package ro.evvono.edt.base.model.reflection.predefined.ecode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.model.IEProject;

/**
 * The Class RfPredefinedCodeLoader.
 */
public class RfPredefinedCodeLoader {

	/** The predefined files list. */
	public final static String PREDEF_FILES_LIST[] = {
		"__etools__sn_defines.e",
		"__etools__sn_enums.e",
		"__etools__sn_base.e",
		"__etools__sn_rf.e",
		"__etools__sn_global.e",
		"__etools__sn_ports.e",
		"__etools__sn_main.e",
		"__etools__sn_tlm.e",
		"__etools__sn_vt.e"
	};
	
	/** The sln_ predef_ file_ list. */
	public final static String SLN_PREDEF_FILE_LIST[] = {
		"__etools__sln_main.sln"
	};
	
	/** The sdl_ predef_ file_ list. */
	public final static String SDL_PREDEF_FILE_LIST[] = {
		"__etools__sdl_main.sdl"
	};
	
	/**
	 * Whether the file is a copy of one of the predefined e files (its name ends with the predefined file's name).
	 */
	public static boolean isPredefinedFile(String fileName) {
		return fileName != null && Arrays.stream(PREDEF_FILES_LIST).anyMatch(fileName::endsWith);
	}

	/**
	 * Copies the predefined files into the project and appends
	 * an import statement for them to the content.
	 *
	 * @param eProject the e project
	 * @param content the content
	 */
	public static final void importPredefinedFiles(final IEProject eProject, final StringBuilder content) {
		// Base files come first, then SLN files, then SDL files; the import statement lists them
		// in that order.
		List<String> myFiles = new ArrayList<String>();
		myFiles.addAll(Arrays.asList(PREDEF_FILES_LIST));
		
		if (DVTUtilsCommon.INSTANCE.isInSLNMode(eProject.getProjectName())) {
			myFiles.addAll(Arrays.asList(SLN_PREDEF_FILE_LIST));
		}
		
		if (DVTUtilsCommon.INSTANCE.isInSDLMode(eProject.getProjectName())) {
			myFiles.addAll(Arrays.asList(SDL_PREDEF_FILE_LIST));
		}
		
		// The import statement is opened here even when a file fails to load, so the closing
		// parenthesis below always matches it.
		content.append("import (");
		final int size = myFiles.size();
		for (int i=0;i<size;i++) {
			final String fileName = myFiles.get(i);
			Writer out = null;
			BufferedReader reader = null;
			IPath path = null;
			String fullName = null;
			
			try {
				path = eProject.resolvePath(fileName);
				// The name is appended before the copy is attempted, so a file whose copy fails is
				// still listed in the import.
				content.append(path.lastSegment());
				// A separator goes after every name but the last, e.g. three files give "a,\n
				// b,\n        c".
				if (i < (size-1)) {
					content.append(",\n        ");
				}

				out = new BufferedWriter(new FileWriter(path.toOSString()));
				
				final URL url = RfPredefinedCodeLoader.class.getResource(fileName);
				// If the resource is missing, url is null and the call throws a
				// NullPointerException, which the IOException handler does not catch.
				fullName = url.getPath();
				reader = new BufferedReader(new InputStreamReader(url.openStream()));

				String input;
				while ((input = reader.readLine()) != null) {
					// Each line is written with "\n", so the copy uses Unix line endings whatever
					// the source used.
					out.write(input + "\n");
				}
				
			} catch (IOException e) {
				DVTLogger.INSTANCE.logInfo("Could not load extension: " + fullName);
			} finally {
				// Both streams are closed whether or not the copy succeeded; either may still be
				// null if an earlier step threw.
				DVTUtilsCommon.INSTANCE.closeClosable(reader);
				DVTUtilsCommon.INSTANCE.closeClosable(out);
			}
		}
		
		content.append(");\n");
	}
}
