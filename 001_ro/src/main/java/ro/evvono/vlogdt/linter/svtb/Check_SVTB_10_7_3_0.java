/*
 * Reports delay hits that the parser records under issue kinds 105 and 130, merging them into one
 * list per file and dropping waived paths. With timeprecisionRequired set, a hit is kept only if
 * its enclosing module, interface, package or program has a timeprecision directive, or if it
 * falls inside an interval of its file opened by a kind 37 hit and closed by a kind 44 hit. The
 * intervals come from walking the top file instance's includes: processInstance recurses into each
 * include and shares whether an interval is open through three one-element arrays that callers and
 * callees both read and update. buildTimescaleIntervals makes each file's intervals, and
 * openInterval and splitInterval reshape them as includes switch that state. onProjectLoaded
 * passes the same four kinds to the project.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;

@CheckVersion("16.1.4")
@CheckID("SVTB.10.7.3.0")
@CheckName("SVTB.10.7.3.0")
@CheckLabel(labels = {RuleLabel.OPERATOR, RuleLabel.DELAY})
@CheckTitle("Do not use #delay, ##delay, #1step")
@CheckDescription("Do not use #delay, ##delay, #1step\n\nCheck supports pre-waiving.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_10_7_3_0 extends AbstractSVTBSimpleIssues {

	// When false, onElement returns the merged, unwaived hits unchanged. When true, every hit it
	// returns has a message suffix naming the element or the `timescale directive that set time
	// precision.
	@CheckParameter(name = "checkOnlyIfTimeprecisionIsSet",
			type = CheckParameterType.BOOLEAN, 
			required = CheckParameterRequired.OPTIONAL, 
			defaultValue = "false", 
			description = "When true, only #delay, ##delay and #1step in design elements with time precision set will be flagged.") 
	private boolean timeprecisionRequired;
	
	public Check_SVTB_10_7_3_0(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void onProjectLoaded(RfProject project) {
		// These are the kinds later requested with getSVTBIssuesWithKind: 130 and 105 in
		// onElement, 37 in onElement, and 44 in collectIncludedIssues.
		project.lintTrackP2LInfo(105);
		project.lintTrackP2LInfo(130);
		project.lintTrackP2LInfo(37);
		project.lintTrackP2LInfo(44);
	}
	
	// These are the enclosing element kinds that can carry a timeprecision directive; the four
	// instanceof tests in onElement cover exactly these classes.
	private static final Set<Class<? extends RfNamedElement>> scopeClasses = new HashSet<>(Arrays.asList(RfModule.class, RfInterface.class, RfPackage.class, RfProgram.class));

	// Kind 105 hits use their info text as is, and every other kind gets a '#' prefix. The postfix
	// is the suffix set by onElement or processInstance, so info "x" with no postfix on a non-105
	// hit reads "#x used!".
	@Override
	protected String messageFor(SVTBIssues issue) {
		String postfix = issue.getMessageForHit();
		if (postfix == null) postfix = "";
		if (issue.getKind() == 105) {
			return issue.getInfo() + " used" + postfix + "!";
		}
		else {
			return "#" + issue.getInfo() + " used" + postfix + "!";
		}
	}

	// Works in three stages: merge the kind 130 and kind 105 maps per path, keep only unwaived
	// paths, then, if timeprecisionRequired is set, narrow the hits to those where time precision
	// is set and attach the reason to each.
	@Override
	/**
	 * Computes the issues to report for this rule, using the CheckParameter from this class,
	 * and the information provided by the parser issue finder.
	 */
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// get the parser LINT information
		Map<ParserPath, List<SVTBIssues>> issues130 = project.getSVTBIssuesWithKind(130);
		Map<ParserPath, List<SVTBIssues>> issues105 = project.getSVTBIssuesWithKind(105);
		
		// this will aggregate the hits
		Map<ParserPath, List<SVTBIssues>> results130 = new HashMap<ParserPath, List<SVTBIssues>>();

		checkTimeout();
		
		// return right away if no hits
		if ((issues130 == null || issues130.isEmpty()) && (issues105 == null || issues105.isEmpty())) return results130;
		
		// merge hits for #delay and ##delay, if both are being checked
		if ((issues105 != null) && (!issues105.isEmpty())){
			if ((issues130 != null) && (!issues130.isEmpty())) {
				
				// putAll stores the same list objects, so the addAll below appends the kind 105
				// hits to the kind 130 lists themselves.
				results130.putAll(issues130);
				// Only the kind 105 hits pass through filterIssuesOnDirectiveScopes; the kind 130
				// hits are kept as reported.
				Map<ParserPath, List<SVTBIssues>> questaAdjustedIssues105 = LintUtils.filterIssuesOnDirectiveScopes(project.getRfProject(), issues105);
				// skip waived files
				for (Map.Entry<ParserPath, List<SVTBIssues>> issues: questaAdjustedIssues105.entrySet()) {
					ParserPath currentPath = issues.getKey();
					if (project.getProjectWaivers().isPathWaived(currentPath, this)) continue;
					List<SVTBIssues> currentIssues105 = issues.getValue();
					List<SVTBIssues> existingIssues130 = results130.get(currentPath);
					// A path that has kind 105 hits but no kind 130 hits gets a new list.
					if (existingIssues130 == null) existingIssues130 = new ArrayList<SVTBIssues>();
					existingIssues130.addAll(currentIssues105);
					results130.put(currentPath, existingIssues130);
				}
				
				
			} else results130.putAll(LintUtils.filterIssuesOnDirectiveScopes(project.getRfProject(), issues105));
		} else {  // only hits on #delays relevant to this check. Add to output.
			results130.putAll(issues130);
		}

		// filter waived hits
		Map<ParserPath, List<SVTBIssues>> results = new HashMap<ParserPath, List<SVTBIssues>>();
		// Only the path entries are copied; the lists stay shared, so the iterator removals in the
		// timeprecision pass change them in place.
		for (Map.Entry<ParserPath, List<SVTBIssues>> entry: results130.entrySet()) {
			if (project.getProjectWaivers().isPathWaived(entry.getKey(), this)) continue;
			results.put(entry.getKey(), entry.getValue());
		}

		// if the check is parameterized to filter on the timeprecision directive
		if (timeprecisionRequired) {
			
			// first go through hits and see if they are inside a module/package/interface/program scope where time precision is defined
			Map<ParserPath, List<SVTBIssues>> timeprecisionScopeIssues = new HashMap<ParserPath, List<SVTBIssues>>();
			// Each file's hits are split three ways. Hits with no scope, or with no enclosing
			// module, interface, package or program, are removed. Hits whose enclosing element has
			// a timeprecision directive move to timeprecisionScopeIssues with a suffix. The rest
			// stay in results for the interval test.
			for (Map.Entry<ParserPath, List<SVTBIssues>> entry: results.entrySet()) {
				ParserPath resultsPath = entry.getKey();
				RfFileDef file = this.project.getRfProject().getFileDefUsingParserPath(resultsPath);
				// Without a file definition, the file's hits stay in results untouched and face
				// only the interval test.
				if (file == null) continue;
				checkTimeout();
				List<SVTBIssues> l = new ArrayList<SVTBIssues>();
				for (Iterator<SVTBIssues> itr = entry.getValue().iterator(); itr.hasNext(); ) {
					SVTBIssues r = itr.next();
					RfDefElement scope = file.getScope(r.getOffset(), true);
					if (scope == null) { itr.remove(); continue; }
					IRfNamedElement namedElement = scope.getNamedElement();
					namedElement = (IRfNamedElement) namedElement.getEnclosingScope(scopeClasses);
					if (namedElement == null) { itr.remove(); continue; }
					
					boolean moduleTimeprecision = (namedElement instanceof RfModule) && ((RfModule)namedElement).hasDirectiveTimeprecision();
					boolean packageTimeprecision = (namedElement instanceof RfPackage) && ((RfPackage)namedElement).hasDirectiveTimeprecision();
					boolean interfaceTimeprecision = (namedElement instanceof RfInterface) && ((RfInterface)namedElement).hasDirectiveTimeprecision();
					boolean programTimeprecision = (namedElement instanceof RfProgram) && ((RfProgram)namedElement).hasDirectiveTimeprecision();
					if (moduleTimeprecision || packageTimeprecision || interfaceTimeprecision || programTimeprecision) {
						int line = namedElement.getLine();
						String fileName = ((RfNamedElement) namedElement).getFile().getParserPath().path;
						String elementType = LintUtils.describeElementKind((RfNamedElement) namedElement);
						r.setMessageForHit(", time precision set using timeprecision keyword in " + elementType + " '"
								+ ((RfNamedElement) namedElement).getName() + "' " + createLink("declared at line "
										+ line + " of " + LintUtils.getFileName(fileName),
										fileName, line));
						l.add(r);
						itr.remove();
						
					}
				}
				// Only files with at least one hit that qualifies by scope get an entry.
				if (!l.isEmpty()) timeprecisionScopeIssues.put(resultsPath, l);
			}
			
			// then, build timescale intervals for each file instance and see if each hit is inside one of the intervals.
			Map<ParserPath, List<SVTBIssues>> issues37 = project.getSVTBIssuesWithKind(37);
			// Without timescale hits or timeprecision scopes nothing can qualify. If there are no
			// timescale hits but there are timeprecision scopes, only the hits found in those
			// scopes qualify.
			if ((issues37 == null || issues37.isEmpty()) && timeprecisionScopeIssues.isEmpty()) {

				return Collections.emptyMap(); // no timescale intervals and no timeprecision scopes, so there is no hit
			} else if ((issues37 != null) && (!issues37.isEmpty())) {
				// Remaining hits survive only if the include walk finds them inside an interval.
				// collectIncludedIssues builds a fresh map, so files the walk never reaches drop
				// out.
				if (!results.isEmpty()) results = collectIncludedIssues(issues37, results);
			} else {
				// With no kind 37 hits no interval can exist, so only the scope hits merged below
				// remain.
				results = new HashMap<ParserPath, List<SVTBIssues>>();
			} 
			
			// merge module/package/interface based timescale hits with time-scale inserted hits
			if (!timeprecisionScopeIssues.isEmpty()) {
				// The scope hits were removed from results above, so merging them never puts one
				// hit in a list twice.
				for (Map.Entry<ParserPath, List<SVTBIssues>> timeScale: timeprecisionScopeIssues.entrySet()) {
					ParserPath currentPath = timeScale.getKey();
					if (project.getProjectWaivers().isPathWaived(currentPath, this)) continue;
					List<SVTBIssues> currentIssues = results.get(currentPath);
					if (currentIssues == null) currentIssues = new ArrayList<SVTBIssues>();
					currentIssues.addAll(timeScale.getValue());
					results.put(currentPath, currentIssues);
				}
			}
		}
		
		
		return results;
	}
	
	// Walks the top instance's direct includes in order and lets processInstance fill retVal. A
	// missing preprocessing table or top instance gives an empty map, which drops every remaining
	// hit.
	private Map<ParserPath, List<SVTBIssues>> collectIncludedIssues(Map<ParserPath, List<SVTBIssues>> issues37, Map<ParserPath, List<SVTBIssues>> results) {
		Map<ParserPath, List<SVTBIssues>> retVal = new HashMap<>();
		Map<ParserPath, List<SVTBIssues>> issues44 = project.getSVTBIssuesWithKind(44);
		VlogPreprocessingInfo table = project.getRfProject().getPreprocessingTable();
		if (table == null) return retVal;
		VlogFileInstance top = table.getTopFileInstance();
		if (top == null) return retVal;
		List<VlogFileInstance> includedInstances = top.getIncludedInstances();
		RfLibrary lastResolvedLibrary = null;
		// These one-element arrays are the interval state shared by every processInstance call, so
		// an interval left open at the end of one include carries into the next include of the
		// same library.
		boolean[] inTimeScale = new boolean[] {false};
		SVTBIssues[] lastTimeScale = new SVTBIssues[] {null};
		ParserPath[] lastTimeScalePath = new ParserPath[] {null};
		for (VlogFileInstance fi: includedInstances) {
			// When the instance has no file definition or it has no library, the nested includes
			// are searched for one.
			RfLibrary library = fileLibrary(fi);
			if (library == null) library = findEnclosingLibrary(fi);
			// the timescale state does not carry over between libraries
			if (library != lastResolvedLibrary && lastResolvedLibrary != null) {
				inTimeScale[0] = false;
				lastTimeScale[0] = null;
				lastTimeScalePath[0] = null;
			}
			lastResolvedLibrary = library;
			// add all the hits for the current file instance
			checkTimeout();
			processInstance(fi, retVal, issues37, issues44, results, inTimeScale, lastTimeScale, lastTimeScalePath);
		}
		
		return retVal;
	}
	
	// The library of the instance's own file definition, or null when it has no file definition.
	private RfLibrary fileLibrary(VlogFileInstance fi) {
		RfFileDef fileDef = project.getRfProject().getFileDefUsingParserPath(fi.getParserPath());
		return fileDef == null ? null : fileDef.getEnclosingLibrary();
	}

	// Depth-first search in which each nested instance's own library is tried before its
	// descendants, and the first library found wins. Example: A without a file definition,
	// containing B in library L and then C in library M, yields L. Returns null if no instance at
	// any depth has a library.
	private RfLibrary findEnclosingLibrary(VlogFileInstance fi) {
		List<VlogFileInstance> instances = fi.getIncludedInstances();
		for (VlogFileInstance nestedInstance: instances) {
			RfLibrary library = fileLibrary(nestedInstance);
			if (library != null) return library;
			library = findEnclosingLibrary(nestedInstance);
			if (library != null) return library;
		}
		return null;
	}

	/**
	 * Given a file instance, adds to the result all the issues reported inside the instance that fall inside timescale intervals
	 * @param fi the file instance
	 * @param result  where to add the found issues
	 * @param issuesOfIncludePragma   hits that open timescale intervals
	 * @param issuesOfTimescalePragma   hits that close timescale intervals
	 * @param issuesToAdd  hits that should be detected in this file instance
	 * @param inTimeScale state holder for when a timescale interval continues across file instances
	 * @param lastTimeScale state holder for when a timescale interval continues across file instances
	 * @param lastTimeScalePath state holder for when a timescale interval continues across file instances
	 */
	private void processInstance(VlogFileInstance fi, Map<ParserPath, List<SVTBIssues>> result,
			Map<ParserPath, List<SVTBIssues>> issuesOfIncludePragma, Map<ParserPath, List<SVTBIssues>> issuesOfTimescalePragma,
			Map<ParserPath, List<SVTBIssues>> issuesToAdd, boolean[] inTimeScale, SVTBIssues[] lastTimeScale, ParserPath[] lastTimeScalePath) {
		// Order matters here. Intervals built from this file's own hits come first, then each
		// include in turn may reshape them, then this file's delay hits are matched, and the
		// end-of-file state is written back last for the caller.
		ParserPath pp = fi.getParserPath();
		// issuesOfIncludePragma holds the kind 37 map and issuesOfTimescalePragma the kind 44 map,
		// as collectIncludedIssues passes them.
		List<SVTBIssues> includeIssues = issuesOfIncludePragma.get(pp);
		List<SVTBIssues> timeScaleIssues = issuesOfTimescalePragma.get(pp);
		List<SVTBIssues> delayIssues = issuesToAdd.get(pp);
		List<VlogFileInstance> includedInstances = fi.getIncludedInstances(); 
		List<TimescaleInterval> timescaleIntervals = buildTimescaleIntervals(includeIssues, timeScaleIssues, inTimeScale[0], lastTimeScale[0], lastTimeScalePath[0], pp);
		
		// first process all included files
		if (includedInstances != null && !includedInstances.isEmpty()) {
			for (VlogFileInstance includedFile: includedInstances) {
				// compute at what offset the current include statement is located
				int offsetOfInclude = includedFile.getIncludingScope().getIncludingOffset();
				TimescaleInterval intervalAtInclude = findIntervalAt(offsetOfInclude, timescaleIntervals);
				// The include inherits three things: whether its offset is inside an interval, the
				// opening hit in force there, and that hit's file. The file is the interval's path
				// when its source is in force, and this file when a later opening hit in this file
				// is.
				inTimeScale[0] = intervalAtInclude != null;
				lastTimeScale[0] = intervalAtInclude == null? null : intervalAtInclude.getIssueAt(offsetOfInclude);
				if (intervalAtInclude == null) lastTimeScalePath[0] = null;
				else if (intervalAtInclude.getSourceIssue().equals(intervalAtInclude.getIssueAt(offsetOfInclude))) lastTimeScalePath[0] = intervalAtInclude.getPath();
				else lastTimeScalePath[0] = pp;
				processInstance(includedFile, result, issuesOfIncludePragma, issuesOfTimescalePragma, issuesToAdd, inTimeScale, lastTimeScale, lastTimeScalePath);
				// The include's end state decides what happens here. An include that closed the
				// interval cuts the current interval at the include offset, and one that opened an
				// interval starts one at that offset.
				if (intervalAtInclude != null) {
					if (!inTimeScale[0]) splitInterval(offsetOfInclude, timescaleIntervals, includeIssues, pp);
				} else if (inTimeScale[0]) {
					openInterval(offsetOfInclude, timescaleIntervals, timeScaleIssues, includeIssues, lastTimeScale[0], lastTimeScalePath[0]);
				}
			}
		}
		
		// now create the list of issues from this file instance that are inside timescale intervals
		List<SVTBIssues> finalList = new ArrayList<>();
		// Each delay hit is tested against every interval. The suffix names the opening hit in
		// force at the hit's offset, with the interval's path for its source issue and this file's
		// path otherwise.
		if ((delayIssues != null) && (!delayIssues.isEmpty())) {
			for (SVTBIssues svtbIssues: delayIssues) {
				for (TimescaleInterval interval: timescaleIntervals) {
					if (interval.covers(svtbIssues.getOffset())) {
						SVTBIssues timeScaleIssue = interval.getIssueAt(svtbIssues.getOffset());
						String fileName = "none";
						int line = -1;
						if (timeScaleIssue == interval.getSourceIssue()) {
							line = interval.getSourceIssue().getLine();
							fileName = interval.getPath().path;
						} else {
							line = timeScaleIssue.getLine();
							fileName = pp.path;
						}
						svtbIssues.setMessageForHit(", time precision set using `timescale directive " + createLink("at line " + line + " of " + LintUtils.getFileName(fileName),
										fileName, line));
						finalList.add(svtbIssues);
					}
				}
			}
		}
		
		// Only files with matched hits get an entry, so unmatched hits are dropped.
		if (!finalList.isEmpty()) result.put(pp, finalList);
		
		// The last interval sets the end-of-file state. If it is open-ended (end -1), the interval
		// stays in force with its latest listed opening hit, or its source if the list is empty.
		// With no intervals, the state stays as the include loop or the caller left it.
		if (timescaleIntervals != null && !timescaleIntervals.isEmpty()) {
			TimescaleInterval lastTimeScaleIntervalInFile = timescaleIntervals.get(timescaleIntervals.size() - 1);
			if (lastTimeScaleIntervalInFile.getEnd() == -1) {
				inTimeScale[0] = true;
				List<SVTBIssues> issues = lastTimeScaleIntervalInFile.getIssues();
				if (issues == null || issues.isEmpty()) {
					lastTimeScale[0] = lastTimeScaleIntervalInFile.getSourceIssue();
					lastTimeScalePath[0] = lastTimeScaleIntervalInFile.getPath();
				} else {
					lastTimeScale[0] = issues.get(issues.size() - 1);
					lastTimeScalePath[0] = pp;
				}
			} else {
				inTimeScale[0] = false;
				lastTimeScale[0] = null;
				lastTimeScalePath[0] = null;
			}
		}
	}
	
	// Starts coverage at an include that began outside any interval but ended inside one. It finds
	// the first interval starting after the include and the first kind 44 hit after it. If that
	// interval starts before the closing hit, or there is no closing hit, the interval is
	// stretched back to the include. Otherwise a new interval ending at the closing hit is
	// inserted before it, or appended, or left open with end -1. Example: include at 40, next
	// interval at 60, closing hit at 90 gives an interval starting at 40. The list stays ordered
	// by start.
	private void openInterval(int offsetOfInclude, List<TimescaleInterval> timescaleIntervals, List<SVTBIssues> issuesOfTimescalePragma,
			List<SVTBIssues> issuesOfIncludePragma, SVTBIssues lastTimeScale, ParserPath lastTimeScalePath) {
		TimescaleInterval interval = null;
		for (TimescaleInterval ti: timescaleIntervals) {
			if (ti.getStart() > offsetOfInclude) {
				interval = ti;
				break;
			}
		}
		SVTBIssues endKeywordIssues = null;
		if (issuesOfTimescalePragma != null) {
			for (SVTBIssues issue: issuesOfTimescalePragma) { // find the first closing issue after the include offset
				if (issue.getOffset() > offsetOfInclude) {
					endKeywordIssues = issue;
					break;
				}
			}
		}
		if (interval != null && endKeywordIssues != null) {
			if (interval.getStart() < endKeywordIssues.getOffset()) {
				interval.setStart(offsetOfInclude);
				interval.setPath(lastTimeScalePath);
				interval.setSourceIssue(lastTimeScale);
				assignIssuesToInterval(issuesOfIncludePragma, interval);
			} else {
				TimescaleInterval newInterval = new TimescaleInterval(offsetOfInclude, endKeywordIssues.getOffset(), lastTimeScalePath, lastTimeScale);
				assignIssuesToInterval(issuesOfIncludePragma, newInterval);
				timescaleIntervals.add(timescaleIntervals.indexOf(interval), newInterval);
			}
		} else if (endKeywordIssues != null) {
			TimescaleInterval newInterval = new TimescaleInterval(offsetOfInclude, endKeywordIssues.getOffset(), lastTimeScalePath, lastTimeScale);
			assignIssuesToInterval(issuesOfIncludePragma, newInterval);
			timescaleIntervals.add(newInterval);
		} else if (interval != null) { // no closing issue after it
			interval.setStart(offsetOfInclude);
			interval.setPath(lastTimeScalePath);
			interval.setSourceIssue(lastTimeScale);
			assignIssuesToInterval(issuesOfIncludePragma, interval);
		} else {
			TimescaleInterval newInterval = new TimescaleInterval(offsetOfInclude, -1, lastTimeScalePath, lastTimeScale);
			assignIssuesToInterval(issuesOfIncludePragma, newInterval);
			timescaleIntervals.add(newInterval);
		}
	}
	
	// Replaces the interval's list with the kind 37 hits it covers, in the given list's order. A
	// null list leaves an empty list, so getIssueAt falls back to the source issue.
	private void assignIssuesToInterval(List<SVTBIssues> issues, TimescaleInterval interval) {
		List<SVTBIssues> toAssign = new ArrayList<>();
		if (issues == null) {
			interval.setIssues(toAssign);
			return;
		}
		for (SVTBIssues i: issues) {
			if (interval.covers(i.getOffset())) toAssign.add(i);
		}
		interval.setIssues(toAssign);
	}

	// Handles an include inside an interval that ended with the interval closed. The first
	// interval covering the include is cut to end there. If an opening hit of this file lies after
	// the include in that interval, coverage resumes at the first such hit as a new interval
	// inserted right after it. Example: [100, -1) with opening hits at 100 and 300 and an include
	// at 200 becomes [100, 200) and [300, -1).
	private void splitInterval(int offsetOfInclude, List<TimescaleInterval> timescaleIntervals, List<SVTBIssues> issuesOfIncludePragma, ParserPath pp) {
		for (int i = 0; i < timescaleIntervals.size(); i++) {
			TimescaleInterval interval = timescaleIntervals.get(i);
			if (interval.covers(offsetOfInclude)) {
				if (issuesOfIncludePragma != null) {
					for (SVTBIssues issue: issuesOfIncludePragma) {
						if (interval.covers(issue.getOffset())) {
							if (offsetOfInclude < issue.getOffset()) {
								TimescaleInterval newInterval = new TimescaleInterval(issue.getOffset(), interval.getEnd(), pp, issue);
								assignIssuesToInterval(issuesOfIncludePragma, newInterval);
								timescaleIntervals.add(i + 1, newInterval);
								break;
							}
						}
					}
				}
				interval.setEnd(offsetOfInclude);
				assignIssuesToInterval(issuesOfIncludePragma, interval);
				break;
			}
		}
	}

	// Returns null when the offset is outside every interval, which the caller treats as outside
	// any interval.
	private TimescaleInterval findIntervalAt(int offsetOfInclude, List<TimescaleInterval> timescaleIntervals) {
		TimescaleInterval intervalAtInclude = null;
		for (TimescaleInterval interval: timescaleIntervals) { // find first interval that contains the include offset
			if (interval.covers(offsetOfInclude)) {
				intervalAtInclude = interval;
				break;
			}
		}
		return intervalAtInclude;
	}
	
	// Builds intervals from this file's kind 37 and kind 44 hits sorted by offset. Each interval
	// starts at an opening hit and ends at the next closing hit, and runs of one kind collapse.
	// Example: 37@10, 37@20, 44@30, 44@40, 37@50 gives [10, 30) listing hits 10 and 20, then [50,
	// -1).
	private List<TimescaleInterval> buildTimescaleIntervals(List<SVTBIssues> issuesOfIncludePragma, 
			List<SVTBIssues> issuesOfTimescalePragma, boolean insideInterval, SVTBIssues lastTimeScaleIssue, ParserPath lastTimeScalePath, 
			ParserPath pp) {
		List<TimescaleInterval> retVal = new ArrayList<>();
		if ((issuesOfIncludePragma == null || issuesOfIncludePragma.isEmpty()) && 
				(issuesOfTimescalePragma == null || issuesOfTimescalePragma.isEmpty()) ) {
			// A file with no hits lies wholly inside the carried interval, as one (-1, -1)
			// interval, or has no intervals at all.
			if (insideInterval) retVal.add(new TimescaleInterval(-1, -1, lastTimeScalePath, lastTimeScaleIssue));
			return retVal;
		}
		List<SVTBIssues> issues = new ArrayList<>();
		if (issuesOfIncludePragma != null) issues.addAll(issuesOfIncludePragma);
		if (issuesOfTimescalePragma != null) issues.addAll(issuesOfTimescalePragma);
		issues.sort(new Comparator<SVTBIssues>() {
			public int compareByOffset(SVTBIssues r1, SVTBIssues r2) {
				if (r1 == null || r2 == null) return 0;
				return Integer.compare(r1.getOffset(), r2.getOffset());
			}
			@Override
			public int compare(SVTBIssues o1, SVTBIssues o2) {
				return compareByOffset(o1,o2);
			}
		});
		SVTBIssues lastIssue = null;
		SVTBIssues penIssue = null;
		boolean seenTimeScaleEnd = false;
		List<SVTBIssues> issueBuffer = new ArrayList<>();
		for (SVTBIssues i: issues) {
			penIssue = i;
			if (i.getKind() == 37) issueBuffer.add(i);
			
			// While lastIssue is still null in a file that starts inside an interval, opening hits
			// are only buffered. The first closing hit ends the carried interval at start -1, and
			// the walk then goes on normally.
			if (lastIssue == null && insideInterval) {
				if (i.getKind() == 44) {
					retVal.add(new TimescaleInterval(-1, i.getOffset(), lastTimeScalePath, lastTimeScaleIssue));
					seenTimeScaleEnd = true;
				} else continue;
			}
			// Skipping without updating lastIssue keeps each interval starting at the first hit of
			// a run and ending at the first closing hit of a run.
			if (lastIssue != null && lastIssue.getKind() == i.getKind()) continue;
			if (lastIssue != null && lastIssue.getKind() == 37 && i.getKind() == 44 ) {
				TimescaleInterval temp = new TimescaleInterval(lastIssue.getOffset(), i.getOffset(), pp, lastIssue);
				temp.setIssues(new ArrayList<>(issueBuffer));
				retVal.add(temp);
			}
			// a new interval is closed
			if (i.getKind() == 44) issueBuffer.clear();
			lastIssue = i;
		}
		// A trailing opening hit leaves an interval open to the end of the file. It starts at the
		// final run's first hit, while its source is the very last hit.
		if (penIssue != null && penIssue.getKind() == 37) {
			if (lastIssue != null && lastIssue.getKind() == 37) {
				TimescaleInterval temp = new TimescaleInterval(lastIssue.getOffset(), -1, pp, penIssue);
				temp.setIssues(issueBuffer);
				retVal.add(temp);
			} else {
				TimescaleInterval temp = new TimescaleInterval(penIssue.getOffset(), -1, pp, penIssue); 
				temp.setIssues(issueBuffer);
				retVal.add(temp);
			}
		}
		// A file that starts inside an interval and has no closing hit stays inside it throughout.
		// Whatever was built above is replaced by one (-1, -1) interval that lists the buffered
		// opening hits.
		if (insideInterval && !seenTimeScaleEnd) {
			retVal.clear();
			TimescaleInterval temp = new TimescaleInterval(-1, -1, lastTimeScalePath, lastTimeScaleIssue);
			temp.setIssues(issueBuffer);
			retVal.add(temp);
		}
		return retVal;
	}
	
	// A span of file offsets, start inclusive and end exclusive, where hits count as timed by
	// `timescale. sourceIssue is the opening hit that began it, path is that hit's file, and
	// issues holds later opening hits inside it. A start of -1 marks an interval carried in from
	// before the file's first hit.
	private static class TimescaleInterval {
		int start;
		int end;
		SVTBIssues sourceIssue;
		ParserPath path;
		List<SVTBIssues> issues;
		
		public TimescaleInterval(int start, int end, ParserPath path, SVTBIssues sourceIssue) {
			this.start = start;
			this.end = end;
			this.path = path;
			this.sourceIssue = sourceIssue;
		}
		public int getStart() {
			return start;
		}
		public void setStart(int start) {
			this.start = start;
		}
		public int getEnd() {
			return end;
		}
		public void setEnd(int end) {
			this.end = end;
		}
		// an end of -1 means the interval is open until the end of the file
		public boolean covers(int offset) {
			// Example: [10, 30) covers 10 and 29 but not 30.
			if (start <= offset && (offset < end || end == -1)) return true;
			return false;
		}
		public SVTBIssues getSourceIssue() {
			return sourceIssue;
		}
		/**
		 * Returns the last listed hit below the offset, or sourceIssue if none. With the list in
		 * offset order, this is the nearest earlier opening hit. Example: hits 10 and 20 give 20
		 * at offset 25 and 10 at offset 15.
		 */
		public SVTBIssues getIssueAt(int offset) {
			if (issues == null || issues.isEmpty()) return sourceIssue;
			SVTBIssues ret = sourceIssue;
			for (SVTBIssues i: issues) {
				if (i.getOffset() < offset) ret = i;
			}
			return ret;
		}
		public void setSourceIssue(SVTBIssues sourceIssue) {
			this.sourceIssue = sourceIssue;
		}
		public ParserPath getPath() {
			return path;
		}
		public void setPath(ParserPath path) {
			this.path = path;
		}
		public List<SVTBIssues> getIssues() {
			return issues;
		}
		public void setIssues(List<SVTBIssues> issues) {
			this.issues = issues;
		}
		
	}

}
