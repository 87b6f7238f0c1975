/*
 * The editor's Java 3D canvas: each paint waits a tenth of a second before Java 3D paints, and
 * layout may never shrink it below 75 by 75 pixels.
 */
package com.zalvevio.protein.structure.editors;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;

import javax.media.j3d.Canvas3D;

class EditorCanvas extends Canvas3D {
   private static final long serialVersionUID = -4625437906694295283L;
   final EditorPanel panel;

   EditorCanvas(EditorPanel panel, GraphicsConfiguration configuration) {
      super(configuration);
      this.panel = panel;
   }

   @Override
   public void paint(Graphics g) {
      try {
         // An interrupted or failed pause still paints.
         Thread.sleep(100L);
      } catch (Exception e) {
      }

      super.paint(g);
   }

   @Override
   public Dimension getMinimumSize() {
      return new Dimension(75, 75);
   }
}
