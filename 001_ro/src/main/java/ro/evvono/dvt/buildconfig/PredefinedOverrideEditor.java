/*
 * Keeps a fixed, ordered table of named editor overrides, each with an editor id and the plugin
 * that provides it, filled by the static initializers through the private constructor. from looks
 * a name up in that table and, the first time an entry is requested, fills its descriptor from the
 * workbench editor registry. names exposes the table's keys in insertion order, and toString shows
 * the short name rather than the editor id.
 */
package ro.evvono.dvt.buildconfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class PredefinedOverrideEditor extends OverrideEditor {

	private static final long serialVersionUID = 1L;

	/**
	 * Must be declared before the static blocks because the constructor writes into it. Static
	 * initializers run in text order, so a later declaration would still be null when the first
	 * block runs.
	 */
	private static final Map<String,PredefinedOverrideEditor> editorsByName = new LinkedHashMap<String, PredefinedOverrideEditor>();
	
	public static final Set<String> names() {
		// The key set is a view backed by the map, in insertion order: SV comes first and TCL
		// last.
		return editorsByName.keySet();
	}
	
	private String name;
	private final String pluginName;
	
	static {
		new PredefinedOverrideEditor("SV","ro.evvono.vlogdt.ui.editor.VlogEditor","DVT");
		new PredefinedOverrideEditor("VHDL","ro.evvono.vhdldt.ui.editor.VhdlEditor","DVT");
		new PredefinedOverrideEditor("E","ro.evvono.edt.ui.editor.EEditor","DVT");
		new PredefinedOverrideEditor("SLN","ro.evvono.slndt.ui.editor.SLNEditor","DVT");
		new PredefinedOverrideEditor("PSS","ro.evvono.pssdt.ui.editor.PSSEditor","DVT");
		new PredefinedOverrideEditor("M-SDL","ro.evvono.msdldt.ui.editor.MSDLEditor","DVT");
		new PredefinedOverrideEditor("BC","ro.evvono.dvt.ui.editor.BuildConfigEditor","DVT");
		new PredefinedOverrideEditor("CPP","org.eclipse.cdt.ui.editor.CEditor","CDT");
		new PredefinedOverrideEditor("BASH","basheditor.editors.BashEditor","BASH");
		new PredefinedOverrideEditor("JAVA","org.eclipse.jdt.ui.CompilationUnitEditor","JDT");
		new PredefinedOverrideEditor("LUA","org.eclipse.ldt.ui.editor","LUA");
		new PredefinedOverrideEditor("PERL","org.epic.perleditor.editors.PerlEditor","PERL");
		new PredefinedOverrideEditor("PYTHON","org.python.pydev.editor.PythonEditor","PYTHON");
		new PredefinedOverrideEditor("RUBY","org.eclipse.dltk.ruby.ui.editor.RubyEditor","RUBY");
		new PredefinedOverrideEditor("TCL","org.eclipse.dltk.tcl.ui.editor.TclEditor","TCL");		
	}
	
	private PredefinedOverrideEditor(String name, String editorId, String pluginName) {
		super(editorId,null);
		this.pluginName = pluginName;
		this.name = name;
		// Each construction registers itself under its name. A later instance with the same name
		// replaces the earlier one, while the key keeps its first position in the LinkedHashMap.
		editorsByName.put(name, this);
	}
	
	/**
	 * Transient, so a deserialized instance starts uncached unless OverrideEditor.readObject sets
	 * it.
	 */
	private transient boolean cached;
	
	public static PredefinedOverrideEditor from(String label) {
		PredefinedOverrideEditor res = editorsByName.get(label);
		if (res == null)
			return null;
		// cached is set before the workbench checks, so the registry is consulted at most once per
		// instance. When the workbench or registry is missing, this call returns null instead of
		// the entry.
		if (res.cached == false) {
			res.cached = true;
			IWorkbench workBench = PlatformUI.getWorkbench();
			if (workBench == null)
				return null;
			IEditorRegistry editorRegistry = workBench.getEditorRegistry();
			if (editorRegistry == null)
				return null;
			res.setDescriptor(editorRegistry.findEditor(res.getEditorId()));
		}
		return res;
	}
	
	public String getPluginName() {
		return pluginName;
	}
	
	@Override
	public String toString() {
		return String.valueOf(name);
	}
	
	void setCached(boolean b) {
		cached = b;
	}


  private static final Map<String, PredefinedOverrideEditor> registry = new LinkedHashMap<>();

  static {
    // Runs after the first static block. Each name here is registered again and replaces the entry
    // with the same name in editorsByName.
    new PredefinedOverrideEditor("SV", "ro.evvono.vlogdt.ui.editor.VlogEditor", "DVT");
    new PredefinedOverrideEditor("VHDL", "ro.evvono.vhdldt.ui.editor.VhdlEditor", "DVT");
    new PredefinedOverrideEditor("E", "ro.evvono.edt.ui.editor.EEditor", "DVT");
    new PredefinedOverrideEditor("SLN", "ro.evvono.slndt.ui.editor.SLNEditor", "DVT");
    new PredefinedOverrideEditor("PSS", "ro.evvono.pssdt.ui.editor.PSSEditor", "DVT");
    new PredefinedOverrideEditor("M-SDL", "ro.evvono.msdldt.ui.editor.MSDLEditor", "DVT");
    new PredefinedOverrideEditor("BC", "ro.evvono.dvt.ui.editor.BuildConfigEditor", "DVT");
    
    // CDT
    new PredefinedOverrideEditor("CPP", "org.eclipse.cdt.ui.editor.CEditor", "CDT");

    // BASH 
    new PredefinedOverrideEditor("BASH", "basheditor.editors.BashEditor", "BASH");
    
    // JDT
    new PredefinedOverrideEditor("JAVA", "org.eclipse.jdt.ui.CompilationUnitEditor", "JDT");
    
    // LUA
    new PredefinedOverrideEditor("LUA", "org.eclipse.ldt.ui.editor", "LUA");

    // PERL
    new PredefinedOverrideEditor("PERL", "org.epic.perleditor.editors.PerlEditor", "PERL");
    
    // PYTHON
    new PredefinedOverrideEditor("PYTHON", "org.python.pydev.editor.PythonEditor", "PYTHON");
    
    // RUBY
    new PredefinedOverrideEditor("RUBY", "org.eclipse.dltk.ruby.ui.editor.RubyEditor", "RUBY");

    // TCL
    new PredefinedOverrideEditor("TCL", "org.eclipse.dltk.tcl.ui.editor.TclEditor", "TCL");
  }

}
