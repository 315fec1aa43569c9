/*
 * Feeds a JFace tree viewer whose input is a WaiversModel. getElements lists post-waivers, then
 * pre-waivers. getChildren turns each waiver into fixed rows of WaiverItem; each row carries
 * either a label and value in columnText0 and columnText1, or one list or map that is expanded one
 * level further into leaf rows. hasChildren checks the same WaiverItem fields in the same order,
 * so expansion arrows appear only where getChildren yields entries. The provider keeps no state,
 * and rows are rebuilt as new objects on every call.
 */
package ro.evvono.vlogdt.linter.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.waivers.IWaiver;
import ro.evvono.vlogdt.linter.waivers.LineRange;
import ro.evvono.vlogdt.linter.waivers.MessagePattern;
import ro.evvono.vlogdt.linter.waivers.PostWaiver;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;
import ro.evvono.vlogdt.linter.waivers.WaiversModel;

public class WaiverTreeContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

    @Override
    public Object[] getChildren(Object element) {

        // A null element has no children and gets an empty array.
        if (element == null) {
            return new WaiverItem[0];
        } else if (element instanceof PostWaiver) {
            List<WaiverItem> result = new ArrayList<WaiverItem>();
            PostWaiver waiver = (PostWaiver) element;

            WaiverItem waiverType = new WaiverItem();
            waiverType.columnText0 = "Waiver Type";
            waiverType.columnText1 = "WAIVER";
            result.add(waiverType);

            WaiverItem statusItem = new WaiverItem();
            statusItem.columnText0 = "Status";
            statusItem.columnText1 = waiver.getStatus().toString();
            result.add(statusItem);

            WaiverItem applyOnItem = new WaiverItem();
            applyOnItem.columnText0 = "Apply On";
            // The message state is shown upper-cased, as are the other apply-on values below.
            applyOnItem.columnText1 = waiver.getMessageState().toUpperCase();
            result.add(applyOnItem);

            WaiverItem checkNamesItem = new WaiverItem();
            checkNamesItem.columnText0 = "Check Names";
            checkNamesItem.checkNames = waiver.getRuleNames();
            // Records the unknown rule names on the check names row so its children can be flagged
            // when expanded.
            fillInexistentRuleMessage(waiver, checkNamesItem);
            result.add(checkNamesItem);

            WaiverItem pathsItem = new WaiverItem();
            pathsItem.columnText0 = "Paths";
            // If the waiver returns a null list, this row matches no branch of getChildren or
            // hasChildren and shows as a leaf.
            pathsItem.paths = waiver.getFiles();
            pathsItem.pathsApplyOn = waiver.getPathState();
            result.add(pathsItem);

            WaiverItem elementsItem = new WaiverItem();
            elementsItem.columnText0 = "Elements";
            elementsItem.elements = waiver.getAttributes();
            result.add(elementsItem);

            WaiverItem lineRangesItem = new WaiverItem();
            lineRangesItem.columnText0 = "Line Ranges";
            lineRangesItem.lineRanges = waiver.getLineRanges();
            result.add(lineRangesItem);

            WaiverItem messagePatternsItem = new WaiverItem();
            messagePatternsItem.columnText0 = "Message Patterns";
            messagePatternsItem.messagePatterns = waiver.getMessagePatterns();
            result.add(messagePatternsItem);
            
            WaiverItem waiverFile = new WaiverItem();
            waiverFile.columnText0 = "Waiver File";
            waiverFile.columnText1 = waiver.getFilePath();
            result.add(waiverFile);
            
            WaiverItem waivedFailures = new WaiverItem();
            waivedFailures.columnText0 = "Waived Failures";
            waivedFailures.waivedFailures = waiver.getHits();
            result.add(waivedFailures);
                  
            return result.toArray();
        } else if (element instanceof PreWaiver) {
            List<WaiverItem> result = new ArrayList<WaiverItem>();
            PreWaiver waiver = (PreWaiver) element;

            WaiverItem waiverType = new WaiverItem();
            waiverType.columnText0 = "Waiver Type";
            waiverType.columnText1 = "PRE-WAIVER";
            result.add(waiverType);
        	
            WaiverItem applyOnItem = new WaiverItem();
            applyOnItem.columnText0 = "Apply On";
            applyOnItem.columnText1 = waiver.getApplyOn().toUpperCase();
            result.add(applyOnItem);

            WaiverItem checkNamesItem = new WaiverItem();
            checkNamesItem.columnText0 = "Check Names";
            checkNamesItem.checkNames = waiver.getRuleNames();
            result.add(checkNamesItem);
            
            // Runs after the row is added, which still works because the list holds the same
            // object that is being filled in.
            fillInexistentRuleMessage(waiver, checkNamesItem);

            WaiverItem pathsItem = new WaiverItem();
            pathsItem.columnText0 = "Paths";
            // Raw paths are listed here, whereas post-waivers list getFiles.
            pathsItem.paths = waiver.getRawPaths();
            pathsItem.pathsApplyOn = waiver.getPathState();
            result.add(pathsItem);

            WaiverItem elementsItem = new WaiverItem();
            elementsItem.columnText0 = "Elements";
            elementsItem.elements = waiver.getElements();
            result.add(elementsItem);
            
            WaiverItem waiverFile = new WaiverItem();
            waiverFile.columnText0 = "Waiver File";
            waiverFile.columnText1 = waiver.getFilePath();
            result.add(waiverFile);
                   
            return result.toArray();
        } else if (element instanceof WaiverItem) {
            WaiverItem waiverItem = (WaiverItem) element;
            if (waiverItem.paths != null) {
                List<String> paths = waiverItem.paths;
                List<WaiverItem> result = new ArrayList<WaiverItem>();

                // add an apply on information to the path waiver item list
                WaiverItem pathsApplyOnItem = new WaiverItem();
                pathsApplyOnItem.columnText0 = "Apply on";
                // When pathsApplyOn is null or empty, the row shows MATCHED; otherwise it shows
                // the stored value upper-cased.
                if (waiverItem.pathsApplyOn == null || "".equals(waiverItem.pathsApplyOn)) {
                    // default apply on value is "matched"
                	pathsApplyOnItem.columnText1 = "matched".toUpperCase();
                } else {
                	pathsApplyOnItem.columnText1 = waiverItem.pathsApplyOn.toUpperCase();
                }
                result.add(pathsApplyOnItem);

                // add each path to the path waiver item list
                for (String path : paths) {
                    WaiverItem item = new WaiverItem();
                    item.columnText0 = "Path";
                    item.columnText1 = path;
                    result.add(item);
                }

                return result.toArray();
            } else if (waiverItem.elements != null) {
                Map<String, String> elements = waiverItem.elements;
                List<WaiverItem> result = new ArrayList<WaiverItem>();
                // Each map entry becomes a row with the key as its label, in the map's own
                // iteration order.
                Iterator<Entry<String, String>> entries = elements.entrySet().iterator();
                while (entries.hasNext()) {
                    Entry<String, String> entry = entries.next();
                    WaiverItem item = new WaiverItem();
                    item.columnText0 = entry.getKey();
                    item.columnText1 = entry.getValue();
                    result.add(item);
                }

                return result.toArray();
            } else if (waiverItem.checkNames != null) {
            	List<String> checkNames = waiverItem.checkNames;
                List<WaiverItem> result = new ArrayList<WaiverItem>();
                for (String checkName : checkNames) {
                    WaiverItem checkNameItem = new WaiverItem();
                    checkNameItem.columnText0 = "Check Name";
                    checkNameItem.columnText1 = checkName;
                    
                    // The flag is set only for names found by equals in the copied list of unknown
                    // names; when no unknown names were recorded the list is null and no name is
                    // flagged.
                    if (waiverItem.inexistentCheckNames != null && waiverItem.inexistentCheckNames.contains(checkName)) {
                    	checkNameItem.isInexistentCheck = true;
                    }
                    
                    result.add(checkNameItem);
                }

                return result.toArray();
            } else if (waiverItem.lineRanges != null) {
            	List<LineRange> lineRanges = waiverItem.lineRanges;
                List<WaiverItem> result = new ArrayList<WaiverItem>();
                for (LineRange lineRange : lineRanges) {
                    WaiverItem lineRangeItem = new WaiverItem();
                    lineRangeItem.columnText0 = "Line Range";
                    // Ranges and patterns are shown through their own toString text.
                    lineRangeItem.columnText1 = lineRange.toString();
                    result.add(lineRangeItem);
                }

                return result.toArray();
            } else if (waiverItem.messagePatterns != null) {
            	List<MessagePattern> messagePatterns = waiverItem.messagePatterns;
                List<WaiverItem> result = new ArrayList<WaiverItem>();
                for (MessagePattern messagePattern : messagePatterns) {
                    WaiverItem messagePatternItem = new WaiverItem();
                    messagePatternItem.columnText0 = "Message Pattern";
                    messagePatternItem.columnText1 = messagePattern.toString();
                    result.add(messagePatternItem);
                }

                return result.toArray();
            } else if (waiverItem.waivedFailures != null) {
            	List<OVMComplianceCheckHit> waivedFailures = waiverItem.waivedFailures;
                List<WaiverItem> result = new ArrayList<WaiverItem>();
                for (OVMComplianceCheckHit failure : waivedFailures) {
                    WaiverItem waivedFailure = new WaiverItem();
                    // Label is the short file name with its macro path, then "@" and the line,
                    // e.g. "top.sv@42", with the hit details as the value.
                    waivedFailure.columnText0 = failure.getShortFileNameAndMacroPath() + "@" + failure.getLine();
                    waivedFailure.columnText1 = failure.getDetails();
                    result.add(waivedFailure);
                }

                return result.toArray();
            }
        }

        // Leaf rows and unrecognised element types have no children.
        return new WaiverItem[0];
    }

	private void fillInexistentRuleMessage(IWaiver waiver, WaiverItem checkNamesItem) {
		List<String> invalidNames = waiver.getInexistentRuleNames();
		if (invalidNames != null && !invalidNames.isEmpty()) {
			// The names are copied into a new list, and the field stays null when the waiver
			// reports none.
			checkNamesItem.inexistentCheckNames = new LinkedList<String>(invalidNames);
		}
	}

    @Override
	public Object getParent(Object element) {
		// No parent links are kept; rows are created anew on each getChildren call, so they have
		// no stable identity to map back.
		return null;
	}

	@Override
    public boolean hasChildren(Object element) {
        if (element == null) {
            return false;
        } else if (element instanceof IWaiver) {
            // Every waiver is expandable, since getChildren always yields its fixed rows.
            return true;
        } else if (element instanceof WaiverItem) {
            WaiverItem waiverItem = (WaiverItem) element;
            // Each collection row is expandable only when its collection is non-empty, so an empty
            // list or map shows as a leaf.
            if (waiverItem.paths != null) {
                return !waiverItem.paths.isEmpty();
            } else if (waiverItem.elements != null) {
                if (waiverItem.elements.size() > 0) {
                    return true;
                } else {
                    return false;
                }
            } else if (waiverItem.checkNames != null) {
            	return !waiverItem.checkNames.isEmpty();
            } else if (waiverItem.lineRanges != null) {
            	return !waiverItem.lineRanges.isEmpty();
            } else if (waiverItem.messagePatterns != null) {
            	return !waiverItem.messagePatterns.isEmpty();
            } else if (waiverItem.waivedFailures != null) {
            	return !waiverItem.waivedFailures.isEmpty();
            }
        }

        return false;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement == null) {
            return new Object[0];
        }

        // The input must be a WaiversModel; any other non-null input fails the cast.
        WaiversModel waiversModel = (WaiversModel) inputElement;
        List<PostWaiver> postWaivers = waiversModel.getPostWaivers();
        List<PreWaiver> preWaivers = waiversModel.getPreWaivers();

        List<IWaiver> result = new ArrayList<IWaiver>();
        // Null lists are skipped, so a model with neither kind of waiver shows an empty tree.
        if (postWaivers != null) {
        	result.addAll(postWaivers);
        }

        if (preWaivers != null) {
        	result.addAll(preWaivers);
        }

        return result.toArray();
    }
}
