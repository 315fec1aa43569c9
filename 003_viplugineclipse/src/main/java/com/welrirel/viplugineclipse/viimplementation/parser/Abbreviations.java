/*
 * Keeps a single table of abbreviation triggers and their replacement text, backed by the
 * "abbreviations" preference. getInstance builds the one instance, fills the table through
 * loadPreferences and then registers it on the plugin preference store, so later store changes
 * reload the table through propertyChange. Each stored entry is "key replacement", with entries
 * joined by a fixed two-character separator, and markers such as <ESC> become control characters
 * on load. Callers ask isAbbreviation for the key that ends a typed sequence, then getAbbreviation
 * for its text; adding or removing writes the whole table back.
 */
package com.welrirel.viplugineclipse.viimplementation.parser;

import com.welrirel.viplugineclipse.Activator;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.util.WordSeparatorUtils;

import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class Abbreviations implements IPropertyChangeListener {
	private static Abbreviations instance = null;
	private final HashMap<String, String> abbreviations = new HashMap<String, String>();
	/**
	 * True only while savePreferences is writing, so a change event that arrives during that write
	 * does not reload the table.
	 */
	private boolean ignorePropertyChange = false;	
	/**
	 * Refreshed after each load and save by computeHasWordBoundaryAbbreviations.
	 */
	private boolean hasWordBoundaryAbbreviations = false;
	
	
	public static Abbreviations getInstance() {
		if (instance == null) {
			// create instance on first use
			instance = new Abbreviations();
			// instance must be assigned before this call, because loading stores entries through
			// the instance field.
			instance.loadPreferences();
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			store.addPropertyChangeListener(instance);    	
		}

		return instance;
	}	

		
	public void clear() {
		abbreviations.clear();
	}
	
	
	private void loadPreferences() {
		clear();
		
		String preference = PreferenceService.getInstance().getString ("abbreviations");
		// An empty preference splits into one empty entry, which setAbbreviation drops because it
		// has no space.
		String[] entries = preference.split("\ufffd\ufffd");
		
		for (String abbreviation : entries) {
			instance.setAbbreviation(abbreviation);
		}
		
		computeHasWordBoundaryAbbreviations();
	}	

	
	private void savePreferences() {
		ignorePropertyChange = true;
		String abbreviationString = "";
		for (String key : abbreviations.keySet()) {
			// Map iteration order is unspecified, so entries are saved in any order; loading does
			// not depend on it.
			abbreviationString = abbreviationString + key + " " + abbreviations.get(key) + "\ufffd\ufffd";
		}
		PreferenceService.getInstance().setString("abbreviations",
				abbreviationString);
		ignorePropertyChange = false;
		computeHasWordBoundaryAbbreviations();
	}
	
		
	private void setAbbreviation(String abbreviation) {
		
		String filteredCommand = filterCommand(abbreviation);
		
		// Limit 2 splits only at the first space, so "teh the end" maps "teh" to "the end"; an
		// entry without a space is ignored.
		String[] split = filteredCommand.split(" ", 2);
		if (split.length == 2) {
			abbreviations.put(split[0], split[1]);
		}
	}
	
	
	public String filterCommand(String command) {
		final String ESCAPE = String.valueOf((char)27);
		final String ENTER = String.valueOf((char)10);
		
		command = command.replaceAll("<ESC>", ESCAPE);
		command = command.replaceAll("<ENTER>", ENTER);
		command = command.replaceAll("<CR>", ENTER);
		return command;
	}
	
	
	public String unfilterCommand(String command) {
		// reverse operation of filterCommand
		final String ESCAPE = String.valueOf((char)27);
		final String ENTER = String.valueOf((char)10);
		
		// Both <ENTER> and <CR> filter to the same line feed, so it comes back as <ENTER>.
		command = command.replaceAll(ESCAPE, "<ESC>");
		command = command.replaceAll(ENTER, "<ENTER>");
		return command;
	}	
	
	
	/**
	 * Returns the first key, in map order, that ends keySequence and is not preceded by a Java
	 * identifier character, or null if none fits. For "x teh" and key "teh" the character before
	 * is a space, so "teh" is returned, while "xteh" is rejected.
	 */
	public String isAbbreviation(String keySequence) {
		for (String key : abbreviations.keySet()) {
			if (keySequence.endsWith(key)) {
				// check for other characters before
				if (keySequence.length() == key.length()
						|| !Character.isJavaIdentifierPart(keySequence.charAt(keySequence.length() - key.length() - 1))) {
					// character before the abbreviation is no java identifier
					String abbreviation = abbreviations.get(key);
					// A replacement beginning with \W adds a stricter check: the character before
					// the key must be a non-word character per WordSeparatorUtils, or the key must
					// start the sequence.
					if ((abbreviation != null) && (abbreviation.startsWith("\\W"))) {
						// the replacement string should only be inserted at word boundaries
						int charBeforeKeyIx = keySequence.length() - key.length() - 1;
						if (charBeforeKeyIx >= 0) {
							char charBeforeKey = keySequence.charAt(keySequence.length() - key.length() - 1);
							if (isWordBoundaryChar(charBeforeKey)) {
								// character before the abbreviation is a word boundary character => valid abbreviation
								return key;
							}
						}
						else {
							// we reached the start of the line => valid abbreviation
							return key;
						}
					}
					else {
						// ok, there are no specified word boundaries for the replacement => valid abbreviation
						return key;
					}
				}
			}
		}
		return null;
	}
	
	
	public String getAbbreviation(String key) {
		String abbreviation = abbreviations.get(key);
		if ((abbreviation != null) && (abbreviation.startsWith("\\W"))) {
			// Drops the two-character \W marker, so only the replacement text is returned.
			return abbreviation.substring(2);
		}
		else {
			return abbreviation;
		}
	}

	
	public void addAbbreviation(String command) {
		setAbbreviation(command);
		savePreferences();
	}
	

	public void removeAbbreviation(String command) {
		abbreviations.remove(command);
		savePreferences();
	}
	
	
	public void propertyChange(PropertyChangeEvent event) {
		if (!ignorePropertyChange) {
			loadPreferences();
		}
	}

	
	private void computeHasWordBoundaryAbbreviations() {
		if (abbreviations == null) {
			hasWordBoundaryAbbreviations = false;
		}
		
		for (String abbreviation : abbreviations.values()) {
			if (abbreviation != null && abbreviation.startsWith("\\W")) {
				hasWordBoundaryAbbreviations = true;
				return;
			}
		}
	}
	
	
	public boolean hasWordBoundaryAbbreviations() {
		return hasWordBoundaryAbbreviations;
	}
	
	
    public boolean isWordBoundaryChar(char ch) {
    	return !WordSeparatorUtils.isWordCharacter(ch);
    }	
}
