/*
 * Checks the named elements of a parsed VHDL file against reserved keywords and naming
 * conventions, and publishes what it finds as problem markers. reportProblems is the entry point:
 * on first use it loads and caches the keyword set and the conventions, then walks the element
 * tree with checkElement. checkElement records collisions into two instance lists. reportProblems
 * then replaces the file's name-checking problems with new ones whose text comes from
 * buildMessage, and clears both lists. categoryOf maps each model element kind to the category
 * string that is compared with a convention's element type, and reset drops the caches.
 */
package ro.evvono.vhdldt.ui.namechecker;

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
    * Holds convention failures found during one reportProblems call; it is emptied at the end of
    * that call.
    */
   private List<Collision>                conventionCollisions = new ArrayList<Collision>();
   /**
    * Looked up with the lowercased element name, so an identifier matches in any letter case as
    * long as the set stores the keyword in lowercase.
    */
   private Set<String>                    reservedWords;
   /**
    * Null until the first reportProblems call, which loads it from that call's project; later
    * calls reuse it until reset.
    */
   private List<Convention>               conventions;
   /**
    * Holds keyword collisions of type 0 from checkElement, which reportProblems reports as
    * identifier warnings.
    */
   private List<Collision>                duplicateCollisions  = new ArrayList<Collision>();
   /**
    * Compared case-insensitively with a convention's polarity; any other polarity value counts as
    * negative.
    */
   private static final String            positiveValue        = "positive";
   /**
    * Wildcard element type that lets a convention apply to every category; compared
    * case-sensitively.
    */
   private static final String            anyValue             = "ANY";

   protected NameCheckerWarningsManagerCommon() {
   }

   /**
    * Example: a collision named clk_i with element type PORT_INPUT gives "The 'clk_i' port input
    * name", followed by the keyword or convention wording.
    */
   private String buildMessage(Collision collision) {
      int collisionType = collision.getCollisionType();
      String elementDescription = DVTStringUtil.concat("The '", collision.getName(), "' ",
               collision.getElementType().toLowerCase().replace('_', ' '), " name");
      // Only keyword collisions are created with type 0; every other type takes the convention
      // branch, which reads the collision's label.
      if (collisionType == 0) {
         return DVTStringUtil.concatObjects(new Object[]{"IEEE1076-2008 KEYWORD: ", elementDescription,
                  " is reserved by the standard as keyword."});
      }
      return DVTStringUtil.concatObjects(new Object[]{collision.getLabel().toUpperCase(), ": ", elementDescription,
               " does not satisfy the naming convention."});
   }

   /**
    * Depth-first walk of the element tree; children are visited even when the element itself is
    * unnamed, anonymous or has no category.
    */
   private void checkElement(Set<RfDefElement> alreadyChecked, RfDefElement element, RfFileDef fileDef, Set<String> reservedWords, List<Convention> conventions) {
      if (element == null) {
         return;
      }
      if (alreadyChecked.contains(element)) {
         return;
      }
      // Marking the element before recursing stops the walk from re-entering an element reachable
      // along several paths.
      alreadyChecked.add(element);
      RfNamedElement defNamedElement = element.getNamedElement();
      if (defNamedElement != null && !defNamedElement.isAnonymous()) {
         //check if the element is not the anonymous one
         String elementType = categoryOf(defNamedElement);
         if (elementType != null) {
            String elementName = element.getName();
            if (reservedWords.contains(elementName.toLowerCase())) {
               Identifier id = new Identifier(elementName, elementType, fileDef.getName(), element.getStartLine(), element.getStartOffset());
               Collision collision = new Collision(0, elementName, id, null);
               duplicateCollisions.add(collision);
            }
            //find naming rules to check
            int cacheSize = conventions.size();
            // Each failing convention adds its own collision, so one name can produce several
            // warnings.
            for (int i = 0; i < cacheSize; i++) {
               Convention convention = conventions.get(i);
               // Only enabled, unsuppressed conventions whose language is exactly VHDL are
               // applied.
               if (!convention.getLanguage().equals("VHDL") || convention.isSuppressed()) {
                  continue;
               }
               if (!convention.isEnabled()) {
                  continue;
               }
               if (convention.getElementType().equals(elementType) || convention.getElementType().equals(anyValue)) {
                  Matcher matcher = convention.getPattern().matcher(elementName);
                  // matches() needs the whole name to fit the pattern. Example: with pattern
                  // [a-z_]+ and name Clk, a positive convention reports a collision, while a
                  // negative one does not.
                  if (!matcher.matches() && convention.getPolarity().equalsIgnoreCase(positiveValue) || (matcher.matches() && !convention.getPolarity().equalsIgnoreCase(positiveValue))) {
                     //positive and value does not match or negative but value does match
                     Identifier id = new Identifier(elementName, elementType, fileDef.getName(), element.getStartLine(), element.getStartOffset());
                     Collision collision = new Collision(1, elementName, id, convention);
                     conventionCollisions.add(collision);
                  }
               }
            }
         }
      }

      // Raw collection, cast to RfDefElement for the recursive call.
      Collection children = element.getChildren();
      if (children != null && !children.isEmpty()) {
         for (RfDefElement child : (Collection<RfDefElement>) children) {
            checkElement(alreadyChecked, child, fileDef, reservedWords, conventions);
         }
      }
   }

   /**
    * Severity 1 makes the convention problems pass true as the fourth DVTProblem argument; keyword
    * problems always pass false.
    */
   public void reportProblems(int iProblemSeverity, RfFileDef fileDef, IProject project) {
      if (fileDef == null || project == null) {
         return;
      }
      if (BuildConfigManager.isExcluded(project)) {
         return;
      }
      // Name checking runs only when this project setting is true.
      if (!DVTPlugin.getInstance().getProjectSettings().getBoolean(project, "F7668646C")) {
         return;
      }
      if (reservedWords == null) {
         reservedWords = new HashSet<String>(Arrays.asList(PrefConst.getKeywords()));
      }
      if (conventions == null) {
         conventions = new ArrayList<Convention>();
         // A load failure is logged and the list is still cached, so the load is not retried until
         // reset and only the keyword check produces collisions.
         try {
            ConventionStoreUtil.loadConventions(conventions, project);
         } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
         }
      }
      // A fresh set per call, so every element of this file is checked again.
      Set<RfDefElement> alreadyChecked = new HashSet<RfDefElement>();
      // The file definition itself is the root of the walk.
      checkElement(alreadyChecked, fileDef, fileDef, reservedWords, conventions);

      ParserPath path = fileDef.getParserPath();

      DVTProblemManager problemManager = DVTProblemManager.getInstance();
      // Old name-checking problems for this path are removed first, so repeated runs replace
      // markers rather than add to them.
      problemManager.deleteProblems(project, VhdlProblemCategories.vhdlNameCheckingCategory, path.path);
      for (Collision collision : conventionCollisions) {
         DVTProblem problem = new DVTProblem(project, VhdlProblemKinds.vhdlNameCheckingWarning, path.path, iProblemSeverity == 1 ? true : false,
                  collision.getLine(), new String[]{buildMessage(collision)});
         // The character range lets the marker underline the identifier, not only its line.
         problem.setAttribute("charStart", collision.getCharStart());
         problem.setAttribute("charEnd", collision.getCharEnd());
         DVTProblemManager.getInstance().addProblem(problem);
      }
      for (Collision collision : duplicateCollisions) {
         DVTProblem problem = new DVTProblem(project, VhdlProblemKinds.vhdlIdentifierWarning, path.path, false, collision.getLine(), new String[]{buildMessage(collision)});
         problem.setAttribute("charStart", collision.getCharStart());
         problem.setAttribute("charEnd", collision.getCharEnd());
         DVTProblemManager.getInstance().addProblem(problem);
      }
      //refresh problem markers
      IResource fileAdapter = fileDef.getFileAdapter();
      // The UI refresh runs only for severity 0 on files that adapt to a workspace IFile.
      if ((fileAdapter instanceof IFile) && (iProblemSeverity == 0)) {
         DVTProblemsUiUpdaterRegistry.getUpdater(VhdlProblemCategories.vhdlNameCheckingCategory.getId()).update(
                  (IFile) fileAdapter, iProblemSeverity == 1 ? true : false);
      }
      // The lists are instance state shared across calls, so clearing them keeps one file's
      // collisions out of the next report.
      conventionCollisions.clear();
      duplicateCollisions.clear();
   }

   /**
    * The checks run in order and the first match wins; null means the element is not name-checked.
    */
   private String categoryOf(IRfNamedElement elem) {
      //returns the naming category of the element, depending on its type
      if (elem == null) {
         return null;
      }
      // Names wrapped in double quotes, such as VHDL operator function names, are skipped.
      if (elem.getName().startsWith("\"") && elem.getName().endsWith("\"")) {
         return null;
      }
      // Enumeration literals are checked under the constant conventions.
      if (elem instanceof RfEnum) {
         return "CONSTANT";
      }
      if (elem instanceof RfPort) {
         // Input is tested before output; a port that is neither is classed as inout.
         if (((RfPort) elem).isInput()) {
            return "PORT_INPUT";
         }
         if (((RfPort) elem).isOutput()) {
            return "PORT_OUTPUT";
         }
         return "PORT_INOUT";
      }
      if (elem instanceof RfVariable) {
         RfVariable var = (RfVariable) elem;
         if (var.isParameter()) {
            return "GENERIC";
         }
         // A constant that is also an argument falls through to ARGUMENT.
         if (var.isConstant() && !var.isArgument()) {
            return "CONSTANT";
         }
         if (var.isSignal()) {
            return "SIGNAL";
         }
         if (var.isArgument()) {
            return "ARGUMENT";
         }
         if (var.isVariable() || var.isSharedVariable()) {
            return "VARIABLE";
         }
         // An alias takes the category of its translated type; a variable that matches none of
         // these checks reaches the final null.
         if (var instanceof RfAlias) {
            return categoryOf(((RfAlias) elem).getTranslatedType());
         }
      } else if (elem instanceof RfFunctionsHolder) {
         RfFunctionsHolder fc = (RfFunctionsHolder) elem;
         // A functions holder is classed by the last function defined in it.
         RfFunction rff = fc.getLastDefinedFunction();
         if (rff.isTask()) {
            return "PROCEDURE";
         }
         return "FUNCTION";
      } else if (elem instanceof RfFunction) {
         RfFunction rff = (RfFunction) elem;
         if (rff.isTask()) {
            return "PROCEDURE";
         }
         return "FUNCTION";
      } else if (elem instanceof RfArchitecture) {
         return "ARCHITECTURE";
      } else if (elem instanceof RfProcess) {
         return "PROCESS";
      } else if (elem instanceof RfEntity) {
         return "ENTITY";
      } else if (elem instanceof RfPackage) {
         return "PACKAGE";
      } else if (elem instanceof RfComponent) {
         return "COMPONENT";
      } else if (elem instanceof RfType) {
         return "TYPE";
      }
      return null;
   }

   /**
    * Clears the cached keywords and naming conventions.
    */
   public void reset() {
      // The next reportProblems call reloads both, with conventions taken from the project it is
      // given.
      reservedWords = null;
      conventions = null;
   }
}
