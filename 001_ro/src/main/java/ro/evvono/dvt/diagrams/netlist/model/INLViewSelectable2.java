package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Objects;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * A selectable diagram element that stands for a design instance: it can be expanded, stepped into and its
 * declaration opened.
 */
public interface INLViewSelectable2 extends INLViewSelectable {

    boolean isExpandable();

    void openDeclaration(IProject currentProject, boolean forcePreview);

    boolean hasInstances();

    StepIntoWrapper getStepIntoWrapper();

    /**
     * What stepping into an instance gate opens: the gate, whether it is entered through a flow diagram and its
     * instance path.
     */
    final class StepIntoWrapper {
        public final NLInstanceGate gate;
        public final boolean logicGate;
        private final ElementPath instancePath;

        private StepIntoWrapper(NLInstanceGate gate, boolean logicGate, ElementPath instancePath) {
            this.gate = gate;
            this.logicGate = logicGate;
            this.instancePath = instancePath;
        }

        /**
         * This is the only way to create a wrapper; the constructor is private.
         */
        public static StepIntoWrapper create(NLInstanceGate gate, boolean logicGate, ElementPath instancePath) {
            return new StepIntoWrapper(gate, logicGate, instancePath);
        }

        public ElementPath getInstancePath() {
            return instancePath;
        }

        /**
         * Equality and hash use the same three fields, so wrappers can serve as set or map keys.
         * Objects.equals and Objects.hash accept null gate and path.
         */
        @Override
        public int hashCode() {
            return Objects.hash(gate, logicGate, instancePath);
        }

        @Override
        public boolean equals(Object obj) {
            // instanceof also rejects null; the class is final, so no subclass can break symmetry.
            if (!(obj instanceof StepIntoWrapper)) {
                return false;
            }
            StepIntoWrapper other = (StepIntoWrapper) obj;
            return Objects.equals(gate, other.gate) && logicGate == other.logicGate
                    && Objects.equals(instancePath, other.instancePath);
        }
    }
}
