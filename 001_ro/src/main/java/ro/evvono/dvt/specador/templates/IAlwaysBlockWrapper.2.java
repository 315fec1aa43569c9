package ro.evvono.dvt.specador.templates;

import java.util.List;

/**
 * getFSMDiagrams is meaningful when containsFSMDiagrams returns true.
 */
public interface IAlwaysBlockWrapper extends IFreeMarkerWrapper {

	boolean containsFSMDiagrams();

	String getType();

	List<String> getFSMDiagrams();

}
