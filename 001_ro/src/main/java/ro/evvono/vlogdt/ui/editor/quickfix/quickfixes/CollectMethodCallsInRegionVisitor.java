package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 *
 * A visitor that collects function/method calls with arguments within a selected region.
 *
 */
public class CollectMethodCallsInRegionVisitor extends RfHidVisitor {

	private List<IHidAccessArgs> calls;

	// The location in file of the queried HID.
	private int startOffset;
	private int endOffset;

	@Override public void setHolder(IHidHolder holder) {
		this.holder = holder;
	}

	@Override public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	};

	/**
	 * Constructor.
	 * 
	 * @param region
	 *            - the region in which to search
	 */
	public CollectMethodCallsInRegionVisitor(IRegion region) {
		super();
		calls = new ArrayList<IHidAccessArgs>();
		this.startOffset = region.getOffset();
		this.endOffset = this.startOffset + region.getLength();
	}
	
	@Override
	public boolean visit(IHidObject hidObject) {
		RfHid hid = (RfHid) hidObject;
		return collectCalls(hid);
	}

	/**
	 * Actual visit operation.
	 * 
	 * @param hid
	 * @return true
	 */
	public boolean collectCalls(RfHid hid) {
		// The method always returns true, so the visit covers every HID and collects all matching
		// calls.
		if(!hid.hasAccesses()) {
			return true;
		}
				
		// Iterate through all accesses of the HID
		for (HidAccess access : hid.getAccesses()) {
			
			// If the access does not have any arguments, continue.
			if(!(access instanceof IHidAccessArgs)) {
				continue;
			}
			
			// if corrupted, continue
			HidOccurrence occurrence = access.getOccurrence();
			// Accesses without an occurrence have no offset and are skipped.
			if (occurrence == null) {
				continue;
			}
			
			int accessStart = occurrence.getOffset();
			// Only accesses starting within the inclusive range startOffset..endOffset are
			// collected.
			if (accessStart < this.startOffset || accessStart > this.endOffset) {
				continue;
			}

			// Now collect the IHidAccessArgs in a list of calls
			List<? extends IHidObject> actuals = ((IHidAccessArgs) access)
					.getArgumentValues();

			// If the method call has no arguments, continue
			if(actuals == null || actuals.isEmpty()) {
				continue;
			}
			
			// Add to the result the current access node.
			calls.add((IHidAccessArgs) access);
		}	
		
		return true;
	}
	
	/**
	 * Returns the collected calls.
	 */
	public List<IHidAccessArgs> getCalls() {
		return calls;
	}

	/**
	 * Returns the hids passed as arguments to the collected calls, in call order.
	 */
	public Set<IHid> getMethodCallHids() {
		Set<IHid> hids = new LinkedHashSet<IHid>();
		for (IHidAccessArgs call : calls) {
			for (IHidObject argument : call.getArgumentValues()) {
				if (argument instanceof IHid) {
					hids.add((IHid) argument);
				}
			}
		}
		return hids;
	}
	
	public IHidHolder getHolder() {
		return holder;
	}

	public ParserPath getParserPath() {
		return parserPath;
	}
}
