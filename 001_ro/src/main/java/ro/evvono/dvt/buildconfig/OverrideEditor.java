/*
 * Resolves an editor label to an override editor and keeps it serializable. The editor descriptor
 * is transient, so only the id is written, along with a flag saying whether a descriptor was
 * present. Reading looks the descriptor up again by id in the workbench editor registry. make
 * tries the predefined names first, then the registry, then an external editor.
 */
package ro.evvono.dvt.buildconfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class OverrideEditor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String editorId;

	private transient IEditorDescriptor descriptor;
	
	public OverrideEditor(String editorId, IEditorDescriptor descriptor) {
		this.descriptor = descriptor;
		this.editorId = editorId;
	}

	
	public static OverrideEditor make(String label) {
		if (label == null)
			return null;
		PredefinedOverrideEditor pred = PredefinedOverrideEditor.from(label);
		if (pred != null)
			return pred;
		IWorkbench workBench = PlatformUI.getWorkbench();
		if (workBench == null)
			return null;
		IEditorRegistry editorRegistry = workBench.getEditorRegistry();
		if (editorRegistry == null)
			return null;
		IEditorDescriptor editor = editorRegistry.findEditor(label);
		// A registry hit becomes an ExternalOverrideEditor when the descriptor opens outside the
		// workbench, and a plain OverrideEditor keyed by the label otherwise.
		if (editor != null) 
			if(editor.isOpenExternal())
				return  new ExternalOverrideEditor(label, editor);
			else
				return new OverrideEditor(label, editor);
		
		ExternalOverrideEditor externalEditor =  ExternalOverrideEditor.make(label);
		if(externalEditor != null)
			return externalEditor;
		
		return null;
	}



	public IEditorDescriptor getEditorDescriptor(){
		return descriptor;
	}
	
	@Override
	public String toString() {
		return String.valueOf(editorId) + (descriptor == null ? " (non-exsiting)" : "");
	}

	protected void setDescriptor(IEditorDescriptor editorDescriptor) {
		this.descriptor = editorDescriptor;		
	}

	public String getEditorId() {
		return editorId;
	}
	
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		stream.writeBoolean(this.descriptor != null);
	}
	
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		// When no descriptor was present at write time, nothing is looked up, so the descriptor
		// stays null and a predefined instance stays uncached.
		boolean active = stream.readBoolean();
		if (!active)
			return;
		OverrideEditor o = this;
		// A predefined instance is marked cached here because the registry lookup below fills its
		// descriptor.
		if (o instanceof PredefinedOverrideEditor) {
			PredefinedOverrideEditor p = (PredefinedOverrideEditor)o;
			if (o == p)
				p.setCached(true);
		}
		IWorkbench workBench = PlatformUI.getWorkbench();
		if (workBench == null)
			return;
		IEditorRegistry editorRegistry = workBench.getEditorRegistry();
		if (editorRegistry == null)
			return;
		setDescriptor(editorRegistry.findEditor(editorId));

	}

}
