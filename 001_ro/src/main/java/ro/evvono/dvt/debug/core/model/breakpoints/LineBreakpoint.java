/*
 * A debugger line breakpoint that records location, optional condition, hit count and flags,
 * implementing the Eclipse IBreakpoint interface without a stored marker. applyAttributes fills
 * the hit count, trigger point and value-change settings from option keys defined in
 * BreakpointPropertiesAttributesArgs. checkHitCount counts hits down and, at zero, disables the
 * breakpoint and reports the change to the client through DebugClient. replaceLastValue keeps the
 * latest value per debug target so a caller can compare it with the previous one.
 */
package ro.evvono.dvt.debug.core.model.breakpoints;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.internal.resources.Marker;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.lsp4j.debug.Breakpoint;
import org.eclipse.lsp4j.debug.BreakpointEventArguments;
import org.eclipse.lsp4j.debug.Source;

import ro.evvono.dvt.debug.DebugClient;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.startup.core.DVTLogger;

public class LineBreakpoint implements IBreakpoint {

	private int breakpointId;
	private int lineNumber;
	private String resourcePath;
	private String typeName;
	private boolean enabled;
	private boolean persistent;
	
	private String condition;
	private boolean hasCondition;
	/**
	 * Remaining hits before the breakpoint disables itself; -1 means no hit count, which is what
	 * hasHitCount checks.
	 */
	private int hitCount;
	private boolean triggerPoint;
	private boolean valueChange;
	/**
	 * Last value per debug target, read and written only through replaceLastValue.
	 */
	private Map<IDebugTarget, IELParamValue> lastValues;
	
	public LineBreakpoint(int id, int lineNumber, String resourcePath, String typeName, String condition, String hitCount) {
		this.lastValues = new HashMap<>();
		
		this.breakpointId = id;
		this.lineNumber = lineNumber;
		this.resourcePath = resourcePath;
		this.typeName = typeName;
		this.enabled = true;
		this.persistent = true;
		this.condition = condition;
		this.hasCondition = condition != null && !condition.isEmpty();
		// A null or non-numeric string makes parseInt throw NumberFormatException, leaving -1 for
		// no hit count; for example "5" gives 5 and "" gives -1.
		try {
			this.hitCount = Integer.parseInt(hitCount);
		} catch (NumberFormatException ex) {
			this.hitCount = -1;
		}
		// Value-change starts on; applyAttributes switches it off when the condition-value-change
		// option is given.
		this.valueChange = true;
	}

	public LineBreakpoint(LineBreakpoint breakpoint) throws CoreException {
		// The copy starts with no remembered values per target.
		this.lastValues = new HashMap<>();
		
		this.breakpointId = breakpoint.getBreakpointId();
		this.lineNumber = breakpoint.getLineNumber();
		this.resourcePath = breakpoint.getResourcePath();
		this.typeName = breakpoint.getTypeName();
		this.enabled = breakpoint.isEnabled();
		this.persistent = breakpoint.isPersistent();
		
		this.condition = breakpoint.getCondition();
		this.hasCondition = breakpoint.hasCondition();
		this.hitCount = breakpoint.getHitCount();
		this.valueChange = breakpoint.isValueChange();
	}
	
	public int getBreakpointId() {
		return breakpointId;
	}

	public void setBreakpointId(int breakpointId) {
		this.breakpointId = breakpointId;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	@Override
	public boolean isEnabled() throws CoreException {
		return this.enabled;
	}

	@Override
	public void setEnabled(boolean enabled) throws CoreException {
		this.enabled = enabled;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	
	public String getTypeName() {
		return this.typeName;
	}
	
	public String getResourcePath() {
		return this.resourcePath;
	}

	@Override
	public void delete() throws CoreException {
	}

	@Override
	public IMarker getMarker() {
		// Each call builds a new marker on the project file at resourcePath carrying only the line
		// number; nothing keeps it, and setMarker ignores its argument.
		Marker marker = new Marker(LSManager.INSTANCE.getIProject().getFile(this.resourcePath));
		marker.setAttribute("lineNumber", this.lineNumber);
		return marker;
	}

	@Override
	public String getModelIdentifier() {
		return null;
	}

	@Override
	public void setMarker(IMarker marker) throws CoreException {
	}

	@Override
	public boolean isPersisted() throws CoreException {
		return false;
	}

	@Override
	public boolean isRegistered() throws CoreException {
		return false;
	}

	@Override
	public void setPersisted(boolean persisted) throws CoreException {
	}

	@Override
	public void setRegistered(boolean registered) throws CoreException {
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	public String getCondition() {
		return this.condition;
	}

	/**
	 * Counts one hit down. Traced: hitCount 3 becomes 2 and returns true; 1 becomes 0, disables
	 * the breakpoint, notifies the client and returns false; a count already at 0 returns true and
	 * -1 returns false, both unchanged.
	 */
	public boolean checkHitCount() {
		int leftCount = this.getHitCount();
		
		try {
			if (leftCount > 0) {
				leftCount--;
				this.setHitCount(leftCount);
				if (leftCount == 0) {
					this.setEnabled(false);
					// Sends a changed event marking the breakpoint unverified with a message,
					// using the last element of resourcePath as the source name; the callback also
					// clears persistent.
					DebugClient.INSTANCE.run(client -> {
						BreakpointEventArguments args = new BreakpointEventArguments();
						args.setReason("changed");

						Breakpoint bp = new Breakpoint();
						bp.setId(this.breakpointId);
						bp.setLine(this.lineNumber);
						bp.setVerified(false);
						this.setPersistent(false);
						bp.setMessage("Hit count disabled!");
						Source source = new Source();
						source.setPath(resourcePath);
						source.setName(Paths.get(resourcePath).getFileName().toString());
						bp.setSource(source);

						args.setBreakpoint(bp);
						
						client.breakpoint(args);

					});
					return false;
				} 
				return true;
			}
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		if (leftCount == 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setHitCount(int hitCount) {
		this.hitCount = hitCount;
	}

	public boolean hasCondition() {
		return this.hasCondition;
	}

	public boolean isValueChange() {
		return this.valueChange;
	}
	
	public void setValueChange(boolean valueChange) {
		this.valueChange = valueChange;
	}

	public boolean isTriggerPoint() {
		return this.triggerPoint;
	}

	public void setTriggerPoint(boolean triggerPoint) {
		this.triggerPoint = triggerPoint;
	}

	/**
	 * Returns the previous value for target, or null if none was stored. With {A: v1}, calling for
	 * A with v2 returns v1; calling for B clears A and returns null.
	 */
	protected IELParamValue replaceLastValue(IDebugTarget target, IELParamValue value) {
		IELParamValue oldValue = this.lastValues.get(target);

		// a target without a stored value discards the values kept for the others
		if (oldValue == null) {
			lastValues.clear();
		}

		this.lastValues.put(target, value);
		return oldValue;
	}
	
	public boolean hasHitCount() {
		if (this.hitCount != -1) {
			return true;
		} else {
			return false;
		}
	}

	public int getHitCount() {
		return this.hitCount;
	}
	
	/**
	 * For trigger point and condition value change only the presence of a key counts, not its
	 * value. A null map changes nothing.
	 */
	public void applyAttributes(Map<String, String> attrs) {
		if (attrs == null) {
			return;
		}
		// The long form wins over the shorthand; a non-numeric value makes parseInt throw
		// NumberFormatException here, unlike the constructor.
		String hitCountValue = attrs.get(BreakpointPropertiesAttributesArgs.HITCOUNT.getName());
		if (hitCountValue == null) {
			hitCountValue = attrs.get(BreakpointPropertiesAttributesArgs.HITCOUNT_SHORTHAND.getName());
		}

		if (hitCountValue != null) {
			this.setHitCount(Integer.parseInt(hitCountValue));
		}

		boolean triggerPoint = false;
		triggerPoint |= attrs.containsKey(BreakpointPropertiesAttributesArgs.TRIGGERPOINT.getName());
		triggerPoint |= attrs.containsKey(BreakpointPropertiesAttributesArgs.TRIGGERPOINT_SHORTHAND.getName());

		// Only ever sets the flag, so a missing key leaves an earlier true in place.
		if (triggerPoint) {
			this.setTriggerPoint(true);
		}

		boolean condChange = false;
		condChange |= attrs.containsKey(BreakpointPropertiesAttributesArgs.CONDITION_VALUE_CHANGE.getName());
		condChange |= attrs.containsKey(BreakpointPropertiesAttributesArgs.CONDITION_VALUE_CHANGE_SHORTHAND.getName());

		if (condChange) {
			this.setValueChange(false);
		}
	}

	@Override
	public int hashCode() {
		// Uses only whether a hit count is set, as equals does.
		return Objects.hash(condition, hasCondition, hasHitCount(), valueChange, triggerPoint, lineNumber, resourcePath, typeName);
	}

	@Override
	public boolean equals(Object obj) {
		// Breakpoints at the same place with the same condition and flags are equal even with
		// different ids, enabled states or remaining hit counts.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LineBreakpoint other = (LineBreakpoint) obj;
		return Objects.equals(condition, other.condition) && hasCondition == other.hasCondition && hasHitCount() == other.hasHitCount() &&
				valueChange == other.valueChange && triggerPoint == other.triggerPoint && lineNumber == other.lineNumber &&
				Objects.equals(resourcePath, other.resourcePath) && Objects.equals(typeName, other.typeName);
	}
	
}
