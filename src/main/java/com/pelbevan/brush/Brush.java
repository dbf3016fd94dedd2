/*
 * Base brush whose three pointer hooks do nothing, so subclasses override only the ones they need.
 */
package com.pelbevan.brush;

import android.graphics.Path;

public abstract class Brush implements IBrush {
   protected static float EPS = 1.0E-6F;

   public void mouseDown(Path path, float x, float y) {
   }

   public void mouseMove(Path path, float x, float y) {
   }

   public void mouseUp(Path path, float x, float y) {
   }
}
