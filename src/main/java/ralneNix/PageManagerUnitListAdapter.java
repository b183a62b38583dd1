package ralneNix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.ralretra.trijektapplication.R;

import java.util.List;

/**
 * Unit list of the slider's spinners: the rows of PageManagerListAdapter with an online/offline icon
 * (status 1 = online).
 */
public class PageManagerUnitListAdapter extends PageManagerListAdapter
{
	public PageManagerUnitListAdapter(Activity activity, List<PageItem> items)
	{
		super(activity, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = super.getView(position, convertView, parent);
		PageItem p = (PageItem) getItem(position);
		((ImageView) rowView.findViewById(R.id.imageView1)).setImageResource(p.status == 1 ? R.drawable.icon_online : R.drawable.icon_offline);
		return rowView;
	}
}
