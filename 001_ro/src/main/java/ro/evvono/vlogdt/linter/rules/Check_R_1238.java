package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

/**
 * Reports an agent type that is instantiated in more than one environment, and an environment that
 * instantiates more than one agent type.
 */
@CheckVersion("23.2.24")
@CheckID("R.1238")
@CheckName("R.1238")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.AGENT, RuleLabel.CLASS_INSTANTIATION, RuleLabel.ENVIRONMENT, RuleLabel.VERIFICATION})
@CheckTitle("Group multiple instances of the same agent")
@CheckDescription("Multiple instances of the same agent must be in the same environment in order to form a component hierarchy.\n"
        + "A nested hierarchy of verification environments may arise as verification environments are reused from the block level to the system level.\n"
        + "\n"
        + "Example:\n"
        + "\n"
        + "class my_env extends uvm_env;\n"
        + "	my_agent agent1; // allowed\n"
        + "  my_agent agent2; // allowed\n"
        + "  my_other_agent other_agent; // not allowed, more than one type of agent in an environment\n"
        + "endclass\n"
        + "\n"
        + "class my_env2 extends uvm_env;\n"
        + "  my_second_agent second_agent2; // not allowed, same type of agent used in my_env3\n"
        + "endclass\n"
        + "\n"
        + "class my_env3 extends uvm_env;\n"
        + "  my_second_agent second_agent3; // not allowed, same type of agent used in my_env2\n"
        + "endclass\n"
        + "\n"
        + "Check supports pre-waiving.")
public class Check_R_1238 extends OVMComplianceCheck {

    Map<RfDefElement, List<RfField>> fieldsByDeclaration;
    Map<RfClass, List<RfDefElement>> declarationsByEnvironment;
    Map<RfField, RfClass> environmentByField;

    Set<RfDefElement> seenDeclarations;

    private final static String agentMessage = "Agent ''{0}'' is instantiated in more than one environment:\n{1}!";
    private final static String environmentMessage = "Environment ''{0}'' instantiates more than one type of agent: {1}!";

    public Check_R_1238(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
        // Linked maps keep the order in which items were first seen, so hits are reported in a
        // stable order.
        fieldsByDeclaration = new LinkedHashMap<>(); // agent declaration, agent fields
        declarationsByEnvironment = new LinkedHashMap<>(); // environment class, agent declarations
        environmentByField = new HashMap<>(); // agent field, environment class

        seenDeclarations = new HashSet<>();
    }

    @Override
    public void runCheck() {

        for (RfClass environmentClass : project.environmentClasses.values()) {
            // check if the enviroment class (or its file) is waived. If true then do not process it's fields
            if (isFileWaived(environmentClass.getFile())) {
                continue;
            }

            checkTimeout();
            // Only the first field of each agent type is recorded per environment. Several fields
            // of the same type in one environment therefore count once, and do not trigger the
            // "more than one environment" hit.
            seenDeclarations.clear();
            // get all the fields from the current environment
            List<RfField> fields = environmentClass.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
            if (fields == null || fields.isEmpty()) {
                continue;
            }
            // check each field if it is of agent kind. If true then add it in the related maps and lists
            for (RfField field : fields) {
                // check if the field type is of an agent kind. If true then add it to the map.
                // Also in this map will be added only the first agent with a certain kind. (Only the first declared field with this kind of agent will be added)
                RfClass fieldType = LintUtils.getClassOfField(field);
                if (fieldType == null || !project.isAgent(fieldType)) {
                    continue;
                }
                // get the declaration of the current agent field
                RfDefElement declaration = fieldType.getDeclaration();
                // skip agent types already recorded for the current environment
                if (seenDeclarations.contains(declaration)) {
                    continue;
                }
                // get the agent list if it already exists
                List<RfField> agents = fieldsByDeclaration.get(declaration);
                if (agents == null) {
                    // if not create the list an put it in the map
                    agents = new ArrayList<>();
                    fieldsByDeclaration.put(declaration, agents);
                }

                // put the new values in the lists and the maps
                agents.add(field);
                seenDeclarations.add(declaration);
                environmentByField.put(field, environmentClass);
            }
        }

        // populate the map that has the environments as keys and the list of related agents as value
        for (Map.Entry<RfDefElement, List<RfField>> entry : fieldsByDeclaration.entrySet()) {
            for (RfField field : entry.getValue()) {
                RfClass environment = environmentByField.get(field);
                if (!declarationsByEnvironment.containsKey(environment)) {
                    declarationsByEnvironment.put(environment, new ArrayList<>());
                }
                declarationsByEnvironment.get(environment).add(entry.getKey());
            }
        }

        // report hits for agents that are declared in more than one environment
        for (Map.Entry<RfDefElement, List<RfField>> entry : fieldsByDeclaration.entrySet()) {
            RfDefElement declaration = entry.getKey();
            List<RfField> agents = entry.getValue();
            if (agents.size() > 1) {
                addHit(declaration.getNamedElement(), buildAgentMessage(declaration, agents), null);
            }
        }

        // report hits for environments that instantiate more than one type of agent
        for (Map.Entry<RfClass, List<RfDefElement>> entry : declarationsByEnvironment.entrySet()) {
            RfClass environment = entry.getKey();
            List<RfDefElement> declarations = entry.getValue();
            if (declarations.size() > 1) {
                addHit(environment.getNamedElement(), buildEnvironmentMessage(environment, declarations), null);
            }

        }
    }

    private String buildAgentMessage(RfDefElement declaration, List<RfField> agents) {
        StringBuilder envNames = new StringBuilder();
        for (RfField agent : agents) {
            RfFileDef file = agent.getFile();
            if (file == null) {
                continue;
            }
            ParserPath ifile = file.getParserPath();
            if (ifile == null) {
                continue;
            }
            envNames.append("'").append(environmentByField.get(agent).getName()).append("'")
                    .append(createLink(" at line " + agent.getLine() + " of " + LintUtils.getFileName(ifile.toString()),
                            ifile.toString(), agent.getLine()))
                    .append("\n");
        }
        String message = MessageFormat.format(agentMessage, declaration.getNamedElement().getName(), envNames.toString());
        // Removes the trailing newline left by the last environment entry, so the message ends
        // with the "!" placed right after the list.
        if (message.endsWith("\n")) {
            message = message.substring(0, message.length() - 1);
        }
        return message;
    }

    private String buildEnvironmentMessage(RfClass environment, List<RfDefElement> declarations) {
        StringBuilder agentNames = new StringBuilder();
        // sort the declarations by name
        Collections.sort(declarations, (o1, o2) -> (o1.getName().compareTo(o2.getName())));

        for (RfDefElement declaration : declarations) {
            if (declaration.getParserPath() == null) {
                continue;
            }
            // StringBuilder.isEmpty requires Java 15 or later.
            if (!agentNames.isEmpty()) {
                agentNames.append(", ");
            }
            agentNames.append("'").append(declaration.getNamedElement()).append("'");
        }
        return MessageFormat.format(environmentMessage, environment.getNamedElement().getName(),
                agentNames.toString());
    }

    private boolean isFileWaived(RfFileDef file) {
        if (file == null) {
            return false;
        }
        return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
    }

    // Clears the state kept across runs, since the maps are filled during runCheck and never reset
    // there.
    @Override
    public void unregisterCache() {
        super.unregisterCache();
        fieldsByDeclaration.clear();
        declarationsByEnvironment.clear();
        environmentByField.clear();
        seenDeclarations.clear();
    }

}
