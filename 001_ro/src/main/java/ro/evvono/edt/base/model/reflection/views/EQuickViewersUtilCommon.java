/*
 * Default methods that turn a selected reflection element into view data: getLayersData gathers
 * the definition layers shown for a name, and createViewUpdateEvent packs a selection into an
 * UpdateViewEvent. The integer codes from getType (1 struct, 2 field, 4 method, 8 event or
 * by-event method, 16 macro, 32 scalar, 1024 expect, 2048 constraint) are the same codes
 * getLayersData branches on. This lets the onlyPortsFromType path feed getType's result straight
 * back into the lookup. Hierarchy walks supply the struct names and struct sets used to filter and
 * extend method and event layers, guided by layer-view preferences read at each call. Two
 * comparators order wrapped tree elements, and two scope climbers find the owning struct or
 * method.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfConstraint;
import ro.evvono.edt.base.model.reflection.RfConstraintLayer;
import ro.evvono.edt.base.model.reflection.RfCoverLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfEventLayer;
import ro.evvono.edt.base.model.reflection.RfExpect;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfKind;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedEvent;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedMethod;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedScalar;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.edt.base.model.reflection.util.NullProtectedList;
import ro.evvono.edt.base.model.reflection.util.RfUtils;

/**
 * Holds no state; every default method works only on its arguments, preference flags and the
 * logger, so implementers get the behaviour just by implementing the interface.
 */
public interface EQuickViewersUtilCommon {
    /**
     * When onlyPortsFromType is set, a field (code 2) or method (code 4) is looked up in
     * enclosingStruct and the layers of its associated type are returned instead. Any other code,
     * a member that isn't found or a member with no associated type falls back to the plain lookup
     * with the same arguments. enclosingStruct must be non-null for codes 2 and 4 here. Example: a
     * field typed as a list of struct S resolves to S, getType gives 1, and S's layers are fetched
     * from rfProject in S's package.
     */
    default List<RfDefElement> getLayersData(FullName fullName, int elementType, RfStruct enclosingStruct,
            RfProject rfProject, String packageName, boolean onlyPortsFromType) {
        if (onlyPortsFromType) {
            RfStructMember  structMember = null;
            if (elementType == 2) {
                structMember = enclosingStruct.getField(fullName);
            } else if (elementType == 4) {
                structMember = enclosingStruct.getMethod(fullName);
            }

            if (structMember == null) {
                return getLayersData(fullName, elementType, enclosingStruct, rfProject, packageName);
            }

            RfNamedElement fieldTypeForPort = getAssociatedType(structMember);
            if (fieldTypeForPort == null) {
                return getLayersData(fullName, elementType, enclosingStruct, rfProject, packageName);
            }
            // use the simple name and package of the associated type to get its layers
            return getLayersData(new FullName(fieldTypeForPort.getName(), null),
                    getType(fieldTypeForPort), null, rfProject, getPackageName(fieldTypeForPort));
        }

        return getLayersData(fullName, elementType, enclosingStruct, rfProject, packageName);
    }

    /**
     * Builds the layer list for one name according to elementType. Codes 4, 8, 2, 1024 and 2048
     * read members of enclosingStruct and return an empty list when it is null. Codes 16, 512, 1
     * and 32 query rfProject instead. An unrecognised code, including 0, yields an empty list.
     */
    default List<RfDefElement> getLayersData(FullName fullName, int elementType, RfStruct enclosingStruct,
            RfProject rfProject, String packageName) {
        NullProtectedList<RfDefElement> newDatas = new NullProtectedList<>();
        // Most lookups below use only the simple name; the determinant of fullName is read only by
        // the method filter.
        String simpleName = fullName.getName();

        if (elementType == 4 || elementType == 8) {
            if (enclosingStruct == null) {
                return newDatas;
            }

            // methodLayers gathers method or event layers; portsMatchingInType gathers same-named
            // method-port field layers, kept in insertion order and free of duplicates by the
            // LinkedHashSet.
            List<RfDefElement> methodLayers = new ArrayList<>();
            Set<RfFieldLayer> portsMatchingInType = new LinkedHashSet<>();
            if (elementType == 4) {
                enclosingStruct.collectAllMemberLayers(methodLayers, simpleName, 1);
                // Determinant filter
                Determinant determinant = fullName.getDeterminant();
                Iterator<RfDefElement> iterator2 = methodLayers.iterator();
                // A layer is dropped only when it is a method layer of enclosingStruct itself, has
                // a determinant, and neither determinant contains the other. Layers from other
                // structs and layers without a determinant always stay, and with no requested
                // determinant nothing is filtered.
                if (determinant != null) {
                    while (iterator2.hasNext()) {
                        RfDefElement layer = iterator2.next();
                        if (layer instanceof RfMethodLayer && layer.getStructLayer().getStruct().equals(enclosingStruct)) {
                            Determinant layerDeterminant = ((RfMethodLayer) layer).getDeterminant();
                            if (layerDeterminant != null
                                    && !layerDeterminant.contains(determinant, true)
                                    && !determinant.contains(layerDeterminant, true)) {
                                iterator2.remove();
                            }
                        }
                    }
                }

                // collect method ports with the same name declared in the declaring struct or its descendants
                RfStruct foundStruct = getMethodDeclarationStruct(simpleName, enclosingStruct);
                // The search starts at the topmost ancestor that declares the method, so ports in
                // sibling subtypes of that ancestor are found, not only those below
                // enclosingStruct.
                if (foundStruct != null) {
                    Set<RfStruct> allDescendants = getDescendants(foundStruct);
                    for (RfStruct struct : allDescendants) {
                        List<RfDefElement> layers = new ArrayList<>();
                        // Each struct's own layers are read separately because every descendant is
                        // visited in turn by this loop.
                        struct.getLocalMemberLayers(layers, simpleName, 2);
                        if (!layers.isEmpty()) {
                            for (RfDefElement nextLayer : layers) {
                                if (nextLayer instanceof RfFieldLayer) {
                                    RfField field = ((RfFieldLayer) nextLayer).getField();
                                    // Only fields whose associated type name is any_method_port
                                    // count; other same-named fields are ignored.
                                    if (field != null && "any_method_port".equals(field.getAssociatedTypeName())) {
                                        portsMatchingInType.add((RfFieldLayer) nextLayer);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Event lookup: when nothing matches the simple name, layers named on_ plus the
                // name are collected instead; otherwise those on_ layers are merged in.
                enclosingStruct.collectAllMemberLayers(methodLayers, simpleName, 5);
                if (methodLayers.isEmpty()) {
                    enclosingStruct.collectAllMemberLayers(methodLayers, "on_" + fullName, 1);
                } else {
                    List<RfDefElement> otherLayers = new ArrayList<>();
                    enclosingStruct.collectAllMemberLayers(otherLayers, "on_" + fullName, 1);
                    if (!otherLayers.isEmpty()) {
                        Iterator<RfDefElement> iterator = otherLayers.iterator();
                        while (iterator.hasNext()) {
                            RfDefElement l1 = iterator.next();
                            for (RfDefElement l : methodLayers) {
                                // An on_ layer is discarded when an already collected layer starts
                                // on the same line in an equal module, so one definition is not
                                // listed twice; break ends the inner scan because the current
                                // element is already removed.
                                if (l1.getStartLine() == l.getStartLine()
                                        && l1.getLayerModule().checkEquals(l.getLayerModule())) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                        methodLayers.addAll(otherLayers);
                    }
                }
            }

            // With no method or event layers, the ports (possibly none) are the whole result and
            // the hierarchy filter is skipped.
            if (methodLayers.isEmpty()) {
                newDatas.addAll(portsMatchingInType);
                return newDatas;
            }

            Set<String> hierarchyNames = null;
            // hierarchy preferences
            if (PrefConst.isLayersViewEShowSubAndSuperTypeLayers()) {
                hierarchyNames = getLikeDescendantNames(enclosingStruct);
                if (hierarchyNames == null) {
                    hierarchyNames = getLikeAncestorNames(enclosingStruct);
                } else {
                    hierarchyNames.addAll(getLikeAncestorNames(enclosingStruct));
                }
            } else if (PrefConst.isLayersViewEShowSubTypeLayers()) {
                hierarchyNames = getLikeDescendantNames(enclosingStruct);
            } else if (PrefConst.isLayersViewEShowSuperTypeLayers()) {
                hierarchyNames = getLikeAncestorNames(enclosingStruct);
            } else {
                // With no hierarchy preference set, every collected layer is returned unfiltered,
                // method and event layers before ports.
                newDatas.addAll(methodLayers);
                newDatas.addAll(portsMatchingInType);
                return newDatas;
            }

            // Filtering compares struct layer names, not struct identity, so any layer whose
            // struct name is in the set passes; a layer that is neither a method nor an event
            // layer, or has no struct layer, is dropped.
            for (RfDefElement nextLayer : methodLayers) {
                RfStructLayer structLayer = null;
                if (nextLayer instanceof RfMethodLayer) {
                    // A method layer's enclosing scope is cast to RfStructLayer, so it must be one
                    // or the cast throws.
                    structLayer = (RfStructLayer) ((RfMethodLayer) nextLayer).getEnclosingScope();
                } else if (nextLayer instanceof RfEventLayer) {
                    structLayer = ((RfEventLayer) nextLayer).getStructLayer();
                }
                if (structLayer != null) {
                    if (hierarchyNames.contains(structLayer.getName())) {
                        newDatas.add(nextLayer);
                    }
                }
            }

            // Ports pass through the same name filter and are appended after the method and event
            // layers.
            for (RfFieldLayer nextLayer : portsMatchingInType) {
                RfStructLayer structLayer = nextLayer.getStructLayer();
                if (structLayer != null) {
                    if (hierarchyNames.contains(structLayer.getName())) {
                        newDatas.add(nextLayer);
                    }
                }
            }
        } else if (elementType == 2) {
            if (enclosingStruct == null) {
                return newDatas;
            }
            RfField field = enclosingStruct.getField(fullName);

            // A field of type any_method_port is resolved as a method (code 4) of the same name,
            // which also collects matching ports; plain field layers are collected only when that
            // gives nothing.
            if (field != null && "any_method_port".equals(field.getAssociatedTypeName())) {
                newDatas.addAll(getLayersData(fullName, 4, enclosingStruct, rfProject, packageName));
            }

            if (!newDatas.isEmpty()) {
                return newDatas;
            }
            enclosingStruct.collectAllMemberLayers(newDatas, simpleName, 2);
        } else if (elementType == 16) {
            if (rfProject == null) {
                return newDatas;
            }
            RfNamedElement macro = rfProject.getMacro(simpleName);
            // A macro definition is preferred; the preprocessor definition of the same name is
            // consulted only when no macro is found.
            if (macro != null) {
                newDatas.addAll(macro.getLayers());
            } else {
                RfNamedElement macroForPreproc = rfProject.getPreproc(simpleName);
                if (macroForPreproc != null) {
                    newDatas.addAll(macroForPreproc.getLayers());
                }
            }
        } else if (elementType == 512) {
            // The three type branches differ only in the kind argument passed to
            // rfProject.getType; a type that isn't found gives an empty list.
            RfType rfType = rfProject.getType(packageName, false, 4, simpleName, -1);
            if (rfType == null) {
                return newDatas;
            }
            newDatas.addAll(rfType.getLayers());
        } else if (elementType == 1) {
            RfType rfType = rfProject.getType(packageName, false, 1, simpleName, -1);
            if (rfType == null) {
                return newDatas;
            }
            newDatas.addAll(rfType.getLayers());
        } else if (elementType == 32) {
            RfType rfType = rfProject.getType(packageName, false, 2, simpleName, -1);
            if (rfType == null) {
                return newDatas;
            }
            newDatas.addAll(rfType.getLayers());
        } else if (elementType == 1024) {
            if (enclosingStruct == null) {
                return newDatas;
            }

            List<RfDefElement> layers = new ArrayList<>();
            // Codes 1024 and 2048 both collect member layers by simple name through
            // enclosingStruct, differing only in the kind argument.
            enclosingStruct.collectAllMemberLayers(layers, simpleName, 6);
            if (!layers.isEmpty()) {
                newDatas.addAll(layers);
            }
        } else if (elementType == 2048) {
            if (enclosingStruct == null) {
                return newDatas;
            }

            List<RfDefElement> layers = new ArrayList<>();
            enclosingStruct.collectAllMemberLayers(layers, simpleName, 7);
            if (!layers.isEmpty()) {
                newDatas.addAll(layers);
            }
        }

        return newDatas;
    }

    /**
     * Types and struct members report their own package, macros always map to main, and any other
     * element gives an empty string.
     */
    default String getPackageName(RfNamedElement rfNamedElement) {
        String layerPackage = "";
        if (rfNamedElement instanceof RfType) {
            layerPackage = ((RfType) rfNamedElement).getPackageName();
        } else if (rfNamedElement instanceof RfStructMember) {
            layerPackage = ((RfStructMember) rfNamedElement).getPackageName();
        } else if (rfNamedElement instanceof RfMacro) {
            layerPackage = "main";
        }
        return layerPackage;
    }

    /**
     * Builds a one-line description from the signature: a null signature becomes empty, newlines
     * are removed and predefined elements get a [PREDEFINED] prefix. For a struct member, each "
     * parent." qualifier is rewritten to the current name. Example: parent base and current name
     * derived turn "int base.size()" into "int derived.size()". With a null currentFullName a
     * member's text is returned without the rewrite.
     */
    default String getCurrentDataInfo(IRfNamedElement rfNamedInstance, FullName currentFullName) {
        String result = "";
        if (rfNamedInstance == null) {
            return result;
        }

        if (rfNamedInstance.getSignature() != null) {
            result = rfNamedInstance.getSignature();
        }
        result = result.replace("\n", "");
        if (rfNamedInstance instanceof RfPredefinedStruct || rfNamedInstance instanceof RfPredefinedEvent
                || rfNamedInstance instanceof RfPredefinedField || rfNamedInstance instanceof RfPredefinedMethod) {
            result = "[PREDEFINED] " + result;
        }

        if (rfNamedInstance instanceof RfStructMember) {
            RfStruct parentStruct = ((RfStructMember) rfNamedInstance).getParentStruct();
            if (currentFullName == null) {
                return result;
            }
            // getParentStruct must be non-null here, because its name is read to build the
            // qualifier being replaced.
            result =
                    result.replace(" " + parentStruct.getName() + ".", " " + currentFullName.getName() + ".");
        }

        return result;
    }

    /**
     * A null layer, or one without a named element, gives an empty string; otherwise the element
     * overload does the work.
     */
    default String getCurrentDataInfo(RfDefElement rdELement, FullName currentFullName) {
        if (rdELement == null || rdELement.getNamedElement() == null) {
            return "";
        }

        return getCurrentDataInfo(rdELement.getNamedElement(), currentFullName);
    }

    /**
     * Determine the topmost struct in the parent chain that locally declares the method.
     *
     * @param methodName name of method to search for
     * @param struct struct where the search begins
     *
     * @return topmost ancestor declaring the method, or the given struct if none does
     */
    default RfStruct getMethodDeclarationStruct(String methodName, RfStruct struct) {
        RfStruct foundStruct = struct;
        RfStruct crtStruct = struct;
        // Every ancestor is checked and the last match wins, so the result is the topmost
        // declarer. Example: starting at C in chain C, B, A, where B and A declare the method,
        // foundStruct becomes B, then A, and A is returned.
        while (crtStruct != null) {
            if (crtStruct.hasLocalMember(methodName, null, 1)) {
                foundStruct = crtStruct;
            }
            crtStruct = crtStruct.getParentStruct();
        }
        return foundStruct;
    }

    /**
     * Names run from refStruct itself up each parent to the root, in that order; a null struct
     * gives an empty set.
     */
    default Set<String> getLikeAncestorNames(RfStruct refStruct) {
        Set<String> likeHierachyNames = new LinkedHashSet<>();
        if (refStruct == null) {
            return likeHierachyNames;
        }

        RfStruct crtStruct = refStruct;
        do {
            likeHierachyNames.add(crtStruct.getName());
            crtStruct = crtStruct.getParentStruct();
        } while (crtStruct != null);

        return likeHierachyNames;
    }

    /**
     * Breadth-first collection of the names of from and every struct reachable through child
     * lists; from must be non-null. Repeated names collapse in the LinkedHashSet, which keeps
     * visit order.
     */
    default Set<String> getLikeDescendantNames(RfStruct from) {
        Set<String> likeHierachyNames = new LinkedHashSet<String>();

        Queue<RfStruct> structsToVisit = new java.util.LinkedList<RfStruct>();
        structsToVisit.add(from);
        while (!structsToVisit.isEmpty()) {
            RfStruct currentStruct = structsToVisit.remove();
            likeHierachyNames.add(currentStruct.getName());
            List<RfStruct> childStructs = currentStruct.getChildStructs();
            if (childStructs != null) {
                structsToVisit.addAll(childStructs);
            }
        }

        return likeHierachyNames;
    }

    /**
     * Breadth-first collection of from and all structs reachable through child lists. The contains
     * check means a struct reached twice is added and expanded only once. Order is from first,
     * then its children, then grandchildren.
     */
    default Set<RfStruct> getDescendants(RfStruct from) {
        Set<RfStruct> result = new LinkedHashSet<RfStruct>();

        Queue<RfStruct> structsToVisit = new java.util.LinkedList<RfStruct>();
        structsToVisit.add(from);
        while (!structsToVisit.isEmpty()) {
            RfStruct refStruct = structsToVisit.remove();
            if (result.contains(refStruct)) {
                continue;
            }
            result.add(refStruct);
            List<RfStruct> childStructs = refStruct.getChildStructs();
            if (childStructs != null) {
                structsToVisit.addAll(childStructs);
            }
        }

        return result;
    }

    /**
     * A struct is returned as is and nested action block layers are skipped outward. Constraint
     * and struct layers give their struct, a cover layer defers recursively to its own enclosing
     * scope, and any other scope gives null.
     */
    default RfStruct getEnclosingStruct(IRfScope enclosingScope) {
        if (enclosingScope == null) {
            return null;
        }
        if (enclosingScope instanceof RfStruct) {
            return (RfStruct) enclosingScope;
        }
        // break free from action block layers
        while (enclosingScope instanceof RfActionBlockLayer) {
            enclosingScope = ((RfActionBlockLayer) enclosingScope).getEnclosingScope();
        }

        if (enclosingScope instanceof RfConstraintLayer) {
            return ((RfConstraintLayer) enclosingScope).getStructLayer().getStruct();
        } else if (enclosingScope instanceof RfStructLayer) {
            return ((RfStructLayer) enclosingScope).getStruct();
        } else if (enclosingScope instanceof RfCoverLayer) {
            return getEnclosingStruct(((RfCoverLayer) enclosingScope).getEnclosingScope());
        }

        return null;
    }

    /**
     * Each element must be an AbstractRfTreeElementWrapper or the cast throws. Two string elements
     * compare lexically, and a non-named element sorts before a named one. Two named elements sort
     * by descending RfKind ordinal, then by tree name when both are non-empty, then by label text.
     * Any other pair compares equal.
     */
    default Comparator<IDVTElementWrapper> getSortByTypeComparator(LabelProvider labelProvider) {
        return (element1, element2) -> {
            Object o1 = element1.getRfElement();
            Object o2 = element2.getRfElement();
            String file1 = ((AbstractRfTreeElementWrapper) element1).getTreeName();
            String file2 = ((AbstractRfTreeElementWrapper) element2).getTreeName();

            if (o1 instanceof String && o2 instanceof String) {
                return ((String) o1).compareTo((String) o2);
            }

            if ((o1 instanceof RfNamedElement) || (o2 instanceof RfNamedElement)) {
                if (!(o1 instanceof RfNamedElement)) {
                    return -1;
                } else if (!(o2 instanceof RfNamedElement)) {
                    return 1;
                }

                int o1TypeCode = RfKind.of((IRfNamedElement) o1).ordinal();
                int o2TypeCode = RfKind.of((IRfNamedElement) o2).ordinal();

                if (o1TypeCode != o2TypeCode) {
                    // Subtracting this way reverses the natural order: ordinals 3 and 5 give 5 - 3
                    // = 2, so the element with ordinal 5 sorts first; ordinals are non-negative,
                    // so the difference cannot overflow.
                    return o2TypeCode - o1TypeCode;
                }

                if ((file1 != null && !file1.isEmpty()) && (file2 != null && !file2.isEmpty())) {
                    return file1.compareTo(file2);
                }

                return labelProvider.getText(element1).compareTo(labelProvider.getText(element2));
            }

            return 0;
        };
    }

    /**
     * Tree names decide when both are non-empty. Otherwise two named elements compare by name and
     * two strings lexically, and mixed pairs compare equal. The same wrapper cast rule as the type
     * comparator applies.
     */
    default Comparator<IDVTElementWrapper> getSortByNameComparator(LabelProvider labelProvider) {
        return (element1, element2) -> {
            Object o1 = element1.getRfElement();
            Object o2 = element2.getRfElement();
            String file1 = ((AbstractRfTreeElementWrapper) element1).getTreeName();
            String file2 = ((AbstractRfTreeElementWrapper) element2).getTreeName();

            if ((file1 != null && !file1.isEmpty()) && (file2 != null && !file2.isEmpty())) {
                return file1.compareTo(file2);
            }

            if ((o1 instanceof RfNamedElement) && (o2 instanceof RfNamedElement)) {
                return ((RfNamedElement) o1).getName().compareTo(((RfNamedElement) o2).getName());
            }
            if ((o1 instanceof String) && (o2 instanceof String)) {
                return ((String) o1).compareTo((String) o2);
            }
            return 0;
        };
    }

    /**
     * Elements without an associated type give null. One list level is unwrapped, so a list of S
     * yields S. The associated type must be an RfNamedElement for the cast.
     */
    default RfNamedElement getAssociatedType(RfNamedElement rfNamedElement) {
        if (!(rfNamedElement instanceof IRfAssociatedType)) {
            return null;
        }
        RfNamedElement fieldType = (RfNamedElement) ((IRfAssociatedType) rfNamedElement).getAssociatedType();
        if (fieldType instanceof RfListType) {
            fieldType = ((RfListType) fieldType).getAssociatedType();
        }
        return fieldType;
    }

    /**
     * Checks run in order, so a by-event method yields 8 before the general method case can yield
     * 4; unmatched elements give 0, which getLayersData answers with an empty list.
     */
    default int getType(RfNamedElement rfNamedElement) {
        if (rfNamedElement instanceof RfStruct) {
            return 1;
        }

        if (rfNamedElement instanceof RfField) {
            return 2;
        }

        if (rfNamedElement instanceof RfMethod && ((RfMethod) rfNamedElement).isByEvent()) {
            return 8;
        } else if (rfNamedElement instanceof RfMethod) {
            return 4;
        }

        if (rfNamedElement instanceof RfEvent) {
            return 8;
        }

        if (rfNamedElement instanceof RfMacro) {
            return 16;
        }

        if(rfNamedElement instanceof RfExpect){
            return 1024;
        }

        if (rfNamedElement instanceof RfConstraint) {
            return 2048;
        }

        if(rfNamedElement instanceof RfScalarType) {
            return 32;
        }
        return 0;
    }

    /**
     * Passing an empty description makes the other overload always compute it from the element.
     */
    default UpdateViewEvent createViewUpdateEvent(IEPluginConfig config, IRfNamedElement rfNamedInstance,
            IProject currentProject, IRfScope enclosingScope, boolean doOnLastPositions, int eventPriority) {
        return createViewUpdateEvent(config, "", rfNamedInstance, currentProject, enclosingScope, doOnLastPositions, eventPriority);
    }

    /**
     * The enclosing struct (the element itself when it is a struct) supplies the enclosing name
     * and default package. The element supplies the current name, its code and its package. The
     * description is computed unless one is given. A null element, or any exception (logged
     * first), gives null.
     */
    default UpdateViewEvent createViewUpdateEvent(IEPluginConfig config, String currentDataInfo, IRfNamedElement rfNamedInstance,
            IProject currentProject, IRfScope enclosingScope, boolean doOnLastPositions, int eventPriority) {
        try {
            if (rfNamedInstance == null) {
                return null;
            }

            int methodType = 0;
            FullName enclosingFullName = null, currentFullName = null;
            String currentPackage = "";
            String currentProjectName = "";
            String currentFileName = null;
            int currentStartLine = 0, currentEndLine = 0;
            RfStruct enclosingStruct;

            if (rfNamedInstance instanceof RfStruct) {// the selected element is a struct
                enclosingStruct = (RfStruct) rfNamedInstance;
            } else {
                enclosingStruct = RfUtils.getEnclosingStruct(enclosingScope);
            }

            // set from enclosingScope
            if (enclosingStruct != null) {
                enclosingFullName = new FullName(enclosingStruct.getName(), enclosingStruct.getDeterminant());
                currentPackage = enclosingStruct.getPackageName();
            }

            if (currentProject != null) {
                currentProjectName = currentProject.getName();
            }
            // set from rfNamedElement
            boolean onlyType = false;
            // Checked before the member case: a by-event method named on_X is reported as X
            // without a determinant, so on_done becomes done, and its onlyType stays false.
            if (rfNamedInstance instanceof RfMethod && ((RfMethod) rfNamedInstance).isByEvent() && ((RfMethod) rfNamedInstance).getName().startsWith("on_")) {
                currentFullName = new FullName(rfNamedInstance.getName().substring(3), null);
            } else if (rfNamedInstance instanceof RfStructMember) {// any member of a struct
                RfStructMember member = (RfStructMember) rfNamedInstance;
                // For struct members, onlyType is set when the member has an associated type other
                // than bool or a predefined scalar.
                currentFullName = member.getFullName();

                // try to get the type of the member
                RfNamedElement rfType = getAssociatedType((RfNamedElement) rfNamedInstance);

                // skip bool and predefined scalar types
                if (rfType != null && !"bool".equals(rfType.getName()) && !(rfType instanceof RfPredefinedScalar)) {
                    onlyType = true;
                }
            } else if (enclosingStruct != null) {// other elements
                // Other elements inside a struct borrow the enclosing struct's determinant.
                currentFullName = new FullName(rfNamedInstance.getName(), enclosingStruct.getDeterminant());
            } else {// other elements
                currentFullName = new FullName(rfNamedInstance.getName(), null);
            }

            methodType = getType((RfNamedElement)rfNamedInstance);

            // overwrite with package name from rfNamedInstance
            if (rfNamedInstance instanceof RfType) {
                currentPackage = ((RfType) rfNamedInstance).getPackageName();
            } else if (rfNamedInstance instanceof RfStructMember) {
                currentPackage = ((RfStructMember) rfNamedInstance).getPackageName();
            } else if (rfNamedInstance instanceof RfMacro) {
                currentPackage = "main";
            }

            // if enclosing struct is null the current and enclosing names are the same
            if (enclosingFullName == null) {
                // Without an enclosing struct, the current name doubles as the enclosing name.
                enclosingFullName = currentFullName;
            }

            if (currentDataInfo == null || currentDataInfo.isEmpty()) {
                // The description's member qualifiers are rewritten with the enclosing name, not
                // the member's own name.
                currentDataInfo = getCurrentDataInfo(rfNamedInstance, enclosingFullName);
            }

            return new UpdateViewEvent(currentDataInfo, currentProjectName, methodType, currentPackage,
                    enclosingFullName, currentFullName, onlyType, doOnLastPositions, config.getLanguageKind(), eventPriority, rfNamedInstance);
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }

        return null;
    }

    /**
     * Variant for a selected struct layer: its name and determinant become the current name, its
     * package is used, and the code is 1, the struct code from getType. The supplied description
     * is used unchanged. A null layer leaves code 0 and no current name. Exceptions are logged and
     * null is returned.
     */
    default UpdateViewEvent createViewUpdateEvent(IEPluginConfig config, String currentDataInfo, RfStructLayer rdELement,
            IProject currentProject, IRfScope enclosingScope, boolean doOnLastPositions, int eventPriority) {
        try {

            int methodType = 0;
            FullName enclosingFullName = null, currentFullName = null;
            String currentPackage = "";
            String currentProjectName = "";

            boolean onlyType = false;

            RfStruct enclosingStruct = RfUtils.getEnclosingStruct(enclosingScope);
            if (enclosingStruct != null) {
                enclosingFullName = new FullName(enclosingStruct.getName(), enclosingStruct.getDeterminant());
                currentPackage = enclosingStruct.getPackageName();
            }

            if (currentProject != null) {
                currentProjectName = currentProject.getName();
            }

            if (rdELement != null) {
                currentFullName = new FullName(rdELement.getName(), rdELement.getDeterminant());
                methodType = 1;
                currentPackage = rdELement.getPackageName();
            }

            return new UpdateViewEvent(currentDataInfo, currentProjectName, methodType, currentPackage,
                    enclosingFullName, currentFullName, onlyType, doOnLastPositions, config.getLanguageKind(), eventPriority);
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }

        return null;
    }

    /**
     * Climbs from currentScope itself outward and returns the first struct or method found,
     * mapping struct and method layers to their struct or method. With onlyStructs set, methods
     * and method layers are passed over. A null scope, or a chain that ends without a match, gives
     * null.
     */
    static IRfNamedElement getEnclosingMethodOrStruct(IRfScope currentScope, boolean onlyStructs) {
        if (currentScope == null) {
            return null;
        }

        IRfScope enclosingScope = currentScope;
        do {
            if (!onlyStructs && (enclosingScope instanceof RfMethod)) {
                return (RfMethod) enclosingScope;
            } else if (enclosingScope instanceof RfStruct) {
                return (RfStruct) enclosingScope;
            } else if (!onlyStructs && (enclosingScope instanceof RfMethodLayer)) {
                return ((RfMethodLayer) enclosingScope).getMethod();
            } else if (enclosingScope instanceof RfStructLayer) {
                return ((RfStructLayer) enclosingScope).getStruct();
            }
            enclosingScope = enclosingScope.getEnclosingScope();
        } while (enclosingScope != null);

        return null;
    }
}
