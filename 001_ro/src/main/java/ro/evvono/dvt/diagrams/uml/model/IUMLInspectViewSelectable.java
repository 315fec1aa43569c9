/*
 * Implementers hand out a collection of GoToInfo entries whenever asked.
 */
package ro.evvono.dvt.diagrams.uml.model;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.GoToInfo;

public interface IUMLInspectViewSelectable {
	public Collection<GoToInfo> getGoToInfos();
}
