package ro.evvono.dvt.ui.editor.contentasisst;

import java.util.HashMap;

import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.IRfDesignElement;

public interface IAutoinstanceProposal {
	/**
	 * @return If this proposal is an auto-instance or not
	 */
	public default boolean isAutoInstance() {
		// Proposals are not auto-instances unless an implementation overrides this.
		return false;
	}
	
	public default IRfDesignElement getDesignElement() {
		return null;
	}
	
	/**
	 * Null by default, meaning no port regions are known.
	 */
	public default HashMap<String, IRegion> getPortRegions () {
		return null;
	}

	/**
	 * The text the proposal inserts; empty for a proposal that inserts nothing.
	 */
	public default String getReplacementString() {
		return "";
	}

	/**
	 * The flag the instance text is built with (the resolve-module command passes it on too);
	 * false unless an implementation says otherwise.
	 */
	public default boolean isInstantiable() {
		return false;
	}
}
