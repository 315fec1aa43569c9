/*
 * Builds the reflection model of a covergroup, whose member table the constructor seeds with
 * predefined functions and with the type_option and option structs and their fields. The addMember
 * override decides which entries replace one another. Coverpoints created from fields go into a
 * second, lazily built map that getLocalMembers returns in place of the base map once it exists.
 * Function lookups (getMembers, both getLocalMembers forms, getLocalMember and the prefix search)
 * add freshly built, argument-less get_coverage and get_inst_coverage entries on every call. The
 * option.auto_bin_max expression is found by visiting the HID holder and cached; removeDef clears
 * both caches and init clears the coverpoint map.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfCovergroup;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedCoverpoint;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/** Represents a covergroup. */
// !note! copy constructor implemented
public class RfCovergroup extends RfMembersHolder implements IRfCovergroup, IRfTypeElement {

  private static final long serialVersionUID = 2L;

  /**
   * Set by setEventName and cleared by deepClean; the copy constructor does not carry it over.
   */
  private String eventName;

  /**
   * getKey puts this in front of the name of an anonymous covergroup, so its key stays apart from
   * a named covergroup of the same name.
   */
  public static final String ANONYMOUS_PREFIX          = "covergroup@";
  /**
   * Internal type names of the two option structs; users reach them through the type aliases named
   * type_option and option that the constructor registers next to them.
   */
  protected static final String TYPE_OPTION_STRUCT_NAME  = "struct/covergroup/type_option";
  protected static final String OPTION_STRUCT_NAME       = "struct/covergroup/option";
  protected static final String CROSS_VAL_STRUCT_NAME    = "struct/covergroup/cross_val_type";
  protected static final String CROSS_QUEUE_TYPE_NAME    = "CrossQueueType";

  protected static final String CROSS_QUEUE_TYPE_UNIQUE_KEY = "__dvt__" + CROSS_QUEUE_TYPE_NAME;

  /**
   * Used together by getMaxAutoBinsOptionExpression(): the name is searched for in option
   * assignments, and the default is used when no assignment is found.
   */
  private static final String AUTO_BIN_MAX_NAME = "auto_bin_max";
  private static final String DEFAULT_AUTO_BIN_MAX = "64";
  /**
   * Filled on the first call of getMaxAutoBinsOptionExpression() and reset by removeDef; being
   * transient, it starts null after deserialization and is rebuilt on demand.
   */
  private transient IHidObject           cachedMaxAutoBinsOption;
  
  /**
   * Null until addPredefinedCoverpoint first needs it, then a copy of the base member map plus
   * coverpoint entries; init and removeDef reset it so it is rebuilt from the current base
   * members.
   */
  private transient DVTLinkedHashMap<String, RfNamedElement> coverpointMembers;
  
  /** Searches for the 'option.auto_bin_max' assignment specified in a HID holder. */  
  protected static IHidObject getMaxAutoBinsOptionExpression(RfHidHolder hidHolder, final RfProject project) {
    // A one-element array lets the anonymous visitor hand its result back, since the inner class
    // can only capture effectively final locals.
    final IHidObject[] result = new IHidObject[1];
    // visit casts each element to RfHidOperator, matching the class reported by getType.
    hidHolder.visitHidObject(project, new IHidVisitor() {

      // Returns true to keep visiting and false once a match is recorded. For `option.auto_bin_max
      // = 8;` the left side is the hid auto_bin_max whose parent hid is option, so the right side
      // 8 becomes the result; `type_option.auto_bin_max = 8;` fails the parent-name check.
      public boolean findMaxAutoBinsOption(RfHidOperator hidOper) {
        if (!hidOper.isAssignment()) {
          return true;
        }
        
        IHidObject lhv = hidOper.getLHValue();
        if (lhv instanceof RfHid) {
          RfHid hid = (RfHid)lhv;
          if (AUTO_BIN_MAX_NAME.equals(hid.getName())) {
            Hid subHid = hid.getParentHid();
            if (subHid instanceof RfHid) {
              hid = (RfHid)subHid;
              if ("option".equals(hid.getName())) {
                result[0] = hidOper.getFirstRHValue();
                return false;
              }
            }
          }
        }
        return true;
      }
      
      @Override
      public boolean visit(IHidObject hidElem) {
        return findMaxAutoBinsOption((RfHidOperator)hidElem);
      }
      
      @Override
      public Class<RfHidOperator> getType() {
        return RfHidOperator.class;
      }
    });
    
    // Null when no matching assignment exists; the instance method then falls back to the default.
    return result[0];
  }

  /**
   * Every addMember call here goes through this class's override, so a name added a second time is
   * handed to super.addMember instead of overwriting the first entry.
   */
  public RfCovergroup(String name, boolean isEscaped, boolean isAnonymous, List<ArgInfo> ctorArgInfo) {
    super(name, isEscaped);
    setAnonymous(isAnonymous);

    // Fetched once and reused by the predefined members below.
    DataType dtVoid = RfProject.getSimpleDataType("void");
    DataType dtReal = RfProject.getSimpleDataType("real");
    DataType dtBit = RfProject.getSimpleDataType("bit");
    DataType dtString = RfProject.getSimpleDataType("string");
    DataType dtInt = RfProject.getSimpleDataType("int");

    // functions
    addMember(new RfPredefinedFunction("new", new DataType(name), ctorArgInfo, 
                                       2, "Covergroup constructor"));
    addMember(new RfPredefinedFunction("sample", dtVoid, null, 0, "Triggers sampling on the covergroup"));

    // This argument list is shared by get_coverage and get_inst_coverage: two int arguments that
    // both use dtRefInt with its direction set.
    List<ArgInfo> coverageList = new ArrayList<ArgInfo>();
    DataType dtRefInt = new DataType("int");
    dtRefInt.setDirection(4);
    coverageList.add(new ArgInfo("arg0", dtRefInt, null));
    coverageList.add(new ArgInfo("arg1", dtRefInt, null));
    addMember(new RfPredefinedFunction("get_coverage", RfProject.getSimpleDataType("real"), coverageList, 0,
        "Calculates type coverage number (0..100)",
        32768));
    addMember(new RfPredefinedFunction("get_inst_coverage", RfProject.getSimpleDataType("real"), coverageList, 0,
        "Calculates the coverage number (0..100)"));

    List<ArgInfo> setInstNameList = new ArrayList<ArgInfo>();
    setInstNameList.add(new ArgInfo("name", dtString, null));
    addMember(new RfPredefinedFunction("set_inst_name", dtVoid, setInstNameList, 0,
                                       "Sets the instance name to the given string"));

    addMember(new RfPredefinedFunction("start", dtVoid, null, 0, "Starts collecting coverage information"));
    addMember(new RfPredefinedFunction("stop", dtVoid, null, 0, "Stops collecting coverage information"));

    // create type_option structure type
    {
      // The struct is stored under its internal name, and a type alias named type_option points to
      // it, so the user-visible name resolves to this struct.
      RfPredefinedStruct type_option_type = new RfPredefinedStruct(this, TYPE_OPTION_STRUCT_NAME, "");
      type_option_type.setAliasName("type_option");
      addMember(type_option_type);
      addMember(new RfPredefinedTypeAlias("type_option", new DataType(TYPE_OPTION_STRUCT_NAME),
                                          type_option_type, "Options of covergroup type as a whole"));

      type_option_type.addMember(new RfPredefinedField("weight", dtInt, 1, 1, "1",
          "Specifies the weight of this covergroup for computing the "
              + "overall cumulative (or type) coverage of the saved database"));
      type_option_type.addMember(new RfPredefinedField("goal", dtInt, 1, 1, "100",
          "Specifies the target goal for a covergroup type"));
      type_option_type.addMember(new RfPredefinedField("comment", dtString, 1, 1,
          "\"\"",
          "A comment that appears with the covergroup type. The comment is "
              + "saved in the coverage database and included in the coverage report"));
      type_option_type.addMember(new RfPredefinedField("strobe", dtBit, 1, 1, "0",
          "When true, all samples happen at the end of the time slot, "
              + "like the $strobe system task"));
      
      // non standard field: real_interval
      type_option_type.addMember(new RfNonStandardField("real_interval", dtReal, 1, 1,
          null, "NA"));

      type_option_type
          .addMember(new RfPredefinedField(
              "merge_instances",
              dtBit,
              1,
              1,
              "0",
              "When true, cumulative (or type) coverage is computed by "
                  + "merging instances together as the union of coverage of all instances. "
                  + "When false, type coverage is computed as the weighted average of instances"));
    }

    // create option structure type
    {
      RfPredefinedStruct option_type = new RfPredefinedStruct(this, OPTION_STRUCT_NAME, "");
      option_type.setAliasName("option");
      addMember(option_type);
      addMember(new RfPredefinedTypeAlias("option", new DataType(OPTION_STRUCT_NAME), option_type,
                                          "Options of a covergroup instance"));

      // The default is a display string only; the description says the tool generates the real
      // name.
      option_type.addMember(new RfPredefinedField("name", dtString, 1, 1, "unique name",
          "Specifies a name for the covergroup instance. If not specified, "
              + "a unique name for each instance is automatically generated by the tool"));
      option_type.addMember(new RfPredefinedField("weight", dtInt, 1, 1, "1",
          "Specifies the weight of this covergroup instance for computing "
              + "the overall instance coverage of the system"));
      option_type.addMember(new RfPredefinedField("goal", dtInt, 1, 1, "90",
          "Specifies the target goal for a covergroup instance"));
      option_type.addMember(new RfPredefinedField("comment", dtString, 1, 1, "\"\"",
          "A comment that appears with the instance of a covergroup. The comment is saved in the coverage database and "
              + "included in the coverage report"));
      option_type
          .addMember(new RfPredefinedField(
              "at_least",
              dtInt,
              1,
              1,
              "1",
              "Minimum number of hits for each bin. A bin with a hit count that is less than the number is not considered covered"));
      // The default 64 matches DEFAULT_AUTO_BIN_MAX, which getMaxAutoBinsOptionExpression()
      // returns when no option.auto_bin_max assignment is present.
      option_type
          .addMember(new RfPredefinedField(
              "auto_bin_max",
              dtInt,
              1,
              1,
              "64",
              "Maximum number of automatically created bins when no bins are explicitely defined for a coverpoint"));
      option_type
          .addMember(new RfPredefinedField(
              "cross_num_print_missing",
              dtInt,
              1,
              1,
              "0",
              "Number of missing (not covered) cross product bins that must be saved to the coverage database and "
                  + "printed in the coverage report"));
      option_type
          .addMember(new RfPredefinedField(
              "detect_overlap",
              dtBit,
              1,
              1,
              "0",
              "When true, a warning is issued if there is an overlap between the range list (or transition list) of two bins of a coverpoint"));
      option_type
          .addMember(new RfPredefinedField("per_instance",
              dtBit,
              1,
              1,
              "0",
              "Each instance contributes to the overall coverage information for the covergroup type. "
                  + "When true, coverage information for this covergroup instance is tracked as well"));
      option_type
          .addMember(new RfPredefinedField(
              "get_inst_coverage",
              dtBit,
              1,
              1,
              "0",
              "Only applies when the merge_instances type option is set. Enables the tracking of per instance coverage "
                  + "with the get_inst_coverage built-in method. When false, the value returned by get_inst_coverage shall equal "
                  + "the value returned by get_coverage"));
      // non standard field: cross_auto_bin_max
      option_type.addMember(new RfNonStandardField("cross_auto_bin_max", dtInt, 1, 1, "0","NA"));
    }
    
  }

  /**
   * Does not rebuild the predefined members. It takes the original's name, escape flag, base
   * member map and HID holder, and assigns the very same coverpointMembers map object, under
   * newParent as enclosing scope. eventName is not copied and the cached auto_bin_max starts null,
   * so it is recomputed on first use.
   */
  public RfCovergroup(RfCovergroup original, RfNamedElement newParent) {
    super(original.getName(), original.isEscaped());
    coverpointMembers = original.coverpointMembers;
    setEnclosingScope(newParent);
    internalSetMembers(original.fMembers);
    internalSetHidHolder(original.getHidHolder());
  }
  
  public void init(List<ArgInfo> ctorArgInfo) {
    // The base map is used because "new" lives there, never only in the coverpoint map.
    DVTLinkedHashMap<String, RfNamedElement> membersMap = getLocalMembers(true);
    if (membersMap != null) {
      // "new" must be removed first; otherwise addMember would find the existing entry and pass
      // the new constructor to super.addMember instead of replacing it.
      membersMap.remove("new");
    }
    
    addMember(new RfPredefinedFunction("new", new DataType(getName()), ctorArgInfo, 
                                       2, "Covergroup constructor"));
    // Dropping the coverpoint map makes the next addPredefinedCoverpoint copy the base map again,
    // so the copy includes the replaced constructor.
    coverpointMembers = null;
  }

  public void addPredefinedCoverpoint(RfField field) {
    // A coverpoint already declared under the field's name wins, and nothing is added.
    RfCoverpoint cvpt = getLocalMember(RfCoverpoint.class, field.getName(), false);
    if (cvpt != null) {
      return;
    }
    
    // Only variables, arguments and fields become coverpoints; any other field is ignored.
    if ((field.isVariable() || field.isArgument()) || field.isField()) {
      if (coverpointMembers == null) {
        // The first coverpoint copies the base members, so the coverpoint map holds the base
        // members as of this moment plus the coverpoints.
        coverpointMembers = new DVTLinkedHashMap<String, RfNamedElement>(internalGetMembers());
      }
      RfNamedElement member = coverpointMembers.get(field.getName());
      // A member with the same name as the field is wrapped together with the new coverpoint in an
      // RfDuplicate, which keeps both visible.
      if (member != null) {
        RfDuplicate duplicate = new RfDuplicate(member.getName(), member.isEscaped());
        duplicate.setEnclosingScope(this);
        duplicate.addMember(member);
        duplicate.addMember(new RfPredefinedCoverpoint(this, field));
        coverpointMembers.put(null, duplicate);
      } else {
        coverpointMembers.put(null, new RfPredefinedCoverpoint(this, field));
      }
    }
  }

  @Override
  public RfCovergroup getOriginal() {
    return this;
  }

  @Override
  public String getKey() {
    // For example, an anonymous covergroup named cg gets the key covergroup@cg, and a named one
    // keeps cg.
    return isAnonymous() ? ANONYMOUS_PREFIX + getName() : getName();
  }

  @Override
  public boolean isComplete() {
    // An enclosing type element decides completeness; a design element that is not a library
    // element makes it incomplete; a null parent or any other parent counts as complete.
    RfNamedElement parent = getEnclosingScope();
    return parent instanceof IRfTypeElement
        ? ((IRfTypeElement)parent).isComplete()
        : (parent instanceof IRfDesignElement && !(parent instanceof IRfLibraryElement)) ? false : true;
  }

  @Override
  public boolean isStaticLikeAccessible() {
    return true;
  }

  // a user-defined "sample" function replaces the predefined one
  @Override
  protected void addMember(RfNamedElement member) {
    // The map is created lazily on the first add, so there is nothing to look up then and original
    // stays null.
    RfNamedElement original = null;
    String name = member.getName();
    if (fMembers == null) {
      fMembers = new DVTLinkedHashMap<String, RfNamedElement>();
    } else {
      original = fMembers.get(name);
    }
    
    // A new name is stored directly. The one allowed overwrite is a user RfFunction named sample
    // replacing the predefined sample; any other clash goes to super.addMember.
    if (original == null || (original instanceof RfPredefinedFunction && "sample".equals(name) && member instanceof RfFunction)) {
      fMembers.put(name, member);
    } else {
      super.addMember(member);
    }

    // The enclosing scope is set on both paths, including when super.addMember handles the member.
    member.setEnclosingScope(this);    
  }

  @Override
  public String getSignature(RfTypesResolver resolver) {
    // For example, a covergroup named cg gives "covergroup cg".
    return new StringBuilder("covergroup ").append(getName()).toString();
  }

  @Override
  public String getContextType() {
    return "ro.evvono.vlogdt.templates.contextType.member";
  }

  @Override
  public IHidObject getMaxAutoBinsOptionExpression() {
    // The result is cached even when it falls back to the default, so the HID holder is searched
    // at most once until removeDef clears the cache.
    if (cachedMaxAutoBinsOption == null) {
      cachedMaxAutoBinsOption = getMaxAutoBinsOptionExpression(internalGetHidHolder(), getRfProject());
      if (cachedMaxAutoBinsOption == null) {
        // No assignment was found, so an implicit number 64 stands for the default auto_bin_max.
        cachedMaxAutoBinsOption = RfHidImplicit.makeImplicit(DEFAULT_AUTO_BIN_MAX, IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);
      }
    }
    
    return cachedMaxAutoBinsOption;
  }

  @Override
  public RfThisImplicitVariable getThisImplicitVariable(String context, int access) {
    // A covergroup supplies no implicit this variable, and callers receive null.
    return null;
  }

  @Override
  public List<RfField> getVarsWithPrefix(int accessFilter, String prefix, int accessType) {
    // Prefix-based variable lookups return null for a covergroup.
    return null;
  }

  @Override
  public RfField getVarWithPrefix(int accessFilter, String prefix, int accessType) {
    return null;
  }

  @Override
  public DVTLinkedHashMap<String, RfNamedElement> getLocalMembers(boolean baseOnly) {
    // With baseOnly true, or when no coverpoints have been added, the base map is returned;
    // otherwise the coverpoint map, which also holds the base members.
    return (baseOnly || coverpointMembers == null) ? internalGetMembers() : coverpointMembers;
  }
  
  @Override
  public Collection<RfNamedElement> getMembers(boolean localOnly, boolean getDuplicatesOnly) {
    Collection<RfNamedElement> members = super.getMembers(localOnly, getDuplicatesOnly);
    // Local-only requests get the super result unchanged, without the extra coverage functions.
    if (localOnly) {
      return members;
    }
    
    // Copies the result so the two extra entries do not touch super's collection. Each call builds
    // new argument-less get_coverage and get_inst_coverage objects, with no-duplicate-list names
    // that differ from the two-argument versions the constructor registers.
    Collection<RfNamedElement> result = new ArrayList<RfNamedElement>(members);
    {
      RfPredefinedFunction rfpd = new RfPredefinedFunction("get_coverage", RfProject.getSimpleDataType("real"), null, 0,
          "Calculates type coverage number (0..100)", 32768);
      rfpd.setEnclosingScope(this);
      rfpd.setNameForNoDuplicateList("get_coverage_2");
      result.add(rfpd);
    }
    {
      RfPredefinedFunction rfpd = new RfPredefinedFunction("get_inst_coverage", RfProject.getSimpleDataType("real"), null, 0,
          "Calculates the coverage number (0..100)");
      rfpd.setEnclosingScope(this);
      rfpd.setNameForNoDuplicateList("get_inst_coverage_2");
      result.add(rfpd);
    }
    return result;
  }
  
  @Override
  public <T extends IRfNamedElement> List<T> getLocalMembers(Class<T> elemType) {
    List<T> members = super.getLocalMembers(elemType);
    // Only function lookups get the extra argument-less coverage functions.
    if (elemType != RfFunction.class) {
      return members;
    }
    
    // Super may return null; the extras are then put into a new list, and otherwise they are
    // appended to the list super returned.
    if (members == null) {
      members = new ArrayList<T>(2);
    }
    {
      RfPredefinedFunction rfpd = new RfPredefinedFunction("get_coverage", RfProject.getSimpleDataType("real"), null, 0,
          "Calculates type coverage number (0..100)", 32768);
      rfpd.setEnclosingScope(this);
      rfpd.setNameForNoDuplicateList("get_coverage_2");
      members.add((T)rfpd);
    }
    {
      RfPredefinedFunction rfpd = new RfPredefinedFunction("get_inst_coverage", RfProject.getSimpleDataType("real"), null, 0,
          "Calculates the coverage number (0..100)", 32768);
      rfpd.setEnclosingScope(this);
      rfpd.setNameForNoDuplicateList("get_inst_coverage_2");
      members.add((T)rfpd);
    }
    
    return members;
  }

  @Override
  public <T extends IRfNamedElement> T getLocalMember(Class<T> elemType, String name, boolean getFirst) {
    T member = super.getLocalMember(elemType, name, getFirst);
    // The extras are built only when super found nothing and a function was asked for; any other
    // name still returns null.
    if (member != null) {
      return member;
    }
    if (elemType != RfFunction.class) {
      return member;
    }
    // A new object is built on each call, with the same no-duplicate-list name used by the other
    // lookups.
    if (name.equals("get_coverage")) {
      member = (T)new RfPredefinedFunction("get_coverage", RfProject.getSimpleDataType("real"), null, 0,
        "Calculates type coverage number (0..100)", 32768);
      ((RfPredefinedFunction)member).setNameForNoDuplicateList("get_coverage_2"); 
      ((RfPredefinedFunction)member).setEnclosingScope(this);
    } else if (name.equals("get_inst_coverage")) {
      member = (T)new RfPredefinedFunction("get_inst_coverage", RfProject.getSimpleDataType("real"), null, 0, 
        "Calculates the coverage number (0..100)", 32768);
      ((RfPredefinedFunction)member).setNameForNoDuplicateList("get_inst_coverage_2"); 
      ((RfPredefinedFunction)member).setEnclosingScope(this);
    }
    
    return member;
  }
  
  @Override
  protected <T extends IRfNamedElement, Z extends IRfNamedElement> void internalGetMembersWithPrefix(Set<IRfNamedElement> visitedScopes, 
                                                                                     Map<String, Z> matchedMembers, 
                                                                                     Class<T> elemType, int masterOperatorType, IElementValidator elemValidator,
                                                                                     boolean searchInHierarchy, int matchType, String prefix,
                                                                                     int context, int sourceQuery, IRfNamedElement.AccessModifier accessModifier, 
                                                                                     boolean lookInUpScope) {
    // Super's matches come first; the two argument-less coverage functions are then added only for
    // function searches with masterOperatorType 3.
    super.internalGetMembersWithPrefix(visitedScopes, matchedMembers, elemType, masterOperatorType, 
                                       elemValidator, searchInHierarchy, matchType, prefix,
                                       context, sourceQuery, accessModifier, lookInUpScope);
    if (elemType != RfFunction.class || masterOperatorType != 3) {
      return;
    }
    
    // GET_COVERAGE
    if (DVTStringUtil.matchesWithFlags("get_coverage", prefix, matchType)) {
      RfPredefinedFunction rfpd = new RfPredefinedFunction("get_coverage", RfProject.getSimpleDataType("real"), null, 0,
          "Calculates type coverage number (0..100)");
      rfpd.setNameForNoDuplicateList("get_coverage_2");
      rfpd.setEnclosingScope(this);
      boolean isValid = true;
      if (elemValidator != null) {
        if (!elemValidator.validateProperty(rfpd, context)) {
          isValid = false;
        }
      }
      if (isValid) {
        if (elemValidator != null) {
          if (!elemValidator.validateAccess(rfpd, accessModifier)) {
            isValid = false;
          }
        }
      }
      if (isValid) {
        // The key includes "()", and an existing entry stored under the same key is overwritten.
        matchedMembers.put("get_coverage()", (Z)rfpd);
      }
    }
    // GET_INST_COVERAGE
    if (DVTStringUtil.matchesWithFlags("get_inst_coverage", prefix, matchType)) {
      RfPredefinedFunction rfpd = new RfPredefinedFunction("get_inst_coverage", RfProject.getSimpleDataType("real"), null, 0,
          "Calculates the coverage number (0..100)");
      rfpd.setNameForNoDuplicateList("get_inst_coverage_2");
      rfpd.setEnclosingScope(this);
      boolean isValid = true;
      if (elemValidator != null) {
        if (!elemValidator.validateProperty(rfpd, context)) {
          isValid = false;
        }
      }
      if (isValid) {
        if (elemValidator != null) {
          if (!elemValidator.validateAccess(rfpd, accessModifier)) {
            isValid = false;
          }
        }
      }
      if (isValid) {
        matchedMembers.put("get_inst_coverage()", (Z)rfpd);
      }
    }
  }

  @Override
  protected <T extends RfNamedElement> void internalGetMembersWithPrefix(Set<IRfNamedElement> visitedScopes, Map<String, T> matchedMembers, 
                                               Class<T> elemType, int masterOperatorType, boolean searchInHierarchy,
                                               int matchType, String prefix, int context) {
    // A scope already in visitedScopes is skipped, which stops cycles; this method does not add
    // itself to the set.
    if (visitedScopes != null) {
      if (visitedScopes.contains(this)) {
        return;
      }
    }
    
    // Context 1 and covergroup searches pass straight through; for other contexts only field and
    // function searches are forced to context 1.
    if (context == 1) {
    	super.internalGetMembersWithPrefix(visitedScopes, matchedMembers, elemType, masterOperatorType, searchInHierarchy, matchType, prefix, context);
      return;
    }
    
    if (elemType == RfCovergroup.class) {
      super.internalGetMembersWithPrefix(visitedScopes, matchedMembers, elemType, masterOperatorType, searchInHierarchy, matchType, prefix, context);
      return;
    }
    // fields and functions are always searched in context 1
    if (elemType == RfField.class || elemType == RfFunction.class) {
      super.internalGetMembersWithPrefix(visitedScopes, matchedMembers, elemType, masterOperatorType, searchInHierarchy, matchType, prefix, 
          1);
    } else {
      super.internalGetMembersWithPrefix(visitedScopes, matchedMembers, elemType, masterOperatorType, searchInHierarchy, matchType, prefix, context);
    }
  }
  
  @Override
  public void removeDef(IncrementalDeltaContainer removedDeltaContainer, RfDefElement defElement) {
    // After a definition is removed, both caches are cleared so auto_bin_max and the coverpoint
    // map are rebuilt from the current members and HID holder.
    super.removeDef(removedDeltaContainer, defElement);
    cachedMaxAutoBinsOption = null; 
    coverpointMembers = null;
  }
  
  public void setEventName(String eventName) {
    this.eventName = eventName;
  }

  public String getEventName() {
    return eventName;
  }


  @Override
  public String getSemanticErrorCodeForDuplicate() {
    // A MessageFormat pattern: '' gives one quote around the name {0}, {1} is the line number with
    // no grouping, and {2} is the location.
    return "DUPLICATE_COVERGROUP: Duplicate covergroup ''{0}'', already declared\n    at line {1,number,#######} in {2}";
  }

  @Override
  public int getSemanticErrorSeverityForDuplicate() {
    return 2;
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVERGROUP);
  }

  @Override
  public void deepClean() {
    // Clears eventName on top of the cleanup done by super.
    super.deepClean();
    eventName = null;
  }
  
  @Override
  protected void getQualifiedName(StringBuilder builder, RfTypesResolver resolver, IRfScopeElement fromScope, int options, RfNamedElement brother) {
      // When a brother is given and option 32 is set, nothing is written if DVTRfUtils.findScope
      // finds this covergroup from fromScope.
      if (brother != null && IRfNamedElement.QualifiedNameOptions.contains(32, options)) {
      if (DVTRfUtils.findScope(fromScope, this, false) != null) {
          return;
      }
    }
    // With option 1, the parent's qualified name comes first, with this covergroup as its brother
    // so the parent adds its separator; a project parent adds nothing. For cg inside class C this
    // gives C:: or C. before cg, depending on whether cg is object-static.
    if (IRfNamedElement.QualifiedNameOptions.contains(1, options)) {
        RfNamedElement parent = getEnclosingScope();
        if (parent != null && !(parent instanceof RfProject)) {
            parent.getQualifiedName(builder, resolver, fromScope, options, this);
        }
    }
    builder.append(getName());
    // The separator after this name depends on the brother: :: when it is object-static, .
    // otherwise.
    if (brother != null) {
        if (brother.isObjectStatic()) {
            builder.append("::");
        } else {
            builder.append(".");
        }
    }
  }


@Override
public int hashCode() {
	// Delegates to super, so equal objects, which equals checks with super.equals first, share a
	// hash code.
	return super.hashCode();
}

@Override
public boolean equals(Object obj) {
	if (!super.equals(obj)) {
		return false;
	}
	// On top of super.equals, the exact runtime classes must match, so a subclass instance is not
	// equal to a plain RfCovergroup.
	if (getClass() != obj.getClass()) {
			return false;
	}	
	return true;
}  
  
@Override
public IRfMethodElement xGetConstructor() {
	
	// Goes through the getLocalMember override with RfFunction.class and getFirst true, returning
	// the "new" entry added by the constructor or by init.
	return getLocalMember(RfFunction.class, "new", true);
}

@Override
public IRfNamedElement xGetComputedElement(IHidEvaluator hidEvaluator, boolean partialInference) {
	// Only an incomplete covergroup with an evaluator is resolved through RfTypesResolver;
	// otherwise the covergroup itself is the computed element.
	if (!isComplete() && hidEvaluator!=null) {
		return RfTypesResolver.fromEvaluator(hidEvaluator, null, null, 0, false).resolveCovergroup(this,new ParametricDependency(1));
	}
	
	return this;
}  
}
