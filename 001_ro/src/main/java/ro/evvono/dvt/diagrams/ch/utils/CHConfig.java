package ro.evvono.dvt.diagrams.ch.utils;

import java.util.Objects;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHActionFlags;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;

/**
 * Options of a component hierarchy diagram: an optional filter set (whose reduce flags win over the local ones),
 * the language of the filters, the model root, the pending editor action and the breadcrumb.
 */
public class CHConfig {

    private final CHFilterSet filterSet;
    private final LanguageKind languageKind;
    private boolean reducePorts;
    private boolean reduceBlocks;
    private boolean showTypes;
    private boolean exportMode;
    private CHRoot root;
    private DCHActionFlags actionFlag;
    private BreadcrumbInput breadcrumbInput;

    public CHConfig(CHFilterSet filterSet, LanguageKind languageKind) {
        this.filterSet = filterSet;
        this.languageKind = languageKind;
    }

    /**
     * @return a config with the same filter set, language, flags, root, action and breadcrumb
     */
    public CHConfig copy() {
        // The copy is shallow: it shares the filter set, root, action flag and breadcrumb objects
        // with this config.
        CHConfig copy = new CHConfig(filterSet, languageKind);
        copy.reducePorts = reducePorts;
        copy.reduceBlocks = reduceBlocks;
        copy.showTypes = showTypes;
        copy.exportMode = exportMode;
        copy.root = root;
        copy.actionFlag = actionFlag;
        copy.breadcrumbInput = breadcrumbInput;
        return copy;
    }

    public CHFilterSet getFilters() {
        return filterSet;
    }

    public boolean hasFilterSet() {
        return filterSet != null;
    }

    /**
     * Filters apply only when a filter set is attached.
     */
    public boolean isFilterEnabled() {
        return filterSet != null;
    }

    /**
     * @return the language the filters are matched in
     */
    public LanguageKind getFilterContext() {
        return languageKind;
    }

    public boolean isReducePorts() {
        return reducePorts;
    }

    /**
     * While a filter set is attached, this flag has no effect on isHideUnconnectedPorts.
     */
    public void setReducePorts(boolean reducePorts) {
        this.reducePorts = reducePorts;
    }

    public boolean isReduceBlocks() {
        return reduceBlocks;
    }

    /**
     * While a filter set is attached, this flag has no effect on isHideEmptyContainers.
     */
    public void setReduceBlocks(boolean reduceBlocks) {
        this.reduceBlocks = reduceBlocks;
    }

    /**
     * Reduced ports are the unconnected ones; the filter set's flag wins when one is attached.
     */
    public boolean isHideUnconnectedPorts() {
        return filterSet != null ? filterSet.isReducePorts() : reducePorts;
    }

    /**
     * Reduced blocks are the empty containers; the filter set's flag wins when one is attached.
     */
    public boolean isHideEmptyContainers() {
        return filterSet != null ? filterSet.isReduceBlocks() : reduceBlocks;
    }

    public boolean isShowTypes() {
        return showTypes;
    }

    public void setShowTypes(boolean showTypes) {
        this.showTypes = showTypes;
    }

    public boolean isExportMode() {
        return exportMode;
    }

    public void setExportMode(boolean exportMode) {
        this.exportMode = exportMode;
    }

    public CHRoot getRoot() {
        return root;
    }

    public void setRoot(CHRoot root) {
        this.root = root;
    }

    public DCHActionFlags getActionFlag() {
        return actionFlag;
    }

    public void setActionFlag(DCHActionFlags actionFlag) {
        this.actionFlag = actionFlag;
    }

    public BreadcrumbInput getBreadcrumbInput() {
        return breadcrumbInput;
    }

    public void setBreadcrumbInput(BreadcrumbInput breadcrumbInput) {
        this.breadcrumbInput = breadcrumbInput;
    }

    @Override
    public int hashCode() {
        // Equality and hash leave out export mode, root and breadcrumb, so two configs that differ
        // only in those are equal. Both methods must keep the same field list.
        return Objects.hash(filterSet, languageKind, reducePorts, reduceBlocks, showTypes, actionFlag);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CHConfig other = (CHConfig) obj;
        return Objects.equals(filterSet, other.filterSet) && languageKind == other.languageKind
                && reducePorts == other.reducePorts && reduceBlocks == other.reduceBlocks
                && showTypes == other.showTypes && actionFlag == other.actionFlag;
    }
}
