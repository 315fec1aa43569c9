/*
 * Keeps the positions of one category in step with document edits, using its own overlap cases
 * rather than the inherited ones. For each edit it stores the edit's offset, removed length and
 * inserted length in the inherited fields. It then visits every position of the category, moving
 * it, growing or shrinking it, or deleting it and removing it from the document. The document
 * reference lives only for the duration of one update call.
 */
package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.Position;

/**
 * <code>DVTPositionUpdater</code> updates the positions of one position category
 * when the document changes.
 *
 */
public class DVTPositionUpdater extends DefaultPositionUpdater {

	// The position category this updater handles
	private final String category;

	public DVTPositionUpdater(String category) {
		super(category);
		this.category = category;
	}

	/**
	 * <p>
	 * Updates the positions of this updater's category. Nothing is updated while a
	 * rewrite session is active on a document with more than 15000 lines.
	 * </p>
	 */
	@Override
	public void update(DocumentEvent event) {
		IDocument document = event.getDocument();
		if (document instanceof IDocumentExtension4) {
			IDocumentExtension4 document4 = (IDocumentExtension4) document;
			if ((document4.getActiveRewriteSession() != null)
					&& (document.getNumberOfLines() > 15000)
					) {
				return;
			}
		}

		try {
			fOffset = event.getOffset();
			fLength = event.getLength();
			// A null text is a pure deletion, so nothing is inserted and the replace length is 0.
			fReplaceLength = (event.getText() == null ? 0 : event.getText().length());
			fDocument = document;

			Position[] toUpdate = fDocument.getPositions(category);
			for (int i = 0; i < toUpdate.length; i++) {
				fPosition = toUpdate[i];
				fOriginalPosition.offset = fPosition.offset;
				fOriginalPosition.length = fPosition.length;
				// x makes offset + x the last character inside the position: offset 10, length 5
				// gives x = 4 and last character 14.
				int x = fPosition.length - 1;

				// The edit lies wholly inside the position, so only the length changes: position
				// 10..14 with 2 removed and 5 inserted at 12 grows to length 8.
				if ((fPosition.offset <= fOffset) && (fPosition.offset < fOffset + fLength) && fOffset + fLength <= (fPosition.offset + x)) {
					fPosition.length += (fReplaceLength - fLength);
				} else {

					// The edit starts inside the position and runs past its last character.
					if (fPosition.offset <= fOffset && fOffset < (fPosition.offset + x) && fOffset + fLength > (fPosition.offset + x)) {
						if ((fOffset + fReplaceLength) < (fPosition.offset + x))
							fPosition.length = fOffset + fReplaceLength - fPosition.offset;
					} else {
						// The edit starts before the position and ends inside it; if the new text
						// ends before the position starts, the position is dropped.
						if (fOffset < fPosition.offset && fPosition.offset < fOffset + fLength && fOffset + fLength < (fPosition.offset + x)) {
							if (fOffset + fReplaceLength < fPosition.offset) {
								fPosition.delete();
								try {
									fDocument.removePosition(category, fPosition);
								} catch (BadPositionCategoryException e0) {
								}
							} else {
								fPosition.length += (fReplaceLength - fLength);
							}
						} else {
							// The edit ends at or before the position's start, so the position
							// shifts: 2 removed and none inserted at 3 moves offset 10 to 8.
							if (fOffset <= fPosition.offset && fOffset + fLength <= fPosition.offset) {
								fPosition.offset += (fReplaceLength - fLength);
							} else {
								// The edit covers the whole position.
								if (fOffset < fPosition.offset && fPosition.offset + x < fOffset + fLength) {
									if (fPosition.offset < fOffset + fReplaceLength && fOffset + fReplaceLength < fPosition.offset + x) {
										fPosition.length = fOffset + fReplaceLength - fPosition.offset;
									} else {
										if (fOffset + fReplaceLength < fPosition.offset) {
											fPosition.delete();
											try {
												fDocument.removePosition(category, fPosition);
											} catch (BadPositionCategoryException ex) {
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (BadPositionCategoryException ex) {
			// ignore the exception
		} finally {
			// Cleared so the updater holds no document between events.
			fDocument = null;
		}
	}
}
