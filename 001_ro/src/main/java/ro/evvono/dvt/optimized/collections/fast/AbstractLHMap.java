package ro.evvono.dvt.optimized.collections.fast;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * {@link AbstractHMap} that also keeps its entries in a doubly linked list, so iteration follows
 * insertion order. Node factories of subclasses append their nodes with {@link #linkNodeLast}.
 */
public abstract class AbstractLHMap<K, V> extends AbstractHMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * Entry with the links of the insertion-order list.
	 */
	public static class Entry<K, V> extends AbstractHMap.Node<K, V> {
		Entry<K, V> before, after;

		Entry(int hash, K key, V value, Node<K, V> next) {
			super(hash, key, value, next);
		}
	}

	transient Entry<K, V> head;
	transient Entry<K, V> tail;

	public AbstractLHMap() {
		super();
	}

	public AbstractLHMap(int initialCapacity) {
		super(initialCapacity);
	}

	public AbstractLHMap(Map<? extends K, ? extends V> m) {
		super(Math.max((int) (m.size() / LOAD_FACTOR) + 1, DEFAULT_INITIAL_CAPACITY));
		for (Map.Entry<? extends K, ? extends V> e : m.entrySet())
			putVal(hash(e.getKey()), e.getKey(), e.getValue(), false, false);
	}

	/**
	 * Appends the entry at the end of the insertion order.
	 */
	final void linkNodeLast(Entry<K, V> p) {
		// The entry must not already be in the list; its own before link is set only when a last
		// entry exists.
		Entry<K, V> last = tail;
		tail = p;
		if (last == null)
			head = p;
		else {
			p.before = last;
			last.after = p;
		}
	}

	/**
	 * Gives dst the place of src in the insertion order.
	 */
	final void transferLinks(Entry<K, V> src, Entry<K, V> dst) {
		// dst takes over src's neighbours; src keeps its stale links and must no longer be treated
		// as part of the list.
		Entry<K, V> b = dst.before = src.before;
		Entry<K, V> a = dst.after = src.after;
		if (b == null)
			head = dst;
		else
			b.after = dst;
		if (a == null)
			tail = dst;
		else
			a.before = dst;
	}

	@Override
	Node<K, V> newNode(int hash, K key, V value, Node<K, V> next) {
		Entry<K, V> p = new Entry<K, V>(hash, key, value, next);
		linkNodeLast(p);
		return p;
	}

	@Override
	Node<K, V> replacementNode(Node<K, V> p, Node<K, V> next) {
		// The cast holds only for nodes made by this map's own factories, which are all Entries.
		Entry<K, V> q = (Entry<K, V>) p;
		Entry<K, V> t = new Entry<K, V>(q.hash, q.key, q.getValue(), next);
		transferLinks(q, t);
		return t;
	}

	@Override
	TreeNode<K, V> newTreeNode(int hash, K key, V value, Node<K, V> next) {
		TreeNode<K, V> p = new TreeNode<K, V>(hash, key, value, next);
		linkNodeLast(p);
		return p;
	}

	@Override
	TreeNode<K, V> replacementTreeNode(Node<K, V> p, Node<K, V> next) {
		Entry<K, V> q = (Entry<K, V>) p;
		TreeNode<K, V> t = new TreeNode<K, V>(q.hash, q.key, q.getValue(), next);
		transferLinks(q, t);
		return t;
	}

	@Override
	void afterNodeRemoval(Node<K, V> e) {
		Entry<K, V> p = (Entry<K, V>) e, b = p.before, a = p.after;
		// The neighbours are read before the links are cleared; an iterator has already saved its
		// successor, so removal during iteration keeps going.
		p.before = p.after = null;
		if (b == null)
			head = a;
		else
			b.after = a;
		if (a == null)
			tail = b;
		else
			a.before = b;
	}

	@Override
	void reinitialize() {
		super.reinitialize();
		// super.clone copied head and tail, which would still point into the source's list.
		head = tail = null;
	}

	@Override
	public void clear() {
		super.clear();
		// super.clear only empties the buckets; the insertion list must go too, or iteration would
		// still return the cleared entries.
		head = tail = null;
	}

	@Override
	Iterator<Node<K, V>> nodeIterator() {
		return new Iterator<Node<K, V>>() {
			Entry<K, V> next = head;
			Entry<K, V> current;
			int expectedModCount = modCount;

			public boolean hasNext() {
				return next != null;
			}

			public Node<K, V> next() {
				if (modCount != expectedModCount)
					throw new ConcurrentModificationException();
				Entry<K, V> e = next;
				if (e == null)
					throw new NoSuchElementException();
				current = e;
				next = e.after;
				return e;
			}

			public void remove() {
				Entry<K, V> p = current;
				if (p == null)
					throw new IllegalStateException();
				if (modCount != expectedModCount)
					throw new ConcurrentModificationException();
				current = null;
				removeNode(p.hash, p.key, null, false, false);
				expectedModCount = modCount;
			}
		};
	}
}
