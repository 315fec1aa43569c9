/*
 * Wraps one design instance and works out, at construction, what a refactoring needs to know about
 * its port connections. The constructor fills an identity-keyed map from each port to its
 * connected signals. It then collects the instance's port-connection operators and tests whether
 * any of them is ordered. Finally it asks the positional tooltip helper for the positional flag,
 * the gap flag and the positional operator list. The query methods below only read these stored
 * fields, so their answers reflect the design as it was when the wrapper was built, unless a
 * setter later replaces the instance or the map.
 */
package ro.evvono.vlogdt.ui.refactor.designelement;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.PortConnectionOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogPositionalTooltipUtils;

/**
 * 
 * This class contains useful data about a wrapped instance.
 *
 */
public class VlogRefactorRfInstanceWrapper 
{
	private IRfInstanceElement instance;
	/**
	 * Keyed by port reference rather than by equals, because the constructor fills an
	 * IdentityHashMap; two distinct port objects with the same name stay separate entries.
	 */
	private Map<IRfPortElement, Set<TCConnSignal>> portConnections;
	private boolean hasOrderedOperator;
	private List<IHidOperator> operators;
	private List<IHidOperator> positionalOperators;
	private boolean hasGaps;
	private boolean positional;
	

	public  VlogRefactorRfInstanceWrapper(IRfInstanceElement instance){

		setInstance(instance);
		// Fills a fresh IdentityHashMap with each port's connected signals; the returned map
		// becomes the field that findPort, getConnections and indexOfPortName search.
		portConnections = DesignUtils.mapAllInstancePortConnections(DesignUtils.DesignRequest.of(instance,
				true), new IdentityHashMap<IRfPortElement, Set<TCConnSignal>>(), DesignUtils.PORT_CONNECTION_HID_FLATTENING);
		// Besides returning the ordered flag, this call assigns the operators field that
		// hasConnections and the index methods below read.
		hasOrderedOperator = computeOrderedOperators();
		
	    // The helper's result decides the positional flag, whether gaps are forced, and the
	    // positional operator list that lastPositionalIndex uses.
	    ParametersInfo info = VlogPositionalTooltipUtils.getParametersInfo(instance, positional, positionalOperators);
	    setPositional(info.isEnabled());
	    hasGaps = info.isForced();
	    positionalOperators = info.getOperators();
     
	}

	/**
	 * Loads the instance's port-connection operators into the operators field, then returns true
	 * as soon as one operator is ordered connected or ordered unconnected; a null or empty list,
	 * or a list with no ordered operator, gives false.
	 */
	private boolean computeOrderedOperators() {
		this.operators = 
				PortConnectionOperatorVisitor.getPortConnections(instance, false);
		
		//operators are unordered by default 
		if(operators == null ||
				operators.isEmpty() ){
			return false;
		}
			
		//check for ordered unconnected or ordered connected
		for(IHidOperator  op : operators){
			if(PortConnectionUtils.isOrderedConnected(op)||
					PortConnectionUtils.isOrderedUnconnected(op)){
				return true;
			}	
		}
		
		return false;
	}
	
	/**
	 * A non-empty operator list answers true at once; otherwise the port map decides, and it
	 * counts as connected only if some port maps to a non-null signal set. For example, no
	 * operators and a map holding only p1 mapped to null returns false.
	 */
	public boolean hasConnections(){
		
		if(operators == null ||
				operators.isEmpty() ){
			if(this.portConnections == null ||
					this.portConnections.isEmpty()){
				return false;
			}
		}else{
			return true;
		}
		
		for(Set<TCConnSignal> conns : this.portConnections.values()){
			if(conns != null){
				return true;
			}
		}
		return false;
	}
	
	public boolean isUnordered(){
		return !hasOrderedOperator;
	}
	
	public boolean hasNoGaps(){
		return !hasGaps;
	}
	
	
	/**
	 * Linear search by name in the map's key order; returns the first port whose name equals
	 * portName, or null when none matches or the map is empty.
	 */
	public IRfPortElement findPort(String portName) {
		if(this.portConnections == null ||
				this.portConnections.isEmpty()){
			return null;
		}
		
		for(IRfPortElement prt : this.portConnections.keySet()){
			if(prt.getName().equals(portName)){
				return prt;
			}
		}
		return null;
	}

	/**
	 * @return the instance
	 */
	public IRfInstanceElement getInstance() {
		return instance;
	}
	
	
	
	/**
	 * Finds the position of the first operator whose port name equals opName. Example: operators
	 * for ports a, b and c with opName "b" stop the count at 1; with no match the count reaches
	 * the size, 3, and that value is passed to Utils.checkedIndex.
	 */
	public int indexOfOperator(String opName){
		if(this.operators == null ||
				this.operators.isEmpty()){
			return -1;
		}
		
		int cEl = 0;
		for(IHidOperator op: this.operators){
			if(PortConnectionUtils.getPortName(op).equals(opName)){
				break;
			}
			cEl++;
		}
		
		return Utils.checkedIndex(operators, cEl);
	}
	
	
	/**
	 * Uses the position of the operator connected to the named port as the operator index. It is accepted only if it
	 * lies within 0..operators.size()-1, otherwise -1.
	 */
	public int indexOfConnectedOperator(String portName){
		// check operators
		if(this.operators == null ||
				this.operators.isEmpty()){
			return -1;
		}
		
		//check port connections
		if(this.portConnections == null ||
				this.portConnections.isEmpty()){
			return -1;
		}
		
		int prtElIdx = 0;
		for(IHidOperator op: this.operators){
			if(PortConnectionUtils.getPortName(op).equals(portName)){
				break;
			}
			prtElIdx++;
		}
			
		// An unmatched name leaves the counter equal to operators.size(), which fails this upper
		// bound, so that case returns -1 without reaching checkedIndex.
		if(prtElIdx >=0 &&
				prtElIdx <= this.operators.size()-1){
			return Utils.checkedIndex(operators, prtElIdx);
		}
		
		return -1;
	}
	
	
	/**
	 * Returns -1 when there are no operators; otherwise the last position of the operators list,
	 * passed through Utils.checkedIndex.
	 */
	public int lastOperatorIndex(){
		if(this.operators == null ||
				this.operators.isEmpty()){
			return -1;
		}
		return Utils.checkedIndex(operators, operators.size()-1);
	
	}
	
	/**
	 * Same as lastOperatorIndex but over the positional operator list taken from the tooltip
	 * helper.
	 */
	public int lastPositionalIndex(){
		if(this.positionalOperators == null ||
				this.positionalOperators.isEmpty()){
			return -1;
		}
		return Utils.checkedIndex(positionalOperators, positionalOperators.size()-1);
	
	}

	/**
	 * Returns an empty set only when the whole map is null or empty; for a port that is not a key,
	 * or whose value is null, the lookup yields null, so callers must check for null. While the
	 * map is the constructor's IdentityHashMap, the lookup matches by reference.
	 */
	public Set<TCConnSignal> getConnections(IRfPortElement port) {
		if(this.portConnections == null ||
				this.portConnections.isEmpty()){
			return Collections.emptySet();
		}
		
		return this.portConnections.get(port);
	}
	
	/**
	 * Unlike lastOperatorIndex, this returns the size minus one directly, without
	 * Utils.checkedIndex.
	 */
	public int maxOperatorIndex(){
		if(this.operators == null ||
				this.operators.isEmpty()){
			return -1;
		}
		
		return this.operators.size()-1;
	}

	/**
	 * Counts keys in the map's iteration order, which for an IdentityHashMap does not follow
	 * insertion order. When no port matches, the loop ends with idx equal to the map size rather
	 * than -1, so a result equal to the size means not found.
	 */
	public int indexOfPortName(String portName){
		if(this.portConnections == null ||
				this.portConnections.isEmpty()){
			return -1;
		}
		int idx = 0;
		for(IRfPortElement prt : this.portConnections.keySet()){
			if(prt.getName().equals(portName)){
				break;
			}
			
			idx++;
		}
		return idx;
	}

	/**
	 * @param instance the instance to set
	 */
	public void setInstance(IRfInstanceElement instance) {
		this.instance = instance;
	}

	/**
	 * @return the portConnections
	 */
	public Map<IRfPortElement, Set<TCConnSignal>> getPortConnections() {
		return portConnections;
	}

	/**
	 * @param portConnections the portConnections to set
	 */
	public void setPortConnections(Map<IRfPortElement, Set<TCConnSignal>> portConnections) {
		this.portConnections = portConnections;
	}

	/**
	 * @return the positional
	 */
	public boolean getPositional() {
		return positional;
	}

	/**
	 * @param positional the positional to set
	 */
	public void setPositional(boolean positional) {
		this.positional = positional;
	}
	
	
}
