/*
 * Models a library configuration: its design tops, one default liblist rule, and cell and instance
 * rules stored in insertion-ordered maps keyed by element path. Parsing code calls the add
 * methods, which build rule objects and also attach each rule's definition under the
 * configuration's own declaration. resolveConfiguration later turns the stored identifiers into
 * library, design and configuration elements, and reports undeclared names as semantic errors
 * unless the configuration is inside encrypted code. Lookups such as getInstanceRule, getCellRule
 * and getRelevantLiblistPath read the maps. A relative copy shares most state with its source but
 * rekeys instance rules, and constant elaboration for one instance is serialized by a lock.
 */
package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.Identifier;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.semantic.HHViewUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

/**
 * Configuration
 *
 */
public non-sealed class RfConfiguration extends  RfMembersHolder
implements Serializable , IRfConfiguration , IRfConstantsHolder {
  private static final long serialVersionUID = 2L;
  
  /**
   * Lock used in the parallel elaboration of constants
   */
  protected final ReentrantLock fElabConstantsLock = new ReentrantLock(false);
  
  // the list of design elements that are tops
  private List< List<Identifier> > designTops;
  // Transient, so it is not serialized; it is null until resolveConfiguration fills it and again
  // after cleanResolved.
  private transient List< IRfDesignElement > resolvedDesignTops;

  // a liblist used by default in the respective configuration
  private IRfConfigurationRule defaultRule;
  // Transient like the resolved tops; it is filled from defaultRule during resolution or set
  // directly through setDefaultLiblist.
  private transient List< IRfLibraryElement > resolvedDefaultLiblist;

  // Keys come from the rule's name parts, and one key can hold several rules, for example a
  // liblist rule and a use rule for the same element; findRule returns the first rule of the
  // requested kind.
  private Map< ElementPath , List<IRfConfigurationRule> > cellRules;
  private Map< ElementPath , List<IRfConfigurationRule> > instanceRules;
  
  private ParserPath parserPath;
  private IRfLibraryElement enclosingLibrary;
  
  public RfConfiguration(String name, boolean escapedName , ParserPath parserPath, IRfLibraryElement enclosingLibrary) {
    super(name,escapedName);
    this.parserPath = parserPath;
    this.enclosingLibrary = enclosingLibrary;
    // init creates both rule maps so the add methods can put into them without null checks;
    // designTops stays null until the first addDesignTop.
    init();
  }
  
  /**
   * Relative Copy Constructor
   */
  public RfConfiguration(final ElementPath relPath, RfConfiguration copyFrom) {
      super(copyFrom.getName(), copyFrom.isEscaped());
      this.parserPath = copyFrom.parserPath;
      this.enclosingLibrary = copyFrom.enclosingLibrary;

      // These lists, the default rule, the cell rule map and the hid holder are shared by
      // reference with the source, so clearing or resolving through either instance is seen by
      // both.
      this.designTops = copyFrom.designTops;
      this.resolvedDesignTops = copyFrom.resolvedDesignTops;
      this.resolvedDefaultLiblist = copyFrom.resolvedDefaultLiblist;
      this.defaultRule = copyFrom.defaultRule;

        this.cellRules = copyFrom.cellRules; // cell rule paths are shared, not made relative
        this.setHidHolder(copyFrom.getHidHolder());
        // Only instance rules get a fresh map; when the source has none, instanceRules stays null
        // here, which findRule, hasRelevantPathPrefix and visitRules all accept.
        if (copyFrom.instanceRules != null && !copyFrom.instanceRules.isEmpty()) {
            this.instanceRules = new LinkedHashMap<ElementPath, List<IRfConfigurationRule>>(OptimizedUtils.initialCapacity(copyFrom.instanceRules.size()));
            for (List<IRfConfigurationRule> instanceRuleList : copyFrom.instanceRules.values()) {
                for (IRfConfigurationRule instRule : instanceRuleList) {
                    final ElementPath descPath = instRule.getElementDescription();
                    // The new key is built by ElementPath.usePrefix from the relative path and the
                    // rule's own description path, while the rule object itself is reused
                    // unchanged.
                    final ElementPath hierPath = ElementPath.usePrefix(relPath, descPath, 1);
                    // Several source rules can produce the same hierarchical key, so their lists
                    // are merged under it in source order.
                    List<IRfConfigurationRule> rulelist = this.instanceRules.get(hierPath);
                    if (rulelist == null) {
                        rulelist = new ArrayList<IRfConfigurationRule>();
                        this.instanceRules.put(hierPath, rulelist);
                    }
                    rulelist.add(instRule);
                }
              }
        }
  }
  
  /**
   * Resets the cell and instance rule maps.
   */
  public void init() {
    // The maps are replaced rather than cleared, so any relative copy still holding the previous
    // cell map keeps its contents.
    instanceRules = new LinkedHashMap<ElementPath , List<IRfConfigurationRule>>();
    cellRules = new LinkedHashMap<ElementPath , List<IRfConfigurationRule>>();
  }

  /**
   * Add a design top.
   * @param designList - the library and design identifiers of the top
   */
  public void addDesignTop(List<Identifier> designList) {
    // The list is created lazily and is set back to null by clean, so this check is what allows
    // tops to be added again after a clean.
    if(this.designTops == null)
      this.designTops = new ArrayList<List<Identifier>>();
    this.designTops.add(designList);
  }

  public String getConfigName() {
    if(enclosingLibrary == null){
      return this.getName();
    }
    // Example: a configuration named top_cfg in library work gives work.top_cfg; without an
    // enclosing library only top_cfg is returned.
    return DVTStringUtil.concat(new Object[] {enclosingLibrary.getName() , "." , this.getName()});
  }
  
  /**
   * Clean the design tops, the cell and instance rules and the default rule
   */
  public void clean() {
	  // The rule maps are cleared but kept, so the add methods still work after a clean; because
	  // the maps may be shared with relative copies, those copies are emptied too.
	  if(this.designTops != null) this.designTops.clear();
	  this.designTops = null;
    if(this.cellRules != null) this.cellRules.clear();
    if(this.instanceRules != null) this.instanceRules.clear();
    this.defaultRule = null;
  }
  
  /**
   * Clean the lists of resolved objects
   */
  public void cleanResolved () {
    // Both lists are cleared before being dropped, so any holder of the same list instance, such
    // as a relative copy, sees them empty.
    if(this.resolvedDesignTops != null) this.resolvedDesignTops.clear();
    this.resolvedDesignTops = null;
    
    if(this.resolvedDefaultLiblist != null) this.resolvedDefaultLiblist.clear();
    this.resolvedDefaultLiblist = null;
  }

  @Override
  public void deepClean() {
    // Own state is released first, then the parser path and library links, and finally the
    // superclass state.
    clean();
    cleanResolved();
    this.parserPath = null;
    this.enclosingLibrary = null;
    super.deepClean();
  }

  @Override
  public boolean hasRelevantPathPrefix(ElementPath instancePath) {
      // Returns true as soon as the given path is a prefix of any rule key, cell keys checked
      // before instance keys; for example path a.b matches a rule key a.b.c.
      if (this.cellRules != null && !this.cellRules.isEmpty()) {
          for (Iterator itPathRules = this.cellRules.keySet().iterator(); itPathRules.hasNext();) {
              final ElementPath pathRule = (ElementPath) itPathRules.next();
              if (instancePath.isPrefixOf(pathRule))
                    return true;
          }
      }
      if (this.instanceRules != null && !this.instanceRules.isEmpty()) {
          for (Iterator itPathRules = this.instanceRules.keySet().iterator(); itPathRules.hasNext();) {
              final ElementPath pathRule = (ElementPath) itPathRules.next();
              if (instancePath.isPrefixOf(pathRule))
                    return true;
          }
      }
      return false;
  }
  
  @Override
  public ElementPath getRelevantLiblistPath(final ElementPath pathFrom, final Set<ElementPath> liblistHintPaths) {
      
      // A null path or the EMPTY_PATH instance is returned unchanged; the test is by identity, so
      // another empty path object is not caught here.
      if (pathFrom == null || pathFrom == ElementPath.EMPTY_PATH)
          return pathFrom;

      // With no hint paths nothing can match, so the empty path is returned.
      if (liblistHintPaths == null || liblistHintPaths.isEmpty())
          return ElementPath.EMPTY_PATH;
      
      ElementPath bestPath = ElementPath.EMPTY_PATH;
      
      // Keeps the longest hint that is a prefix of pathFrom; with hints a, a.b and x and pathFrom
      // a.b.c, a.b is returned, and if none match EMPTY_PATH is returned.
      for (ElementPath hintPath : liblistHintPaths) {
          if (hintPath == ElementPath.EMPTY_PATH)
              continue;
          
          // Hints shorter than the current best are skipped, while a hint of equal length may
          // still replace it, so among equal-length matches the last one iterated wins.
          if (bestPath != ElementPath.EMPTY_PATH && hintPath.length() < bestPath.length())
              continue;
          
          if (hintPath.isPrefixOf(pathFrom)) {
              bestPath = hintPath;
          }
      }
      
      return bestPath;
  }
  

  /**
   * Add a rule for a configured element to the given container map
   * @param containerMap - the map of rules, keyed by element path
   * @param posParts - the name parts of the configured element
   * @param ruleCoverage - type of coverage (default, cell, instance)
   * @param ruleKind - type of use: liblist/use
   * @param liblistRule - the configured liblist or use identifiers
   * @param def - the file def where the rule is located
   * @param posInfo - the line info of the definition (for tag editor)
   * @param instUseDataType - the optional data type of a use rule
   * @param isFromLibDef
   */
  private final void addRule(Map<ElementPath , List<IRfConfigurationRule>> containerMap, List<Identifier> posParts, 
                       IRfConfigurationRule.ConfigCoverage ruleCoverage,
                       IRfConfigurationRule.ConfigKind ruleKind,
                       List<Identifier> liblistRule,
                       RfFileDef def, LineInfo posInfo,
                       DataType instUseDataType,
                       boolean isFromLibDef) {

      // The key is built from the name parts by containsChangedImport; empty parts, as used for
      // the default rule, give EMPTY_PATH.
      final ElementPath pathInstance = this.containsChangedImport(posParts);
      
      List<IRfConfigurationRule> rulelist = containerMap.get(pathInstance);
      if (rulelist == null) {
          rulelist = new ArrayList<IRfConfigurationRule>();
          containerMap.put(pathInstance, rulelist);
      }
      
      // The same unique name, derived from the real offset, virtual offset and line, is given to
      // both the rule and its definition element, which links the two.
      String uid = IRfConfigurationRule.getUniqueName(posInfo.realOffset, posInfo.virtOffset, posInfo.line);
      RfConfigurationRule newRule = new RfConfigurationRule(
                                     uid,
                                     ruleCoverage, 
                                     ruleKind, 
                                     pathInstance,
                                     liblistRule,
                                     instUseDataType);
      RfConfigurationRuleDef defElem = new RfConfigurationRuleDef(
                                     def, 
                                     uid, 
                                     posInfo,
                                     isFromLibDef);
      // The definition is recorded on the rule and, when the configuration has a declaration, also
      // added as that declaration's child so it appears under it.
      newRule.addDeclaration(defElem);

      // add also as child of the configuration declaration
      final RfDefElement myDefElem = getDeclaration();
      if (myDefElem != null) 
          myDefElem.addChild(defElem);
      // The rule's enclosing scope is this configuration, including for rules later rekeyed into a
      // relative copy.
      newRule.setEnclosingScope(this);
      rulelist.add(newRule);
  }

  /**
   * Add the default liblist.
   * @param liblistRule - the configured liblist (if type liblist)
   * @param def - the file def where the rule is located
   * @param posInfo - the line info of the definition (for tag editor)
   */
  public void addDefaultLiblist(List<Identifier> liblistRule, 
                                RfFileDef def, LineInfo posInfo,
                                boolean isFromLibDef) {
      
      // A throwaway map lets the default rule go through the same addRule path as the other rules;
      // its only key is the empty path.
      Map<ElementPath , List<IRfConfigurationRule>> tmpDefaultMapRules = new LinkedHashMap<ElementPath , List<IRfConfigurationRule>>(2);
      
      addRule(tmpDefaultMapRules, Collections.emptyList() /* no path in the name */,
              IRfConfigurationRule.ConfigCoverage.DEFAULT, 
              IRfConfigurationRule.ConfigKind.LIBLIST, 
              liblistRule, 
              def, 
              posInfo, 
              null,
              isFromLibDef);
      
      // addRule always adds one rule, so this picks that rule; each call replaces the previous
      // default rule.
      defaultRule = tmpDefaultMapRules.isEmpty() ? null : tmpDefaultMapRules.values().iterator().next().iterator().next();
  }
  
  public void addInstanceLiblist(List<Identifier> posParts, List<Identifier> liblistRule, RfFileDef def, LineInfo posInfo, 
                              boolean isFromLibDef) {
      // Instance liblist rules go into the instance map under the path built from posParts, with
      // no data type.
      addRule(this.instanceRules, posParts, 
              IRfConfigurationRule.ConfigCoverage.INSTANCE, 
              IRfConfigurationRule.ConfigKind.LIBLIST, 
              liblistRule, def, posInfo, null, isFromLibDef);
  }

  public void addInstanceUse(List<Identifier> posParts, List<Identifier> instRule, RfFileDef def, LineInfo posInfo,
                              DataType optionalDataType, boolean isFromLibDef) {
      // Instance use rules may carry an optional data type whose parameter values visitRules later
      // walks.
      addRule(this.instanceRules, posParts, 
              IRfConfigurationRule.ConfigCoverage.INSTANCE, 
              IRfConfigurationRule.ConfigKind.USE, 
              instRule, def, posInfo, optionalDataType, isFromLibDef);
  }

  public void addCellLiblist(List<Identifier> posParts, List<Identifier> ruleLiblist, RfFileDef def, LineInfo posInfo,  
                              boolean isFromLibDef) {
      // Cell rules share the rule construction of instance rules but are stored in the cell map.
      addRule(this.cellRules, posParts, 
              IRfConfigurationRule.ConfigCoverage.CELL, 
              IRfConfigurationRule.ConfigKind.LIBLIST, 
              ruleLiblist, def, posInfo, null, isFromLibDef);
  }

  public void addCellUse(List<Identifier> posParts, List<Identifier> ruleUse, RfFileDef def, LineInfo posInfo,
                          DataType optionalDataType, boolean isFromLibDef) {
      // A cell use rule keyed by library and cell name parts is what getCellRule with a library
      // element looks up.
      addRule(this.cellRules, posParts, 
              IRfConfigurationRule.ConfigCoverage.CELL, 
              IRfConfigurationRule.ConfigKind.USE, 
              ruleUse, def, posInfo, optionalDataType, isFromLibDef);
  }

  /**
  * Build the element path from the name parts, appending each part's select.
  * @param pathNames - the name parts of the configured element
  * @return the element path, or the empty path if there are no parts
  */
  private final ElementPath containsChangedImport(List<Identifier> pathNames) {
      // With no parts the shared EMPTY_PATH constant is returned, so callers that compare by
      // identity treat it as empty.
      if (pathNames == null || pathNames.isEmpty())
          return ElementPath.EMPTY_PATH;
      
      // The path starts as null so that joining the first name creates a single-element path.
      ElementPath path = null;
      for (Identifier iden : pathNames) {
          String name = iden.getName();
          // A non-null select text is appended directly to the name with no separator, so the same
          // name with different selects gives different keys.
          if (iden.getSelect() != null)
              name += iden.getSelect();
          path = ElementPath.join(path, name);
      }
      return path;
  }

  /**
   * Resolve the design tops, the default liblist and the cell and instance rules
   */
  @Override
  public void resolveConfiguration(IRfSingleLangProject prj) {
      
    // Projects of any other type are ignored, and whatever was resolved before stays in place.
    if (!(prj instanceof RfProject)) 
      return;
    
    // Any exception is only logged, so fields assigned before the failure keep their new values
    // while later steps are skipped.
    try {
    
        RfProject dvtPrj = (RfProject) prj;
        
        // Design tops and the default liblist are stored on this object, while cell and instance
        // rule resolution is stored on each rule.
        this.resolvedDesignTops = resolveDesignTops(dvtPrj, enclosingLibrary, designTops);
        
        this.resolvedDefaultLiblist = resolveLiblist(dvtPrj, enclosingLibrary, defaultRule != null ? defaultRule.list() : null);
        
        
        resolveRules(dvtPrj, enclosingLibrary, cellRules);
        resolveRules(dvtPrj, enclosingLibrary, instanceRules);
      
    } catch (Exception e) {
    	DVTLogger.INSTANCE.logError(e);
    }
  }
  
  
  protected List<IRfDesignElement> resolveDesignTops(final RfProject dvtPrj, final IRfLibraryElement libScope, final List< List<Identifier> > designTopDefs) {
    
    try {
        // No tops gives null rather than an empty list, which getFirstDesignTop turns into the
        // unresolved placeholder.
        if (designTopDefs == null || designTopDefs.isEmpty()) 
          return null;
        
        // The library scope must be non-null here; otherwise the exception is caught below and
        // null is returned.
        final LibraryPackageScope libs = libScope.getLibPkgScope();
          
        final List<IRfDesignElement> tmpResolvedDesignTops = new ArrayList<IRfDesignElement>();
        
        final boolean reportErrors = isInsideEncrypted() ? false : true;
        for (List<Identifier> designTopSimpleDef : designTopDefs) {
          // Only entries of one or two identifiers are handled; any other size is skipped without
          // an error.
          if (designTopSimpleDef.size() == 1 || designTopSimpleDef.size() == 2) {
            // With one identifier the design is looked up in the enclosing library, using a
            // synthetic identifier whose line and offset are -1.
            Identifier libName = designTopSimpleDef.size() == 2 ? designTopSimpleDef.get(0) 
                                                                : new Identifier(libScope.getName(), -1, -1);
            
            Identifier designName = designTopSimpleDef.size() == 2 ? designTopSimpleDef.get(1) 
                                                                   : designTopSimpleDef.get(0);
            
            List<IRfLibraryElement> libElems = findLibraries(dvtPrj, libScope, libName.getName());
            
            // The error spans from the identifier offset to offset plus name length on the
            // identifier's line.
            if (libElems == null || libElems.isEmpty()) {
              int line = libName.getLine();
              int colStart = libName.getOffset();
              int colEnd = libName.getOffset() + libName.getName().length();
              
              if (reportErrors)
                  dvtPrj.addSemanticError(2, 
                      "UNDECLARED_LIBRARY: Library ''{0}'' is not declared", 
                      libs, colStart, colEnd, null, line, parserPath, 
                      libName.getName());
            } else {
                IRfNamedElement designModule = null;
                // The first library in which the design is found wins, in the order findLibraries
                // returns them.
                for (IRfLibraryElement libElem : libElems) {
                    designModule = libElem.getMember(designName.getName(), DVTRfUtils.MEMBERS_DESIGN, null, true, true, false, true, false);
                    if (designModule != null)
                        break;
                }
                if (designModule == null) { // module isn't declared
                  int line = designName.getLine();
                  int colStart = designName.getOffset();
                  int colEnd = designName.getOffset() + designName.getName().length();
                  if (reportErrors)
                      dvtPrj.addSemanticError(2, 
                          "UNDECLARED_MODULE: Module ''{0}'' is not declared", 
                          libs, colStart, colEnd, null, line, parserPath, 
                          designName.getName());
                  
                } else {
                  tmpResolvedDesignTops.add((IRfDesignElement)designModule);
                }
            }
          }
        }
        
        return tmpResolvedDesignTops;
        
    } catch (Exception e) {
    	DVTLogger.INSTANCE.logError(e);
    }
    return null;
  }// end resolveDesignTop
  
  
  
  
  
  protected List<IRfLibraryElement> resolveLiblist(final RfProject dvtPrj, final IRfLibraryElement usageLibDef, List<Identifier> liblistDefs) {
      
      try {
          // No identifiers gives null, which rules and getDefaultLiblist both pass on as no
          // liblist.
          if (liblistDefs == null || liblistDefs.isEmpty()) 
            return null;
          /*****
           * 
           *  Mark the resolved liblist and check for existance
           * **/
          LibraryPackageScope usageLibScope = (usageLibDef == null) ? null : usageLibDef.getLibPkgScope();
              
          // Errors are suppressed inside encrypted code, but unresolved entries are still left out
          // of the result.
          boolean reportErrors = isInsideEncrypted() ? false : true;
          
          final List<IRfLibraryElement> tmpResolvedLiblist = new ArrayList<IRfLibraryElement>();
          for (Identifier libIden : liblistDefs) {
            List<IRfLibraryElement> libs = findLibraries(dvtPrj, usageLibDef, libIden.getName());
            if (libs == null || libs.isEmpty()) {
              
              // Without a usage library nothing is reported, and the name is simply left out.
              if (usageLibDef == null) // no usage library, no error reported
                  continue;
                
              int line = libIden.getLine();
              // Identifiers created with line -1 have no place in the text to report against, so
              // they are skipped silently.
              if (line == -1) // the library identifier has no position in the design text
                  continue;
              
              int colStart = libIden.getOffset();
              int colEnd = libIden.getOffset() + libIden.getName().length();
              if (reportErrors)
                  dvtPrj.addSemanticError(2, 
                          "UNDECLARED_LIBRARY: Library ''{0}'' is not declared", 
                          usageLibScope, colStart, colEnd, null, line, parserPath, 
                          libIden.getName());
            } else {
              // All libraries found for one name are appended in liblist order, so the result may
              // contain more entries than the liblist.
              tmpResolvedLiblist.addAll(libs);
            }
          }
          
              
          return tmpResolvedLiblist;
          
      } catch (Exception e) {
    	  DVTLogger.INSTANCE.logError(e);
      }
      return null;
  }// end of resolveLiblist
  
  
    private List<IRfLibraryElement> findLibraries(RfProject dvtPrj, IRfLibraryElement libScope, String libName) {
      List<IRfLibraryElement> libs = new ArrayList<IRfLibraryElement>();
      // A name equal to the scope's own name adds the scope itself instead of searching the
      // project.
      boolean manualAdd = (libScope != null && libName.equals(libScope.getName()));
      if (manualAdd) {
        libs.add(libScope);
      } else {
        // The project is searched by prefix with level 1, and at most one library is added from
        // it.
        RfLibrary foundLib = dvtPrj.getLibraryWithPrefix(libName, 1);
        if (foundLib != null)
            libs.add(foundLib);
      }
      
      // Libraries from the mixed-language parent are appended after the project's own match, so
      // the list can hold several candidates.
      List<IRfLibraryElement> libs2 = dvtPrj.getMixedLangProjectParent().getLibrariesWithPrefix(dvtPrj, libName, 1);
      if (libs2 != null && ! libs2.isEmpty()) {
        libs.addAll(libs2);
      }
      
      return libs;
    }
  
  
  
  private void resolveRules(RfProject dvtPrj, IRfLibraryElement usageLibScope, Map<ElementPath , List<IRfConfigurationRule>> mapRules) {
	  
	  try {
		  
			// An empty or null map leaves every rule untouched, including any earlier resolution
			// stored on it.
			if (mapRules == null || mapRules.isEmpty()) 
			  return;

			// The usage library must be non-null; otherwise the exception is logged and none of
			// the rules in this map is resolved.
			LibraryPackageScope libs = usageLibScope.getLibPkgScope();

			boolean reportErrors = isInsideEncrypted() ? false : true;

			for (List<IRfConfigurationRule> ruleList : mapRules.values()) {
			  if (ruleList == null || ruleList.isEmpty())
			    continue;
			  
			for (IRfConfigurationRule rule : ruleList) {
			  
			  // Both resolved values are reset first so a rule that fails to resolve now does not
			  // keep a result from an earlier run.
			  rule.setResolvedDesignMapping(null);
			  rule.setResolvedLiblist(null);
			  
			  List<Identifier> ruleIds = rule.list();
			  // Liblist rules resolve their whole list; use rules resolve only with one or two
			  // identifiers, and other sizes stay unresolved.
			  if (rule.getRuleKind() == IRfConfigurationRule.ConfigKind.LIBLIST) {
			    rule.setResolvedLiblist(resolveLiblist(dvtPrj, usageLibScope, ruleIds));
			  } else if (rule.getRuleKind() == IRfConfigurationRule.ConfigKind.USE &&
			             (ruleIds.size() == 1 || ruleIds.size() == 2)
			            ) {
			    
			    Identifier libName = ruleIds.size() == 2 ? ruleIds.get(0) 
			                                                        : new Identifier(usageLibScope.getName(), -1, -1);
			    Identifier designName = ruleIds.size() == 2 ? ruleIds.get(1) 
			                                                       : ruleIds.get(0);
			    
			    // The reference to the design name is recorded on the enclosing library before the
			    // lookup, so it is kept even when the name is undeclared.
			    enclosingLibrary.addReference(designName.getName(), this);
			    
			    List<IRfLibraryElement> libElems = findLibraries(dvtPrj, usageLibScope, libName.getName());
			    
			    if (libElems == null || libElems.isEmpty()) {
			      int line = libName.getLine();
			      int colStart = libName.getOffset();
			      int colEnd = libName.getOffset() + libName.getName().length();
	
			      if (reportErrors)
			          dvtPrj.addSemanticError(2, 
			              "UNDECLARED_LIBRARY: Library ''{0}'' is not declared", 
			              libs, colStart, colEnd, null, line, parserPath, 
			              libName.getName());
			    } else {
			      // An identifier marked as a configuration skips the design search and goes
			      // straight to the configuration search.
			      boolean designIsConfig = designName.isConfig();
			      boolean resolved = false;
	
			      if (!designIsConfig) {
			        for (IRfLibraryElement libElem : libElems) {
			          IRfDesignElement module =  libElem.getDesignWithPrefix(designName.getName(), 1);
			          if (module != null) {
			            rule.setResolvedDesignMapping(module);
			            resolved = true;
			            break;
			          }
			        }
			      }
			      // when no design was found, look for a configuration
			      if (!resolved) {
			        for (IRfLibraryElement libElem : libElems) {
			            IRfNamedElement foundCfg = libElem.getMember(designName.getName(), DVTRfUtils.MEMBERS_CONFIG, null, true, true, false, true, false);
			             if (foundCfg instanceof IRfConfiguration) {
			                rule.setResolvedDesignMapping(foundCfg);
			                resolved = true;
			                break;
			            }
			        }
			      }
			      
			      if (!resolved) {
			        int line = designName.getLine();
			        int colStart = designName.getOffset();
			        int colEnd = designName.getOffset() + designName.getName().length();
			        // The message depends on how the identifier was marked, not on which searches
			        // were tried.
			        String message = designIsConfig ? 
			                         "UNDECLARED_CONFIGURATION: Configuration ''{0}'' is not declared" :
			                        "UNDECLARED_MODULE: Module ''{0}'' is not declared" ;
	
			        if (reportErrors) 
			          dvtPrj.addSemanticError(2, 
			                                 message, 
			                                 libs, colStart, colEnd, null, line, parserPath, 
			                                 designName.getName());
			      }
			    }
			  }
			} 
			  }
		  
	  } catch (Exception e) {
		  DVTLogger.INSTANCE.logError(e);
	  }
	  
  }// end of resolveRules
  
  @Override
  public List<IRfDesignElement> getDesignTops() {
    // Null until resolveConfiguration runs or when there are no tops; the returned list is the
    // stored one, not a copy.
    return resolvedDesignTops;
  }

  @Override
  public IRfDesignElement getFirstDesignTop() {
    // Callers receive the unresolved-type placeholder instead of null when there is no usable
    // first top.
    if (resolvedDesignTops == null || resolvedDesignTops.isEmpty() || resolvedDesignTops.get(0) == null)
      return ELConstants.unresolvedTypeElement;
    return resolvedDesignTops.get(0);
  }

  private final IRfConfigurationRule findRule(IRfConfigurationRule.ConfigKind ruleKind , 
                                                         ElementPath usePath , 
                                                         Map<ElementPath, List<IRfConfigurationRule>> mapRules) {
      // Matching is by exact key only; prefix matching is done separately by hasRelevantPathPrefix
      // and getRelevantLiblistPath.
      if (mapRules == null || mapRules.isEmpty())
          return null;
      
      List<IRfConfigurationRule> ruleList = mapRules.get(usePath);
      if (ruleList == null || ruleList.isEmpty())
          return null;
      
      // Returns the first rule of the requested kind in insertion order, so an earlier rule for
      // the same path hides later ones.
      for (IRfConfigurationRule rule : ruleList) {
          if (rule.getRuleKind() == ruleKind) {
              return rule;
          }
      }
      return null;
      
      
  }// end of findRule
  
  
  @Override
  public IRfConfigurationRule getInstanceRule(IRfConfigurationRule.ConfigKind ruleType, ElementPath usePath) {
      return findRule(ruleType, usePath, this.instanceRules);
  }
  
  
  @Override
  public IRfConfigurationRule getCellRule(IRfConfigurationRule.ConfigKind ruleType, String cellName) {
      // The cell name becomes a single-element path, matching rules whose name had exactly one
      // part.
      final ElementPath path = ElementPath.join(null, cellName);
      return findRule(ruleType, path, this.cellRules);
  }
  
  @Override
  public IRfConfigurationRule getCellRule(IRfLibraryElement libElem, String cellName) {
      // Example: library work and cell adder give the key work.adder, matching a cell rule added
      // with name parts work and adder; only use rules are returned.
      final ElementPath path = ElementPath.join(
              ElementPath.join(null, libElem.getName()), cellName);
      return findRule(IRfConfigurationRule.ConfigKind.USE, path, this.cellRules);
  }
  
  @Override
  public boolean isDummyConfig() {
	  return false;
  }
  
  @Override
  public String getSignature(RfTypesResolver typeResolver) {
    return "configuration " + getName();
  }

  @Override
  public List<IRfLibraryElement> getDefaultLiblist() {
    return resolvedDefaultLiblist;
  }
  
  @Override
  public void setDefaultLiblist(List<IRfLibraryElement> libs) {
      // The given list is stored as is and replaces whatever resolution produced until
      // resolveConfiguration runs again.
      this.resolvedDefaultLiblist = libs;
  }
 
  /**
   * Get the image
   */
  @Override
  public Image getImage() {
    return DVTImages.imageCache.get(DVTImages.OUTLINE_CONFIGURATION);
  }
  
  
    /*####################################################################################################
                                 ACTIONS ON MODULES 
      ####################################################################################################*/
    /**
     * Get all the top modules starting with some prefix.
     * 
     * @param results            a collection to store the results in.
     * @param prefix             points the prefix to filter the modules on.
     * @param filter             indicates a additional filter that will reject some of the modules.
     */
    public static void getTopModulesWithPrefix(
        Collection<IRfNamedElement> results, String prefix, int level, IRfElementFilter filter, RfProject dvtPrj) {
      
        // A null project or a missing elaboration manager leaves the results collection untouched.
        if (dvtPrj == null)
            return;
        ELManager am = dvtPrj.getELManager();
        if (am == null)
            return;
        
        try {
            // When the size limit is reached the exception is swallowed, and the designs collected
            // so far stay in the results.
            am.collectDesignsByName(results, prefix, level, filter);
        } catch (MaxSizeReachedException e) {
        }
    }
    
    public static IRfDesignElement getTopModule(String moduleName, RfProject dvtPrj) {
        if (dvtPrj == null|| moduleName == null)
            return null;
        final ELManager am = dvtPrj.getELManager();
        // Without an elaboration manager there is nothing to search, so null is returned as for an
        // unknown name.
        if (am == null) 
            return null;
        return am.findDesignByName(moduleName);
    }
  
    @Override
    protected List<HidOperatorWrapper> getSortedAssignsToComputeConstants(boolean loadAssignsFromTags) {
        // Operators are gathered from this configuration with the elaboration declaration
        // qualifiers and returned sorted.
        return HidOperatorVisitorWithPaths.getSortedHidOperators(this, 
                ELConstants.declarationQualifiers,
                true,
                true);
    }
    
    @Override
    public boolean visitHidObject(IRfSingleLangProject prj, IHidVisitor<?> visit) {
        // Only the wrapper-making visitor walks rule parameter values, instance rules before cell
        // rules; every visitor then goes through the superclass walk.
        if (visit instanceof HHViewUtils.MakeWrapperVisitor) {
            visitRules(prj, visit, this.instanceRules);
            visitRules(prj, visit, this.cellRules);
        }
        return super.visitHidObject(prj, visit);
    }

    private void visitRules(IRfSingleLangProject prj, IHidVisitor<?> vizOp, Map<ElementPath, List<IRfConfigurationRule>> rulesMap) {
        if (rulesMap == null)
            return;
        for (Map.Entry<ElementPath, List<IRfConfigurationRule>> pathInstEntry : rulesMap.entrySet()) {
            final List<IRfConfigurationRule> list = pathInstEntry.getValue();
            if (list == null || list.isEmpty()) {
                continue;
            }

            for (IRfConfigurationRule conRule : list) {
                // Each stored rule is assumed to be an RfConfigurationRule, as addRule creates,
                // and rules without a data type have no parameter values to visit.
                final RfConfigurationRule rule = (RfConfigurationRule) conRule;
                final DataType ruleType = rule.getDataType();
                if (ruleType == null)
                    continue;
                final RfHidHolder hidValues = ruleType.getParamValuesHolder();
                if (hidValues != null) {
                    hidValues.visitHidObject(prj, vizOp);
                }
            }
        }
    }

    public Map<ElementPath, List<IRfConfigurationRule>> getInstanceRules() {
        // The live map is returned, so changes made by callers affect lookups and resolution here.
        return instanceRules;
    }

    @Override
    public IRfConfiguration getRelativeConfig(final ElementPath relPath) {
        // Each non-null relative path builds a new copy, so repeated calls do not share instance
        // rule maps.
        return relPath == null ? this : new RfConfiguration(relPath, this);
    }
  
  
    @Override
    public void elaborateConstants(ELManager elabManager) {
        if (elabManager == null)
            return;
        // When evaluation is disabled no values are stored, so a later call can still elaborate.
        if (elabManager.isParamEvalDisabled())
            return;  // the calling context has canceled the elaboration
      
        // Concurrent callers on the same instance wait here; the check inside the lock lets a late
        // caller skip work another thread has finished.
        fElabConstantsLock.lock();
        try {
          // check again if the elaboration was made by a third parallel during the lock
          if (elabManager.getParamValues(this) != null) 
            return;
          
          // The identity map keys holders by reference and tracks which holders are being
          // elaborated during this call.
          final IdentityHashMap<IRfConstantsHolder , ELParamValues> elabStack = new IdentityHashMap<IRfConstantsHolder , ELParamValues>();
          // The marker is published before computing, so recursive lookups during evaluateLocalConstants
          // see this element as in progress rather than missing.
          elabStack.put(this, ELParamValues.createEmpty(true)); // this just marks that we start elaborating this element

          // The empty marker is registered with the manager before evaluation, so a repeated call
          // during evaluation finds values already present and returns.
          elabManager.addParamValues(this, elabStack.get(this));
          evaluateLocalConstants(null, elabManager, elabStack);
          // After evaluation the marker is replaced by the normalized values collected under this
          // configuration.
          elabManager.addParamValues(this, ELUtils.normalizeValues(elabStack.get(this)));
        } finally {
          // Unlocking in finally releases the lock even when evaluation throws.
          fElabConstantsLock.unlock();
        }
    }
  
  
  
  
  
}
