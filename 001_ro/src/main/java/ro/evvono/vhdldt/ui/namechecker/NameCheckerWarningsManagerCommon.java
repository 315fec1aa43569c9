/*
 * Checks the names declared in a parsed VHDL file against reserved keywords and the project's
 * naming conventions, and reports each violation as a problem. reportProblems loads keywords and
 * conventions lazily, then walks the definition tree through checkElement, which fills two
 * collision lists. It then clears the file's earlier name-checking problems, adds one problem per
 * collision and empties both lists. getElementKind supplies the kind string that conventions are
 * matched on, and buildMessage turns a collision into text. Cached keywords and conventions
 * persist across calls until reset.
 */
package ro.evvono.vhdldt.ui.namechecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.model.problems.VhdlProblemKinds;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.namechecker.Collision;
import ro.evvono.dvt.ui.namechecker.Convention;
import ro.evvono.dvt.ui.namechecker.ConventionStoreUtil;
import ro.evvono.dvt.ui.namechecker.Identifier;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

public class NameCheckerWarningsManagerCommon {
	/**
	 * When a convention's match value equals this, ignoring case, names must match its pattern.
	 * Any other value means names must not match it.
	 */
	private static final String POSITIVE = "positive"; //$NON-NLS-1$
	/**
	 * A convention of this kind applies to every element kind.
	 */
	private static final String ANY = "ANY"; //$NON-NLS-1$


	/**
	 * Convention violations (kind 1) found during one reportProblems call. The list is emptied at
	 * the end of that call.
	 */
	private List<Collision> collisions = new ArrayList<Collision>();
	private List<Convention> conventions; 
	/**
	 * Reserved-keyword hits (kind 0), kept apart so they are reported under a different problem
	 * kind.
	 */
	private List<Collision> nameCollisions = new ArrayList<Collision>();
	/**
	 * Lowercase keywords. The field stays null until the first report and again after reset.
	 */
	private Set<String> reservedNames;

	protected NameCheckerWarningsManagerCommon() {
		
	}
	
	/**
	 * Kind 0 yields the keyword text, and any other kind is prefixed with the uppercased
	 * convention name. For example, name "clk" of kind "PORT_INPUT" gives the phrase "The 'clk'
	 * port input name".
	 */
	private String buildMessage(Collision collision) {
		int kind = collision.getKind();

		String beginMessage = DVTStringUtil.concat("The '", collision.getName(), "' ",
				collision.getElementKind().toLowerCase().replace('_', ' '), " name");
		if (kind == 0)
			return DVTStringUtil
					.concat(new Object[] { "IEEE1076-2008 KEYWORD: ", beginMessage, " is reserved by the standard as keyword." });
		else
			return DVTStringUtil.concat(new Object[] { collision.getConventionName().toUpperCase(), ": ", beginMessage,
					" does not satisfy the naming convention." });
	}

	@SuppressWarnings("unchecked")
	private void checkElement(Set<RfDefElement> processedElements,
			RfDefElement defElem, RfFileDef fileDef, Set<String> reservedWords, List<Convention> conventions) {
		if (defElem == null)
			return;

		// processedElements keeps an element reachable along several paths from being checked or
		// reported twice.
		if (processedElements.contains(defElem))
			return;
		processedElements.add(defElem);
		RfNamedElement namedElem = defElem.getNamedElement();
		if (namedElem != null && !namedElem.isAnonymous()) {
			String elementKind = getElementKind(namedElem);
			if (elementKind != null) {
				String name = defElem.getName();
				// The name is lowercased because reservedNames holds lowercase keywords, so
				// "Signal" collides as "signal".
				if (reservedWords.contains(name.toLowerCase()))
					nameCollisions.add(new Collision(
							0, name,
							new Identifier(name, elementKind, fileDef.getName(),
									defElem.getStartLine(), defElem
											.getStartOffset()), null));
				// check against the naming conventions

				int conventionsNumber = conventions.size();
				for (int i = 0; i < conventionsNumber; ++i) {
					Convention convention = conventions.get(i);
					// Conventions for other languages, and those that are ignored or disabled,
					// never produce collisions.
					if (!convention.getLanguage().equals("VHDL")
							|| convention.isIgnored()
							|| !convention.isEnabled())
						continue;

					// A convention applies when its kind equals the element kind or is ANY.
					if (convention.getKind().equals(elementKind)
							|| convention.getKind().equals(ANY)) {
						Matcher matcher = convention.getPattern().matcher(
								name);
						// Since && binds tighter than ||, a collision is recorded when a positive
						// convention fails to match or a non-positive one matches. For example, a
						// positive pattern [a-z_]+ rejects "Clk".
						if (!matcher.matches()
								&& convention.getMatch()
										.equalsIgnoreCase(POSITIVE)
								|| matcher.matches()
								&& !convention.getMatch().equalsIgnoreCase(
										POSITIVE))
							collisions.add(new Collision(
									1,
									name, new Identifier(name, elementKind,
											fileDef.getName(), defElem
													.getStartLine(),
											defElem.getStartOffset()),
									convention));
					}
				}
			}
		}

		// Children are checked after their parent, depth first. Elements with a null or empty
		// child collection end the recursion.
		Collection children = defElem.getChildren();
		if (children == null || children.isEmpty())
			return;

		for (Iterator iter = children.iterator(); iter.hasNext();) {
			RfDefElement child = (RfDefElement) iter.next();
			checkElement(processedElements, child, fileDef, reservedWords,
					conventions);
		}
	}

	public void reportProblems(int severity, RfFileDef file, IProject project) {
		if (file == null || project == null)
			return;
		// Returning here skips clearProblems, so problems reported earlier for the file stay in
		// place.
		if (BuildConfigManager.isFlagCd(project))
			return;
		if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7668646C")) //$NON-NLS-1$
			return;

		if (reservedNames == null) {
			reservedNames = new HashSet<String>(Arrays.asList(PrefConst.getKeywordsLowercase()));
		}

		// The list is assigned before loading. If reloading throws, the error is logged and
		// whatever was loaded stays cached until reset.
		if (conventions == null) {
			conventions = new ArrayList<Convention>();

			try {

				ConventionStoreUtil.reloadConventions(conventions, project);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		// The file serves as both the root of the walk and the source of the file name stored in
		// each Identifier.
		checkElement(new HashSet<RfDefElement>(), file, file, reservedNames, conventions);

		ParserPath parserPath = file.getParserPath();

		// Old name-checking problems for this path are cleared before new ones are added, so
		// repeated runs do not duplicate them.
		DVTProblemManager.getInstance().clearProblems(project,
				VhdlProblemCategories.vhdlNameCheckingCategory, parserPath.path);

		// report other problems
		Iterator iter = collisions.iterator();
		while (iter.hasNext()) {
			Collision collision = (Collision) iter.next();
			// The boolean argument is true only when the requested severity is a warning.
			DVTProblem problem = new DVTProblem(
					project, VhdlProblemKinds.vhdlNameCheckingWarning,
					parserPath.path, severity == IMarker.SEVERITY_WARNING,
					collision.getLine(), new String[] { buildMessage(collision) });
			problem.setAttribute("charStart", collision.getStartOffset());
			problem.setAttribute("charEnd", collision.getEndOffset());
			DVTProblemManager.getInstance().addProblem(problem);
		}

		iter = nameCollisions.iterator();
		while (iter.hasNext()) {
			Collision collision = (Collision) iter.next();
			// Keyword problems always pass false for that flag, whatever severity was requested.
			DVTProblem problem = new DVTProblem(
					project, VhdlProblemKinds.vhdlIdentifierWarning,
					parserPath.path, false, collision
							.getLine(), new String[] { buildMessage(collision) });
			problem.setAttribute("charStart", collision.getStartOffset());
			problem.setAttribute("charEnd", collision.getEndOffset());
			DVTProblemManager.getInstance().addProblem(problem);
		}

		IResource fileAdapter = file.getFileAdapter();
		// The UI updater runs only for workspace files, and only at info severity.
		if (fileAdapter instanceof IFile
				&& severity == IMarker.SEVERITY_INFO) {
			DVTProblemsUiUpdaterRegistry
					.getUpdater(VhdlProblemCategories.vhdlNameCheckingCategory.getId())
					.updateFile((IFile) fileAdapter, severity == IMarker.SEVERITY_WARNING);
		}

		// Both lists are emptied so the next call on this reused manager starts fresh.
		collisions.clear();
		nameCollisions.clear();
	}

	/**
	 * Gets the kind string of an HDL object. This identifies the type of
	 * element to a human user.
	 * 
	 * @return The kind string
	 * @see Convention
	 */
	private String getElementKind(IRfNamedElement elem) {
		if (elem == null)
			return null;

		// skip names written as string literals
		if (elem.getName().startsWith("\"") && elem.getName().endsWith("\""))
			return null;

		// Enum literals fall under the CONSTANT kind.
		if (elem instanceof RfEnum)
			return "CONSTANT";
		// A port that is neither input nor output is classed as PORT_INOUT.
		if (elem instanceof RfPort) {
			RfPort port = (RfPort) elem;
			if (port.isInput())
				return "PORT_INPUT";
			else if (port.isOutput())
				return "PORT_OUTPUT";
			else
				return "PORT_INOUT";
		}
		if (elem instanceof RfVariable) {
			RfVariable var = (RfVariable) elem;
			// The order of tests decides the kind. A parameter is GENERIC before any other test,
			// and a constant that is also an argument skips CONSTANT and becomes ARGUMENT.
			if (var.isParameter())
				return "GENERIC";
			else if (var.isConstant() && !var.isArgument())
				return "CONSTANT";
			else if (var.isSignal())
				return "SIGNAL";
			else if (var.isArgument())
				return "ARGUMENT";
			else if (var.isVariable() || var.isSharedVariable())
				return "VARIABLE";
			else if (var instanceof RfAlias) {
				RfAlias alias = (RfAlias) elem;
				// An alias takes the kind of its translated type, resolved through this same
				// method.
				return getElementKind(alias.getTranslatedType());
			}
		} else if (elem instanceof RfFunctionsHolder) {

			// A functions holder is classed by its most recently defined function.
			return ((RfFunctionsHolder) elem).getLastDefinedFunction()
					.isTask() ? "PROCEDURE" : "FUNCTION";
		} else if (elem instanceof RfFunction) {

			return ((RfFunction) elem).isTask() ? "PROCEDURE"
					: "FUNCTION";
		} else if (elem instanceof RfArchitecture)
			return "ARCHITECTURE";
		else if (elem instanceof RfProcess)
			return "PROCESS";
		else if (elem instanceof RfEntity)
			return "ENTITY";
		else if (elem instanceof RfPackage)
			return "PACKAGE";
		else if (elem instanceof RfComponent)
			return "COMPONENT";
		else if (elem instanceof RfType)
			return "TYPE";

		// A null kind makes checkElement skip the keyword and convention checks, though it still
		// visits the element's children.
		return null;
	}

	/**
	 * reset makes the next reportProblems call rebuild the keyword set and reload conventions from
	 * the project.
	 */
	public void reset() {
		reservedNames = null;
		conventions = null;
	}
}
