package com.zalvevio.api.base.icon;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/** Stand-in for the host's icon store: every icon is a blank 32 by 32 placeholder. */
public class IconLoader
{
	public static ImageIcon loadIcon (String name)
	{
		return new ImageIcon(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB));
	}
}
