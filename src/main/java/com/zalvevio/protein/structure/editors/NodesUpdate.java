/*
 * Asks the editor panel to update each listed structure node in list order, passing the recursive
 * flag on. If AbstractStructureRenderer.skipFlag was set when run began, only the first node is
 * updated. An empty list updates nothing.
 */
package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureNode;

import java.util.ArrayList;
import java.util.Iterator;

class NodesUpdate implements Runnable {
   final ArrayList nodes;
   final boolean recursive;
   final EditorPanel panel;

   NodesUpdate(EditorPanel panel, ArrayList nodes, boolean recursive) {
      this.panel = panel;
      this.nodes = nodes;
      this.recursive = recursive;
   }

   public void run() {
      // The flag is read once, so a change during the loop has no effect on this run.
      boolean skip = AbstractStructureRenderer.skipFlag;
      Iterator nodeIterator = this.nodes.iterator();

      while(nodeIterator.hasNext()) {
         StructureNode node = (StructureNode)nodeIterator.next();
         this.panel.updateNode(node, this.recursive);
         if(skip) {
            break;
         }
      }

   }
}
