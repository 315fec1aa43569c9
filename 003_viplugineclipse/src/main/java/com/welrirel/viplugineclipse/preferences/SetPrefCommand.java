/*
 * Applies one preference change; each implementation decides whether it uses the value text.
 */
package com.welrirel.viplugineclipse.preferences;

public interface SetPrefCommand
{
	public void execute(String value);
}
