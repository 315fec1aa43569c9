/*
 * Checks the names declared in one parsed MSDL file against the project's MSDL naming conventions
 * and reports each violation as a name-checking problem on that file. The single shared instance
 * registers its problems UI updater once, when it is created. build loads the keywords and
 * conventions on first use, walks the definition tree through recursiveParseChildren and collects
 * Collision records in fConventionNames. It then removes the file's old name-checking problems,
 * reports the new ones and empties the lists. The loaded conventions come from the project passed
 * to the first build and are reused until clean drops them.
 */
package ro.evvono.msdldt.ui.namechecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.MSDLProblemCategories;
import ro.evvono.dvt.model.problems.MSDLProblemKinds;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.namechecker.Collision;
import ro.evvono.dvt.ui.namechecker.Convention;
import ro.evvono.dvt.ui.namechecker.ConventionStoreUtil;
import ro.evvono.dvt.ui.namechecker.Identifier;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.msdldt.model.reflection.BlockKind;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfCovergroup;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfEnumItem;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.RfTypeAlias;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.ui.preferences.PrefConst;

public class NameCheckerWarningsManager
{
    /**
     * Violations collected during the current build; the list is emptied at the end of build, so
     * each report covers only one file.
     */
    private List<Collision> fConventionNames = new ArrayList<Collision>();
    /**
     * Null until the first build loads it; clean resets it to null so the next build reloads from
     * the project.
     */
    private List<Convention> fConventions = null;
    private List<Collision> fReservedNames = new ArrayList<Collision>();
    /**
     * Filled from PrefConst on the first build and dropped by clean.
     */
    private Set<String> fKeywords = null;

    /**
     * Volatile so that a thread that skips the lock in getInstance still sees a fully constructed
     * instance.
     */
    private static volatile NameCheckerWarningsManager fInstance;
    private static final Object fSyncInstance = new Object();

    /**
     * Compared case-insensitively with a convention's match mode; with any other mode, a name that
     * matches the pattern is the violation.
     */
    private static final String POSITIVE = "positive";
    /**
     * Convention kind that applies to every element kind returned by getType.
     */
    private static final String ANY = "ANY";

    // singleton implementation
    public static NameCheckerWarningsManager getInstance()
    {
        // The second null check inside the lock stops two threads that both passed the first check
        // from creating two instances, which would register the UI updater twice.
        if (fInstance == null) {
            synchronized (fSyncInstance) {
                if (fInstance == null) {
                    fInstance = new NameCheckerWarningsManager();
                }
            }
        }
        return fInstance;
    }

    private NameCheckerWarningsManager()
    {
        // init problem UI updaters
        DVTProblemsUiUpdaterRegistry.registerUpdater(new DVTProblemsUiUpdater(
                MSDLProblemCategories.msdlNameCheckingCategory));
    }

    /**
     * Example: name "pkt", element kind "ENUM_ITEM" and convention "snake" give "SNAKE: The 'pkt'
     * enum item name does not satisfy the naming convention."; kind 0 gives the keyword text
     * instead.
     */
    private String extractMessage(Collision col)
    {
        int kind = col.getKind();
        String message = DVTStringUtil.concat(new Object[] { "The '", col.getName(), "' ",
                col.getElementKind().toLowerCase().replace('_', ' '), " name" });

        // kind 0 marks a reserved keyword collision
        if (kind == 0) {
            return DVTStringUtil.concat(new Object[] { "MSDL1.0a KEYWORD: ", message,
                    " is reserved by the standard as keyword." });
        } else {
            return DVTStringUtil.concat(new Object[] { col.getConventionName().toUpperCase(), ": ", message,
                    " does not satisfy the naming convention." });
        }
    }

    /**
     * Depth-first walk; the visited set makes each element get checked and descended into once,
     * even if it is reachable by more than one path. Every violation is located in anchorFileDef.
     */
    private void recursiveParseChildren(Set<RfDefElement> visvited,
            RfDefElement def, RfFileDef anchorFileDef, List<Convention> conventions)
    {
        // some nulls checks
        if (def == null) {
            return;
        }
        if (visvited.contains(def)) {
            return;
        }

        visvited.add(def);

        // get declared name and check it against the naming conventions
        RfNamedElement decl = def.getScopeOwner();

        if (decl != null && !decl.isAnonymous()) {
            String type = getType(decl);

            // A null type means no convention kind applies, so the checks are skipped, but the
            // children below are still walked.
            if (type != null) {
                String declName = def.getName();

                // check the naming convention
                int nofConventions = conventions.size();

                for (int j = 0; j < nofConventions; j++) {
                    Convention rule = conventions.get(j);

                    // don't check non-MSDL or inactive conventions
                    if (!rule.getLanguage().equals("MSDL")
                            || rule.isIgnored() || !rule.isEnabled()) {
                        continue;
                    }

                    // only rules for this element kind or for any kind apply
                    if (!rule.getKind().equals(type) && !rule.getKind().equals(ANY)) {
                        continue;
                    }

                    // matches() needs the whole name to fit the pattern, not just part of it.
                    Matcher m = rule.getPattern().matcher(declName);

                    // check grammar
                    if ((!m.matches() && rule.getMatch().equalsIgnoreCase(POSITIVE))
                            || (m.matches() && !rule.getMatch().equalsIgnoreCase(POSITIVE))) {
                        // Kind 1 makes extractMessage build the naming-convention message rather
                        // than the keyword one.
                        Collision newID = new Collision(1,
                                declName, new Identifier(declName, type,
                                        anchorFileDef.getName(), def.getStartLine(),
                                        def.getStartOffset()), rule);
                        // A name that breaks several enabled rules gets one Collision per rule.
                        fConventionNames.add(newID);
                    }
                }
            }

        }

        // go over children and parse them recursively
        Collection<RfDefElement> children = def.getChildren();

        if (children == null || children.isEmpty()) {
            return;
        }

        for (RfDefElement child : children) {
            recursiveParseChildren(visvited, child, anchorFileDef, conventions);
        }
    }

    /**
     * Returns early on null input, when the project disables naming checks, or when the plugin
     * feature check fails. Otherwise it collects violations and replaces this file's name-checking
     * problems with the new ones. buildKind 0 also refreshes the problems UI for the file.
     */
    public void build(int buildKind, RfFileDef def, IProject project)
    {
        if (def == null || project == null) {
            return;
        }

        if (BuildConfigManager.isNamingConventionChecksDisabled(project)) {
            return;
        }

        if (!DVTPlugin.getInstance().collect()
                .isFeatureEnabled(project, "F73646C")) {
            return;
        }

        if (fKeywords == null) {
            fKeywords = new HashSet<String>(Arrays.asList(PrefConst.getNamecheckKeywords()));
        }

        // load the naming conventions for the project
        if (fConventions == null) {
            fConventions = new ArrayList<Convention>();

            try {
                // If loading throws, the error is logged and the partly filled list stays cached,
                // so the load is not tried again until clean.
                ConventionStoreUtil.reloadConventions(fConventions, project);
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }

        // collect the naming convention violations
        recursiveParseChildren(new HashSet<RfDefElement>(), def, def, fConventions);

        // report the problems
        ParserPath parserPath = def.getParserPath();

        // report creating markers
        DVTProblemManager.getInstance().removeProblemsWithCategoryAndPath(project,
                MSDLProblemCategories.msdlNameCheckingCategory, parserPath.path);

        for (Collision collision : fConventionNames) {
            DVTProblem problem = new DVTProblem(project,
                    MSDLProblemKinds.msdlNameCheckingWarning, parserPath.path,
                    buildKind == 1, collision.getLine(),
                    new String[] { extractMessage(collision) });
            // The character range lets the marker cover just the identifier instead of the whole
            // line.
            problem.setAttribute("charStart", collision.getStartOffset());
            problem.setAttribute("charEnd", collision.getEndOffset());
            DVTProblemManager.getInstance().reportProblem(problem);
        }

        for (Collision collision : fReservedNames) {
            DVTProblem problem = new DVTProblem(project,
                    MSDLProblemKinds.msdlIdentifierWarning, parserPath.path, false,
                    collision.getLine(), new String[] { extractMessage(collision) });
            problem.setAttribute("charStart", collision.getStartOffset());
            problem.setAttribute("charEnd", collision.getEndOffset());
            DVTProblemManager.getInstance().reportProblem(problem);

        }

        IResource anyFile = def.getFileAdapter();

        // Only a workspace file can be refreshed, so the UI update is skipped when the file
        // adapter is some other resource kind.
        if (anyFile instanceof IFile && buildKind == 0) {
            DVTProblemsUiUpdaterRegistry.getUpdater(
                    MSDLProblemCategories.msdlNameCheckingCategory.getId()).updateFile(
                    (IFile) anyFile, false);
        }

        // Both lists are instance state shared between calls, so they must be emptied here or the
        // next file would report these collisions again.
        fConventionNames.clear();
        fReservedNames.clear();
    }

    /**
     * Maps a declaration to the kind string that conventions are keyed by. A struct whose kind is
     * not one of the three listed falls through to the later checks and yields null. For a field,
     * const and static const become CONSTANT, parameter becomes FUNCTION_ARGUMENT, index and
     * iterator become VARIABLE, and any other modifier becomes FIELD.
     */
    private String getType(IRfNamedElement decl)
    {
        if (decl == null) {
            return null;
        }

        if (decl instanceof RfMethod) {
            return "FUNCTION";
        }

        if (decl instanceof RfStruct) {
            StructKind kind = ((RfStruct) decl).getStructKind();

            if (kind == StructKind.ACTOR) {
                return "ACTOR";
            } else if (kind == StructKind.SCENARIO) {
                return "SCENARIO";
            } else if (kind == StructKind.STRUCT) {
                return "STRUCT";
            }
        }

        if (decl instanceof RfField) {
            FieldModifier modifier = ((RfField) decl).getModifier();

            if (modifier == FieldModifier.CONST
                    || modifier == FieldModifier.STATIC_CONST) {
                return "CONSTANT";
            }

            if (modifier == FieldModifier.PARAMETER) {
                return "FUNCTION_ARGUMENT";
            }

            if (modifier == FieldModifier.COVERCROSS) {
                return "COVERCROSS";
            }

            if (modifier == FieldModifier.COVERPOINT) {
                return "COVERPOINT";
            }

            if (modifier == FieldModifier.INDEX || modifier == FieldModifier.ITERATOR) {
                return "VARIABLE";
            }

            return "FIELD";
        }

        if (decl instanceof RfEnumItem) {
            return "ENUM_ITEM";
        }

        if (decl instanceof RfPackage) {
            return "PACKAGE";
        }

        if (decl instanceof RfCovergroup) {
            return "COVERGROUP";
        }

        if (decl instanceof RfTypeAlias) {
            return "TYPEDEF";
        }

        // Only constraint blocks are checked; other block kinds yield null and are skipped.
        if (decl instanceof RfBlock    
                && ((RfBlock) decl).getKind() == BlockKind.CONSTRAINT) {
            return "CONSTRAINT";
        }

        if (decl instanceof RfEnumType) {
            return "ENUM_TYPE";
        }

        return null;
    }

    /**
     * The next build reloads the keywords from preferences and the conventions from that build's
     * project.
     */
    public void clean()
    {
        fKeywords = null;
        fConventions = null;
    }

}
