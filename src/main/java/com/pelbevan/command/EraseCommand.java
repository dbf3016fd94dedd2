/*
 * Command that removes its DrawingPath from a path list; it leaves bitmaps untouched and inverts
 * to a DrawCommand on the same path.
 */
package com.pelbevan.command;

import android.graphics.Bitmap;

import isc.app.autocareplus.DrawingPath;

import java.util.List;

public class EraseCommand extends Command {
   public EraseCommand(DrawingPath p) {
      super(p);
   }

   public void apply(List<DrawingPath> mPaths) {
      if (mPaths != null) {
         mPaths.remove(super.getPath());
      }

   }

   public boolean applyToBitmap(Bitmap bitmapCache) {
      return false;
   }

   public Command invert() {
      return new DrawCommand(super.getPath());
   }
}
