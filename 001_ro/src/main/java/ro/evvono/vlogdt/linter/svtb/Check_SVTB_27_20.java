/*
 * Verifies that the source text running from each begin keyword to the end of its label matches a
 * regex built from beginLabelPattern. onElement validates the parameter and compiles
 * compiledPattern, which checkBlocks then uses. checkBlocks walks the given blocks in order, finds
 * each keyword through the whitespace parser's tokens and reads the matching characters forward
 * from a reader over the file. Files that the project waivers cover are dropped by isPathSkipped.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfDefElement;

/**
 * @rule SVTB.27.20 
 * @title Begin label pattern
 * 
 * @summary
 * 	All begin labels must follow the pattern specified in the <code>beginLabelPattern</code> parameter.
 * 
 * <p>Check supports pre-waiving.</p>
 *
 */
@CheckID("SVTB.27.20")
@CheckName("SVTB.27.20")

@CheckVersion("20.1.27")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.BEGIN_END})
@CheckTitle("Begin label pattern")
@CheckDescription("All begin labels must follow the pattern specified in the <beginLabelPattern> parameter."
								+"\n\nCheck supports pre-waiving."
)
public class Check_SVTB_27_20 extends AbstractBeginEndLabelCheck implements IWhitespaceParserCheck {
	// This is a template, not a plain regex: onElement swaps out $keyword and $label, and the rest
	// is compiled as it stands.
	@CheckParameter(defaultValue = "", description="Define the pattern of the begin label. The pattern must contain $keyword, ':'." +
			"\n$label or a specific naming pattern may be used for the label name." +
			"\nExamples:" +
			"\n$keyword : $label" +
			"\n$keyword\\s*:\\s*$label" +
			"\n$keyword\\s*:\\s*[A-Z0-9_]+", name = "beginLabelPattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
	private String beginLabelPattern;

	private static final String COLON = ":";
	private static final String KEYWORD_TOKEN = "$keyword";
	private static final String LABEL_TOKEN = "$label";
	
	// Assigned only when onElement succeeds; it is left unset for an empty or rejected pattern.
	private Pattern compiledPattern;

	/**
	 * Rule constructor
	 * @param project
	 * @param category
	 */
	public Check_SVTB_27_20(final OVMProject project, final OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected boolean isPathSkipped(final ParserPath path) {
    // A waiver on the whole path skips the file before its blocks are read, which is how
    // pre-waiving works here.
    if (project.getProjectWaivers().isPathWaived(path, this)) {
      return true;
    }
		return false;
	}

	@Override
	protected boolean onElement() {
		// An empty pattern turns the rule off: false is returned without any config error.
		if (beginLabelPattern.isEmpty()) {
			return false;
		} else {
			boolean containsLabel = false;
			if (!beginLabelPattern.contains(KEYWORD_TOKEN)) {
				addConfigError("Invalid value: " + beginLabelPattern + " for 'beginLabelPattern' parameter because it does not contain '" + KEYWORD_TOKEN + "'!", false);
				return false;
			} else if (beginLabelPattern.contains(LABEL_TOKEN)) {
				containsLabel = true;
			}
			
			// The colon test runs on the raw template, so a colon inside a character class or
			// after a backslash also passes it.
			if (!beginLabelPattern.contains(COLON)) {
				addConfigError("Invalid value: " + beginLabelPattern + " for 'beginLabelPattern' parameter because it does not contain '" + COLON + "'!", false);
				return false;
			}
			
			try {
				// String.replace substitutes literally; for example, $keyword\s*:\s*$label becomes
				// begin\s*:\s*\w+.
				String transformedRegex = beginLabelPattern.replace(KEYWORD_TOKEN, "begin");
				if (containsLabel) {
					transformedRegex = transformedRegex.replace(LABEL_TOKEN, "\\w+");
				}
				compiledPattern = Pattern.compile(transformedRegex);
			} catch (PatternSyntaxException e) {
				addConfigError("Invalid value: " + beginLabelPattern + " for 'beginLabelPattern' parameter because it is not a valid regex!", false);
				return false;
			}
			
			return true;
		}
	}

	@Override
	protected void checkBlocks(List<RfDefElement> blocks, final BufferedReader pathBuffer, ParserPath path)
			throws IOException {
		// Counts the characters consumed from pathBuffer so far. The reader only moves forward, so
		// blocks must arrive in ascending offset order for the text read to belong to the right
		// block.
		int currentOffset = 0;
		int prevVerticalOffset = -1;
		for (final RfDefElement block : blocks) {
			checkTimeout();

			int horizontalOffset = 0;
			
			int offset = block.getLabelStartOffset();
			LiteralToken token = getWhitespaceParser().getTokenContaining(offset + 1, path);
			
			if (token == null) {
				continue;
			}
			
			// walk back to the "begin" keyword, giving up after more than 3 code tokens
			while (token.getText() != null && (!token.getText().startsWith("begin") || token.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE)) {
				token = getWhitespaceParser().getPreviousToken(token, path);
				if (token == null) {
					break;
				} else if (token.getZoneType() == SVTBWhitespaceParser.ZoneType.CODE) {
					horizontalOffset++;
					if (horizontalOffset > 3) {
						break;
					}
				}
			}
			
			if (horizontalOffset > 3 || token == null || !token.getText().startsWith("begin")) {
				continue;
			}
			
			int genericElementStart = token.getStartOffset();
			StringBuilder builder = new StringBuilder();
			
			// Discards characters up to the keyword; nothing is discarded if an earlier block
			// already read past this point.
			while (currentOffset < genericElementStart) {
				pathBuffer.read();
				currentOffset++;
			}
			
			// read the text from the keyword up to the end of the label
			while (currentOffset < offset + block.getName().length()) {
				int currentChar = pathBuffer.read();
				currentOffset++;
				builder.append((char) currentChar);
			}
			
			// Example: with begin at 100, the label at 108 and the name lbl, characters 100 to 110
			// are read, giving "begin : lbl". find then accepts a match anywhere in that text
			// unless the template is anchored.
			if (!builder.toString().isEmpty()) {
				Matcher matcher = compiledPattern.matcher(builder.toString());
				if (!matcher.find()) {
					// The hit is placed on the keyword's line, not on the label's.
					addHit(path, token.getLine(), "Begin label '" + builder.toString() + "' does not match the specified pattern!", null);
				}
			}
			
		}
	}
}
