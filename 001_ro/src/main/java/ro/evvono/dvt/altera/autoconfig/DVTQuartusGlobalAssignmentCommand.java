package ro.evvono.dvt.altera.autoconfig;

import java.io.File;

import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTTclInterp;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

import tcl.lang.TclObject;

/**
 * set_global_assignment -name NAME [-library LIB] VALUE: puts the source files, search paths and
 * settings of a .qsf/.qip file into the model, and queues the .qip/.qsf files it assigns under the
 * file being evaluated (a .qip file not found is left for the qip search).
 */
class DVTQuartusGlobalAssignmentCommand extends AlteraAutoconfigCommand {

	private DVTQuartusGlobalAssignmentCommand(IDVTCommandType commandType) {
		super(commandType);
	}

	@Override
	public void execute(DVTTclInterp interp, TclObject[] argv) {
		DVTCommandResult result = parseScriptFile();
		// A line without -name or without a value is ignored, not reported.
		if (result == null || result.getOption("name") == null || result.getFirstArg() == null) {
			return;
		}
		AlteraAutoconfigModel model = getModel();
		// Files given no -library go to "work".
		String library = result.getOption("library") != null ? result.getOption("library") : "work";
		String value = result.getFirstArg();
		// A relative value is taken from the interpreter's working folder, e.g. src/a.v under
		// /proj becomes /proj/src/a.v.
		File file = new File(value).isAbsolute() ? new File(value) : new File(interp.getWorkingDir(), value);
		String path = file.getPath();
		switch (result.getOption("name")) {
		case "VERILOG_FILE":
			model.addUserLibrary(library, path);
			break;
		case "SYSTEMVERILOG_FILE":
			model.addSystemVerilogFile(library, path);
			break;
		case "VHDL_FILE":
			model.addVhdlFile(library, path);
			break;
		case "QIP_FILE":
			if (file.isFile()) {
				model.addVerilogPath(Path.fromOSString(value), interp.scriptFile);
			} else {
				// Only a trailing ".qip" is removed, e.g. core.qip becomes core, which is the key
				// form the qip search matches.
				model.addLibraryPath(file.getName().replaceFirst("\\.qip$", ""), interp.scriptFile);
			}
			break;
		case "QSF_FILE":
		case "SOURCE_TCL_SCRIPT_FILE":
			model.addVhdlPath(Path.fromOSString(value), interp.scriptFile);
			break;
		case "SEARCH_PATH":
			model.addSearchPath(Path.fromOSString(path));
			break;
		default:
			// Any other name is kept as a setting with its raw value, not the resolved path.
			model.putSetting(result.getOption("name"), value);
			break;
		}
	}
}
