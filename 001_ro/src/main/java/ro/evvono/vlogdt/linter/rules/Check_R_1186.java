/*
 * Reports files that are included from more than one distinct file. runCheck walks the include
 * tree breadth-first from the top file instance, using includesToCheck as a growing work list, and
 * records each included path together with the files that include it and the line of each include.
 * Includes made from files matching skipIncludeFromFiles are not recorded. When skipMacroFiles is
 * true, macro-defining files that isFullyCovered accepts are never reported. Each offending file
 * gets one hit on its first line, which lists every including file as a link.
 */
package ro.evvono.vlogdt.linter.rules;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("22.1.36")
@CheckID("R.1186")
@CheckName("R.1186")
@CheckTitle("Do not include the same file multiple times")
@CheckDescription("Including a file multiple times is not recommended. If there's any source code that must be shared, it should be found in a package that can be imported.")
@CheckReapplyDisable
@CheckLabel(labels = { RuleLabel.FILE, RuleLabel.INCLUDE	})
public class Check_R_1186 extends OVMComplianceCheck {

	/**
	 * If set to true only the files containing includes that are not just macros will be taken into consideration
	 */
	@CheckParameter(defaultValue = "false", description = "When true, files that contain only macro definitions are ignored.", 
			name = "skipMacroFiles", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN )
	protected Boolean skipMacroFiles;
	
	// Each pattern must match the whole path of an including file (Matcher.matches); the includes
	// made from that file are then not recorded, though its children are still queued and visited.
	@CheckParameter(defaultValue = "", description = "Comma separated list of patterns that match the file paths for which the contained includes will be skipped.", 
			name = "skipIncludeFromFiles", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_REGEX )
	protected Set<Pattern> skipIncludeFromFiles;

	public Check_R_1186(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		Set<ParserPath> macroFiles;
		// Maps each included path to the files that include it, with the line of the include
		// directive. Because the inner map is keyed by including path, one file including the same
		// file twice counts once and keeps the last line.
		Map<ParserPath, Map<ParserPath, Integer>> includesMap = new HashMap<>();

		VlogFileInstance topFileInstance = project.getRfProject().getPreprocessingTable().getTopFileInstance();
		if(topFileInstance == null){
			return;
		}
		
		RfProject rfProject = project.getRfProject();
		if (rfProject == null) {
			return;
		}

		List<VlogFileInstance> includesToCheck = new ArrayList<>();
		includesToCheck.addAll(topFileInstance.getIncludedInstances());
		
		macroFiles = new HashSet<>();
		// Candidates are the files that define macros; the LinkedHashMap keeps one instance per
		// path, the last one seen.
		if(skipMacroFiles){
			Map<ParserPath, VlogFileInstance> macroInstances = new LinkedHashMap<>();
			for(VlogMacroInfo macroInfo:rfProject.getAllMacros()){
				macroInstances.put(macroInfo.getFileInstance().getParserPath(),macroInfo.getFileInstance());
			}
			
			for (Map.Entry<ParserPath, VlogFileInstance> parserPathEntry : macroInstances.entrySet()) {
				if(isFullyCovered(macroFiles,parserPathEntry.getKey(),parserPathEntry.getValue())) {
					macroFiles.add(parserPathEntry.getKey());
				}
			}
		}
		
		// An index loop is used because includesToCheck grows while it is being walked, which a
		// for-each iterator would reject with ConcurrentModificationException.
		for (int i = 0; i<includesToCheck.size();i++) {
			VlogFileInstance virtualInclude = includesToCheck.get(i);
			String virtualIncludeName = virtualInclude.getShortFileName();
			List<VlogFileInstance> childLibFiles = virtualInclude.getIncludedInstances();
			// Files named __vlog__*.libfile have their children queued here, before the on-disk
			// existence test below, which would otherwise skip them.
			if (virtualIncludeName.startsWith("__vlog__") && virtualIncludeName.endsWith(".libfile")) {
				includesToCheck.addAll(childLibFiles);
			}

			ParserPath currentInclude = virtualInclude.getParserPath();
			// Paths with no file on disk are neither recorded as includers nor expanded further.
			if (!new File(currentInclude.path).exists()) {
				continue;
			}
			includesToCheck.addAll(childLibFiles);
			checkTimeout();

			// skip the includes of files matching any of the skip patterns
			boolean skipInclude = false;
			for(Pattern skipIncludePattern:skipIncludeFromFiles){
				if(currentInclude == null || skipIncludePattern.matcher(currentInclude.path).matches()){
					skipInclude = true;
					break;
				}
			}
			if (skipInclude) {
				continue;
			}
			
			for (VlogFileInstance childFile : childLibFiles) {
				Map<ParserPath, Integer> path2Include = includesMap.get(childFile.getParserPath());
				if (path2Include == null) {
					path2Include = new LinkedHashMap<ParserPath, Integer>();
					includesMap.put(childFile.getParserPath(), path2Include);
				}
				path2Include.put(currentInclude, childFile.getIncludingScope().getIncludingLine());
			}

		}

		for (Map.Entry<ParserPath, Map<ParserPath, Integer>> includeEntry : includesMap.entrySet()) {
			// Two or more distinct including files trigger a hit, unless the included file was
			// marked as a macro file above.
			if (includeEntry.getValue().size() >= 2) {
				if(!macroFiles.contains(includeEntry.getKey())){
					
					StringBuilder message = new StringBuilder();
					message.append("The '" + LintUtils.normalizePath(includeEntry.getKey().path) + "' is included in multiple files:");
					for (Map.Entry<ParserPath, Integer> includingEntry : includeEntry.getValue().entrySet()) {
						message.append(System.lineSeparator() + createLink("at line " + includingEntry.getValue() 
							+ " in file '" + LintUtils.normalizePath(includingEntry.getKey().path) + "'",
							includingEntry.getKey().path, includingEntry.getValue()));
					}
	
					addHit(includeEntry.getKey(), 1, message.toString(), null);
				}
			}
		}

	}
	
	// Returns true when includePath is already in macroFiles, or when its file definition has no
	// children and every file it includes is covered in turn. Covered children are added to
	// macroFiles, so later calls return early. The first child that is not covered makes the
	// result false.
	private boolean isFullyCovered(Set<ParserPath> macroFiles,ParserPath includePath, VlogFileInstance value) {
		if(macroFiles.contains(includePath)){
			return true;
		}
		
		Collection<?> children = project.getRfProject().getFileDefUsingParserPath(includePath).getChildren();
		if(children == null || children.isEmpty()) {
			for(VlogFileInstance vlogFileInstance:value.getIncludedInstances()) {
				if(isFullyCovered(macroFiles, vlogFileInstance.getParserPath(), vlogFileInstance) ) {
					macroFiles.add(vlogFileInstance.getParserPath());
				}else {
					return false;
				}
			}
			return true;
		}else {
			return false;
		}

	}
	
}
