/*
 * Enumerates setting identifiers, each paired with the key getValue returns. LANGUAGE_MODELS maps
 * to "DVT.AI.languageModels".
 */
package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

public enum SettingId implements IStringRepresentableEnum {
    LANGUAGE_MODELS("DVT.AI.languageModels");

    String id;

    SettingId(String id) {
        this.id = id;
    }

    @Override
    public String getValue() {
        return id;
    }
}
