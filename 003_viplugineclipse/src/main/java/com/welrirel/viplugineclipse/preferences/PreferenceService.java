/*
 * Provides one shared service that applies vi-style :set options and opens the plugin's preference
 * dialog. The constructor fills a table that maps option names, in short and long spellings, to
 * SetPrefCommand objects. executeSetCommand looks a name up there and runs that command with the
 * value text. Most commands write the plugin store, while the expandtab pair writes the text
 * editors' own store. The remaining methods read or write single keys in those two stores.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.editors.text.EditorsUI;

public final class PreferenceService
{
	/**
	 * Created lazily by getInstance on first use and never reset.
	 */
	private static PreferenceService _preferenceService = null;

	/**
	 * Several names share one command object, for example ic and ignorecase.
	 */
	private final Map<String, SetPrefCommand> preferencesCommands
		= new HashMap<String, SetPrefCommand>();

	private void initCommandMappings()
	{
		SetPrefCommand c = null;

		// 'set' command

		// Boolean preferences
		// :set ic[!]
		c = new SetBoolean(PreferenceConstants.IGNORECASE, true);
		preferencesCommands.put("ic", c);
		preferencesCommands.put("ignorecase", c);

		// :set noic
		c = new SetBoolean(PreferenceConstants.IGNORECASE, false);
		preferencesCommands.put("noic", c);
		preferencesCommands.put("noignorecase", c);

		// :set scs[!]
		c = new SetBoolean(PreferenceConstants.SMARTCASE, true);
		preferencesCommands.put("scs", c);
		preferencesCommands.put("smartcase", c);

		// :set noscs
		c = new SetBoolean(PreferenceConstants.SMARTCASE, false);
		preferencesCommands.put("noscs", c);
		preferencesCommands.put("nosmartcase", c);

		// :set vc[!]
		c = new SetBoolean(PreferenceConstants.VIMCURSOR, true);
		preferencesCommands.put("vc", c);
		preferencesCommands.put("vimcursor", c);

		// :set novc[!]
		c = new SetBoolean(PreferenceConstants.VIMCURSOR, false);
		preferencesCommands.put("novc", c);
		preferencesCommands.put("novimcursor", c);

		// Integer preferences
		// :set sw=N
		c = new SetInt(PreferenceConstants.SHIFTWIDTH);
		// SetInt uses the value text, so executeSetCommand("sw", "8") stores 8 as the shiftwidth;
		// the boolean commands ignore the text.
		preferencesCommands.put("shiftwidth", c);
		preferencesCommands.put("sw", c);

		// :set {et|expandtab}
		c = new SetBoolean(EditorsUI.getPreferenceStore(), "spacesForTabs", true);
		// These target the spacesForTabs key in the text editors' store, the same key that
		// isSpacesForTabes reads.
		preferencesCommands.put("et", c);
		preferencesCommands.put("expandtab", c);

		// :set {noet|noexpandtab}
		c = new SetBoolean(EditorsUI.getPreferenceStore(), "spacesForTabs", false);
		preferencesCommands.put("noet", c);
		preferencesCommands.put("noexpandtab", c);
	
		// Boolean preferences
		// :set {hls|hlsearch}
		c = new SetBoolean(PreferenceConstants.HIGHLIGHTSEARCH, true);
		preferencesCommands.put("hlsearch", c);
		preferencesCommands.put("hls", c);

		// :set {nohls|nohlsearch}
		c = new SetBoolean(PreferenceConstants.HIGHLIGHTSEARCH, false);
		preferencesCommands.put("nohlsearch", c);
		preferencesCommands.put("nohls", c);

		// :set incsearch
		c = new SetBoolean(PreferenceConstants.INCSEARCH, true);
		preferencesCommands.put("incsearch", c);

		// :set noincsearch
		c = new SetBoolean(PreferenceConstants.INCSEARCH, false);
		preferencesCommands.put("noincsearch", c);
		
		// Integer preferences
		// :set undolevels=N
		c = new SetInt(PreferenceConstants.UNDOLEVELS);
		preferencesCommands.put("undolevels", c);
		
		// Boolean preferences
		// :set copytoclipboard
		c = new SetBoolean(PreferenceConstants.COPYTOCLIPBOARD, true);
		preferencesCommands.put("copytoclipboard", c);

		// :set nocopytoclipboard
		c = new SetBoolean(PreferenceConstants.COPYTOCLIPBOARD, false);
		preferencesCommands.put("nocopytoclipboard", c);

		// Boolean preferences
		// :set {ws|wrapscan}
		c = new SetBoolean(PreferenceConstants.WRAPSCAN, true);
		preferencesCommands.put("ws", c);
		c = new SetBoolean(PreferenceConstants.WRAPSCAN, true);
		preferencesCommands.put("wrapscan", c);

		// :set {nows|nowrapscan}
		c = new SetBoolean(PreferenceConstants.WRAPSCAN, false);
		preferencesCommands.put("nows", c);
		c = new SetBoolean(PreferenceConstants.WRAPSCAN, false);
		preferencesCommands.put("nowrapscan", c);
	}

	private PreferenceService()
	{
		initCommandMappings();
	}

	public static PreferenceService getInstance()
	{
		// The first call builds the instance and fills the table; later calls return that same
		// instance.
		if (_preferenceService == null)
			_preferenceService = new PreferenceService();
		return _preferenceService;
	}

	public void executeSetCommand(String name, String value)
	{
		// A name missing from the table is ignored silently; since lookup is exact, "IC" finds
		// nothing because the keys are lowercase.
		SetPrefCommand command = preferencesCommands.get(name);
		if (command != null)
			command.execute(value);
	}

	public void showPreferences()
	{
        PreferenceManager mgr = new PreferenceManager();
        // Each call creates fresh page instances, so field values are reloaded from the store
        // every time the dialog opens.
        mgr.addToRoot(new PreferenceNode("1", new PreferencePage()));
        mgr.addToRoot(new PreferenceNode("2", new AbbreviationsPreferencePage()));
        mgr.addToRoot(new PreferenceNode("3", new MapPreferencePage()));
        mgr.addToRoot(new PreferenceNode("4", new IMapPreferencePage()));
        // The dialog's parent is the active shell of the calling thread's display.
        PreferenceDialog dialog = new PreferenceDialog(
        		Display.getCurrent().getActiveShell(), mgr);
        // create() builds the dialog's controls, which must exist before setMessage can show its
        // text.
        dialog.create();
        dialog.setMessage("viPlugin preferences");
        dialog.open();
	}

	// misc methods

	public void setString(String name, String value)
	{
		// Any key is accepted here, including keys that neither the pages nor the :set table use.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(name, value);
	}

	public boolean getBoolean(String name)
	{
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		return store.getBoolean(name);
	}

	public String getString(String name)
	{
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		return store.getString(name);
	}

	/**
	 * Returns the stored value or, if there is none, the initializer's default; a key with neither
	 * gives 0.
	 */
	public int getInt(String name)
	{
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		return store.getInt(name);
	}

	public boolean isSpacesForTabes()
	{
		return EditorsUI.getPreferenceStore().getBoolean("spacesForTabs");
	}

	public void setLineNumbers(boolean on)
	{
		// This changes the line number ruler for editors that read the shared EditorsUI store, not
		// a plugin-only setting.
		EditorsUI.getPreferenceStore().setValue("lineNumberRuler", on);
	}

	public void setShowWhiteSpace(boolean on)
	{
		EditorsUI.getPreferenceStore().setValue(
				"showWhitespaceCharacters", on);
	}

}
