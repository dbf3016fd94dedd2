/*
 * Command that adds its DrawingPath to a path list and can paint it onto a bitmap; its inverse is
 * an EraseCommand holding the same path.
 */
package com.pelbevan.command;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import isc.app.autocareplus.DrawingPath;

import java.util.List;

public class DrawCommand extends Command {
   public DrawCommand(DrawingPath p) {
      super(p);
   }

   public void apply(List<DrawingPath> mPaths) {
      if (mPaths != null) {
         mPaths.add(super.getPath());
      }

   }

   public boolean applyToBitmap(Bitmap bmp) {
      Canvas tempCanvas = new Canvas(bmp);
      // Draws straight into the bitmap's pixels through a throwaway Canvas, which needs a mutable
      // bitmap.
      super.getPath().draw(tempCanvas);
      return true;
   }

   public Command invert() {
      return new EraseCommand(super.getPath());
   }
}
