/*
 * Caches lists of operator functions per scope element and operator name so that lookups can be
 * reused. put and get are synchronized and share one identity-keyed map, and deepClean empties
 * that map and drops the reference to it.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension2;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;

public class OperatorScopeCache {

	/**
	 * Scopes are matched by reference identity, not equals; each inner map keeps its operators in
	 * insertion order.
	 */
	private Map<IRfNamedElement, Map<String, List<RfFunction>>> cache = new IdentityHashMap<IRfNamedElement, Map<String,List<RfFunction>>>();
	
	public synchronized void put(IRfNamedElement scope, String operatorName, List<RfFunction> funcs) {
		Map<String, List<RfFunction>> map = cache.get(scope);
		if( map == null) {
			map = new LinkedHashMap<>();
			map.put(operatorName, funcs);
			cache.put(scope, map);
		} else {
			map.put(operatorName, funcs);
		}
		
	}
	
	public synchronized List<RfFunction> get(IRfNamedElement scope, String operatorName) {
		Map<String, List<RfFunction>> map = cache.get(scope);
		if(map == null) {
			return null;
		}
		// Returns null both for an unknown scope and for an operator not stored under it.
		return map.get(operatorName);
	}
	
	public void deepClean() {
		if(cache != null) {
			cache.clear();
			cache = null;
		}
	}

}
