/*
 * Sets a boolean key to a value fixed when the command is built; the text passed to execute is
 * ignored.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class SetBoolean implements SetPrefCommand
{
	private final String name;
	private final boolean value;
	private final IPreferenceStore store;
	
	/**
	 * Lets a command write another store, such as the text editors' store used by expandtab.
	 */
	public SetBoolean(IPreferenceStore store, String name, boolean value)
	{
		this.store = store;
		this.name = name;
		this.value = value;
	}
	
	public SetBoolean(String name, boolean value)
	{
		this.store = Activator.getDefault().getPreferenceStore();
		this.name = name;
		this.value = value;
	}

	@Override
	public void execute(String value)
	{
		store.setValue(name, this.value);
	}
}
