package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Subunit;

import java.util.Iterator;

class EditorPanel$0 implements Runnable {
   final boolean val$onlyNodesWithAppearances;
   final EditorPanel this$0;

   EditorPanel$0(EditorPanel panel, boolean onlyNodesWithAppearances) {
      this.this$0 = panel;
      this.val$onlyNodesWithAppearances = onlyNodesWithAppearances;
   }

   public void run() {
      boolean skip = AbstractStructureRenderer.skipFlag;
      this.this$0.beginUpdate();
      Iterator subunitIterator = this.this$0.document.getMolecule().getChildren(4).iterator();

      while(subunitIterator.hasNext()) {
         Subunit subunit = (Subunit)subunitIterator.next();
         this.this$0.renderer.updateSubunit(subunit, this.val$onlyNodesWithAppearances);
         if(skip) {
            return;
         }

         if(skip) {
            break;
         }
      }

      this.this$0.endUpdate();
   }
}
