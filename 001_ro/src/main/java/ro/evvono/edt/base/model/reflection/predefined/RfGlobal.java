/*
 * Models the predefined root struct global in package main and turns it into Java source for a
 * generated class. The constructor registers the struct and, outside SDL mode, two sequence
 * pseudoroutines. toClassEncap builds one source string in a fixed order: imports and the class
 * header, one declaration per used field, a nested base_class, a lazily created singleton,
 * serialization hooks, two helpers for the current module and line, and then the translated global
 * methods. The text is written to a debug file and returned in a ClassEncap together with every
 * type the emitted members refer to.
 */
package ro.evvono.edt.base.model.reflection.predefined;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.ascomputed.ClassEncap;
import ro.evvono.edt.base.utils.EDTFileUtils;

/**
 * Represents predefined "global" struct
 */
public class RfGlobal extends RfPredefinedStruct
{
  /**
   * Names of global methods that the non-BU branch of toClassEncap never emits as Java, even when
   * the method is marked for translation. The static block fills it once, and a name missing here
   * is translated like any other method.
   */
  private static final Set<String> builtinNames = new HashSet<>();
  
  static {
    builtinNames.add("append");
    builtinNames.add("appendf");
    builtinNames.add("pow");
    builtinNames.add("out");
    builtinNames.add("outf");
    builtinNames.add("writef");
    builtinNames.add("error");
    builtinNames.add("warning");
    builtinNames.add("print");
    builtinNames.add("str_match");
    builtinNames.add("empty");
    builtinNames.add("str_join");
    builtinNames.add("str_empty");
    builtinNames.add("str_len");
    builtinNames.add("str_split");
    builtinNames.add("str_split_all");
    builtinNames.add("str_lower");
    builtinNames.add("str_upper");
    builtinNames.add("str_pad");
    builtinNames.add("str_exactly");
    builtinNames.add("str_chop");
    builtinNames.add("str_sub");
    builtinNames.add("str_replace");
    builtinNames.add("str_insensitive");
    builtinNames.add("str_trim");
    builtinNames.add("str_repeat");
    builtinNames.add("quote");
    builtinNames.add("str_expand_dots");
    builtinNames.add("get_symbol");
    builtinNames.add("dec");
    builtinNames.add("hex");
    builtinNames.add("bin");
    builtinNames.add("ipow");
    builtinNames.add("ilog2");
    builtinNames.add("ilog10");
    builtinNames.add("min");
    builtinNames.add("max");
    builtinNames.add("abs");
    builtinNames.add("isqrt");
    builtinNames.add("odd");
    builtinNames.add("even");
    builtinNames.add("div_round_up");
    builtinNames.add("all_values");
    builtinNames.add("set_of_values");
    builtinNames.add("full_set_of_values");
    builtinNames.add("date_time");
    builtinNames.add("sn_version_string");
    builtinNames.add("reject_match");
    builtinNames.add("ceil");
    builtinNames.add("floor");
    builtinNames.add("round");
    builtinNames.add("get_context_name");
    builtinNames.add("get_context_type");
  }
  
  /**
   * In SDL mode this constructor adds no methods of its own; otherwise it registers in_sequence
   * and in_unit, in that order.
   */
  public RfGlobal(RfProject rfProject) {
    super(rfProject, "global", "main", false, 
        "The predefined struct global is the root of all e structs. All predefined structs and most predefined methods are part of " +
        "the global struct. It is highly recommended that you do not extend the global struct.", null);

    RfMethod rfMethod = null;
    if (!rfProject.isInSDLMode()) {
      rfMethod = new RfPredefinedMethod(getRfProject(), this, "in_sequence", "", "sequence_type", "",
          " [sequence pseudoroutine] in_sequence() can be used in constraints to determine whether an item is inside a specific " +
          "sequence type. This allows enforcing constraints on every item in the sequence tree under a specific sequence. " +
          "Therefore, this kind of constraint is called a tree constraint.");
      addMethod(rfMethod);
      
      rfMethod = new RfPredefinedMethod(getRfProject(), this, "in_unit", "", "unit_type", "",
          " [sequence pseudoroutine] in_unit() returns TRUE if you are inside such a unit (at any depth). " +
          "If name is specified, it assigns the found unit to name.");
      addMethod(rfMethod);
    }
  }

  @Override
  public boolean isTemplateStruct() {
    // Global is never a template struct, whatever the parent would report.
    return false;
  }
  
  @Override
  public ClassEncap toClassEncap(RfProject project) {
    // Gathers every RfType referred to by the emitted fields and methods so that the caller
    // receives them together with the source.
    Set<RfType> references = new HashSet<>();
    
    final String className = javaName();
    // Holds the initializer code of each emitted field. It is built apart from glb because it can
    // only be placed inside initEvolvedClassNewFields after all field declarations have been
    // appended.
    StringBuilder initGLOBAL_FIELDS = new StringBuilder();
    
    StringBuilder glb = new StringBuilder("package ").append("ro.evvono.edt.base.debug.ascomputed").append(";\n");
    glb.append("import ro.evvono.dvt.model.reflection.*;\n");
    glb.append("import ro.evvono.edt.base.model.reflection.*;\n");
    glb.append("import ro.evvono.etools.eparser.*;\n");
    glb.append("import java.io.IOException;\n");
    glb.append("import java.lang.ClassNotFoundException;\n");
    glb.append("import java.lang.reflect.Field;\n");
    glb.append("import ro.evvono.edt.base.model.reflection.ascomputed.*;\n");
    glb.append("import ro.evvono.edt.base.model.reflection.ascomputed.base.*;\n");
    glb.append("import java.io.Serializable;\n");
    glb.append("import java.util.*;\n\n");

    glb.append("public class ").append(className).append(" extends AsComputedBase implements Serializable {\n\n");
    // The serial version comes from String.hashCode of the class name, which is specified, so the
    // same javaName always yields the same number across runs.
    glb.append("    private static final long serialVersionUID = ").append(className.hashCode()).append("L;\n\n");
    
    List<RfStructMember> globalMethods = getMethods();
    // Computed before any member is emitted; the result is passed back unchanged as the third
    // ClassEncap argument.
    boolean javaTranslateGlobal = javaTranslateMethods(project, globalMethods);
    
    for (RfStructMember _rfm : getAsComputedUsedFields()) {
      // rf_manager gets no declaration here; the generated get_current_module uses
      // __etools_rf_manager, which this class does not declare itself.
      if ("rf_manager".equals(_rfm.getName())) {
        continue;
      }
      RfField rfField = (RfField) _rfm;
      // The true argument asks for the evolved-global form of the field. A null result skips the
      // field entirely, including its initializer and referred types.
      ClassEncap ce = rfField.toClassEncap(true);
      if (ce == null) continue;
      rfField.toClassEncapInitField(false, initGLOBAL_FIELDS);
      Collection<RfType> asString = ce.getRefered();
      
      if (asString != null) {
        references.addAll(asString);
      }

      // Content starting with static class is a nested type and is appended without a public
      // modifier; any other content becomes a public member. Both forms end with a semicolon.
      if (ce.getContent().startsWith("static class")) {
        glb.append("    ").append(ce.getContent()).append(";\n");  
      } else {
        glb.append("    public ").append(ce.getContent()).append(";\n");
      }      
    }    
    glb.append("\n");
    
    // base_class
    glb.append("    public static class base_class implements IRfType, IRfCloneable, Cloneable, Serializable {\n\n");
    glb.append("        private static final long serialVersionUID = ").append("base_class".hashCode()).append("L;\n\n");
    // The static initializer of base_class calls getInstance, so loading base_class creates the
    // global singleton if it does not exist yet.
    glb.append("        public static ").append(className).append(" __global = getInstance();\n\n");
    
    // Both generated clone methods return a shallow Object.clone copy, so deep and copy behave the
    // same.
    glb.append("        public Object clone_deep() throws Exception {\n");
    glb.append("            return super.clone();\n");
    glb.append("        }\n\n");
    glb.append("        public Object clone_copy() throws Exception {\n");
    glb.append("            return super.clone();\n");
    glb.append("        }\n\n");
    glb.append("        public String getName() {\n");
    glb.append("            return \"").append(getName()).append("\";\n");
    glb.append("        }\n\n");
    glb.append("        public String getPackageName() {\n");
    glb.append("            return \"").append(getPackageName()).append("\";\n");
    glb.append("        }\n\n");
    glb.append("    }\n\n");
    
    // __global 
    glb.append("    private static transient ").append(className).append(" __global;\n\n");
    
    // The generated getInstance creates the object on its first call, passes it through
    // AsComputedEvolvedClassHandler and keeps whatever object that call returns; later calls
    // return the stored instance. The class name is spelled literally here, so it must match
    // javaName.
    glb.append("    public static ").append("__etools_main_global").append(" getInstance() {\n");
    glb.append("    \tif (__global == null) {\n");
    glb.append("    \t\t__global = new ").append("__etools_main_global").append("();\n");
    glb.append("    \t\t__global = (").append("__etools_main_global").append(") AsComputedEvolvedClassHandler.INSTANCE.getEvolvedRestoredObject(__global);\n" );
    glb.append("       }\n");
    glb.append("    \treturn __global;\n");
    glb.append("    }\n\n");

    // Receives the field names read from the stream and runs the collected field initializer code
    // with that set in scope.
    glb.append("    private void initEvolvedClassNewFields(Set<String> restoredFields) {\n");
    glb.append(initGLOBAL_FIELDS);
    glb.append("    }\n");
    
    // readObject must read in the same order that writeObject writes: first the set of field
    // names, then the default field data. Changing one side without the other breaks restoring.
    glb.append("    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {\n");              
    glb.append("    \t Set<String> restoredFields = (Set<String>) in.readObject();\n");
    glb.append("    \t in.defaultReadObject();\n");
    glb.append("    \t initEvolvedClassNewFields(restoredFields);\n");
    glb.append("    }\n\n");
    
    glb.append("    private void writeObject(java.io.ObjectOutputStream out) throws IOException {\n");
    // Only fields declared on the runtime class itself are recorded, not inherited ones.
    glb.append("    \t Set<String> existingFields = new HashSet<>();\n");
    glb.append("    \t Field[] fields = this.getClass().getDeclaredFields();\n");
    glb.append("    \t for (Field field : fields) {\n");
    glb.append("            existingFields.add(field.getName());\n");
    glb.append("    \t }\n");
    glb.append("    \t out.writeObject(existingFields);\n");
    glb.append("    \t out.defaultWriteObject();\n");
    glb.append("    }\n\n");
    
    // get_current_module(EModuleLexer __etools_module)
    glb.append("    public IRfType get_current_module(EModuleLexer __etools_module) {\n");
    // Reduces the module path to its file name without the last extension; for example, a path
    // ending in top.e gives top, while a name whose only dot is at index 0 is kept whole.
    glb.append("        String modulePath = __etools_module.getEModuleName();\n");
    glb.append("        String moduleName = new java.io.File(modulePath).getName();\n");
    glb.append("        int index = moduleName.lastIndexOf('.');\n");
    glb.append("        if (index > 0)\n");
    glb.append("            moduleName = moduleName.substring(0, index);\n\n");
    
    // Returns the first user module with a matching name. If none matches, a new RfModule is built
    // from the name, the module path and the lexer's package, with -1 for its four int arguments.
    glb.append("        EList<IRfType> modules = __etools_rf_manager.get_user_modules();\n");
    glb.append("        for (IRfType module: modules) {\n");
    glb.append("            final String tempName = module.get_name().toString();\n");
    glb.append("            if (tempName.equals(moduleName))\n");
    glb.append("                return module;\n");
    glb.append("        }\n");
    
    glb.append("        RfModule module = new RfModule(moduleName, -1, -1, -1, -1, new ParserPath(modulePath), false, null, (RfProject) __etools_rf_manager, false, false, null);\n");
    glb.append("        module.setPackageName(__etools_module.getPackageName());\n");
    glb.append("        return module;\n");
    glb.append("    }\n\n");
    
    // get_current_line_num(EModuleLexer __etools_module)
    glb.append("    public _Int get_current_line_num(EModuleLexer __etools_module)")
      .append("   {\n        return new _Int(Integer.toString(__etools_module.getLine()), 10);\n    }\n\n");
    
    // Without the BU flag, every method marked for translation is emitted unless its name is in
    // builtinNames. With the flag, only methods named in the project setting values for this
    // struct's package and name are emitted, and neither the mark nor builtinNames is consulted; a
    // null setting emits no methods.
    if (!BuildConfigManager.isFlagBU(project.getProject())) {
      for (RfStructMember _rfm : globalMethods) {
        // Every member returned by getMethods is assumed to be an RfMethod; any other type would
        // throw ClassCastException.
        RfMethod rfm = (RfMethod) _rfm;
        if (!rfm.isAsComputedTranslate()) continue; 
        if (builtinNames.contains(_rfm.getName())) continue; 
        
        ClassEncap ce = _rfm.toClassEncap(project);
        // A method with no encapsulation is skipped silently, and it adds no referred types.
        if (ce == null) continue;
        Collection<RfType> asString = ce.getRefered();
        if (asString != null) {
          references.addAll(asString);
        }
        glb.append("    ").append(ce.getContent()).append("\n");
      }
    } else {
      Set<String> methodsUsedByASC = project.getModelManager().getModel().getEProject(project.getProject()) 
          .getSettingValues(this.getPackageName(), this.getName());
      
      if (methodsUsedByASC != null) {
        for (RfStructMember _rfm : globalMethods) {
          if (!methodsUsedByASC.contains(_rfm.getName())) 
            continue; 
          
          ClassEncap ce = _rfm.toClassEncap(project);
          if (ce == null) 
            continue;
          
          Collection<RfType> asString = ce.getRefered();
          if (asString != null) {
            references.addAll(asString);
          }
          
          glb.append("    ").append(ce.getContent()).append("\n");
        }
      }
    }
    
    glb.append("\n}");
    
    // Each call writes the debug file before returning.
    EDTFileUtils.getInstance2().writeDebugFile(project.getProject(), className, glb.toString());

    // The returned content gets a leading newline that the debug file text does not have.
    return new ClassEncap("\n" + glb.toString(), references, javaTranslateGlobal);
  }
  
  @Override
  public String javaName() {
    // Fixed class name used both for the generated class and, literally, inside its getInstance,
    // so the two must change together.
    return "__etools_main_global";
  }

   private static final Set<String> predefinedMethodNames = new
      HashSet<String>();

}
