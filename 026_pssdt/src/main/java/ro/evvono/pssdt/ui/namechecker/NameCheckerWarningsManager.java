/*
 * Checks the names declared in a parsed PSS file against the project's naming conventions and
 * reports each violation as a problem in the PSS name-checking category. build walks the file's
 * element tree through recursiveParseChildren, which uses getType to map each named element to a
 * kind string and tests it against every enabled PSS convention of that kind or of kind ANY.
 * Violations are collected as Collision entries in the shared fConventionNames list, which build
 * then turns into problems with extractMessage text before emptying it. Keywords and conventions
 * load lazily on the first build and stay cached until clean clears them.
 */
package ro.evvono.pssdt.ui.namechecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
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
import ro.evvono.dvt.model.problems.PSSProblemCategories;
import ro.evvono.dvt.model.problems.PSSProblemKinds;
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
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.MethodKind;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfEnumItem;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.ui.preferences.PrefConst;

/**
 * PSS implementation for the NameCheckerWarningsManager. Checks for: - PSS
 * keywords - naming conventions of the project
 * 
 * An instance of this class can be retrieved by calling
 * {@link NameCheckerWarningsManager#getInstance()}.
 * 
 */

public enum NameCheckerWarningsManager
{
  /**
   * The single constant is the shared instance, so its constructor runs once and registers one UI
   * updater, and the cached conventions and collision lists are shared by every build call.
   */
  INSTANCE;

  /**
   * The constant used to match the POSITIVE word in the Convention.
   * 
   */
  private static final String POSITIVE = "positive";
  /**
   * The constant used to match the ANY word in the Convention.
   * 
   */
  private static final String ANY = "ANY";
  /**
   * The list that contains the name and type of problems.
   * 
   */
  private List<Collision> fConventionNames   = new ArrayList<Collision>();
  /**
   * Filled from the project passed to the first build after startup or clean, then reused for
   * later builds until clean sets it back to null.
   */
  private List<Convention> fConventions;
  private List<Collision> fReservedNames     = new ArrayList<Collision>();
  /**
   * Set containing the reserved keywords.
   * 
   */
  private Set<String>     fKeywords;

  public static NameCheckerWarningsManager getInstance()
  {
    return INSTANCE;
  }

  /**
   * Register an updater for the current manager.
   * 
   */
  NameCheckerWarningsManager()
  {
    // Registered under the name-checking category so that build can later fetch the same updater
    // by that category's id to refresh a file.
    DVTProblemsUiUpdaterRegistry.registerUpdater(new DVTProblemsUiUpdater(
      PSSProblemCategories.pssNameCheckingCategory));
  }

  /**
   * Creates one message out of an entry.
   * 
   * @param c
   *          the Collision entry to be accepted
   * @return the generated string message based on given collision entry
   */
  private String extractMessage(final Collision c)
  {
    int kind = c.getKind();
    // The element kind is lower-cased with underscores turned into spaces, so a collision for name
    // "p" of kind "POOL_OF_RESOURCE" gives "The 'p' pool of resource name".
    String result = DVTStringUtil.concat("The '", c.getName(), "' ", c
      .getElementKind().toLowerCase().replace('_', ' '), " name");
    // Kind 0 yields the keyword message; any other kind, such as the 1 used by
    // recursiveParseChildren, yields the convention message prefixed with the upper-cased
    // convention name.
    if (kind == 0)
    {
      return DVTStringUtil.concat("PSS1.0a KEYWORD: ", result,
        " is reserved by the standard as keyword.");
    }
    return DVTStringUtil.concat(
      c.getConventionName().toUpperCase(), ": ", result,
      " does not satisfy the naming convention.");

  }

  /**
   * Depth-first walk of the definition tree; the visited set makes an element reached twice, or
   * through a cycle, be checked and descended into only once.
   */
  private void recursiveParseChildren(Set<RfDefElement> visited,
    final RfDefElement element, final RfFileDef file,
    final List<Convention> conventions)
  {
    if (element == null)
    {
      return;
    }

    if (visited.contains(element))
    {
      return;
    }

    visited.add(element);

    // Only non-anonymous elements whose kind getType recognises have their names checked, but the
    // children of every element are still visited.
    RfNamedElement namedElement = element.getNamedElement_2();

    if (namedElement != null && !namedElement.isAnonymous())
    {
      String type = getType(namedElement);

      if (type != null)
      {
        String name = element.getName();
        int nofConventions = conventions.size();
        for (int j = 0; j < nofConventions; j++)
        {

          Convention rule = conventions.get(j);

          if (rule.getLanguage().equals("PSS") && !rule.isIgnored()
            && rule.isEnabled())
          {
            // A convention of kind ANY applies to every element kind that getType recognises.
            if (rule.getKind().equals(type) || rule.getKind().equals(ANY))
            {
              Matcher m = rule.getPattern().matcher(name);

              // matches() needs the whole name to fit the pattern. A "positive" rule reports names
              // that fail it, and any other match value reports names that fit it; for example, a
              // positive rule with pattern [a-z_]+ reports "MyAction".
              if (!m.matches() && rule.getMatch().equalsIgnoreCase(POSITIVE)
                || m.matches() && !rule.getMatch().equalsIgnoreCase(POSITIVE))
              {
                // creating the new collision id
                Collision newID = new Collision(1, name,
                  new Identifier(name, type, file.getName(),
                    element.getStartLine(), element.getStartOffset()), rule);
                // One collision is added per violated rule, so a single name can yield several
                // problems.
                fConventionNames.add(newID);
              }

            }

          }

        }

      }

    }

    Collection<RfDefElement> children = element.getChildren();
    if (children == null || children.isEmpty())
    {
      return;
    }

    for (RfDefElement child : children)
    {
      recursiveParseChildren(visited, child, file, conventions);
    }
  }

  /**
   * Runs in a fixed order: guard checks, lazy loading, tree walk, removal of the file's old
   * problems, reporting, optional UI refresh, then clearing of the collected lists.
   */
  public void build(final int buildKind, final RfFileDef file,
    final IProject project)
  {
    // With no file or no project the method returns without touching existing problems.
    if (file == null || project == null)
    {
      return;
    }

    // Check if disabled only for the current project or for the whole workspace
    if (BuildConfigManager.isNamingConventionChecksDisabled(project))
    {
      return;
    }

    // Check if the feature is available for the project
    if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F707373"))
    {
      return;
    }

    // load the fKeywords
    if (fKeywords == null)
    {
      // Loaded from preferences once and kept until clean resets the field.
      fKeywords = new HashSet<String>(Arrays.asList(PrefConst
        .getNamecheckKeywords()));
    }

    // load the list of Conventions for the file's project

    if (fConventions == null)
    {
      fConventions = new ArrayList<Convention>();
      // If loading throws, the error is only logged and fConventions stays as a non-null list. It
      // is not reloaded until clean, and builds meanwhile report only the conventions loaded
      // before the failure, if any.
      try
      {
        ConventionStoreUtil.reloadConventions(fConventions, project);
      }
      catch (Exception e)
      {
        DVTLogger.INSTANCE.logError(e);
      }
    }

    // check for naming convention violations
    recursiveParseChildren(new HashSet<RfDefElement>(), file, file,
      fConventions);

    // Existing problems of this category for the file's path are removed before reporting, so a
    // rebuild replaces rather than duplicates them.
    ParserPath parserPath = file.getParserPath();

    // start reporting problems of some convention violations, keywords, etc.

    // clears all Markers associated with the current file
    DVTProblemManager.getInstance().removeProblemsWithCategoryAndPath(
      project, PSSProblemCategories.pssNameCheckingCategory, parserPath.path);

    // reports every problem from the collisionTable as a Marker
    // for the file
    for (Collision c : fConventionNames)
    {
      // The boolean argument is true only when buildKind is 1.
      DVTProblem problem = new DVTProblem(project,
        PSSProblemKinds.pssNameCheckingWarning, parserPath.path,
        buildKind == 1, c
          .getLine(), new String[] {
          extractMessage(c) });
      // charStart: used to jump to the line reported when double click
      // problem in 'Problems' view
      problem.setAttribute(IMarker.CHAR_START, c.getStartOffset());
      // The collision's start and end offsets let the marker point at the offending name in the
      // editor.
      problem.setAttribute(IMarker.CHAR_END, c.getEndOffset());
      DVTProblemManager.getInstance().reportProblem(problem);
    }

    for (Collision c : fReservedNames)
    {
      DVTProblem problem = new DVTProblem(project,
        PSSProblemKinds.pssIdentifierWarning, parserPath.path, false, c
          .getLine(), new String[] {
          extractMessage(c) });
      // charStart: used to jump to the line reported when double click
      // problem in 'Problems' view
      problem.setAttribute(IMarker.CHAR_START, c.getStartOffset());
      problem.setAttribute(IMarker.CHAR_END, c.getEndOffset());
      DVTProblemManager.getInstance().reportProblem(problem);
    }

    // flush problems to UI
    IResource resource = file.getFileAdapter();
    // The UI updater is called only for build kind 0 on a workspace file; for other kinds the
    // problems are reported but this method triggers no UI refresh.
    if (resource instanceof IFile && (buildKind == 0))
    {
      DVTProblemsUiUpdaterRegistry.getUpdater(
        PSSProblemCategories.pssNameCheckingCategory.getId()).updateFile(
        (IFile)resource, false);
    }

    // clear the fConventionNames and fReservedNames for next build
    fConventionNames.clear();
    // The lists are fields of the shared instance, so without clearing them here the next build
    // would report this file's collisions again under another file's path.
    fReservedNames.clear();
  }

  /**
   * Maps an element to the kind string used by conventions; null means no convention applies and
   * the name is not checked.
   */
  private String getType(IRfNamedElement element)
  {
    if (element == null)
    {
      return null;
    }
    else if (element instanceof RfMethod)
    {
      MethodKind methodKind = ((RfMethod)element).getMethodKind();
      // Symbols get their own kind, and every other method kind counts as FUNCTION.
      if (methodKind == MethodKind.SYMBOL)
      {
        return "SYMBOL";
      }
      return "FUNCTION"; // any other method kind
    }
    else if (element instanceof RfStruct)
    {
      StructKind structKind = ((RfStruct)element).getStructKind();
      // A struct kind not listed here does not return, and control falls through to the instanceof
      // checks below.
      if (structKind == StructKind.RESOURCE)
      {
        return "RESOURCE";
      }
      else if (structKind == StructKind.BUFFER)
      {
        return "BUFFER";
      }
      else if (structKind == StructKind.STATE)
      {
        return "STATE";
      }
      else if (structKind == StructKind.STREAM)
      {
        return "STREAM";
      }
      else if (structKind == StructKind.ACTION
        || structKind == StructKind.ACTION_ABSTRACT)
      {
        // Abstract and concrete actions share the ACTION kind, the same kind given to action
        // fields further down.
        return "ACTION";
      }
      else if (structKind == StructKind.COMPONENT)
      {
        return "COMPONENT";
      }
      else if (structKind == StructKind.STRUCT)
      {
        return "STRUCT";
      }

    }

    // This is a plain if rather than an else-if, so it is reached for any element not already
    // returned from, including structs of an unlisted kind.
    if (element instanceof RfField)
    {
      RfField field = (RfField)element;
      FieldModifier fieldModifier = field.getFieldModifier();
      if (fieldModifier == FieldModifier.CONST || fieldModifier == FieldModifier.STATIC_CONST)
      {
        return "CONSTANT";
      }
      else if (fieldModifier == FieldModifier.ACTION)
      {
        return "ACTION";
      }
      else if (fieldModifier == FieldModifier.INPUT)
      {
        return "ACTION_INPUT";
      }
      else if (fieldModifier == FieldModifier.OUTPUT)
      {
        return "ACTION_OUTPUT";
      }
      else if (fieldModifier == FieldModifier.SYMBOL_PARAM
        || fieldModifier == FieldModifier.METHOD_PARAM)
      {
        // Symbol and method parameters share one kind, so a FUNCTION_ARGUMENT convention covers
        // both.
        return "FUNCTION_ARGUMENT";
      }
      else if (fieldModifier == FieldModifier.COVERCROSS)
      {
        return "COVERCROSS";
      }
      else if (fieldModifier == FieldModifier.COVERPOINT)
      {
        return "COVERPOINT";
      }
      else if (fieldModifier == FieldModifier.LOCK)
      {
        return "LOCK";
      }
      else if (fieldModifier == FieldModifier.SHARE)
      {
        return "SHARE";
      }
      else if (fieldModifier == FieldModifier.INDEX
        || fieldModifier == FieldModifier.ITERATOR)
      {
        return "VARIABLE";
      }
      else if (fieldModifier == FieldModifier.POOL)
      {
        RfNamedElement associatedBaseType = field.getAssociatedBaseType();
        // Type aliases are unwound to the underlying type. A pool whose aliases end at a resource
        // struct is POOL_OF_RESOURCE, and any other result, including null, gives POOL_OF_FLOW.
        while (associatedBaseType instanceof RfTypeAlias)
        {
          associatedBaseType = ((RfTypeAlias)associatedBaseType)
            .getAssociatedBaseType();
        }
        if (associatedBaseType instanceof RfStruct)
        {
          StructKind structKind = ((RfStruct)associatedBaseType)
            .getStructKind();
          if (structKind == StructKind.RESOURCE)
          {
            return "POOL_OF_RESOURCE";
          }
        }
        return "POOL_OF_FLOW";
      }

      // Any other modifier, including null, gives the generic FIELD kind.
      return "FIELD";

    }
    else if (element instanceof RfEnumItem)
    {
      return "ENUM_ITEM";
    }
    else if (element instanceof RfPackage)
    {
      return "PACKAGE";
    }
    else if (element instanceof RfCovergroup)
    {
      return "COVERGROUP";
    }
    else if (element instanceof RfTypeAlias)
    {
      return "TYPEDEF";
    }
    else if (element instanceof RfBlock && ((RfBlock)element).isConstraint())
    {
      // Only blocks flagged as constraints are checked; other blocks fall to the final branch and
      // return null.
      return "CONSTRAINT";
    }
    else if (element instanceof RfEnumType)
    {
      return "ENUM_TYPE";
    }
    else
    {
      return null;
    }
  }

  /**
   * Cleanup when the manager is no longer needed.
   */
  public void clean()
  {
    // Resetting both caches makes the next build reload keywords from preferences and conventions
    // for that build's project.
    fKeywords = null;
    fConventions = null;
  }

}
