/*
 * Contract for objects that expose occurrences, either a default one or one looked up by id, plus
 * their source position data.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public interface IHidOccurrenceHolder {
    public boolean hasOccurrence(long occurrenceId);
    public HidOccurrence getOccurrence();
    public HidOccurrence getOccurrence(long occurrenceId);
    public int getLine();
    public int getOffset();
    public int getVirtualOffset();
}
