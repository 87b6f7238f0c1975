/*
 * Redraws every subunit of the panel document's molecule, one at a time through the panel, between
 * beginUpdate and endUpdate so that the wait cursor shows while it runs. The flag picks a cheaper
 * or a full pass for each renderer.
 */
package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Subunit;

import java.util.Iterator;

class AllSubunitsUpdate implements Runnable {
   final boolean onlyNodesWithAppearances;
   final EditorPanel panel;

   AllSubunitsUpdate(EditorPanel panel, boolean onlyNodesWithAppearances) {
      this.panel = panel;
      this.onlyNodesWithAppearances = onlyNodesWithAppearances;
   }

   public void run() {
      // The flag is read once, before the loop starts.
      boolean skip = AbstractStructureRenderer.skipFlag;
      this.panel.beginUpdate();
      Iterator subunitIterator = this.panel.document.getMolecule().getChildren(4).iterator();

      while(subunitIterator.hasNext()) {
         Subunit subunit = (Subunit)subunitIterator.next();
         this.panel.updateSubunit(subunit, this.onlyNodesWithAppearances);
         if(skip) {
            return;
         }

         if(skip) {
            break;
         }
      }

      this.panel.endUpdate();
   }
}
