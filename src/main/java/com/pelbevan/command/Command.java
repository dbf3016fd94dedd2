package com.pelbevan.command;

import android.graphics.Bitmap;

import isc.app.autocareplus.DrawingPath;

import java.util.List;

/**
 * One undoable step on a drawing, built on the path it draws or erases.
 */
public abstract class Command {
   private DrawingPath mPath;

   public Command(DrawingPath p) {
      this.mPath = p;
   }

   public DrawingPath getPath() {
      return this.mPath;
   }

   public abstract void apply(List<DrawingPath> mPaths);

   /**
    * Returns false when the bitmap has to be drawn again from the list of paths.
    */
   public abstract boolean applyToBitmap(Bitmap bmp);

   public abstract Command invert();
}
