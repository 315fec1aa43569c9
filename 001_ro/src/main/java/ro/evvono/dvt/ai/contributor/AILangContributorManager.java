/*
 * Holds the one shared contributor instance for each of the three supported languages and hands
 * them out either all together or by language kind. The contributors are created once, when the
 * enum constant is first used, so every caller shares the same objects.
 */
package ro.evvono.dvt.ai.contributor;

import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.LanguageKind;

public enum AILangContributorManager {

    INSTANCE;

    private final VlogAIContributor vlogAIContributor;
    private final VhdlAIContributor vhdlAIContributor;
    private final EAIContributor eAIContributor;

    private AILangContributorManager() {
        vlogAIContributor = new VlogAIContributor();
        vhdlAIContributor = new VhdlAIContributor();
        eAIContributor = new EAIContributor();
    }

    public List<IAILangContributor> getContributors() {
        return Arrays.asList(vlogAIContributor, vhdlAIContributor, eAIContributor);
    }

    /**
     * Returns the matching contributor. A null kind, or any kind outside VLOG, VHDL and E, gives
     * null.
     */
    public IAILangContributor getContributor(LanguageKind langKind) {
        if (langKind == null) {
            return null;
        }

        switch (langKind) {
            case VLOG :
                return vlogAIContributor;
            case VHDL :
                return vhdlAIContributor;
            case E :
                return eAIContributor;
        }

        return null;
    }

}
