/*
 * Stores time events in a doubly linked list kept in non-decreasing time order, with a sorted
 * index of checkpoint nodes so iteration can begin near a cursor time instead of at head. add
 * drops events older than the tail and replaces the tail when the new event equals it. The
 * iterator starts at the last checkpoint strictly before the cursor, so setCursor must be called
 * before iterating to choose the start. A pinned event, if set, is returned by peekHead ahead of
 * the list.
 */
package ro.evvono.dvt.ui.waveviewer;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

public class DVTVarModifQueue<E extends TimeEvent> implements Iterable<E> {

	/**
	 * One node is indexed every this many nodes, counting from the first node.
	 */
	private static int checkpointInterval = 10000;

	private static class Node<E> {
		
	    E event;
	    Node<E> prev;
	    Node<E> next;

	    Node(E event) {
	    	this.event = event;
	    }
	}

	private Node<E> head, tail;
	private int size;
	/* every checkpointInterval-th node is indexed by its time so that iteration can start near the cursor */
	private TreeMap<Long, Node<E>> checkpoints = new TreeMap<Long, Node<E>>();
	
	/* iteration starts from the last checkpoint before the cursor */
	private long cursor;
	
	/* the pinned event ensures that the event is always returned by peekHead */
	public E pinned;
	
	
	public void setCursor(long cursor) {
		this.cursor = cursor;
	}

	public E peekHead() {
		if(pinned != null)
			return pinned;
		if(head == null) {
			return null;
		}
		return head.event;
	}
	
	public E peekTail() {
		if(tail == null) {
			return null;
		}
		return tail.event;
	}
	
	public boolean isEmpty() {
		if(size == 0) {
			return true;
		}
		return false;
	}
	
	public void add(E event) {
		Node<E> node = new Node<E>(event);
		
		// Out-of-order events are silently dropped: with the tail at 20, adding an event at 15
		// does nothing.
		if(tail!=null && tail.event.getTime() > event.getTime()) {
			return;
		}
		
	    // An event equal to the tail replaces it rather than adding a node, and size does not
	    // change.
	    if(tail!=null && tail.event.equals(event))
	      moveToTail(node);
	    else {
	      // Checkpoints are taken at positions 0, 10000, 20000 and so on, keyed by event time.
	      if(size % checkpointInterval == 0)
	    	  checkpoints.put(event.getTime(), node);
	      if(tail==null)
	        head=tail=node;
	      else{
	        tail.next=node;
	        node.prev=tail;
	        tail=node;
	      }
	      size++;
    	}
  	}

  	private void moveToTail(Node<E> node) {

  		// The replacing node sits at the tail's position, so it becomes the checkpoint if that
  		// position is one.
  		if((size-1) % checkpointInterval == 0)
  			checkpoints.put(node.event.getTime(), node);
  		
	    //remove current node
	    tail = tail.prev;
	    
	    //add current node at tail
	    if(tail==null)
	      head=tail=node;
	    else{
	      tail.next=node;
	      node.prev=tail;
	      tail=node;
    	}
  	}
	
	public E removeTail() {
		if(isEmpty()) {
			return null;			
		}
		
		E temp = tail.event;
		
		long key = temp.getTime();
		
		// Drops the checkpoint stored under the removed event's time, if one exists.
		if(checkpoints.get(key)!= null) {
			checkpoints.remove(key);
		}
		
		tail = tail.prev;
		
		if (tail!=null) {
			tail.next = null;
		} else {
			head = null;
		}
		
		size--;
		
		return temp;
	}
	
	public int size() {
		return size;
	}
	
	public void dispose() {
		cursor=0;
		checkpoints.clear();
		checkpoints=null;
		head=null;
		tail=null;
	}

  private final Iterator<E> iteratorFrom(final Node<E> fromNode){
	    return new Iterator<E>(){
	      private Node<E> node = fromNode;
	      @Override
	      public boolean hasNext(){
	        return node == null ? false : true;
	      }
	        	        
	      public E nextEvent(){
	        if(node == null)
	          throw new NoSuchElementException();
	        E event = node.event;
	        node = node.next;
	        return event;
	      }
	
	      @Override
	      public E next(){
	        return nextEvent();
	      }
	    };
	}

  @Override
  public Iterator<E> iterator(){
	  // lowerEntry is strict: with checkpoints at times 0 and 5000, a cursor of 6000 starts at
	  // 5000, while a cursor of 5000 starts at 0. With no lower key, iteration starts at head.
	  Map.Entry<Long,Node<E>> fromNodeEntry = checkpoints.lowerEntry(cursor);
	  return iteratorFrom(fromNodeEntry!=null ? fromNodeEntry.getValue() : head);
  }
  
  @Override
  public String toString() {
	  // Always lists the whole queue from head, whatever the cursor.
	  return Lists.newArrayList(iteratorFrom(head)).toString();
  }
}
