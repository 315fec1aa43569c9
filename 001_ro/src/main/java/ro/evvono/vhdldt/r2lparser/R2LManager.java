package ro.evvono.vhdldt.r2lparser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.model.reflection.IRfAssociatedType;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfListType;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVUnit;
import ro.evvono.vhdldt.model.reflection.util.NullProtectedList;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;

/**
 * Base class for the R2L managers. Resolves VHDL names against the RfProject starting from a given scope.
 */
public abstract class R2LManager {

  /** no match */
  public static final int NO_MATCH = -1;
  /** exact match */
  public static final int EXACT_MATCH = 0;
  /** prefix match */
  public static final int PREFIX_MATCH = 1;
  /** scope only matching */
  public static final int SCOPE_ONLY = 4;

  public static final int MODE_SINGLE = 1;

  public static final int MODE_MULTI = 2;

  public static final int KIND_NONE = 0;

  public static final int KIND_FIRST = 1;

  public static final int KIND_SECOND = 2;

  /** true means names are case insensitive */
  protected boolean ignoreCase;
  /** the enclosing scope */
  protected IRfScope scope;
  /** the name-to-resolve */
  protected int offset;
  /** the name-to-resolve line number */
  protected int line;
  protected RfProject project;
  protected IDocument document;
  /** the file of the resource */
  protected RfFileDef file;
  /** special mode where list is requested */
  protected boolean listRequested = false;

  protected int mode;

  /**
   * A failure while reading preferences, the file or the line is logged and swallowed, so any
   * field assigned after the failing step stays at its default.
   */
  public R2LManager(RfProject project, IRfScope scope, IResource resource, IDocument document, int offset, int mode) {
    try {
      this.ignoreCase = VhdlPlugin.getInstance().getLsPreferenceStore().getBoolean("ca.ignore_case");
      this.file = project.getFile(resource);
      this.scope = scope;
      this.document = document;
      this.mode = mode;
      this.offset = offset;
      this.project = project;
      // Document lines are zero-based; the stored line number is one-based.
      this.line = this.document.getLineOfOffset(offset) + 1;
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  public abstract R2LResultContainer computeProposals();

  public abstract List<RfWNamedElementAndScope> findTooltipElements();

  private static final Pattern DOWNTO_PATTERN = Pattern.compile("\\W(down)?to\\W", Pattern.CASE_INSENSITIVE);

  /**
   * @param container scope to start searching from
   * @param strategy with SCOPE_ONLY the enclosing scope is used when the container has none
   * @param prefix string containing the prefix
   * @param restList if not null, the further name parts used to reduce the result to a simple type
   * @return a container holding the resolved element (ie. component, process, architecture etc.) or
   * null if no proper candidates could be found.
   */
  public R2LScopeContainer resolveScope(R2LScopeContainer container, int strategy, String prefix,
      List<String> restList) {
    // Without a starting scope only SCOPE_ONLY can go on, by falling back to the enclosing scope;
    // every other strategy gives null.
    if (container == null || container.scope == null) {
      //no context
      if (strategy == SCOPE_ONLY) {
        //fall back to the enclosing scope
        if (container == null) {
          container = new R2LScopeContainer(scope);
          container.names = new ArrayList<String>();
        } else {
          container.scope = this.scope;
        }
      } else {
        return null;
      }
    }
    //work in a copy
    R2LScopeContainer result = new R2LScopeContainer(container);
    // A blank prefix marks the container terminal and returns it with the scope left unchanged.
    if (isBlankName(prefix)) {
      result.terminal = true;
      return result;
    }
    //reset scope
    result.scope = null;
    if (restList != null) {
      // Once set, this stays true for the rest of this manager's lifetime.
      listRequested = true;
    }
    NullProtectedList<IRfNamedElement> foundElemsList = new NullProtectedList<IRfNamedElement>();
    Map<String, IRfNamedElement> requestedGenericMap = null;
    IRfNamedElement found = null;
    IRfScope resolvedScope = null;
    IRfScopeElement resolvedScopeElem = null;
    //first priority: resolve the implied scope
    resolvedScopeElem = container.scope;
    if (resolvedScopeElem == null) {
      resolvedScopeElem = scope;
    }

    // Libraries offer only their public packages by prefix and design elements only their local
    // instances; neither is searched for libraries or typed members.
    if (!(resolvedScopeElem instanceof IRfScope)) {
      if (resolvedScopeElem instanceof IRfLibraryElement) {
        IRfElementFilter filter = R2LFilters.toElementFilter(elem -> elem instanceof IRfPackageElement);
        resolvedScopeElem.getElementsWithPrefix(foundElemsList, prefix, PREFIX_MATCH, 1, false,
            IRfNamedElement.AccessModifier.SHOW_PUBLIC, filter);
      } else if (resolvedScopeElem instanceof IRfDesignElement) {
        foundElemsList.addAll(((IRfDesignElement) resolvedScopeElem).getLocalInstancesWithPrefix(prefix, PREFIX_MATCH));
      }
    } else {
      resolvedScope = (IRfScope) resolvedScopeElem;

      // The generic map comes from the enclosing scope's element, not from the scope being
      // searched.
      RfNamedElement resolvedNamedElement = scope.getNamedElement();
      if (resolvedNamedElement != null) {
        requestedGenericMap = resolvedNamedElement.getResolvedGenericMap(true);
      }
      //a generic map prepared to be used in this operation overrides the immediate generic map
      if (container.genericMap != null && (!container.genericMap.isEmpty())) {
        requestedGenericMap = container.genericMap;
      }

      //priority 2: check for library names
      if (container.names == null || container.names.isEmpty() || strategy == SCOPE_ONLY) {
        RfNamedElement enclosingNamedElement = resolvedScope.getNamedElement();
        if (resolvedScope instanceof RfFileDef) {
          enclosingNamedElement = ((RfFileDef) resolvedScope).getEnclosingLibrary();
        }
        if (enclosingNamedElement != null) {
          IRfLibraryElement lib = enclosingNamedElement.getLibraryAndWork(prefix);
          if (lib != null) {
            result.scope = lib;
            return result;
          }
        }
      }

      //priority 3: find other things
      if (resolvedNamedElement instanceof RfInstance) {
        IRfNamedElement associatedType = ((RfInstance) resolvedNamedElement).getAssociatedType();
        if (associatedType instanceof IRfScope) {
          resolvedScope = (IRfScope) associatedType;
        }
      }
      foundElemsList.addAll(resolvedScope.getPackagesWithPrefix(prefix, PREFIX_MATCH));
      foundElemsList.addAll(resolvedScope.getVariablesWithPrefix(prefix, PREFIX_MATCH, false));
      foundElemsList.addAll(resolvedScope.getBlocksWithPrefix(prefix, PREFIX_MATCH, false));
      foundElemsList.addAll(resolvedScope.getComponentsWithPrefix(prefix, PREFIX_MATCH, false));
      foundElemsList.addAll(resolvedScope.getEnumsWithPrefix(prefix, PREFIX_MATCH));
      foundElemsList.addAll(resolvedScope.getProcessesWithPrefix(prefix, PREFIX_MATCH));
      foundElemsList.addAll(resolvedScope.getFunctionsWithPrefix(prefix, PREFIX_MATCH, false));
      foundElemsList.addAll(resolvedScope.getConfigurationsWithPrefix(prefix, PREFIX_MATCH));
      foundElemsList.addAll(resolvedScope.getPortsWithPrefix(prefix, PREFIX_MATCH, false));
      foundElemsList.addAll(resolvedScope.getArchitecturesWithPrefix(prefix, PREFIX_MATCH));
      foundElemsList.addAll(resolvedScope.getEntitiesWithPrefix(prefix, PREFIX_MATCH));
      foundElemsList.addAll(resolvedScope.getInstancesWithPrefix(prefix, PREFIX_MATCH, false));
      foundElemsList.addAll(resolvedScope.getVUnitsWithPrefix(prefix, PREFIX_MATCH));
      foundElemsList.addAll(resolvedScope.getDesignsWithPrefix(prefix, PREFIX_MATCH));
      foundElemsList.addAll(resolvedScope.getTypesWithPrefix(prefix, PREFIX_MATCH, false));

      // The project libraries are tried only when nothing local matched.
      if (foundElemsList.isEmpty()) {
        //fall back to the project libraries
        foundElemsList.addAll(project.getMixedLangProjectParent().getLibrariesWithPrefix(project, prefix, 9));
      }

      //look for a package in the libraries named like the scope
      if (foundElemsList.isEmpty()) {
        // The libraries are examined in turn until one holds the package.
        if (resolvedScope instanceof RfLibrary) {
          List<IRfLibraryElement> foundList = project.getMixedLangProjectParent().getLibrariesWithPrefix(project, resolvedScope.getName(),
              PREFIX_MATCH);
          //a name starting with 'work' also searches the 'work' library
          String prefixWork = "work";
          if (container.names != null && (!container.names.isEmpty()) && prefixWork.equalsIgnoreCase(container.names.get(0))
              && resolvedScopeElem instanceof RfLibrary && !prefixWork.equalsIgnoreCase(resolvedScopeElem.getName())) {
            RfLibrary uninstLib = ((RfLibrary) resolvedScopeElem).getLibraryWithPrefix(prefixWork, 9);
            if (uninstLib != null) {
              foundList.add(uninstLib);
            }
          }
          for (IRfNamedElement el : foundList) {
            IRfLibraryElement libEl = (IRfLibraryElement) el;
            IRfPackageElement pack = libEl.getPackageWithPrefix(prefix, PREFIX_MATCH);
            if (pack != null) {
              result.scope = pack;
              return result;
            }
          }
        }
        return null;
      }
    }
    //if more candidates exist, just use the first one
    for (IRfNamedElement item : foundElemsList) {
      if (item instanceof RfType ||
          item instanceof IRfLibraryElement || item instanceof IRfPackageElement || item instanceof RfVUnit) {
        //a type, library, package or vunit is the result itself
        result.scope = item;
        break;
      }
      Map<String, IRfNamedElement> innerMap = null;
      found = null;
      if (item instanceof IRfDesignElement) {
        found = item;
      } else if (item instanceof IRfInstanceElement) {
        found = ((IRfInstanceElement) item).getGenericDesign(null);
      } else if (item instanceof RfAssociatedType) {
        found = ((RfAssociatedType) item).getAssociatedType();
        innerMap = requestedGenericMap;
        // The generic map is narrowed to the associated type before the chain below is walked.
        requestedGenericMap = RfNamedElement.updateGenericMap(found, innerMap, true);
      } else {
        if (resolvedScope != null) {
          // The item is never an RfAssociatedType at this point, so typeName is always null and
          // such candidates are always skipped.
          String typeName = item instanceof RfAssociatedType ? ((RfAssociatedType) item).getAssociatedTypeName() : null;
          if (typeName == null) {
            continue;
          }
          found = resolvedScope.getTypeWithPrefix(typeName, PREFIX_MATCH, false);
          if (found == null) {
            //skip this candidate
            continue;
          }
        }
      }
      //finding the association is just about getting to a pure type
      Set<IRfNamedElement> helper = new HashSet<IRfNamedElement>();
      //type aliases are resolved here too
      while ((found instanceof RfType && (((RfType) found).isAccess() || ((RfType) found).isSubtype()
          || ((RfType) found).isGeneric())) || (found instanceof IRfTypeAliasElement)) {
        //a cycle in the type chain cannot be resolved
        if (helper.contains(found)) {
          return null;
        }
        helper.add(found);
        if (found instanceof IRfTypeAliasElement) {
          found = ((IRfTypeAliasElement) found).getTranslatedType();
        } else {
          //associated type, type. lets figure out if the type has a generic map associated.
          IRfNamedElement localSubType = ((IRfAssociatedType)found)
          .getAssociatedTypeWithGenericMap(requestedGenericMap);
          found = localSubType;
        }
        //update the generic map for the new type
        requestedGenericMap = RfNamedElement.updateGenericMap(found, requestedGenericMap, true);
      }
      result.scope = found;
      result.genericMap = requestedGenericMap;


      if (restList != null) {       //each further name part steps into the associated type
        for (String s : restList) {
          // Range parts such as "7 downto 0" or "0 to 3" are not element selections and do not
          // step into the type.
          if (s != null && !DOWNTO_PATTERN.matcher(s).find()
              && (result.scope instanceof RfAssociatedType
                  || result.scope instanceof RfListType)) {
            //strategy here is to reduce the names to a simple type
            result.scope = ((IRfAssociatedType) result.scope).getAssociatedType();
            if ((result.scope instanceof RfType) &&
                (((RfType)result.scope).isAccess() || ((RfType)result.scope).isSubtype())) {
              result.scope = ((RfType) result.scope).getAssociatedType();
            }
          }
        }
      }
      // Only the first candidate that reaches this point is used.
      break;
    }

    return result;
  }

  /**
   * Resolve name to library.
   *
   * @param container
   * @param prefix
   * @param restList
   * @return a container holding the library or null if unable to find such.
   */
  public R2LScopeContainer resolveLibrary(R2LScopeContainer container, String prefix, String[] restList) {
    // Unlike resolveScope there is no fallback to the enclosing scope; a container without scope
    // gives null.
    if (container == null || container.scope == null) {
      return null;
    }
    //work in a copy
    R2LScopeContainer result = new R2LScopeContainer(container);
    if (isBlankName(prefix)) {
      result.terminal = true;
      return result;
    }
    //reset scope
    result.scope = null;
    if (restList != null) {
      listRequested = true;
    }
    //library resolving does not bother about the scope: the libraries of this project, then those
    //of the other projects of the mixed-language project (which skips this one)
    IRfLibraryElement lib = this.project.getLibraryWithPrefix(prefix, PREFIX_MATCH);
    if (lib == null) {
      lib = this.project.getMixedLangProjectParent().getLibraryWithPrefix(this.project, prefix, PREFIX_MATCH);
    }
    if(lib == null) {
      return null;
    }
    result.scope = lib;
    return result;
  }

  protected boolean isBlankName(String prefix) {
    // A prefix longer than two characters that starts with a tick loses its first two characters
    // before the blank test, so "'ab" is tested as "b".
    if (prefix.length() > 2 && prefix.charAt(0) == '\'') {
      prefix = prefix.substring(2); //skip the leading tick and the character after it
    }
    return prefix.isBlank();
  }

  public abstract IRfNamedElement[] findEnumInList(R2LScopeContainer container, List<String> names, String text);

  public abstract IRfNamedElement[] findEnumByName(R2LScopeContainer container, String text);

  public abstract IRfNamedElement[] findMemberElement(R2LScopeContainer container, String name, String text);

  public abstract IRfNamedElement[] findElementInScope(R2LScopeContainer container, R2LScopeContainer right, int type, String name,
      boolean bool);

  public abstract IRfNamedElement[] findLibraryMember(R2LScopeContainer container, String name, boolean b, boolean b2);

  public abstract RfNamedElement[] findNamedDefElement(R2LScopeContainer container, String typeName);

  public abstract RfNamedElement[] findAttributeByPrefix(String unacceptedElementName);

  public abstract RfNamedElement[] findVariableOrFunction(R2LScopeContainer container, String type);

  public abstract IRfNamedElement[] findSignalOrVariable(R2LScopeContainer container, String scopeName, String designName,
      List<String> names, boolean f);

  public abstract IRfNamedElement[] findVariableInFunctions(R2LScopeContainer container, String scope, String type);

  public abstract IRfNamedElement[] findElementByKind(R2LScopeContainer container, int kind, String scopeName);

  public abstract IRfNamedElement[] findEntityOrLibrary(R2LScopeContainer container, String string);

  public abstract IRfNamedElement[] findFunctionOrPackage(R2LScopeContainer container, int kind, String scope);

  public abstract IRfNamedElement[] findNamedEntity(R2LScopeContainer container, String flag, boolean pos);

}
