package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureNode;

import java.util.ArrayList;
import java.util.Iterator;

class EditorPanel$3 implements Runnable {
   final ArrayList val$nodes;
   final boolean val$recursive;
   final EditorPanel this$0;

   EditorPanel$3(EditorPanel panel, ArrayList nodes, boolean recursive) {
      this.this$0 = panel;
      this.val$nodes = nodes;
      this.val$recursive = recursive;
   }

   public void run() {
      boolean skip = AbstractStructureRenderer.skipFlag;
      Iterator nodeIterator = this.val$nodes.iterator();

      while(nodeIterator.hasNext()) {
         StructureNode node = (StructureNode)nodeIterator.next();
         this.this$0.renderer.updateNode(node, this.val$recursive);
         if(skip) {
            break;
         }
      }

   }
}
