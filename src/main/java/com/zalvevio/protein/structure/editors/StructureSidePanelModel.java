/*
 * Keeps two lists of structure nodes: the wanted selection, kept free of duplicates, and the nodes
 * currently drawn highlighted. addToSelection and removeFromSelection change only the first list.
 * Nothing is drawn until applySelection compares the two, so repeated calls touch only nodes whose
 * state changed.
 */
package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureNode;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;

import java.util.ArrayList;

/**
 * The structure tree's selection. applySelection highlights the selected atoms and residues in
 * the spheres of their subunit and clears those no longer selected.
 */
public class StructureSidePanelModel extends SidePanelModel {
    private final NodeRegistry registry;
    private final ArrayList<StructureNode> selection = new ArrayList<StructureNode>();
    private final ArrayList<StructureNode> highlighted = new ArrayList<StructureNode>();

    public StructureSidePanelModel(NodeRegistry registry) {
        this.registry = registry;
    }

    public void addToSelection(ArrayList<StructureNode> nodes) {
        for (StructureNode node : nodes)
            if (!selection.contains(node))
                selection.add(node);
    }

    public void removeFromSelection(ArrayList<StructureNode> nodes) {
        // Highlights stay as they are until the next applySelection.
        selection.removeAll(nodes);
    }

    public void applySelection() {
        // Loops over a copy because the highlighted list is shrunk inside the loop, which would
        // break an iterator over the list itself.
        for (StructureNode node : new ArrayList<StructureNode>(highlighted))
            if (!selection.contains(node)) {
                highlight(node, false);
                highlighted.remove(node);
            }
        for (StructureNode node : selection)
            if (!highlighted.contains(node)) {
                highlight(node, true);
                highlighted.add(node);
            }
    }

    private void highlight(StructureNode node, boolean on) {
        // A node of type 4 is looked up by its own id, and any other node by the id of its type-4
        // ancestor. When no sphere editor is registered, nothing is drawn, but the node is still
        // recorded as highlighted.
        AtomSphereEditor spheres = registry.findContainer(node.getType() == 4 ? node.getId() : node.getParentId(4));
        if (spheres != null)
            spheres.setNodeHighlighted(node, on);
    }
}
