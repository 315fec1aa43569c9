/*
 * Shared, lazily created singleton for vi input state. It holds the command being typed, the last
 * saved command and the text typed during insert mode. Commands are built up with append and
 * classified by their prefix.
 */
package com.welrirel.viplugineclipse;

public class Buffer {

    /**
     * Created on first getInstance. The creation is not synchronized.
     */
    private static Buffer instance = null;
    private String command;
    private String lastCommand;
    /**
     * Filled by DocumentAdapter.documentChanged while the layer is in insert or replace mode.
     */
    private StringBuffer insertBuffer;

    private Buffer() {
        this.command = "";
        this.lastCommand = "";
        this.insertBuffer = new StringBuffer();
    }

    public static Buffer getInstance() {
        if (instance == null) {
            instance = new Buffer();
        }
        return instance;
    }

    public String getCommand() {
        return this.command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void append(char command) {
        this.command = this.command + command;
    }

    public void append(String command) {
        this.command = this.command + command;
    }

    /**
     * Copies the current command into lastCommand. The overload below stores a given string
     * instead.
     */
    public void save() {
        this.lastCommand = this.command;
    }

    public void save(String command) {
        this.lastCommand = command;
    }

    public String getLastCommand() {
        return this.lastCommand;
    }

    /**
     * @return true for colon, search, "r" and "d/", "y/", "c/" commands.
     */
    public boolean isMappingUnsuiteable() {
        // Examples: ":w", "/foo", "rx" and "d/x" return true, while "dd" returns false.
        if (isColonOrSearchCommand()
                || command.startsWith("r")
                || command.startsWith("d/")
                || command.startsWith("y/")
                || command.startsWith("c/")) {
            return true;
        }
        return false;
    }

    public boolean isColonOrSearchCommand() {
        // Only the first character is tested: ":" for colon commands, "/" or "?" for searches.
        if (command.startsWith(":")
                || command.startsWith("/")
                || command.startsWith("?")) {
            return true;
        }
        return false;
    }

    public StringBuffer getInsertBuffer() {
        return insertBuffer;
    }

    public void setInsertBuffer(StringBuffer insertBuffer) {
        this.insertBuffer = insertBuffer;
    }
}
