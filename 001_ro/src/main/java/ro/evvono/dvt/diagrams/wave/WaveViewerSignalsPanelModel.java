/*
 * Abstract tree model for the wave viewer signals panel that answers child, first-child and
 * last-descendant queries by calling getChildren with different ranges. Subclasses supply
 * getChildren; every navigation method here treats a null or empty result from it as having no
 * children. numberPaths renumbers paths after a subclass has gathered them in a sorted set. The
 * editor reference is shared with subclasses and stays set until clearEditor.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public abstract class WaveViewerSignalsPanelModel implements IModel {
  protected WaveDiagramEditor editor;

  protected WaveViewerSignalsPanelModel(WaveDiagramEditor editor) {
    this.editor=editor;
  }

  protected static final int NO_INDEX=-1;

  @Override
  public void dispose() {
  }

  @Override
  public Boolean hasChildren(TreePath element, IProgressMonitor monitor) {
    // Only the range 0 to 1 is requested, because one child is enough to decide.
    List<TreePath> children=getChildren(element,0,1,monitor);
    if((children!=null)&&(!children.isEmpty())) {
      return Boolean.TRUE;
    }else {
      return Boolean.FALSE;
    }
  }
	
  @Override
  public TreePath getFirstChild(TreePath element, IProgressMonitor monitor) {
    // Returns the first element of the full child list; null when there are no children.
    List<TreePath> children=getChildren(element,0,Integer.MAX_VALUE,monitor);
    return !((children!=null)&&(!children.isEmpty()))?null:children.get(0);
  }
	
  @Override
  public TreePath getNextSibling(TreePath element, IProgressMonitor monitor) {
    // A cancelled monitor makes the element itself the result, as does having no children.
    if(monitor.isCanceled()) {
      return element;
    }
		
    TreePath lastChild=element;
    List<TreePath> children=getChildren(lastChild,0,Integer.MAX_VALUE,monitor);

    if((children==null)||(children.isEmpty())) {
      return lastChild;
    }

    // descend through the last child of each level
    while((children!=null)&&(!children.isEmpty())) {
      if(monitor.isCanceled()) {
        return lastChild;
      }
      // For example, if the element has children a and b, and b has child c, the loop returns c.
      lastChild=children.get(children.size()-1);
      children=getChildren(lastChild,0,Integer.MAX_VALUE,monitor);
    }

    return lastChild;
  }

  /**
   * Walks the set in its sort order and writes each path's position into the last slot of the
   * array from getIndexes, so three paths end up numbered 0, 1 and 2.
   */
  protected List<TreePath> numberPaths(TreeSet<TreePath> treeSet) {
    List<TreePath> list=new ArrayList<TreePath>();
    Iterator<TreePath> iterator=treeSet.iterator();

    while(iterator.hasNext()) {
      TreePath next=iterator.next();
      int[] p=next.getIndexes();
      p[p.length-1]=list.size();
      list.add(next);
    }

    return list;
  }

	/**
	 * After this call editor is null for any subclass code that reads it.
	 */
	public void clearEditor() {
		editor=null;
	}
}
