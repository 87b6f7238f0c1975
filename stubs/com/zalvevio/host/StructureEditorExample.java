package com.zalvevio.host;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Atom;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Bond;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Molecule;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Residue;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.SecondaryStructure;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureInfo;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureNode;
import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.Subunit;
import com.zalvevio.api.clc.graphics.modes.MouseMode;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.protein.structure.ProteinViewer;
import com.zalvevio.protein.structure.StructureBuilder;
import com.zalvevio.protein.structure.StructureBuilder.AtomType;
import com.zalvevio.protein.structure.Vector3;
import com.zalvevio.protein.structure.editors.EditorPanel;
import com.zalvevio.protein.structure.editors.NodeAppearanceBuilder;
import com.zalvevio.protein.structure.editors.NodeWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Stand-in for the host program that opens the structure editor: it builds a structure document
 * from ProteinViewer's built-in C-alpha coordinates (two subunits, a bond between neighbouring
 * residues, secondary structures from assignTypes) and opens EditorPanel in a window with the
 * structure tree and the colour panel beside it. Its toolbar plays the host's: the mouse modes,
 * and an appearance for the nodes selected in the tree.
 */
public class StructureEditorExample
{
	public static StructureInfo createDocument ()
	{
		final Vector3[] coords = ProteinViewer.loadCoordinates();
		final AtomType[] types = ProteinViewer.assignTypes(coords);
		final Molecule molecule = new Molecule("Built-in structure");
		final int half = coords.length / 2;
		for (int chain = 0; chain < 2; chain++)
		{
			final Subunit subunit = new Subunit(chain == 0 ? "A" : "B", "Protein");
			molecule.addChild(subunit);
			final int from = chain * half, to = chain == 0 ? half : coords.length;
			Residue previous = null;
			for (int i = from; i < to; i++)
			{
				final Residue residue = new Residue(i + 1, "X", "UNK");
				residue.addChild(new Atom(i + 1, "C", "CA", coords[i].x, coords[i].y, coords[i].z));
				subunit.addChild(residue);
				if (previous != null)
					previous.addChild(new Bond((Atom)previous.getChildren(2).get(0), (Atom)residue.getChildren(2).get(0)));
				previous = residue;
			}
			// each run of helix or sheet, in residue numbers (start and end included)
			for (int i = from, j; i < to; i = j)
			{
				for (j = i; j < to && types[j] == types[i]; j++);
				if (types[i] != StructureBuilder.COIL)
					subunit.getSecondaryStructures().add(new SecondaryStructure(types[i] == StructureBuilder.HELIX ? 1 : 2, i + 1, j));
			}
		}
		return new StructureInfo("builtin", "Built-in structure", molecule);
	}

	public static void main (String[] args) throws Exception
	{
		final EditorPanel editor = new EditorPanel(createDocument(), new WorkbenchManager());

		final JToolBar toolbar = new JToolBar();
		final String[] modes = {"Pan", "Zoom in", "Zoom out"};
		for (int i = 0; i < modes.length; i++)
		{
			final int mode = MouseMode.PAN_MODE + i;
			((JButton)toolbar.add(new JButton(modes[i]))).addActionListener(e -> MouseMode.setCurrentPanMode(mode));
		}
		((JButton)toolbar.add(new JButton("Restyle selection"))).addActionListener(e ->
		{
			final NodeAppearanceBuilder builder = new NodeAppearanceBuilder();
			builder.setAtomSize(80);
			builder.setAtomColor(Color.MAGENTA);
			builder.setDisplayStickmodel(true);
			builder.setDisplayCartoon(false);
			final ArrayList nodes = new ArrayList();
			final TreePath[] paths = editor.getStructureTree().getSelectionPaths();
			if (paths != null)
				for (TreePath path : paths)
				{
					final Object node = ((NodeWrapper)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject()).getNode();
					if (node instanceof StructureNode)
					{
						((StructureNode)node).setNodeAppearance(builder.toAppearance());
						nodes.add(node);
					}
				}
			editor.updateNodes(nodes);
		});

		final JPanel side = new JPanel(new BorderLayout());
		side.add(new JScrollPane(editor.getStructureTree()), BorderLayout.CENTER);
		side.add(editor.getColorModeView().getComponent(), BorderLayout.SOUTH);
		final JFrame frame = new JFrame("Structure editor");
		frame.getContentPane().add(toolbar, BorderLayout.NORTH);
		frame.getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, side, editor), BorderLayout.CENTER);
		frame.setSize(1000, 700);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
