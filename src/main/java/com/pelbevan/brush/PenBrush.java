package com.pelbevan.brush;

import android.graphics.Path;

/**
 * A pen: the stroke starts where the finger goes down and follows it in straight lines.
 */
public class PenBrush extends Brush {
   public void mouseDown(Path path, float x, float y) {
      path.moveTo(x, y);
      path.lineTo(x + EPS, y + EPS);
   }

   public void mouseMove(Path path, float x, float y) {
      path.lineTo(x, y);
   }

   public void mouseUp(Path path, float x, float y) {
      path.lineTo(x, y);
   }
}
