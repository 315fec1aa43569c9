/*
 * Parses the value text as an int and stores it under the fixed key; text that does not parse,
 * such as "abc" or "99999999999", leaves the key unchanged.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class SetInt implements SetPrefCommand
{
	private final String name;
	
	public SetInt(String name)
	{
		this.name = name;
	}
	
	@Override
	public void execute(String value)
	{
		try
		{
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			store.setValue(name, Integer.parseInt(value));
		}
		catch(final NumberFormatException e)
		{
			return;
		}
	}
}
