package ro.evvono.dvt;

import java.util.Arrays;
import java.util.Optional;

/**
 * Per-language ids and names. The constructor argument order differs from the field declaration
 * order: the last two arguments are EDITOR_ID, then PERSPECTIVE_ID.
 */
public enum LanguageKind {

	UNKNOWN(
			null,
			null,
			"unknown", 
			"unknown", 
			"unknown",
			"unknown",
			"unknown", 
			"unknown",
            "unknown"), 
	
	E(
			"ro.evvono.edt.enature", 
			"ro.evvono.edt.ESource", 
			"ro.evvono.edt.contextbuilder", 
			"ro.evvono.edt", 
			"e Language", 
			"e Language", 
			"e Language",
			"ro.evvono.edt.ui.editor.EEditor",
			"ro.evvono.edt.ui.perspectives.EDTPerspective"),

	SLN(
			"ro.evvono.slndt.slnnature", 
			"ro.evvono.slndt.SLNSource", 
			"ro.evvono.slndt.contextbuilder", 
			"ro.evvono.slndt", 
			"SLN", 
			"SLN Language", 
			"SLN Language",
			"ro.evvono.slndt.ui.editor.SLNEditor",
			"ro.evvono.slndt.ui.perspectives.SLNDTPerspective"), 
	
	MSDL(
			"ro.evvono.msdldt.msdlnature", 
			"ro.evvono.msdldt.MSDLSource", 
			"ro.evvono.msdldt.contextbuilder", 
			"ro.evvono.msdldt", 
			"M-SDL", 
			"M-SDL Language", 
			"M-SDL Language",
			"ro.evvono.msdldt.ui.editor.MSDLEditor",
			"ro.evvono.msdldt.ui.perspectives.MSDLPerspective"),
				
	PSS(
			"ro.evvono.pssdt.pssnature", 
			"ro.evvono.pssdt.PSSSource", 
			"ro.evvono.pssdt.contextbuilder", 
			"ro.evvono.pssdt", 
			"PSS", 
			"PSS Language", 
			"PSS Language",
			"ro.evvono.pssdt.ui.editor.PSSEditor",
			"ro.evvono.pssdt.ui.perspectives.PSSPerspective"),

	VLOG(
			"ro.evvono.vlogdt.VlogNature", 
			"ro.evvono.vlogdt.VlogSource", 
			"ro.evvono.vlogdt.VlogBuilder", 
			"ro.evvono.vlogdt", 
			"Verilog", 
			"Verilog/SystemVerilog Language", 
			"SystemVerilog",
			"ro.evvono.vlogdt.ui.editor.VlogEditor", 
			"ro.evvono.vlogdt.ui.perspectives.VlogPerspective"),
	
	VHDL(
			"ro.evvono.vhdldt.VhdlNature", 
			"ro.evvono.vhdldt.VhdlSource", 
			"ro.evvono.vhdldt.VhdlBuilder", 
			"ro.evvono.vhdldt", 
			"VHDL", 
			"VHDL Language", 
			"VHDL",
			"ro.evvono.vhdldt.ui.editor.VhdlEditor", 
			"ro.evvono.vhdldt.ui.perspectives.VhdlPerspective"),
	
	/**
	 * Uses a different nature id from CPP_EXT. Only CPP_EXT's nature appears in the
	 * feature-to-nature map in DVTSplashCommon.
	 */
	CPP(
			"ro.evvono.dvt.cdt.cppnature", 
			null, 
			null, 
			"ro.evvono.dvt.cdt", 
			"C/C++", 
			"C/C++ Language", 
			"C/C++ Language",
			"org.eclipse.cdt.ui.editor.CEditor", 
			"ro.evvono.dvt.cdt.ui.perspectives.CPPPerspective"),
	
	  // C/C++ project + has Extensions
    CPP_EXT(
            "ro.evvono.dvt.cdt.cppextnature",
            null,
            null,
            "ro.evvono.dvt.cdt",
            "C/C++ Ext.",
            "C/C++ Language Extended",
            "C/C++ Language",
            "org.eclipse.cdt.ui.editor.CEditor",
            "ro.evvono.dvt.cdt.ui.perspectives.CPPPerspective"),


    /**
     * No nature, so from() never returns TCL and valuesWithNature() leaves it out.
     */
    TCL(
            null,
            null,
            null,
            null,
            "TCL",
            "Tool Command Language",
            "TCL",
            "org.eclipse.dltk.tcl.ui.editor.TclEditor",
            null),

    PF(
            "ro.evvono.dvt.pfnature",
            null,
            null,
            null,
            "UPF/CPF",
            "UPF/CPF Language",
            "UPF/CPF",
            "ro.evvono.dvt.tcl.ui.editor.DVTTclEditor",
            null),
	
    SO(
            null,
            null,
            null, 
            null, 
            "Shared Object",
            "Shared Object", 
            "SO", 
            null, 
            "ro.evvono.dvt.cdt.ui.perspectives.CPPPerspective"),
	
	BC(
	        null,
	        null,
	        null, 
	        "ro.evvono.dvt", 
	        "Build Config",
	        "Build Config", 
	        "BC", 
	        "ro.evvono.dvt.ui.editor.BuildConfigEditor", 
	        "ro.evvono.dvt.ui.perspectives.DVTPerspective");

	private LanguageKind(String NATURE_ID, String SOURCE_ID, String BUILDER_ID, String PLUGIN_ID, String DISPLAY_NAME, String LONG_NAME, String VIEW_NAME, String EDITOR_ID, String PERSPECTIVE_ID) {
		this.NATURE_ID = NATURE_ID;
		this.SOURCE_ID = SOURCE_ID;
		this.BUILDER_ID = BUILDER_ID;
		this.PLUGIN_ID = PLUGIN_ID;
		this.DISPLAY_NAME = DISPLAY_NAME;
		this.LONG_NAME = LONG_NAME;
		this.VIEW_NAME = VIEW_NAME;
		this.EDITOR_ID = EDITOR_ID;
		this.PERSPECTIVE_ID = PERSPECTIVE_ID;
	}
	
	/**
	 * Returns the first kind whose non-null nature id matches, or null. A null nature therefore
	 * never matches UNKNOWN or the other kinds without a nature.
	 */
	public static LanguageKind from(String nature) {
		for(LanguageKind lang : LanguageKind.values()) {
			if((lang.NATURE_ID != null) && (lang.NATURE_ID.equals(nature))) {
				return lang;
			}
		}
                
		return null;
	}
	
	/**
	 * CPP and CPP_EXT share an editor id; declaration order makes this return CPP for it.
	 */
	public static LanguageKind fromEditorID(String editorID){
		for(LanguageKind lang : LanguageKind.values()) {
			if((lang.EDITOR_ID != null) && (lang.EDITOR_ID.equals(editorID))) {
				return lang;
			}
		}
                
		return null;
	}
	
	public static LanguageKind[] valuesWithNature() {
		return Arrays.asList(LanguageKind.values()).stream()
			.filter(lang -> lang.NATURE_ID != null)
		    .toArray(LanguageKind[]::new);	
	}
	
    /**
     * Matches the enum constant name, ignoring case, not the display name. Returns null when
     * nothing matches.
     */
    public static LanguageKind valueWithName(String name) {
        Optional<LanguageKind> kind = Arrays.asList(LanguageKind.values()).stream()
                .filter(val -> val.name().equalsIgnoreCase(name))
                .findFirst();
        if(kind.isPresent()) {
            return kind.get();
        }
        return null;
           
    }
	
	public final String NATURE_ID;
	public final String SOURCE_ID;
	public final String BUILDER_ID;
	public final String PLUGIN_ID;
	public final String DISPLAY_NAME;
	public final String LONG_NAME;
	public final String PERSPECTIVE_ID;
	public final String EDITOR_ID;
	public final String VIEW_NAME;

	public String getViewName() {
	    return VIEW_NAME;
	}
	
	public String getLongName() {
		return LONG_NAME;
	}
}
