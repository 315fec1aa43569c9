/*
 * Models a cover layer that belongs to a struct. Lookups of fields, methods, events, expects,
 * arguments, enums, signals, instances and the determinant are forwarded to the enclosing struct
 * layer returned by getStructLayer(). Variable lookups work differently: they first search the
 * cover layers that come before this one in the event's (or struct's) layer list, stopping when
 * they reach this layer, and then search this layer's own declarations through the superclass. The
 * layer also keeps item, cross and transition counters that callers increment, and a list of
 * instance expressions that are compared as sets.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.ReparseElement;

/**
 * represents an "{@code on} {@code cover}" layer
 */
public class RfCoverLayer extends RfEventLayer implements IRfStructMemberLayer {
	
	/**
	 * The three counters start at zero and are changed only by the inc methods below; this class
	 * never resets them.
	 */
	private int itemsNumber = 0;
	
	private int crossesNumber = 0;
	
	private int transitionsNumber = 0;

	/**
	 * Stays null until the first call to addLayerInstanceExpression; isSameLayerInstance treats
	 * null as different from an empty list.
	 */
	private List<String> layerInstanceExpressions ;

	
	/**
	 * Creates a new {@code RfCoverLayer} object.
	 */
	public RfCoverLayer( RfModule parentModule, RfStructLayer parentLayer, int flags, LineInfo startPoint, LineInfo endPoint, 
			CommentBlock warnings, ReparseElement[] hooks) {
		super(parentModule, parentLayer, flags, startPoint, endPoint, warnings, hooks);
	}
	
	/**
	 * @see ro.evvono.dvt.model.reflection.IRfScopeElement#getEnclosingScope()
	 */
	@Override
	public IRfScope getEnclosingScope() {
		return getStructLayer();
	}
	
	/**
	 * @see ro.evvono.dvt.model.reflection.IRfScopeElement#getEnclosingScope(java.lang.Class)
	 */
	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> elemClass) {
		
		IRfScope scope = getEnclosingScope();
		
		// The loop reads the scope before it tests for null, so the struct layer must not be null.
		// Classes are compared with ==, so a subclass of elemClass does not match and the search
		// moves on to the next outer scope.
		do {
			if (scope.getClass() == elemClass) {
				return (T) scope;
			}
			scope = scope.getEnclosingScope();
		} while (scope != null);
		
		return null;
	}
	
	/**
	 * @see ro.evvono.dvt.model.reflection.IRfScopeElement#getEnclosingScope(java.util.Set)
	 */
	@Override
	public IRfScopeElement getEnclosingScope(Set<?> elemFilter) {
		// Returns null for every filter.
		return null;
	}
	
	/** Increments items counter */
	public void incItemsNumber() {
		itemsNumber++;
	}
	
	/** Increments crosses counter */
	public void incCrossesNumber() {
		crossesNumber++;
	}

	/** Increments transitions counter */
	public void incTransitionsNumber() {
		transitionsNumber++;
	}
	
	/**
	 * @return items counter
	 */
	public int getItemsNumber() {
		return itemsNumber;
	}
	
	/**
	 * @return crosses counter
	 */
	public int getCrossesNumber() {
		return crossesNumber;
	}
	
	/**
	 * @return transitions counter
	 */
	public int getTransitionsNumber() {
		return transitionsNumber;
	}
	
	@Override
	public String getContextType() {
		return "ro.evvono.edt.templates.contextType.struct_member";
	}
	
	@Override
	public Determinant getDeterminant() {
		// result is determined by the determinant of the struct
		return getStructLayer().getDeterminant();
	}
	
	@Override
	public void setTransientDeterminant(Determinant transientDeterminant) {
		// no need to set it here as getTransientDeterminant returns the actual result
	}
	
	@Override
	public Determinant getTransientDeterminant() {
		// no transient value can be set; just return the determinant
		return getDeterminant();
	}
	
	// ********************* Struct member layer methods ********************
	
	@Override
	public List<RfField> getFieldsWithPrefix(String text, RfStruct cls, int flags, String idxName, int range) {
		// This and the other struct-member lookups down to getExpectWithPrefix pass every argument
		// unchanged to the struct layer.
		return getStructLayer().getFieldsWithPrefix(text, cls, flags, idxName, range);
	}
	
	@Override
	public RfField getFieldWithPrefix(String text, RfStruct cls, int flags, String idxName, int range) {
		return getStructLayer().getFieldWithPrefix(text, cls, flags, idxName, range);
	}
	
	@Override
	public List<RfMethod> getMethodsWithPrefix(String text, RfStruct cls, int flags, String idxName, int range) {
		return getStructLayer().getMethodsWithPrefix(text, cls, flags, idxName, range);
	}
	
	@Override
	public RfMethod getMethodWithPrefix(String text, RfStruct cls, int flags, String idxName, int range) {
		return getStructLayer().getMethodWithPrefix(text, cls, flags, idxName, range);
	}
	
	@Override
	public List<RfEvent> getEventsWithPrefix(String text, RfStruct cls, int flags, String idxName, int range) {
		return getStructLayer().getEventsWithPrefix(text, cls, flags, idxName, range);
	}
	
	@Override
	public RfEvent getEventWithPrefix(String text, RfStruct cls, int flags, String idxName, int range) {
		return getStructLayer().getEventWithPrefix(text, cls, flags, idxName, range);
	}
	
	@Override
	public List<RfExpect> getExpectsWithPrefix(String text, RfStruct cls, int flags, String idxName, int range) {
		return getStructLayer().getExpectsWithPrefix(text, cls, flags, idxName, range);
	}
	
	@Override
	public RfExpect getExpectWithPrefix(String text, RfStruct cls, int flags, String idxName, int range) {
		return getStructLayer().getExpectWithPrefix(text, cls, flags, idxName, range);
	}

	@Override
	public List<RfVar> getVariablesWithPrefix(int lineInfo, int maxDepth, String text) {
		// On every early exit the result is an empty list, never null.
		List<RfVar> result = new ArrayList<RfVar>();
		RfEvent event = getEvent();
		if(event == null)
			return result;

		List<RfDefElement> layers = event.getLayers();
		if(layers == null || layers.isEmpty())
			return result;
		
		// Only cover layers placed before this one contribute. For layers [A(cover), B(other),
		// this, C], A is searched, B is skipped and C is never reached.
		for(RfDefElement elem : layers) {
			if(elem == this) {
				break;
			}

			if(!(elem instanceof RfCoverLayer))
				continue;

			RfCoverLayer layer = (RfCoverLayer)elem;
			// Integer.MAX_VALUE makes every variable of an earlier layer visible, whatever its
			// line. In this layer only, lineInfo limits what is visible.
			List<RfVar> vars = layer.getOwnVariablesWithPrefix(Integer.MAX_VALUE, maxDepth, text);

			if(vars != null && !vars.isEmpty())
				result.addAll(vars);
		}

		// This layer's own variables are added last, after those of the earlier layers.
		List<RfVar> vars = getOwnVariablesWithPrefix(lineInfo, maxDepth, text);
		if(vars != null && !vars.isEmpty()) {
			result.addAll(vars);
		}

		return result;
	}

	@Override
	public RfVar getVariableWithPrefix(int lineInfo, int maxDepth, String text) {
		RfEvent event = getEvent();
		if(event == null)
			return null;

		List<RfDefElement> layers = event.getLayers();
		if(layers == null || layers.isEmpty())
			return null;
		
		// The first match wins, so an earlier cover layer's variable hides one with the same
		// prefix in this layer.
		for(RfDefElement elem : layers) {
			if(elem == this) {
				break;
			}

			if(!(elem instanceof RfCoverLayer))
				continue;

			RfCoverLayer layer = (RfCoverLayer)elem;
			RfVar result = layer.getOwnVariableWithPrefix(Integer.MAX_VALUE, maxDepth, text);
			if(result != null)
				return result;
		}

		return getOwnVariableWithPrefix(lineInfo, maxDepth, text);
	}

	@Override
    public RfVar getLocalVariable(String name, LineInfo lineInfo,
            RfNamedElement flags) {

		RfEvent event = getEvent();
		if(event == null)
			return null;

		RfStruct struct = event.getParentStruct();
		if(struct == null) {
			return null;
		}
		
		List<RfDefElement> layers = new ArrayList<RfDefElement>();
		// Unlike the prefix lookups, this method walks the member layers that the parent struct
		// collects under this layer's name, not the event's layer list.
		struct.collectAllMemberLayers(layers, getName(), 5);
		
		for(RfDefElement elem : layers) {
			// stop at this element
			if(elem == this) {
				break;
			}
			
			// do not search in layers from other structs
			RfNamedElement namedElem = elem.getNamedElement();
			
			// A layer whose named element is a member of a different struct is skipped, even if it
			// is a cover layer.
			if(namedElem instanceof RfStructMember) {
				if(((RfStructMember)namedElem).getParentStruct() != struct)
					continue;
			}
			
			// do not search in other layers than cover
			if(!(elem instanceof RfCoverLayer))
				continue;

			RfCoverLayer layer = (RfCoverLayer)elem;
			// MAX_LINE_INFO makes every local of an earlier layer visible. The caller's lineInfo
			// is applied only to this layer, at the end.
			RfVar result = layer.getOwnLocalVariable(name, MAX_LINE_INFO, flags);
			if(result != null)
				return result;
		}
    
		// locals from this layer
		return getOwnLocalVariable(name, lineInfo, flags);
    }

	/** returns the own local variable */
	private RfVar getOwnLocalVariable(String name, LineInfo lineInfo, RfNamedElement flags) {
	    // The call goes to super rather than to this class's getLocalVariable; otherwise the
	    // search would re-enter the layer-chain loop above instead of looking only at this layer's
	    // declarations.
	    return super.getLocalVariable(name, lineInfo, flags);
    }

	/**
	 * returns the variable that has a name beginning with {@code text},
	 * declared in this layer
	 */
	protected RfVar getOwnVariableWithPrefix(int lineInfo, int flags, String text) {
	    return super.getVariableWithPrefix(lineInfo, flags, text);
    }

	/**
	 * returns a list with the variables that have a name beginning with {@code text},
	 * declared in this layer
	 */
	protected List<RfVar> getOwnVariablesWithPrefix(int lineInfo, int flags, String text) {
	    // The middle argument holds whatever its callers pass; getVariablesWithPrefix passes its
	    // maxDepth here.
	    return super.getVariablesWithPrefix(lineInfo, flags, text);
    }

	
	// ****************** Scope methods ********************
	
	@Override
	public List<RfArg> getArgumentsWithPrefix(int flags, String text) {
		// The scope methods down to getInstanceWithPrefix also forward to the struct layer without
		// change.
		return getStructLayer().getArgumentsWithPrefix(flags, text);
	}
	
	@Override
	public RfArg getArgumentWithPrefix(int flags, String text) {
		return getStructLayer().getArgumentWithPrefix(flags, text);
	}
	
	@Override
	public List<RfEnum> getEnumsWithPrefix(int flags, String text) {
		return getStructLayer().getEnumsWithPrefix(flags, text);
	}
	
	@Override
	public RfEnum getEnumWithPrefix(int flags, String text) {
		return getStructLayer().getEnumWithPrefix(flags, text);
	}
	
	@Override
	public RfMeImplicitVariable getMeImplicitVariable(int flags, String text) {
		return getStructLayer().getMeImplicitVariable(flags, text);
	}
	
	@Override
	public IRfNamedElement getSignalWithPrefix(String sig, int flags) {
		return getStructLayer().getSignalWithPrefix(sig, flags);
	}
	
	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String text, int maxDepth) {
		return getStructLayer().getSignalsWithPrefix(text, maxDepth);
	}
	
	@Override
	public IRfInstanceElement getInstanceWithPrefix(String text, int maxDepth) {
		return getStructLayer().getInstanceWithPrefix(text, maxDepth);
	}
	
	@Override
	public boolean isInGlobal() {
		return false;
	}
	
	/**
	 * Adds nothing to the collection.
	 */
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> collection, String text, int startLine, int maxDepth, boolean collectVarFieldScopes, IRfNamedElement.AccessModifier accessFilter, IRfElementFilter jumpFilter) {
	}
	
	
	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return null;
	}
	
	@Override
	public RfActionBlockLayer addActionLayer(WrapperActionBlock wrapperActionBlock, RfModule module) {
		// The new action block takes this cover layer as its parent and its start and end lines
		// from the wrapper.
		return new RfActionBlockLayer(module, this, wrapperActionBlock.startLine, wrapperActionBlock.endLine, RfActionBlockLayer.ActionKind.OTHER);
	}
	
	/**
	 * Two null lists count as the same instance. Otherwise both lists must be non-null and the
	 * same size, and their sets of strings must be equal.
	 */
	public boolean isSameLayerInstance(List<String> layerInstanceExpressions2) {
		
		if(layerInstanceExpressions == null && layerInstanceExpressions2 == null)
			return true;
		if(layerInstanceExpressions == null || layerInstanceExpressions2 == null)
			return false;
		
		if(layerInstanceExpressions.size() != layerInstanceExpressions2.size()) 
			return false;
		
		// Comparing sets ignores order and how often each string appears. ["a","b"] and ["b","a"]
		// match. ["a","a"] and ["a","b"] have equal sizes but sets {a} and {a,b}, so they do not
		// match. ["a","a","b"] and ["a","b","b"] do match.
		HashSet<String> s1 = new HashSet<String>(layerInstanceExpressions);
		HashSet<String> s2 = new HashSet<String>(layerInstanceExpressions2);
		
		return s1.equals(s2);
	}

	public void addLayerInstanceExpression(String cover) {
		
		if(layerInstanceExpressions == null)
			layerInstanceExpressions = new ArrayList<String>(2);
		
		// Duplicates are kept and insertion order is preserved.
		layerInstanceExpressions.add(cover);
	}
	
	public List<String> getLayerInstanceExpression() {
		// Returns the stored list itself, or null if no expression was ever added, so changes made
		// by the caller affect this layer.
		return layerInstanceExpressions ;
		
	}


}
