/*
 * Power-domain gate: resolving stores the source as user data, gives it fresh parameters and the
 * POWER_DOMAIN kind. Color, navigation target and name are all read from the DVTPFInfo user data,
 * falling back to null or an empty string when there is none.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Collection;
import java.util.Collections;
import org.eclipse.swt.graphics.RGB;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.power.format.DVTPFInfo;

/**
 * Represents a power domain in the instance hierarchy.
 * <p>
 * NetList Power Domain gate
 */
public class NLPDInstanceGate extends NLInstanceGate {


  /**
   * There is no hasKind guard, so resolving again replaces the user data and parameters.
   */
  protected NLPDInstanceGate resolvePowerDomain(Object source) {
    setUserData(source);

    setParameters(NLFactory.createParameters());

    setKind(NLGateKind.POWER_DOMAIN);
    return this;
  }

  protected NLPDInstanceGate(String name, NLInstanceGate parent) {
    super(name, parent);
  }

  public RGB getColor() {
    DVTPFInfo cont = getPowerInfo();
    return cont != null ? cont.getColor() : null;
  }

  @Override
  public Collection<GoToInfo> getGoToInfos() {
    DVTPFInfo cont = getPowerInfo();
    // Navigation uses only line and column from the power info, with both offsets given as -1 and
    // the PF language.
    return cont == null ? null : Collections.singleton(GoToInfo.of(cont.getFile(), -1, -1, cont.getLine(), cont.getColumn(), cont.getName(), LanguageKind.PF));
  }

  public DVTPFInfo getPowerInfo() {
    return getUserDataAs(DVTPFInfo.class);
  }

  public String getPowerDomainName() {
    DVTPFInfo cont = getPowerInfo();
    // Returns an empty string instead of null when the user data holds no power info.
    return cont == null ? "" : cont.getName();
  }

  @Override
  protected NLInstanceGate resolveGate(Object source) {
    return resolvePowerDomain(source);
  }

  @Override
  protected NLGate copyFor(Object o) {
    return resolvePowerDomain(o);
  }

	public String getInfoName() {
		DVTPFInfo info = getPowerInfo();
		if (info == null) {
			return "";
		}
		return info.getName();
	}
	
	
}
