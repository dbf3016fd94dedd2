/*
 * A SignatureView, added to the sigArea frame, keeps committed strokes in a list, mirrors them
 * onto a bitmap and records one command per stroke for undo. The stroke in progress lives only in
 * the view's current path until the finger lifts. Save writes that bitmap as a PNG in the claim's
 * folder and closes the screen.
 */
package isc.app.autocareplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelbevan.brush.IBrush;
import com.pelbevan.brush.PenBrush;
import com.pelbevan.command.Command;
import com.pelbevan.command.DrawCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Signature pad: each finished stroke is a DrawCommand, Undo runs the last one's inverse and Save
 * writes iscData/<refId>/sig.png.
 */
public class DrawingActivity extends AppCompatActivity {
	private String refId;
	SignatureView sigView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_drawing);
		ActionBar actionBar = getSupportActionBar();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.menubutton);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
		bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		actionBar.setBackgroundDrawable(bitmapDrawable);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"
				+ getString(R.string.app_name) + "- Signature</strong></font>"));
		refId = getIntent().getStringExtra("refId");
		// The view is created in code and sized by its frame, which triggers onSizeChanged and the
		// bitmap's creation.
		sigView = new SignatureView(this);
		((FrameLayout) findViewById(R.id.sigArea)).addView(sigView);

		Button undoButton = (Button) findViewById(R.id.undo);
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sigView.undo();
			}
		});
		Button saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					File root = new File(Environment.getExternalStorageDirectory(), "iscData/" + refId);
					root.mkdirs();
					FileOutputStream out = new FileOutputStream(new File(root, "sig.png"));
					// Only committed strokes are on the bitmap; a stroke still being drawn is not
					// saved. PNG is lossless, so the quality value has no effect.
					sigView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					Toast.makeText(getBaseContext(), "Signature Saved", Toast.LENGTH_SHORT).show();
					// The screen closes only after a successful write; on failure it stays open
					// with the error shown.
					finish();
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Shared state: paths is the list of committed strokes, commands is the undo stack, and bitmap
	 * caches the drawing of paths on white.
	 */
	static class SignatureView extends View {
		Bitmap bitmap;
		private final List<DrawingPath> paths = new ArrayList<DrawingPath>();
		private final List<Command> commands = new ArrayList<Command>();
		private final IBrush brush = new PenBrush();
		private DrawingPath current;

		SignatureView(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// A new bitmap of the new size is repainted from paths, so a resize keeps every
			// committed stroke.
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			redraw();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, 0, 0, null);
			// The stroke in progress is drawn live over the cached bitmap, not into it.
			if (current != null) {
				current.draw(canvas);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each stroke gets its own Paint, so its DrawingPath keeps its own colour and
				// width.
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);
				current = new DrawingPath(new Path(), paint);
				// The pen brush moves to the point and adds a tiny segment, so a tap with no
				// movement still leaves a visible dot.
				brush.mouseDown(current.path, x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Relies on ACTION_DOWN having created current for this gesture.
				brush.mouseMove(current.path, x, y);
				break;
			case MotionEvent.ACTION_UP:
				brush.mouseUp(current.path, x, y);
				// The finished stroke is committed through run, pushed for undo, then dropped from
				// current so onDraw stops drawing it a second time.
				Command command = new DrawCommand(current);
				run(command);
				commands.add(command);
				current = null;
				break;
			}
			invalidate();
			return true;
		}

		/**
		 * apply updates the path list; when applyToBitmap reports it could not update the bitmap
		 * in place, the whole bitmap is rebuilt from that list.
		 */
		private void run(Command command) {
			command.apply(paths);
			if (!command.applyToBitmap(bitmap)) {
				redraw();
			}
		}

		void undo() {
			if (!commands.isEmpty()) {
				// Pops the newest command and runs its inverse; an empty stack does nothing.
				run(commands.remove(commands.size() - 1).invert());
				invalidate();
			}
		}

		private void redraw() {
			// Clears to white, then draws paths in list order, oldest first.
			bitmap.eraseColor(Color.WHITE);
			Canvas canvas = new Canvas(bitmap);
			for (DrawingPath p : paths) {
				p.draw(canvas);
			}
		}
	}
}
