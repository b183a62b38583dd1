/*
 * Carries one page entry for the list: descriptive text fields, three int codes, an image link
 * with an optional loaded Bitmap, and a file path. toString returns title, which is null until
 * set.
 */
package ralneNix;

import android.graphics.Bitmap;

public class PageItem
{
	public String applicationType;
	public String deviceCode;
	public String ownerName;
	public String baseAppId;
	public String price;
	public String unitType;
	public String applicationVersion;
	public String manufacture;
	public String deviceId;
	public String id;
	public String title;
	public String shortText;
	public String description;
	public String download;
	public String date;
	public String time;

	public int loggerCode;
	public int appId;
	public int status;

	public String imgLink;
	public Bitmap img;

	public String filePath;

	@Override
	public String toString()
	{
		return title;
	}
}
