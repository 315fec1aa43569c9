/*
 * Keeps an ordered, growable list of ruleset components that callers fill and read.
 */
package ro.evvono.vlogdt.linter.ruleset;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the architecture components configured in a ruleset.
 */
public class RulesetArchitecture {
	
	private List<RulesetComponent> fComponents;
	
	public RulesetArchitecture(){
		fComponents = new ArrayList<>();
	}
	
	/**
	 * Returns the backing list itself, so changes made through it alter this architecture.
	 */
	public List<RulesetComponent>getComponents(){
		return fComponents;
	}
	
	public void addComponent(RulesetComponent comp){
		fComponents.add(comp);
	}
	
	public void addComponents(List<RulesetComponent> comps){
		fComponents.addAll(comps);
	}
	
}
