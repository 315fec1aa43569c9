/*
 * Holds the pieces of one editor tooltip in a map keyed by the TooltipContent kind, each value
 * being a String, Integer, BitFieldModel or IProject. Every setter funnels into putContent, which
 * drops null values, logs and drops other types, and for most text kinds can append to the text
 * already stored instead of replacing it. Getters return a default (empty string, -1 or null) when
 * a kind is absent; isEmpty and getCombinedText read through those getters, while has checks the
 * map itself. setComputing puts a placeholder comment in place while the real text is being
 * produced and removes it afterwards if nothing replaced it.
 */
package ro.evvono.dvt.ui.editor.hover;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.CommentUtils;

public class DVTTooltipContent {

    /**
     * Keys of the content map; as the getters cast them, LINE and COLUMN hold Integers,
     * BITFIELD_REGISTER a BitFieldModel, PROJECT an IProject and every other kind a String.
     */
    public enum TooltipContent {
        SIGNATURE, COMMENT, SHALLOW, UPF_SIGNATURE, WAVEDROM_DIAGRAM, BITFIELD_DIAGRAM, MERMAID_DIAGRAM, BITFIELD_REGISTER,
        DEBUG_INFO, LINE, COLUMN, FILE, PREFERENCE, WAVE_VALUE, LINTER_PRAGMA, PROJECT
    }

    public static final int MAX_CONTENT_LENGTH = 200;

    /**
     * An EnumMap keeps at most one value per kind, so a plain set replaces whatever that kind held
     * before.
     */
    private Map<TooltipContent, Object> contents = new EnumMap<>(TooltipContent.class);

    /**
     * Set only through setComputing, and left unchanged while the old verbatim mode is active.
     */
    private boolean computing;

    /**
     * Placeholder stored as the comment while computing; setComputing(false) compares against it
     * to decide whether to clear the comment.
     */
    public static final String COMPUTING_MESSAGE = "Computing tooltip content...";

    public void setContent(TooltipContent tooltipContent, String content) {
        putContent(tooltipContent, content, false);
    }

    /**
     * Meant for LINE and COLUMN; an Integer stored under a text kind makes that kind's String
     * getter throw ClassCastException.
     */
    public void setContent(TooltipContent tooltipContent, Integer content) {
        putContent(tooltipContent, content, false);
    }

    /**
     * With spaceBefore true and text already stored under a kind that supports appending, the new
     * text is concatenated directly after it, e.g. "int" followed by addContent(SIGNATURE, " x",
     * true) gives "int x". Otherwise, and always for BITFIELD_DIAGRAM, FILE, PREFERENCE and
     * LINTER_PRAGMA, it replaces the value.
     */
    public void addContent(TooltipContent tooltipContent, String content, boolean spaceBefore) {
        putContent(tooltipContent, content, spaceBefore);
    }

    public void setContent(TooltipContent tooltipContent, BitFieldModel content) {
        putContent(tooltipContent, content, false);
    }

    public void setContent(TooltipContent tooltipContent, IProject content) {
        putContent(tooltipContent, content, false);
    }

    /**
     * True when all nine listed text kinds are absent or empty strings; LINE, COLUMN, FILE,
     * PREFERENCE, WAVE_VALUE, BITFIELD_REGISTER and PROJECT are not consulted, so content holding
     * only those still counts as empty.
     */
    public boolean isEmpty() {
        if (getComment().isEmpty()
                && getSignature().isEmpty()
                && getDebugInfo().isEmpty()
                && getShallow().isEmpty()
                && getUpfSignature().isEmpty()
                && getWavedromDiagram().isEmpty()
                && getMermaidDiagram().isEmpty()
                && getBitfieldDiagram().isEmpty()
                && getLinterPragma().isEmpty()) {
            return true;
        }
        return false;
    }

    public void setComputing(boolean isComputing) {

        // No computing message while the old verbatim support is active
        if (CommentUtils.getInstance().isOldVerbatim()) {
            // Returning here leaves both the computing flag and the current comment untouched.
            return;
        }

        this.computing = isComputing;

        // Starting overwrites any existing comment with the placeholder.
        if (isComputing) {
            setContent(TooltipContent.COMMENT, COMPUTING_MESSAGE);
        } else if (COMPUTING_MESSAGE.equals(getComment())) {
            // The comment is cleared only while it is still the placeholder, so a real comment set
            // during computing survives; clearing stores "" rather than removing the key, so
            // has(COMMENT) stays true afterwards.
            setContent(TooltipContent.COMMENT, "");
        }
    }

    public boolean isComputing() {
        return computing;
    }

    /**
     * Most kinds count as present once their key exists, even when the stored string is empty;
     * WAVEDROM_DIAGRAM and MERMAID_DIAGRAM need a non-empty String. A null kind throws
     * NullPointerException from the switch.
     */
    public boolean has(TooltipContent tooltipElement) {
        switch (tooltipElement) {
            case COMMENT:
                return hasComment();
            case COLUMN:
                return hasColumn();
            case DEBUG_INFO:
                return hasDebugInfo();
            case LINE:
                return hasLine();
            case FILE:
                return hasFile();
            case PREFERENCE:
                return hasPreference();
            case LINTER_PRAGMA:
                return hasLinterPragma();
            case BITFIELD_DIAGRAM:
                return hasBitfieldDiagram();
            case BITFIELD_REGISTER:
                return hasBitfieldRegister();
            case MERMAID_DIAGRAM:
                return hasMermaidDiagram();
            case SHALLOW:
                return hasShallow();
            case SIGNATURE:
                return hasSignature();
            case UPF_SIGNATURE:
                return hasUpfSignature();
            case WAVEDROM_DIAGRAM:
                return hasWavedromDiagram();
            case WAVE_VALUE:
                return hasWaveValue();
            case PROJECT:
                return hasProject();
            default:
                return false;
        }
    }

    private boolean hasBitfieldDiagram() {
        return contents.containsKey(TooltipContent.BITFIELD_DIAGRAM);
    }

    private boolean hasPreference() {
        return contents.containsKey(TooltipContent.PREFERENCE);
    }

    private boolean hasFile() {
        return contents.containsKey(TooltipContent.FILE);
    }

    private boolean hasSignature() {
        return contents.containsKey(TooltipContent.SIGNATURE);
    }

    private boolean hasComment() {
        return contents.containsKey(TooltipContent.COMMENT);
    }

    private boolean hasShallow() {
        return contents.containsKey(TooltipContent.SHALLOW);
    }

    private boolean hasUpfSignature() {
        return contents.containsKey(TooltipContent.UPF_SIGNATURE);
    }

    private boolean hasWaveValue() {
        return contents.containsKey(TooltipContent.WAVE_VALUE);
    }

    private boolean hasDebugInfo() {
        return contents.containsKey(TooltipContent.DEBUG_INFO);
    }

    private boolean hasBitfieldRegister() {
        return contents.containsKey(TooltipContent.BITFIELD_REGISTER);
    }

    /**
     * An empty diagram string counts as absent here, so getTooltipText falls through to the plain
     * text rather than returning an empty diagram.
     */
    private boolean hasWavedromDiagram() {
        Object content = contents.get(TooltipContent.WAVEDROM_DIAGRAM);
        if ((content instanceof String) && !((String) content).isEmpty()) {
            return true;
        }
        return false;
    }

    private boolean hasMermaidDiagram() {
        Object content = contents.get(TooltipContent.MERMAID_DIAGRAM);
        if ((content instanceof String) && !((String) content).isEmpty()) {
            return true;
        }
        return false;
    }

    private boolean hasLine() {
        return contents.containsKey(TooltipContent.LINE);
    }

    private boolean hasColumn() {
        return contents.containsKey(TooltipContent.COLUMN);
    }

    private boolean hasLinterPragma() {
        return contents.containsKey(TooltipContent.LINTER_PRAGMA);
    }

    private boolean hasProject() {
        return contents.containsKey(TooltipContent.PROJECT);
    }

    /**
     * Text getters return "" for an absent kind so callers can concatenate without null checks;
     * the cast throws ClassCastException if a non-String was stored under the kind.
     */
    public String getSignature() {
        return contents.containsKey(TooltipContent.SIGNATURE) ? (String) contents.get(TooltipContent.SIGNATURE) : "";
    }

    public String getComment() {
        return contents.containsKey(TooltipContent.COMMENT) ? (String) contents.get(TooltipContent.COMMENT) : "";
    }

    public String getShallow() {
        return contents.containsKey(TooltipContent.SHALLOW) ? (String) contents.get(TooltipContent.SHALLOW) : "";
    }

    public String getUpfSignature() {
        return contents.containsKey(TooltipContent.UPF_SIGNATURE) ? (String) contents.get(TooltipContent.UPF_SIGNATURE) : "";
    }

    public String getWavedromDiagram() {
        return contents.containsKey(TooltipContent.WAVEDROM_DIAGRAM) ? (String) contents.get(TooltipContent.WAVEDROM_DIAGRAM) : "";
    }

    public String getMermaidDiagram() {
        return contents.containsKey(TooltipContent.MERMAID_DIAGRAM) ? (String) contents.get(TooltipContent.MERMAID_DIAGRAM) : "";
    }

    public String getWaveValue() {
        return contents.containsKey(TooltipContent.WAVE_VALUE) ? (String) contents.get(TooltipContent.WAVE_VALUE) : "";
    }

    public String getBitfieldDiagram() {
        return contents.containsKey(TooltipContent.BITFIELD_DIAGRAM) ? (String) contents.get(TooltipContent.BITFIELD_DIAGRAM) : "";
    }

    /**
     * Null when no register was set, unlike the text getters.
     */
    public BitFieldModel getBitfieldRegister() {
        return contents.containsKey(TooltipContent.BITFIELD_REGISTER) ? (BitFieldModel) contents.get(TooltipContent.BITFIELD_REGISTER) : null;
    }

    public String getDebugInfo() {
        return contents.containsKey(TooltipContent.DEBUG_INFO) ? (String) contents.get(TooltipContent.DEBUG_INFO) : "";
    }

    /**
     * -1 marks an absent line; the stored Integer is unboxed, so a non-Integer value here throws
     * ClassCastException.
     */
    public int getLine() {
        return contents.containsKey(TooltipContent.LINE) ? (Integer) contents.get(TooltipContent.LINE) : -1;
    }

    public int getColumn() {
        return contents.containsKey(TooltipContent.COLUMN) ? (Integer) contents.get(TooltipContent.COLUMN) : -1;
    }

    public String getFile() {
        return contents.containsKey(TooltipContent.FILE) ? (String) contents.get(TooltipContent.FILE) : "";
    }

    public String getPreference() {
        return contents.containsKey(TooltipContent.PREFERENCE) ? (String) contents.get(TooltipContent.PREFERENCE) : "";
    }

    public String getLinterPragma() {
        return contents.containsKey(TooltipContent.LINTER_PRAGMA) ? (String) contents.get(TooltipContent.LINTER_PRAGMA) : "";
    }

    public IProject getProject() {
        return contents.containsKey(TooltipContent.PROJECT) ? (IProject) contents.get(TooltipContent.PROJECT) : null;
    }

    public String getCombinedText() {
        return getSignature()
                + getComment()
                + getShallow()
                + getUpfSignature()
                + getDebugInfo()
                + getWaveValue();
    }

    /**
     * spaceBefore matters only for kinds whose case reads the stored text first; there an absent
     * previous value means the new content is stored as is.
     */
    private void putContent(TooltipContent tooltipElement, Object content, boolean spaceBefore) {

        // Null is ignored, so a kind cannot be cleared by passing null; setComputing clears with
        // "" instead.
        if (content == null) {
            return;
        }

        // Any other type is logged as an error and not stored.
        if (!(content instanceof String) && !(content instanceof BitFieldModel)
                && !(content instanceof Integer) && !(content instanceof IProject)) {
            DVTLogger.INSTANCE.logError(new Exception("Unexpected tooltip content: " + content.getClass().getCanonicalName()));
            return;
        }

        switch (tooltipElement) {
            case SIGNATURE:
                // The stored value is cast to String before appending, so appending to a kind that
                // holds an Integer throws ClassCastException.
                String sigToUpdate = (String) contents.get(TooltipContent.SIGNATURE);
                if (sigToUpdate != null && spaceBefore) {
                    contents.put(TooltipContent.SIGNATURE, sigToUpdate + (String) content);
                } else {
                    contents.put(TooltipContent.SIGNATURE, content);
                }
                break;
            case COMMENT:
                String contentToUpdate = (String) contents.get(TooltipContent.COMMENT);
                if (contentToUpdate != null && spaceBefore) {
                    contents.put(TooltipContent.COMMENT, contentToUpdate + (String) content);
                } else {
                    contents.put(TooltipContent.COMMENT, content);
                }
                break;
            case SHALLOW:
                String shallowContentToUpdate = (String) contents.get(TooltipContent.SHALLOW);
                if (shallowContentToUpdate != null && spaceBefore) {
                    contents.put(TooltipContent.SHALLOW, shallowContentToUpdate + (String) content);
                } else {
                    contents.put(TooltipContent.SHALLOW, content);
                }
                break;
            case UPF_SIGNATURE:
                String upfSigContentToUpdate = (String) contents.get(TooltipContent.UPF_SIGNATURE);
                if (upfSigContentToUpdate != null && spaceBefore) {
                    contents.put(TooltipContent.UPF_SIGNATURE, upfSigContentToUpdate + (String) content);
                } else {
                    contents.put(TooltipContent.UPF_SIGNATURE, content);
                }
                break;
            case WAVEDROM_DIAGRAM:
                String wavedromContentToUpdate = (String) contents.get(TooltipContent.WAVEDROM_DIAGRAM);
                if (wavedromContentToUpdate != null && spaceBefore) {
                    contents.put(TooltipContent.WAVEDROM_DIAGRAM, wavedromContentToUpdate + (String) content);
                } else {
                    contents.put(TooltipContent.WAVEDROM_DIAGRAM, content);
                }
                break;
            case BITFIELD_DIAGRAM:
                // Diagram and register values always replace, whatever spaceBefore says.
                contents.put(TooltipContent.BITFIELD_DIAGRAM, content);
                break;
            case MERMAID_DIAGRAM:
                String mermaidContentToUpdate = (String) contents.get(TooltipContent.MERMAID_DIAGRAM);
                if (mermaidContentToUpdate != null && spaceBefore) {
                    contents.put(TooltipContent.MERMAID_DIAGRAM, mermaidContentToUpdate + (String) content);
                } else {
                    contents.put(TooltipContent.MERMAID_DIAGRAM, content);
                }
                break;
            case BITFIELD_REGISTER:
                contents.put(TooltipContent.BITFIELD_REGISTER, content);
                break;
            case DEBUG_INFO:
                String debugContentToUpdate = (String) contents.get(TooltipContent.DEBUG_INFO);
                if (debugContentToUpdate != null && spaceBefore) {
                    contents.put(TooltipContent.DEBUG_INFO, debugContentToUpdate + (String) content);
                } else {
                    contents.put(TooltipContent.DEBUG_INFO, content);
                }
                break;
            case LINE:
                // LINE, COLUMN, FILE, PREFERENCE, LINTER_PRAGMA and PROJECT also replace without
                // appending; nothing here checks that a kind receives its expected type.
                contents.put(TooltipContent.LINE, content);
                break;
            case COLUMN:
                contents.put(TooltipContent.COLUMN, content);
                break;
            case FILE:
                contents.put(TooltipContent.FILE, content);
                break;
            case PREFERENCE:
                contents.put(TooltipContent.PREFERENCE, content);
                break;
            case WAVE_VALUE:
                String waveValContentToUpdate = (String) contents.get(TooltipContent.WAVE_VALUE);
                if (waveValContentToUpdate != null && spaceBefore) {
                    contents.put(TooltipContent.WAVE_VALUE, waveValContentToUpdate + (String) content);
                } else {
                    contents.put(TooltipContent.WAVE_VALUE, content);
                }
                break;
            case LINTER_PRAGMA:
                contents.put(TooltipContent.LINTER_PRAGMA, content);
                break;
            case PROJECT:
                contents.put(TooltipContent.PROJECT, content);
                break;
        }
    }

}
