/* Stand-in for the metadata server client library: the objects at one end of an association of a metadata
   object; a change is mirrored on the objects at the other end and marked for the next update. Not the real library. */
package com.ralnoro.metadata.remote;

import java.util.ArrayList;
import java.util.Collection;

public class AssociationList extends ArrayList {

	private static final long serialVersionUID = 1L;

	private final transient Root m_owner;
	private final String m_name;

	AssociationList(Root owner, String name) {
		m_owner = owner;
		m_name = name;
	}

	/** Adds without mirroring or marking a change (reading from the server or mirroring the other end). */
	void addMirror(Object o) {
		if (!contains(o)) {
			super.add(o);
		}
	}

	void removeMirror(Object o) {
		super.remove(o);
	}

	private AssociationList otherEnd(Object o) {
		if (!(o instanceof Root)) {
			return null;
		}
		Root other = (Root) o;
		String inv = MdServer.get().inverseOf(m_owner.m_type, m_name);
		return inv == null ? null : other.assoc(inv);
	}

	private void linked(Object o) {
		m_owner.changed();
		AssociationList end = otherEnd(o);
		if (end != null) {
			if (MdServer.isSingle(end.m_name)) {
				for (Object prev : new ArrayList<Object>(end)) {
					if (prev != m_owner && prev instanceof Root) {
						((Root) prev).assoc(m_name).removeMirror(o);
						((Root) prev).changed();
					}
				}
				end.clearMirror();
			}
			end.addMirror(m_owner);
			((Root) o).changed();
		}
	}

	private void unlinked(Object o) {
		m_owner.changed();
		AssociationList end = otherEnd(o);
		if (end != null) {
			end.removeMirror(m_owner);
			((Root) o).changed();
		}
	}

	private void clearMirror() {
		super.clear();
	}

	/** Adds an object (nothing is associated with null). */
	public boolean add(Object o) {
		if (o == null || contains(o)) {
			return false;
		}
		super.add(o);
		linked(o);
		return true;
	}

	public void add(int index, Object o) {
		if (!contains(o)) {
			super.add(index, o);
			linked(o);
		}
	}

	public Object set(int index, Object o) {
		Object old = super.set(index, o);
		unlinked(old);
		linked(o);
		return old;
	}

	public boolean addAll(Collection c) {
		boolean changed = false;
		for (Object o : new ArrayList<Object>(c)) {
			changed |= add(o);
		}
		return changed;
	}

	public Object remove(int index) {
		Object old = super.remove(index);
		unlinked(old);
		return old;
	}

	public boolean remove(Object o) {
		int i = indexOf(o);
		if (i < 0) {
			return false;
		}
		remove(i);
		return true;
	}

	public boolean removeAll(Collection c) {
		boolean changed = false;
		for (Object o : new ArrayList<Object>(c)) {
			changed |= remove(o);
		}
		return changed;
	}

	public void clear() {
		while (!isEmpty()) {
			remove(size() - 1);
		}
	}

	/** As in a Vector, an index out of range throws ArrayIndexOutOfBoundsException. */
	public Object get(int index) {
		if (index < 0 || index >= size()) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return super.get(index);
	}

	public Object elementAt(int index) {
		return get(index);
	}

	public void removeAllElements() {
		clear();
	}
}
