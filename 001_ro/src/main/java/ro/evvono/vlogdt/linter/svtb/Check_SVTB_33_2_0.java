package ro.evvono.vlogdt.linter.svtb;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import net.sourceforge.pmd.cpd.Mark;
import net.sourceforge.pmd.cpd.Match;
import net.sourceforge.pmd.cpd.TokenEntry;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LiteralToken;

@CheckVersion("15.1.12")
@CheckID("SVTB.33.2.0")
@CheckName("SVTB.33.2.0")
@CheckLabel(labels = {RuleLabel.DUPLICATE_CODE, RuleLabel.METHOD})
@CheckTitle("Duplicate code in functions")
@CheckDescription("This rule looks for code duplication only inside functions.\n"
		+ "Inappropriate code duplication may increase maintenance costs. Fixing a multiplicated mistake throughout the code or enhancing multiplicated code are problematic and error prone.\n"
		+ "Duplicate code may also indicate a sloppy design.\n\n"
		+ "Check supports pre-waiving."
)
@CheckParametersOverrides({
		@CheckParameterOverride(
				name = "showBoundaryDuplicateTokens",
				isVisible = false
		),
		@CheckParameterOverride(
				name = "showDuplicateTokens",
				isVisible = false
		)
})
@CheckReapplyDisable
public class Check_SVTB_33_2_0 extends AbstractCPDCheck {
	
	public Check_SVTB_33_2_0(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected List<LiteralToken> transformTokens(List<LiteralToken> tokens) {
		// Tokens are restricted to function and task bodies before duplicates are searched.
		return removeExternPrototypes(tokens);
	}
	
	/**
	 * Custom mechanism to override find-overlapping duplicates.
	 */
	@Override
	protected List<Match> filterMatches(List<Match> matches) {
		List<Match> resultList = new LinkedList<Match>();
		
		// Insertion order keeps the per-file ranges in the order the matches were accepted.
		LinkedHashMap<String, LinkedList<MatchProperties>> filesMatchData = new LinkedHashMap<String, LinkedList<MatchProperties>>();//linked = in the filesMatchData map, the first files from filesMatchData will have the property first
		
		for(Match m: matches) {
			if(m == null)
				continue;
			
			int matchLength = m.getTokenCount();
			
			//sort marks, by file name and by line number
			LinkedList<Mark> sortedMarks = new LinkedList<Mark>();
			
			Iterator<Mark> it = m.iterator();
			while(it.hasNext()) {
				Mark mark = it.next();
				checkTimeout();
				if(mark == null)
					continue;
				
				sortedMarks.add(mark);
			}
			
			// Marks with a null file name compare as equal to anything, so their position after
			// sorting is not defined by file or line.
			Collections.sort(sortedMarks, (m1,m2)->{
				if(m1.getFilename()!=null && m2.getFilename()!=null) {
					int compFiles = m1.getFilename().compareTo(m2.getFilename());
					if(compFiles != 0)
						return compFiles;
					if(m1.getBeginLine() > m2.getBeginLine())
						return 1;
					if(m1.getBeginLine() < m2.getBeginLine())
						return -1;
					return 0;
				}
				else return 0;
			});
			
			//looks into the first file; discards second duplicate match if it is in the same file and lines that overlap each other; keeps the type that appears first
			
			Mark firstMark = sortedMarks.getFirst();
			if(firstMark == null)
				continue;
			TokenEntry firstToken = firstMark.getToken();
			if(firstToken == null)
				continue;
			String fileName= firstMark.getFilename();
			if(fileName == null)
				continue;
			List<TokenEntry> currentFileTokens = tokenEntriesByFile.get(fileName);

			//find idx of the first token, so we know the index to the last token; necessary for the lines comparison
			int firstIdx = -1;
			// The match start is found by scanning the file's tokens for one equal to the first
			// token on the same begin line; firstIdx stays -1 if none matches.
			for(int i = 0; i < currentFileTokens.size(); i++) {
				checkTimeout();
				TokenEntry token = currentFileTokens.get(i);
				//use .equals
				if(token != null && token.equals(firstToken) && token.getBeginLine() == firstToken.getBeginLine()) {//find first token; use .equals()
					firstIdx = i;
					break;
				}
			}
			
			// Inclusive end index; for example firstIdx 10 with 5 tokens gives 14.
			int secondIdx = firstIdx + matchLength  - 1;
			
			//when looking for the same token in a the same file, it may return the wrong token; if the property.start is negative, then it don't find the token
			
			LinkedList<MatchProperties> propertiesList = filesMatchData.get(fileName);
			
			boolean matchFilteredOut = false;
			if( propertiesList != null ) {//the first time when lines will appear, we don't compare
				for(MatchProperties properties: propertiesList) {
					int propertyStart = properties.getStart();//start < end, as we compare lines
					int propertyEnd = properties.getEnd();//end > start
					
					// Only full containment filters a match: range 12..14 is dropped against a
					// kept range 10..20, while 8..14 partly overlaps and is kept.
					if(secondIdx <= propertyEnd && firstIdx >= propertyStart) {//if 2nd is smaller or equal from the second, and the 1st index is in the same boundaries => keep the first one
						matchFilteredOut = true;
						break;
					}
				}
			}
			
			if(!matchFilteredOut) {
				if(propertiesList == null)
					propertiesList = new LinkedList<MatchProperties>();
				// Every accepted match records its range, so later matches in the same file are
				// compared against it too.
				propertiesList.add(new MatchProperties(firstIdx,secondIdx));
				filesMatchData.put(fileName, propertiesList);
				resultList.add(m);
			}
		}
		
		return resultList;
	}

	/**
	 * Stores match properties, such as start and end of the match.
	 */
	static class MatchProperties {
		int start;
		int end;
		
		public MatchProperties(int start, int end) {
			this.start = start;
			this.end = end;
		}
		
		public int getStart() {
			return start;
		}
		
		public int getEnd() {
			return end;
		}
	}
}
