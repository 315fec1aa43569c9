/*
 * Holds the state for override annotations: an enabled flag, a map from each annotation to its
 * position, and a map between positions. It only stores and returns these values. The constructor
 * sets the flag and target map through the setters, and the annotation map starts empty.
 */
package ro.evvono.dvt.ui.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;

public class DVTOverrideAnnotationProvider {
	
	/**
	 * Starts empty rather than null; the setter replaces the whole map reference rather than
	 * copying its entries.
	 */
	private Map<Annotation, Position> annotationPositions = new HashMap<>();
	
	private boolean enabled;

	private Map<Position, Position> targetPositions;

	public DVTOverrideAnnotationProvider(Map<Position, Position> targets, boolean enabled) {
		setEnabled(enabled);
		setTargetPositions(targets);
	}

	public Map<Annotation, Position> getAnnotationPositions() {
		return annotationPositions;
	}
	
	public void setAnnotationPositions(Map<Annotation, Position> annotationPositions) {
		this.annotationPositions = annotationPositions;
	}
		
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public Map<Position, Position> getTargetPositions() {
		return targetPositions;
	}

	public void setTargetPositions(Map<Position, Position> targetPositions) {
		this.targetPositions = targetPositions;
	}
	
}
