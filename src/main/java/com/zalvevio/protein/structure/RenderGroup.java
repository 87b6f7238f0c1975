/*
 * A composite renderer that flattens nested groups into their leaf renderers and draws those
 * leaves back to front. draw first collects every non-group descendant, depth first, and then
 * sorts the leaves in ascending order by the z of each leaf's transformed center. Drawing in that
 * order lets leaves with larger z paint over leaves with smaller z.
 */
package com.zalvevio.protein.structure;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RenderGroup implements StructureRenderer
{
	private List children = new ArrayList();

	public void addChild (StructureRenderer child)
	{
		children.add(child);
	}

	public List getChildren ()
	{
		return children;
	}

	public Vector3 getCenter ()
	{
		// A group has no center of its own, and it never reaches the sort because collectLeaves
		// replaces it with its leaves.
		return null;
	}

	private void collectLeaves (List result)
	{
		for (final Iterator iter = getChildren().iterator(); iter.hasNext();)
		{
			final StructureRenderer node = (StructureRenderer)iter.next();
			if (node instanceof RenderGroup)
			{
				final RenderGroup group = (RenderGroup)node;
				group.collectLeaves(result);
			}
			else
				result.add(node);
		}
	}

	public void draw (Graphics2D g2, final ViewTransform transform, DepthCueing fog)
	{
		List leaves = new ArrayList();
		collectLeaves(leaves);

		// We want now to sort the leaf renderers by the transformed z value of their centres.
		// This will make sure that those closer to the front get drawn last.

		Collections.sort(leaves, new Comparator()
		{
			public int compare (Object o1, Object o2)
			{
				final StructureRenderer sn1 = (StructureRenderer)o1;
				final StructureRenderer sn2 = (StructureRenderer)o2;
				return Double.compare(transform.transform(sn1.getCenter()).z, transform.transform(sn2.getCenter()).z);
			}
		});

		for (final Iterator iter = leaves.iterator(); iter.hasNext();)
		{
			final StructureRenderer sn = (StructureRenderer)iter.next();

			sn.draw(g2, transform, fog);
		}
	}

}
