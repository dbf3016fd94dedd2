/*
 * Each row is filled from the shared cursor at the row's position, with the numeric status code
 * replaced by a label.
 */
package isc.app.autocareplus;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A claims list row: Spot_ID, Veh_No, Insured and the status in words.
 */
public class ClaimAdopter extends SelectedTestAdopter {

	public ClaimAdopter(Context context, Cursor cur) {
		super(context, cur);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call; convertView is not reused.
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_claim, parent, false);
		// The cursor comes from the parent adapter and must be positioned before any column is
		// read.
		cursor.moveToPosition(position);
		((TextView) row.findViewById(R.id.Spot_ID)).setText(cursor.getString(cursor.getColumnIndex("Spot_ID")));
		((TextView) row.findViewById(R.id.Veh_No)).setText(cursor.getString(cursor.getColumnIndex("Veh_No")));
		((TextView) row.findViewById(R.id.Insured)).setText(cursor.getString(cursor.getColumnIndex("Insured")));
		// Codes 0, 1 and 2 become labels; any other value is shown as stored.
		String status = cursor.getString(cursor.getColumnIndex("Status"));
		if (status.equals("0")) {
			status = "Pending";
		} else if (status.equals("1")) {
			status = "Complete";
		} else if (status.equals("2")) {
			status = "Complete/Uploaded";
		}
		((TextView) row.findViewById(R.id.status)).setText(status);
		return row;
	}
}
