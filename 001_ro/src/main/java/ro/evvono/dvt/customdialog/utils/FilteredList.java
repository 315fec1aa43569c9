/*
 * Holds a list of items with one display label per item, built from the label provider when items
 * are set. Labels are kept index-aligned with items, and when unique is false, repeated label
 * texts are dropped together with their items. Callers must call setItems before reading labels or
 * texts, which are null until then.
 */
package ro.evvono.dvt.customdialog.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ILabelProvider;

public class FilteredList {
  /** unfiltered items */
  private Object items[];
  /** unfiltered labels */
  private List< Label > labels;
  /** label provider */
  private ILabelProvider labelProvider;
  /** should we ignore duplicates? */
  private boolean unique;

  private static class Label {
    public final String text;

    public Label(String text) {
      // Null text becomes an empty string, so items whose provider returns null all compare equal
      // to each other.
      this.text = (text == null) ? "" : text;
    }

    @Override
    public int hashCode() {
      return Objects.hash( text );
    }

    @Override
    public boolean equals(Object obj) {
      if ( this == obj )
        return true;
      if ( obj == null )
        return false;
      if ( getClass() != obj.getClass() )
        return false;
      Label other = (Label) obj;
      return Objects.equals( text, other.text );
    }
  }

  public FilteredList(ILabelProvider labelProvider, boolean unique) {
    this.labelProvider = labelProvider;
    this.unique = unique;
  }

  /**
   * The array is copied, so later changes to the caller's array do not reach this list; null is
   * treated as no items.
   */
  public void setItems(Object items[]) {
    if ( items == null )
      this.items = new Object[ 0 ];
    else {
      this.items = new Object[ items.length ];
      System.arraycopy( items, 0, this.items, 0, items.length );
    }

    int n = this.items.length;
    this.labels = new ArrayList< Label >( n );
    for ( int n0 = 0; n0 != n; ++n0 ) {
      // The label provider is asked once per item, in array order.
      String label = labelProvider.getText( this.items[ n0 ] );
      this.labels.add( new Label( label ) );
    }

    // Duplicates are removed when unique is false; the first occurrence is kept, along with its item,
    // so labels still line up with items.
    if ( !unique ) {
      Set< Label > removeDuplicates = new HashSet< Label >();
      List< Object > keptItems = new ArrayList< Object >( n );
      List< Label > keptLabels = new ArrayList< Label >( n );
      for ( int n0 = 0; n0 != n; ++n0 ) {
        // HashSet.add returns false for a label already seen; for items x, y, z labelled "a", "b",
        // "a", this keeps x and y with labels "a" and "b".
        if ( removeDuplicates.add( labels.get( n0 ) ) ) {
          keptItems.add( this.items[ n0 ] );
          keptLabels.add( labels.get( n0 ) );
        }
      }
      this.items = keptItems.toArray();
      this.labels = keptLabels;
    }
  }

  public List< Label > getLabels() {
    return labels;
  }

  public List< String > getTexts() {
    // Returns a new list on each call, so changing it leaves the stored labels untouched.
    if ( labels == null )
      return null;
    return labels.stream().map( l -> l.text ).collect( Collectors.toList() );
  }
}
