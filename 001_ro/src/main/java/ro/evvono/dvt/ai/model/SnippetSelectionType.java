/*
 * Kinds of code region a snippet can be selected as, from raw code or a whole file to constructs
 * such as method, module, entity or struct. getValue returns each kind's lowercase text; for
 * example, ACTION_BLOCK gives action_block.
 */
package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

public enum SnippetSelectionType implements IStringRepresentableEnum {

    CODE("code"),
    FILE("file"),
    CONTAINER("container"),
    ELEMENT("element"),
    ACTION_BLOCK("action_block"),
    METHOD("method"),
    PORT_LIST("port_list"),
    CLASS("class"),
    MODULE("module"),
    INTERFACE("interface"),
    PACKAGE("package"),
    ENTITY("entity"),
    ARCHITECTURE("architecture"),
    CONFIGURATION("configuration"),
    UNIT("unit"),
    STRUCT("struct");

    private String text;

    private SnippetSelectionType(String text) {
        this.text = text;
    }

    @Override
    public String getValue() {
        return text;
    }

}
