package ro.evvono.dvt.buildconfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Serializes only the editor id. The descriptor is looked up again from the workbench registry on
 * read.
 */
public class OverrideEditor implements Serializable {
  
  private static final long serialVersionUID = 1L;

  private String editorId;
  
  private transient IEditorDescriptor descriptor;

  public OverrideEditor(String id, IEditorDescriptor d) {
    this.descriptor = d;
    this.editorId = id;
  }
  
  /**
   * Predefined names win over editor ids. External descriptors get their own subclass, and unknown
   * ids fall back to ExternalOverrideEditor.make.
   */
  public static OverrideEditor make(String id) {
    if (id == null)
      return null;
    
    PredefinedOverrideEditor predef = PredefinedOverrideEditor.from(id);
    if (predef != null)
      return predef;
    
    IWorkbench workbench = PlatformUI.getWorkbench();
    if (workbench == null)
      return null;
    IEditorRegistry registry = workbench.getEditorRegistry();
    if (registry == null)
      return null;

    IEditorDescriptor descriptor = registry.findEditor(id);
    if (descriptor != null) {

      if (descriptor.isOpenExternal()) {
        return new ExternalOverrideEditor(id, descriptor);
      } else {
        return new OverrideEditor(id, descriptor);
      }
    }
    
    ExternalOverrideEditor external = ExternalOverrideEditor.make(id);
    if (external != null)
      return external;
    
    return null;
  }

  public IEditorDescriptor getEditorDescriptor() {
    return descriptor;
  }

  @Override
  public String toString() {
    return editorId + (descriptor == null ? " (non-exsiting)" : "" );
  }

  protected void setDescriptor(IEditorDescriptor descriptor) {
    this.descriptor = descriptor;
  }
  
  public String getEditorId() {
    return editorId;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    // Records whether a descriptor existed, so readObject looks up only editors that were resolved
    // when written.
    out.writeBoolean(descriptor != null);
  }

  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    in.defaultReadObject();
    if (!in.readBoolean()) {
      return;
    }
    
    OverrideEditor self = this;
    if (self instanceof PredefinedOverrideEditor) {
      PredefinedOverrideEditor predef = (PredefinedOverrideEditor) self;
      // Marks the predefined instance as cached so from() will not look it up a second time.
      predef.setCached(true);
    }
    
    IWorkbench workbench = PlatformUI.getWorkbench();
    if (workbench == null)
      return;
    IEditorRegistry registry = workbench.getEditorRegistry();
    if (registry == null)
      return;

    setDescriptor(registry.findEditor(editorId));
  }
}
