package ro.evvono.dvt.buildconfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Fixed set of named editors, built once in the static block and shared by every caller.
 */
public class PredefinedOverrideEditor extends OverrideEditor {

  private static final long serialVersionUID = 1L;

  /**
   * Insertion ordered, so names() lists entries in the order of the static block.
   */
  private static final Map<String, PredefinedOverrideEditor> registry = new LinkedHashMap<>();

  static {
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

  public static final Set<String> names() {
    return registry.keySet();
  }
  
  private String name;

  private final String pluginName;

  private transient boolean cached;
  
  private PredefinedOverrideEditor(String name, String editorId, String pluginName) {
    super(editorId, null);
    this.pluginName = pluginName;
    this.name = name;
    
    // Each constructor registers itself; a repeated name would replace the earlier entry.
    registry.put(name, this);
  }
  
  public static PredefinedOverrideEditor from(String id) {
    PredefinedOverrideEditor ped = registry.get(id);
    if (ped == null)
      return null;
    
    // cached is set before the workbench check, so if the workbench or registry is missing the
    // lookup is never retried and later calls return the entry without a descriptor.
    if (!ped.cached) {
      ped.cached = true;
      
      IWorkbench workbench = PlatformUI.getWorkbench();
      if (workbench == null)
        return null;
      IEditorRegistry registry = workbench.getEditorRegistry();
      if (registry == null)
        return null;
      
      ped.setDescriptor(registry.findEditor(ped.getEditorId()));
    }
    return ped;
  }

  public String getPluginName() {
    return pluginName;
  }
  
  @Override
  public String toString() {
    // Concatenating with an empty string prints "null" for a null name instead of throwing.
    return name + "";
  }

  void setCached(boolean cached) {
    this.cached = cached;
  }
  
}
