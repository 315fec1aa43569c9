/*
 * Finds identifiers in a module's syntax tree that clash with reserved words or break naming
 * conventions, and publishes them as problems. reportProblems walks the module AST with a
 * NameCheckerWalker, hands the collected ASTIdentifierMap to collectCollisions, then clears the
 * module's old problems and adds one problem per collision. Reserved words and conventions are
 * loaded lazily and cached until reset is called. The two collision lists are instance state
 * filled by collectCollisions and emptied at the end of reportProblems, so a single instance is
 * not meant to run two reports at once.
 */
package ro.evvono.edt.base.ui.namechecker;

import antlr.ASTFactory;
import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.model.problems.EProblemKinds;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.namechecker.Collision;
import ro.evvono.dvt.ui.namechecker.Convention;
import ro.evvono.dvt.ui.namechecker.ConventionStoreUtil;
import ro.evvono.dvt.ui.namechecker.Identifier;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.ui.preferences.PrefConst;
import ro.evvono.etools.eparser.EAST;

public abstract class AbstractNameCheckerWarningsManager {

	private final static String MACRO_KIND = "MACRO";
	private final static String POSITIVE_MODE = "positive";
	private final static String ANY_KIND = "ANY";
	/**
	 * Matches whole-word identifier tokens, so a compound key yields each word separately for the
	 * reserved-word check.
	 */
	private final static Pattern IDENTIFIER_PATTERN = Pattern.compile("\\b[a-zA-Z_][a-zA-Z0-9_]*\\b");
	/**
	 * Matches an angle-bracketed macro placeholder with an optional prefix ending in a quote, such
	 * as "<exp>" or "<x'exp>".
	 */
	private final static Pattern MACRO_PART_PATTERN = Pattern.compile("<(([a-zA-Z]+[0-9]*')?[a-zA-Z]+)>");

	private IEPluginConfig pluginConfig;

	/**
	 * Cached by collectCollisions on first use and cleared by reset.
	 */
	private String[] reservedWords;

	private List<Collision> conventionCollisions = new ArrayList<Collision>();

	private List<Collision> keywordCollisions = new ArrayList<Collision>();

	/**
	 * Null until first loaded; an empty list after a failed load, which then stays cached until
	 * reset.
	 */
	private List<Convention> conventions;

	/**
	 * Computed once in the constructor, so later changes to the plug-in's mode are seen only by a
	 * new instance.
	 */
	boolean slnLikeMode;

	protected AbstractNameCheckerWarningsManager(IEPluginConfig pluginConfig) {
		this.pluginConfig = pluginConfig;
		this.slnLikeMode = DVTUtilsCommon.INSTANCE.isInSlnLikeMode(pluginConfig);

	}

	/**
	 * Identifiers collisions detection and storage of them in collisions list
	 * @param identifiers
	 * @param project
	 */
	@SuppressWarnings("unchecked")
	private void collectCollisions(ASTIdentifierMap identifiers, IProject project) {

		// The caches are filled before the null check on identifiers, so even a call with no
		// identifiers warms them.
		if (reservedWords == null)
			reservedWords = PrefConst.getAllTokens(pluginConfig.getPlugin(), slnLikeMode);
		if (conventions == null) {
			conventions = new ArrayList<Convention>();
			try {
				ConventionStoreUtil.reloadConventions(conventions, project);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		if (identifiers == null)
			return;

		for (Entry<String, Map<String, Collection<Identifier>>> byTypeElem : identifiers.getEntries()) {
			boolean isMacro = false;
			// Any category whose name starts with MACRO has its placeholders stripped before
			// tokenizing.
			if (byTypeElem.getKey().startsWith(MACRO_KIND)) {
				isMacro = true;
			}

			for (Entry<String, Collection<Identifier>> byIdentElem : byTypeElem.getValue().entrySet()) {
				int i;

				Collection<Identifier> idList = byIdentElem.getValue();
				// we can use getText for the rhs identifier because they should be the same
				String indentifier = byIdentElem.getKey();

				// remove all macro instantiations -> N<name>
				if (isMacro)
					indentifier = this.replaceAllMatches(MACRO_PART_PATTERN, indentifier, "");

				Matcher matcher = IDENTIFIER_PATTERN.matcher(indentifier);
				while (matcher.find()) {
					int resLength = reservedWords == null ? 0 : reservedWords.length;
					String thisToken = matcher.group();

					// if text equals a reserved word -> collision
					i = 0;
					// The scan stops at the first match, so each identifier gets at most one
					// keyword collision per token.
					while (reservedWords != null && i < resLength) {
						if (reservedWords[i].equals(thisToken)) {
							for (Identifier id : idList) {
								Collision collision = new Collision(0, thisToken, id, null);
								keywordCollisions.add(collision);
							}
							break;
						}
						i++;
					}
					int convLength = conventions.size();
					i = 0;
					while (i < convLength) {
						Convention convention = conventions.get(i);
						i++;
						// A convention is used only if the subclass accepts it and it is neither
						// ignored nor disabled.
						if (!isApplicable(convention))
							continue;

						if (convention.isIgnored())
							continue;

						if (!convention.isEnabled())
							continue;

						// The convention applies when its kind equals this category or is ANY.
						if (convention.getKind().equals(byTypeElem.getKey()) || convention.getKind().equals(ANY_KIND)) {
							// The pattern is tested against the original key, including any macro
							// placeholders, and must match the whole text.
							Matcher m = convention.getPattern().matcher(byIdentElem.getKey());
							// In positive mode a name that fails to match is a collision; in any
							// other mode a name that does match is a collision.
							if ((!m.matches() && convention.getMatch().equalsIgnoreCase(POSITIVE_MODE))
									|| (m.matches() && !convention.getMatch().equalsIgnoreCase(POSITIVE_MODE))) {
								for (Identifier id : idList) {
									thisToken = id.getName();
									Collision collision = new Collision(1, thisToken, id,
											convention);
									conventionCollisions.add(collision);
								}
							}
						}
					}
				}

			}
		}
	}

	/**
	 * Lets each subclass decide which conventions apply to its language or mode.
	 */
	public abstract boolean isApplicable(Convention c);

	/**
	 * Unlike String.replaceAll, takes a precompiled Pattern, so the regex is not recompiled for
	 * each key.
	 */
	private String replaceAllMatches(Pattern pattern, String input, String replacement) {
		StringBuffer buff = new StringBuffer();
		Matcher m = pattern.matcher(input);
		while (m.find())
			m.appendReplacement(buff, replacement);
		m.appendTail(buff);
		return buff.toString();
	}

	/**
	 * Generate a readable description for the collision.
	 * @param collision
	 * @return
	 */
	private String describeCollision(Collision collision) {
		int sev = collision.getType();
		// With category "STRUCT_FIELD" and name "len" this builds "The 'len' struct field name";
		// macro categories end in " part" instead.
		String identifier = DVTStringUtil.concat("The '", collision.getName(), "' ",
				collision.getCategory().toLowerCase().replace('_', ' '),
				collision.getCategory().startsWith(MACRO_KIND) ? " part" : " name");

		// Type 0 is a keyword clash and 2 a keyphrase clash, with the prefix chosen by mode; any
		// other type, such as the 1 used for conventions, uses the convention's severity as
		// prefix.
		if (sev == 0 && !slnLikeMode) {
			return DVTStringUtil.concat(new Object[] {
					"IEEE1647 KEYWORD: ",
					identifier,
					" is reserved by the standard as keyword."
			});
		} else if (sev == 2 && !slnLikeMode) {
			return DVTStringUtil.concat(new Object[] {
					"IEEE1647 KEYPHRASE: ",
					identifier,
					" is part of a reserved keyphrase."
			});
		} else if (sev == 0 && slnLikeMode) {
			return DVTStringUtil.concat(new Object[] {
					"SLN KEYWORD: ",
					identifier,
					" is reserved by the standard as keyword."
			});
		} else if (sev == 2 && slnLikeMode) {
			return DVTStringUtil.concat(new Object[] {
					"SLN KEYPHRASE: ",
					identifier,
					" is part of a reserved keyphrase."
			});
		} else {
			return DVTStringUtil.concat(new Object[] {
					collision.getSeverity().toUpperCase(),
					": ",
					identifier,
					" does not satisfy the naming convention."
			});
		}
	}

	/**
	 * Checks the identifiers of the module and reports the collisions as problems
	 */
	public void reportProblems(int eventType, EModuleInfo moduleInfo, IProject project) {
		// Each guard returns before old problems are cleared, so a skipped module keeps the
		// problems it already had.
		if (moduleInfo == null || project == null)
			return;

		if (moduleInfo.getLanguageKind() != pluginConfig.getLanguageKind())
			return;

		if ((BuildConfigManager.isFlagCd(project)))
			return;

		AST ast = moduleInfo.getModuleAST();
		if (ast == null)
			return;

		// check if the plug-in is enabled on this project
		if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, pluginConfig.getConfigName()))
			return;

		NameCheckerWalker walker = new NameCheckerWalker();
		ASTFactory astfactory = walker.getASTFactory();
		// The walker's factory must build EAST nodes before walking.
		astfactory.setASTNodeClass(EAST.class);
		try {
			walker.walkRoot(ast);
			// When the walker is still checking, nothing is reported and existing problems are
			// left in place.
			if (walker.checking)
				return;

			collectCollisions(walker.getIdentifierMap(), project);

		} catch (Exception e1) {
			DVTLogger.INSTANCE.logError(e1);
		}

		ParserPath parserPath = moduleInfo.getParserPath();
		DVTProblemCategory problemCategory = EProblemCategories.eNameCheckingCategory;
		// SLN mode selects the SLN category and problem kinds; otherwise the E kinds are used.
		if (DVTUtilsCommon.INSTANCE.isInSLNMode(pluginConfig))
			problemCategory = EProblemCategories.slnNameCheckingCategory;
		// Old problems for this file and category are cleared first so repeated runs do not stack
		// duplicates.
		DVTProblemManager
				.getInstance()
				.clearProblems(project, problemCategory, parserPath.path);
		for (Collision collision : conventionCollisions) {
			DVTProblemKind kind = EProblemKinds.eNameCheckingWarning;
			if (DVTUtilsCommon.INSTANCE.isInSLNMode(pluginConfig))
				kind = EProblemKinds.slnNameCheckingWarning;

			DVTProblem problem = new DVTProblem(project, kind, parserPath.path,
					eventType == 1, collision.getLine(),
					new String[] { describeCollision(collision) });
			// Character offsets let the marker cover exactly the identifier text.
			problem.setAttribute("charStart", collision.getStartOffset());
			problem.setAttribute("charEnd", collision.getEndOffset());

			DVTProblemManager
					.getInstance()
					.addProblem(problem);
		}
		for (Collision collision : keywordCollisions) {
			DVTProblemKind kind = EProblemKinds.eIdentifierWarning;
			if (DVTUtilsCommon.INSTANCE.isInSLNMode(pluginConfig))
				kind = EProblemKinds.slnIdentifierWarning;

			DVTProblem problem = new DVTProblem(project, kind,
					parserPath.path,
					false, collision.getLine(),
					new String[] { describeCollision(collision) });


			problem.setAttribute("charStart", collision.getStartOffset());
			problem.setAttribute("charEnd", collision.getEndOffset());

			DVTProblemManager
					.getInstance()
					.addProblem(problem);
		}
		// The UI updater is refreshed only for event type 0, so the argument it gets there is
		// always false.
		if (eventType == 0) {
			DVTProblemsUiUpdaterRegistry.getUpdater(problemCategory.getId()).updateFile(moduleInfo.getResource(),
					eventType == 1);
		}
		// Clearing here keeps collisions from one report out of the next.
		conventionCollisions.clear();
		keywordCollisions.clear();
	}

	/**
	 * Clears the cached conventions and reserved words
	 */
	public void reset() {
		// Both caches are reloaded on the next collectCollisions, picking up changed preferences
		// or conventions.
		conventions = null;
		reservedWords = null;
	}
}
