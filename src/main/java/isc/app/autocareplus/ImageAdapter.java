/*
 * initialize reads the claim folder and keeps the files whose names start with the current type
 * and an underscore; checkForNewImages repeats that and refreshes the grid. Callers set refId and
 * imgType before either call.
 */
package isc.app.autocareplus;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The images of iscData/<refId>/ of one type. The type is the viewer's tab index, and a file's
 * type is told by its name's prefix.
 */
public class ImageAdapter extends BaseAdapter {
	/**
	 * Index order is shared: imgType, the spinner position and the viewer's tab index all pick an
	 * entry, and each entry is the file name prefix.
	 */
	public static final String[] TYPES = { "Photo", "Document", "RI", "KO" };
	private Context mContext;
	private List<File> images = new ArrayList<File>();
	public String refId, userId, comp_id;
	public int imgType;

	public ImageAdapter(Context c) {
		mContext = c;
	}

	public void initialize() {
		images.clear();
		// listFiles returns null when the folder does not exist, which leaves the list empty.
		File[] files = new File(Environment.getExternalStorageDirectory() + "/iscData/" + refId + "/").listFiles();
		if (files != null) {
			// Sorted by path, so for one type the timestamped names of equal length run oldest
			// first.
			Arrays.sort(files);
			for (File f : files) {
				// The underscore keeps the prefix exact, so KO_123.jpg matches type 3 only.
				if (f.getName().startsWith(TYPES[imgType] + "_")) {
					images.add(f);
				}
			}
		}
	}

	public void checkForNewImages() {
		initialize();
		notifyDataSetChanged();
	}

	public int getCount() {
		return images.size();
	}

	public Object getItem(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(mContext);
		// Each cell is 200 by 200 pixels, with the image cropped to fill it.
		imageView.setLayoutParams(new GridView.LayoutParams(200, 200));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 decodes a quarter of the width and height, one sixteenth of the
		// pixels.
		options.inSampleSize = 4;
		imageView.setImageBitmap(BitmapFactory.decodeFile(images.get(position).getAbsolutePath(), options));
		return imageView;
	}
}
