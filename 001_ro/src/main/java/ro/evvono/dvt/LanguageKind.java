package ro.evvono.dvt;

import java.util.Arrays;
import java.util.Optional;

/**
 * One constant per language, with the identifiers the workbench uses for it. Any of the identifier
 * fields may be null; the lookups below skip null values.
 */
public enum LanguageKind {

    /*
     * Elements of the enum (LanguageKinds). Each one holds: NATURE_ID, the nature
     * identifier of the language (null where there is none); SOURCE_ID, BUILDER_ID and
     * PLUGIN_ID; DISPLAY_NAME, the short name of the language; LONG_NAME, a longer name
     * (like "C/C++ Language Extended" for "C/C++ Ext." as DISPLAY_NAME); VIEW_NAME, the
     * name used for views and perspectives; EDITOR_ID, the editor identifier;
     * PERSPECTIVE_ID, the perspective identifier. UNKNOWN is a generic placeholder.
     */

    UNKNOWN(null, 			// Nature ID
            null, 			// Source type
            "unknown", 		// Builder type
            "unknown", 		// Plugin type
            "unknown", 		// Display Name
            "unknown", 		// Long Display Name
            "unknown", 		// View Name
            "unknown", 		// Editor ID
            "unknown"), 	// Perspective ID
    /**
     * The nature IDs of E, SLN, MSDL, PSS, VLOG, VHDL and CPP_EXT are also the values of the
     * natureIds map of the splash's common base, so changing one here needs the same change there.
     */
    E(
            "ro.evvono.edt.enature", 			// nature ID
            "ro.evvono.edt.ESource", 			// source type
            "ro.evvono.edt.contextbuilder", 	// builder type
            "ro.evvono.edt", 					// plugin type
            "e Language", 					// display name
            "e Language", 					// Long Name
            "e Language", 					// View Name
            "ro.evvono.edt.ui.editor.EEditor", // Editor ID
            "ro.evvono.edt.ui.perspectives.EDTPerspective"),
    SLN(
            "ro.evvono.slndt.slnnature", 				// nature ID
            "ro.evvono.slndt.SLNSource", 				// source type
            "ro.evvono.slndt.contextbuilder", 		// builder type
            "ro.evvono.slndt", 						// plugin type
            "SLN", 									// display name
            "SLN Language", 						// Long Name
            "SLN Language", 						// View Name
            "ro.evvono.slndt.ui.editor.SLNEditor", 	// Editor ID
            "ro.evvono.slndt.ui.perspectives.SLNDTPerspective"),
    MSDL("ro.evvono.msdldt.msdlnature", // nature ID
            "ro.evvono.msdldt.MSDLSource", // source type
            "ro.evvono.msdldt.contextbuilder", // builder type
            "ro.evvono.msdldt", // plugin type
            "M-SDL", // display name
            "M-SDL Language", // Long Name
            "M-SDL Language", // View Name
            "ro.evvono.msdldt.ui.editor.MSDLEditor", // Editor ID
            "ro.evvono.msdldt.ui.perspectives.MSDLPerspective"),
    PSS(
            "ro.evvono.pssdt.pssnature", 				// nature ID
            "ro.evvono.pssdt.PSSSource", 				// source type
            "ro.evvono.pssdt.contextbuilder", 		// builder type
            "ro.evvono.pssdt", 						// plugin type
            "PSS", 									// display name
            "PSS Language", 						// Long Name
            "PSS Language", 						// View Name
            "ro.evvono.pssdt.ui.editor.PSSEditor", 	// Editor ID
            "ro.evvono.pssdt.ui.perspectives.PSSPerspective"),
    VLOG("ro.evvono.vlogdt.VlogNature", 			// nature ID
            "ro.evvono.vlogdt.VlogSource", 			// source type
            "ro.evvono.vlogdt.VlogBuilder", 			// builder type
            "ro.evvono.vlogdt", 						// plugin type ID
            "Verilog", 								// display name
            "Verilog/SystemVerilog Language", 		// Long Name
            "SystemVerilog", 						// View Name
            "ro.evvono.vlogdt.ui.editor.VlogEditor", 	// Editor ID
            "ro.evvono.vlogdt.ui.perspectives.VlogPerspective"),
    VHDL("ro.evvono.vhdldt.VhdlNature", 			// nature ID
            "ro.evvono.vhdldt.VhdlSource", 			// source type
            "ro.evvono.vhdldt.VhdlBuilder", 			// builder type
            "ro.evvono.vhdldt", 						// plugin type ID
            "VHDL", 								// display type name
            "VHDL Language", 						// Long Name
            "VHDL", 								// View Name
            "ro.evvono.vhdldt.ui.editor.VhdlEditor", 	// Editor ID
            "ro.evvono.vhdldt.ui.perspectives.VhdlPerspective"),
    /**
     * CPP and CPP_EXT share an editor and a perspective but have different natures. Only CPP_EXT
     * has a feature mapped to its nature.
     */
    CPP("ro.evvono.dvt.cdt.cppnature", 			// nature ID
            null, 									// source type ID
            null, 									// builder type ID
            "ro.evvono.dvt.cdt", 						// plugin type ID
            "C/C++", 								// display type name
            "C/C++ Language", 						// Long Name
            "C/C++ Language", 						// View Name
            "org.eclipse.cdt.ui.editor.CEditor", 	// Editor ID
            "ro.evvono.dvt.cdt.ui.perspectives.CPPPerspective"),
    /**
     * CPP_EXT has the same EDITOR_ID as CPP, which comes earlier, so fromEditorID never returns
     * CPP_EXT.
     */
    CPP_EXT("ro.evvono.dvt.cdt.cppextnature", 	// nature ID
            null, 									// source type ID
            null, 									// builder type ID
            "ro.evvono.dvt.cdt", 						// plugin type ID
            "C/C++ Ext.", 							// display type name
            "C/C++ Language Extended", 				// Long Name
            "C/C++ Language", 						// View Name
            "org.eclipse.cdt.ui.editor.CEditor", 	// Editor ID
            "ro.evvono.dvt.cdt.ui.perspectives.CPPPerspective"),
    /**
     * TCL, SO and BC have no nature, so from() can never return them, and valuesWithNature()
     * leaves them out.
     */
    TCL(null, 									// nature ID
            null, 									// source type ID
            null, 									// builder type ID
            null, 									// plugin type ID
            "TCL", 									// display type name
            "Tool Command Language", 				// Long Name
            "TCL", 									// View Name
            "org.eclipse.dltk.tcl.ui.editor.TclEditor", // Editor ID
            null), 									// Perspective ID
    PF("ro.evvono.dvt.pfnature", 					// nature ID
            null, 									// source type ID
            null, 									// builder type ID
            null, 									// plugin type ID
            "UPF/CPF", 								// display type name
            "UPF/CPF Language", 					// Long Name
            "UPF/CPF", 								// View Name
            "ro.evvono.dvt.tcl.ui.editor.DVTTclEditor", // Editor ID
            null), 									// Perspective ID
    /**
     * SO has no editor, so fromEditorID never returns it.
     */
    SO(null, 									// nature ID
            null, 									// source type ID
            null, 									// builder type ID
            null, 									// plugin type ID
            "Shared Object", 						// display type name
            "Shared Object", 						// Long Name
            "SO", 									// View Name
            null, 									// Editor ID
            "ro.evvono.dvt.cdt.ui.perspectives.CPPPerspective"),
    BC(null, 									// nature ID
            null, 									// source type ID
            null, 									// builder type ID
            "ro.evvono.dvt", 							// plugin type ID
            "Build Config", 						// display type name
            "Build Config", 						// Long Name
            "BC", 									// View Name
            "ro.evvono.dvt.ui.editor.BuildConfigEditor", // Editor ID
            "ro.evvono.dvt.ui.perspectives.DVTPerspective");

    // constructor and fields

    public final String NATURE_ID; 				// nature identifier
    public final String SOURCE_ID; 				// source type ID
    public final String BUILDER_ID; 			// builder type ID
    public final String PLUGIN_ID; 				// plugin type ID
    public final String DISPLAY_NAME; 			// display type name
    public final String LONG_NAME; 				// long display type name
    public final String VIEW_NAME; 				// view name
    public final String EDITOR_ID; 				// editor ID
    public final String PERSPECTIVE_ID; 		// perspective ID

    /**
     * The last parameter sets PERSPECTIVE_ID even though its name differs. Arguments are taken in
     * field order.
     */
    private LanguageKind(final String NATURE_ID, 
    		final String SOURCE_ID, 
    		final String BUILDER_ID, 
    		final String PLUGIN_ID, 
    		final String DISPLAY_NAME, 
    		final String LONG_NAME, 
    		final String VIEW_NAME,
    		final String EDITOR_ID, 
    		final String PERSPECTIVE) {
        this.NATURE_ID = NATURE_ID;
        this.SOURCE_ID = SOURCE_ID;
        this.BUILDER_ID = BUILDER_ID;
        this.PLUGIN_ID = PLUGIN_ID;
        this.DISPLAY_NAME = DISPLAY_NAME;
        this.LONG_NAME = LONG_NAME;
        this.VIEW_NAME = VIEW_NAME;
        this.EDITOR_ID = EDITOR_ID;
        this.PERSPECTIVE_ID = PERSPECTIVE;
    }

    /**
     * Returns the first constant whose non-null NATURE_ID equals the argument, or null if none
     * matches. A null argument never matches, so it also gives null.
     */
    public static LanguageKind from(final String nature) {
        for (LanguageKind lang : LanguageKind.values()) {
            if (lang.NATURE_ID != null && lang.NATURE_ID.equals(nature)) {
                return lang;
            }
        }
        return null;
    }

    /**
     * Returns the first match in declaration order, or null if none matches. CPP and CPP_EXT share
     * an editor id; declaration order makes this return CPP for it.
     */
    public static LanguageKind fromEditorID(final String editorID) {
        for (LanguageKind lang : LanguageKind.values()) {
            if (lang.EDITOR_ID != null && lang.EDITOR_ID.equals(editorID)) {
                return lang;
            }
        }
        return null;
    }

    /**
     * Returns a new array on each call, in declaration order.
     */
    public static LanguageKind[] valuesWithNature() {
        return Arrays.asList(LanguageKind.values()).stream().filter(language -> language.NATURE_ID != null)
                .toArray(LanguageKind[]::new);
    }

    /**
     * Matches the constant name, such as "VLOG", not DISPLAY_NAME, ignoring case. Returns null if
     * nothing matches, including for a null name.
     */
    public static LanguageKind valueWithName(String name) {
        Optional<LanguageKind> findFirstDisplayName = Arrays.asList(LanguageKind.values()).stream()
                .filter(language -> language.name().equalsIgnoreCase(name)).findFirst();
        if (findFirstDisplayName.isPresent()) {
            return findFirstDisplayName.get();
        } else {
            return null;
        }
    }

    public String getViewName() {
        return VIEW_NAME;
    }

    public String getLongName() {
        return LONG_NAME;
    }
}
