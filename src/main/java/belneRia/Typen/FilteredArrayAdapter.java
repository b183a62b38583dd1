package belneRia.Typen;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter of data objects, sorted by the shown name (it is its own comparator) and filtered
 * by text: an object stays when its shown name contains the text, in any case.
 */
public class FilteredArrayAdapter extends ArrayAdapter<DataObject> implements Comparator<DataObject>
{
	private final List<DataObject> allItems;
	// One filter, so a newer text replaces a filtering still pending.
	private Filter filter;

	public FilteredArrayAdapter(Context context, int layout, List<DataObject> objects)
	{
		super(context, layout, objects);
		allItems = new ArrayList<DataObject>(objects);
	}

	@Override
	public int compare(DataObject a, DataObject b)
	{
		return a.toString().compareToIgnoreCase(b.toString());
	}

	@Override
	public Filter getFilter()
	{
		if (filter != null)
			return filter;
		filter = new Filter()
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				String text = constraint == null ? "" : constraint.toString().toLowerCase();
				List<DataObject> found = new ArrayList<DataObject>();
				for (DataObject obj : allItems)
				{
					if (obj.toString().toLowerCase().contains(text))
						found.add(obj);
				}
				Collections.sort(found, FilteredArrayAdapter.this);

				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				setNotifyOnChange(false);
				clear();
				addAll((List<DataObject>) results.values);
				notifyDataSetChanged();
			}
		};
		return filter;
	}
}
