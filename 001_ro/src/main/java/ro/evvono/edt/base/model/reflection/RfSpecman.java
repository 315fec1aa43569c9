/*
 * Builds and holds the predefined type model of a project. On construction, and again on each
 * clear call, initialize creates a package named "main", registers it with the project and fills
 * it with predefined scalar types, the string type, the global struct and the rf manager. Six
 * scalars (bool, byte, int, longint, uint, longuint) also get a layer carrying their named enum
 * items, all tied to one predefined module and one shared LineInfo. The helper types UNDEF,
 * HDL_LITERAL, NULL and void, and the pseudo struct with its sim event, are kept only in fields
 * and handed out by getters. getSpecman looks names up in the "main" package of the stored
 * project, and getIntListType builds an int list type from that lookup on first use and caches it.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.edt.base.model.reflection.predefined.RfGlobal;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedEvent;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedModule;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedScalar;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.edt.base.model.reflection.predefined.rf.RfRfManager;
import ro.evvono.edt.base.model.reflection.semantic.RfDummyField;

/**
 * This class contains the project's predefined elements, such as the predefined "main" package, the rf manager,
 * predefined structs (global) and predefined types (bit).<br>
 * Predefined types can be looked up by name with the getSpecman() method.
 */
public class RfSpecman {

  /**
   * Set by initialize after the "main" package already holds the scalar types; returned by
   * getGlobalStruct.
   */
  private RfGlobal global;

  /**
   * Holds the same instance that is registered as "untyped", so getUntypedType and
   * getSpecman("untyped") give one object.
   */
  private RfType untypedType;

  /**
   * Assigned first in initialize, before anything can throw, so getSpecman works against this
   * project even if the rest of the setup fails.
   */
  private RfProject project;

  /** The module where the predefined elements are registered */
  public RfModule fPredefinedModule;

  /**
   * Not added to the "main" package here, so it is reached only through getPseudoStruct.
   */
  private RfStruct pseudoStruct;

  private RfPredefinedEvent simEvent;

  private RfPredefinedScalar undefType;

  private RfPredefinedScalar hdlLiteralType;

  private RfPredefinedStruct nullType;

  private RfPredefinedScalar voidType;

  private RfType intListType;

  /**
   * Fixed-size list of 22 names; isTLMPort matches against it exactly and case-sensitively.
   */
  private static List<String> tlmPortNames = Arrays.asList(new String[]{"tlm_analysis", "tlm_blocking_put",
    "tlm_blocking_get", "tlm_blocking_peek", "tlm_blocking_get_peek", "tlm_nonblocking_put", "tlm_nonblocking_get",
    "tlm_nonblocking_peek", "tlm_nonblocking_get_peek", "tlm_put", "tlm_get", "tlm_peek", "tlm_get_peek",
    "tlm_blocking_master", "tlm_blocking_slave", "tlm_blocking_transport", "tlm_nonblocking_master",
    "tlm_nonblocking_slave", "tlm_nonblocking_transport", "tlm_master", "tlm_slave", "tlm_transport"});

  // The comment used for the layers of the predefined scalar types.
  private static final CommentBlock predefinedComment = new CommentBlock("[predefined]", null, false);

  public static final String GLOBAL_COMMENT = "The predefined struct global is the root of all e structs. " +
    "All predefined structs and most predefined methods are part of the global struct. " +
    "It is highly recommended that you do not extend the global struct.";
  
  public static final String IMPLICIT_VARIABLE_ME_COMMENT = "The implicit variable me refers to the current struct and " +
    "can be used anywhere in the struct.";

  public static final String IMPLICIT_VARIABLE_RESULT_COMMENT = "The result variable returns a value of the method's " +
    "return type. If no return action is encountered, result is returned by default. " +
    "The default for the result variable is the default value for the method's return type.";
  
  public static final String RF_MANAGER_STRUCT_COMMENT = "The starting point in every query into the type " +
    "information is a set of services that are not related to any specific kind of " +
      "meta-objects. They are scoped together as methods of a singleton class named rf_manager, " +
        "the instance of which is under global.";

  public RfSpecman(final RfProject dvtproject) {
    initialize(dvtproject);
  }

  /**
   * Returns the predefined project type for the given <code>name</code>.
   * 
   * @param name
   * @return The type or <code>null</code> if not found
   */
  public RfType getSpecman(final String name) {
    // Only null when initialize was given a null project; in that case initialize itself would
    // have thrown and logged at the addPackage call.
    if (project == null)
      return null;

    // Looks only in the package built by initialize, so fields kept outside it are not found. For
    // example, "int" returns the scalar added there, while "void" or "NULL" is not found.
    return project.getPackage("main").getType(name);
  }

  /**
   * Decide whether the name is one of tlm ports names
   */
  public static boolean isTLMPort(final String name) {
    // List.contains tolerates null, so a null name simply gives false.
    return tlmPortNames.contains(name);
  }

  /**
   * Does the common work of the constructor and of clear()
   */
  private void initialize(final RfProject dvtproject) {
    // Any exception from the setup below is logged and swallowed. Fields assigned before the
    // failure keep their new values, and later ones keep their previous values (null on first
    // construction).
    try {
      project = dvtproject;

      // The container for every predefined type below. It is registered with the project right
      // away so lookups through getSpecman reach it.
      final RfStruct parent = RfStruct.createPackage(dvtproject, "main");
      dvtproject.addPackage(parent);

      //First, add predefined module
      fPredefinedModule = new RfPredefinedModule(dvtproject.getPluginConfig());

      // bit
      parent.addType(new RfPredefinedScalar(dvtproject, "bit", 1, "Bit type."), false);

      // bool  { TRUE; FALSE; }
      final RfScalarType bool = new RfPredefinedScalar(dvtproject, "bool", 1, "Boolean type.");
      // Each type is added to the package before its enum layer is built, so the type is already
      // registered when the layer refers to it.
      parent.addType(bool, false);

      // A fresh list is made for each type's items. The RfEnum objects are also created per type,
      // so int and longint each own their own MIN_LONGINT and other items rather than sharing
      // them.
      List allEnums = new ArrayList(2);
      RfEnum newEnum = new RfEnum(dvtproject, "TRUE", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "FALSE", null);
      allEnums.add(newEnum);

      // One LineInfo instance is shared by every layer and enum item below, used both as the start
      // and as the end position.
      final LineInfo predefined = new LineInfo(0, 0, -1);
      // The layer belongs to package "main" and carries the shared predefined comment. The
      // predefined module created above is passed as its owner, which is why that module must
      // exist before any layer is built.
      RfScalarTypeLayer boolLayer = new RfScalarTypeLayer("main", 0, predefined, predefined, predefinedComment,
        fPredefinedModule, null);
      // Attaches TRUE and FALSE to the bool type, in this order, through the layer.
      boolLayer.addEnumItems(fPredefinedModule, predefined, allEnums, bool);
      bool.addLayer(boolLayer);

      // byte  { Strength_NONE; ... Strength_SupplyDrive; }
      final RfScalarType lByte = new RfPredefinedScalar(dvtproject, "byte", 8, "Byte type.");
      parent.addType(lByte, false);

      // The variable boolLayer is reused by name only: every type below gets a newly constructed
      // layer, so no layer is shared between two scalars.
      allEnums = new ArrayList(9);

      newEnum = new RfEnum(dvtproject, "Strength_NONE", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "Strength_HiZ", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "Strength_SmallCharge", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "Strength_MediumCharge", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "Strength_LargeCharge", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "Strength_WeakDrive", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "Strength_PullDrive", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "Strength_StrongDrive", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "Strength_SupplyDrive", null);
      allEnums.add(newEnum);

      boolLayer = new RfScalarTypeLayer("main", 0, predefined, predefined, predefinedComment, fPredefinedModule, null);
      // Puts the nine Strength_* items, in listed order, on the byte type.
      boolLayer.addEnumItems(fPredefinedModule, predefined, allEnums, lByte);
      lByte.addLayer(boolLayer);

      parent.addType(new RfPredefinedScalar(dvtproject, "c_float", 64, "C float type."), false);

      parent.addType(new RfPredefinedScalar(dvtproject, "external_pointer", 64,
        "The external_pointer type is used to hold a pointer into an external (non-Specman) entity, " +
          "such as a C struct. Unlike pointers to structs in e, " +
          "external pointers are not changed during garbage collection."), false);

      parent.addType(new RfPredefinedScalar(dvtproject, "index", 32, "Index type."), false);

      parent.addType(new RfPredefinedScalar(dvtproject, "C_file", 32, "@non_standard C file."), false);

      // int  { MIN_LONGINT; MIN_INT; MAX_INT; MAX_LONGINT; }
      final RfScalarType lInt = new RfPredefinedScalar(dvtproject, "int", 32, "Integer type (32 bit).");
      parent.addType(lInt, false);

      allEnums = new ArrayList(4);
      newEnum = new RfEnum(dvtproject, "MIN_LONGINT", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "MIN_INT", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "MAX_INT", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "MAX_LONGINT", null);
      allEnums.add(newEnum);

      boolLayer = new RfScalarTypeLayer("main", 0, predefined, predefined, predefinedComment, fPredefinedModule, null);
      // Gives int its four limit items: MIN_LONGINT, MIN_INT, MAX_INT and MAX_LONGINT.
      boolLayer.addEnumItems(fPredefinedModule, predefined, allEnums, lInt);
      lInt.addLayer(boolLayer);

      //longint is similar to int
      final RfScalarType lLongint = new RfPredefinedScalar(dvtproject, "longint", 64, "Integer type (64-bit).");
      parent.addType(lLongint, false);

      allEnums = new ArrayList(4);
      newEnum = new RfEnum(dvtproject, "MIN_LONGINT", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "MIN_INT", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "MAX_INT", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "MAX_LONGINT", null);
      allEnums.add(newEnum);

      boolLayer = new RfScalarTypeLayer("main", 0, predefined, predefined, predefinedComment, fPredefinedModule, null);
      // longint gets the same four item names as int, but as separate objects.
      boolLayer.addEnumItems(fPredefinedModule, predefined, allEnums, lLongint);
      lLongint.addLayer(boolLayer);

      // nibble
      parent.addType(new RfPredefinedScalar(dvtproject, "nibble", 4,
          "Nibble type. An unsigned integer in the range 0-15."), false);

      parent.addType(new RfPredefinedScalar(dvtproject, "real", 64, "Real type."), false);

      final RfScalarType sourceRef = new RfPredefinedScalar(dvtproject, "source_ref", 32, "Source reference type.");
      // Needs lInt to be built first; the associated type is derived from a dummy field of type
      // int.
      sourceRef.setAssociatedTypeFrom(project, new RfDummyField(project, lInt));
      parent.addType(sourceRef, false);

      parent.addType(new RfStringType(dvtproject, "string"), false);

      parent.addType(new RfPredefinedScalar(dvtproject, "thread_handle", 32, "Thread handle type."), false);

      parent.addType(new RfPredefinedScalar(dvtproject, "time", 64, "Time type."), false);

      // uint  { MAX_UINT; MAX_LONGUINT; }
      final RfScalarType lUint = new RfPredefinedScalar(dvtproject, "uint", 32, "Unsigned integer type (32-bit).");
      parent.addType(lUint, false);

      allEnums = new ArrayList(2);
      newEnum = new RfEnum(dvtproject, "MAX_UINT", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "MAX_LONGUINT", null);
      allEnums.add(newEnum);

      boolLayer = new RfScalarTypeLayer("main", 0, predefined, predefined, predefinedComment, fPredefinedModule, null);
      boolLayer.addEnumItems(fPredefinedModule, predefined, allEnums, lUint);
      lUint.addLayer(boolLayer);

      // longuint is similar to uint
      final RfScalarType lLonguint = new RfPredefinedScalar(dvtproject, "longuint", 64,
          "Unsigned integer type (64-bit).");
      parent.addType(lLonguint, false);

      allEnums = new ArrayList(2);
      newEnum = new RfEnum(dvtproject, "MAX_UINT", null);
      allEnums.add(newEnum);

      newEnum = new RfEnum(dvtproject, "MAX_LONGUINT", null);
      allEnums.add(newEnum);

      boolLayer = new RfScalarTypeLayer("main", 0, predefined, predefined, predefinedComment, fPredefinedModule, null);
      // longuint gets its own copies of the MAX_UINT and MAX_LONGUINT items, the same names uint
      // carries.
      boolLayer.addEnumItems(fPredefinedModule, predefined, allEnums, lLonguint);
      lLonguint.addLayer(boolLayer);
      
      // untyped type
      final RfPredefinedScalar lUntyped = new RfPredefinedScalar(dvtproject, "untyped", 32, 
          "This is a type placeholder for untyped values which can be used when runtime "+
          "values of different types need to be manipulated in a generic way. For example, when " +
          "objects are manipulated with the reflection API, their types are typically unknown at "+
          "compile-time; thus, untyped expressions need to be used. Values of any type may be "+
          "assigned to variables of the 'untyped' pseudo type using the unsafe() operator. "+
          "Similarly, 'untyped' expressions may be used in typed contexts by using unsafe().<br>"+
          "<i>NOTE: </i>Untyped variables are left unchanged during garbage collection, " +
          "which allows struct references to be corrupted.") {
          // The anonymous subclass exists only to report "Object" as the Java name of the untyped
          // type; all other behaviour comes from RfPredefinedScalar.
          @Override
          public String javaName() {
            return "Object";
          }
      };
      parent.addType(lUntyped, false);
      // Kept in a field as well as in the package, so getUntypedType needs no lookup.
      untypedType = lUntyped;

      // global struct
      global = new RfGlobal(dvtproject);
      // Added after all scalars, so the scalar types are already in the package when the global
      // struct is constructed.
      parent.addType(global, false);

      // add pseudo struct
      pseudoStruct = new RfPredefinedStruct(dvtproject, "pseudo_struct", "main", false, "", null);

      // sim event belongs to pseudostruct
      simEvent = new RfPredefinedEvent(dvtproject, pseudoStruct, "sim",
          "A special notation, @sim, is used in place of a sampling event for rise, fall, or change of HDL or " +
            "SystemC objects. " +
            "The @sim notation does not signify a Specman event, but is used only to cause a callback to Specman " +
            "any time there is a change in the value of the HDL or SystemC object to which it is attached");

      // add rf manager
      addRfManager(dvtproject, parent);

      // define some helper types
      undefType = new RfPredefinedScalar(dvtproject, "UNDEF", 0, "");

      // UNDEF, HDL_LITERAL, NULL and void are never added to the package, so getSpecman cannot
      // find them; callers must use the matching getters.
      hdlLiteralType = new RfPredefinedScalar(dvtproject, "HDL_LITERAL", 0, "");

      nullType = new RfPredefinedStruct(dvtproject, "NULL", "main", false, "", null);

      voidType = new RfPredefinedScalar(dvtproject, "void", 0, "");

    } catch (Exception e) {
      // Errors are only logged, so callers get no signal. A failed setup shows up later as null
      // getters or missing types in getSpecman.
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Adds the rf manager to the given predefined package.
   * 
   * @param dvtproject
   * @param specmanPredefined
   */
  private void addRfManager(final RfProject dvtproject, final RfStruct specmanPredefined) {
    // The rf manager is registered as a type of the given package, so after initialize it can be
    // found by name through getSpecman.
    specmanPredefined.addType(new RfRfManager(dvtproject), false);
  }

  /**
   * Re-creates the predefined elements for the given project
   */
  public void clear(final RfProject dvtproject) {
    // Runs the full setup again, replacing every field and adding a new "main" package to the
    // given project. intListType is not reset, so a list type cached before clear keeps being
    // returned.
    initialize(dvtproject);
  }

  /**
   * Gets the predefined global struct
   * 
   * @return the global struct
   */
  public RfStruct getGlobalStruct() {
    // Null if initialize threw before the global struct was built.
    return (global);
  }

  /**
   * Returns the predefined type for the untyped objects
   */
  public RfType getUntypedType() {
    return untypedType;
  }

  /**
   * Returned object is the NULL helper struct, which is kept only in this field.
   */
  public RfPredefinedStruct getNullType() {
    return nullType;
  }

  /**
   * Returned object is the HDL_LITERAL helper scalar, which is kept only in this field.
   */
  public RfPredefinedScalar getHdlLiteralType() {
    return hdlLiteralType;
  }

  /**
   * Returned object is the UNDEF helper scalar, which is kept only in this field.
   */
  public RfPredefinedScalar getUndefType() {
    return undefType;
  }

  /**
   * Returned object is the void helper scalar, which is kept only in this field.
   */
  public RfPredefinedScalar getVoidType() {
    return voidType;
  }

  /**
   * @return the module in which the predefined elements are registered
   */
  public RfModule getPredefinedModule() {
    // Same object as the public field; it is the owner passed to every enum layer built in
    // initialize.
    return fPredefinedModule;
  }
  
  /**
   * Gets the <code>int[]</code> type, created lazily on first use.
   * 
   * @return The special <code>int[]</code> type.
   */
  public RfType getIntListType(final RfProject project){
    // The parameter project is used only for the first build; later calls return the cached type
    // whatever project they pass. The element type is looked up through getSpecman, which uses the
    // stored project field.
    if (intListType == null) {
      // On the first call this resolves "int" from the "main" package and wraps it in a list type.
      // The result is stored so later calls reuse it.
      intListType = RfListType.listFromType(project, getSpecman("int"), null, null, 1);
    }
    return intListType;
  }
  
  /**
   * Returns the predefined event, which is simulation event, for changes in hdl objects.
   */
  public RfEvent getSimEvent() {
    // The sim event is owned by the pseudo struct and, like it, is kept only in a field.
    return simEvent;
  }

  /**
   * @return The predefined pseudo struct, which owns the sim event
   */
  public RfStruct getPseudoStruct(final RfProject dvtproject) {
    // The argument is ignored; the pseudo struct built by the last initialize is returned.
    return pseudoStruct;
  }

}
