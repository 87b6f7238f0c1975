package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JLabel;

/** Stand-in for the host's GUI kit: a colour swatch that opens a colour chooser when clicked. */
public class ColorPickerLabel extends JLabel
{
	public ColorPickerLabel (Color color, String title, WorkbenchManager workbenchManager)
	{
		setOpaque(true);
		setBackground(color);
		setPreferredSize(new Dimension(24, 16));
		setBorder(BorderFactory.createLineBorder(Color.BLACK));
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked (MouseEvent e)
			{
				final Color chosen = JColorChooser.showDialog(ColorPickerLabel.this, title, getBackground());
				if (chosen != null)
					colorChosen(chosen);
			}
		});
	}

	protected void colorChosen (Color color)
	{
		setBackground(color);
	}
}
