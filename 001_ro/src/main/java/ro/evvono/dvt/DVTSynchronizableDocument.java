/*
 * Adds many positions to one existing category in a single step. When the document has a lock
 * object, it reaches the ancestor's private position maps by reflection under that lock. It merges
 * old and new positions into fresh lists, sorts one by start and one by end, and installs both;
 * with no lock it adds positions one at a time.
 */
package ro.evvono.dvt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.filebuffers.SynchronizableDocument;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

public class DVTSynchronizableDocument extends SynchronizableDocument implements IDocument {

	public DVTSynchronizableDocument() {
	}
	
	public DVTSynchronizableDocument(String content) {
		// Store and line tracker get the same text so line lookups match the content.
		getStore().set(content);
		getTracker().set(content);
	}
	
	public void addPositions(String category, Collection<Position> p) throws Exception {
		if (category == null)
			throw new BadPositionCategoryException();
		
		Object lock = this.getLockObject();
		if (lock == null) {
			for (Position pos: p) {
				super.addPosition(category, pos);
			}
			return;
		}
		
		synchronized (lock) {
			// super.getClass() is the runtime class, so this relies on exactly three levels of
			// inheritance above it.
			Class<?> AbstractDocument = super.getClass().getSuperclass().getSuperclass().getSuperclass();
			Field tmpField = AbstractDocument.getDeclaredField("fPositions");
			tmpField.setAccessible(true);
			@SuppressWarnings("unchecked")
			Map<String, List<Position>> fPostions = (Map<String, List<Position>>) tmpField.get(this);

			Field tmpField1 = AbstractDocument.getDeclaredField("fEndPositions");
			tmpField1.setAccessible(true);
			@SuppressWarnings("unchecked")
			Map<String, List<Position>> fEndPostions = (Map<String, List<Position>>) tmpField1.get(this);
			
			// The category must already exist in both maps, or nothing is changed.
			final List<Position> categoryPositions = fPostions.get(category);
			if (categoryPositions == null)
				throw new BadPositionCategoryException();

			final List<Position> categoryEndPositions = fEndPostions.get(category);
			if (categoryEndPositions == null)
				throw new BadPositionCategoryException();

			// New lists replace the old ones through put instead of editing them in place.
			final List<Position> newCategoryPositions = new ArrayList<>(categoryPositions.size() + p.size());
			final List<Position> newCategoryEndPositions = new ArrayList<>(categoryEndPositions.size() + p.size());
			
			newCategoryPositions.addAll(categoryPositions);
			newCategoryPositions.addAll(p);
			
			newCategoryEndPositions.addAll(categoryEndPositions);
			newCategoryEndPositions.addAll(p);
			
			newCategoryPositions.sort(new Comparator<Object>() {
				public int compareByOffset(Position p1, Position p2) {
					return p1.offset - p2.offset;
				}

				@Override
				public int compare(Object o1, Object o2) {
					return compareByOffset((Position) o1, (Position) o2);
				}
			});
			
			// Ordered by end offset: offset 2 length 10 (end 12) sorts after offset 5 length 3
			// (end 8).
			newCategoryEndPositions.sort(new Comparator<Object>() {
				public int compareByEnd(Position p1, Position p2) {
					return p1.offset + p1.length - p2.offset - p2.length;
				}
				
				@Override
				public int compare(Object o1, Object o2) {
					return compareByEnd((Position) o1, (Position) o2);
				}
			});
			
			fPostions.put(category, newCategoryPositions);
			fEndPostions.put(category, newCategoryEndPositions);
		}
	}
}
