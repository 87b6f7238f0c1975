package com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions;

import java.util.ArrayList;

/**
 * Stand-in for the host's structure data model: a node of a molecule's tree. Types: 0 heterogen,
 * 1 bond, 2 atom, 3 residue, 4 subunit, 5 molecule, 6 linkage, 7 site. A node without an
 * appearance of its own shows its parent's.
 */
public class StructureNode
{
	private final int type;
	private final String textType;
	private String id;
	private int seqNum = -1;
	private String description;
	private StructureNode parent;
	private NodeAppearance appearance;
	private final ArrayList children = new ArrayList();

	public StructureNode (int type, String textType)
	{
		this.type = type;
		this.textType = textType;
	}

	public int getType ()
	{
		return type;
	}

	public String getTextType ()
	{
		return textType;
	}

	public String getId ()
	{
		return id;
	}

	public void setId (String id)
	{
		this.id = id;
	}

	public int getSeqNum ()
	{
		return seqNum;
	}

	public void setSeqNum (int seqNum)
	{
		this.seqNum = seqNum;
	}

	public String getDescription ()
	{
		return description;
	}

	public void setDescription (String description)
	{
		this.description = description;
	}

	public StructureNode getParent ()
	{
		return parent;
	}

	/** The nearest ancestor of the given type, or null. */
	public StructureNode getParent (int type)
	{
		StructureNode node = parent;
		while (node != null && node.type != type)
			node = node.parent;
		return node;
	}

	public String getParentId (int type)
	{
		final StructureNode node = getParent(type);
		return node == null ? null : node.getId();
	}

	public NodeAppearance getNodeAppearance ()
	{
		if (appearance == null && parent != null)
			return parent.getNodeAppearance();
		return appearance;
	}

	public void setNodeAppearance (NodeAppearance appearance)
	{
		this.appearance = appearance;
	}

	public void addChild (StructureNode child)
	{
		child.parent = this;
		children.add(child);
	}

	/** The children (all descendants if recursive), or null if there are none. */
	public ArrayList getChildren (boolean recursive)
	{
		final ArrayList result = new ArrayList();
		for (Object child : children)
		{
			result.add(child);
			if (recursive && ((StructureNode)child).getChildren(true) != null)
				result.addAll(((StructureNode)child).getChildren(true));
		}
		return result.isEmpty() ? null : result;
	}

	/** The children of the given type, or null if there are none. */
	public ArrayList getChildren (int type)
	{
		final ArrayList result = new ArrayList();
		for (Object child : children)
			if (((StructureNode)child).type == type)
				result.add(child);
		return result.isEmpty() ? null : result;
	}

	/** The descendants of the given type (and this node, if it is of that type and included), or null. */
	public ArrayList getChildrenRecursive (int type, boolean includeSelf)
	{
		final ArrayList result = new ArrayList();
		if (includeSelf && this.type == type)
			result.add(this);
		final ArrayList all = getChildren(true);
		if (all != null)
			for (Object node : all)
				if (((StructureNode)node).type == type)
					result.add(node);
		return result.isEmpty() ? null : result;
	}

	/** The descendants that carry an appearance of their own, or null. */
	public ArrayList getNodesWithAppearances ()
	{
		final ArrayList result = new ArrayList();
		final ArrayList all = getChildren(true);
		if (all != null)
			for (Object node : all)
				if (((StructureNode)node).appearance != null)
					result.add(node);
		return result.isEmpty() ? null : result;
	}
}
