/*
 * Applies a regex built from endLabelPattern to the text spanning each end keyword and its label,
 * and reports blocks whose text fails it. onElement checks the template and stores
 * compiledPattern. checkBlocks steps back from each end label to its end keyword among the
 * whitespace parser's tokens, then reads that span forward from pathBuffer. Paths waived in the
 * project are dropped by isPathSkipped.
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
 * @rule SVTB.27.20.1 
 * @title End label pattern
 * 
 * @summary
 * 	All end labels must follow the pattern specified in the <code>endLabelPattern</code> parameter.
 * 
 * <p>Check supports pre-waiving.</p>
 *
 */
@CheckID("SVTB.27.20.1")
@CheckName("SVTB.27.20.1")

@CheckVersion("20.1.36")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.BEGIN_END})
@CheckTitle("End label pattern")
@CheckDescription("All end labels must follow the pattern specified in the <endLabelPattern> parameter."
								+"\n\nCheck supports pre-waiving."
)
public class Check_SVTB_27_20_1 extends AbstractBeginEndLabelCheck implements IWhitespaceParserCheck {
	// In onElement, $keyword becomes end and $label becomes \w+; everything else is taken as regex
	// syntax.
	@CheckParameter(defaultValue = "", description="Define the pattern of the end label. The pattern must contain $keyword, ':'." +
			"\n$label or a specific naming pattern may be used for the label name." +
			"\nExamples:" +
			"\n$keyword : $label" +
			"\n$keyword\\s*:\\s*$label" +
			"\n$keyword\\s*:\\s*[A-Z0-9_]+", name = "endLabelPattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
	private String endLabelPattern;
	
	private static final String COLON = ":";
	private static final String KEYWORD_TOKEN = "$keyword";
	private static final String LABEL_TOKEN = "$label";
	
	// Assigned only on a successful compile in onElement.
	private Pattern compiledPattern;

	/**
	 * Rule constructor
	 * @param project
	 * @param category
	 */
	public Check_SVTB_27_20_1(final OVMProject project, final OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected boolean isPathSkipped(final ParserPath path) {
    // Waived paths are skipped as a whole before any block is examined.
    if (project.getProjectWaivers().isPathWaived(path, this)) {
      return true;
    }
		return false;
	}

	@Override
	protected boolean onElement() {
		// With the empty default the check is inactive, and no config error is raised.
		if (endLabelPattern.isEmpty()) {
			return false;
		} else {
			boolean containsLabel = false;
			// Each rejection returns false right after its config error, so at most one of the
			// three errors is raised per call.
			if (!endLabelPattern.contains(KEYWORD_TOKEN)) {
				addConfigError("Invalid value: " + endLabelPattern + " for 'endLabelPattern' parameter because it does not contain '" + KEYWORD_TOKEN + "'!", false);
				return false;
			} else if (endLabelPattern.contains(LABEL_TOKEN)) {
				containsLabel = true;
			}
			
			if (!endLabelPattern.contains(COLON)) {
				addConfigError("Invalid value: " + endLabelPattern + " for 'endLabelPattern' parameter because it does not contain '" + COLON + "'!", false);
				return false;
			}
			
			try {
				// For $keyword : $label the result is end : \w+, where the spaces stay literal and
				// must match the source exactly.
				String transformedRegex = endLabelPattern.replace(KEYWORD_TOKEN, "end");
				if (containsLabel) {
					transformedRegex = transformedRegex.replace(LABEL_TOKEN, "\\w+");
				}
				compiledPattern = Pattern.compile(transformedRegex);
			} catch (PatternSyntaxException e) {
				addConfigError("Invalid value: " + endLabelPattern + " for 'endLabelPattern' parameter because it is not a valid regex!", false);
				return false;
			}
			
			return true;
		}
	}

	@Override
	protected void checkBlocks(List<RfDefElement> blocks, final BufferedReader pathBuffer, ParserPath path)
			throws IOException {
		// Offset of the next character pathBuffer will return. It is shared across blocks, which
		// therefore have to be in file order.
		int currentOffset = 0;
		int prevVerticalOffset = -1;
		for (final RfDefElement block : blocks) {
			checkTimeout();

			int horizontalOffset = 0;
			
			// The start point is the end label's offset, and the search steps back from there to
			// the keyword.
			int offset = block.getEndLabelOffset();
			LiteralToken token = getWhitespaceParser().getTokenContaining(offset + 1, path);
			
			if (token == null) {
				continue;
			}
			
			// walk back to the "end" keyword, giving up after more than 3 code tokens
			while (token.getText() != null && (!token.getText().startsWith("end") || token.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE)) {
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
			
			// Blocks whose keyword is not found within three code tokens are skipped without a
			// hit.
			if (horizontalOffset > 3 || token == null || !token.getText().startsWith("end")) {
				continue;
			}
			
			int genericElementStart = token.getStartOffset();
			StringBuilder builder = new StringBuilder();
			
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
			
			// Example: with end at 200, the end label at 206 and the name lbl, characters 200 to
			// 208 are read, giving "end : lbl", which is then searched with find.
			if (!builder.toString().isEmpty()) {
				Matcher matcher = compiledPattern.matcher(builder.toString());
				if (!matcher.find()) {
					// Reported on the end keyword's line.
					addHit(path, token.getLine(), "End label '" + builder.toString() + "' does not match the specified pattern!", null);
				}
			}
			
		}
	}
	
}
