package isc.app.autocareplus;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke of the signature: its path and the paint it is drawn with.
 */
public class DrawingPath {
	public Path path;
	public Paint paint;

	public DrawingPath(Path path, Paint paint) {
		this.path = path;
		this.paint = paint;
	}

	public void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}
}
