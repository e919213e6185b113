/*
 * Flattens an ordered list of sections into one list for a ListView, where each section gives one
 * header row followed by the rows of its own adapter. Captions and adapters sit in two parallel
 * lists that addSection and removeAllSections always change together, so index i in one matches
 * index i in the other. getItemViewType, getItem and getView share one walk: it subtracts each
 * section's size from the position until the position falls inside a section. Header views come
 * from the subclass through getHeaderView.
 */
package nl.belbetra.hoogvliet.app.GroceryList;

import java.util.ArrayList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

/**
 * List adapter made of captioned sections. Each section shows its header row, then the rows of
 * its own adapter. Headers are their own view type and are not enabled.
 */
public abstract class SectionedAdapter extends BaseAdapter {

	/**
	 * Row types of the sections are shifted so that they start after this value.
	 */
	private static final int TYPE_SECTION_HEADER = 0;

	private final ArrayList<String> m_captions = new ArrayList<String>();
	private final ArrayList<Adapter> m_adapters = new ArrayList<Adapter>();

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		m_captions.add(caption);
		m_adapters.add(adapter);
		notifyDataSetChanged();
	}

	public void removeAllSections() {
		m_captions.clear();
		m_adapters.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : m_adapters) {
			// The extra 1 is the section's header row, so an empty section still takes one
			// position; sections of 2 and 3 rows give 3 + 4 = 7.
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 for the header type, then reserves every type of every section adapter.
		int total = 1;
		for (Adapter adapter : m_adapters) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = TYPE_SECTION_HEADER + 1;
		for (Adapter adapter : m_adapters) {
			// A position of 0, left after the earlier sections were subtracted, is this section's
			// header; with sections of 2 and 3 rows, position 3 lands here in the second section
			// and position 4 is its row 0.
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			int size = adapter.getCount() + 1;
			if (position < size) {
				// Shifts the child type past the header and all types of earlier sections. With a
				// first section of 1 type and a second of 2, the second section's type 1 becomes 1
				// + 1 + 1 = 3, so rows of different sections never share a recycled type.
				return typeOffset + adapter.getItemViewType(position - 1);
			}
			position -= size;
			typeOffset += adapter.getViewTypeCount();
		}
		// Reached past the last row or when there are no sections.
		return -1;
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < m_adapters.size(); i++) {
			Adapter adapter = m_adapters.get(i);
			if (position == 0) {
				// A header row's item is its caption string.
				return m_captions.get(i);
			}
			int size = adapter.getCount() + 1;
			if (position < size) {
				return adapter.getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows outside every section give -1 and so count as enabled.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < m_adapters.size(); i++) {
			Adapter adapter = m_adapters.get(i);
			if (position == 0) {
				// The header also gets the section index, so the subclass can tell sections apart.
				return getHeaderView(m_captions.get(i), i, convertView, parent);
			}
			int size = adapter.getCount() + 1;
			if (position < size) {
				// The convertView can be handed on unchanged because each section's rows have view
				// types of their own.
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}
}
