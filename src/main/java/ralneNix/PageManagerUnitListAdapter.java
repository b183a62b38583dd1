package ralneNix;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.ralretra.trijektapplication.R;

import java.util.List;

/**
 * Unit list of the slider's spinners: title, status text and an online/offline icon (status 1 = online).
 * Uses the caller's list directly, like PageManagerListAdapter.
 */
public class PageManagerUnitListAdapter extends BaseAdapter
{
	private List<PageItem> items;
	private LayoutInflater inflater = null;

	public PageManagerUnitListAdapter(Activity activity, List<PageItem> items)
	{
		this.items = items;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView != null ? convertView : inflater.inflate(R.layout.page_manager_list_item, parent, false);
		PageItem p = items.get(position);

		((TextView) rowView.findViewById(R.id.textView1)).setText(p.title);
		((TextView) rowView.findViewById(R.id.textView2)).setText(p.shortText);
		((ImageView) rowView.findViewById(R.id.imageView1)).setImageResource(p.status == 1 ? R.drawable.icon_online : R.drawable.icon_offline);

		return rowView;
	}
}
