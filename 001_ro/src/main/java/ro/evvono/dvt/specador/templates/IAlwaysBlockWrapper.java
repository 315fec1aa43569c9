/*
 * Exposes a block's type string and whether it has FSM diagrams, which are listed as strings.
 */
package ro.evvono.dvt.specador.templates;

import java.util.List;

public interface IAlwaysBlockWrapper extends IFreeMarkerWrapper{
	public String getType();
	public boolean containsFSMDiagrams();
	public List<String> getFSMDiagrams();
}
