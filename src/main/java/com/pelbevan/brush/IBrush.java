package com.pelbevan.brush;

import android.graphics.Path;

/**
 * The three touch phases of a stroke, each drawn into the given path.
 */
public interface IBrush {
   void mouseDown(Path path, float x, float y);

   void mouseMove(Path path, float x, float y);

   void mouseUp(Path path, float x, float y);
}
