/*
 * Reports import and include directives in files whose name matches one of filePatterns and that
 * declare an element of a configured kind. runCheck first filters the project's files by name and
 * by waivers. It then gathers include lines from the project and import lines through a HID
 * visitor, each limited to those matched files. Only when some directive was found does it walk
 * the definition tree with a second visitor, which maps each matched file to the first configured
 * element kind it declares. A hit is added for each directive line, but only in files that got a
 * kind.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Files matching <filePatterns> that declare any of the <elementKinds> (class, module, package, interface)
 * should not use any of the banned <directives> (import, include).
 * <br>
 * <br>The check supports <strong>pre-waiving</strong>.
 */
@CheckVersion("18.1.35")
@CheckID("SVTB.2.17")
@CheckName("SVTB.2.17")
@CheckLabel(labels = {RuleLabel.FILE, RuleLabel.DIRECTIVE})
@CheckTitle("Do not use directives in files containing elements")
@CheckDescription("Do not use <directives> in files matching <filePatterns> containing any "
		+ "of the <elementKinds> declarations.\n\nCheck supports pre-waiving.")
public class Check_SVTB_2_17 extends OVMComplianceCheck {
	
	public Check_SVTB_2_17(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	// Each pattern must match the whole file name, meaning the part after the last '/', not the
	// full path.
	@CheckParameter(defaultValue = ".*\\.svh", 
			description ="Specify which files to check. Comma separated list of patterns.",
					name = "filePatterns",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_REGEX)
	private HashSet<Pattern> filePatterns;
	
	// Only class, module, package and interface are recognized by the definition visitor; other
	// entries never mark a file.
	@CheckParameter(defaultValue = "class", 
			description ="Comma separated list of elements that must "
					+ "be declared in a file in order to check that file for banned directives.",
			name = "elementKinds",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING)
	private HashSet<String> elementKinds;
	
	
	// runCheck tests only the exact entries "import" and "include", and each one turns on
	// gathering of that directive.
	@CheckParameter(defaultValue = "import, include", 
			description ="Comma separated list of banned directives: import, include.",
			name = "directives",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING)
	private HashSet<String> directives;
	
	@Override
	public void runCheck() {

		List<ParserPath> files = project.getAllFilesInOrder();
		
		// Holds the files that pass both the waiver and the name filters; both directive
		// collections below are restricted to this set.
		HashSet<ParserPath> matchedPaths = new HashSet<>();
		
		for (ParserPath path : files) {
			checkTimeout();
			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}
			for (Pattern p : filePatterns) {
				// A path with no '/', or one ending in '/', yields no file name and is left out of
				// matchedPaths. Example: with the default pattern, "src/pkg.svh" gives "pkg.svh"
				// and is kept, while "src/pkg.sv" is not.
				int lastSlashIndex = path.path.lastIndexOf('/');
				if (lastSlashIndex == -1) {
					continue;
				}
				String fileName = path.path.substring(lastSlashIndex + 1, 
						path.path.length());
				if (fileName == null || fileName.isEmpty()) {
					continue;
				}
				if (p.matcher(fileName).matches()) {
					matchedPaths.add(path);
					// One matching pattern is enough, so no further patterns are tested for this
					// path.
					break;
				}
			}
		}
		
		// Maps each file to an inner map of paths, each with the line numbers of include
		// directives; retainAll on the key set drops entries for files outside matchedPaths.
		HashMap<ParserPath, HashMap<ParserPath, List<Integer>>> includeLines = new HashMap<>();
		if (directives.contains("include")) {
			includeLines.putAll(project.getAllFilesWithIncludes());
			includeLines.keySet().retainAll(matchedPaths);
		}
		
		HashMap<ParserPath, HashSet<Integer>> importLines = new HashMap<>();
		if (directives.contains("import")) {
			// Fills importLines through IHidVisitorImplementation, which only adds entries for
			// matched files.
			project.getRfProject().visitHidObject(null,
					new IHidVisitorImplementation(matchedPaths, importLines));
		}
		
		HashMap<ParserPath, String> fileKindByPath = new HashMap<>();
		// The definition walk is skipped when no directive was found, since fileKindByPath is only
		// used to report those lines.
		if (!importLines.isEmpty() || !includeLines.isEmpty()) {
			try {
				//files containing the specified kinds are marked as such
				project.getRfProject().accept(
						new IRfDefElementVisitorImplementation(matchedPaths, fileKindByPath));
			}
			catch (Exception e) {
				// After a failure the check carries on with whatever kinds were recorded before
				// the exception, so the hits may be partial.
				project.notifyCheckException(this, e);
				DVTLogger.INSTANCE.logError(e);
			}
		}
		
		// Iterates only the files that have a known kind, so a file with directives but no
		// configured element gets no hit. Each import line and each include line gives its own
		// hit, e.g. "File containing a class uses 'import' directive!".
		for (Map.Entry<ParserPath, String> entry : fileKindByPath.entrySet()) {
			HashSet<Integer> importLine = importLines.get(entry.getKey());
			HashMap<ParserPath, List<Integer>> includes = includeLines.get(entry.getKey());
			
			if (importLine != null) {
				for (Integer line : importLine) {
					addHit(entry.getKey(), line, "File containing "
							+ entry.getValue() + " uses 'import' directive!", null);
				}
			}
			
			if (includes != null) {
				// Lines are reported for every inner entry; the inner key does not appear in the
				// message.
				for (Map.Entry<ParserPath, List<Integer>> includeEntry : includes.entrySet()) {
					for (Integer line : includeEntry.getValue()) {
						addHit(entry.getKey(), line, "File containing "
								+ entry.getValue() + " uses 'include' directive!", null);
					}
				}
			}
			
		}
	}
	
	// Records, for each matched file, the kind of the first configured element whose definition it
	// visits; runCheck reads the result from fileKindByPath.
	private final class IRfDefElementVisitorImplementation implements IRfDefElementVisitor {
		
		private final HashSet<ParserPath> matchedPaths;
		private final HashMap<ParserPath, String> fileKindByPath;
		private IRfDefElementVisitorImplementation(HashSet<ParserPath> matchedPaths,
				HashMap<ParserPath, String> fileKindByPath) {
			this.matchedPaths = matchedPaths;
			this.fileKindByPath = fileKindByPath;
		}
		
		@Override
		public boolean preVisit(RfDefElement childDef) throws Exception {
			return false;
		}

		@Override
		public void visit(RfDefElement childDef) throws Exception {
			RfFileDef fileDef = childDef.getDefFile();
			if (fileDef == null) {
				return;
			}
			
			checkTimeout();
			
			// Once a file has a kind, its later elements are ignored, so the message names only
			// the first kind found.
			if(fileKindByPath.containsKey(fileDef.getParserPath()) ) { //already identified
				return;
			}

			if (!matchedPaths.contains(fileDef.getParserPath())) {
				return;
			}
			RfNamedElement el = childDef.getNamedElement();
			
			// Only one branch applies to a given element; the text stored here is placed directly
			// into the hit message.
			if (elementKinds.contains("class") && el instanceof RfClass) {
				fileKindByPath.put(fileDef.getParserPath(), "a class");
			}
			else if (elementKinds.contains("module") && el instanceof RfModule) {
				fileKindByPath.put(fileDef.getParserPath(), "a module");
			}
			else if (elementKinds.contains("package") && el instanceof RfPackage) {
				fileKindByPath.put(fileDef.getParserPath(), "a package");
			}
			else if (elementKinds.contains("interface") && el instanceof RfInterface) {	
				fileKindByPath.put(fileDef.getParserPath(), "an interface");
			}
		}

		@Override
		public void postVisit(RfDefElement childDef) throws Exception {
			
		}
		
	}
	
	// Collects the line of every import operator found in a matched file into importLinesByPath,
	// keyed by the file set by the last setParserPath call.
	private final class IHidVisitorImplementation implements IHidVisitor {
		
		private final HashSet<ParserPath> matchedPaths;
		private final HashMap<ParserPath, HashSet<Integer>> importLinesByPath;
		private ParserPath currentPath;
		
		private IHidVisitorImplementation(HashSet<ParserPath> matchedPaths,
				HashMap<ParserPath, HashSet<Integer>> importLinesByPath) {
			this.matchedPaths = matchedPaths;
			this.importLinesByPath = importLinesByPath;
		}
		
		@Override
		public void setParserPath(ParserPath path) {
			currentPath = path;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			return collectImportLine((RfHidOperator) hidObject);
		}
		
		/**
		 * Lines are kept in a set, so two imports on the same line give one hit. The first import
		 * in a file creates that file's set, and later ones add to it.
		 */
		public boolean collectImportLine(RfHidOperator hidOperator) {
			if (!matchedPaths.contains(currentPath)) {
				return true;
			}
			
			if (!hidOperator.hasOccurrence(HidOperatorQualifier.IS_IMPORT)) {
				return true;
			}
			
			HashSet<Integer> lines = importLinesByPath.get(currentPath);
			if (lines == null) {
				HashSet<Integer> newLines = new HashSet<>();
				newLines.add(hidOperator.getOccurrence().getLine());
				importLinesByPath.put(currentPath, newLines);
			}
			else {
				lines.add(hidOperator.getOccurrence().getLine());
			}
			
			return true;
		}
	}
}
