/*
 * Builds an override editor for an external program, given either as an absolute path or as a bare
 * name looked up on the PATH, and pairs it with a workbench editor descriptor for that executable.
 * make finds the file, and findEditorDescriptor reuses a registered descriptor or creates and
 * registers a new one.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.registry.EditorDescriptor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;

public class ExternalOverrideEditor extends OverrideEditor {

	private static final long serialVersionUID = 1L;
	
	public ExternalOverrideEditor(String id, IEditorDescriptor descriptor)
	{
		super(id, descriptor);
	}

	public static ExternalOverrideEditor make(String editor)
	{
		IPath path = Path.fromOSString(editor);
		// An absolute path is used only if the file exists and can be executed. Otherwise the
		// result is null and the PATH is not searched.
		if(path.isAbsolute())
		{
			File f = path.toFile();
			if(f.exists() && f.canExecute())
			{
				return new ExternalOverrideEditor(editor, findEditorDescriptor(f.getAbsolutePath()));
			}
			else
			{
				return null;
			}
		}
		else
		{
			String pathelements = System.getenv("PATH"); //$NON-NLS-1$
			if(pathelements == null)
			{
				return null;
			}
			String[] pathelemssplit = pathelements.split(File.pathSeparator);
			// PATH entries are tried in order, so the first executable match wins. For example,
			// "emacs" with PATH "/usr/bin:/opt/bin" checks /usr/bin/emacs first.
			for(String el : pathelemssplit)
			{
				File f = new File(el, path.toOSString());
				if(f.exists() && f.canExecute())
				{
					return new ExternalOverrideEditor(editor, findEditorDescriptor(f.getAbsolutePath()));
				}
			}
			return null;
		}
	}


	private static IEditorDescriptor findEditorDescriptor(String absolutePath) {
		IEditorRegistry reg = PlatformUI.getWorkbench().getEditorRegistry();
		if(reg == null)
		{
			return null;
		}
		IEditorDescriptor ed = reg.findEditor(absolutePath);
		if(ed != null)
		{
			return ed;
		}

		try
		{
			// The new program descriptor is put into the registry's private id-to-editor map, read
			// by reflection, so later lookups find it. The field name depends on usesOSEditorsMap,
			// and any failure is logged and yields null.
			EditorDescriptor descriptor = EditorDescriptor.createForProgram(absolutePath);
			String mname = "mapIDtoEditor"; //$NON-NLS-1$
			if(EclipseUtils.usesOSEditorsMap())
			{
				mname = "mapIDtoOSEditors"; //$NON-NLS-1$
			}
			Field mapIDtoEditor = reg.getClass().getDeclaredField(mname);
			mapIDtoEditor.setAccessible(true);
			@SuppressWarnings("unchecked")
			Map<String, EditorDescriptor> mapIDtoEditorObj = (Map<String, EditorDescriptor>)mapIDtoEditor.get(reg);
			mapIDtoEditorObj.put(descriptor.getId(), descriptor);
			return descriptor;
		}
		catch(Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}


	@Override
	public String toString()
	{
		return super.toString()+" (external)"; //$NON-NLS-1$
	}
}
