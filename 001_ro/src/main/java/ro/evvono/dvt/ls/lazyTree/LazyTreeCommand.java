package ro.evvono.dvt.ls.lazyTree;

import com.google.gson.annotations.SerializedName;

/**
 * A command name with a payload of any type; Gson writes data by its runtime class.
 */
public class LazyTreeCommand {

    @SerializedName("command")
    private String command;

    @SerializedName("data")
    private Object data;

    public LazyTreeCommand(String command, Object data) {
        this.command = command;
        this.data = data;
    }
}
