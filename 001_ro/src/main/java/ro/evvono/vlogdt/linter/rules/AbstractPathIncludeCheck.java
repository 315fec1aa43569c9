/*
 * Finds the include directives in every file that includes another file and hands each quoted file
 * name, with the offset of the token holding it, to the subclass through handleInclude. onElement
 * walks the include tree from the top file instance and collects, for each including file, the
 * lines its children were included from. runCheck then skips waived paths, reads the tokens of
 * each of those lines through the whitespace parser, and picks out the include target.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.parser.VlogFileInstance;

/**
 * <p>
 * Abstract base-class for checks on include statements.
 * </p>
 * 
 *
 */
public abstract class AbstractPathIncludeCheck extends OVMComplianceCheck implements IWhitespaceParserCheck {

	private final static String INCLUDE_DIRECTIVE = "`include";

	protected AbstractPathIncludeCheck(final OVMProject proj, final OVMComplianceCategory categ) {
		super(proj, categ);
	}

	@Override
	public void runCheck() {

		if (project.getRfProject() == null)
			return;

		// Maps each including file to the lines of its includes; it is empty when there is no top
		// instance or nothing includes another file.
		Map<ParserPath, Set<Integer>> checkedResources = onElement();

		if (checkedResources.isEmpty())
			return;

		for (final Map.Entry<ParserPath, Set<Integer>> zoneEntry : checkedResources.entrySet()) {
			final ParserPath f = zoneEntry.getKey();
			final Set<Integer> offsets = zoneEntry.getValue();

			if (isExcluded(f))
				continue;

			checkTimeout();

			for (final int offset : offsets) {
				final List<LiteralToken> tokens = getWhitespaceParser().getTokensOnLine(f, offset);

				boolean foundInclude = false;
				// Only the first code or string token on a line is taken as the include candidate,
				// because foundInclude then ends the scan.
				for (int index = 0; (index < tokens.size()) && !foundInclude; index++) {
					LiteralToken candidateInclude = tokens.get(index);

					if (isCodeOrString(candidateInclude)) {

						final String includeToken = candidateInclude.getText();

						LiteralToken nextToken = getWhitespaceParser().getNextToken(candidateInclude, f);
						foundInclude = true;

						LiteralToken tkIncludePath;
						String includedFile;

						// For a separate directive token, tokens that are neither code nor string
						// are skipped to reach the path. For example, on a line `include "a.svh"
						// the path token is "a.svh".
						if (INCLUDE_DIRECTIVE.equals(includeToken)) {
							while ((nextToken != null) && !isCodeOrString(nextToken)) {
								candidateInclude = nextToken;
								nextToken = getWhitespaceParser().getNextToken(candidateInclude, f);
							}
							// With no path token after the directive, the line is dropped;
							// foundInclude is already true, so the token loop ends.
							if (nextToken == null)
								continue;
							tkIncludePath = nextToken;
							includedFile = tkIncludePath.getText();
						} else {
							tkIncludePath = candidateInclude;
							if (includeToken
									.startsWith(INCLUDE_DIRECTIVE))
								includedFile = includeToken
										.substring(INCLUDE_DIRECTIVE.length());
							else
								includedFile = includeToken;
						}

						if (isQuoted(includedFile))
							handleInclude(includedFile, f, tkIncludePath.getOffset());
					}
				}
			}
		}
	}

	/**
	 * <p>
	 * Method invoked for the actual include files.
	 * </p>
	 * 
	 * @param includedFile
	 *                              the quoted file name
	 * @param f
	 *                              the parser path
	 * @param offset
	 *                              the "line location"
	 */
	protected abstract void handleInclude(String includedFile, ParserPath f, int offset);

	/**
	 * A name counts as quoted when its first and last characters are a matching pair of angle
	 * brackets or of double quotes.
	 */
	private boolean isQuoted(final String name) {
		final char start = name.charAt(0);
		final char end = name.charAt(name.length() - 1);
		if (((start == '<') && (end == '>')) || ((start == '\"') && (end == '\"')))
			return true;

		return false;
	}

	private boolean isCodeOrString(final LiteralToken token) {
		return (token.getZone() == SVTBWhitespaceParser.ZoneType.CODE)
				|| (token.getZone() == SVTBWhitespaceParser.ZoneType.STRING);
	}

	private boolean isExcluded(final ParserPath path) {
		if (path == null)
			return true;

		return project.getProjectWaivers().isPathWaived(path, this);
	}

	// ------------------------------------------------------------------------------------------
	/**
	 * <p>
	 * Get the files to be checked, corresponding to all file instances included
	 * from the top file instance
	 * </p>
	 * 
	 * @return the resource names indexed by path, together with the "included
	 *         locations" in each file
	 */
	private Map<ParserPath, Set<Integer>> onElement() {

		Map<ParserPath, Set<Integer>> names = new HashMap<>();

		final VlogFileInstance root = project.getRfProject().getPreprocessingTable().getTopFileInstance();
		if (root == null)
			return names;

		// This list doubles as a breadth-first queue, since the loop bound is re-read as children
		// are appended while it runs.
		List<VlogFileInstance> instances = new ArrayList<>();
		instances.addAll(root.getIncludedInstances());

		for (int index = 0; index < instances.size(); index++) {
			VlogFileInstance fileInstance = instances.get(index);

			final String instanceName = fileInstance.getShortFileName();
			final List<VlogFileInstance> childInstances = fileInstance.getIncludedInstances();

			if (instanceName.startsWith("__vlog__") && instanceName.endsWith(".libfile")) {
				instances.addAll(childInstances);
			}

			final ParserPath f = fileInstance.getParserPath();

			instances.addAll(childInstances);

			if (!childInstances.isEmpty()) {

				Set<Integer> indexesOfInclude = names.get(f);

				if (indexesOfInclude == null) {

					indexesOfInclude = new HashSet<>();
					names.put(f, indexesOfInclude);
				}

				// Records the line in f where each child was included; the set removes duplicates
				// when several includes share a line.
				for (final VlogFileInstance instance : childInstances)
					indexesOfInclude.add(instance.getIncludingScope().getIncludingLine());
			}
		}

		return names;
	}
}
