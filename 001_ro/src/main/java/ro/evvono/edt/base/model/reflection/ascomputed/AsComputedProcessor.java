/*
 * Turns macros defined as computed into Java classes, compiles them and runs them while a module
 * is parsed. define goes through defineClass, which joins getClassHeader, getInitDefinitions,
 * getArguments, the walker's translation of the macro actions and getClassFooter, then setClass
 * stores the source in the project's class map. execute looks that source up by class name. On the
 * first call for a name it generates the dependency classes with genClassEncaps, compiles them all
 * at once and caches them. It then loads the class, invokes evaluate on the module and returns the
 * text with a trailing semicolon. The getPseudoMethod builders append helper methods to a shared
 * buffer that the footer embeds, and reset empties it.
 */
package ro.evvono.edt.base.model.reflection.ascomputed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Path;

import antlr.collections.AST;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.IEProject;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfPseudoListField;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;
import ro.evvono.edt.base.model.reflection.semantic.RfDummyField;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;
import ro.evvono.edt.base.utils.EDTFileUtils;
import ro.evvono.etools.eparser.EModuleLexer;
import ro.evvono.etools.eparser.ascomputed.AsComputedException;
import ro.evvono.etools.eparser.ascomputed.IAsComputedExecutionPrintStream;
import ro.evvono.etools.eparser.ascomputed.IAsComputedExecutionProvider;
import ro.evvono.etools.eparser.ascomputed.RejectMatchException;

public class AsComputedProcessor {
    /**
     * Prefix for every name the generated code declares, so the other constants expand to names
     * such as "__etools_replacement_" and "__etools_module"; with index 1 the first replacement
     * variable becomes "__etools_replacement_1".
     */
    public static final String JAVA_NAME_PREFIX = "__etools_";
    public static final String REPLACEMENT_TERM_VAR = JAVA_NAME_PREFIX + "replacement_";
    public static final String EMODULE_ARGUMENT = JAVA_NAME_PREFIX + "module";
    public static final String MATCHER_VARIABLE = JAVA_NAME_PREFIX + "matcher";
    public static final String COMPUTE_DUMMY_OBJ = JAVA_NAME_PREFIX + "compute_dummy";
    /**
     * For kind "exp", execute falls back to this prefix followed by the macro name, for example
     * "DVT_EXP_EVALUATE_FAIL_foo"; for any other kind it falls back to the empty string.
     */
    public static final String DVT_EXP_EVALUATE_FAIL_PREFIX = "DVT_EXP_EVALUATE_FAIL_";
    /**
     * Written into generated code as the variable or type name when getPseudoMethod finds no
     * iterator variable or no associated list type.
     */
    public static final String INTERNAL_ERROR = "__INTERNAL_ERROR";
    
    /**
     * One-shot flag: reset sets it, and getInitDefinitions emits the init lines only while it is
     * true, then clears it.
     */
    private boolean initDefinitions;
    
    private RfProject project;
    /**
     * Raised by each getPseudoMethod call, so every helper gets a distinct suffix such as "all_3".
     * It is cleared only by reset(true, ...), which keeps names apart across classes while indices
     * are kept. The "sort" branch lowers it again because it emits no helper.
     */
    private int pseudoMethodIndex;
    /**
     * Counter behind getTempExprName; reset(true, ...) sets it back to zero.
     */
    private int temporaryExprIndex;
    
    /**
     * Holds a variable name together with its type name.
     */
    public static class NameAndTypeName {
        String name;
        String typeName;
        
        public NameAndTypeName(String name, String typeName) {
            this.typeName = typeName;
            this.name = name;
        }
    }

    // *************************************************************************
    public static class NameAndDotClass {
        /**
         * Holds a type name, a class name and a tester string given to the constructor.
         */
        String className;
        String typeName;
        String tester;
        
        public NameAndDotClass(String typeName, String className, String tester) {
            this.typeName = typeName;
            this.className = className;
            this.tester = tester;
        }
    }

    // *************************************************************************
    private StringBuilder pseudoMethodsJavaCode = new StringBuilder();
    /**
     * Keyed by generated class name. The value maps each Java type name to its source, or to null
     * when the type has no class code, and includes the macro class itself. Once a key exists,
     * execute no longer generates or compiles for that name, even after a failed compile empties
     * its map. defineClass, newClassLoader and the caller of getCachedModuleClasses can remove
     * entries.
     */
    private Map<String, Map<String, String>> cachedModuleClasses = new HashMap<String, Map<String,String>>();

    // *************************************************************************
    private final Class<?> [] params = new Class<?> [1];
    /**
     * One-element reflection buffers reused by every execute call: params holds the EModuleLexer
     * class used to find evaluate, and argumentList holds the module passed to it. Sharing them
     * relies on execute running under the compiler lock.
     */
    private final Object[] argumentList = new Object[1];
    
    // *************************************************************************
    public long totalGenerationType = 0;
    /**
     * These totals, together with totalGenerationType, add up the milliseconds execute spends
     * generating, compiling and running classes. No method here resets them.
     */
    public long totalCompilerTime = 0;
    public long totalExecutionType = 0;
    // *************************************************************************
    private boolean javaCompilerNotFound;
    /**
     * When true, getExecProvider and getExecPrintStream return null, so no macro is run or
     * printed.
     */
    private boolean disable;
    private String lastMacroInfo;
    private String prevMacroInfo;
    /**
     * Created lazily by the first message printed; clean disposes it and sets it back to null.
     */
    private AsComputedConsoleViewer console;
    private boolean debugLog;
    private String debugPath;
    /**
     * Maps a Java type name to its primitive name; register fills it, registred reads it and clean
     * empties it.
     */
    private Map<String, String> primitiveTypesMap;
    // *************************************************************************

    public AsComputedProcessor(RfProject project) {
        this.project = project;
        this.primitiveTypesMap = new HashMap<String, String>();
    }

    // *************************************************************************
    public static final StringBuilder indent(StringBuilder text, int level) {
        // Appends four spaces per level and returns the same builder so calls can chain; level 3
        // adds 12 spaces, and a zero or negative level adds none.
        for (int i = 0; i < level * 4; ++i)
            text.append(' ');
        return text;
    }

    // *************************************************************************
    public String getArguments(boolean asComputed, String[] patterns, String[] separators, int level) {
        // Declares one Java variable per placeholder, named by 1-based position. A null separator
        // gives a single string read from the module group of that number. A non-null separator
        // gives an EList split on that separator. For example, separators {null, ","} at level 3
        // declare __etools_replacement_1 from group "1" and EList<__etools_string>
        // __etools_replacement_2 from group "2" split on ",". The separator is pasted between Java
        // quotes as it stands.
        if(!asComputed) return null;
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < separators.length; ++i) {
            String typeName = "__etools_string";
            String name = REPLACEMENT_TERM_VAR + (i + 1);
            if (separators[i] == null) {
                indent(result, level).append(typeName).append(" ").append(name).append(" = __global.toEString(")
                        .append(EMODULE_ARGUMENT).append(".getGroup(\"").append(i + 1).append("\", \"\"));\n");
            } else {
                indent(result, level).append("EList<").append(typeName).append("> ")
                        .append(name).append(" = __global.toEString(")
                        .append(EMODULE_ARGUMENT).append(".getGroup(\"").append(i + 1).append("\", \"\")")
                        .append(", \"").append(separators[i]).append("\");\n");
            }
        }
        // The variable the translated actions build up; defineClass appends "return
        // __etools_result;" after them.
        indent(result, level).append("__etools_string __etools_result = new __etools_string();\n");
        return result.toString();
    }

    //*************************************************************************
    public RfNamedElement getReplVariable(final String [] patterns, final String [] separators, final String name) {
        // An all-digit name is read as a 1-based group number, so "2" maps to index 1. Any other
        // name is looked up in patterns, and the first equal entry wins. The method returns null
        // when nothing matches. A digit name beyond the separators array throws
        // ArrayIndexOutOfBoundsException. An empty name passes isNumber, so parseInt throws
        // NumberFormatException.
        if (isNumber(name)) {
            return getReplVariableForIndex(separators, Integer.parseInt(name) - 1);
        } else {
            for (int i = 0; i < patterns.length; ++i) {
                if (name.equals(patterns[i])) return getReplVariableForIndex(separators, i);
            }
        }
        return null;
    }
    
    // *************************************************************************
    private RfNamedElement getReplVariableForIndex(final String [] separators, int index) {
        // The name and type returned here match what getArguments declares for the same index, so
        // translated references compile against those declarations.
        final String typeName = separators[index] == null ? "__etools_string" : "EList<__etools_string>";
        final String varName = REPLACEMENT_TERM_VAR + (index + 1);
        return new RfDummyField(project, null) {
            @Override
            public String javaName() {
                return varName;
            }

            @Override
            public String javaTypeName() {
                return typeName;
            }
        };
    }

    // *************************************************************************
    private boolean isNumber(final String name) {
        // True only when every character is an ASCII digit 0 to 9; a sign or space gives false,
        // and the empty string gives true.
        for (int i = 0; i < name.length(); ++i) {
            char ch = name.charAt(i);
            if (ch < '0' || ch > '9') return false;
        }
        return true;
    }

    // *************************************************************************
    public void reset(boolean resetIndex, boolean initDefinitions) {
        // Indices are kept unless resetIndex is true, so helper names go on growing across classes
        // that share this processor. The helper buffer is always cleared, so helpers from the
        // previous class do not reach the next footer.
        this.initDefinitions = initDefinitions;
        if(resetIndex) {
            pseudoMethodIndex = 0;
            temporaryExprIndex = 0;
        }
        pseudoMethodsJavaCode.delete(0, pseudoMethodsJavaCode.length());
    }

    // *************************************************************************
    public String getInitDefinitions(int indentLevel) {
        // Emits the two field assignments and the matcher push that the footer's finally block
        // pops. Only the third line is indented, because the first goes after the header text and
        // the second follows its newline. Later calls return null until reset sets the flag again.
        if(!initDefinitions) return null;
        StringBuilder result = new StringBuilder();
        result.append(JAVA_NAME_PREFIX).append("rf_manager = (RfProject) ").append(EMODULE_ARGUMENT).append(".getRfManager();\n");
        result.append(JAVA_NAME_PREFIX).append("e_module = ").append(EMODULE_ARGUMENT).append(";\n");
        indent(result, indentLevel).append("__global.__etools_push_matcher();");
        this.initDefinitions = false;
        return result.toString();
    }

    // *************************************************************************
    public void setClass(boolean asComputed, String className, String classContent,
            Collection<RfType> referedTypes) {
        // Adds the base, any-struct, ntv and global types from package main to the referred types,
        // so genClassEncaps also generates the classes the header imports and extends. The stored
        // source gets a leading newline. A debug copy is written before the map entry replaces any
        // earlier class of the same name.
        if (!asComputed)
            return;

        referedTypes.add(project.getType("main", true, 1, "base_struct", -1));
        referedTypes.add(project.getType("main", true, 1, "any_struct", -1));
        referedTypes.add(project.getType("main", true, 1, "ntv", -1));
        referedTypes.add(project.getType("main", true, 1, "global", -1));

        EDTFileUtils.getInstance2().writeDebugFile(project.getProject(), className, classContent);

        project.getAsComputedJavaClassMap().put(className, new ClassEncap(
                new StringBuilder().append("\n").append(classContent).toString(), referedTypes, false));
    }

    // *************************************************************************
    public StringBuilder getClassHeader(boolean asComputed, String className) {
        // Opens the package, the imports, the class extending __etools_main_ntv and an evaluate
        // method with an open try block. getClassFooter closes all of these, so the body must be
        // appended between the two.
        if (!asComputed)
            return null;

        StringBuilder result = new StringBuilder()
                .append("package ").append("ro.evvono.edt.base.debug.ascomputed").append(";\n")
                .append("import ro.evvono.dvt.model.reflection.*;\n")
                .append("import static ro.evvono.edt.base.debug.ascomputed.__etools_main_global.*;\n")
                .append("import ro.evvono.edt.base.model.reflection.*;\n")
                .append("import ro.evvono.edt.base.model.reflection.ascomputed.*;\n\n")
                .append("import ro.evvono.etools.eparser.EModuleLexer;\n")
                .append("import ro.evvono.edt.base.model.reflection.ascomputed.base.*;\n\n")
                .append("import java.util.regex.*;\n")
                .append("import java.util.*;\n\n")
                .append("public final class ").append(className).append(" extends __etools_main_ntv")
                    .append(" {\n\n")
                .append("    public final __etools_string evaluate(EModuleLexer ").append(EMODULE_ARGUMENT).append(") throws Exception {\n")
                .append("        try {\n");

        return result;
    }
    
    // *************************************************************************
    public final boolean genClassEncaps(Map<String, String> result, Collection<RfType> referedTypes) {
        // Walks referred types depth-first and fills result with Java name to source. A name
        // already present is skipped, which also stops reference cycles. A null collection yields
        // false. The return value reports whether any visited ClassEncap had new elements to
        // translate; execute uses it to repeat the walk until the answer is false.
        if (referedTypes == null)
            return false;
        boolean newElementsToTranslate = false;
        for (RfType referedType : referedTypes) {
            if (referedType == null)
                continue;

            String javaTypeName = referedType.javaName();
            if (result.containsKey(javaTypeName)) {
                continue;
            }
           
            String typeName = referedType.getName();

            // Ignore enum, structs, event_port, buffer_port_like, fields
            if ("rf_enum".equals(typeName) ||
                    "rf_like_struct".equals(typeName) ||
                    "rf_sequence".equals(typeName) ||
                    "rf_bfm_sequence".equals(typeName) ||
                    "rf_bool".equals(typeName) ||
                    "rf_method".equals(typeName) ||
                    "rf_event".equals(typeName) || 
                    "rf_field".equals(typeName) ||
                    "rf_buffer_port".equals(typeName) || 
                    "rf_event_port".equals(typeName) ||
                    "rf_list".equals(typeName) ||
                    "rf_keyed_list".equals(typeName)) {
                continue;
            }

            ClassEncap classEncap = referedType.toClassEncap(project);
            if (classEncap == null) { // No class code
                // A null entry still marks the type as visited, so later references to it are
                // skipped.
                result.put(javaTypeName, null);
                continue;
            }

            newElementsToTranslate |= classEncap.hasNewElementsToTranslate();
            // The entry is stored before recursing into the type's own references, so a type that
            // refers back to one being processed finds it present and stops.
            result.put(javaTypeName, classEncap.getContent());

            newElementsToTranslate |= genClassEncaps(result, classEncap.getRefered());
        }
        return newElementsToTranslate;
    }

    // *************************************************************************
    public StringBuilder getClassFooter(boolean asComputed, int indentLevel) {
        // Closes what getClassHeader opened. AsComputedReturnException yields null. Any other
        // exception is handed to the module through setAsComputedInvocationException, where
        // execute reads it after the call. The matcher pushed by the init lines is popped in every
        // case. The helpers collected so far are copied in at this call, so helpers added later
        // are not included.
        if (!asComputed)
            return null;
               
        StringBuilder result = new StringBuilder()
                .append("        \n")
                .append("        } catch (AsComputedReturnException e) {\n")
                .append("                return null;\n")
                .append("        } catch (Exception e) {\n")
                .append(EMODULE_ARGUMENT).append(".setAsComputedInvocationException(e);\n")
                .append("        } finally {\n")
                .append("            __global.__etools_pop_matcher();\n")
                .append("        }\n")
                .append("        return null;\n")
                .append("    }\n\n")
                .append(pseudoMethodsJavaCode)
                .append("}\n");

        return result;
    }
    
    public StringBuilder getPseudoMethodsJavaCode() {
        // Returns the live buffer, so appends through it end up in the next footer.
        return pseudoMethodsJavaCode;
    }

    /**
     * Joins lines by turning CR and LF into spaces and doubles a backslash that stands alone
     * before an ordinary character. Escapes \r, \n, \t and \" are kept, and so is a character
     * after a double backslash. For example, "a\b" becomes "a\\b" while "a\nb" and "a\\b" stay
     * unchanged. Null or empty input is returned as given.
     */
    public static String getEvaluateString(String input) {
        if (input == null || input.length() == 0) return input;
        StringBuilder result = new StringBuilder();
        char pch = ' ';
        char ppch = ' ';
        for (int i = 0; i < input.length(); ++i) {
            char ch = input.charAt(i);
            if ((ch == '\r') || (ch == '\n')) {
                result.append(' ');
            } else if ((ch == 'r' || ch == 'n' || ch == 't' || ch == '"') && (pch == '\\')) {
                result.append(ch);
            } else if (ppch == '\\' && pch == '\\' && ch != '\\') {
                result.append(ch);
            } else if (pch == '\\' && ch != '\\') {
                result.append('\\').append(ch);
            } else {
                result.append(ch);
            }
            ppch = pch;
            pch = ch;
        }
        
        return result.toString();
    }

    // *************************************************************************
    public final IAsComputedExecutionProvider getExecProvider() {
        // Each call builds a new provider over this processor's shared state; null when disabled.
        if (disable) return null;
        return new IAsComputedExecutionProvider() {
            public String execute(String asComputedName, String asComputedKind,
                    EModuleLexer module) throws Exception {
                String defaultResult = asComputedKind.equals("exp") 
                        ? new StringBuilder(DVT_EXP_EVALUATE_FAIL_PREFIX).append(asComputedName).toString() : "";
                // Every execute and define takes the compiler's shared lock, which serializes
                // compilation, the reused params and argumentList arrays, and the caches.
                synchronized(AsComputedCompiler.fSyncInstance) {
                    try {
                        project.checkBuildCanceled();
                        String className = className(asComputedName, asComputedKind);

                        boolean generateAndCompileClasses = false;
                        // A missing entry marks the first run for this class name. The entry is
                        // created before anything is compiled, so later calls skip generation even
                        // if this one fails.
                        Map<String, String> macroCachedModuleClasses = cachedModuleClasses.get(className);
                        if (macroCachedModuleClasses == null) {
                            macroCachedModuleClasses = new HashMap<String, String>();
                            cachedModuleClasses.put(className, macroCachedModuleClasses);
                            generateAndCompileClasses = true;
                        }
                        
                        int line = (module == null) ? -1 : module.getLine();
                        String eModuleName = (module == null) ? "N/A" : module.getEModuleName();
                        lastMacroInfo = new StringBuilder("at line ") 
                                .append(line)
                                .append(" in '")
                                .append(Path.fromOSString(eModuleName).lastSegment() + "'")
                                .toString();

                        long time = System.currentTimeMillis();
                        Map<String, ClassEncap> asComputedJavaClassMap = project.getAsComputedJavaClassMap();
                        // The project map may be absent or may lack this name when define never
                        // produced the class; the default result is returned then.
                        ClassEncap classEncap = asComputedJavaClassMap == null ? null : asComputedJavaClassMap.get(className);
                        if (classEncap == null) {
                            if (debugLog)
                                DVTLogger.INSTANCE.logDebug("AS_COMPUTED: *** ERROR: Java class '" + className + "' content is null.");
                            return defaultResult;
                        }
                        // ****************************************************************************************************
                        project.checkBuildCanceled();
                        AsComputedCompiler.getInstance().setDebugLog(debugLog);

                        if (generateAndCompileClasses) {
                                // Each round clears the map and walks again, so all types are
                                // regenerated until no ClassEncap reports new elements. A
                                // Throwable stops the loop and is logged, and compilation goes on
                                // with whatever the map holds.
                                try {
                                    boolean newElementsToTranslate = true;
                                    while (newElementsToTranslate) {
                                        macroCachedModuleClasses.clear();
                                        newElementsToTranslate = genClassEncaps(macroCachedModuleClasses, classEncap.getRefered());
                                    }
                                } catch (Throwable e) {
                                    DVTLogger.INSTANCE.logError(e);
                                }

                                String classContent = classEncap.getContent();
    
                                // The macro's own class goes into the same map, so one doCompile
                                // call compiles it together with all its dependencies.
                                macroCachedModuleClasses.put(className, classContent);
                                totalGenerationType += (System.currentTimeMillis() - time);
                                time = System.currentTimeMillis();
                                // One-element array used as an out parameter; the compiler sets it
                                // when it had nothing new to compile, which suppresses the
                                // "Compiled classes" messages below.
                                boolean [] nothingToCompile = new boolean[1];
                                boolean success = AsComputedCompiler.getInstance().doCompile(macroCachedModuleClasses, AsComputedProcessor.this, nothingToCompile);
                                if (!success) {
                                    // The emptied map keeps its key, so later calls for this name
                                    // skip compilation and go straight to loading the class.
                                    // Compile errors are printed only in debug mode and only while
                                    // the compiler-not-found flag is false.
                                    macroCachedModuleClasses.clear();
                                    if (debugLog && !javaCompilerNotFound) {
                                        DVTLogger.INSTANCE.logDebug("AS_COMPUTED: *** ERROR: Java class '" + className + "' or a dependency has compilation errors.");
                                        AsComputedCompiler.getInstance().printErrors(project.getProject(), debugPath);
                                    }
                                    return defaultResult;
                                }
                                
                                if (debugLog && !nothingToCompile[0]) {
                                    DVTLogger.INSTANCE.logDebug("AS_COMPUTED: *** INFO: Compile (total: " + macroCachedModuleClasses.size() + ") '" + asComputedName + "' ...");
                                    DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project.getProject());
                                    if (console != null) {
                                        String messageToPrint = new StringBuilder()
                                            .append("*** Info: Compiled classes (total: " + macroCachedModuleClasses.size() + ") for '" + asComputedName + "' ")
                                            .append("[" + (System.currentTimeMillis() - time) + " ms] ...").toString();
                                        console.print(messageToPrint);
                                    }
                                }
                                totalCompilerTime += (System.currentTimeMillis() - time);
                                time = System.currentTimeMillis();
                        }
                        // ****************************************************************************************************
                        params[0] = getClass().getClassLoader().loadClass("ro.evvono.etools.eparser.EModuleLexer");
                        argumentList[0] = module;
                        __etools_string result = null;
                        Class<?> javaClass = AsComputedCompiler.getInstance().getClassLoader().loadClass(new StringBuilder("ro.evvono.edt.base.debug.ascomputed").append('.').append(className).toString());
                        if (javaClass == null) {
                            DVTLogger.INSTANCE.logDebug("AS_COMPUTED: *** ERROR: Cannot load compiled class '" + className + "'");
                            if (debugLog) {
                                DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project.getProject());
                                if (console != null) {
                                    String messageToPrint = "*** Error: COMPILER_ERROR: Cannot load compiled class '" + className + "'";
                                    console.print(messageToPrint);
                                }
                            }
                            return defaultResult;
                        }
                        if (debugLog) {
                            DVTLogger.INSTANCE.logDebug("AS_COMPUTED: Look for class '" + asComputedName + "' ...");
                            DVTLogger.INSTANCE.logDebug("AS_COMPUTED: Class '" + asComputedName + "' found. Invoke constructor...");
                        }
                        // A new instance is built through the public no-argument constructor on
                        // every call, so generated fields do not carry over between evaluations.
                        Object theObject = javaClass.getConstructor().newInstance();
                        Method theMethod = javaClass.getDeclaredMethod("evaluate", params);
                        try {
                            // Without a module nothing is evaluated, and the default result is
                            // returned after the class was loaded.
                            if (module == null) return defaultResult;
                            // The value read here is dropped; only the value read after evaluate
                            // returns decides what happens next.
                            module.readAsComputedInvocationException();
                            result = (__etools_string) theMethod.invoke(theObject, argumentList);
                            if (result != null) result.replaceUnique(module.getUnique());
                            Exception invocationException = module.readAsComputedInvocationException();
                            // Reject and as-computed exceptions are rethrown and pass through the
                            // outer catch blocks unchanged to the provider's caller. Any other
                            // recorded exception is logged, also printed in debug mode, and the
                            // result is still returned.
                            if (invocationException instanceof RejectMatchException) {
                                throw invocationException;
                            } else if (invocationException instanceof AsComputedException) {
                                throw invocationException;
                            } else if (invocationException != null) {
                                if (debugLog) {
                                    DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project.getProject());
                                    if (console != null) printExecutionError(invocationException, console);
                                }
                                DVTLogger.INSTANCE.logError(invocationException);
                            }
                        } catch (InvocationTargetException e) {
                            // Reached for throwables that the generated catch (Exception) blocks
                            // do not handle. The result stays null, so the default result is
                            // returned.
                            Throwable invocationException = e.getCause();
                            if (debugLog) {
                                DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project.getProject());
                                if (console != null) printExecutionError(invocationException, console);
                            }
                            DVTLogger.INSTANCE.logError(invocationException);
                        }
                        // ****************************************************************************************************
                        totalExecutionType += (System.currentTimeMillis() - time);
                        if (result == null) {
                            if (debugLog) {
                                DVTLogger.INSTANCE.logDebug("AS_COMPUTED: *** CLASS RESULT IS NULL: " + className);
                            }
                            return defaultResult;
                        }
                        // A null string becomes "", which is then returned as ";". Text already
                        // ending in ';' is returned as is, otherwise one is added: "x = 1" becomes
                        // "x = 1;".
                        if (result.toString() == null) result.setString("");
                        return result.toString().endsWith(";") ? result.toString() : new StringBuilder(result.toString()).append(';').toString();
                    } catch(BuildCancelException e) {
                        // Build canceled
                        return defaultResult;
                    } catch(RejectMatchException e) {
                        throw e;
                    } catch(AsComputedException e) {
                        throw e;
                    } catch (Throwable e) {
                        if (debugLog) {
                            DVTLogger.INSTANCE.logError(e);
                        } else {
                            DVTLogger.INSTANCE.logInfo(e.getMessage());
                        }
                        return defaultResult;
                    }
                }
            }

            @Override
            public void define(String asComputedName, String asComputedKind, AST define, String[] patterns, String[] separators) {
                synchronized(AsComputedCompiler.fSyncInstance) {
                    // Taking the same lock as execute means a class is never redefined while
                    // another thread compiles or runs one.
                    defineClass(asComputedName, asComputedKind, define, patterns, separators);
                }
            }
        };
    }

    // *************************************************************************
    /**
     * The generated class name of a macro defined as computed: the macro name, then the kind with its first
     * letter upper-cased, then "Wrapper". For example "foo" with kind "exp" gives "fooExpWrapper". The kind
     * must be non-empty, or substring throws.
     */
    private static String className(String asComputedName, String asComputedKind) {
        return new StringBuilder(asComputedName).append(asComputedKind.substring(0, 1).toUpperCase())
                .append(asComputedKind.substring(1)).append("Wrapper").toString();
    }

    // *************************************************************************
    /**
     * Sets the class execute runs for a macro defined as computed: the class header, the init
     * definitions, the arguments (the placeholders' texts), the macro's actions translated by
     * AsComputedWalker (result is __etools_result, a placeholder the argument getReplVariable
     * names), the return of the result and the footer.
     */
    private void defineClass(String asComputedName, String asComputedKind, AST define, String[] patterns, String[] separators) {
        String className = className(asComputedName, asComputedKind);
        // The last sibling under the define node is taken as the action block; earlier siblings
        // are not read here.
        AST actions = define.getFirstChild();
        while (actions.getNextSibling() != null) actions = actions.getNextSibling();
        // Placeholders and "result" are bound on the AST before the walker translates it, so their
        // references map to the variables getArguments declares.
        resolveNames(actions, patterns, separators);
        AsComputedWalker walker = new AsComputedWalker(project, null, null, null, debugLog, true);
        walker.start();
        // Clears helpers and indices and re-arms the init lines before the header is built. The
        // footer is built after actionBlock, so any helpers appended to the shared buffer during
        // translation are included in this class.
        reset(true, true);
        // Level 3 indentation is twelve spaces, matching the prefix given to actionBlock, so the
        // arguments and translated actions line up inside the try block.
        StringBuilder classContent = getClassHeader(true, className).append(getInitDefinitions(3)).append('\n')
                .append(getArguments(true, patterns, separators, 3));
        walker.actionBlock(actions, classContent, "            ");
        classContent.append("            return __etools_result;\n").append(getClassFooter(true, 2));
        setClass(true, className, classContent.toString(), new HashSet<RfType>(walker.getReferredTypes()));
        // a macro defined again is compiled again
        cachedModuleClasses.remove(className);
    }

    // *************************************************************************
    private void resolveNames(AST node, String[] patterns, String[] separators) {
        for (; node != null; node = node.getNextSibling()) {
            // Visits each sibling and then its children. An ID named "result" is bound to a
            // variable of that name. A replacement term has its leading "<", everything from the
            // first quote and a trailing ">" removed, so "<name'kind>" and "<name>" both give
            // "name" and "<1>" gives "1".
            if (node.getType() == RfWalkerTokenTypes.ID && "result".equals(node.getText())) {
                SemanticUtils.setTransientResult(node, new RfVar(project, "result"));
            } else if (node.getType() == RfWalkerTokenTypes.AS_COMPUTED_REPLACEMENT_TERM) {
                // <name'kind>, <name> or <1>
                SemanticUtils.setTransientResult(node, getReplVariable(patterns, separators, node.getText().replaceAll("^<|'.*$|>$", "")));
            }
            // Children are visited even under nodes that were just bound.
            resolveNames(node.getFirstChild(), patterns, separators);
        }
    }

    // *************************************************************************
    private void printExecutionError(Throwable invocationException, DVTBuildConsole console) {
        // Reports the throwable's first stack frame when there is one, giving the line and file in
        // the generated source where it was thrown; otherwise only the throwable's text is
        // printed.
        StackTraceElement[] stack = invocationException.getStackTrace();
        if (stack != null && stack.length > 0 && stack[0] != null) {
            String messageToPrint = "*** Error: EXECUTION_ERROR: " + invocationException + "\n    at line " + stack[0].getLineNumber() + " in " + stack[0].getFileName();
            console.print(messageToPrint);
        } else {
            String messageToPrint = "*** Error: EXECUTION_ERROR: " + invocationException;
            console.print(messageToPrint);
        }
    }
    
    // *************************************************************************
    public IAsComputedExecutionPrintStream getExecPrintStream() {
        if (disable) return null;
        return new IAsComputedExecutionPrintStream() {
            @Override
            public void println(int severity, String message) {
                // When the location differs from the previous message, an empty message is sent
                // first to separate the groups; the very first message gets none because
                // prevMacroInfo is still null.
                if (console == null) console = new AsComputedConsoleViewer();
                if (prevMacroInfo != null && !prevMacroInfo.equals(lastMacroInfo)) {
                    console.notifyMacroMessage("", project, 0);
                }
                prevMacroInfo = lastMacroInfo;
                // The printed line is the location, six spaces and the trimmed message.
                message = DVTStringUtil.concat(new Object[] {lastMacroInfo, "      ", message.trim()});
                console.notifyMacroMessage(message, project, severity);
            }
        };
    }
    
    // *************************************************************************
    public String testGetAsComputedConsoleContent() {
        // Null until the print stream has printed at least once, or after clean.
        if (console == null) return null;
        return console.testGetConsoleContent();
    }
    
    // *************************************************************************
    public void newClassLoader() {
        // Emptying the cache makes the next execute for every macro generate and compile its
        // classes again.
        cachedModuleClasses.clear();
    }
    
    // *************************************************************************
    public Map<String, Map<String, String>> getCachedModuleClasses() {
        return cachedModuleClasses;
    }
    
    // *************************************************************************
    public void clean() {
        // Resets the compiler-not-found flag, the primitive map and the console, and cleans the
        // compiler; the class cache and timing totals are left as they are.
        this.javaCompilerNotFound = false;
        this.primitiveTypesMap.clear();
        if (console != null) {
            console.dispose();
            console = null;
        }
        AsComputedCompiler.getInstance().clean(true);
    }
    
    // *************************************************************************
    public void setJavaCompilerError(boolean javaCompilerNotFound) {
        // While true, execute skips the compile-error debug output.
        this.javaCompilerNotFound = javaCompilerNotFound;
    }
    
    // *************************************************************************
    public boolean getJavaCompilerError() {
        return javaCompilerNotFound;
    }

    // *************************************************************************
    public void disable(boolean disable) {
        this.disable = disable;
    }

    // *************************************************************************
    public static CharSequence getExpansionLiteralLine(List<String> list, int indentLevel) {
        // An empty list gives just a newline string. One element gives that element with a newline
        // appended. Several elements are joined with an empty separator, followed by a final
        // newline element. For ["a","b"] at level 2 the array text is "a," newline, eight spaces,
        // "b," newline, eight spaces, then the newline literal.
        StringBuilder line = new StringBuilder();
        if (list.isEmpty()) {
            line.append("__global.toEString(").append("new __etools_string(\"\\n\"))");
        } else if (list.size() == 1) {
            line.append("__global.append(").append("__global.toEString(").append(list.get(0)).append("), ")
                .append("new __etools_string(\"\\n\"))");
        } else {
            StringBuilder listContent = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {                
                listContent.append(list.get(i)).append(",\n");
                indent(listContent, indentLevel);
            }
            listContent.append("new __etools_string(\"\\n\")");
            line.append("__global.str_join(__global.toEString(new Object[] {").append(listContent).append("}), ").append("__global.toEString(\"\"))");
        }
        
        return line;
    }
    
    // *************************************************************************
    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }
    
    // *************************************************************************
    public void setDebugPath(String debugPath) {
        this.debugPath = debugPath;        
    }
    
    // *************************************************************************
    private String getPseudoMethodArgs(Set<RfNamedElement> referedVars, boolean declaration) {
        // With declaration true it emits "Type name" pairs, using javaBaseName as the parameter
        // name for enums. With declaration false it emits call arguments, prefixing members of the
        // global struct with "__global.". Both calls iterate the same unchanged set, so parameters
        // and arguments come out in the same order.
        StringBuilder result = new StringBuilder();
        for( RfNamedElement variable : referedVars) {
            result.append(result.length() == 0 ? "" : ", ");
            if (declaration) result.append(variable.javaTypeName()).append(" ");
            if(declaration && variable instanceof RfEnum) { // Enum
                result.append(((RfEnum) variable).javaBaseName());
            } else if (!declaration && variable instanceof RfStructMember && ((RfStructMember)variable).getParentStruct() == project.getSpecman().getGlobalStruct()) {
                // Global variables
                result.append("__global.").append(variable.javaName());
            } else {
                // Simple names for simple or structs
                result.append(variable.javaName());
            }
        }
        return result.toString();
    }

    // *************************************************************************
    // result = all(item: (expr), actions)
    public String getPseudoMethod(RfActionBlockLayer scope, RfStruct parentStruct, String methodName, String typeName, String condition, Set<RfNamedElement> referedVars, String expression, LineInfo lineInfo, ParserPath parserPath) {
        // Builds a private helper for a list pseudo-method and returns the text that calls it. The
        // item, index and prev variables are dropped from referedVars because the helper declares
        // them inside its loop, and every other referred variable becomes a parameter. The index
        // name depends on the item's depth, for example depth 2 gives "__etools_index_2" and depth
        // 0 gives "__etools_index".
        pseudoMethodIndex++;
        String indexVarName = INTERNAL_ERROR;
        String itVarName = INTERNAL_ERROR;
        String itVarTypeName = INTERNAL_ERROR; 
        String prevVarName = INTERNAL_ERROR;

        StringBuilder prevAndItVars = new StringBuilder();
        RfNamedElement itVar = scope.getLocalVariable("it", LineInfo.INFINITE, null);
        RfDummyField exprTypeContainer = new RfDummyField(project, parentStruct);
        // The helper evaluates the list expression once into temp_expr, typed by a dummy field of
        // the parent struct, and iterates that copy.
        String exprVarText = new StringBuilder().append(exprTypeContainer.javaTypeName()).append(" temp_expr = ").append(expression).append(";").toString();
        // The iterator exists
        if (itVar != null) {
            referedVars.remove(itVar);
            RfNamedElement indexVar = scope.getLocalVariable("index", LineInfo.INFINITE, null);
            if (indexVar != null) referedVars.remove(indexVar);
            RfNamedElement prevVar = scope.getLocalVariable("prev", LineInfo.INFINITE, null);
            if (prevVar != null) referedVars.remove(prevVar);
            
            int depth = itVar.javaVarDepth();
            indexVarName = javaName("index", depth);
            itVarName = itVar.javaName();
            itVarTypeName = itVar.javaTypeName();
            prevAndItVars.append("            ").append(itVar.javaTypeName()).append(" ").append(itVarName)
                .append(" = temp_expr.get(").append(indexVarName).append(");\n");
            prevVarName = javaName("prev", depth);
            // prev is read at index minus one, so for the first item it asks temp_expr for
            // position -1.
            prevAndItVars.append("            ").append(itVar.javaTypeName()).append(" ").append(prevVarName)
                    .append(" = temp_expr.get(__etools_subtract(").append(indexVarName).append(", _Int.ONE));\n");
        }
        
        // *** CREATE AND INSERT PSEUDO METHOD JAVA CODE ***
        String methodDefArgs = getPseudoMethodArgs(referedVars, true);
        String methodCallArgs = getPseudoMethodArgs(referedVars, false);
        
        String staticAccess = "";
        // "all" collects every item for which the condition holds. The result takes the clazz of
        // the expression, which is evaluated here once more besides temp_expr.
        if( methodName.equals("all") ) {
            methodName += "_" + pseudoMethodIndex;
            pseudoMethodsJavaCode.append("    private ").append(staticAccess).append(typeName).append(" ").append(methodName).append("(").append(methodDefArgs).append(") throws Exception {\n");
            pseudoMethodsJavaCode.append("        ").append(typeName).append(" ").append("result").append(" = new ").append(typeName).append("();\n");
            pseudoMethodsJavaCode.append("        result.clazz = ").append(expression).append(".clazz;\n");
            pseudoMethodsJavaCode.append("        ").append(exprVarText).append("\n");
            pseudoMethodsJavaCode.append("        ").append("for (_Int ").append(indexVarName).append(" = _Int.ZERO; __etools_compareTo(").append(indexVarName).append(", temp_expr.size()) < 0; ").append(indexVarName).append(" = __etools_add(").append(indexVarName).append(", _Int.ONE)) {\n");
            pseudoMethodsJavaCode.append(prevAndItVars);
            pseudoMethodsJavaCode.append("            ").append("if (").append(condition).append(") {\n");
            pseudoMethodsJavaCode.append("                ").append("result").append(".add(").append(itVarName).append(");\n");
            pseudoMethodsJavaCode.append("            }\n");
            pseudoMethodsJavaCode.append("        }\n");
            pseudoMethodsJavaCode.append("        return result;\n");
            pseudoMethodsJavaCode.append("    }\n\n");
        } else if( methodName.equals("has")) { // result = has (item : (expr))
            methodName += "_" + pseudoMethodIndex;
            pseudoMethodsJavaCode.append("    private ").append(staticAccess).append("boolean ").append(methodName).append("(").append(methodDefArgs).append(") throws Exception {\n");
            pseudoMethodsJavaCode.append("        ").append(exprVarText).append("\n");
            pseudoMethodsJavaCode.append("        ").append("for (_Int ").append(indexVarName).append(" = _Int.ZERO; __etools_compareTo(").append(indexVarName).append(", temp_expr.size()) < 0; ").append(indexVarName).append(" = __etools_add(").append(indexVarName).append(", _Int.ONE)) {\n");
            pseudoMethodsJavaCode.append(prevAndItVars);
            pseudoMethodsJavaCode.append("            ").append("if (").append(condition).append(") {\n");
            pseudoMethodsJavaCode.append("                ").append("return true;\n");
            pseudoMethodsJavaCode.append("            }\n");
            pseudoMethodsJavaCode.append("        }\n");
            pseudoMethodsJavaCode.append("        return false;\n");
            pseudoMethodsJavaCode.append("    }\n\n");
        } else if( methodName.equals("or_all")) { // result = or_all (item : (expr))
            methodName += "_" + pseudoMethodIndex;
            pseudoMethodsJavaCode.append("    private ").append(staticAccess).append("boolean ").append(methodName).append("(").append(methodDefArgs).append(") throws Exception {\n");
            pseudoMethodsJavaCode.append("        ").append(exprVarText).append("\n");
            pseudoMethodsJavaCode.append("        ").append("for (_Int ").append(indexVarName).append(" = _Int.ZERO; __etools_compareTo(").append(indexVarName).append(", temp_expr.size()) < 0; ").append(indexVarName).append(" = __etools_add(").append(indexVarName).append(", _Int.ONE)) {\n");
            pseudoMethodsJavaCode.append(prevAndItVars);
            pseudoMethodsJavaCode.append("            ").append("if (").append(condition).append(") {\n");
            pseudoMethodsJavaCode.append("                ").append("return true;\n");
            pseudoMethodsJavaCode.append("            }\n");
            pseudoMethodsJavaCode.append("        }\n");
            pseudoMethodsJavaCode.append("        return false;\n");
            pseudoMethodsJavaCode.append("    }\n\n");
        } else if( methodName.equals("and_all")) { // result = and_all (item : (expr))
            methodName += "_" + pseudoMethodIndex;
            pseudoMethodsJavaCode.append("    private ").append(staticAccess).append("boolean ").append(methodName).append("(").append(methodDefArgs).append(") throws Exception {\n");
            pseudoMethodsJavaCode.append("        ").append(exprVarText).append("\n");
            pseudoMethodsJavaCode.append("        if (__etools_2equals(temp_expr.size(), _Int.ZERO))\n");
            pseudoMethodsJavaCode.append("            return false;\n");
            pseudoMethodsJavaCode.append("        ").append("for (_Int ").append(indexVarName).append(" = _Int.ZERO; __etools_compareTo(").append(indexVarName).append(", temp_expr.size()) < 0; ").append(indexVarName).append(" = __etools_add(").append(indexVarName).append(", _Int.ONE)) {\n");
            pseudoMethodsJavaCode.append(prevAndItVars);
            pseudoMethodsJavaCode.append("            ").append("if (!(").append(condition).append(")) {\n");
            pseudoMethodsJavaCode.append("                ").append("return false;\n");
            pseudoMethodsJavaCode.append("            }\n");
            pseudoMethodsJavaCode.append("        }\n");
            pseudoMethodsJavaCode.append("        return true;\n");
            pseudoMethodsJavaCode.append("    }\n\n");
        } else if( methodName.equals("first") ) { // result = first (item : (expr), actions) 
            methodName += "_" + pseudoMethodIndex;
            pseudoMethodsJavaCode.append("    private ").append(staticAccess).append(typeName).append(" ").append(methodName).append("(").append(methodDefArgs).append(") throws Exception {\n");
            pseudoMethodsJavaCode.append("        ").append(exprVarText).append("\n");
            pseudoMethodsJavaCode.append("        ").append("for (_Int ").append(indexVarName).append(" = _Int.ZERO; __etools_compareTo(").append(indexVarName).append(", temp_expr.size()) < 0; ").append(indexVarName).append(" = __etools_add(").append(indexVarName).append(", _Int.ONE)) {\n");
            pseudoMethodsJavaCode.append(prevAndItVars);
            pseudoMethodsJavaCode.append("            ").append("if (").append(condition).append(")\n");
            pseudoMethodsJavaCode.append("                ").append("return ").append(itVarName).append(";\n");
            pseudoMethodsJavaCode.append("        }\n");
            if (typeName.equals("__etools_string"))
                pseudoMethodsJavaCode.append("        return new __etools_string();\n");
            else
                pseudoMethodsJavaCode.append("        return null;\n");
            pseudoMethodsJavaCode.append("    }\n\n");
        } else if( methodName.equals("first_index") ) { // result = first_index (item : (expr))
            methodName += "_" + pseudoMethodIndex;
            pseudoMethodsJavaCode.append("    private ").append(staticAccess).append("_Int ").append(methodName).append("(").append(methodDefArgs).append(") throws Exception {\n");
            pseudoMethodsJavaCode.append("        ").append(exprVarText).append("\n");
            pseudoMethodsJavaCode.append("        ").append("for (_Int ").append(indexVarName).append(" = _Int.ZERO; __etools_compareTo(").append(indexVarName).append(", temp_expr.size()) < 0; ").append(indexVarName).append(" = __etools_add(").append(indexVarName).append(", _Int.ONE)) {\n");
            pseudoMethodsJavaCode.append(prevAndItVars);
            pseudoMethodsJavaCode.append("            ").append("if (").append(condition).append(")\n");
            pseudoMethodsJavaCode.append("                ").append("return ").append(indexVarName).append(";\n");
            pseudoMethodsJavaCode.append("        }\n");
            pseudoMethodsJavaCode.append("        return _Int.MINUS_ONE;\n");
            pseudoMethodsJavaCode.append("    }\n\n");
        } else if( methodName.equals("last") ) { // result = last (item : (expr), actions)
            methodName += "_" + pseudoMethodIndex;
            pseudoMethodsJavaCode.append("    private ").append(staticAccess).append(typeName).append(" ").append(methodName).append("(").append(methodDefArgs).append(") throws Exception {\n");
            if (typeName.equals("__etools_string")) {
                pseudoMethodsJavaCode.append("        ").append(typeName).append(" ").append("result").append(" = new __etools_string();\n");
            } else {
                pseudoMethodsJavaCode.append("        ").append(typeName).append(" ").append("result").append(" = null;\n");
            }
            pseudoMethodsJavaCode.append("        ").append(exprVarText).append("\n");
            pseudoMethodsJavaCode.append("        ").append("for (_Int ").append(indexVarName).append(" = _Int.ZERO; __etools_compareTo(").append(indexVarName).append(", temp_expr.size()) < 0; ").append(indexVarName).append(" = __etools_add(").append(indexVarName).append(", _Int.ONE)) {\n");
            pseudoMethodsJavaCode.append(prevAndItVars);
            pseudoMethodsJavaCode.append("            ").append("if (").append(condition).append(")\n");
            pseudoMethodsJavaCode.append("                ").append("result").append(" = ").append(itVarName).append(";\n");
            pseudoMethodsJavaCode.append("        }\n");
            pseudoMethodsJavaCode.append("        return result;\n");
            pseudoMethodsJavaCode.append("    }\n\n");
        } else if( methodName.equals("last_index") ) { // result = last_index (item : (expr))
            methodName += "_" + pseudoMethodIndex;
            pseudoMethodsJavaCode.append("    private ").append(staticAccess).append("_Int ").append(methodName).append("(").append(methodDefArgs).append(") throws Exception {\n");
            pseudoMethodsJavaCode.append("        _Int result = _Int.MINUS_ONE;\n");
            pseudoMethodsJavaCode.append("        ").append(exprVarText).append("\n");
            pseudoMethodsJavaCode.append("        ").append("for (_Int ").append(indexVarName).append(" = _Int.ZERO; __etools_compareTo(").append(indexVarName).append(", temp_expr.size()) < 0; ").append(indexVarName).append(" = __etools_add(").append(indexVarName).append(", _Int.ONE)) {\n");
            pseudoMethodsJavaCode.append(prevAndItVars);
            pseudoMethodsJavaCode.append("            ").append("if (").append(condition).append(")\n");
            pseudoMethodsJavaCode.append("                ").append("result = ").append(indexVarName).append(";\n");
            pseudoMethodsJavaCode.append("        }\n");
            pseudoMethodsJavaCode.append("        return result;\n");
            pseudoMethodsJavaCode.append("    }\n\n");
        } else if( methodName.equals("apply") ) {
            methodName += "_" + pseudoMethodIndex;
            pseudoMethodsJavaCode.append("    private ").append(staticAccess).append(typeName).append(" ").append(methodName).append("(").append(methodDefArgs).append(") throws Exception {\n");
            pseudoMethodsJavaCode.append("        ").append(typeName).append(" ").append("result").append(" = new ").append(typeName).append("();\n");
            pseudoMethodsJavaCode.append("        ").append(exprVarText).append("\n");
            pseudoMethodsJavaCode.append("        ").append("for (_Int ").append(indexVarName).append(" = _Int.ZERO; __etools_compareTo(").append(indexVarName).append(", temp_expr.size()) < 0; ").append(indexVarName).append(" = __etools_add(").append(indexVarName).append(", _Int.ONE)) {\n");
            pseudoMethodsJavaCode.append(prevAndItVars);
            pseudoMethodsJavaCode.append("            ").append("result").append(".add(").append(condition).append(");\n");
            pseudoMethodsJavaCode.append("        }\n");
            pseudoMethodsJavaCode.append("        return result;\n");
            pseudoMethodsJavaCode.append("    }\n\n");
        }
        else if (methodName.equals("sort")) {
            // inline sort() with itemName < other.itemName
            pseudoMethodIndex--;            
            return DVTStringUtil.concat(new Object[] {
                expression, ".sort(new Comparator<", 
                    itVarTypeName, ">() {\n",
                "    public int compare(", itVarTypeName, " o1, ", itVarTypeName, " o2) {\n",
                "        return __etools_2compare(", 
                    replace(condition, itVarName, "o1"), ", ", 
                    replace(condition, itVarName, "o2"), ");\n",
                "    }\n",
                "})" });
        }
        else if (methodName.equals("unique") || methodName.equals("uniq")) {
            // list.unique(e: e) old e equals new e
            methodName += "_" + pseudoMethodIndex;
            pseudoMethodsJavaCode.append("    private ").append(staticAccess).append(typeName).append(" ").append(methodName).append("(").append(methodDefArgs).append(") throws Exception {\n");
            pseudoMethodsJavaCode.append("        ").append(typeName).append(" ").append("result").append(" = new ").append(typeName).append("();\n");
            pseudoMethodsJavaCode.append("        ").append(exprVarText).append("\n");
            pseudoMethodsJavaCode.append("        ").append("for (_Int ").append(indexVarName).append(" = _Int.ZERO; __etools_compareTo(").append(indexVarName).append(", temp_expr.size()) < 0; ").append(indexVarName).append(" = __etools_add(").append(indexVarName).append(", _Int.ONE)) {\n");
            pseudoMethodsJavaCode.append(prevAndItVars);
            pseudoMethodsJavaCode.append("            ").append("if (!__etools_2equals(").append(condition).append(", ").append(replace(condition, itVarName, prevVarName)).append(")) {\n");
            pseudoMethodsJavaCode.append("                ").append("result.add(").append(itVarName).append(");\n");
            pseudoMethodsJavaCode.append("            }\n");
            pseudoMethodsJavaCode.append("        }\n");
            pseudoMethodsJavaCode.append("        return result;\n");
            pseudoMethodsJavaCode.append("    }\n\n");

        } else if (methodName.equals("all_unique")) {
            // Ex: list.all_unique(e: e.name);
            methodName += "_" + pseudoMethodIndex;
            pseudoMethodsJavaCode.append("    private ").append(staticAccess).append(typeName).append(" ").append(methodName).append("(").append(methodDefArgs).append(") throws Exception {\n");
            pseudoMethodsJavaCode.append("        Set<Object> uniqueEval = new HashSet<Object>();\n");
            pseudoMethodsJavaCode.append("        ").append(typeName).append(" ").append("result").append(" = new ").append(typeName).append("();\n");
            pseudoMethodsJavaCode.append("        ").append(exprVarText).append("\n");
            pseudoMethodsJavaCode.append("        ").append("for (_Int ").append(indexVarName).append(" = _Int.ZERO; __etools_compareTo(").append(indexVarName).append(", temp_expr.size()) < 0; ").append(indexVarName).append(" = __etools_add(").append(indexVarName).append(", _Int.ONE)) {\n");
            pseudoMethodsJavaCode.append(prevAndItVars);
            pseudoMethodsJavaCode.append("            ").append("Object eval = ").append(condition).append(";\n");
            pseudoMethodsJavaCode.append("            ").append("if (!uniqueEval.contains(eval)) {\n");
            pseudoMethodsJavaCode.append("                result.add(eval);\n");
            pseudoMethodsJavaCode.append("            }\n");
            pseudoMethodsJavaCode.append("            uniqueEval.add(eval);\n");
            pseudoMethodsJavaCode.append("        }\n");
            pseudoMethodsJavaCode.append("        return result;\n");
            pseudoMethodsJavaCode.append("    }\n\n");
        } else if (methodName.equals("all_different")) {
            // Ex: list.all_different(e: e.name);
            methodName += "_" + pseudoMethodIndex;
            pseudoMethodsJavaCode.append("    private ").append(staticAccess).append(typeName).append(" ").append(methodName).append("(").append(methodDefArgs).append(") throws Exception {\n");
            pseudoMethodsJavaCode.append("        Set<Object> uniqueEval = new HashSet<Object>();\n");
            pseudoMethodsJavaCode.append("        ").append(exprVarText).append("\n");
            pseudoMethodsJavaCode.append("        ").append("for (_Int ").append(indexVarName).append(" = _Int.ZERO; __etools_compareTo(").append(indexVarName).append(", temp_expr.size()) < 0; ").append(indexVarName).append(" = __etools_add(").append(indexVarName).append(", _Int.ONE)) {\n");
            pseudoMethodsJavaCode.append(prevAndItVars);
            pseudoMethodsJavaCode.append("            ").append("Object eval = ").append(condition).append(";\n");
            pseudoMethodsJavaCode.append("            ").append("if (uniqueEval.contains(eval)) {\n");
            pseudoMethodsJavaCode.append("                ").append("return false;\n");
            pseudoMethodsJavaCode.append("            }\n");
            pseudoMethodsJavaCode.append("            uniqueEval.add(eval);\n");
            pseudoMethodsJavaCode.append("        }\n");
            pseudoMethodsJavaCode.append("        return true;\n");
            pseudoMethodsJavaCode.append("    }\n\n");
        } else {
            // Unknown names report a semantic error spanning the method name at its offset. A call
            // text with the bare name is still returned, and the index has already been raised.
            project.addSemanticError1(2, "AS_COMPUTED_LIMITATION: List pseudo-method \''{0}\'\' not implemented in this DVT version",    
                    lineInfo.realOffset,
                    lineInfo.realOffset + methodName.length(), null, lineInfo.line, parserPath, methodName);
        }
        
        // Usage
        return DVTStringUtil.concat(new Object[] {methodName, "(", methodCallArgs, ")"});
    }

    // *************************************************************************
    private final String replace(String input, String sequence, String replacement) {
        // Whole-word replacement, so replacing "x" leaves "xs" or "max" untouched.
        return DVTStringUtil.replaceWholeWord(input, sequence, replacement, true);
    }

    // *************************************************************************
    public String getPseudoMethod(RfActionBlockLayer scope, String methodName, String typeName, String itemName, String actions, Set<RfNamedElement> referedVars) {
        // Only "new" produces a helper. It declares the item variable, assigns it a fresh instance
        // of typeName, runs the given actions text and returns the item. For any other name no
        // helper is emitted and the unsuffixed name is returned in the call text.
        pseudoMethodIndex++;
        String itVarName = INTERNAL_ERROR;
        String itVarTypeName = INTERNAL_ERROR;
        
        RfNamedElement itVar = scope.getLocalVariable(itemName, LineInfo.INFINITE, null);
        if (itVar != null) {
            referedVars.remove(itVar);
            itVarName = itVar.javaName();
            itVarTypeName = itVar.javaTypeName();
        }

        // ALL USED VARIABLES WERE ADDED AS REFERED VARS TO methodName(x, y, z)

        // *** CREATE AND INSERT PSEUDO METHOD JAVA CODE ***
        String methodDefArgs = getPseudoMethodArgs(referedVars, true);
        String methodCallArgs = getPseudoMethodArgs(referedVars, false);

        if( methodName.equals("new") ) {
            methodName += "_" + pseudoMethodIndex;
            pseudoMethodsJavaCode.append("    private ").append(typeName).append(" ").append(methodName).append("(").append(methodDefArgs).append(") throws Exception {\n");
            pseudoMethodsJavaCode.append("        ").append(itVarTypeName).append(" ").append(itVarName).append(" = new ").append(typeName).append("();\n");
            pseudoMethodsJavaCode.append("        ").append(actions);
            pseudoMethodsJavaCode.append("        return ").append(itVarName).append(";\n");
            pseudoMethodsJavaCode.append("    }\n\n");
        }

        return DVTStringUtil.concat(new Object[] {methodName, "(", methodCallArgs, ")"});
    }

    // *************************************************************************
    public String getTempExprName() {
        // Yields "tempExpr_1", "tempExpr_2" and so on, starting again after reset(true, ...).
        temporaryExprIndex++;
        return "tempExpr_" + temporaryExprIndex;
    }
    
    // *************************************************************************
    public String getPseudoMethod(RfPseudoListField pseudoListField, String expression) {
        // Generates a helper that maps a list of the associated element type to the list of each
        // element's "__etools_" field of the pseudo-field's name. For field "name" with index 4
        // the call text is "name_4(expr)". Inside, the list is declared as EList<__etools_string>
        // while the method's return type comes from the pseudo-field.
        pseudoMethodIndex++;
        String pseudoFieldName = pseudoListField.getName();
        String methodName = pseudoFieldName;
        String methodTypeName = pseudoListField.javaTypeName();
        RfListType listType = (RfListType) pseudoListField.getParentStruct();
        RfType assocType = listType.getAssociatedType();
        String argBaseTypeName = assocType == null ? INTERNAL_ERROR : assocType.javaName();
        methodName += "_" + pseudoMethodIndex;
        
        pseudoMethodsJavaCode.append("    private ").append(methodTypeName).append(" ").append(methodName).append("(EList<").append(argBaseTypeName).append("> listArg) throws Exception {\n");
        pseudoMethodsJavaCode.append("        EList<__etools_string> result = new EList<>();\n");
        pseudoMethodsJavaCode.append("        for (").append(argBaseTypeName).append(" arg : listArg)\n");
        pseudoMethodsJavaCode.append("            result.add(arg.__etools_").append(pseudoFieldName).append(");\n");
        pseudoMethodsJavaCode.append("        return result;\n");
        pseudoMethodsJavaCode.append("    }\n\n");
        
        return DVTStringUtil.concat(new Object[] {methodName, "(", expression, ")"});
    }

    // *************************************************************************
    private String javaName(String name, int depth) {
        // Depth zero or below gives the bare prefixed name, "__etools_index". Positive depths add
        // a suffix, so depth 1 gives "__etools_index_1" and keeps nested loops from clashing.
        if (depth <= 0) return JAVA_NAME_PREFIX + name;
        return new StringBuilder(20).append(JAVA_NAME_PREFIX).append(name).append("_").append(depth).toString();
    }
    
    // *************************************************************************
    public boolean shouldTranslate(RfProject project, RfMethod method) {
        // True only when the project settings for the method's struct, looked up by package and
        // struct name, list the method's name. A null method, project model or parent struct gives
        // false.
        if (method == null) return false;
        IEProject eProject = project.getModelManager().getModel().getEProject(project.getProject());
        if (eProject == null) return false;
        RfStruct parentStruct = method.getParentStruct();
        if (parentStruct == null) return false;
        Set<String> methods2translate = eProject.getSettingValues(parentStruct.getPackageName(), parentStruct.getName());
        if (methods2translate != null && methods2translate.contains(method.getName())) return true;
        return false;
    }
    
    // *************************************************************************
    public void register(String primitive, String javaName) {
        // Keyed by the Java name, so a later registration for the same Java name replaces the
        // earlier primitive.
        synchronized(this.primitiveTypesMap) {
            primitiveTypesMap.put(javaName, primitive);
        }
    }
    
    // *************************************************************************
    public String registred(String javaName) {
        // Falls back to the Java name itself when nothing was registered for it, so callers always
        // get a non-null name for non-null input.
        String result = null;
        synchronized(this.primitiveTypesMap) {
            result = this.primitiveTypesMap.get(javaName);
            if (result == null) result = javaName;
        }
        return result;
    }

    // *************************************************************************
    public boolean debugLog() {
        return debugLog;
    }

    // *************************************************************************
    public String getDebugPath() {
        return debugPath;
    }
}
