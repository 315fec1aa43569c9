/*
 * Scans source files one character at a time and reports tabs, CRLF line endings, trailing
 * whitespace, each line or block comment with its text, and files longer than a line limit.
 * collectIssues keeps a one-character lookbehind in lastRead and decides each step from the pair
 * lastRead and read, with flags recording whether a block or line comment is open. Every finding
 * goes through addIssueWithText, which groups issues by path. Config supplies the line limit and
 * the tab policy, and findWaiverText separately extracts waiver marker text from file content.
 */
package ro.evvono.vlogdt.linter.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

public class SVTBCharParser {
	
	private static final Pattern WAIVER_PATTERN = Pattern.compile("@DVT_LINTER_WAIVER");

	public static final int TAB_ISSUE = 25;
	
	public static final int LINE_ENDING_ISSUE = 27;
	
	public static final int TRAILING_WHITESPACE_ISSUE = 134;
	
	public static final int COMMENT_ISSUE = 136;
	
	public static final int MAX_LINES_ISSUE = 501;
	
	
	/**
	 * Has no setters, and each public constructor sets one field while the other keeps its default
	 * of 400 lines and tabs not allowed, so DEFAULT equals both new Config(400) and new
	 * Config(false).
	 */
	public static class Config {
		
		public static final Config DEFAULT = new Config();
		
		private int maxLength = 400;
		
		private boolean tabsAllowed;
		
		private Config() {
			
		}
		
		public Config(boolean tabsAllowed) {
			this.tabsAllowed = tabsAllowed;
		}
		
		public Config(int maxLength) {
			this.maxLength = maxLength;
		}
		
		
		public int getMaxLength() {
			return maxLength;
		}
		
		public boolean isTabsAllowed() {
			return tabsAllowed;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + maxLength;
			result = prime * result + (tabsAllowed ? 1231 : 1237);
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Config other = (Config) obj;
			if (maxLength != other.maxLength)
				return false;
			if (tabsAllowed != other.tabsAllowed)
				return false;
			return true;
		}
	}
	
	
	/**
	 * Waived paths are skipped, and checkTimeout is consulted once per file before it is read. An
	 * IOException while reading aborts the whole scan, and the map holds only paths with at least
	 * one recorded issue.
	 */
	public static Map<ParserPath, List<SVTBIssues>> collectIssues(OVMProject project, Set<ParserPath> allFiles, 
			Config conf, OVMComplianceCheck complianceCheck) throws IOException {
		
		RfProject rfProject = project.getRfProject();
		
		HashMap<ParserPath, List<SVTBIssues>> result = new HashMap<ParserPath, List<SVTBIssues>>();
		
		for(ParserPath path : allFiles) {
			if(project.getProjectWaivers().isPathWaived(path, complianceCheck)) {
				continue;
			}
			complianceCheck.checkTimeout();
			// i is nonzero inside a block comment, and lastLineWithConstruct is nonzero once a
			// line comment has started on the current line. lastConstruct means the next lastRead
			// is the second character of a construct and is not examined again, and j is the
			// offset of lastRead.
			int lineNumber = 1;
			int       lastConstruct = 0;
			int 	  lastLineWithConstruct = 0;
			int           i = 0;
			int 		  j = 0;
			int 	committedOffset = 0;
			int    committedLineNo = 0;
			int committedNoOfLines = 0;
			StringBuilder currentCommentBuffer = new StringBuilder();
			int lastBlockCommentStartLine = 1;
			
			char lastRead;
			try(BufferedReader reader = new BufferedReader(new FileReader(path.path))){
				lastRead = (char)reader.read();
                                
				boolean afterMultilineClose = false;
				
				int next;
				while((next = reader.read()) != -1) {
					char read = (char)next;

					if(afterMultilineClose) {
						if(lastRead == '/') {
							afterMultilineClose = false;
						}
					}
					
					boolean checkWs = Character.isWhitespace(lastRead) && lastRead != '\n' && lastRead != '\r' && (
							read == '\n' || read == '\r');
					
					if(checkWs) {
						addIssue(rfProject, result, path, lineNumber, j, TRAILING_WHITESPACE_ISSUE);
					}
					
					// the character after a two-character construct is skipped
					if(lastConstruct != 0) {
						lastConstruct = 0;
					}
					else
						if(lastRead == '\t' && (!conf.isTabsAllowed() || (lastLineWithConstruct == 0 && i == 0))) {
							// With tabs allowed, a tab is still reported outside comments; with
							// tabs disallowed every tab is reported.
							addIssue(rfProject, result, path, lineNumber, j, TAB_ISSUE);
						}
					
					
					else if(lastRead == '\n') {
						
						lineNumber++;
						lastLineWithConstruct = 0;
						
						// Outside a block comment, a non-empty buffer can only hold a line
						// comment, and it is reported on the line just finished, hence lineNumber
						// - 1.
						if(i == 0 && currentCommentBuffer.length() != 0) {
							addIssueWithText(rfProject, result, path, lineNumber - 1, j, COMMENT_ISSUE, currentCommentBuffer.toString());
							currentCommentBuffer = new StringBuilder();
						}
						
						lastBlockCommentStartLine = (i == 0) ? lineNumber : lastBlockCommentStartLine;
						
					} else if(lastRead == '\r') {
						
						// For CRLF the LF is the second character of a construct and is skipped on
						// the next step, so the pair adds one line, not two; a lone CR also ends a
						// line.
						if(read == '\n') {
							addIssue(rfProject, result, path, lineNumber, j, LINE_ENDING_ISSUE);
							lastConstruct = 1;
						}
						
						lineNumber++;
						lastLineWithConstruct = 0;
						
						if(i == 0 && currentCommentBuffer.length() != 0) {
							// As in the LF branch, lineNumber was just incremented, so the line
							// comment is reported on lineNumber - 1.
							addIssueWithText(rfProject, result, path, lineNumber - 1, j, COMMENT_ISSUE, currentCommentBuffer.toString());
							currentCommentBuffer = new StringBuilder();
						}
						
						lastBlockCommentStartLine = (i == 0) ? lineNumber : lastBlockCommentStartLine;
						
					} else if(lastRead == '/' && read == '/' && i == 0 && lastLineWithConstruct == 0) {
						
						// The first '/' is stored here and the second by the append below, since
						// the flag is now set; '//' inside a block comment or after an earlier
						// '//' on the line starts nothing.
						lastLineWithConstruct = 1;
						lastConstruct         = 1;
						currentCommentBuffer.append(lastRead);
						
					} else if(lastRead == '/' && read == '*' && lastLineWithConstruct == 0 && i == 0) {
						
						i = 1;
						lastConstruct = 1;
						lastBlockCommentStartLine = lineNumber;
						currentCommentBuffer.append(lastRead);
						
					} else if(lastRead == '*' && read == '/' && lastLineWithConstruct == 0 && i != 0) {
						
						// The '*' was appended when it was read, so only '/' is added here; i is
						// cleared before the append below, so that '/' is not added twice.
						afterMultilineClose = true;
						currentCommentBuffer.append(read);
						
						addIssueWithText(rfProject, result, path, lastBlockCommentStartLine, j, COMMENT_ISSUE, currentCommentBuffer.toString());
						currentCommentBuffer = new StringBuilder();
						
						i = 0;
						lastConstruct = 1;
					}
					
					if(i != 0 || lastLineWithConstruct != 0)
						currentCommentBuffer.append(read);
					
					lastRead = read;
					j++;
				}
			}
			
			// A comment still open at end of file, such as a final line comment without a line
			// break, is reported on the last line.
			if(currentCommentBuffer.length() != 0) {
				addIssueWithText(rfProject, result, path, lineNumber, j, COMMENT_ISSUE, currentCommentBuffer.toString());
				currentCommentBuffer = new StringBuilder();
			}
			
			// A final LF never becomes lastRead inside the loop, so a 400-line file ending in LF
			// counts 400 and passes the default limit, while 401 lines are reported.
			if(lineNumber > conf.getMaxLength()) {
				addIssue(rfProject, result, path, lineNumber, j, MAX_LINES_ISSUE);
			}
			
			// The last character never reaches the loop body as lastRead, so its tab and
			// trailing-whitespace checks run here.
			if(lastRead == '\t' && (!conf.isTabsAllowed() || (lastLineWithConstruct == 0 && i == 0))) {
				addIssue(rfProject, result, path, lineNumber, j, TAB_ISSUE);
			}
			
			if(Character.isWhitespace(lastRead) && lastRead != '\r' && lastRead != '\n') {
				addIssue(rfProject, result, path, lineNumber, j, TRAILING_WHITESPACE_ISSUE);
			}
		}	
		return result;
	}
	

	public static String findWaiverText(String fileContent, int commentLineNo) {		
		String waiverText = "";
		int         estimatedOffset = -1;
		try{
			Matcher matcher = WAIVER_PATTERN.matcher(fileContent);

			while(matcher.find()) {
				int position = matcher.start();

				if(position > commentLineNo) {
					return waiverText;
				}

				estimatedOffset = fileContent.indexOf("*/", position);
				if(estimatedOffset == -1)
					estimatedOffset = fileContent.length();

				waiverText = fileContent.substring(position, estimatedOffset); 
			}
		}catch( IllegalStateException exc ){
			DVTLogger.INSTANCE.logError(exc);
			return "";
		}
		
		return waiverText;
	}

	private static void addIssue(RfProject rfProject, HashMap<ParserPath, List<SVTBIssues>> result, 
			ParserPath currentPosition, int recordedLine, int committedOffset, int issueId) {
		addIssueWithText(rfProject, result, currentPosition, recordedLine, committedOffset, issueId, null);
	}

	/**
	 * Returns without recording when the project does not track issueId; otherwise the issue is
	 * appended to the path's list, which is created on first use.
	 */
	private static void addIssueWithText(RfProject rfProject, HashMap<ParserPath, List<SVTBIssues>> result, 
			ParserPath currentPosition, int recordedLine, int committedOffset, int issueId, String moreText) {
		if(!rfProject.lintIsTrackedP2LInfo(issueId)) {
			return;
		}
		
		List<SVTBIssues> existingElements = result.get(currentPosition);
		
		if(existingElements == null) {
			existingElements = new ArrayList<SVTBIssues>();
			result.put(currentPosition, existingElements);
		}
		
		existingElements.add(new SVTBIssues(issueId, recordedLine, committedOffset, 0, 0, moreText, null, null, null, null));
	}
}
