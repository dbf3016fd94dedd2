/*
 * Adapts a database Cursor to a list view. Each row inflates listview_selected_single_test and
 * shows the testId, testName and testRate columns of the cursor row at that position.
 * updateResults swaps in a new cursor and calls notifyDataSetChanged so the list redraws from it.
 */
package isc.app.autocareplus;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * This code is for selected test view
 * */
public class SelectedTestAdopter extends BaseAdapter {
    private Context mContext;
    Cursor cursor;

    public SelectedTestAdopter(Context context,Cursor cur) {
        mContext = context;
        cursor = cur;
        
    }

    public int getCount() {
        return cursor.getCount();
    }

    /**
     * Returns the position itself, not row data; values must be read from the cursor.
     */
    public Object getItem(int position) {
        return position;
    }

    public void updateResults(Cursor cur) {
        cursor = cur;
        //Triggers the list update
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Inflates a new row on every call without reusing convertView. It moves the shared cursor to
     * position before reading, because the cursor is left wherever the previous call put it.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	View grid;
 		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		grid = inflater.inflate(R.layout.listview_selected_single_test, null);
 		
 		cursor.moveToPosition(position);
		 
    	 String testID = cursor.getString(cursor.getColumnIndex("testId"));
         TextView vtestID = (TextView) grid.findViewById(R.id.testID);
         vtestID.setText(testID);
         
         String testName = cursor.getString(cursor.getColumnIndex("testName"));
         TextView vtestName= (TextView) grid.findViewById(R.id.testName);
         vtestName.setText(testName);
         
         
         String testRate = cursor.getString(cursor.getColumnIndex("testRate"));
         TextView vtestRate= (TextView) grid.findViewById(R.id.testRate);
         vtestRate.setText(testRate); 
       
 		return grid;
    }
   
}
