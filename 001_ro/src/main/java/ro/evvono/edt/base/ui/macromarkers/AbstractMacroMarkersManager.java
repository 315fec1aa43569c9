/*
 * Rebuilds the editor markers that show user-defined macro replacements after a project is
 * re-parsed. reparsed collects each qualifying macro layer, grouped by the parser path of the
 * module holding it. Then, for each path that resolves to a workspace file, it calls
 * updateMarkers. In one workspace operation, updateMarkers removes that file's markers of the
 * subclass's marker type and adds one info marker per layer, with the replacement text as the
 * message. A static join/split pair packs macro parameters into one string, and getTextProvider
 * hands out the hover text provider for these markers.
 */
package ro.evvono.edt.base.ui.macromarkers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hover.IDVTCustomTextProvider;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMacroLayer;
import ro.evvono.edt.base.model.reflection.RfProject;

public abstract class AbstractMacroMarkersManager 
{
	public abstract String getMacroMarkerID();

	/**
	 * Called once a project gets re-parsed.
	 * 
	 * @param rfProject
	 */
	public void reparsed (RfProject rfProject)
	{
		if (rfProject == null) return;

		// When the feature is disabled for this project's configuration, nothing runs and existing
		// markers stay as they are.
		if (!DVTPlugin.getInstance ().collect ().isFeatureEnabled (rfProject.getProject (), rfProject.getPluginConfig ().getConfigName ())) return;

		//will hold macros by project paths.
		Map<ParserPath, List<RfMacroLayer>> macroLayersMap = new HashMap<ParserPath, List<RfMacroLayer>> ();

		//************************************************************************************
		// process only the non-computed macros

		Collection<RfMacro> macros = rfProject.getAllMacros (false, false);

		for (RfMacro macro : macros)
		{
			// Computed macros contribute no markers; only layers of the other macros are gathered.
			if (macro.isAsComputed ()) continue;

			RfDefElement declaration = macro.getDeclaration (false);
			List<RfDefElement> layers = macro.getLayers ();

			for (RfDefElement layer : layers)
			{
				//do not process the declaration layer
				if (layer == declaration)
					continue;

				//don't process layers without set replace attributes
				if (((RfMacroLayer) layer).getUserDefinedReplace () == null)
					continue;

				// Layers from different macros in the same module share one list, so each file is
				// rewritten once.
				ParserPath parserPath = layer.getLayerModule ().getParserPath ();
				List<RfMacroLayer> macroLayers = null;

				if (!macroLayersMap.containsKey (parserPath))
				{
					macroLayers = new ArrayList<RfMacroLayer> ();
					macroLayersMap.put (parserPath, macroLayers);
				} else
					macroLayers = macroLayersMap.get (parserPath);

				macroLayers.add ((RfMacroLayer) layer);
			}//for
		}//for

		//************************************************************************************
		// update the markers
		for (Map.Entry<ParserPath, List<RfMacroLayer>> macroLayerEntry : macroLayersMap.entrySet ())
		{
			ParserPath parserPath = macroLayerEntry.getKey ();
			IFile file = (IFile) rfProject.getModule (parserPath).getAdapter (IResource.class);

			// Modules that do not adapt to a workspace file get no markers.
			if (file == null) continue;

			updateMarkers (file, macroLayerEntry.getValue ());

		}//for

	}//reparsed

	private void updateMarkers (final IFile file, final List<RfMacroLayer> macroLayers)
	{
		try
		{
			IWorkspaceRunnable r = new IWorkspaceRunnable ()
			{
				@Override
				public void run (IProgressMonitor monitor) throws CoreException
				{
					// Delete all existing markers in the current file
					file.deleteMarkers (getMacroMarkerID (), false, IResource.DEPTH_ZERO);

					if (macroLayers == null) return;

					for (RfMacroLayer macroInfo : macroLayers)
					{
						int lineNumber = macroInfo.getStartLine ();

						if (lineNumber <= 0) lineNumber = 1;

						if (macroInfo.getUserDefinedReplace () == null) continue;

						// Create marker for the current macro layer
						IMarker marker = file.createMarker (getMacroMarkerID ());

						marker.setAttribute (IMarker.LINE_NUMBER, lineNumber);
						marker.setAttribute (IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
						marker.setAttribute (IMarker.SEVERITY, IMarker.SEVERITY_INFO);
						marker.setAttribute (IMarker.MESSAGE, macroInfo.getUserDefinedReplace ());
					}
				}
			};

			// AVOID_UPDATE batches the deletions and creations so resource change notifications
			// are deferred rather than sent per marker.
			file.getWorkspace ().run (r, null, IWorkspace.AVOID_UPDATE, null);
		} catch (Exception e)
		{
			DVTLogger.INSTANCE.logError (e);
		}
	}

	static public String joinMacroParams (String[] params)
	{
		StringBuilder joinedParams = new StringBuilder ();
		for (String param : params)
		{
			// The separator goes only between parameters, e.g. {"a","b","c"} becomes a, U+FFFF, b,
			// U+FFFF, c.
			if (joinedParams.length () == 0)
			{
				joinedParams.append (param);
			}
			else
			{
				joinedParams.append ('\uFFFF').append (param);
			}
		}

		return joinedParams.toString ();
	}

	static public String[] splitMacroParams (final String joinedParams)
	{
		// String.split takes a regex, in which this character has no special meaning; trailing
		// empty parameters are dropped by split.
		return joinedParams.split ("\uFFFF");
	}

	public IDVTCustomTextProvider getTextProvider ()
	{
		// Created on first call and reused afterwards.
		if (fTextProvider == null)
		{
			fTextProvider = new MarkerTextProvider (); 
		}
		
		return fTextProvider;
	}
	
	private IDVTCustomTextProvider fTextProvider;
}//end of AbstractMacroMarkersManager
