/*
 * Turns JTree selection events into selection changes on a StructureSidePanelModel and defers the
 * apply step. Each event sorts the StructureNodes of its added and removed paths into two lists,
 * passes both to the model, then starts a one-shot 50 ms Swing timer that calls applySelection;
 * the next event stops a pending timer first, so a quick burst of changes ends in a single apply.
 */
package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureNode;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class StructureTreeSelectionHandler implements TreeSelectionListener {
   private StructureSidePanelModel model;
   private Timer refreshTimer;
   /**
    * Rebuilt for every event, so they hold only that event's changes.
    */
   private ArrayList<StructureNode> deselectedNodes;
   private ArrayList<StructureNode> selectedNodes;

   public StructureTreeSelectionHandler(SidePanelModel model) {
      this.model = (StructureSidePanelModel)model;
   }

   public StructureSidePanelModel getModel() {
      return this.model;
   }

   public void valueChanged(TreeSelectionEvent event) {
      boolean skip = AbstractStructureRenderer.skipFlag;
      this.deselectedNodes = new ArrayList();
      this.selectedNodes = new ArrayList();
      if(!skip) {
         if(this.refreshTimer != null) {
            this.refreshTimer.stop();
         }
      } else {
         this.refreshTimer.stop();
      }

      TreePath[] paths = event.getPaths();
      int index = 0;

      while(true) {
         if(index < paths.length) {
            TreePath path = paths[index];
            if(skip) {
               return;
            }

            if(!skip) {
               // A path of length 1 is the root and is skipped; every deeper node must be a
               // DefaultMutableTreeNode whose user object is a NodeWrapper around a StructureNode,
               // or the casts throw ClassCastException.
               if(path.getPathCount() > 1) {
                  NodeWrapper wrapper = (NodeWrapper)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
                  StructureNode node = (StructureNode)wrapper.getNode();
                  boolean added = event.isAddedPath(path);
                  if(!skip) {
                     if(!added) {
                        this.deselectedNodes.add(node);
                        // Taking the node out of the other list means a node named by several
                        // paths in one event ends up where its last path put it.
                        this.selectedNodes.remove(node);
                        if(skip) {
                           this.selectedNodes.add(node);
                           this.deselectedNodes.remove(node);
                        }
                     } else {
                        this.selectedNodes.add(node);
                        this.deselectedNodes.remove(node);
                     }
                  }
               }

               ++index;
               if(!skip) {
                  continue;
               }
            }
         }

         this.getModel().removeFromSelection(this.deselectedNodes);
         this.getModel().addToSelection(this.selectedNodes);
         // The timer fires once on the Swing event dispatch thread, 50 ms after this event unless
         // a later event stops it.
         this.refreshTimer = new Timer(50, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
               StructureTreeSelectionHandler.this.getModel().applySelection();
            }
         });
         this.refreshTimer.setRepeats(false);
         this.refreshTimer.start();
         return;
      }
   }
}
