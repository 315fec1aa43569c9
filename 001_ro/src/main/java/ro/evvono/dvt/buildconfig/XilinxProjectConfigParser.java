package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.builders.DVTBuildConsole;

/**
 * Shared base for Xilinx project parsers; it builds the DVT build text from collected libraries,
 * files, includes and macros.
 */
public abstract class XilinxProjectConfigParser extends XilinxConfigParser {
	/** The include path option for questa */
	protected static final String incDirPrefix = "+incdir+";
	/** The option to specify the top level simulation module */
	protected static final String topOption = "-top ";
	/** The option to define parameters for the compiler/simulator */
	protected static final String defineOption = "+define+";
	/** The option to prepend an init section */
	protected static final String prependInitOption = "+dvt_prepend_init";
	/** The option to start an init section */
	protected static final String initOption = "+dvt_init";
	/** The option to add a work library */
	protected static final String workOption = "-work ";
	/** The prefix for the questa compatibility mode setting */
	protected static final String questaPrefix = "+questa.";
	
	/** If true, the plain simulation library names are used */
	protected boolean plainLibraryNames = false;

	/** If true, the versioned simulation library names are used */
	protected boolean versionedLibraryNames = false;
	
	/** Part of the options preceding the source file list */
	protected String options = "";
	
	/** If true, a previous Xilinx init invocation exists and the library options are not emitted */
	protected boolean hasPreviousInit;
	
	/** Verilog syntax names */
	private static Set<String> verilogSyntaxNames;
		
	static {
		verilogSyntaxNames = new HashSet<>();
		
		// Includes and defines are written only for sections whose syntax is in this set, so VHDL
		// sections get none.
		verilogSyntaxNames.add(XilinxVivadoParser.VivadoFileTypes.SYSTEM_VERILOG_FILE.dvtSyntaxName);
		verilogSyntaxNames.add(XilinxVivadoParser.VivadoFileTypes.VERILOG_FILE.dvtSyntaxName);
		verilogSyntaxNames.add(XilinxVivadoParser.VivadoFileTypes.VERILOG_HEADER_FILE.dvtSyntaxName);
		verilogSyntaxNames.add(XilinxISEParser.ISEFileTypes.FILE_VERILOG.dvtSyntaxName);
	}
	
	public XilinxProjectConfigParser(File projectFile, String basePath,
			BuildConfigParser.AutoConfigParameters params, DVTBuildConsole console,
			IProgressMonitor progressMonitor) throws Exception {

		super(projectFile, basePath, console, progressMonitor);
		
		if (params != null) {
			// Text that is null or only whitespace is ignored; otherwise it begins the options as
			// an init section.
			if (params.reuseText != null && !params.reuseText.trim().isEmpty()) {
				// if not empty, use the imported init options
				options += initOption + params.reuseText + lineSeparator;
			}
			hasPreviousInit = params.hasPreviousInitXilinxInvocation;
		}
	}
	
	public AutoConfigResult autoConfigure() throws Exception {
		// Called first for its side effect on the library name flags; the returned natures are
		// ignored.
		getRequiredNatures();
		parseFiles();

		return createAutoConfigResult();
	}

	@Override
	public void parseFiles() throws Exception {
		// loadDocument must run before the file parse, since it sets options and simulation
		// libraries.
		loadDocument();
		parseProjectFiles();
	}

	public abstract void parseProjectFiles() throws Exception;

	protected AutoConfigResult buildAutoConfigResult(Set<String> includeDirs, Map<String, String> macros, Map<String, XilinxFilesContainer> libraryFiles) {
		if (progressMonitor.isCanceled()) {
			return new AutoConfigResult(AutoConfigResult.Status.CANCELED);
		}
		// prepare the configuration
		AutoConfigResult config = new AutoConfigResult(AutoConfigResult.Status.OK, AutoConfigResult.AlgorithmKind.XILINX);
		
		String includeDirsString = "";
		for (String string: includeDirs) {
			includeDirsString += incDirPrefix + string + lineSeparator;
		}
		
		String macrosString = "";
		for (Map.Entry<String, String> macroEntry: macros.entrySet()) {
			macrosString += defineOption + macroEntry.getKey() + "=" + macroEntry.getValue() + lineSeparator; 
		}
		
		for (Map.Entry<String, XilinxFilesContainer> vivadoEntry: libraryFiles.entrySet()) {
			if (progressMonitor.isCanceled()) {
				return new AutoConfigResult(AutoConfigResult.Status.CANCELED);
			}
			
			String libraryName = vivadoEntry.getKey();
			// add all files in this library to the library list
			
			for (Map.Entry<String, Collection<String>> langEntry: vivadoEntry.getValue().filesByLibrary.entrySet()) {
				String langName = langEntry.getKey();
				Collection<String> files = langEntry.getValue();
				
				// start an init section for this library and syntax
				config.append(initOption + getCompatMode(langName) + workOption + libraryName
						+ lineSeparator);
				
				// set the syntax for the following files
				config.append("+dvt_ext_unmap_all\n+dvt_ext_unmapped_syntax+" + langName + lineSeparator);
				if (verilogSyntaxNames.contains(langName)) {
					// this is verilog, add includes and macros
					if (!macrosString.isEmpty()) {
						config.append(macrosString + lineSeparator);
					}
					if (!includeDirsString.isEmpty()) {
						config.append(includeDirsString + lineSeparator);
					}
				}
				
				// add the file list
				for (String file: files) {
					config.append(file + lineSeparator);
				}
				
				// add a newline for greater readability
				config.append(lineSeparator);
			}
		}
		
		return config;
	}
	
	protected abstract AutoConfigResult createAutoConfigResult() throws Exception;
	
	public abstract String[] getRequiredNatures() throws Exception;
	public abstract void loadDocument() throws Exception;
	
	protected abstract String getCompatMode(String dvtSyntaxName);
}
