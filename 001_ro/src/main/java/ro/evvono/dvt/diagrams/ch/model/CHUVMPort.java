package ro.evvono.dvt.diagrams.ch.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;

/**
 * A {@link CHPort CHPort} that belongs to a {@link CHUVMComponent CHUVMComponent}.
 */
public class CHUVMPort extends CHPort {

    /**
     * Matches a parameterized type such as "uvm_port#(pkg::item,...)" and captures the first type
     * argument without its scope, here "item".
     */
    private static final Pattern PORT_TYPE_PATTERN =
            Pattern.compile("^[a-zA-Z_$][a-zA-Z\\d_$]*#\\((?:[a-zA-Z_$][a-zA-Z\\d_$]*::)?([a-zA-Z_$][a-zA-Z\\d_$]*)[,)].*");
    /**
     * For "x of y of z" the second capture is the text after the second " of ", here "z".
     */
    private static final Pattern OF_CLAUSE_PATTERN = Pattern.compile("^.*(\\sof\\s.*?)\\sof\\s(.*)");

    /**
     * Builds a new instance of this class
     *
     * @param fullName
     *            the full name of this element
     * @param name
     *            the name of this port
     * @param label
     *            the label of this port
     * @param qualifier
     *            the qualifier of this port
     * @param kind
     *            the kind ({@link Kind Kind}) of this port
     * @param portKind
     *            the direction ({@link DirectionKind DirectionKind}) of this port
     * @param parent
     *            the parent container
     * @param project
     *            the {@link IProject project} where this element is defined
     * @param language
     *            the kind of language this element is defined
     */
    public CHUVMPort (String fullName, String name, String label, String qualifier, Kind kind, DirectionKind portKind,
            CHUVMComponent parent, IProject project, LanguageKind language) {
        super(fullName, name, label, qualifier, kind, portKind, parent, project, language);

    }

    @Override
    public CHPort copyInto (CHContainer target) {
        // Ports can only be copied into components; any other target gives null.
        if (!(target instanceof CHUVMComponent)) {
            return null;
        }

        CHUVMPort copy = new CHUVMPort(getId(), getName(), getDisplayName(), getQualifier(), getKind(), getDirection(),
                (CHUVMComponent) target, getProject(), getLanguageKind());
        copy.setSelected(isSelected());
        copy.setEnabled(isEnabled());
        copy.setVisible(isVisible());
        // The name and label chains are rebuilt for the new parent instead of being copied.
        copy.buildNameChain();
        copy.buildLabelChain();
        copy.setParameters(getParameters().copy());

        return copy;
    }

    /**
     * Type name from the qualifier, or null when there is no qualifier or neither pattern matches.
     * The parameterized form is tried first.
     */
    public String getPortType () {
        String qualifier = getQualifier();
        if (qualifier == null) {
            return null;
        }

        Matcher matcher = PORT_TYPE_PATTERN.matcher(qualifier);
        if (matcher.matches()) {
            return matcher.group(1);
        }

        matcher = OF_CLAUSE_PATTERN.matcher(qualifier);
        if (matcher.matches()) {
            return matcher.group(2).trim();
        }

        return null;
    }
}
