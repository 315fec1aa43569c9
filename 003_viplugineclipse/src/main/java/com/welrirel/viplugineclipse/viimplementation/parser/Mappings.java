/*
 * Keeps two single tables of key mappings, one selected by MAP and one by IMAP, backed by the
 * "map" and "imap" preferences. getInstance creates the one instance, loads both tables and
 * registers it on the plugin preference store, so later store changes reload them through
 * propertyChange. Entries are "keys replacement" strings joined by a fixed separator, with <ESC>,
 * <ENTER>, <CR> and <TAB> turned into control characters on load. The lookups let a key handler
 * tell whether typed keys are a full mapping, the start of a longer one, or both.
 */
package com.welrirel.viplugineclipse.viimplementation.parser;

import com.welrirel.viplugineclipse.Activator;
import com.welrirel.viplugineclipse.preferences.PreferenceService;

import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class Mappings implements IPropertyChangeListener {
	private static Mappings instance = null;
	private final HashMap<String, String> mapCommands = new HashMap<String, String>();
	private final HashMap<String, String> imapCommands = new HashMap<String, String>();
	/**
	 * True only during savePreferences, so a change event raised by that write does not reload the
	 * tables.
	 */
	private boolean ignorePropertyChange = false;
	
	/**
	 * The two selectors are compared differently: setMapping and removeMapCommand test for MAP,
	 * while the lookups test for IMAP.
	 */
	public static final int MAP = 0;
	public static final int IMAP = 1;
	
	
	public static Mappings getInstance() {
		if (instance == null) {
			// create instance on first use
			instance = new Mappings();
			// instance must be assigned first, because loadPreferences stores entries through the
			// instance field.
			instance.loadPreferences();
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			store.addPropertyChangeListener(instance);    	
		}

		return instance;
	}	

		
	public void clear() {
		mapCommands.clear();
		imapCommands.clear();
	}
	
	
	private void loadPreferences() {
		clear();
		
		String preference = PreferenceService.getInstance().getString ("map");
		String[] mapCommands = preference.split("\ufffd\ufffd");
		for (String mapping : mapCommands) {
			instance.setMapping(MAP, mapping);
		}
		
		preference = PreferenceService.getInstance().getString ("imap");
		// An empty preference yields one empty entry, which setMapping drops because it has no
		// space.
		String[] imapCommands = PreferenceService.getInstance().getString ("imap").split("\ufffd\ufffd");
		for (String mapping : imapCommands) {
			instance.setMapping(IMAP, mapping);
		}
	}	

	private void savePreferences() {
		ignorePropertyChange = true;
		String mapString = "";
		for (String key : mapCommands.keySet()) {
			mapString = mapString + key + " " + mapCommands.get(key) + "\ufffd\ufffd";
		}
		PreferenceService.getInstance().setString("map",
				mapString);
		
		mapString = "";
		for (String key : imapCommands.keySet()) {
			mapString = mapString + key + " " + imapCommands.get(key) + "\ufffd\ufffd";
		}
		PreferenceService.getInstance().setString("imap",
				mapString);		
		
		ignorePropertyChange = false;
	}
	
		
	private void setMapping(int type, String mapCommand) {
		
		String filteredCommand = filterCommand(mapCommand);
		
		// Splits at the first space only: "jj <ESC>" becomes key "jj" with a value of one escape
		// character.
		String[] split = filteredCommand.split(" ", 2);
		if (split.length == 2) {
			if (type == MAP) {
				mapCommands.put(split[0], split[1]);
			}
			else {
				imapCommands.put(split[0], split[1]);
			}
		}
	}
	
	
	public String filterCommand(String command) {
		final String ESCAPE = String.valueOf((char)27);
		final String ENTER = String.valueOf((char)10);
		final String TAB = String.valueOf((char)9);
		
		command = command.replaceAll("<ESC>", ESCAPE);
		command = command.replaceAll("<ENTER>", ENTER);
		command = command.replaceAll("<CR>", ENTER);
		command = command.replaceAll("<TAB>", TAB);
		return command;
	}
	
	
	public String unfilterCommand(String command) {
		// reverse operation of filterCommand
		final String ESCAPE = String.valueOf((char)27);
		final String ENTER = String.valueOf((char)10);
		final String TAB = String.valueOf((char)9);
		
		command = command.replaceAll(ESCAPE, "<ESC>");
		command = command.replaceAll(ENTER, "<ENTER>");
		command = command.replaceAll(TAB, "<TAB>");
		return command;
	}	
	
	
	public boolean isMapCommand(int maptype, String keySequence) {
		// A sequence of length one is left alone, so a lone space can still be looked up as a
		// mapping.
		if ((keySequence.length() > 1) && keySequence.endsWith(" ")) {
			// ignore a trailing space after a map command
			keySequence = keySequence.substring(0, keySequence.length() - 1);
		}

		if (getMapCommand(maptype, keySequence) != null) {
			return true;
		}
		return false;
	}

	/**
	 * @param key command key sequence
	 * @return return the corresponding map command sequence or null
	 */
	public String getMapCommand(int maptype, String key) {
		HashMap<String, String> map = mapCommands;
		
		if (maptype == IMAP) {
			map = imapCommands;
		}
		
		// Strips one trailing space, so "jj " finds the "jj" mapping.
		if ((key.length() > 1) && key.endsWith(" ")) {
			// ignore a trailing space after a map command
			key = key.substring(0, key.length() - 1);
		}
		
		return map.get(key);
	}
	
	
	/**
	 * @return true if the keysequence may be the start of another map command
	 */
	public boolean isPartialMapCommand(int maptype, String keySequence) {
		HashMap<String, String> map = mapCommands;
		
		if (maptype == IMAP) {
			map = imapCommands;
		}
		
		// True when a strictly longer key starts with keySequence: with keys "jj" and "jjk", both
		// "j" and "jj" are partial but "jjk" is not. No trailing space is stripped here.
		for (String key : map.keySet()) {
			if (key.startsWith(keySequence) && (!key.equals(keySequence))) {
				return true;
			}
		}
		return false;
	}
	
	
	public void addMapCommand(int maptype, String command) {
		setMapping(maptype, command);
		savePreferences();
	}
	

	public void removeMapCommand(int type, String command) {
		if (type == MAP) {
			mapCommands.remove(command);
		}
		else {
			imapCommands.remove(command);
		}
		savePreferences();
	}
	
	
	/**
	 * A key sequence is ambiguous if it is a map command and also the start
	 * of another, longer map command.
	 */
	public boolean isAmbiguousMapCommand(int maptype, String keySequence) {
		// With keys "jj" and "jjk", "jj" is ambiguous because it maps on its own and also begins
		// "jjk".
		if (getMapCommand(maptype, keySequence) != null) {
				// there exists a mapping
				if (isPartialMapCommand(maptype, keySequence)) {
					// ok, found ambiguity
					return true;
				}
			}
		return false;
	}
	
	public void propertyChange(PropertyChangeEvent event) {
		if (!ignorePropertyChange) {
			loadPreferences();
		}
	}
}
