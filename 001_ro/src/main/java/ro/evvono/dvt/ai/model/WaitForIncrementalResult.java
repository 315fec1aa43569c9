/*
 * Four possible outcomes of a wait: cancelled, internal error, timeout or success. getValue
 * returns each constant's own name as text.
 */
package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

public enum WaitForIncrementalResult implements IStringRepresentableEnum {

    CANCELLED("CANCELLED"),
    INTERNAL_ERROR("INTERNAL_ERROR"),
    TIMEOUT("TIMEOUT"),
    SUCCESS("SUCCESS");

    private String result;

    private WaitForIncrementalResult(String result) {
        this.result = result;
    }

    @Override
    public String getValue() {
        return result;
    }

}
