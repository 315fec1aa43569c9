/*
 * Reports SystemVerilog blocks whose end keyword has no end label, and can also report labels that
 * fail a configured pattern or do not repeat the block's name. runCheck can first scan
 * preprocessor regions token by token through reportTimeouts, which records end keywords found
 * there as EndBlockLabelInfoInactiveCode. It then walks the reflection model with
 * LocalEndLabelDefVisitor, which reports missing labels at once and records labelled blocks as
 * EndBlockLabelInfoActiveCode. Both kinds of record go into labelInfosByPath, keyed by file. A
 * final pass sorts each file's records by start offset and reads the file forward once to pull out
 * each label's text, and every hit carries autofix data.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_27_13;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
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
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfCheckerDef;
import ro.evvono.vlogdt.model.reflection.RfClassDef;
import ro.evvono.vlogdt.model.reflection.RfClockingBlockDef;
import ro.evvono.vlogdt.model.reflection.RfConfigurationDef;
import ro.evvono.vlogdt.model.reflection.RfCovergroupDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlockDef;
import ro.evvono.vlogdt.model.reflection.RfInterfaceDef;
import ro.evvono.vlogdt.model.reflection.RfModuleDef;
import ro.evvono.vlogdt.model.reflection.RfPackageDef;
import ro.evvono.vlogdt.model.reflection.RfPrimitiveDef;
import ro.evvono.vlogdt.model.reflection.RfProgramDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfPropertySequenceDef;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.parser.CodePreprocLineInfo;

@CheckVersion("16.1.29")
@CheckID("SVTB.27.13")
@CheckName("SVTB.27.13")
@CheckLabel(labels={RuleLabel.NAME,RuleLabel.STYLING,RuleLabel.BEGIN_END})
@CheckTitle("Specify end labels for blocks")
@CheckDescription("All blocks must have an end label.\n\n"+
"Examples:\n\n"+
"module mod1;\n"+
"endmodule : mod1 // allowed\n"+
"module mod2;\n"+
"endmodule // not allowed\n\n"+
"Check supports auto-correcting.\n"+
"Check supports pre-waiving.")
@CheckAutofix(value=Autofix_SVTB_27_13.class)
public class Check_SVTB_27_13 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	// One recorded end keyword with its label: startOffset and endOffset bound the text that
	// runCheck reads back from the file. Equality, hashing and ordering all use startOffset alone,
	// so two records at the same offset compare equal, and sorting by start lets the file be read
	// strictly forward.
	private static abstract class EndBlockLabelInfoAbstract implements Comparable {

		int startOffset;
		int endOffset;
		/**
		 * True when a non-code token such as a comment lies between the end keyword and its label;
		 * such labels get an unfixable autofix reason instead of a rewrite.
		 */
		boolean hasComments;
		
		public int compareByStart(EndBlockLabelInfoAbstract other){
			return Integer.compare(startOffset, other.startOffset);
		}
		
		/**
		 * Consistent with compareTo: only startOffset decides equality.
		 */
		@Override
		public boolean equals(Object other) {
			if(!(other instanceof EndBlockLabelInfoAbstract)){
				return  false;
			}
			else{
				if(startOffset == ((EndBlockLabelInfoAbstract)other).startOffset){
					return true;
				}
				else{
					return false;
				}
			}
		}
		
		@Override
		public int hashCode() {
			return Integer.hashCode(startOffset);
		}

		@Override
		public int compareTo(Object o) {
			
			return this.compareByStart((EndBlockLabelInfoAbstract) o);
		}		
	}
		
	// Alternatives for the end-keyword regex built by onElement; toBlockKind maps each back to a
	// block kind, with endgroup giving covergroup and endconfig giving config.
	private static final List<String> END_KEYWORDS = new ArrayList<String>(Arrays.asList("endchecker","endclass","endclocking","endconfig","endfunction","endgroup","endinterface","endmodule","endpackage","endprimitive","endprogram","endproperty","endsequence","endtask"));
	// Tokens that findBlockName steps over while looking for a block's name after its start
	// keyword, e.g. the automatic in a function header.
	private final static Set<String> MODIFIER_KEYWORDS = new HashSet<String>(Arrays.asList("final", "static", "automatic"));
	
	// Built by onElement only when checkInactiveCode is set, and used only by the inactive-code
	// scan.
	private Pattern endKeywordPattern;
	
	// The separator is also used to split the label text, so the part after the first ':' is taken
	// as the label name.
	private static final String LABEL_SEPARATOR = ":";
	// Both placeholders become \w+ when the pattern is compiled in runCheck.
	private static final String KEYWORD_PLACEHOLDER = "$keyword";
	private static final String LABEL_PLACEHOLDER = "$label";		
	
	// Names must match getElementKind's results; the inactive scan maps its config keyword to
	// configuration before looking it up here.
	@CheckParameter(name = "elementKind", type = CheckParameterType.CSL_STRING, defaultValue = "checker, class, clocking, configuration, function, covergroup, generate, interface, module, package, primitive, program, property, sequence, task", required = CheckParameterRequired.OPTIONAL, description = "Apply only for elements of type checker, class, clocking, configuration, function, covergroup, generate, interface, module, package, primitive, program, property, sequence, task. Comma separated list.")
	private HashSet<String> elementKinds;
	
	// Empty means no pattern check; when it is empty and checkEndLabelName is false, runCheck
	// stops after the visitor pass.
	@CheckParameter(name = "endLabelPattern", type = CheckParameterType.STRING, defaultValue = "", required = CheckParameterRequired.OPTIONAL, description = "Define the pattern of the end label. The pattern must contain "+KEYWORD_PLACEHOLDER+", '"+LABEL_SEPARATOR+"' and "+LABEL_PLACEHOLDER+".\nExamples:\n"+KEYWORD_PLACEHOLDER+" : "+LABEL_PLACEHOLDER+"\n"+KEYWORD_PLACEHOLDER+"\\s*:\\s*"+LABEL_PLACEHOLDER+"\n")
	private String endLabelPattern;
	
	@CheckParameter(name = "checkInactiveCode", type = CheckParameterType.BOOLEAN, defaultValue = "false", required=CheckParameterRequired.OPTIONAL, description = "When true, check end labels inside inactive code.")
	private boolean checkInactiveCode;
	
	// Compares the trimmed text after the first ':' with the model name, or with the name found by
	// findBlockName for inactive code.
	@CheckParameter(name = "checkEndLabelName", type = CheckParameterType.BOOLEAN, defaultValue = "false", required=CheckParameterRequired.OPTIONAL, description = "When true, check if the end label has the correct name.")
	private boolean checkEndLabelName;

	public Check_SVTB_27_13(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * map used to find all the endLabelInfos grouped by path
	 * */
	private Map<ParserPath, List<EndBlockLabelInfoAbstract>> labelInfosByPath = new HashMap<ParserPath, List<EndBlockLabelInfoAbstract>>();
	// Stays null when endLabelPattern is empty, in which case only the name comparison can flag a
	// label in the final pass.
	private Pattern endLabelRegex;

	/**
	 * function to check that between two tokens are only code tokens 
	 * @param token the first token
	 * @param endToken the last token
	 * @return true if only code tokens between token and end token, false otherwise
	 * */
	private boolean isOnlyCodeBetween(LiteralToken token, LiteralToken endToken, ParserPath path) {				

		LiteralToken currentToken = getWhitespaceParser().getNextToken(token, path);

		if(currentToken == null) {
			return true;
		}

		// The loop leaves at endToken itself, so endToken's own zone type is never tested.
		while(true) {
			if(currentToken == null ||
					currentToken.equals(endToken)) {
				break;
			}

			// if between them is another type of token besides code return false
			if(currentToken.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE) {
				return false;
			}

			currentToken = getWhitespaceParser().getNextToken(currentToken, path);
		}

		return true;
	}
	
	/**
	 * This class is a visitor used to find all the end labels
	 *
	 */
	private class LocalEndLabelDefVisitor implements IRfDefElementVisitor {

		@Override
		public boolean preVisit(RfDefElement element) throws Exception {
			
			return true;
		}

		/**
		 * Records every eligible block that has an end label, for the pattern pass, and reports
		 * blocks that lack one straight away.
		 */
		@Override
		public void visit(RfDefElement element) throws Exception {
			
			//ignore RfFileDef
			if(element instanceof RfFileDef) {
				return;
			}

			//ignore implicit
			if(element instanceof RfFieldDef && 
					((RfFieldDef)element).isImplicit() == true) {
				return;
			}

			// skip function prototypes
			if(element instanceof RfFunctionDef &&
					((RfFunctionDef)element).isPrototype()) {					
				return;
			}

			// skip elements with reparse info
			if(element.getReparseInfo() != null) {
				return;			    		
			}
			// stop here when the lint session is cancelled or out of time
			checkTimeout();

			ParserPath containingPath = element.getParserPath();

			// check that the containing file is not excluded
			if(isExcludedPath(containingPath)) {
				return;
			}

			// get the kind of the element
			String elementKind = getElementKind(element);
			// if element type is not recognized skip element
			if(elementKind == null) {
				return;
			}

			// check if element kind has been specified in the elementKind parameter
			if(!elementKinds.contains(elementKind)) {
				return;
			}

			// check for existence of endLabel
			if(!element.hasEndLabel()) {				
				// The autofix info carries the element with null label text, which marks that a
				// label has to be added rather than replaced.
				addHit(containingPath, element.getEndLine(), DVTStringUtil.capitalize(elementKind) + " '" + element.getNamedElement().getName() + "' does not have end label!", null, new VerissimoAutofixAdditionalInfo(element, null));
				return;
			}

			//set the end label info for every path
			List<EndBlockLabelInfoAbstract> pathEndLabelInfos = labelInfosByPath.get(containingPath);
			if(pathEndLabelInfos == null) { 
				pathEndLabelInfos = new ArrayList<EndBlockLabelInfoAbstract>();
				labelInfosByPath.put(containingPath, pathEndLabelInfos);
			}

			//get start and end offsets for end label
			LiteralToken elementEndOffsetToken = getWhitespaceParser().getTokenContaining(element.getEndOffset(), containingPath);
			LiteralToken elementEndLabelToken = getWhitespaceParser().getTokenContaining(element.getEndLabelOffset(), containingPath);

			//check if end token and label token exists and if not return
			if(elementEndOffsetToken == null || elementEndLabelToken == null) {
				return;
			}

			//check if there are non-code tokens (e.g. comments) between the end keyword and the end label
			boolean hasComments;

			// Same token, as in "endclass:c", means nothing can lie between keyword and label.
			if(elementEndOffsetToken.equals(elementEndLabelToken)){
				hasComments = false;
			}
			else if (isOnlyCodeBetween(elementEndOffsetToken, elementEndLabelToken, containingPath)) {
				hasComments = false;
			} 
			else {					
				hasComments = true;
			}

			// add info for autofixing
			EndBlockLabelInfoActiveCode activeCodeInfo = 
					new EndBlockLabelInfoActiveCode(element.getEndOffset(), elementEndLabelToken.getOffset() + elementEndLabelToken.getLength(), element, hasComments);
			pathEndLabelInfos.add(activeCodeInfo);	
		}

		@Override
		public void postVisit(RfDefElement element) throws Exception {
			//Nothing
		}

	}
	
	// Builds "(endchecker|endclass|...|endtask)(:.*)?": the trailing '|' left by the loop is
	// removed before the group is closed. Used with matches(), it accepts a whole token that is a
	// bare end keyword or a keyword with a glued label, such as "endmodule:m".
	private Pattern onElement() {
		StringBuilder endRegex = new StringBuilder("");
		endRegex.append("(");
		for(String kw: END_KEYWORDS) {
			endRegex.append(kw + "|");
		}
		endRegex.deleteCharAt(endRegex.length() - 1);
		endRegex.append(")(:.*)?");
		return Pattern.compile(endRegex.toString());
	}
	
	// Order matters: the inactive scan runs before the visitor and before endLabelPattern is
	// validated, so its missing-label hits are already added when a config error ends the run
	// early.
	@Override
	public void runCheck() {
		// visitor used to search end labels
		LocalEndLabelDefVisitor localVisitor = new LocalEndLabelDefVisitor();
		
		RfProject rfProject = project.getRfProject();
		if(rfProject == null){
			return;
		}

		// collect end labels in inactive code
		if(checkInactiveCode) {
			endKeywordPattern = onElement();
			reportTimeouts();
		}
		//check if endLabelParam has mandatory values
		if(!endLabelPattern.isEmpty()) {
			if(!endLabelPattern.contains(KEYWORD_PLACEHOLDER)) {
				addConfigError("Invalid value: " + endLabelPattern + " for 'endLabelPattern' parameter because it does not contain '" + KEYWORD_PLACEHOLDER + "'!", false);
				return;
			}
			if(!endLabelPattern.contains(LABEL_PLACEHOLDER)) {
				addConfigError("Invalid value: " + endLabelPattern + " for 'endLabelPattern' parameter because it does not contain '" + LABEL_PLACEHOLDER + "'!", false);
				return;
			}
			if(!endLabelPattern.contains(LABEL_SEPARATOR)) {
				addConfigError("Invalid value: " + endLabelPattern + " for 'endLabelPattern' parameter because it does not contain '" + LABEL_SEPARATOR + "'!", false);
				return;
			}	
			try {
				// "$keyword : $label" compiles to "\w+ : \w+". Because find is used later, the
				// regex may match anywhere inside the extracted label text rather than the whole
				// of it.
				endLabelRegex = Pattern.compile(
						endLabelPattern.replace(KEYWORD_PLACEHOLDER,"\\w+").
						replace(LABEL_PLACEHOLDER,"\\w+"));
			} catch(PatternSyntaxException e) {
				addConfigError("Invalid value: " + endLabelPattern + " for 'endLabelPattern' parameter because it is not a valid regex!", false);
				return;
			}
		}

		//run visitor
		try {
			// A failure while visiting is reported and logged, and the pattern pass still runs
			// over whatever records were collected.
			rfProject.accept(localVisitor);
		} catch (Exception e) {
			project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		}
		// Without a pattern and without a name comparison, the collected records are not needed
		// beyond the missing-label hits already reported.
		if(endLabelPattern.isEmpty() && !checkEndLabelName) {
			return;
		}
				
		try {					
			// iterate through files and check for endLabelLine with endLabelRegex
			for (Map.Entry<ParserPath, List<EndBlockLabelInfoAbstract>> endLabelInfosByPath : labelInfosByPath.entrySet()) {					
				ParserPath path = endLabelInfosByPath.getKey();					
				List<EndBlockLabelInfoAbstract> endLabelInfos = endLabelInfosByPath.getValue();					

				// Sorting by start offset mixes active and inactive records of one file into a
				// single forward sequence for the reader below.
				Collections.sort(endLabelInfos);
				if(endLabelInfos == null || endLabelInfos.isEmpty()) {
					continue;
				}
				// read the file and extract the text of each end label
				BufferedReader br = new BufferedReader(new FileReader(path.path));
				try{
					// row counts the characters consumed so far from the reader, so it is compared
					// directly with the records' offsets.
					int row = 0, caret = -1;	
					// iterate through endLabel Line infos
					for(EndBlockLabelInfoAbstract endLabelInfo : endLabelInfos) {
						// get end label offsets
						int elementEndOffset = endLabelInfo.startOffset, elementEndLabelOffset = endLabelInfo.endOffset;
						// skip characters up to the start offset
						for(; row < elementEndOffset; row++) {
							br.read();
						}
						StringBuilder sb = new StringBuilder();						
						while(row < elementEndLabelOffset) {
							int thisCharacter = br.read();
							row++;
							sb.append((char) thisCharacter);
						}
						// check that the label matches regex
						boolean doesNotMatch = false;
						Matcher endLabelMatcher = null;
						if(endLabelRegex != null) {
							endLabelMatcher = endLabelRegex.matcher(sb.toString());
						}
						if(endLabelMatcher != null) {
							if(!endLabelMatcher.find()) {
								doesNotMatch = true;
							}
						}
						
						// Text after the first separator, trimmed: "endmodule : m1" gives "m1".
						String elementName = sb.toString().split(LABEL_SEPARATOR)[1].trim();
						// getEndLabelName returns the model name for active records and the
						// scanned block name for inactive ones.
						if(checkEndLabelName && !elementName.equals(getEndLabelName(endLabelInfo))) {
							doesNotMatch = true;
						}
						
						if(!doesNotMatch) {
							continue;
						}
						
						VerissimoAutofixAdditionalInfo verissimoAutofixAdditionalInfo = null;
						
						// if end label does not match
						if(endLabelInfo instanceof EndBlockLabelInfoActiveCode) {
							String kind = getElementKind(((EndBlockLabelInfoActiveCode) endLabelInfo).element);
							// element type not identified => continue
							if(kind == null) {
								continue;
							}
							
							int fixLine = ((EndBlockLabelInfoActiveCode) endLabelInfo).element.getEndLine();
							elementName = ((EndBlockLabelInfoActiveCode) endLabelInfo).element.getNamedElement().getName();
							String elementKind = kind;
							// The current label text is passed along so that the autofix can
							// replace it; when comments lie inside the span, an unfixable reason
							// is attached instead.
							if(!endLabelInfo.hasComments) {								
								verissimoAutofixAdditionalInfo = new VerissimoAutofixAdditionalInfo(((EndBlockLabelInfoActiveCode) endLabelInfo).element, sb.toString());
							}
							if(endLabelInfo.hasComments) {
								verissimoAutofixAdditionalInfo = new VerissimoAutofixAdditionalInfo(new UnfixableAutofixInfo("end label contains comments"));
							}
							// add line hit									
							addHit(path, fixLine, "End label for "+ elementKind + " '" + elementName + "' does not match the specified pattern!", null, verissimoAutofixAdditionalInfo);
						}
						else if(endLabelInfo instanceof EndBlockLabelInfoInactiveCode) {

							String fixElementName = ((EndBlockLabelInfoInactiveCode)endLabelInfo).blockName;
							String elementKind = toBlockKind(getKeywordText(((EndBlockLabelInfoInactiveCode) endLabelInfo).token));
							int fixLine = ((EndBlockLabelInfoInactiveCode) endLabelInfo).endLine;
							
							if(!endLabelInfo.hasComments) {								
								// The offset handed to the autofix is the record's start, which is
								// the end keyword's offset.
								verissimoAutofixAdditionalInfo = new VerissimoAutofixAdditionalInfo(new InactiveCodeAutofixInfo(fixElementName, sb.toString(), elementEndOffset));
							}
							if(endLabelInfo.hasComments) {
								verissimoAutofixAdditionalInfo = new VerissimoAutofixAdditionalInfo(new UnfixableAutofixInfo("end label contains comments"));
							}							
							
							// add line hit								
							addHit(path, fixLine, "End label for "+ elementKind + " '" + fixElementName + "' does not match the specified pattern!", null, verissimoAutofixAdditionalInfo);	
						}
					}
				}finally {
					br.close();			
				}
			}
		} catch (Exception e) {
			project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		}
	}

	// Returns the name that the label is expected to repeat; the result is compared with a String
	// through equals.
	private Object getEndLabelName(EndBlockLabelInfoAbstract endLabelInfo) {
		
		return endLabelInfo instanceof EndBlockLabelInfoActiveCode ? 
				((EndBlockLabelInfoActiveCode) endLabelInfo).element.getNamedElement().getName() :
					((EndBlockLabelInfoInactiveCode)endLabelInfo).blockName;
	}

	// Record for a block found in the reflection model; element supplies the kind, the name and
	// the end line used for reporting.
	private static final class EndBlockLabelInfoActiveCode extends EndBlockLabelInfoAbstract {
		RfDefElement element;

		public EndBlockLabelInfoActiveCode(int startOffset, int endOffset, RfDefElement element, boolean hasComments) {
			super();
			this.startOffset = startOffset;
			this.endOffset = endOffset;
			this.element = element;
			this.hasComments = hasComments;
		}
	}

	// Record for an end keyword found by scanning tokens in preprocessor regions; token is the
	// keyword token, and blockName comes from findBlockName.
	private static final class EndBlockLabelInfoInactiveCode extends EndBlockLabelInfoAbstract {
		int endLine;
		LiteralToken token;
		String blockName;
				
		public EndBlockLabelInfoInactiveCode( int endLine, int startOffset, int endOffset, LiteralToken token, boolean hasComments, String blockName) {
			super();
			this.endLine = endLine;
			this.startOffset = startOffset;
			this.endOffset = endOffset;
			this.token =token;
			this.hasComments = hasComments;
			this.blockName = blockName;
		}
	}

	// Walks the file's preprocessing line numbers in ascending pairs, taking each range from
	// currentLine to nextLine with both ends included. Ranges whose start line has info type 0 are
	// skipped. In every other range, CODE tokens that fully match endKeywordPattern are resolved
	// to a block name; they then either get a missing-label hit or have their label span recorded.
	private void reportTimeouts() {

		for (ParserPath path : project.getAllFilesInOrder()) {
			CodePreprocFileInfo fileInfo;
			fileInfo = project.getRfProject().getPreprocessingTable().getCodePreprocFileInfos().get(path);
			if (fileInfo == null) {
				continue;
			}
			TreeSet<Integer> lines = fileInfo.getLines();
			if (lines == null) {
				continue;
			}
			Iterator<Integer> lineIter = lines.iterator();
			// search the end keywords located in inactive regions
			int nextLine = 0, currentLine = 0;
			// The first line number only seeds nextLine, so a file with fewer than two line
			// numbers is never scanned.
			if (lineIter.hasNext()) {
				nextLine = lineIter.next();
			}
			while (lineIter.hasNext()) {
				currentLine = nextLine;
				nextLine = lineIter.next();
				// skip regions whose start line has type 0
				if (fileInfo.getInfo(currentLine).getType() == 0) {
					continue;
				}
				// Once a CODE token ends with `define, later tokens are not treated as end
				// keywords until the macro text ends.
				boolean isDefineLine = false;
				// iterate all the tokens between currentLine and nextLine (both inclusive)
				for (int crtLine = currentLine; crtLine <= nextLine; crtLine++) {
					for (LiteralToken token : getWhitespaceParser().getTokensOnLine(path, crtLine)) {
						if (token.getZoneType() == SVTBWhitespaceParser.ZoneType.CODE && !isDefineLine) {
							if (token.getText().endsWith("`define")) {
								isDefineLine = true;
							}
							String tokenContent = token.getText();
							// The cheap startsWith test screens tokens before the regex runs.
							if (tokenContent.startsWith("end") && endKeywordPattern.matcher(tokenContent).matches()) {
								// apply only for element kinds given in the elementKind parameter
								String tokenBlockKind = toBlockKind(getKeywordText(token));
								// Block kinds are filtered through the elementKind parameter,
								// which spells config as configuration.
								if (!elementKinds.contains("config".equals(tokenBlockKind) ? "configuration" : tokenBlockKind)) {
									continue;
								}
									
								int startOffset = token.getOffset();
								int endOffset;
								boolean hasComments = false;
								// get the block name
								String blockName = findBlockName(token, path, fileInfo);									
								if (blockName == null) {													
									continue;
								}
								// The keyword token holds a colon. "endclass:" takes the following
								// code token as the label, while "endclass:c" already ends with
								// its label.
								if (tokenContent.contains(":")) {													
									if (tokenContent.trim().endsWith(":")) {
										LiteralToken nextToken = getWhitespaceParser().getNextCodeToken(token, path);
										LiteralToken tokenNext = getWhitespaceParser().getNextToken(token, path);
										// Differing next raw and next code tokens mean something
										// non-code, such as a comment, lies in between.
										if(!tokenNext.equals(nextToken)) {
											hasComments = true;
										}
										endOffset = nextToken.getOffset() + nextToken.getLength();
									} else {
										endOffset = token.getOffset() + token.getLength();
									}
								} else {													
									// No colon in the keyword token: the label must begin with the
									// next code token, as in ": m" or ":m".
									LiteralToken nextToken = getWhitespaceParser().getNextCodeToken(token, path);
									LiteralToken tokenNext = getWhitespaceParser().getNextToken(token, path);
									if(!tokenNext.equals(nextToken)) {
										hasComments = true;
									}
									
									if (nextToken.getText().startsWith(":")) {
										// there is an end label

										// if it is only ":", the label is the next code token
										if(nextToken.getText().trim().equals(":")) {
											// A bare ":" means the label is the code token after
											// it, and comments on either side of the colon set
											// hasComments.
											LiteralToken afterToken = getWhitespaceParser().getNextCodeToken(nextToken, path);
											LiteralToken afterToken2 = getWhitespaceParser().getNextToken(nextToken, path);
											if(!afterToken2.equals(afterToken)) {
												hasComments = true;
											}
											endOffset = afterToken.getOffset() + afterToken.getLength();
										} 
										else {											
											endOffset = nextToken.getOffset() + nextToken.getLength();
										}
										
									} else {
										// There is no end label. Add error for autofix.
										String newElementKind = DVTStringUtil.capitalize(tokenBlockKind);
										// No label at all: the autofix text is empty and its
										// offset is the end of the keyword token, which is where a
										// label would be inserted.
										addHit(path, crtLine, newElementKind + " '" + blockName + "' block in inactive code does not have end label!", null, new VerissimoAutofixAdditionalInfo(new InactiveCodeAutofixInfo(blockName,"",token.getOffset()+token.getLength())));
										continue;
									}
								}										

								// add an endBlockLabelInfo for the new block if nor present
								if(!labelInfosByPath.containsKey(path)) {
									labelInfosByPath.put(path, new LinkedList<EndBlockLabelInfoAbstract>());
								}										
								labelInfosByPath.get(path).add(new EndBlockLabelInfoInactiveCode(token.getLine(), startOffset, endOffset, token, hasComments, blockName));
							}
						}
						if (isDefineLine) {
							// check if this is the last line of the macro
							if (!token.isLastOnLine()) {
								continue;
							}
							isDefineLine = token.getText().endsWith("\\");
						}
					}
				}
			}
		}
	}

	// Cuts a glued label off the keyword: "endclass:c" gives "endclass"; text without a colon is
	// returned unchanged.
	private String getKeywordText(LiteralToken token) {
		String keywordText = token.getText();
		int endIdx = keywordText.indexOf(":");
		if(endIdx != -1) {
			keywordText = keywordText.substring(0, endIdx);
		}
		return keywordText;
		
	}
	
	// Cuts the name at the earliest of ';', '(' and '#': "foo#(T)" gives "foo" and "bar(a);" gives
	// "bar". The branches cover every combination of these characters being absent, and the final
	// line takes the minimum of all three.
	public static String stripSignatureSuffix(String name) {
		int firstSemicolon = name.indexOf(';');
		int openParen = name.indexOf('(');
		int pound = name.indexOf('#');
		
		if(firstSemicolon == -1 && openParen == -1 && pound == -1) {
			return name;
		}
		
		if(firstSemicolon == -1 && openParen == -1)
			return name.substring(0, pound);
		if(firstSemicolon == -1 && pound == -1)
			return name.substring(0, openParen);
		if(openParen == -1 && pound == -1)
			return name.substring(0, firstSemicolon);
		if(firstSemicolon == -1)
			return name.substring(0, Math.min(pound, openParen));
		if(pound == -1)
			return name.substring(0, Math.min(firstSemicolon, openParen));
		if(openParen == -1)
			return name.substring(0, Math.min(firstSemicolon, pound));
		return name.substring(0, Math.min(Math.min(firstSemicolon, openParen), pound));
	}

	// Drops the "end" prefix, so "endmodule" gives "module" and "endconfig" gives "config";
	// endgroup is the one keyword mapped differently.
	private String toBlockKind(String keyword) {		
		
		if("endgroup".equals(keyword)) {			
			return "covergroup";
		}
		
		return keyword.substring("end".length());
	}

	// Walks backward from the end keyword to the start keyword that pairs with it, then forward to
	// that block's name. dNest counts same-kind end keywords passed on the way back. For "module
	// a; module b; endmodule endmodule", the last endmodule raises dNest to 1 at the first
	// endmodule, "module b" brings it back to 0, and "module a" is chosen.
	private String findBlockName(LiteralToken token, ParserPath path, CodePreprocFileInfo fileInfo) {
		String keywordString = getKeywordText(token);
		String keywordStartString = toBlockKind(keywordString);
		
		/*while true search for last matching start */ 
		
		int dNest = 0;
		LiteralToken crttoken = getWhitespaceParser().getPreviousToken(token, path);

		while(true) {			
			if(crttoken == null) {				
				break;
			}
			CodePreprocLineInfo lineInfo = fileInfo.getInfo(crttoken.getLine());
			// Reaching a line whose info type is 0 abandons the search, so a block opened across
			// such a line yields no name.
			if(lineInfo != null && lineInfo.getType() == 0) {
				// the previous token is on a line of type 0, do not process it
				return null;
			}
			if(crttoken.getText().equals(keywordStartString) && crttoken.getZoneType() == SVTBWhitespaceParser.ZoneType.CODE){
				if(dNest == 0) {
					break;
				}
				dNest--;
			} 
			else if(getKeywordText(crttoken).equals(keywordString ) && crttoken.getZoneType() == SVTBWhitespaceParser.ZoneType.CODE) {
				dNest++;
			}					
			crttoken = getWhitespaceParser().getPreviousToken(crttoken, path);
		}
		
		if(crttoken == null) {
			// start elem not found for end_xx
			return null;
		}
		
		// Iterate next tokens till name is found.
		LiteralToken nextToken = getWhitespaceParser().getNextToken(crttoken, path);
		
		// For function blocks, the flag turns on parenthesis counting and skips tokens that have
		// neither '(' nor ';', such as return types. With tokens function, automatic, int, foo and
		// "(a);", automatic is skipped as a modifier, int and foo are skipped, and the search
		// stops at "(a);".
		int nest = 0;
		String elemName = "";
		boolean isTask = "function".equals(crttoken.getText());
		while(true){
			if(nextToken == null)
				break;
			elemName = nextToken.getText();
			// A '#' in a function header starts parameter parsing. If the token has no '(', the
			// next code token is appended to it, the parentheses are counted, and the text after
			// the closing ')' is kept as the candidate name.
			if(isTask && (elemName.contains("#") || nest != 0)) {
				if(!elemName.contains("(") && nest == 0){
					nextToken = getWhitespaceParser().getNextCodeToken(nextToken, path);
					if(nextToken != null){
						StringBuilder tempElemName = new StringBuilder();
						tempElemName.append(elemName);
						tempElemName.append(nextToken.getText());
						elemName = tempElemName.toString();
					} else {
						break;
					}
				}
				for(int index = 0;index < elemName.length(); index++){
					if(elemName.charAt(index) == '(')
						nest++;
					else if(elemName.charAt(index) == ')'){
						nest--;
						if(nest == 0){
							elemName = elemName.substring(index+1);
							break;
						}
					}
				}
			}
			if(nest == 0 && !MODIFIER_KEYWORDS.contains(elemName) && !(isTask && !elemName.contains("(") && !elemName.contains(";")))
				break;
			else{
				nextToken = getWhitespaceParser().getNextCodeToken(nextToken, path);
			}
		}
		
		if(nextToken == null) {
			// name not found
			return null;
		}
		// When the stopping token begins with '(' or ';', the name is the nearest preceding CODE
		// token: foo in the example above.
		if(elemName.startsWith("(") || elemName.startsWith(";")){
			// the name is the last code token before the parenthesis or semicolon
			nextToken = getWhitespaceParser().getPreviousToken(nextToken, path);
			while(nextToken != null && nextToken.getZoneType()!= SVTBWhitespaceParser.ZoneType.CODE){
				nextToken = getWhitespaceParser().getPreviousToken(nextToken, path);
			}
			if(nextToken != null)
				elemName = nextToken.getText();			
		}
		if(nextToken == null) {
			return null;
		}
		// Escaped identifiers are returned as they are after the last ':', without
		// stripSignatureSuffix, since their text may contain '(' or '#'.
		if(nextToken.getZoneType() == SVTBWhitespaceParser.ZoneType.ESCAPE_IDENTIFIER){
			return elemName.substring(elemName.lastIndexOf(':')+1);
		}
		// Keeping only the text after the last ':' drops a scope prefix: "cls::foo(" becomes
		// "foo(" and then "foo".
		return stripSignatureSuffix(elemName.substring(elemName.lastIndexOf(':')+1));
	}
	
	/**
	 * 
	 * @param element - the element of which type is identified 
	 * @return the type of the element
	 * 
	 * It checks if the element is of the following types: checker, class, clocking, configuration, function, covergroup, generate, interface, module, package, primitive, program, property, sequence, task.
	 * If none of the types are found, null is returned.
	 * 
	 */
	private String getElementKind(RfDefElement element) {
		
		if(element instanceof RfCheckerDef) {
			return "checker";
		}
		if(element instanceof RfClassDef) {
			return "class";
		}
		if(element instanceof RfClockingBlockDef) {
			return "clocking";
		}
		if(element instanceof RfConfigurationDef) {
			return "configuration";
		}
		// Function definitions are split by the named element: tasks are reported as task further
		// down, and let declarations yield null.
		if(element instanceof RfFunctionDef && 
				!(((RfFunction)element.getNamedElement()).isTask()) &&
				!(((RfFunction)element.getNamedElement()).isLet())) {
			return "function";
		}
		if(element instanceof RfCovergroupDef) {
			return "covergroup";
		}
		// Generate blocks count only when they have begin-end, since those are the ones that can
		// carry an end label.
		if(element instanceof RfGenerateBlockDef && //check if is a generate block with begin-end labels
					((RfGenerateBlock) ((RfGenerateBlockDef) element).getNamedElement()).hasBeginEnd()) {
			return "generate";
		}
		if(element instanceof RfInterfaceDef) {
			return "interface";
		}
		if(element instanceof RfModuleDef) {
			return "module";
		}
		if(element instanceof RfPackageDef) {
			return "package";
		}
		if(element instanceof RfPrimitiveDef) {
			return "primitive";
		}
		if(element instanceof RfProgramDef) {
			return "program";
		}
		// Property and sequence share one definition type and are told apart by the named element;
		// if it is neither, null is returned.
		if(element instanceof RfPropertySequenceDef && element.getNamedElement() instanceof RfPropertySequence){
			RfPropertySequence propertySequence = (RfPropertySequence)element.getNamedElement();
			if(propertySequence.isSequence()){
				return "sequence";
			}
			else if(propertySequence.isProperty()) {
				return "property";
			}
		}
		else if(element instanceof RfFunctionDef && ((RfFunction)element.getNamedElement()).isTask()){
			return "task";
		}
		
		return null;
	}

	// Files waived for this check in the project waivers are skipped by the visitor.
	private boolean isExcludedPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	// labelInfosByPath is otherwise only ever added to, so clearing it here keeps records from one
	// run out of the next.
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		
		labelInfosByPath.clear();
	}

	// Autofix data for inactive code, where no model element exists. text is the current label
	// span, or empty when the label is missing, and offset is where the fix applies: the keyword
	// start for a mismatched label, the keyword end for a missing one.
	public static final class InactiveCodeAutofixInfo {
		
		private String blockName;		
		private String text;		
		private Integer offset;
		
		public InactiveCodeAutofixInfo(String blockName, String text,Integer offset){
			this.blockName =blockName;
			this.text = text;			
			this.offset = offset;
		}
		
		public String getBlockName() {
			return blockName;
		}
		
		public String getText() {
			return text;
		}			
		
		public Integer getOffset() {
			return offset;
		}
	}

	// Attached in place of fix data when the label span contains comments, so the hit explains why
	// no automatic correction is offered.
	public static final class UnfixableAutofixInfo {
		String reason;

		public UnfixableAutofixInfo(String reason) {
			this.reason = reason;
		}

		public String getReason() {
			return reason;
		}
	}
}
