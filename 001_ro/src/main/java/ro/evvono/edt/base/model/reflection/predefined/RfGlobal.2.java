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
import ro.evvono.edt.base.model.reflection.ascomputed.ClassEncap;
import ro.evvono.edt.base.utils.EDTFileUtils;

public class RfGlobal extends RfPredefinedStruct
{
   /**
    * Built-in global methods that the generated class must not emit in the default build mode.
    */
   private static final Set<String> predefinedMethodNames = new
      HashSet<String>();

   static
   {
      predefinedMethodNames.add("append");
      predefinedMethodNames.add("appendf");
      predefinedMethodNames.add("pow");
      predefinedMethodNames.add("out");
      predefinedMethodNames.add("outf");
      predefinedMethodNames.add("writef");
      predefinedMethodNames.add("error");
      predefinedMethodNames.add("warning");
      predefinedMethodNames.add("print");
      predefinedMethodNames.add("str_match");
      predefinedMethodNames.add("empty");
      predefinedMethodNames.add("str_join");
      predefinedMethodNames.add("str_empty");
      predefinedMethodNames.add("str_len");
      predefinedMethodNames.add("str_split");
      predefinedMethodNames.add("str_split_all");
      predefinedMethodNames.add("str_lower");
      predefinedMethodNames.add("str_upper");
      predefinedMethodNames.add("str_pad");
      predefinedMethodNames.add("str_exactly");
      predefinedMethodNames.add("str_chop");
      predefinedMethodNames.add("str_sub");
      predefinedMethodNames.add("str_replace");
      predefinedMethodNames.add("str_insensitive");
      predefinedMethodNames.add("str_trim");
      predefinedMethodNames.add("str_repeat");
      predefinedMethodNames.add("quote");
      predefinedMethodNames.add("str_expand_dots");
      predefinedMethodNames.add("get_symbol");
      predefinedMethodNames.add("dec");
      predefinedMethodNames.add("hex");
      predefinedMethodNames.add("bin");
      predefinedMethodNames.add("ipow");
      predefinedMethodNames.add("ilog2");
      predefinedMethodNames.add("ilog10");
      predefinedMethodNames.add("min");
      predefinedMethodNames.add("max");
      predefinedMethodNames.add("abs");
      predefinedMethodNames.add("isqrt");
      predefinedMethodNames.add("odd");
      predefinedMethodNames.add("even");
      predefinedMethodNames.add("div_round_up");
      predefinedMethodNames.add("all_values");
      predefinedMethodNames.add("set_of_values");
      predefinedMethodNames.add("full_set_of_values");
      predefinedMethodNames.add("date_time");
      predefinedMethodNames.add("sn_version_string");
      predefinedMethodNames.add("reject_match");
      predefinedMethodNames.add("ceil");
      predefinedMethodNames.add("floor");
      predefinedMethodNames.add("round");
      predefinedMethodNames.add("get_context_name");
      predefinedMethodNames.add("get_context_type");
   }

   public RfGlobal(RfProject aProject)
   {
      super(aProject,
         "global",
         "main",
         false,
         "The predefined struct global is the root of all e structs. All predefined structs and most predefined methods are part of the global struct. It is highly recommended that you do not extend the global struct." +
            "",
         null);

      Object returnType = null;
      // The two sequence pseudo-routines are registered only outside SDL mode.
      if (!aProject.isInSDLMode())
         {
            RfPredefinedMethod method0 = new RfPredefinedMethod(this.getEdtRfProject(),
                  this,
                  "in_sequence",
                  "",
                  "sequence_type",
                  "",
                  " [sequence pseudoroutine] in_sequence() can be used in constraints to determine whether an item is inside a specific sequence type." +
                     " This allows enforcing constraints on every item in the sequence tree under a specific sequence." +
                     " Therefore, this kind of constraint is called a tree constraint.");
            addMethod(method0);
            RfPredefinedMethod method1 = new RfPredefinedMethod(this.getEdtRfProject(),
                  this,
                  "in_unit",
                  "",
                  "unit_type",
                  "",
                  " [sequence pseudoroutine] in_unit() returns TRUE if you are inside such a unit (at any depth). If name is specified, it assigns the found unit to name.");
            addMethod(method1);

         }
   }

   @Override
   public boolean isTemplateStruct()
   {
      return false;
   }

   @Override
   public ClassEncap toClassEncap(RfProject aReflectionProject)
   {
      // Gathers every name the emitted members reference, returned with the class for the caller
      // to resolve.
      Set<String> refered = new HashSet<String>();

      RfGlobal rf_global = this;
      String className = rf_global.javaName();

      StringBuilder classContent = new StringBuilder();
      classContent.append("package ").append("ro.evvono.edt.base.debug.ascomputed").append(";\n");
      classContent.append("import ro.evvono.dvt.model.reflection.*;\n");
      classContent.append("import ro.evvono.edt.base.model.reflection.*;\n");
      classContent.append("import ro.evvono.etools.eparser.*;\n");
      classContent.append("import java.io.IOException;\n");
      classContent.append("import java.lang.ClassNotFoundException;\n");
      classContent.append("import java.lang.reflect.Field;\n");
      classContent.append("import ro.evvono.edt.base.model.reflection.ascomputed.*;\n");
      classContent.append("import ro.evvono.edt.base.model.reflection.ascomputed.base.*;\n");
      classContent.append("import java.io.Serializable;\n");
      classContent.append("import java.util.*;\n\n");
      classContent.append("public class ").append(className).append(" extends AsComputedBase implements Serializable {\n\n");
      
      // serialVersionUID comes from the class name hash, so it stays stable while the name is
      // unchanged.
      classContent.append("    private static final long serialVersionUID = ").
      	append(className.hashCode()).append("L;\n\n");

      List<RfStructMember> methods = rf_global.getMethods();
      boolean isTranlsated = rf_global.javaTranslateMethods(aReflectionProject,
            methods);

      StringBuilder initFields = new StringBuilder();
      for (RfStructMember usedField : rf_global.getAsComputedUsedFields()) {
    	  // rf_manager is never emitted as a field.
    	  if("rf_manager".equals(usedField.getName())) {
    		  continue;
    	  }
    	  ClassEncap classEncap = ((RfField)usedField).toClassEncap(true);
         if (null == classEncap) {
       	  	 continue;
         }
         // initEvolvedClassNewFields
         ((RfField)usedField).toClassEncapInitField(false , initFields);

         Collection<String> fieldRefered = classEncap.getRefered();
         if (null != fieldRefered) {
        	 refered.addAll(fieldRefered);
         }
         // static nested classes are emitted without the public modifier
         if (classEncap.getContent().startsWith("static class")) {
        	 classContent.append("    ").append(classEncap.getContent()).append(";\n");
         }
         else {
        	 classContent.append("    public ").append(classEncap.getContent()).append(";\n");
         }
      }

      classContent.append("\n");
      
      classContent.append("    public static class base_class implements IRfType, IRfCloneable, Cloneable, Serializable {\n\n");
      classContent.append("        private static final long serialVersionUID = ").
    	append("base_class".hashCode()).append("L;\n\n");
      // Nested base_class reaches the singleton through a static field initialised by getInstance.
      classContent.append("        public static ").append(className).append(" __global = getInstance();\n\n");      
      classContent.append("        public Object clone_deep() throws Exception {\n");
      classContent.append("            return super.clone();\n");
      classContent.append("        }\n\n");

      classContent.append("        public Object clone_copy() throws Exception {\n");
      classContent.append("            return super.clone();\n");
      classContent.append("        }\n\n");
      
      classContent.append("        public String getName() {\n");
      classContent.append("            return \"").append(rf_global.getName()).append("\";\n");
      classContent.append("        }\n\n");
      
      classContent.append("        public String getPackageName() {\n");
      classContent.append("            return \"").append(rf_global.getPackageName()).append("\";\n");
      classContent.append("        }\n\n");      
 
      classContent.append("    }\n\n");
      // Transient static holder for the lazily created singleton, which is not synchronised.
      classContent.append("    private static transient ").append(className).append(" __global;\n\n");
      classContent.append("    public static __etools_main_global getInstance() {\n");
      classContent.append("    \tif (__global == null) {\n");
      classContent.append("    \t\t__global = new __etools_main_global();\n");
      // Passes the new instance through the evolved-class handler so previously stored state can
      // replace it.
      classContent.append("    \t\t__global = (__etools_main_global) AsComputedEvolvedClassHandler.INSTANCE.getEvolvedRestoredObject(__global);\n");
      classContent.append("       }\n");
      classContent.append("    \treturn __global;\n");
      classContent.append("    }\n\n");
      
      // add initEvolvedClassNewFields
      classContent.append("    private void initEvolvedClassNewFields(Set<String> restoredFields) {\n");
      classContent.append(initFields);
      classContent.append("    }\n");
      
      // add writeObject/readObject
      classContent.append("    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {\n");
      // Read order must mirror writeObject: the field-name set first, then default fields;
      // swapping them breaks deserialisation.
      classContent.append("    \t Set<String> restoredFields = (Set<String>) in.readObject();\n");
      classContent.append("    \t in.defaultReadObject();\n");
      // Lets fields missing from the stored form, for instance ones added since it was written, be
      // initialised.
      classContent.append("    \t initEvolvedClassNewFields(restoredFields);\n");
      classContent.append("    }\n\n");
      classContent.append("    private void writeObject(java.io.ObjectOutputStream out) throws IOException {\n");
      // Records declared field names so a later read can see which fields the stream actually
      // holds.
      classContent.append("    \t Set<String> existingFields = new HashSet<>();\n");
      classContent.append("    \t Field[] fields = this.getClass().getDeclaredFields();\n");
      classContent.append("    \t for (Field field : fields) {\n");
      classContent.append("            existingFields.add(field.getName());\n");
      classContent.append("    \t }\n");
      classContent.append("    \t out.writeObject(existingFields);\n");
      classContent.append("    \t out.defaultWriteObject();\n");
      classContent.append("    }\n\n");
  
      classContent.append("    public IRfType get_current_module(EModuleLexer __etools_module) {\n");
      classContent.append("        String modulePath = __etools_module.getEModuleName();\n");
      classContent.append("        String moduleName = new java.io.File(modulePath).getName();\n");
      // Removes the extension only when the dot is not the first character, so a name like ".e" is
      // kept whole.
      classContent.append("        int index = moduleName.lastIndexOf('.');\n");
      classContent.append("        if (index > 0)\n");
      classContent.append("            moduleName = moduleName.substring(0, index);\n\n");
      classContent.append("        EList<IRfType> modules = __etools_rf_manager.get_user_modules();\n");
      classContent.append("        for (IRfType module: modules) {\n");
      classContent.append("            final String tempName = module.get_name().toString();\n");
      classContent.append("            if (tempName.equals(moduleName))\n");
      classContent.append("                return module;\n");
      classContent.append("        }\n");
      // With no known user module of that name, a detached module with -1 positions is built for
      // the path.
      classContent.append("        RfModule module = new RfModule(moduleName, -1, -1, -1, -1, new ParserPath(modulePath), false, null, (RfProject) __etools_rf_manager, false, false, null);\n");
      classContent.append("        module.setPackageName(__etools_module.getPackageName());\n");
      classContent.append("        return module;\n");
      classContent.append("    }\n\n");
      classContent.append("    public _Int get_current_line_num(EModuleLexer __etools_module)  ");
      classContent.append(" {\n");
      classContent.append("        return new _Int(Integer.toString(__etools_module.getLine()), 10);\n");
      classContent.append("    }\n\n");


      // Default mode emits every translatable non-predefined method; used-members mode emits only
      // members the usage index records.
      if (!BuildConfigManager.isUsedMembersOnly(aReflectionProject.getProject()))
         {
            for (RfStructMember member : methods)
               {
                  // process only translatable methods; skip the predefined ones listed in predefinedMethodNames
                  if (!((RfMethod)member).isAsComputedTranslate()|| predefinedMethodNames.contains(member.getName())) {
                     continue;
                  }
                  ClassEncap classEncap = member.toClassEncap(aReflectionProject);
                  if (null == classEncap) {
                     continue;
                  }
                  Collection<String> fieldRefered = classEncap.getRefered();
                  if (null != fieldRefered) {
                     refered.addAll(fieldRefered);
                  }
                  classContent.append("    ").append(classEncap.getContent()).append("\n");
               }
         }
      else
         {
            Set<String> usedMethods = aReflectionProject.getModelManager().getUsageManager().getProjectUsage(aReflectionProject.getProject()).getUsedMembers(rf_global.getPackageName(), rf_global.getName());
            // A null usage set emits no methods at all.
            if (null != usedMethods)
               {
                  for (RfStructMember member : methods)
                     {
                        if (!usedMethods.contains(member.getName())) {
                           continue;
                        }
                        ClassEncap classEncap = member.toClassEncap(aReflectionProject);
                        if (null == classEncap) {
                           continue;
                        }
                        Collection<String> fieldRefered = classEncap.getRefered();
                        if (null != fieldRefered) {
                           refered.addAll(fieldRefered);
                        }
                        classContent.append("    ").append(classEncap.getContent()).append("\n");
                     }
               }
         }
      classContent.append("\n}");
      // The source is written out as a generated class file and also returned, with a leading
      // newline, in the ClassEncap.
      EDTFileUtils.getInstance().writeGeneratedClass(aReflectionProject.getProject(),
         className,
         classContent.toString());

      return new ClassEncap("\n" + classContent.toString(),
            refered,
            isTranlsated);
   }

	@Override
	public String javaName(){
		return "__etools_main_global";
	}

}
