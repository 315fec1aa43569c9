/*
 * Reports functions and tasks whose implementation body spans more than a configured number of
 * lines. runCheck visits every project element and sends each non-predefined RfFunction in an
 * unwaived file to checkFunctionLength. checkFunctionLength counts the lines strictly between the
 * implementation's start and end lines. When skip patterns are configured, it reads the file text
 * through LinesCache and subtracts every line that fully matches a pattern. The cache loads a file
 * lazily on first access and is cleared after each function, so files are reread for every
 * function that needs pattern checks.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

@CheckVersion("15.1.9")
@CheckID("SVTB.12.6")
@CheckName("SVTB.12.6")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.STYLING, RuleLabel.CODE_COMPLEXITY})
@CheckTitle("Maximum method line count")
@CheckDescription("A single method should have no more than 'maxNofLines'. A method body with more than this many lines " +
		"becomes difficult to read.\n" +
		"Methods with high line counts should be broken into multiple sub-methods.\n" +
		"\n" +
		"Examples for maxNofLines=3:\n" +
		"\n" +
		"function int foo(int a); // allowed\n" +
		"	return a + 10;\n" +
		"endfunction\n" +
		"\n" +
		"function int bar(int a); // not allowed\n" +
		"	int b;\n" +
		"	int c;\n" +
		"	b = a + 10;\n" +
		"	c = b << 2;\n" +
		"	return c;\n" +
		"endfunction\n" +
		"\n" +
		"Check supports pre-waiving.")
public class Check_SVTB_12_6 extends OVMComplianceCheck {
	
	// The comparison is strictly greater-than, so a body of exactly this many lines is accepted.
	@CheckParameter(
			name = "maxNofLines",
			type = CheckParameterType.INTEGER,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "150",
			description = "Maximum method line count.")
	private Integer maxLineCount;
	
	// A line is discounted only when a pattern matches the entire line text.
	@CheckParameter(
			name = "skipLinePatterns",
			type = CheckParameterType.CSL_REGEX,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "",
			description = "Comma separated list of patterns for lines that will be skipped.")
	private Set<Pattern> skipLinePatterns;

	public Check_SVTB_12_6(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	// Shared by all functions in one run. It is filled and cleared only when skipLinePatterns is
	// non-empty.
	private LinesCache linesCache = new LinesCache(this);

	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		if (rfProject == null){
			return;
		}
			
		
		rfProject.accept( element ->{ 
		
			checkTimeout();
			if(element instanceof RfFunction){
				// Elements without a file or parser path count as skipped, in the same way as
				// waived paths.
				if(isFileSkipped(element)) {
					return true;
				}
				 
				RfFunction function = (RfFunction) element;
				if(!function.isPredefined())
					checkFunctionLength(function);
				 
			}
			return true;
		});
	}
	
	private void checkFunctionLength(RfFunction function){
		
		checkTimeout();
		if (function == null) {
			return;
		}
		RfDefElement def = function.getImplementation();
		if(def == null) {
			return;
		}
		ParserPath path = def.getParserPath();
		int startLine = def.getStartLine();
		int endLine = def.getEndLine();
		// The start and end lines are excluded. For example, start 10 and end 20 give 9 lines.
		int lineCount = endLine - startLine -1;
		
		if(!skipLinePatterns.isEmpty()) {
			// The loop index is passed to getLine as a list index, and each matching line lowers
			// the count once, because the inner loop breaks on the first match.
			for(int i=startLine; i < (endLine - 1); i++) {
				String line = linesCache.getLine(path , i);
				if(line == null)
					continue;
				
				for(Pattern pattern: skipLinePatterns)
					if(pattern.matcher(line).matches()) {
						  lineCount--;
						  break;
					}
			}
			// Clearing here discards the cached text, so the next function reloads its file from
			// disk.
			linesCache.clearCache();
		}
						
		if (lineCount > maxLineCount){
			RfFileDef fileDef = def.getDefFile();
			if (fileDef != null){
				// The hit is placed on the implementation's start line in its definition file,
				// with the reparse info passed along. No hit is added when the definition file is
				// null.
				addHit(fileDef.getParserPath(), def.getStartLine(),
						function.getFullName() + "() is too long: " + lineCount + " lines!" , def.getReparseInfo());
			}
		}
	
	}
	
	 public boolean isFileSkipped(RfNamedElement element) {
		 
		 if(element.getFile() == null)
			 return true;
		
		 ParserPath path = element.getFile().getParserPath();
			
		 if(path == null) {
			 return true;
		 }
			
		 return project.getProjectWaivers().isPathWaived(path, this);
	}
	 
	// Holds file lines keyed by parser path, and reports read failures through the owning check.
	class LinesCache {
		private Map<ParserPath, List<String>> linesByPath = new HashMap<>();
		private OVMComplianceCheck owner;

		public LinesCache(OVMComplianceCheck chk) {
			this.owner = chk;
		}
		
		/**
		 * Reads the file at path.path line by line. On an IOException, the failure is reported to
		 * the project and logged, and any lines already read stay cached. An empty file leaves no
		 * entry, so the next getLine call for that path tries to load it again.
		 */
		private void loadLines(ParserPath path) {
			BufferedReader br = null;
			   
				try {
					br = new BufferedReader(new FileReader(path.path));
					String line = "";
					while ((line = br.readLine()) != null) {
						// The list is created on the first line read, which is why an empty file
						// produces no map entry.
						linesByPath.putIfAbsent(path, new ArrayList<>());
						linesByPath.get(path).add(line);
					}
				} catch (IOException e) {
					project.notifyCheckException(owner, e);
					DVTLogger.INSTANCE.logError(e);
				} finally {
					try {
						if(br != null) {
							br.close();
						}
					} catch (IOException e) {
						project.notifyCheckException(owner, e);
						DVTLogger.INSTANCE.logError(e);
					}
				}
		}
		
		private void clearCache() {
			linesByPath.clear();
		}

		/**
		 * Returns null for an index outside the loaded lines or a path that could not be loaded.
		 * checkFunctionLength skips such lines without changing the count.
		 */
		public String getLine(ParserPath path, int line) {
			if (!linesByPath.containsKey(path)) {
				
				loadLines(path);
			}
		
			List<String> paths =  linesByPath.get(path);
			
			if(paths != null && line >= 0 && line < paths.size())
				return paths.get(line);
			
			return null;
		}
	}
		
}
