package ro.evvono.pssdt.diagrams.action.model;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.pssdt.model.reflection.StructKind;

/**
 * Representation for a {@link ActionDiagramNode}'s member.
 */
public class ActionDiagramMemberNode implements IActionDiagramElement {

    /**
     * Types of MemberKinds
     */
    public enum MemberKind {
        /**
         * The converter adds member nodes in this order: locks, shares, inputs, outputs.
         */
        LOCK, SHARE, INPUT, OUTPUT
    }

    private StructKind structKind;
    private String name;
    private String type;
    private String pool;
    private MemberKind kind;
    private GoToInfo source;
    private GoToInfo poolSource;
    private String inspectInfo;

    /**
     * Creates a member node for the creation of the diagram.
     * 
     * @param structKind the {@link StructKind} value of this member
     * @param name Node name
     * @param type Node type
     * @param pool Node pool
     * @param kind the {@link MemberKind} value of this member
     * @param source source information for the member
     * @param poolSource source information for the pool
     * @param inspectInfo tooltip text for this node
     */
    public ActionDiagramMemberNode(String name, String type, String pool, MemberKind kind, StructKind structKind,
            GoToInfo source, GoToInfo poolSource, String inspectInfo) {
        this.name = name;
        this.type = type;
        this.pool = pool;
        this.kind = kind;
        this.structKind = structKind;
        this.source = source;
        this.poolSource = poolSource;
        this.inspectInfo = inspectInfo;
    }

    @Override
    public String getIdentifier() {
        // The identifier is the name, which may be null.
        return name;
    }

    /**
     * @return Node type
     */
    public String getType() {
        return type;
    }

    /**
     * @return Node pool
     */
    public String getPool() {
        return pool;
    }

    /**
     * @return Node kind
     */
    public MemberKind getKind() {
        return kind;
    }

    /**
     * @return Node struct kind
     */
    public StructKind getStructKind() {
        return structKind;
    }

    /**
     * @return Source information for the member, see {@link GoToInfo}
     */
    public GoToInfo getSourceMarker() {
        return source;
    }

    public void setSourceMarker(GoToInfo marker) {
        this.source = marker;
    }

    /**
     * @return Source information for the pool, see {@link GoToInfo}
     */
    public GoToInfo getPoolSourceMarker() {
        return poolSource;
    }

    @Override
    public String toString() {
        // Calls kind.name(), so this throws when kind is null; null type, name or pool print as
        // "null".
        return new StringBuilder(kind.name()).append(" ").append(type).append(" ").append(name).append(" ").append(pool)
                .toString();
    }

    /**
     * Sets the information for this node's tooltip. All needed new lines must be included in the string.
     * 
     * @param inspectInfo string representing the inspect info
     */
    public void setInspectInfo(String inspectInfo) {
        this.inspectInfo = inspectInfo;
    }

    /**
     * @return inspectInfo string representing the inspect info
     */
    public String getInspectInfo() {
        return inspectInfo;
    }
}
