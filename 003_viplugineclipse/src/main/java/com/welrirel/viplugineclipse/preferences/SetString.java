/*
 * Stores the value text unchanged under the key fixed at construction, in the plugin store looked
 * up on each call.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class SetString implements SetPrefCommand
{
	private final String name;
	
	public SetString(String name)
	{
		this.name = name;
	}

	@Override
	public void execute(String value)
	{
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(name, value);
	}
}
