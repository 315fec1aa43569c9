/*
 * Single shared store of per-element trace results: port connections, logic operators, logic forms
 * and gate operators. Each is held in an LRUCache that is created on first add with the current
 * limit. Every getter returns null both before the first add and after clean, which is the same
 * result as a miss. init sets the limit and then discards everything, so entries never outlive a
 * limit change.
 */
package ro.evvono.dvt.ui.trace.connections.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCLogic;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.utils.LRUCache;

public enum TCCache 
{
	INSTANCE;
	
	private static final int DEFAULT_CACHE_LIMIT = 5000;
	/**
	 * This is the limit passed to each LRUCache constructor. Only init changes it, so caches are
	 * built with 5000 until init is called.
	 */
	private int cacheLimit = DEFAULT_CACHE_LIMIT;

	private Map<TCNode, Map<IRfPortElement, Set<TCConnSignal>>> portConnections;
	
	private Map<IRfNamedElement, Map<IRfNamedElement, List<IHidOperator>>> concurrentBlockLogic;
	
	private Map<IRfNamedElement, Map<IRfNamedElement, LogicForm>> concurrentBlockLogicForm;
	
	private Map<IRfNamedElement, List<IHidOperator>> assignAndPortExpressionLogic;
	/**
	 * The array is stored by reference, not copied, so later changes by the caller show through
	 * the getter.
	 */
	private HidOperatorQualifier[] assignAndPortExpressionQualifiers;
	
	private Map<Object, TCLogic> elemLogic;
	
	private Map<IHidOperator, LogicForm> elemLogicForm;
	
	private Map<IRfInstanceElement, IHidOperator> predefinedGateOperators;	
	
	
	
	public void addPortConnections(TCNode inst, Map<IRfPortElement, Set<TCConnSignal>> portConnByPort)
	{
		// A null key is ignored without error, but a null value is stored, and a later get then
		// cannot tell it apart from a miss.
		if(inst == null)
			return;
		
		// The map is created lazily with the current cacheLimit, and every add method follows the
		// same pattern.
		if(this.portConnections == null)
		{
			this.portConnections = new LRUCache<TCNode, Map<IRfPortElement, Set<TCConnSignal>>>(cacheLimit);
		}
		
		this.portConnections.put(inst, portConnByPort);
	}
	
	public void addConcurrentBlockLogic(IRfNamedElement key, Map<IRfNamedElement, List<IHidOperator>> values)
	{
		if(key == null)
			return;
		
		if(concurrentBlockLogic == null)
		{
			concurrentBlockLogic = new LRUCache<IRfNamedElement, Map<IRfNamedElement, List<IHidOperator>>>(cacheLimit);
		}
		
		concurrentBlockLogic.put(key, values);
	}
	
	public void addConcurrentBlocksLogicForm(IRfNamedElement key, Map<IRfNamedElement, LogicForm> values)
	{
		if(key == null)
			return;
		
		if(concurrentBlockLogicForm == null)
		{
			concurrentBlockLogicForm = new LRUCache<IRfNamedElement, Map<IRfNamedElement, LogicForm>>(cacheLimit);
		}
		
		concurrentBlockLogicForm.put(key, values);
	}
	
	public void addAssignAndPortExpressionLogic(IRfNamedElement key, List<IHidOperator> values)
	{
		if(key == null)
			return;
		
		if(assignAndPortExpressionLogic == null)
		{
			assignAndPortExpressionLogic = new LRUCache<IRfNamedElement, List<IHidOperator>>(cacheLimit);
		}
		
		assignAndPortExpressionLogic.put(key, values);
	}
	
	public void addElemLogic(Object key, TCLogic value)
	{
		if(key == null)
			return;
		
		if(elemLogic == null)
		{
			// The key is typed as Object, so any element type can share this map, and lookups
			// depend on that key's equals and hashCode.
			elemLogic = new LRUCache<Object,  TCLogic>(cacheLimit);
		}
		
		elemLogic.put(key,  value);
	}
	
	public void addElemLogicForm(IHidOperator key, LogicForm value)
	{
		if(key == null)
			return;
		
		if(elemLogicForm == null)
		{
			elemLogicForm = new LRUCache<IHidOperator, LogicForm>(cacheLimit);
		}
		
		elemLogicForm.put(key, value);
	}
	
	public void addPredefinedGateOperator(IRfInstanceElement key, IHidOperator value)
	{
		if(key == null)
			return;
		
		if(predefinedGateOperators == null)
		{
			predefinedGateOperators = new LRUCache<IRfInstanceElement,  IHidOperator>(cacheLimit);
		}
		
		predefinedGateOperators.put(key,  value);
	}
	
	public void setAssignAndPortExpressionQualifiers(HidOperatorQualifier[] qualifiers)
	{
		// A null argument leaves the previous qualifiers in place; only clean resets them.
		if(qualifiers==null)
			return;
		
		this.assignAndPortExpressionQualifiers = qualifiers;
	}
	
	
	public Map<IRfPortElement, Set<TCConnSignal>> getPortConnections(TCNode inst)
	{
		// This null check is needed because the maps exist only after their first add.
		if(portConnections == null)
		{
			return null;
		}
		
		return portConnections.get(inst);
	}
	
	public Map<IRfNamedElement, List<IHidOperator>> getConcurrentBlockLogic( IRfNamedElement key)
	{
		if(concurrentBlockLogic == null)
		{
			return null;
		}
		
		return concurrentBlockLogic.get(key);
	}

	public Map<IRfNamedElement, LogicForm> getConcurrentBlocksLogicForm( IRfNamedElement key)
	{
		if(concurrentBlockLogicForm == null)
		{
			return null;
		}
		
		return concurrentBlockLogicForm.get(key);
	}
	
	public List<IHidOperator> getAssignAndPortExpressionLogic(IRfNamedElement key)
	{
		if(assignAndPortExpressionLogic == null)
		{
			return null;
		}
		
		return assignAndPortExpressionLogic.get(key);
	}
	
	public TCLogic getElemLogic(Object key)
	{
		if(elemLogic == null)
		{
			return null;
		}
		
		return elemLogic.get(key);
	}
	
	public LogicForm getElemLogicForm(Object key)
	{
		if(elemLogicForm == null)
		{
			return null;
		}
		
		return elemLogicForm.get(key);
	}
	
	public IHidOperator getPredefinedGateOperator(IRfInstanceElement key)
	{
		if(predefinedGateOperators == null)
		{
			return null;
		}
		
		return predefinedGateOperators.get(key);
	}
	
	public HidOperatorQualifier[] getAssignAndPortExpressionQualifiers()
	{
		return assignAndPortExpressionQualifiers;
	}
	
	/**
	 * The maps are dropped rather than cleared, so the next add recreates each one with whatever
	 * cacheLimit is set at that time.
	 */
	public void clean()
	{
		portConnections = null;
		concurrentBlockLogic = null;
		concurrentBlockLogicForm = null;
		assignAndPortExpressionLogic = null;
		elemLogic = null;
		elemLogicForm = null;
		predefinedGateOperators = null;
		assignAndPortExpressionQualifiers = null;
	}
	
	public void init(int cacheLimit) 
	{
		// A limit of zero or less is rejected before any state changes.
		if (cacheLimit <= 0)
		{
			throw new IllegalArgumentException("Illegal cache limit: " + cacheLimit);
		}

		this.cacheLimit =cacheLimit;

		// Cleaning after setting the limit ensures no map built with the old limit survives. For
		// example, after init(200) every getter returns null until new adds create caches of limit
		// 200.
		clean();
	}
	
}
