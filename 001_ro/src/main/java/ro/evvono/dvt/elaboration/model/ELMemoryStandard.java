/*
 * Keeps elaborated instances in a TreeMap sorted by ElementPath and answers lookups, range
 * queries, counts, visits and text dumps over that order. Range methods such as getSubMemory,
 * getInstancesUnder and getInstancesBetween return NavigableMap views, so clearing or writing
 * through them changes this memory's map. A sub-memory shares its parent's map instead of holding
 * a copy. Parameter values are read from each ELInstance rather than stored here, which is why
 * putParamValues refuses to work. The visitor methods depend on the sorted order to walk entries.
 */
package ro.evvono.dvt.elaboration.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELInterfacePortInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecialization;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.test.TestHelper;

public class ELMemoryStandard implements IELMemory
{
  /**
   * Sorted by ElementPath's natural ordering; every range query and visit below depends on this
   * order, and a sub-memory holds a view of this same map.
   */
  private NavigableMap<ElementPath, ELInstance> instances;

  public ELMemoryStandard()
  {
    instances = new TreeMap<>();
  }

  /**
   * Wraps an existing map without copying it, so getSubMemory can hand out a memory backed by a
   * range view of the parent.
   */
  private ELMemoryStandard(NavigableMap<ElementPath, ELInstance> instances)
  {
    this.instances = instances;
  }

  @Override
  public ELInstance putInstance(ElementPath path, ELInstance instance)
  {
    return instances.put(path, instance);
  }

  @Override
  public ELInstance putParamValues(ElementPath path, ELParamValues paramValues)
  {
    throw new UnsupportedOperationException("DO NOT use this method, use ELInstance#setCachedParamValues instead");
  }

  @Override
  public void copyFrom(IELMemory from)
  {
    // Only another ELMemoryStandard can be merged, and any other memory kind is ignored silently;
    // entries with the same path are overwritten by the source's instances.
    if(!(from instanceof ELMemoryStandard)) return;
    instances.putAll(((ELMemoryStandard) from).getInstances());
  }

  private NavigableMap<ElementPath, ELInstance> getInstances()
  {
    return instances;
  }

  @Override
  public ELInstance getInstance(ElementPath path)
  {
    // A null path yields null here instead of reaching the TreeMap, whose get throws
    // NullPointerException for a null key under natural ordering.
    if(path == null) return null;
    return instances.get(path);
  }

  @Override
  public boolean isConsistent()
  {
    // Consistent here means the memory holds elaborated instances.
    return !instances.isEmpty();
  }

  @Override
  public ELParamValues getParamValues(ElementPath path)
  {
    ELInstance instance = getInstance(path);
    if(instance == null) return null;
    return instance.getParamValues();
  }

  @Override
  public IRfNamedElement getElement(ElementPath path, boolean returnDeclarationForSvInstance)
  {
    ELInstance instance = getInstance(path);
    return instance != null ? instance.getNamedElement(returnDeclarationForSvInstance) : null;
  }

  @Override
  public IELMemory getSubMemory(ElementPath path)
  {
    // The upper bound is path extended by a '{' segment, and both bounds are inclusive, so path
    // itself and every key sorting between it and that bound belong to the sub-memory; puts
    // through the returned memory outside this range throw IllegalArgumentException, as with any
    // TreeMap sub-map view.
    ElementPath tail = ElementPath.join(path, "{");
    NavigableMap<ElementPath, ELInstance> subMap = this.instances.subMap(path, true, tail, true);
    return new ELMemoryStandard(subMap);
  }

  @Override
  public Map<ElementPath, ELInstance> getInstancesUnder(ElementPath path, boolean reverseOrder)
  {
    // The bounds are path extended by a ' ' segment (exclusive) and by a '{' segment (inclusive);
    // which keys fall between them is decided by ElementPath's ordering, and the result is a live
    // view unless the range is invalid.
    ElementPath headFilter = ElementPath.join(path, " ");
    ElementPath tailFilter = ElementPath.join(path, "{");
    return getInstancesBetween(headFilter, false, tailFilter, true, reverseOrder);
  }

  @Override
  public void removeInstance(ElementPath elementPath)
  {
    // Clearing the view returned by getInstancesUnder deletes those entries from this memory's
    // backing map.
    Map<ElementPath, ELInstance> childInstances = getInstancesUnder(elementPath, false);
    childInstances.clear();
  }

  /**
   * Remove the instance for the given {@code elementPath} from the memory
   *
   * @param elementPath the element path
   * @return the removed instance or {@code null} if an instance did not exist
   */
  @Override
  public ELInstance takeInstance(ElementPath elementPath)
  {
    return instances.remove(elementPath);
  }

  @Override
  public ELInstance getRoot()
  {
    // The first key in ascending order is taken as the root, and an empty memory gives null.
    Iterator<Entry<ElementPath, ELInstance>> iterator = instances.entrySet().iterator();
    return iterator.hasNext() ? iterator.next().getValue() : null;
  }

  @Override
  public Entry<ElementPath, ELInstance> getEntry(ElementPath path)
  {
    // higherEntry returns the entry with the smallest key strictly greater than path, never the
    // entry for path itself, or null if there is none.
    return instances.higherEntry(path);
  }

  @Override
  public Map<ElementPath, ELInstance> getInstancesBetween(ElementPath fromPath, boolean isInclusiveFromPath, ElementPath toPath, boolean isInclusiveToPath, boolean reverseOrder)
  {
    // subMap throws IllegalArgumentException when fromPath sorts after toPath, and
    // NullPointerException for null bounds; both turn into an immutable empty map. Otherwise the
    // result is a live view, reversed on request through descendingMap.
    try
    {
      NavigableMap<ElementPath, ELInstance> instances = this.instances.subMap(fromPath, isInclusiveFromPath, toPath, isInclusiveToPath);
      return reverseOrder ? instances.descendingMap() : instances;
    } catch(Exception ex)
    {
      return Collections.emptyMap();
    }
  }

  @Override
  public Map<ElementPath, ELInstance> getChildInstances(ElementPath path)
  {
    // Returns every entry whose key sorts after path, not only direct children, as a live view.
    return instances.tailMap(path, false);
  }

  @Override
  public Map<ElementPath, ELInstance> getDescendants(ElementPath path)
  {
    // Returns every entry whose key sorts before path, nearest first, as a live descending view.
    return instances.headMap(path, false).descendingMap();
  }

  @Override
  public int countInstances(ElementPath path, boolean ignoreEncrypted)
  {
    // A null path counts the whole memory. Example: with three instances under path, one of them
    // encrypted, the result is 3 when ignoreEncrypted is false and 2 when it is true.
    Map<ElementPath, ELInstance> instances = path == null ? this.instances : this.getInstancesUnder(path, false);
    if(instances == null) return 0;
    if(!ignoreEncrypted)
    {
      return instances.keySet().size();
    }
    else
    {
      int count = 0;
      for(Entry<ElementPath, ELInstance> entry : instances.entrySet())
      {
        ELInstance instance = entry.getValue();
        if(!instance.isEncrypted())
        {
          count += 1;
        }
      }
      return count;
    }
  }

  @Override
  public void visitAll(IELMemoryVisitor visitor)
  {
    // Holds the path length of the last instance whose visit returned false, or -1 when nothing is
    // being skipped.
    int skipLevel = -1;

    for(Entry<ElementPath, ELInstance> entry : instances.entrySet())
    {
      ElementPath path = entry.getKey();
      int level = path.length();
      // Entries longer than skipLevel are skipped, and the first entry of equal or smaller length
      // ends the skip and is visited. Example: if visiting a.b (length 2) returns false, a.b.c
      // (length 3) is skipped and a.c (length 2) is visited. This prunes subtrees only because
      // descendants sort right after their parent.
      if(skipLevel != -1)
      {
        if(skipLevel < level)
        {
          continue;
        }
        skipLevel = -1;
      }

      boolean continueDescending = visitor.visitInstance(path, entry.getValue());
      if(!continueDescending && skipLevel == -1)
      {
        skipLevel = level;
      }
    }
  }

  @Override
  public void visitChildren(IELMemoryVisitor visitor)
  {
    // Walks keys from last to first and stops at the first false from the visitor.
    for(ElementPath key : instances.descendingKeySet())
    {
      boolean continueVisits = visitor.visitInstance(key, instances.get(key));
      if(!continueVisits)
      {
        break;
      }
    }
  }

  @Override
  public void visitSubtree(IELMemoryVisitor visitor)
  {
    // Passes each entry's parameter values instead of the instance, in ascending key order, and
    // stops at the first false.
    for(Entry<ElementPath, ELInstance> entry : instances.entrySet())
    {
      boolean continueVisits = visitor.visitParamValues(entry.getKey(), entry.getValue().getParamValues());
      if(!continueVisits)
      {
        break;
      }
    }
  }

  @Override
  public boolean isPopulated()
  {
    // isConsistent, isPopulated and isReady all reduce to the map being non-empty.
    return !instances.isEmpty();
  }

  @Override
  public boolean isReady()
  {
    return isPopulated();
  }

  @Override
  public void clear2()
  {
    // nothing to do
  }

  @Override
  public int size2()
  {
    return instances.size();
  }

  @Override
  public void dumpTo(StringBuilder builder)
  {
    Map<ElementPath, ELInstance> instances = this.instances;
    for(Entry<ElementPath, ELInstance> entry : instances.entrySet())
    {
      // Writes one line per entry, the key followed by the instance's describe text, and then a
      // trailer with the entry count.
      builder.append(entry.getKey()).append(" <-- ").append(entry.getValue().describe()).append('\n');
    }

    builder.append("***Number of entries = ").append(instances.size());
  }

  @Override
  public void dumpTo(StringBuilder builder, ELManager manager, int dumpFlags)
  {
    // In test mode the 1000-character cap on constants and interface ports is lifted, numeric
    // constants also get a binary form, and holder entries are sorted by declaration offset.
    boolean testMode = TestHelper.isTestMode();

    Map<ElementPath, ELInstance> instances = this.instances;
    for(Entry<ElementPath, ELInstance> entry : instances.entrySet())
    {
      StringJoiner instDetailsJoiner = new StringJoiner(",");
      ELInstance inst = entry.getValue();
      IRfNamedElement el = inst.getNamedElement(false);
      ELParamValues paramValues = inst.getParamValues();
      // One evaluator per instance resolves the bit-vector context of every constant printed for
      // it, including the constants of the holder elements listed further down.
      ELParamValuesHidEvaluator evaluator = paramValues.createHidEvaluator(el, inst.getPath(), manager);
      if(el instanceof IRfDesignElement)
      {
        for(IRfNamedElement constant : el.getLocalElabConstants())
        {
          if(!testMode)
          {
            // Outside test mode, once the joined text passes 1000 characters an ellipsis is
            // appended and the remaining constants are dropped.
            if(instDetailsJoiner.length() > 1000)
            {
              instDetailsJoiner.add("...");
              break;
            }
          }
          IELParamValue value = paramValues.get(constant.getElabName(true));
          // Constants that have no value in this instance's parameter values are left out.
          if(value == null)
          {
            continue;
          }

          BitVectorContext resolvedBV = ELUtils.resolveBitVectorContext(evaluator, constant, null, manager);
          String valueStr = value.toDisplayString(resolvedBV, dumpFlags, false, false);
          StringBuilder sb = new StringBuilder();
          sb.append("\n\t").append(constant.getName()).append(" = ").append(valueStr);
          if(testMode)
          {
            if(ELUtils.isParamValueNumber(value))
            {
              sb.append(" (").append(((ELParamValues.ParamValueNumber) value).toRadixString(2)).append(")");
            }
          }
          instDetailsJoiner.add(sb.toString());
        }
      }

      if(el instanceof IRfDesignElement)
      {
        ELSpecialization spec = inst.getSpecialization();
        Map<String, ELInterfacePortInstance.InterfacePortInstanceSupplier> interfacePortMap = spec.getInterfacePorts();
        if(interfacePortMap != null)
        {
          for(Entry<String, ELInterfacePortInstance.InterfacePortInstanceSupplier> ipEntry : interfacePortMap.entrySet())
          {
            if(!testMode)
            {
              if(instDetailsJoiner.length() > 1000)
              {
                instDetailsJoiner.add("...");
                break;
              }
            }
            String ipName = ipEntry.getKey();
            ELInterfacePortInstance.InterfacePortInstanceSupplier supplier = ipEntry.getValue();
            // The supplier builds the interface port instance for this instance's path; ports it
            // cannot build are skipped, and a port with no target prints null.
            ELInterfacePortInstance ipInst = supplier.create(inst.getPath());
            if(ipInst == null)
            {
              continue;
            }

            ELInstance targetInst = ipInst.getInstance();
            instDetailsJoiner.add("\n\t" + ipName + " : " + (targetInst != null ? targetInst.getPath() : null));
          }
        }

        ELSpecialization specialization = inst.getSpecialization();
        if(specialization.getParamValuesByElement() != null)
        {
          // Orders holder elements by the start offset of their declaration; a missing declaration
          // maps to Integer.MAX_VALUE and so sorts last.
          Comparator<Entry<? extends IRfConstantsHolderElement, ELParamValues>> comparator = Comparator.comparingInt(o ->
          {
            return Optional.ofNullable(Optional.ofNullable(o.getKey().getDeclaration()).orElseGet(() -> null)).map(IRfDefElement::getStartOffset).orElse(Integer.MAX_VALUE);
          });

          Set<? extends Entry<? extends IRfConstantsHolderElement, ELParamValues>> paramValuesByElement;
          if(testMode)
          {
            paramValuesByElement = specialization.getParamValuesByElement().entrySet().stream().collect(Collectors.toCollection(() -> new TreeSet<Entry<? extends IRfConstantsHolderElement, ELParamValues>>(comparator)));
          }
          else
          {
            paramValuesByElement = specialization.getParamValuesByElement().entrySet();
          }

          for(Entry<? extends IRfConstantsHolderElement, ELParamValues> holderEntry : paramValuesByElement)
          {
            IRfConstantsHolderElement rfConstantsHolderElement = holderEntry.getKey();
            String qNamePath = rfConstantsHolderElement.getQualifiedName(el, null, 1065);
            ELParamValues elParamValues = holderEntry.getValue();
            for(IRfNamedElement ie : rfConstantsHolderElement.getLocalElabConstants())
            {
              // Unlike the two loops above, this cap also applies in test mode, and its break only
              // leaves the current holder's constants.
              if(instDetailsJoiner.length() > 1000)
              {
                instDetailsJoiner.add("...");
                break;
              }

              IELParamValue value = elParamValues.get(ie.getElabName(true));
              if(value == null)
              {
                continue;
              }

              BitVectorContext resolvedBV = ELUtils.resolveBitVectorContext(evaluator, ie, null, manager);
              String valueStr = value.toDisplayString(resolvedBV, dumpFlags, false, false);
              StringBuilder sb = new StringBuilder();
              // Each value is prefixed by the holder's qualified name, so a constant W in a holder
              // whose qualified name is p prints as p.W.
              sb.append("\n\t").append(qNamePath).append('.').append(ie.getName()).append(" = ").append(valueStr);

              instDetailsJoiner.add(sb.toString());
            }
          }
        }
      }//end of special part for design

      // Entries that are not design elements still get a line, with empty parentheses.
      builder.append(entry.getKey()).append(" <-- ").append("(" + instDetailsJoiner.toString() + ")").append('\n');
    }

    // The trailer counts every entry, design or not.
    builder.append("***Number of design entries = ").append(instances.size());
  }

}
