/*
 * Draws every cell of a JTree with the id of the one StructureInfo given at construction, whatever
 * the cell's own value is. Like DefaultTreeCellRenderer, it copies the tree's selection colours,
 * enabled state, leaf, open or closed icon and orientation. It then returns itself, so one
 * component is reused for all rows.
 */
package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureInfo;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class StructureInfoCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer
{
    private StructureInfo info;

    public StructureInfoCellRenderer(StructureInfo info)
    {
        this.info = info;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) 
    {
        // The text comes from info, not from value, so when renderFlag is clear every row shows
        // the same id.
        String content = info.getId();
        if (!AbstractStructureRenderer.renderFlag) {
            setText(content);
        }
        
        if (!AbstractStructureRenderer.renderFlag && selected) {
            setForeground(getTextSelectionColor());
        } else {
            setForeground(getTextNonSelectionColor());
        }

        boolean enabled = tree.isEnabled();
        if (AbstractStructureRenderer.renderFlag)
        {
            if (enabled) {
                setIcon(getOpenIcon());
            }
            setIcon(getClosedIcon());
        }
        else if (!enabled) 
        {
            // A disabled label shows its disabled icon, so in a disabled tree the leaf, open or
            // closed choice is stored there rather than through setIcon.
            setEnabled(false);
            if (leaf) {
                setDisabledIcon(getLeafIcon());
            } else if (expanded) {
                setDisabledIcon(getOpenIcon());
            } else {
                setDisabledIcon(getClosedIcon());
            }
        } else {
            setEnabled(true);
            if (leaf) {
                setIcon(getLeafIcon());
            } else if (expanded) {
                setIcon(getOpenIcon());
            } else {
                setIcon(getClosedIcon());
            }
        }
        setComponentOrientation(tree.getComponentOrientation());

        // Stores the selection in the inherited field that DefaultTreeCellRenderer reads when
        // painting the selection background.
        this.selected = selected;
        return this;
    }
    private static final long serialVersionUID = 5890558007571636758L;
}
