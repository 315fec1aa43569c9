/*
 * runCheck first resolves every name in skipBaseClasses to a class kept in loadedBaseClasses. It
 * then visits each non-XVM class with no ancestor among them and checks the local members of every
 * kind listed by onElement. For each member, the first of its one or two declarations is measured
 * from start to end line against getMaxImplementationLines, with empty or comment-only lines,
 * found through the whitespace parser, added to the allowance when the skip flags are set.
 * loadedBaseClasses is emptied only by unregisterCache.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Reports class members whose implementation inside the class body exceeds the allowed number of lines.
 */
public abstract class AbstractMemberExternImplementationCheck extends OVMComplianceCheck implements IWhitespaceParserCheck {

	@CheckParameter(name = "methodMaxNofLines", type = CheckParameterType.INTEGER, description = "Specifies the maximum number of lines that are allowed in a method defined inside the body of a class.", required = CheckParameterRequired.OPTIONAL, defaultValue = "1")
	protected Integer methodMaxNofLines;

	@CheckParameter(name = "constraintMaxNofLines", type = CheckParameterType.INTEGER, description = "Specifies the maximum number of lines that are allowed in a constraint defined inside the body of a class.", required = CheckParameterRequired.OPTIONAL, defaultValue = "0")
	protected Integer constraintMaxNofLines;

	/**
	 * Each name is resolved with getClass at the start of runCheck, and classes having an ancestor
	 * among the results are not checked.
	 */
	@CheckParameter(name = "skipBaseClasses", type = CheckParameterType.CSL_STRING, description = "Comma separated list to filter inheritance subtrees out of the <baseClass> inheritance tree.", required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	protected HashSet<String> skipBaseClasses;

	@CheckParameter(name = "skipCountingEmptyLines", type = CheckParameterType.BOOLEAN, description = "When true, empty lines will not get counted as implementation lines.", required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	protected boolean skipCountingEmptyLines;

	@CheckParameter(name = "skipCountingCommentLines", type = CheckParameterType.BOOLEAN, description = "When true, comment lines will not get counted as implementation lines.", required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	protected boolean skipCountingCommentLines;

	protected AbstractMemberExternImplementationCheck(OVMProject p, OVMComplianceCategory category) {
		super(p, category);
	}

	protected abstract Set<Class<? extends RfNamedElement>> onElement();

	/**
	 * Returns the maximum number of lines allowed for the given member implemented inside the class body
	 * 
	 * @param e
	 */
	protected abstract int getMaxImplementationLines(RfDefElement e);

	private Set<RfClass> loadedBaseClasses = new HashSet<>();

	@Override
	public void runCheck() {
		for (String baseClassName : skipBaseClasses) {
			// load each filter as a class
			RfClass baseClass = project.getRfProject().getClass(baseClassName, true);
			// One unresolved name reports a hit with no macro info and returns, so no class is
			// checked in that run.
			if (baseClass == null) {
				addMacroHit((VlogMacroInfo) null, "Base class '" + baseClassName + "' not found!");
				return;
			}
			this.loadedBaseClasses.add(baseClass);
		}

		for (RfNamedElement el : project.getAllNonXVMClasses()) {
			RfClass cls = (RfClass) el;
			if (cls == null)
				continue;

			if (isSkippedClass(cls))
				continue;

			for (Class<? extends RfNamedElement> element : onElement()) {
				List<? extends RfNamedElement> members = cls.getLocalMembers(element);
				if (members == null || members.isEmpty())
					continue;

				checkTimeout();
				checkMembersExternal(members);
			}
		}
	}

	private void checkMembersExternal(Collection<? extends RfNamedElement> members) {
		// Iterate through all class members
		for (RfNamedElement member : members) {
			if (member.isPredefined())
				continue;

			// only members with one or two declarations are checked
			List<RfDefElement> declarations = new ArrayList<>(member.getDeclarations());
			// A copy of the declarations; members with none or with more than two are skipped.
			if (declarations.isEmpty() || declarations.size() > 2)
				continue;

			// The first declaration is the one measured; when it is a prototype the member is
			// skipped.
			RfDefElement implementation = declarations.get(0);

			if (isPrototype2(implementation))
				// not interested in prototypes
				continue;

			String elementName = LintUtils.describeElementKind(member);
			// For example, a kind described as "function" becomes "Function" at the start of the
			// message.
			String cappedElementName = Character.toUpperCase(elementName.charAt(0)) + elementName.substring(1);
			int maxImplementationLines = getMaxImplementationLines(implementation);

			int countImplementationLines = countImplementationLines(implementation);

			boolean violation = (implementation.getEndLine() >= (implementation.getStartLine() + maxImplementationLines + countImplementationLines));

			if (violation) {
				// With max 1 the text reads "has more than 1 line and is not implemented external
				// to the class!"; with max 0 the line count part is left out.
				String hitMessage = cappedElementName + " '" + member.getName() + "' "
						+ ((maxImplementationLines > 0) ? ("has more than " + maxImplementationLines + " " + (maxImplementationLines == 1 ? "line" : "lines") + " and ") : "")
						+ "is not implemented external to the class!";
				addHit(implementation.getParserPath(), implementation.getStartLine(), hitMessage, implementation.getReparseInfo(),
						new VerissimoAutofixAdditionalInfo(member));
			}
		}
	}

	private int countImplementationLines(RfDefElement implementation) {
		int countImplementationLines = 0;

		// With both flags off no line is examined and 0 is returned; otherwise every line from
		// start to end inclusive is scanned in the declaring file.
		if (skipCountingCommentLines || skipCountingEmptyLines) {
			for (int line = implementation.getStartLine(); line <= implementation.getEndLine(); line++) {
				List<LiteralToken> tokens = this.getWhitespaceParser().getTokensOnLine(implementation.getDefFile().getParserPath(), line);
				// A line with no tokens is counted only under skipCountingEmptyLines and is never
				// treated as a comment line.
				if (tokens.isEmpty()) {
					if (skipCountingEmptyLines)
						countImplementationLines++;
					continue;
				}

				if (skipCountingCommentLines) {
					boolean allComments = true;
					for (LiteralToken lit : tokens) {
						// A line counts only when every token on it lies in a single-line or
						// multiline comment zone, so code followed by a trailing comment still
						// counts as code.
						if (lit.getZoneType() != SVTBWhitespaceParser.ZoneType.SINGLE_COMMENT && lit.getZoneType() != SVTBWhitespaceParser.ZoneType.MULTILINE_COMMENT) {
							allComments = false;
							break;
						}
					}
					if (allComments)
						countImplementationLines++;
				}
			}
		}

		return countImplementationLines;
	}

	protected boolean isSkippedClass(RfClass class1) {
		return LintUtils.hasAncestorIn(class1, this.loadedBaseClasses);
	}

	private boolean isPrototype2(RfDefElement implementation) {
		// Only function and constraint declarations can be prototypes here; any other declaration
		// kind is always measured.
		if (implementation instanceof RfFunctionDef)
			return ((RfFunctionDef) implementation).isPrototype();
		else if (implementation instanceof RfConstraintDef)
			return ((RfConstraintDef) implementation).isPrototype();

		return false;
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Emptied here because runCheck only adds to it.
		loadedBaseClasses.clear();
	}
}
