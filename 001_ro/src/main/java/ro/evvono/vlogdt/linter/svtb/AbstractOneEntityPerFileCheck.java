/*
 * Finds source files that declare more than one entity and reports each such file once. onElement
 * gathers the classes, modules, interfaces and packages allowed by elementKinds. Callers pass
 * reportMultipleEntities a map from file path to the elements declared there. That method drops
 * elements nested in another entity of the same file, optionally tolerates class inheritance
 * chains or module nesting chains, and then adds one hit per remaining file. validateParameters
 * rejects unknown kinds in elementKinds.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * This abstract class contains the base functionality for checks that report files declaring more
 * than one entity.
 */
public abstract class AbstractOneEntityPerFileCheck extends OVMComplianceCheck {

  // ---------------------------------------------------------------------------
  // Check parameters
  // ---------------------------------------------------------------------------

  @CheckParameter(name = "flagFirstElement", defaultValue = "false",
      description = "When true, the error will be reported on the declaration of the first element.",
      required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
  protected boolean flagFirstElement;

  @CheckParameter(name = "allowChildren", defaultValue = "false",
      description = "When true, the children of a class are allowed in the same file with the class.",
      required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
  protected boolean allowChildren;

  @CheckParameter(name = "allowInstantiatedModules", defaultValue = "false",
      description = "When true, allow module declarations in the same file with any design hierarchy parent module.",
      required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
  protected boolean allowInstantiatedModules;

  /**
   * An empty set means every kind is collected by onElement; any value outside validElementKinds
   * is rejected by validateParameters.
   */
  @CheckParameter(name = "elementKinds", defaultValue = "", description = "Comma separated list of element kinds to be checked. "
      + "Possible values: class, interface, package, module. If empty, all elements are checked.",
      required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
  private HashSet<String> elementKinds;

  private final Set<String> validElementKinds =
      new HashSet<>(Arrays.asList("class", "interface", "package", "module"));

  // ---------------------------------------------------------------------------
  //
  // ---------------------------------------------------------------------------

  /**
   * Constructor.
   * 
   * @param pro the project this check runs on.
   * @param category the category where this check belongs.
   */
  protected AbstractOneEntityPerFileCheck(OVMProject pro, OVMComplianceCategory category) {
    super(pro, category);
  }

  @Override
  public void validateParameters() {
    super.validateParameters();

    // Each unknown kind produces its own configuration error, so two misspelled kinds give two
    // errors.
    for (String kind : elementKinds) {
      if (!validElementKinds.contains(kind))
        addConfigError("Invalid value '" + kind + "' for parameter elementKinds!", true);
    }
  }
  /**
   * Checks each *executedFiles* list and reports the ones that contain more than one entity.
   */
  protected void reportMultipleEntities(HashMap<ParserPath, ArrayList<RfNamedElement>> executedFiles) {

    Iterator<ParserPath> files = executedFiles.keySet().iterator();
    // Failing files are only collected during the scan; every hit is added afterwards in one pass.
    HashMap<ParserPath, ArrayList<RfNamedElement>> reportedFiles = new HashMap<>();

    while (files.hasNext()) {
      checkTimeout();
      ParserPath filename = files.next();
      List<RfNamedElement> elements = executedFiles.get(filename);

      // A file with zero or one element is never reported.
      if (elements != null && elements.size() > 1) {
        ArrayList<RfNamedElement> finalList = new ArrayList<>();
        for (RfNamedElement classDef : elements) {

          // An element is kept when it has no enclosing scope, its scope has no file, or that
          // scope's file has a different path. For example, a package and a class declared inside
          // it in the same file leave only the package in finalList.
          RfNamedElement enclosingScope = classDef.getEnclosingScope();
          if (enclosingScope == null) {
            finalList.add(classDef);
          } else {
            RfFileDef file = enclosingScope.getFile();
            if (file == null) {
              finalList.add(classDef);
            } else if (!filename.equals(file.getParserPath())) {
              finalList.add(classDef);
            }
          }
        }

        // After filtering, at least two entities must remain for the file to be reported.
        if (finalList.size() > 1) {
          // Only the first element of finalList decides which allowance applies; if neither
          // allowance fits it, the whole file is reported.
          if (allowChildren || allowInstantiatedModules) {
            // for classes/modules, allow the chain
            if (allowChildren && finalList.get(0) instanceof RfClass) {
              // find the parent of children
              RfClass onlyParent = (RfClass) finalList.get(0);

              // This walks to the top of the inheritance chain while remembering the highest
              // ancestor declared in this file. If C extends B, B extends A, and A and B are in
              // this file, onlyParent ends as A.
              RfClass oldParent = onlyParent;
              // go up the hierarchy
              while (oldParent.getParent() != null) {
                oldParent = oldParent.getParent();
                // Paths are compared by value here, so an equal but distinct ParserPath object
                // counts as the same file.
                if (filename.equals(oldParent.getFile().getParserPath())) {
                  onlyParent = oldParent;
                }
              }

              for (RfNamedElement classDef : finalList) {
                if (classDef instanceof RfClass) {
                  RfClass classOrInstance = (RfClass) classDef;
                  // The first class that is neither that ancestor nor derived from it marks the
                  // file and stops the scan.
                  if (!(classOrInstance == onlyParent || LintUtils.hasAncestor(classOrInstance, onlyParent))) {
                    reportedFiles.put(filename, finalList);
                    break;
                  }

                } else {
                  // A non-class element cannot belong to the inheritance chain, so its presence
                  // reports the file.
                  reportedFiles.put(filename, finalList);
                  break;
                }
              }
            } else if (allowInstantiatedModules && finalList.get(0) instanceof RfModule) {
              RfModule onlyParent = (RfModule) finalList.get(0);
              RfModule oldParent = onlyParent;

              // go up the hierarchy through the parent scopes
              while (!oldParent.getParentScopes().isEmpty()) {
                for (IRfScopeElement e : oldParent.getParentScopes()) {
                  if (e instanceof RfModule) {
                    oldParent = (RfModule) e;
                    break;
                  }
                }

                if (filename.equals(oldParent.getFile().getParserPath())) {
                  onlyParent = oldParent;
                }
              }

              for (RfNamedElement moduleOrInstance : finalList) {
                if (moduleOrInstance instanceof RfModule) {
                  // A module is tolerated when it is onlyParent itself or reaches onlyParent
                  // through isModuleNestedIn.
                  if (!(moduleOrInstance == onlyParent
                      || isModuleNestedIn((RfModule) moduleOrInstance, onlyParent))) {
                    reportedFiles.put(filename, finalList);
                    break;
                  }

                } else {
                  reportedFiles.put(filename, finalList);
                  break;
                }
              }

            } else
              reportedFiles.put(filename, finalList);
          } else
            reportedFiles.put(filename, finalList);
        }
      }
    }

    // report the files
    for (Map.Entry<ParserPath, ArrayList<RfNamedElement>> e : reportedFiles.entrySet()) {
      ParserPath fileName = e.getKey();

      int line = 0;

      if (flagFirstElement) {
        line = e.getValue().get(0).getLine();
        for (RfNamedElement classDef : e.getValue()) {
          if (line > classDef.getLine()) {
            line = classDef.getLine();
          }
        }
      }

      // The message embeds the filtered element list in its string form.
      addHit(fileName, line, "More entities in file: " + reportedFiles.get(fileName) + "!", null);
    }
  }

  /**
   * @return {@code true} when <i>parent</i> is reached by going up the module parent scopes of
   *         <i>module</i>
   */
  boolean isModuleNestedIn(RfModule module, RfModule parent) {
    // Modules are compared with equals here, while reportMultipleEntities compares onlyParent by
    // identity first.
    while (!module.equals(parent)) {
      // The walk follows the first RfModule in each set of parent scopes. It returns false once a
      // module with no parent scopes is reached before parent.
      Set<IRfScopeElement> parents = module.getParentScopes();
      if (parents.isEmpty())
        return false;

      for (IRfScopeElement e : parents)
        if (e instanceof RfModule) {
          module = (RfModule) e;
          break;
        }
    }

    return true;
  }

  /**
   * @return a list of {@link RfNamedElement} with the elements to be checked by the check
   */
  protected NullProtectedList<RfNamedElement> onElement() {
    // Element kinds are added in a fixed order: classes, modules, interfaces, then packages.
    NullProtectedList<RfNamedElement> elements = new NullProtectedList<>();

    // An empty elementKinds set makes every one of these conditions true, so all four kinds are
    // collected.
    if (elementKinds.isEmpty() || elementKinds.contains("class"))
      elements.addAll(project.getAllClasses());

    if (elementKinds.isEmpty() || elementKinds.contains("module"))
      elements.addAll(project.getAllModules());

    if (elementKinds.isEmpty() || elementKinds.contains("interface"))
      elements.addAll(project.getAllInterfaces());

    if (elementKinds.isEmpty() || elementKinds.contains("package"))
      elements.addAll(project.getAllPackages());

    return elements;
  }
}
