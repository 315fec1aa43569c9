package ro.evvono.dvt.main;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;

import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.wizards.templates.FileElement;
import ro.evvono.dvt.wizards.templates.TemplateEngine;
import ro.evvono.dvt.wizards.templates.TemplateProjectModel;
import ro.evvono.dvt.wizards.util.AttributeElement;
import ro.evvono.dvt.wizards.util.FilterElement;

/**
 * Generates files from template projects via command line.
 * 
 * Arguments are given as option/value pairs (see
 * <code>TemplateProjectParser</code>).
 * 
 */
public class TemplateProjectMain {
	/**
	 * List of return codes of `TemplateProjectMain`.
	 */
	private enum ExitCode {
		/**
		 * `SUCCESS` execution completed successfully
		 */
		SUCCESS,
		/**
		 * `ERR_NO_ARGUMENTS` execution didn't receive arguments
		 */
		ERR_NO_ARGUMENTS,
		/**
		 * `ERR_NO_ATTRIBUTES` execution didn't receive attributes
		 */
		ERR_NO_ATTRIBUTES,
		/**
		 * `ERR_JSON_PARSE` execution could not parse one of the required JSON
		 * objects
		 */
		ERR_JSON_PARSE,
		/**
		 * `ERR_EMPTY_TEMPLATE_PATH` execution didn't receive a template path
		 */
		ERR_EMPTY_TEMPLATE_PATH,
		/**
		 * `ERR_EMPTY_TARGET_PATH` execution didn't receive a target path
		 */
		ERR_EMPTY_TARGET_PATH,
		/**
		 * `ERR_INVALID_ARGUMENTS` execution could not parse the arguments
		 */
		ERR_INVALID_ARGUMENTS,
		/**
		 * `ERR_EMPTY_PATHS` execution could not find paths to process
		 */
		ERR_EMPTY_PATHS,
		/**
		 * `ERR_UNEXPECTED` execution exited for an unexpected error
		 */
		ERR_UNEXPECTED
	}

	/**
	 * Main method for the execution of the program
	 * 
	 * @param args
	 *            command line arguments
	 */
	public static void main(String[] args) {
		// Each failure exits with the ordinal of its ExitCode, so reordering that enum changes the
		// process exit codes.
		try {
			// At least two arguments are required, since options always come as an option/value
			// pair.
			if (args.length <= 1) {
				System.exit(ExitCode.ERR_NO_ARGUMENTS.ordinal());
			}

			// Process command arguments and get required data
			TemplateProjectParser parser = new TemplateProjectParser();

			if (!parser.parseArguments(args)) {
				System.exit(ExitCode.ERR_INVALID_ARGUMENTS.ordinal());
			}

			Map<String, AttributeElement> attrsMap = parser.getAttributes();
			// getAttributes always returns a map, so this exit is never reached; a missing
			// -attributes simply gives an empty map.
			if (attrsMap == null) {
				System.exit(ExitCode.ERR_NO_ATTRIBUTES.ordinal());
			}

			List<FilterElement> filters = parser.getFilters();

			List<FileElement> filesMap = parser.getFiles();
			// getFiles returns null when -paths is missing or empty, so paths are mandatory.
			if (filesMap == null) {
				System.exit(ExitCode.ERR_EMPTY_PATHS.ordinal());
			}

			String source = parser.getSourcePath();
			if (source == null || source.isEmpty()) {
				System.exit(ExitCode.ERR_INVALID_ARGUMENTS.ordinal());
			}

			String target = parser.getTargetPath();
			if (target == null || target.isEmpty()) {
				System.exit(ExitCode.ERR_INVALID_ARGUMENTS.ordinal());
			}

			// setting up template project model and getting access to generator
			TemplateProjectModel model = new TemplateProjectModel();
			TemplateEngine engine = model.getEngine();

			// fill local fields
			engine.setAttributes(attrsMap);
			engine.setFilters(filters);
			engine.setFiles(filesMap);
			engine.setPaths(source, target);

			// any attribute from phase 1 that relates to the path
			// is being updated
			engine.updateBaseDir();

			// generate project's files
			model.generate();

			// output the target location
			String generatedPrjPath = engine.getTargetPath();
			String[] languages = parser.getNatures();
			if (languages != null) {
				writeLanguageFile(generatedPrjPath, languages);
			}

			TemplateLogger.INSTANCE.logOut(generatedPrjPath);
		} catch (JSONException e) {
			// Malformed JSON in -attributes, -filters or -paths ends here with ERR_JSON_PARSE;
			// other exceptions are not caught.
			System.exit(ExitCode.ERR_JSON_PARSE.ordinal());
		}
	}

	private static void writeLanguageFile(String targetPath, String[] languages) {
		File lsFile;
		try {
			// Writes .dvt/default.ls under the generated project with a single "lang=" line, e.g.
			// "lang=VLOG VHDL".
			File dvt = new File(targetPath + File.separator + ".dvt");
			if (!dvt.exists()) {
				dvt.mkdirs();
			}
			lsFile = new File(dvt, "default.ls");
			if (!lsFile.exists()) {
				// createNewFile returning false, meaning the file appeared in the meantime, is
				// treated as an unexpected error.
				if (!lsFile.createNewFile()) {
					System.exit(ExitCode.ERR_UNEXPECTED.ordinal());
				}
			}
			// write file
			StringBuilder sb = new StringBuilder("lang=");
			sb.append(StringUtils.join(languages, " "));
			DVTFileUtils.getInstance().writeToFile(lsFile, sb.toString(), true);
		} catch (IOException e) {
			System.exit(ExitCode.ERR_UNEXPECTED.ordinal());
		}
	}
}
