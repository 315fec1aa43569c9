package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Parses a build configuration file and obtains the invocations and
 * the properties.
 */
public class BuildConfigParser implements IBuildConfigLexerListener, IBuildConfigParserConstants,
        DVTUtilsCommon.IEnvironmentProvider {
    // --- statics ---

    public static final String COMPILATION_ROOT = "COMPILATION_ROOT"; //$NON-NLS-1$

    // --- fields ---
    private BuildConfigFile buildConfigFile;

    private InvocationState invocationState;

    public String lastPath;

    public String cdsXRoot;

    public List<String> warnings = new ArrayList<String>();

    private int extraInvocationCount;

    public boolean strictMode;

    /**
     * Thrown to abandon the current processing step; carries no stack trace.
     */
    private static class ContinueParsingException extends RuntimeException {
        @Override
        public synchronized Throwable fillInStackTrace() {
            return null;
        }
    }

    public enum InvocationKind {
        REGULAR, AUTO, AUTO_GLUE, QUESTA, QUESTA_GLUE, XILINX, XILINX_GLUE, ALTERA, ALTERA_GLUE, MAKELIB, MAKELIB_UVM, MAKELIBPOST, PREPEND, UVVM, UVVM_GLUE, UVVM_VVC, UVVM_VVC_GLUE, OSVVM, OSVVM_GLUE, FROM_SIMLOG, FROM_SIMLOG_GLUE, PRECOMPILED_DB_LOAD, PRECOMPILED_DB_LOAD_GLUE
    }

    private static class MinusXVMSpecification implements Serializable {
        private static final long serialVersionUID = 1L;

        String string;

        BuildConfigToken token;

        public MinusXVMSpecification(String string, Token token) {
            this.string = string;
            this.token = (BuildConfigToken) token;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((string == null) ? 0 : string.hashCode());
            result = prime * result + ((token == null) ? 0 : token.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof MinusXVMSpecification))
                return false;
            MinusXVMSpecification other = (MinusXVMSpecification) obj;
            if (string == null) {
                if (other.string != null) {
                    return false;
                }
            } else if (!string.equals(other.string)) {
                return false;
            }
            if (token == null) {
                if (other.token != null) {
                    return false;
                }
            } else if (!token.equals(other.token)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Finish an invocation being processed, setting the end token information
     * (file, line, offset).
     * 
     * @param nextToken
     *            The token that started the next invocation in the build
     *            configuration file, or <code>null</code> if the invocation is
     *            the last one in the build configuration file. When a
     *            non-<code>null</code> value is passed, the invocation end is
     *            set at this token.
     * @param includeLength
     *            Controls whether or not to include the length of
     *            <code>nextToken</code> in the invocation length.
     * @return The invocation, or <code>null</code> if there is no invocation in
     *         progress.
     */
    private Invocation finishInvocation(DirTok nextToken, boolean includeLength) {
        if (invocationState == null)
            return null;

        // With no next token the invocation ends at the start of the file's own path, line 0 and
        // offset 0, marking it as running to the end of the file.
        invocationState.fEndFile = nextToken == null ? buildConfigFile.getPath() : nextToken.token.getFilename();
        invocationState.fEndLine = nextToken == null ? 0 : nextToken.token.getLine();
        // The end offset lands either just before the next token or just after it, depending on
        // includeLength; for a token at offset 120 with length 8 it is 120 or 128.
        invocationState.fEndOffset = nextToken == null ? 0 : nextToken.token.getOffset() + (includeLength ? nextToken.token.getLength() : 0);

        // MAKELIB invocations keep every collected -work specification; for any other kind, a
        // single one is chosen and becomes the invocation library.
        if (invocationState.fKind != InvocationKind.MAKELIB) {
            if (!invocationState.fMinusWorkSpecifications.isEmpty()) {
                // Questa-compatible invocations take the last -work given and every other tool
                // takes the first one. The chosen entry is removed so that the loop below reports
                // only the ones ignored.
                if (QUESTA_TOOL_COMPATS.contains(invocationState.fToolCompat)) {
                    invocationState.fLibrary = invocationState.fMinusWorkSpecifications.removeLast().library;
                } else {
                    invocationState.fLibrary = invocationState.fMinusWorkSpecifications.removeFirst().library;
                }
            }
        }

        if (invocationState.fKind != InvocationKind.MAKELIB) {
            for (MinusWorkSpecification workSpec : invocationState.fMinusWorkSpecifications) {
                // Each -work entry still left after the removal above was ignored.
                // Questa-compatible invocations report this as severity 2 and other tools as
                // severity 1, and the message names which one was kept.
                reportProblem(QUESTA_TOOL_COMPATS.contains(invocationState.fToolCompat) ? 2 : 1, "The " + workSpec.directive + " directive can only be specified once per invocation.\nThis directive will be ignored, the " //$NON-NLS-1$ //$NON-NLS-2$
                        + (QUESTA_TOOL_COMPATS.contains(invocationState.fToolCompat) ? "last" : "first") + " one will be considered.", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        workSpec.token);
            }
        }

        // This must run after the library has been chosen above, because every package-search
        // property is tagged with that library.
        for (String pkg : invocationState.fVlogIrunPkgSearches) {
            // The name "worklib" is stored as "work".
            if ("worklib".equals(pkg)) { //$NON-NLS-1$
                pkg = "work"; //$NON-NLS-1$
            }
            invocationState.fProperties.add(new BuildConfigProperty(20, pkg).setAttribute("ATTRIBUTE_INVOCATION_LIBRARY", //$NON-NLS-1$
                    invocationState.fLibrary));
        }

        for (String liblist : invocationState.fVlogLiblists) {
            invocationState.fProperties.add(new BuildConfigProperty(21, liblist).setAttribute(
                    "ATTRIBUTE_INVOCATION_LIBRARY", invocationState.fLibrary)); //$NON-NLS-1$
        }

        // forceQuestaSyntax runs first so that the forced-syntax map is filled before it is
        // applied to the unmapped default and to every extension mapping.
        if (QUESTA_TOOL_COMPATS.contains(invocationState.fToolCompat)) {
            forceQuestaSyntax();
            for (EnumSet<?> languageKinds : invocationState.fQuestaForceSyntaxForLanguage.keySet()) {
                if (languageKinds.contains(invocationState.fSyntaxForUnmapped)) {
                    invocationState.fSyntaxForUnmapped = invocationState.fQuestaForceSyntaxForLanguage.get(languageKinds);
                }
                for (String extension : invocationState.fExtensionSyntax.keySet()) {
                    if (languageKinds.contains(invocationState.fExtensionSyntax.get(extension)))
                        invocationState.fExtensionSyntax.put(extension, invocationState.fQuestaForceSyntaxForLanguage.get(languageKinds));
                }
            }
        }

        // Cadence-compatible invocations give each top file (kind 0) that has no explicit keyword
        // set the syntax implied by its file name. A file that maps to language E also marks the
        // invocation as having E files.
        if (CADENCE_TOOL_COMPATS.contains(invocationState.fToolCompat)) {
            if (!invocationState.fProperties.isEmpty()) {
                for (int i = invocationState.fProperties.size() - 1; i >= 0; i--) {
                    BuildConfigProperty property = invocationState.fProperties.get(i);
                    if (property.getKind() == 0 && property.getAttribute("ATTRIBUTE_DVTKWSET") == null) { //$NON-NLS-1$
                        LanguageSyntax syntax = getSyntaxForFile(property.getValue());
                        if (syntax != null) {
                            if (syntax.languageKind == LanguageKind.E)
                                invocationState.fHasEFiles = true;
                            property.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", syntax); //$NON-NLS-1$
                        }
                    }
                }
            }
            // The forcing flags for Cadence tools only ever rewrite syntaxes of the same language.
            // VLOG flags touch only Verilog-family syntaxes and VHDL flags touch only VHDL ones.
            for (LanguageKind language : invocationState.fIusForceSyntaxForLanguage.keySet()) {
                if (language == LanguageKind.VLOG) {
                    // "-sv" and "+sv" raise every Verilog-family default and extension mapping to
                    // SystemVerilog 1800-2012. They leave file properties that already carry a
                    // syntax alone.
                    if ("-sv".equals(invocationState.fIusForceSyntaxForLanguage.get(language)) || "+sv".equals(invocationState.fIusForceSyntaxForLanguage.get(language))) { //$NON-NLS-1$ //$NON-NLS-2$
                        if (invocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG) {
                            invocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;
                        }
                        for (String extension : invocationState.fExtensionSyntax.keySet()) {
                            if (invocationState.fExtensionSyntax.get(extension).languageKind == LanguageKind.VLOG) {
                                invocationState.fExtensionSyntax.put(extension, LanguageSyntax.SYSTEMVERILOG_1800_2012);
                            }
                        }
                    } else if ("-v1995".equals(invocationState.fIusForceSyntaxForLanguage.get(language))) { //$NON-NLS-1$
                        // "-v1995" lowers only the 2001, 2001_noconfig and 2005 Verilog syntaxes.
                        // Other Verilog syntaxes are left unchanged.
                        if (Arrays.asList(LanguageSyntax.VERILOG_1364_2001, LanguageSyntax.VERILOG_1364_2001_noconfig, LanguageSyntax.VERILOG_1364_2005).contains(
                                invocationState.fSyntaxForUnmapped)) {
                            invocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_1995_IUS;
                        }
                        for (String extension : invocationState.fExtensionSyntax.keySet()) {
                            if (Arrays.asList(LanguageSyntax.VERILOG_1364_2001, LanguageSyntax.VERILOG_1364_2001_noconfig, LanguageSyntax.VERILOG_1364_2005).contains(
                                    invocationState.fExtensionSyntax.get(extension))) {
                                invocationState.fExtensionSyntax.put(extension, LanguageSyntax.VERILOG_1364_1995_IUS);
                            }
                        }
                    } else if ("-ams".equals(invocationState.fIusForceSyntaxForLanguage.get(language))) { //$NON-NLS-1$
                        for (BuildConfigProperty property : invocationState.fProperties) {
                            if (property.getKind() == 0) {
                                if (property.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) { //$NON-NLS-1$
                                    if (((LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")).languageKind == LanguageKind.VLOG) { //$NON-NLS-1$
                                        property.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VERILOG_AMS_23); //$NON-NLS-1$
                                    }
                                }
                            }
                        }
                        if (invocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG) {
                            invocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_AMS_23;
                        }
                        for (String extension : invocationState.fExtensionSyntax.keySet()) {
                            if (invocationState.fExtensionSyntax.get(extension).languageKind == LanguageKind.VLOG) {
                                invocationState.fExtensionSyntax.put(extension, LanguageSyntax.VERILOG_AMS_23);
                            }
                        }
                    } else if ("-svams_2019".equals(invocationState.fIusForceSyntaxForLanguage.get(language))) { //$NON-NLS-1$
                        for (BuildConfigProperty property : invocationState.fProperties) {
                            if (property.getKind() == 0) {
                                if (property.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) { //$NON-NLS-1$
                                    if (((LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")).languageKind == LanguageKind.VLOG) { //$NON-NLS-1$
                                        property.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.SYSTEMVERILOG_AMS); //$NON-NLS-1$
                                    }
                                }
                            }
                        }
                        if (invocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG) {
                            invocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_AMS;
                        }
                        for (String extension : invocationState.fExtensionSyntax.keySet()) {
                            if (invocationState.fExtensionSyntax.get(extension).languageKind == LanguageKind.VLOG) {
                                invocationState.fExtensionSyntax.put(extension, LanguageSyntax.SYSTEMVERILOG_AMS);
                            }
                        }
                    }
                } else if (language == LanguageKind.VHDL) {
                    if ("-v93".equals(invocationState.fIusForceSyntaxForLanguage.get(language))) { //$NON-NLS-1$
                        for (BuildConfigProperty property : invocationState.fProperties) {
                            if (property.getKind() == 0) {
                                if (property.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) { //$NON-NLS-1$
                                    // VHDL_1076_1_1999 stays as it is under -v93 and -v200x. For
                                    // file properties the test is made on the unmapped default
                                    // rather than on the property's own syntax.
                                    if (((LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")).languageKind == LanguageKind.VHDL// //$NON-NLS-1$
                                            && invocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999) {
                                        property.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VHDL_1076_1993); //$NON-NLS-1$
                                    }
                                }
                            }
                        }
                        if (invocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VHDL && invocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999) {
                            invocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1993;
                        }
                        for (String extension : invocationState.fExtensionSyntax.keySet()) {
                            if (invocationState.fExtensionSyntax.get(extension).languageKind == LanguageKind.VHDL
                                    && invocationState.fExtensionSyntax.get(extension) != LanguageSyntax.VHDL_1076_1_1999) {
                                invocationState.fExtensionSyntax.put(extension, LanguageSyntax.VHDL_1076_1993);
                            }
                        }
                    } else if ("-v200x".equals(invocationState.fIusForceSyntaxForLanguage.get(language))) { //$NON-NLS-1$
                        for (BuildConfigProperty property : invocationState.fProperties) {
                            if (property.getKind() == 0) {
                                if (property.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) { //$NON-NLS-1$
                                    if (((LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")).languageKind == LanguageKind.VHDL// //$NON-NLS-1$
                                            && invocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999) {
                                        property.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VHDL_1076_2008); //$NON-NLS-1$
                                    }
                                }
                            }
                        }
                        if (invocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VHDL && invocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999) {
                            invocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_2008;
                        }
                        for (String extension : invocationState.fExtensionSyntax.keySet()) {
                            if (invocationState.fExtensionSyntax.get(extension).languageKind == LanguageKind.VHDL
                                    && invocationState.fExtensionSyntax.get(extension) != LanguageSyntax.VHDL_1076_1_1999) {
                                invocationState.fExtensionSyntax.put(extension, LanguageSyntax.VHDL_1076_2008);
                            }
                        }
                    } else if ("-ams".equals(invocationState.fIusForceSyntaxForLanguage.get(language))) { //$NON-NLS-1$
                        for (BuildConfigProperty property : invocationState.fProperties) {
                            if (property.getKind() == 0) {
                                if (property.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) { //$NON-NLS-1$
                                    if (((LanguageSyntax) property.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")).languageKind == LanguageKind.VHDL) { //$NON-NLS-1$
                                        property.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VHDL_1076_1_1999); //$NON-NLS-1$
                                    }
                                }
                            }
                        }
                        if (invocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VHDL) {
                            invocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1_1999;
                        }
                        for (String extension : invocationState.fExtensionSyntax.keySet()) {
                            if (invocationState.fExtensionSyntax.get(extension).languageKind == LanguageKind.VHDL) {
                                invocationState.fExtensionSyntax.put(extension, LanguageSyntax.VHDL_1076_1_1999);
                            }
                        }
                    }
                }
            }

            // Only irun and xrun installations can supply OVM or UVM homes. cdsRoot may still be
            // null when the tool path was not found, and that case falls back to the environment
            // variables.
            String cdsRoot, cdsBinName;
            if (invocationState.fToolCompat == ToolCompat.IUS_IRUN) {
                cdsRoot = lastPath;
                cdsBinName = "irun"; //$NON-NLS-1$
            } else if (invocationState.fToolCompat == ToolCompat.XCELIUM_XRUN) {
                cdsRoot = cdsXRoot;
                cdsBinName = "xrun"; //$NON-NLS-1$
            } else {
                // Any other Cadence tool compat abandons this finishing step by throwing; the
                // exception carries no stack trace.
                throw new ContinueParsingException();
            }

            // "-ovmhome" takes priority over "-ovm". The value "default" means the OVM library is
            // looked up inside the Cadence installation.
            MinusXVMSpecification ovmhome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-ovmhome"); //$NON-NLS-1$
            if (ovmhome == null) {
                ovmhome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-ovm"); //$NON-NLS-1$
            }
            if (ovmhome != null) {
                if ("default".equals(ovmhome.string)) { //$NON-NLS-1$
                    if (cdsRoot == null) {
                        reportProblem(2, "Unable to infer $OVM_HOME from " + cdsBinName + " installation, please check that " + cdsBinName //$NON-NLS-1$ //$NON-NLS-2$
                                + " is available in the shell where you started DVT.\n" + //$NON-NLS-1$
                                "Falling back to $OVM_HOME or $DVT_OVM_HOME", ovmhome.token); //$NON-NLS-1$
                        addLibraryFromEnv("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", ovmhome.token); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    } else {
                        // The paths are tried in order: the CDNS-2.1.2 methodology directory
                        // first, then tools/ovm, and after that a warning and the environment
                        // variables.
                        File first = new File(cdsRoot, "tools/methodology/OVM/CDNS-2.1.2"); //$NON-NLS-1$
                        if (first.exists()) {
                            new XvmProps(ovmhome.token, first.getAbsolutePath())//
                                    .addSystemVerilogFile("src/ovm_pkg.sv")//$NON-NLS-1$
                                    .addDir("src").applyProperties(1); //$NON-NLS-1$
                        } else {
                            File second = new File(cdsRoot, "tools/ovm"); //$NON-NLS-1$
                            if (second.exists()) {
                                new XvmProps(ovmhome.token, second.getAbsolutePath())//
                                        .addSystemVerilogFile("src/ovm_pkg.sv")//$NON-NLS-1$
                                        .addDir("src").applyProperties(1); //$NON-NLS-1$
                            } else {
                                reportProblem(2, //
                                        "Unable to infer $OVM_HOME from " + cdsBinName + " installation, " + first + " does not exist\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                "Falling back to $OVM_HOME or $DVT_OVM_HOME", ovmhome.token); //$NON-NLS-1$
                                addLibraryFromEnv("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", ovmhome.token); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                            }
                        }
                    }
                } else {
                    // A value other than "default" is first resolved as a directory relative to
                    // the -f compilation root. Only if that fails is it taken as a version name
                    // under the installation's methodology directory.
                    String resolvedOvmHome = resolvePath(getCompilationRootForMinusF(), ovmhome.string, PathType.DIR, false, false, 0, ovmhome.token);
                    if (new File(resolvedOvmHome).exists()) {
                        new XvmProps(ovmhome.token, resolvedOvmHome)//
                                .addSystemVerilogFile("src/ovm_pkg.sv")//$NON-NLS-1$
                                .addDir("src").applyProperties(1); //$NON-NLS-1$
                    } else if (cdsRoot == null) {
                        reportProblem(2, "Unable to infer $OVM_HOME from " + cdsBinName + " installation, please check that " + cdsBinName //$NON-NLS-1$ //$NON-NLS-2$
                                + " is available in the shell where you started DVT.\n" + //$NON-NLS-1$
                                "Falling back to $OVM_HOME or $DVT_OVM_HOME", ovmhome.token); //$NON-NLS-1$
                        addLibraryFromEnv("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", ovmhome.token); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    } else {
                        File first = new File(cdsRoot, "tools/methodology/OVM/" + ovmhome.string); //$NON-NLS-1$
                        if (first.exists()) {
                            new XvmProps(ovmhome.token, first.getAbsolutePath())//
                                    .addSystemVerilogFile("src/ovm_pkg.sv")//$NON-NLS-1$
                                    .addDir("src").applyProperties(1); //$NON-NLS-1$
                        } else {
                            reportProblem(1, //
                                    "Unable locate the specified OVM library, tried:\n" + resolvedOvmHome + LINE_SEPARATOR + first.getAbsolutePath(), ovmhome.token); //$NON-NLS-1$
                        }
                    }
                }
            }
            MinusXVMSpecification uvmhome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvmhome"); //$NON-NLS-1$
            MinusXVMSpecification uvmexthome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvmexthome"); //$NON-NLS-1$
            boolean mlUvmExists = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).containsKey("-ml_uvm"); //$NON-NLS-1$
            MinusXVMSpecification uvmhomeOverride = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat)
                    .get(Directive.UVMHOME_OVERRIDE.toString());

            // A UVM extension home given without a UVM home only produces a warning. The extension
            // home is still used later if a UVM home is found through -uvm or -ml_uvm.
            if (uvmhome == null && uvmexthome != null) {
                reportProblem(2, "'-uvmexthome' should be used in conjunction with '-uvmhome'"); //$NON-NLS-1$
            }
            // With no -uvmhome, -ml_uvm wins over -uvm whenever it is present.
            if (uvmhome == null && !mlUvmExists) {
                uvmhome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvm"); //$NON-NLS-1$
            } else if (uvmhome == null && mlUvmExists) {
                uvmhome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-ml_uvm"); //$NON-NLS-1$
            }
            // The override replaces the UVM home only when some UVM directive was given; on its
            // own it enables nothing.
            if (uvmhome != null && uvmhomeOverride != null) {
                uvmhome = uvmhomeOverride;
            }
            if (uvmhome != null) {
                if ("default".equals(uvmhome.string)) { //$NON-NLS-1$
                    if (cdsRoot == null) {
                        reportProblem(2, "Unable to infer $UVM_HOME from " + cdsBinName + " installation, please check that " + cdsBinName //$NON-NLS-1$ //$NON-NLS-2$
                                + " is available in the shell where you started DVT.\n" + //$NON-NLS-1$
                                "Falling back to $UVM_HOME or $DVT_UVM_HOME", uvmhome.token); //$NON-NLS-1$

                        addLibraryFromEnv(mlUvmExists ? "-ml_uvm" : "-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", uvmhome.token); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                    } else {
                        // The ml and additions packages are added as siblings of the UVM sv
                        // directory. They are applied at level 2 and the base UVM package at level
                        // 1.
                        File first = new File(cdsRoot, "tools/methodology/UVM/CDNS-1.1d/sv"); //$NON-NLS-1$
                        if (first.exists()) {
                            if (mlUvmExists) {
                                new XvmProps(uvmhome.token, new File(first.getParentFile(), "ml").getAbsolutePath())//$NON-NLS-1$
                                        .addSystemVerilogFile("sv/ml_uvm_pkg.sv")//$NON-NLS-1$
                                        .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            }
                            new XvmProps(uvmhome.token, new File(first.getParentFile(), "additions").getAbsolutePath())//$NON-NLS-1$
                                    .addSystemVerilogFile("sv/cdns_uvm_pkg.sv")//$NON-NLS-1$
                                    .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            new XvmProps(uvmhome.token, first.getAbsolutePath())//
                                    .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                    .addCFile("src/dpi/uvm_dpi.cc")//$NON-NLS-1$
                                    .addDir("src").applyProperties(1); //$NON-NLS-1$
                        } else {
                            File second = new File(cdsRoot, "tools/uvm/uvm_lib/uvm_sv"); //$NON-NLS-1$
                            if (second.exists()) {
                                new XvmProps(uvmhome.token, second.getAbsolutePath())//
                                        .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                        .addCFile("src/dpi/uvm_dpi.cc")//$NON-NLS-1$
                                        .addDir("src").applyProperties(1); //$NON-NLS-1$
                            } else {
                                reportProblem(2, //
                                        "Unable to infer $UVM_HOME from " + cdsBinName + " installation, " + first + "does not exist\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                "Falling back to $UVM_HOME or $DVT_UVM_HOME", uvmhome.token); //$NON-NLS-1$
                                addLibraryFromEnv(mlUvmExists ? "-ml_uvm" : "-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", uvmhome.token); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                            }
                        }
                    }
                } else {
                    String resolvedUvmHome = resolvePath(getCompilationRootForMinusF(), uvmhome.string, PathType.DIR, false, false, 0, uvmhome.token);
                    if (new File(resolvedUvmHome).exists()) {
                        String resolvedUvmExtHome = uvmexthome != null ? resolvePath(getCompilationRootForMinusF(), uvmexthome.string, PathType.DIR, false, false, 0, uvmexthome.token) : ""; //$NON-NLS-1$

                        // Additions come from the extension home only if that directory exists;
                        // otherwise they come from the UVM home itself.
                        File additions = uvmexthome != null && new File(resolvedUvmExtHome).exists() ? new File(new File(resolvedUvmExtHome), "additions")//$NON-NLS-1$
                                : new File(new File(resolvedUvmHome), "additions"); //$NON-NLS-1$
                        File svDir = new File(resolvedUvmHome, "sv"); //$NON-NLS-1$
                        // An installation with an "sv" subdirectory keeps ml beside it. Without
                        // one, ml is looked for under uvm_lib/uvm_ml and the UVM sources sit
                        // directly in the home.
                        if (svDir.exists()) {
                            if (mlUvmExists) {
                                new XvmProps(uvmhome.token, new File(new File(resolvedUvmHome), "ml").getAbsolutePath())//$NON-NLS-1$
                                        .addSystemVerilogFile("sv/ml_uvm_pkg.sv")//$NON-NLS-1$
                                        .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            }
                            new XvmProps(uvmexthome != null ? uvmexthome.token : uvmhome.token, additions.getAbsolutePath())//
                                    .addSystemVerilogFile("sv/cdns_uvm_pkg.sv")//$NON-NLS-1$
                                    .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            new XvmProps(uvmhome.token, svDir.getAbsolutePath())//
                                    .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                    .addCFile("src/dpi/uvm_dpi.cc")//$NON-NLS-1$
                                    .addDir("src").applyProperties(1); //$NON-NLS-1$
                        } else {
                            if (mlUvmExists) {
                                new XvmProps(uvmhome.token, new File(new File(resolvedUvmHome), "uvm_lib/uvm_ml").getAbsolutePath())//$NON-NLS-1$
                                        .addSystemVerilogFile("sv/ml_uvm_pkg.sv")//$NON-NLS-1$
                                        .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            }
                            new XvmProps(uvmexthome != null ? uvmexthome.token : uvmhome.token, additions.getAbsolutePath())//
                                    .addSystemVerilogFile("sv/cdns_uvm_pkg.sv")//$NON-NLS-1$
                                    .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            new XvmProps(uvmhome.token, resolvedUvmHome)//
                                    .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                    .addCFile("src/dpi/uvm_dpi.cc")//$NON-NLS-1$
                                    .addDir("src").applyProperties(1); //$NON-NLS-1$
                        }
                    } else if (cdsRoot == null) {
                        reportProblem(2, "Unable to infer $UVM_HOME from " + cdsBinName + " installation, please check that " + cdsBinName //$NON-NLS-1$ //$NON-NLS-2$
                                + " is available in the shell where you started DVT.\n" + //$NON-NLS-1$
                                "Falling back to $UVM_HOME or $DVT_UVM_HOME", uvmhome.token); //$NON-NLS-1$
                        addLibraryFromEnv(mlUvmExists ? "-ml_uvm" : "-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", uvmhome.token); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                    } else {
                        File first = new File(cdsRoot, "tools/methodology/UVM/" + uvmhome.string + "/sv"); //$NON-NLS-1$ //$NON-NLS-2$
                        if (first.exists()) {
                            if (mlUvmExists) {
                                new XvmProps(uvmhome.token, new File(first.getParentFile(), "ml").getAbsolutePath())//$NON-NLS-1$
                                        .addSystemVerilogFile("sv/ml_uvm_pkg.sv")//$NON-NLS-1$
                                        .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            }
                            new XvmProps(uvmhome.token, new File(first.getParentFile(), "additions").getAbsolutePath())//$NON-NLS-1$
                                    .addSystemVerilogFile("sv/cdns_uvm_pkg.sv")//$NON-NLS-1$
                                    .addDir("sv").applyProperties(2); //$NON-NLS-1$
                            new XvmProps(uvmhome.token, first.getAbsolutePath())//
                                    .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                    .addCFile("src/dpi/uvm_dpi.cc")//$NON-NLS-1$
                                    .addDir("src").applyProperties(1); //$NON-NLS-1$
                        } else {
                            reportProblem(1, //
                                    "Unable locate the specified UVM library, tried:\n" + resolvedUvmHome + LINE_SEPARATOR + first.getAbsolutePath(), uvmhome.token); //$NON-NLS-1$
                        }
                    }
                }
            }
        }

        if (invocationState.fToolCompat == ToolCompat.VCS_VLOGAN) {
            // For VCS the directive keys here have no dash: "uvm" and "vmm" carry an explicit home
            // directory. The dashed forms "-uvm", "-ovm" and "-vmm" mean the library is taken from
            // the environment.
            MinusXVMSpecification uvm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("uvm"); //$NON-NLS-1$
            if (uvm != null && invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).containsKey(Directive.UVMHOME_OVERRIDE.toString())) {
                uvm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get(Directive.UVMHOME_OVERRIDE.toString());
            }
            // The full UVM package and DPI file are added when there are no top files or strict
            // mode is off. strictMode is then switched on, so a later invocation with top files
            // adds only the directories.
            if (uvm != null && (!invocationState.hasTopFiles() || !strictMode)) {
                new XvmProps(uvm.token, uvm.string).addSystemVerilogFile("/uvm_pkg.sv").addCFile("dpi//uvm_dpi.cc").addDir("").applyProperties(1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                this.strictMode = true;
            } else if (uvm != null) {
                new XvmProps(uvm.token, uvm.string).addDir("").applyProperties(1); //$NON-NLS-1$
                // In the branch that adds only directories, the VCS wrapper directory is added as
                // well when it can be resolved.
                String vcsHome = resolveVcsWrapDir(uvm.token);
                if (vcsHome != null) {
                    new XvmProps(uvm.token, vcsHome).addDir("").applyProperties(1); //$NON-NLS-1$
                }
            } else {
                MinusXVMSpecification ovm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-ovm"); //$NON-NLS-1$
                if (ovm != null) {
                    addLibraryFromEnv("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", ovm.token, false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                }
                MinusXVMSpecification minusUvm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvm"); //$NON-NLS-1$
                if (minusUvm != null) {
                    addLibraryFromEnv("-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", minusUvm.token, false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                }
            }

            MinusXVMSpecification vmmHome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("vmm"); //$NON-NLS-1$
            MinusXVMSpecification vmm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-vmm"); //$NON-NLS-1$
            // An explicit vmm home directory takes priority over the environment-based -vmm.
            if (vmmHome != null) {
                new XvmProps(vmmHome.token, vmmHome.string).addSystemVerilogFile("/vmm.sv").addDir("").applyProperties(1); //$NON-NLS-1$ //$NON-NLS-2$
            } else if (vmm != null) {
                addLibraryFromEnv("-vmm", "sv", "sv/vmm.sv", null, "VMM_HOME", "DVT_VMM_HOME", vmm.token, false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            }
        }

        if (invocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
            // uvm_notextend records whether -uvmhome itself was given, before uvm falls back to
            // -uvm. With neither -uvmhome nor the override, the UVM library comes from the
            // compiled Questa UVM library, or from the detected Questa home with uvm-1.1d.
            MinusXVMSpecification uvm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvmhome"); //$NON-NLS-1$
            MinusXVMSpecification uvm_notextend = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvmhome"); //$NON-NLS-1$
            MinusXVMSpecification uvmexthome = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvmexthome"); //$NON-NLS-1$
            MinusXVMSpecification uvmhomeOverride = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat)
                    .get(Directive.UVMHOME_OVERRIDE.toString());

            if (uvm == null && uvmexthome != null) {
                reportProblem(2, "'-uvmexthome' should be used in conjunction with '-uvmhome'"); //$NON-NLS-1$
            }
            if (uvm == null) {
                uvm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvm"); //$NON-NLS-1$
            }
            if (uvm != null && uvmhomeOverride != null) {
                uvm = uvmhomeOverride;
            }
            if (uvm != null) {
                if (uvm_notextend == null && uvmhomeOverride == null) {
                    configureUvm(uvm, invocationState.fQuestaCompiledUvmLib != null ? new File(invocationState.fQuestaCompiledUvmLib).getParent() : QuestaHome.detectHome(),
                            invocationState.fQuestaCompiledUvmLib != null ? Path.fromOSString(invocationState.fQuestaCompiledUvmLib).lastSegment() : "uvm-1.1d"); //$NON-NLS-1$
                } else {
                    String resolvedUvmHome = resolvePath(getCompilationRootForMinusF(), uvm.string, PathType.DIR, false, false, 0, uvm.token);

                    File f = new File(resolvedUvmHome);
                    // A resolved UVM home that does not exist is treated as the out-of-the-box
                    // case. It is reported as an error and then configured from the detected
                    // Questa home with uvm-1.1d.
                    boolean isOOTB = !f.exists();
                    String uvmHome = !isOOTB ? f.getParent() : QuestaHome.detectHome();
                    String uvmFolder = !isOOTB ? Path.fromOSString(resolvedUvmHome).lastSegment() : "uvm-1.1d"; //$NON-NLS-1$

                    if (!isOOTB) {
                        String resolvedUvmExtHome = uvmexthome != null ? resolvePath(getCompilationRootForMinusF(), uvmexthome.string, PathType.DIR, false, false, 0, uvmexthome.token)
                                : ""; //$NON-NLS-1$

                        // The questa_uvm_pkg additions come from the extension home only when that
                        // directory exists; otherwise they come from the UVM home.
                        File addition = uvmexthome != null && new File(resolvedUvmExtHome).exists() ? new File(resolvedUvmExtHome) //
                                : new File(resolvedUvmHome);

                        new XvmProps(uvmexthome != null ? uvmexthome.token : uvm.token, addition.getAbsolutePath())//
                                .addSystemVerilogFile("src/questa_uvm_pkg.sv")//$NON-NLS-1$
                                .addDir("src").applyProperties(2); //$NON-NLS-1$
                        new XvmProps(uvm.token, resolvedUvmHome)//
                                .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                .addCFile("src/dpi/uvm_dpi.cc") //$NON-NLS-1$
                                .addDir("src").applyProperties(1); //$NON-NLS-1$
                    } else {
                        reportProblem(1, //
                                "The specified location does not exist: " + f + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                                        "Falling back to $UVM_HOME, Questa installation location or $DVT_UVM_HOME", uvm.token); //$NON-NLS-1$

                        configureUvm(uvm, uvmHome, uvmFolder);

                    }

                }
            }
        }

        if (invocationState.fToolCompat == ToolCompat.QUESTA_VLOG) {
            MinusXVMSpecification uvm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvm"); //$NON-NLS-1$
            MinusXVMSpecification uvmhomeOverride = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat)
                    .get(Directive.UVMHOME_OVERRIDE.toString());

            if (uvm != null) {
                // For vlog the override is used only when its directory exists. If it does not,
                // nothing is added and no problem is reported.
                if (uvmhomeOverride != null) {
                    String resolvedUvmHome = resolvePath(getCompilationRootForMinusF(), uvmhomeOverride.string, PathType.DIR, false, false, 0, uvmhomeOverride.token);
                    if (new File(resolvedUvmHome).exists()) {
                        new XvmProps(uvmhomeOverride.token, resolvedUvmHome)//
                                .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                .addCFile("src/dpi/uvm_dpi.cc") //$NON-NLS-1$
                                .addDir("src").applyProperties(1); //$NON-NLS-1$
                    }
                } else {
                    configureUvm(uvm, invocationState.fQuestaCompiledUvmLib != null ? new File(invocationState.fQuestaCompiledUvmLib).getParent() : QuestaHome.detectHome(),
                            invocationState.fQuestaCompiledUvmLib != null ? Path.fromOSString(invocationState.fQuestaCompiledUvmLib).lastSegment() : "uvm-1.1d"); //$NON-NLS-1$
                }
            }

            MinusXVMSpecification ovm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-ovm"); //$NON-NLS-1$
            if (ovm != null) {
                // $OVM_HOME is kept in its unexpanded form in the path. The fallback to
                // $DVT_OVM_HOME is reported as a warning, and an error is reported only when
                // neither variable is defined.
                if (getenv("OVM_HOME") != null) { //$NON-NLS-1$
                    new XvmProps(ovm.token, "$OVM_HOME")//$NON-NLS-1$
                            .addSystemVerilogFile("src/ovm_pkg.sv")//$NON-NLS-1$
                            .addDir("src").applyProperties(1); //$NON-NLS-1$
                } else if (resolveEnvOrDvtHome("DVT_OVM_HOME", ovm.token) != null) { //$NON-NLS-1$
                    reportProblem(2, "$OVM_HOMEis not defined, falling back to $DVT_OVM_HOME...", ovm.token); //$NON-NLS-1$
                    new XvmProps(ovm.token, "$DVT_OVM_HOME")//$NON-NLS-1$
                            .addSystemVerilogFile("src/ovm_pkg.sv")//$NON-NLS-1$
                            .addDir("src").applyProperties(1); //$NON-NLS-1$
                } else {
                    reportProblem(1, "Unable to infer OVM library location, none of $OVM_HOME $DVT_OVM_HOME is defined", ovm.token); //$NON-NLS-1$
                }
            }
        }

        if (invocationState.fToolCompat == ToolCompat.DVT) {
            MinusXVMSpecification uvm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-uvm"); //$NON-NLS-1$
            MinusXVMSpecification uvmhomeOverride = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat)
                    .get(Directive.UVMHOME_OVERRIDE.toString());
            // For DVT, the override enables UVM even without a -uvm directive, unlike the other
            // tool compats.
            if (uvmhomeOverride != null) {
                uvm = uvmhomeOverride;
            }

            if (uvm != null) {
                if (uvmhomeOverride != null) {
                    String resolvedUvmHome = resolvePath(getCompilationRootForMinusF(), uvmhomeOverride.string, PathType.DIR, false, false, 0, uvmhomeOverride.token);
                    if (new File(resolvedUvmHome).exists()) {
                        new XvmProps(uvmhomeOverride.token, resolvedUvmHome)//
                                .addSystemVerilogFile("src/uvm_pkg.sv")//$NON-NLS-1$
                                .addCFile("src/dpi/uvm_dpi.cc") //$NON-NLS-1$
                                .addDir("src").applyProperties(1); //$NON-NLS-1$
                    }
                } else {
                    addLibraryFromEnv("-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", uvm.token, false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                }
            }

            MinusXVMSpecification ovm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-ovm"); //$NON-NLS-1$
            if (ovm != null) {
                addLibraryFromEnv("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", ovm.token, false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            }

            MinusXVMSpecification vmm = invocationState.fMinusXvmSpecifications.get(invocationState.fToolCompat).get("-vmm"); //$NON-NLS-1$
            if (vmm != null) {
                addLibraryFromEnv("-vmm", "sv", "sv/vmm.sv", null, "VMM_HOME", "DVT_VMM_HOME", vmm.token, false); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            }

        }

        // This marks the last top file (kind 0) with the compilation-unit end marker. The same
        // marking is done again at the end because warning files and filtering can change the list
        // afterwards.
        if (!invocationState.fProperties.isEmpty()) {
            for (int i = invocationState.fProperties.size() - 1; i >= 0; i--) {
                if (invocationState.fProperties.get(i).getKind() == 0) {
                    invocationState.fProperties.get(i).setAttribute("ATTRIBUTE_CUNAME_END", "*"); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
            }
        }

        // Mappings still holding the SYNTAX_FOR_UNMAPPED placeholder are given the final default
        // syntax only now, after every forcing rule above has been applied.
        for (String extension : invocationState.fExtensionSyntax.keySet()) {
            if (invocationState.fExtensionSyntax.get(extension) == LanguageSyntax.SYNTAX_FOR_UNMAPPED) {
                invocationState.fExtensionSyntax.put(extension, invocationState.fSyntaxForUnmapped);
            }
        }

        for (Iterator<BuildConfigProperty> iterator = invocationState.fProperties.iterator(); iterator.hasNext();) {
            BuildConfigProperty p = iterator.next();

            // Files still holding the placeholder take the final default syntax. Files whose
            // syntax is SKIP are dropped, so they never reach the invocation.
            if (p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX") == LanguageSyntax.SYNTAX_FOR_UNMAPPED) { //$NON-NLS-1$
                p.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", invocationState.fSyntaxForUnmapped); //$NON-NLS-1$
                if ((invocationState.fSyntaxForUnmapped != null) && (invocationState.fSyntaxForUnmapped.languageKind == LanguageKind.E)) {
                    invocationState.fHasEFiles = true;
                }
            }
            if (p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX") == LanguageSyntax.SKIP) { //$NON-NLS-1$
                iterator.remove();
            }
        }

        for (DVTProblem problem : invocationState.fProblems) {
            // Problems recorded while the default syntax was not yet known are updated to name the
            // final default syntax.
            if (LanguageSyntax.SYNTAX_FOR_UNMAPPED.id.equals(problem.getAttribute("LANGUAGE_SYNTAX_INFO"))) { //$NON-NLS-1$
                problem.setAttribute("LANGUAGE_SYNTAX_INFO", invocationState.fSyntaxForUnmapped.id); //$NON-NLS-1$
            }
        }

        // A single kind-16 property carries the per-invocation syntax settings: the
        // extension-to-syntax ids, the default syntax id, the rule for included files and the AMS
        // mode.
        BuildConfigProperty p = new BuildConfigProperty(16, null, null);
        p.setAttribute("ATTRIBUTE_INCLUDED_OBEYS_EXTENSION", invocationState.fIncludedObeysExtension); //$NON-NLS-1$
        p.setAttribute("ATTRIBUTE_AMS_MODE", invocationState.fAmsMode); //$NON-NLS-1$
        Map<String, String> extSyntaxMap = new HashMap<String, String>();
        for (String extension : invocationState.fExtensionSyntax.keySet()) {
            extSyntaxMap.put(extension, invocationState.fExtensionSyntax.get(extension).id);
        }
        p.setAttribute("ATTRIBUTE_EXTENSION_KEYWORDSET_MAP", extSyntaxMap); //$NON-NLS-1$
        p.setAttribute("ATTRIBUTE_DEFAULT_KEYWORDSET", invocationState.fSyntaxForUnmapped == null ? null : invocationState.fSyntaxForUnmapped.id); //$NON-NLS-1$
        invocationState.fProperties.add(p);

        if (!invocationState.fDVTDefinedEnvVariablesMap.isEmpty()) {
            BuildConfigProperty envVarProperty = new BuildConfigProperty(13, null, null);
            for (String envVar : invocationState.fDVTDefinedEnvVariablesMap.keySet()) {
                envVarProperty.setAttribute(envVar, invocationState.fDVTDefinedEnvVariablesMap.get(envVar).value);
            }
            invocationState.fProperties.add(envVarProperty);
        }

        // Kind 4 properties are collected here. For Questa vlog and qrun each one is also added as
        // a kind 2 property with the same value.
        List<BuildConfigProperty> pathPropertiesToBeAddOnEnd = new ArrayList<BuildConfigProperty>();
        for (BuildConfigProperty property : invocationState.fProperties) {
            if (property.getKind() == 4) {
                pathPropertiesToBeAddOnEnd.add(property);
            }
        }

        if (invocationState.fToolCompat == ToolCompat.QUESTA_VLOG || invocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
            for (BuildConfigProperty property : pathPropertiesToBeAddOnEnd) {
                invocationState.fProperties.add(new BuildConfigProperty(2, property.getValue()));
            }
        }

        // the collected directives are only reported when no +libext property exists
        do {
            if (pathPropertiesToBeAddOnEnd.isEmpty()) {
                break;
            }
            for (BuildConfigProperty propertyToBeAdd : invocationState.fProperties) {
                if (propertyToBeAdd.getKind() == 3) {
                    pathPropertiesToBeAddOnEnd.clear();
                    break;
                }
            }
        } while (false);

        // Properties created without a source token cannot be located in the file, so they are not
        // reported.
        for (BuildConfigProperty property : pathPropertiesToBeAddOnEnd) {
            if (!(property.hasAttribute("ATTRIBUTE_TOKEN"))) { //$NON-NLS-1$
                continue;
            }
            reportProblem(2, "This directive has no effect because no +libext was specified", (Token) property.getAttribute("ATTRIBUTE_TOKEN")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // -e_as_computed_translate_method
        boolean autoTranslateMethodDisable = false;
        BuildConfigProperty computedTranslateMethodProperty = null;
        // The search stops at the first property that disables the automatic translate method. A
        // translate-method property that comes later is then never seen, and no report is made in
        // that case.
        for (BuildConfigProperty property : invocationState.fProperties) {
            if (property.getAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD") != null) { //$NON-NLS-1$
                computedTranslateMethodProperty = property;
            }
            if (property.hasAttribute(Directive.eAsComputedAutoTranslateMethodDisable.toString())) {
                autoTranslateMethodDisable = true;
                break;
            }
        }
        if (computedTranslateMethodProperty != null && !autoTranslateMethodDisable) {
            @SuppressWarnings("unchecked")
            List<Token> tokens = (List<Token>) computedTranslateMethodProperty.getAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD"); //$NON-NLS-1$
            // Deprecation warnings for the translate-method directive are skipped when
            // TestHelper.w() is true.
            if (tokens != null && !TestHelper.w()) {
                for (Token t : tokens) {
                    reportProblem(2,//
                            "+dvt_e_as_computed_translate_method no longer needed (remove the directive or add +dvt_e_as_computed_auto_translate_method_disable to use non-auto translate mode)",//$NON-NLS-1$
                            t);
                }
            }
        }

        // Top files are grouped by their exact path value. Every occurrence after the first is
        // reported against the position of the first one; for three occurrences that gives two
        // warnings.
        Map<String, List<Token>> topFiles = new HashMap<String, List<Token>>();
        for (BuildConfigProperty property : invocationState.fProperties) {
            if (property.getKind() != 0) {
                continue;
            }
            Token t = (Token) property.getAttribute("ATTRIBUTE_TOKEN"); //$NON-NLS-1$
            if (t == null) {
                continue;
            }
            List<Token> tokens = topFiles.get(property.getValue());
            if (tokens == null) {
                tokens = new ArrayList<Token>();
                topFiles.put(property.getValue(), tokens);
            }
            tokens.add(t);
        }
        for (Map.Entry<String, List<Token>> topFileEntry : topFiles.entrySet()) {
            String topFile = topFileEntry.getKey();
            List<Token> occurrences = topFileEntry.getValue();
            if (occurrences.size() < 2) {
                continue;
            }
            Token first = occurrences.remove(0);
            for (Token occ : occurrences) {
                reportProblem(2, MessageFormat.format("Top file {0} already specified at line {1} in file {2}", topFile, first.getLine(), first.getFilename()),//$NON-NLS-1$
                        occ.getFilename(), occ.getLine());
            }
        }

        // Warning files are placed at the front of the top-file list with SystemVerilog syntax,
        // but only when the invocation already has top files.
        if (!topFiles.isEmpty() && !warnings.isEmpty()) {
            List<BuildConfigProperty> warningProperties = new ArrayList<BuildConfigProperty>();// 给个syntax=systemverilog
            for (String warning : warnings) {
                warningProperties.add(new BuildConfigProperty(0, warning).setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", //$NON-NLS-1$
                        LanguageSyntax.SYSTEMVERILOG_1800_2012));
            }
            invocationState.fProperties.addAll(0, warningProperties);
        }

        addToolCompatDefines();

        // The skip-compile and overridden-parameter filters are set before skipFilteredProperties
        // runs; the other filters are set after it.
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_SKIP_COMPILE", invocationState.fSkipCompileFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_OVERRIDE_PARAMETERS", invocationState.fBuildConfigOverriddenParameters); //$NON-NLS-1$

        skipFilteredProperties();

        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_SHALLOW_COMPILE", invocationState.fShallowCompileFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_CLOSE", invocationState.fEncryptedCodeAutoCloseFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE", invocationState.fEncryptedCodeAutoDefineFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE_BY_NAME", invocationState.fEncryptedCodeAutoDefineByNameFilter); //$NON-NLS-1$

        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_SKIP_MODULES_NAME", invocationState.fElaborationSkipModuleFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_SKIP_PATHS_NAME", invocationState.fElaborationSkipPathFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_SKIP_INSTANCES_NAME", invocationState.fElaborationSkipInstanceFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_BBOX_MODULES_NAME", invocationState.fElaborationBBoxModuleFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_BBOX_PATHS_NAME", invocationState.fElaborationBBoxPathFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_BBOX_INSTANCES_NAME", invocationState.fElaborationBBoxInstanceFilter); //$NON-NLS-1$
        invocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_INCREMENTAL_PROFILE", invocationState.fIncrementalProfileWrapper); //$NON-NLS-1$

        if (!invocationState.fProperties.isEmpty()) {
            for (int i = invocationState.fProperties.size() - 1; i >= 0; i--) {
                if (invocationState.fProperties.get(i).getKind() == 0) {
                    invocationState.fProperties.get(i).setAttribute("ATTRIBUTE_CUNAME_END", "*"); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
            }
        }

        // Each finished invocation gets the next sequence number. Clearing the state means a
        // second call returns null until a new invocation starts.
        Invocation invocation = new Invocation(invocationState, extraInvocationCount++);
        invocationState = null;

        return invocation;
    }

}
