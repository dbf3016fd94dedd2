package isc.app.autocareplus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

/**
 * Shows the images for the intent's refId in a grid. The caller must set position before the view
 * is created, because position becomes the adapter's image type; the saved state keeps it when the
 * fragment is created again.
 */
public class Photo1 extends Fragment {
	public GridView imagegrid;
	public ImageAdapter imageAdapter;
	public int position=0;

	private String refId;
	private String userId;
	private String comp_id;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("position");
		}
		refId = getActivity().getIntent().getStringExtra("refId");
		comp_id = getActivity().getIntent().getStringExtra("comp_id");
		userId = getActivity().getIntent().getStringExtra("userId");
		View rootView = inflater
				.inflate(R.layout.fragment_photo1, container, false);

		imageAdapter = new ImageAdapter(rootView.getContext());
		// Every branch assigns the same refId, so position only matters through imgType.
		switch (position) {
		case 0:
			imageAdapter.refId = refId;
			break;
		case 1:
			imageAdapter.refId = refId;
			break;
		case 2:
			imageAdapter.refId = refId;
			break;
		default:
			imageAdapter.refId = refId;
			break;
		}
		imageAdapter.userId = userId;
		imageAdapter.comp_id = comp_id;
		imageAdapter.imgType = position;
		imageAdapter.initialize();
		imagegrid = (GridView) rootView.findViewById(R.id.PhoneImageGrid);
		imagegrid.setAdapter(imageAdapter);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
	}

	/**
	 * Rescans for new images and always returns true. This throws if it is called before
	 * onCreateView has created the adapter.
	 */
	public boolean shouldRefreshOnResume() {
		imageAdapter.checkForNewImages();
		return true;
	}
}
