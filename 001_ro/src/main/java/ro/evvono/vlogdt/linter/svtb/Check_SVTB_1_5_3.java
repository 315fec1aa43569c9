/*
 * Reports '{' tokens that start a line, and '}' tokens followed by an 'else' on a later line,
 * inside constraint bodies. runCheck visits each non-predefined constraint that has a file and
 * groups constraints by path. Through LocalHidVisitor it also records the brace tokens that belong
 * to concatenation or assignment-pattern operators. processConstraints runs only after the whole
 * model is visited, so exemptions are complete before any token is judged. Both maps are cleared
 * at the end of runCheck and again in unregisterCache.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_5_3;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser.ZoneType;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("20.1.24")
@CheckID("SVTB.1.5.3")
@CheckName("SVTB.1.5.3")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.CONSTRAINT})
@CheckTitle("{ and } must be on the same line with their associated element")
@CheckDescription("This rule checks that { and } are on the same line with their associated element inside a constraint."
		+ "\n\nExamples:"
		+ "\nconstraint my_const { // allowed"
		+ "\n\tif (a == b) { // allowed"
		+ "\n  \tc = 2;"
		+ "\n\t} else {  // allowed"
		+ "\n\t\tc = 4;"
		+ "\n\t}  // allowed"
		+ "\n\n\tif (e == f)"
		+ "\n\t{ // not allowed"
		+ "\n  \tc = 2;"
		+ "\n\t} // not allowed"
		+ "\n\telse { // allowed"
		+ "\n\t\tc = 4;"
		+ "\n\t}  // allowed"
		+ "\n\n} // allowed"
		+ "\n"
		+ "\nCheck supports pre-waiving."
		+ "\nCheck supports auto-correcting.")
@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
@CheckAutofix(Autofix_SVTB_1_5_3.class)
public class Check_SVTB_1_5_3 extends AbstractFormattingDisabledCheck {

	// Brace tokens to ignore, per file; filled by LocalHidVisitor.markExempt and read in
	// processConstraints.
	Map<ParserPath, Set<LiteralToken>> exemptBraces = new HashMap<>();
	// Constraints collected per file during the model visit, in visit order.
	Map<ParserPath, List<RfConstraint>> constraintsByFile = new HashMap<>();

	public Check_SVTB_1_5_3(OVMProject ovmProject, OVMComplianceCategory ruleCategory) {
		super(ovmProject, ruleCategory);
	}

	@Override
	public void runCheck() {
		final LocalHidVisitor localHidVisitor = new LocalHidVisitor();
		project.getRfProject().accept(m -> {
			if (m.isPredefined()) {
				return true;
			}
			if (!(m instanceof RfConstraint)) {
				return true;
			}
			if (m.getFile() == null) {
				return true;
			}
			// The timeout is checked per constraint before the skip test, and again per file in
			// processConstraints.
			checkTimeout();
			final ParserPath parserPath = m.getFile().getParserPath();
			// Null or waived paths are skipped before any tokens are examined.
			if (isSkipped(parserPath)) {
				return true;
			}
			if(constraintsByFile.get(parserPath) == null) {
				constraintsByFile.put(parserPath, new ArrayList<>());
			}
			constraintsByFile.get(parserPath).add((RfConstraint) m);
			// The visitor keys exemptions by this path, so it must be set before each visit.
			localHidVisitor.setParserPath(parserPath);
			m.visitHidObject(project.getRfProject(), localHidVisitor);
			return true;
		});

		processConstraints();

		exemptBraces.clear();
		constraintsByFile.clear();
	}

	private void processConstraints() {
		
		for (Entry<ParserPath, List<RfConstraint>> entry : constraintsByFile.entrySet()) {
			final ParserPath parserPath = entry.getKey();
			final List<RfConstraint> value = entry.getValue();
			if(value == null || value.isEmpty()) {
				continue;
			}
			
			checkTimeout();
			// The walk below steps from a token to tokensByOffset.get(token.getIndex()); a file
			// without this map is skipped.
			final Map<Integer, LiteralToken> tokensByOffset = getWhitespaceParser().getTokensByOffset(parserPath);
			if (tokensByOffset == null) {
				continue;
			}
			// Files with no exempt braces use an empty set, so contains needs no null test.
			final Set<LiteralToken> exemptTokens = exemptBraces.get(parserPath) == null ? Collections.emptySet() : exemptBraces.get(parserPath);
			for (RfConstraint rfConstraint : value) {
				final LiteralToken startToken = getWhitespaceParser().getTokenContaining(rfConstraint.getStartOffset(), parserPath);
				final LiteralToken endToken = getWhitespaceParser().getTokenContaining(rfConstraint.getEndOffset(), parserPath);
				if (startToken == null || endToken == null) {
					continue;
				}
				LiteralToken previousCodeToken = null;
				// The walk stops at endToken without examining it, or at a null successor or an
				// index of -1, so the token at the constraint's end offset is never judged.
				for (LiteralToken token = startToken; hasNextToken(token, endToken); token = tokensByOffset.get(token.getIndex())) {
					if (token.getZone() == ZoneType.CODE) {
						// Example: 'if (e == f)' with '{' alone on the next line gives a
						// line-start brace and a hit on that line. The autofix receives the brace
						// and the last code token before it.
						if (token.getText().charAt(0) == '{' && token.isLineStart() && !exemptTokens.contains(token)) {
							addHit(parserPath, token.getLine(), "The '{' is not on the same line with what caused it!", null,
									new VerissimoAutofixAdditionalInfo(token, previousCodeToken));
						} else if (token.getText().charAt(token.getLength() - 1) == '}') {
							final LiteralToken next = tokensByOffset.get(token.getIndex());
							if (next != null && token.getLine() != next.getLine() && next.getText().startsWith("else") && !exemptTokens.contains(token)) {
								addHit(parserPath, token.getLine(), "The '}' is not on the same line with what caused it!", null,
										new VerissimoAutofixAdditionalInfo(next, token));
							}
						}
					}
					// Non-code tokens such as comments leave the remembered code token unchanged.
					previousCodeToken = selectCodeToken(previousCodeToken, token);
				}
			}
		}
	}

	private LiteralToken selectCodeToken(LiteralToken previousCodeToken, LiteralToken token) {
		if (token.getZone() == ZoneType.CODE) {
			return token;
		}
		return previousCodeToken;
	}

	private boolean hasNextToken(LiteralToken token, LiteralToken endToken) {
		if (token == null || token.equals(endToken) || token.getIndex() == -1) {
			return false;
		}
		return true;
	}

	// Collects the brace tokens of concatenation and assignment-pattern operators so that
	// processConstraints does not report them.
	private final class LocalHidVisitor implements IHidVisitor<IHidObject> {
		ParserPath path;

		@Override
		public void setParserPath(ParserPath path) {
			this.path = path;
		}

		@Override
		public boolean visit(IHidObject obj) {
			if (obj instanceof RfHidOperator) {
				final RfHidOperator operator = (RfHidOperator) obj;
				// At most one token per operator is exempted, tried in this order: the token at
				// the open boundary if it holds a brace, the token just before it if it holds '{',
				// then the token at the close boundary if it holds a brace.
				if (operator.isConcatOrAssignPatternOperator()) {
					final LiteralToken openBoundaryToken = getWhitespaceParser().getTokenContaining(operator.getOpenBoundary(), path);
					if (openBoundaryToken == null) {
						return true;
					}
					if (openBoundaryToken.getText().indexOf('{') != -1 || openBoundaryToken.getText().indexOf('}') != -1) {
						markExempt(openBoundaryToken);
						return true;
					}
					// check previous token
					LiteralToken previousToken = getWhitespaceParser().getPreviousToken(openBoundaryToken, path);
					if (previousToken.getText().indexOf('{') != -1) {
						// found a direct { before the concatenation pattern
						markExempt(previousToken);
						return true;
					}

					// check the token at the close boundary
					final LiteralToken closeBoundaryToken = getWhitespaceParser().getTokenContaining(operator.getCloseBoundary(), path);
					if (closeBoundaryToken == null) {
						return true;
					}
					if (closeBoundaryToken.getText().indexOf('{') != -1 || closeBoundaryToken.getText().indexOf('}') != -1) {
						markExempt(closeBoundaryToken);
						return true;
					}
				}
			}
			return true;
		}

		private void markExempt(final LiteralToken token) {
			if (exemptBraces.get(path) == null) {
				exemptBraces.put(path, new HashSet<LiteralToken>());
			}
			exemptBraces.get(path).add(token);
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}
	}

	// Null paths count as skipped, as do paths waived for this check.
	public boolean isSkipped(ParserPath parserPath) {
		if (parserPath == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(parserPath, this);
		
	}
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		exemptBraces.clear();
		constraintsByFile.clear();
	}
}
