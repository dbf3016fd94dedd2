/*
 * The list is filled from mm_insurer in name order, and the add button inserts the typed name
 * under an id one past the highest existing one, then clears the field and reloads the list. Both
 * use the mmDB database that ListViewMainActivity also opens.
 */
package isc.app.autocareplus;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The insurer master: lists mm_insurer and adds a typed insurer under the next insId.
 */
public class SetMaster extends AppCompatActivity {
	SQLiteDatabase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_master);
		ActionBar actionBar = getSupportActionBar();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.menubutton);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
		bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		actionBar.setBackgroundDrawable(bitmapDrawable);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"
				+ getString(R.string.app_name) + "- Master</strong></font>"));
		db = openOrCreateDatabase("mmDB", MODE_PRIVATE, null);
		show_list();

		Button addButton = (Button) findViewById(R.id.addInsurer);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText vinsName = (EditText) findViewById(R.id.insName);
				String insName = vinsName.getText().toString().trim();
				// Input is trimmed first, so a name of only spaces is refused.
				if (insName.equals("")) {
					Toast.makeText(getBaseContext(), "Enter Insurer Name", Toast.LENGTH_SHORT).show();
					return;
				}
				// Ids are stored as text, so they are cast before MAX; otherwise "9" would outrank
				// "10". With ids "2" and "10" the next id is 11.
				Cursor c = db.rawQuery("SELECT MAX(CAST(insId AS INTEGER)) FROM mm_insurer", null);
				// MAX always returns one row; on an empty table its value is NULL, which getInt
				// reads as 0, so the first id is 1.
				int insId = c.moveToFirst() ? c.getInt(0) + 1 : 1;
				c.close();
				// The values are bound in table column order, with the id stored as text to match
				// the existing rows.
				db.execSQL("INSERT INTO mm_insurer VALUES(?,?);", new Object[] { String.valueOf(insId), insName });
				vinsName.setText("");
				Toast.makeText(getBaseContext(), "Insurer Added", Toast.LENGTH_SHORT).show();
				show_list();
			}
		});
	}

	/**
	 * Re-queries on every call and replaces the list's adapter, so a newly added name shows at its
	 * sorted place.
	 */
	private void show_list() {
		List<String> list = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT insName FROM mm_insurer ORDER BY insName", null);
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		ListView insurerList = (ListView) findViewById(R.id.insurerList);
		insurerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));
	}
}
