package ro.evvono.vlogdt.linter.svtb;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * Check that compares `timescale directives across all imported files and reports every directive
 * whose value differs from the most frequently used one.
 */
@CheckVersion("16.1.22")
@CheckID("SVTB.2.13")
@CheckName("SVTB.2.13")
@CheckLabel(labels = { RuleLabel.FILE, RuleLabel.DIRECTIVE, RuleLabel.TIMESCALE })
@CheckTitle("The same `timescale values must be used in every file")
@CheckDescription("All files must use the `timescale directive with the same values.\n\nImplementation Notes:\nThe linter checks that every file has at least one `timescale directive and that the values are identical across files.\nMost frequently used `timescale values will be considered reference values.")
public class Check_SVTB_2_13 extends OVMComplianceCheck {
	
	@CheckParameter(name = "mandatoryTimescale", type = CheckParameterType.BOOLEAN, description = "Specifies if all files must have a `timescale directive.", required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	private boolean pMandatoryTimescaleValue;

	public Check_SVTB_2_13(OVMProject linkagePoint, OVMComplianceCategory category) {
		super(linkagePoint, category);
	}
	
	@Override
	public void onProjectLoaded(RfProject rootUserElement) {
		//	Track `timescale directive info (issue kind 37)
		rootUserElement.lintTrackP2LInfo(37);
	}
	

	@Override
	public void runCheck() {
		//	Get imported files
		HashSet<ParserPath> files = project.getAllImportedFiles();
		if (files.isEmpty())
			return;
		
		//	Get a list of timescale directives for each file
		Map<ParserPath, List<SVTBIssues>> allIssues = project.getSVTBIssuesWithKind(37);
		
		// Key is the value with all whitespace removed; the array holds the use count at index 0
		// and the single-space-normalized text at index 1 used in messages.
		Map<String, Object[]> timescaleFrequency = new HashMap<>();
		
		//	Look how many times each distinct timescale value is used
		for (ParserPath file : files) {
			checkTimeout();
			
			//	Get list of `timescales from this file
			List<SVTBIssues> timescales = allIssues.get(file);
			if (timescales == null)
				continue;
			
			//	For every `timescale, compute its frequency
			for (SVTBIssues timescale : timescales) {
				String timescaleValue = timescale.getInfo(); 
				if (timescaleValue == null)
					continue;
				
				//	Remove whitespace, so that directives with different spacing will be treated as one
				timescaleValue = timescaleValue.replaceAll("\\s+", "");
				
				// The first spelling seen for a key becomes its display text, so "1ns / 1ps" and
				// "1ns/1ps" count together under one entry.
				Object[] values = timescaleFrequency.get(timescaleValue);
				if (values == null) {
					values = new Object[] { 0, timescale.getInfo().replaceAll("\\s+", " ") };
					timescaleFrequency.put(timescaleValue, values);
				}
				// Each directive counts once, so a file with two identical directives adds 2 to
				// that value.
				values[0] = (Integer)values[0] + 1;
			}
			
		}
		//	Look for the most used timescale value
		String[] mostFrequentTimescale = getMostFrequentTimescale(timescaleFrequency);
		
		// Second pass over the same files: the reference value must be known before any directive
		// can be judged.
		for (ParserPath file : files) {
			checkTimeout();
			List<SVTBIssues> timescales = allIssues.get(file);
			
			//	Create a hit for the files that don't have a timescale directive if the pMandatoryTimescaleValue attribute is set
			if (pMandatoryTimescaleValue && (timescales == null || timescales.isEmpty())) {
				// Line 1 is used because a file without directives has no directive line to point
				// at.
				addHit(file, 1, "File doesn't contain any `timescale directives!", null);
				continue;
			}
			
			//	If there is no timescale, but the pMandatoryTimescaleValue is not set, ignore the empty directive list
			if (timescales == null || timescales.isEmpty())
				continue;
			
			//	Compare each timescale with the most frequently used
			for (SVTBIssues timescale : timescales) {
				String timescaleValue = timescale.getInfo();
				if (timescaleValue == null)
					continue;
				
				// When no file has any directive the map is empty and the reference is null, so no
				// directive ever matches; that case cannot occur here since any directive reaching
				// this line was counted.
				if (timescaleValue.replaceAll("\\s+", "").equals(mostFrequentTimescale[0]))
					continue;
				
				//	Create hit for this timescale
				addHit(file, timescale.getLine(), timescaleValue.replaceAll("\\s+", " ") + " is differrent than the most frequently used " + mostFrequentTimescale[1] + "!", timescale.getReparseInfo());
			}
		}
	}
	
	/**
	*	Look in the given map for the most frequently used timescale
	*	
	*	@return a String[] with: index 0 - reference value without whitespace; index 1 - its whitespace-normalized version
	*/
	private String[] getMostFrequentTimescale(Map<String, Object[]> map) {
		// Ties keep the entry met first in HashMap order, so with equal counts the chosen
		// reference is not tied to file order.
		int maxOccurence = Integer.MIN_VALUE;
		String[] result = new String[2];
		
		for (Map.Entry<String, Object[]> entry : map.entrySet()) {
			int value = (Integer)entry.getValue()[0];
			if (value > maxOccurence) {
				maxOccurence = value;
				result[0] = entry.getKey();
				result[1] = (String)entry.getValue()[1];
			}	
		}
		
		return result;
	}
}
