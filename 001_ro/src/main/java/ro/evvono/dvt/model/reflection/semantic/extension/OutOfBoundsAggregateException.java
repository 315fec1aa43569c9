/*
 * Range error raised when a value falls outside an aggregate's index bounds.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class OutOfBoundsAggregateException extends IllegalRangeException {

    private static final long serialVersionUID = 1L;

    private int outsideValue;
    private String message;

    public OutOfBoundsAggregateException(IHidObject object, int bounds[], int outsideValue) {
        super(object);
        // Needs at least two entries; bounds {7, 0} gives "7 downto 0", {0, 7} and equal bounds
        // use "to".
        this.message = bounds[0] > bounds[1] ? bounds[0] + " downto " + bounds[1] : bounds[0] + " to " + bounds[1];
        this.outsideValue = outsideValue;
    }

    public int getOutsideValue() {
        return outsideValue;
    }

    public String getCauseMessage() {
        return message;
    }


}
