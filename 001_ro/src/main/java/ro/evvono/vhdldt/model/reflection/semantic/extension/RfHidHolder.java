/*
 * Holds the hid objects of one named element, keyed by parser path, and resolves them against a
 * configuration; it also ties the holder to the VHDL builders and language kind. resolveHids walks
 * the map, lets each RfHid resolve itself, collapses one-element lists to their single object and
 * drops empty entries. Custom serialization writes or reads the fields only through persistence
 * streams, checking for cancellation on save and timing the load.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vhdldt.model.reflection.ConfigInfo;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfConfigurationRule;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;

public class RfHidHolder extends HidHolder {

    private static final long serialVersionUID = 80L;

    public RfHidHolder(IRfNamedElement parent) {
        super(parent);
    }

    public void resolveHids(ConfigInfo configInfo, IRfNamedElement updateElement, boolean isEditorRfManager) throws BuildCancelException {
        ((RfProject) configInfo.getRfProject("ro.evvono.vhdldt.VhdlNature")).checkBuildCanceled(); //$NON-NLS-1$
        RfProject.debugDelay();
        // When this check fails, nothing is resolved; the same check runs again after the loop,
        // where its result is ignored.
        if (!resolveHidsCheck()) {
            return;
        }

        // An explicit iterator is used so that empty entries can be removed during the walk
        // without a ConcurrentModificationException.
        Iterator<Map.Entry<ParserPath, ListContainer<IHidObject>>> mapIterator = hidObjectsMap.entrySet().iterator();

        while (mapIterator.hasNext()) {
            Map.Entry<ParserPath, ListContainer<IHidObject>> next = mapIterator.next();
            ParserPath parserPath = next.getKey();
            ListContainer<IHidObject> listContainer = next.getValue();
            
            boolean isConfigElement = updateElement instanceof RfConfigurationRule || updateElement instanceof RfConfiguration;

            // A map value is either a list of hid objects or, in the else branch, a single object
            // that is itself a ListContainer.
            if (listContainer instanceof List<?>) {
                List<IHidObject> hidList = (List<IHidObject>) listContainer;
                for (IHidObject hidElement : hidList) {
                    // Entries that are not RfHid instances are left unresolved.
                    if (hidElement instanceof RfHid) {
                        RfHid rfHid = (RfHid) hidElement;
                        rfHid.resolveHids(configInfo, false, isEditorRfManager, updateElement, updateElement, null, parserPath, isConfigElement);
                    }
                }
                // A list holding exactly one object is replaced in the map by that object, cast to
                // ListContainer, so later walks take the else branch for that entry.
                if (listContainer.size() == 1) {
                    IHidObject hid = listContainer.get(0);
                    next.setValue((ListContainer<IHidObject>) hid);
                }
            } else {
                // A single object is resolved only when it is non-empty and its first element is
                // an RfHid; the container itself is then cast to RfHid and resolved.
                if (!listContainer.isEmpty() &&  listContainer.get(0) instanceof RfHid) {
                    ((RfHid) listContainer).resolveHids(configInfo, false, isEditorRfManager, updateElement, updateElement, null, parserPath, isConfigElement);
                }
            }
            // Tests the container read before any collapse; an empty entry is removed from the
            // map.
            if (listContainer.isEmpty()) {
                mapIterator.remove();
            }
        }
        
        resolveHidsCheck();
    }

    @Override
    public IHidBuilders getHidBuilders() {
        return STransformer.BUILDERS;
    }

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.VHDL;
    }

    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        // For any other stream the method returns without writing, so plain Java serialization
        // stores none of this class's fields.
        if (!(objectOutputStream instanceof PersistenceOutputStream)) {
            return;
        }
        PersistenceBase pers = ((PersistenceOutputStream) objectOutputStream).getPersistence();
        if (pers != null) {
            // A cancelled save aborts serialization with PersistenceCancelException before the
            // fields are written.
            if (pers.isSaveCancelled()) {
                throw new PersistenceCancelException();
            }
        }
        objectOutputStream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        // Mirrors writeObject: fields are read only from a PersistenceInputStream.
        if (!(objectInputStream instanceof PersistenceInputStream)) {
            return;
        }
        PersistenceBase pers = ((PersistenceInputStream) objectInputStream).getPersistence();
        if (pers != null) {
            // The benchmark for the stream's mode is started here and stopped after the default
            // read, so it brackets the reading of this object's fields.
            pers.getBenchmark(((PersistenceInputStream) objectInputStream).getModeWrapper()).start(this);
        }

        objectInputStream.defaultReadObject();

        if (pers != null) {
            pers.getBenchmark(((PersistenceInputStream) objectInputStream).getModeWrapper()).stop(this);
        }
    }
}
