/* Stand-in for the maker's Swing model library (com.ralnoro.swing.models): a list model over a caller's collection
   (in the collection's own order); adding and removing through it change that collection. Not the real library. */
package com.ralnoro.swing.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractListModel;

public class CollectionToListModelAdapter extends AbstractListModel<Object>
{
	private static final long serialVersionUID = 1L;
	private Collection<Object> m_collection = new ArrayList<Object>();
	private int m_shownSize = 0;

	/** Shows the given collection (kept, not copied). */
	@SuppressWarnings("unchecked")
	public void setModel(Collection<?> collection)
	{
		m_collection = (collection != null) ? (Collection<Object>)collection : new ArrayList<Object>();
		refresh();
	}

	public Collection<?> getModel()
	{
		return m_collection;
	}

	public int getSize()
	{
		return m_collection.size();
	}

	public Object getElementAt(int index)
	{
		Iterator<Object> items = m_collection.iterator();
		for (int i = 0; i < index; i++)
			items.next();
		return items.next();
	}

	/** Adds the item to the collection. */
	public void add(Object item)
	{
		m_collection.add(item);
		refresh();
	}

	/** Removes the item from the collection. */
	public void remove(Object item)
	{
		m_collection.remove(item);
		refresh();
	}

	/** Tells the lists showing this model that the collection has changed. */
	public void refresh()
	{
		if (m_shownSize > 0)
			fireIntervalRemoved(this, 0, m_shownSize - 1);
		m_shownSize = m_collection.size();
		if (m_shownSize > 0)
			fireIntervalAdded(this, 0, m_shownSize - 1);
	}
}
