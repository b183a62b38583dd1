/*
 * Adapts a list of PageItem objects to list rows, each showing title, short text and an optional
 * image. The list is held by reference, so count and rows follow later changes to it once the view
 * refreshes.
 */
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

public class PageManagerListAdapter extends BaseAdapter
{
	private List<PageItem> items;
	private Context context;
	private LayoutInflater inflater = null;

	public PageManagerListAdapter(Activity activity, List<PageItem> items)
	{
		this.items = items;
		this.context = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	public class Holder
	{
		TextView tv;
		TextView shortText;
		ImageView img;
	}

	/**
	 * Returns null when the list is empty or position is past its end. Otherwise a new row is
	 * inflated on every call without reusing convertView; a null shortText is replaced by "" on
	 * the item itself, and each ";;" becomes a line break, so "a;;b" shows as two lines. The image
	 * is set only when a Bitmap is loaded, otherwise the layout's default remains.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = null;

		if (items.size() != 0 && position < items.size())
		{
			PageItem p = items.get(position);

			if (p.shortText == null)
				p.shortText = "";

			Holder holder = new Holder();
			rowView = inflater.inflate(R.layout.page_manager_list_item, null);
			holder.tv = (TextView) rowView.findViewById(R.id.textView1);
			holder.shortText = (TextView) rowView.findViewById(R.id.textView2);
			holder.shortText.setText(p.shortText.replace(";;", "\n"));
			holder.img = (ImageView) rowView.findViewById(R.id.imageView1);
			holder.tv.setText(p.title);

			if(p.img != null)
				holder.img.setImageBitmap(p.img);
		}

		return rowView;
	}
}
