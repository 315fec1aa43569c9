/*
 * Keeps one vi layer per text editor, tracks which editor is current and hands out that editor's
 * layer to the rest of the plugin. createLayer adds a layer the first time an editor is seen and
 * makes that editor current. activateLayer only switches to editors that already have a layer.
 * Both re-apply the last search highlighting after a switch.
 */
package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.viimplementation.layer.LayerInformation;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;

public class ViLayerManager {
	private EditorManager editorManager;
	private final Map<ITextEditor, ViLayer> layers = new HashMap<ITextEditor, ViLayer>();
	/**
	 * Key into layers for the current layer; null when no editor is current.
	 */
	private ITextEditor _currentEditor;
	private static ViLayerManager _manager = null;
	
	private ViLayerManager() {}
	
	public static ViLayerManager getInstance() {
		if (_manager == null) {
			_manager = new ViLayerManager();
		}
		return _manager;
	}
	
	/**
	 * Does nothing when editor is already current or has no layer, so an editor only becomes
	 * current here after createLayer has registered it.
	 */
	public boolean activateLayer(ITextEditor editor) {
		Activator.getDefault().debug("ViLayerManager: activate layer: " + editor.toString());
		if (!editor.equals(_currentEditor)) {
			ViLayer currViLayer = getLayerById(editor);
			if (currViLayer != null) {
				_currentEditor = editor;
				BufferEvaluator.getInstance().rehighlightLastSearch();
			}
		}

		return false;
	}

	public ViLayer createLayer(ITextEditor editor, LayerInformation info) {
		Activator.getDefault().debug("ViLayerManager: create layer: " + editor.toString());
		// When editor is already current, its layer is returned unchanged. info is only used when
		// a new layer has to be built.
		if (!editor.equals(_currentEditor)) {
			ViLayer currViLayer = getLayerById(editor);

			if (currViLayer == null) {
				currViLayer = new ViLayer(info);
				layers.put(editor, currViLayer);
			}
			_currentEditor = editor;
			BufferEvaluator.getInstance().rehighlightLastSearch();
		}
		
		return getCurrentLayer();
	}

	/**
	 * Unloads each layer and drops the singleton, so the next getInstance starts with an empty map
	 * and no editor manager.
	 */
	public void removeAllLayers() {
		for(ViLayer layer : layers.values()) {
			layer.unLoad();
		}
		_manager = null;
	}
	
	/**
	 * Also clears the current editor when it is the one removed, so getCurrentLayer then returns
	 * null.
	 */
	public void removeViLayer(ITextEditor editor) {
		ViLayer viLayer = getLayerById(editor);
		if (viLayer != null) {
			viLayer.unLoad();
			layers.remove(editor);
			if (editor.equals(_currentEditor)) {
				_currentEditor = null;
			}
		}
	}

	public ViLayer getLayerById(ITextEditor editor) {
		return layers.get(editor);
	}
	
	/**
	 * HashMap accepts a null key, so with no current editor this returns null rather than
	 * throwing.
	 */
	public ViLayer getCurrentLayer() {
		return getLayerById(_currentEditor);
	}

	public void setEditorManager(EditorManager editorManager) {
		this.editorManager = editorManager;
	}
	
	public EditorManager getEditorManager() {
		return editorManager;
	}
	
	public boolean isFullVersion() {
		return DVTPlugin.getInstance().isLicensed();
	}

}
