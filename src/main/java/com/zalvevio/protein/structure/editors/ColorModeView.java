/*
 * Builds a side-panel component that switches a ColorModel between mode 1 and mode 2 and edits the
 * color the model holds. getComponent creates the widgets once, seeds each radio button from the
 * model's current mode, and wires listeners that write the chosen mode or color back to the model;
 * the mode listeners also ask the RenderRefresher to redraw. updateUI works the other way, pushing
 * the model's mode into the buttons. Every model access casts to ColorModel, so the model given to
 * the constructor must be one.
 */
package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelView;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.ColorPickerLabel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ColorModeView extends SidePanelView {
   private static final long serialVersionUID = 1L;
   /**
    * Null until the first getComponent call builds it; that same instance is returned afterwards,
    * so widgets and listeners are created only once.
    */
   private StandardLayout layout;
   private JRadioButton defaultRadioButton;
   private JRadioButton firstRadioButton;
   private JRadioButton secondRadioButton;
   /**
    * Holds both radio buttons so that selecting one deselects the other.
    */
   private ButtonGroup modeButtonGroup;
   private RenderRefresher refreshCallback;
   private WorkbenchManager workbenchManager;
   /**
    * Texts used by getComponent: indices 4 and 2 label and explain the mode-1 button, 0 and 1 the
    * mode-2 button, and 3 labels the color picker.
    */
   private static final String[] strings = new String[] { decode(""), decode(""), decode(""), decode(""), decode("") };

   public ColorModeView(SidePanelModel model, RenderRefresher refresher, WorkbenchManager wbManager) {
      super(model);
      this.refreshCallback = refresher;
      this.workbenchManager = wbManager;
   }

   public JComponent getComponent() {
      boolean toggle = NodeAppearanceBuilder.toggleState;
      StandardLayout result = this.layout;
      if(!toggle) {
         if(result == null) {
            this.layout = new StandardLayout();
            this.modeButtonGroup = new ButtonGroup();
            this.firstRadioButton = new JRadioButton(strings[4]);
            this.firstRadioButton.setToolTipText(strings[2]);
            JRadioButton first = this.firstRadioButton;
            int firstSelected = ((ColorModel)this.getModel()).getMode();
            if(!toggle) {
               // Mode 1 becomes 1 and any other mode, including 0 and 2, becomes 0, so the button
               // starts selected only in mode 1.
               firstSelected = firstSelected == 1?1:0;
            }

            first.setSelected(firstSelected != 0);
            // Added after setSelected so the initial state doesn't fire it. It ignores the event's
            // state change and so also runs on deselection; the group deselects the old button
            // before selecting the new one, so the new button's listener runs last and its mode is
            // the one kept.
            this.firstRadioButton.addItemListener(new ItemListener() {
               public void itemStateChanged(ItemEvent event) {
                  ((ColorModel)ColorModeView.this.getModel()).setMode(1);
                  ColorModeView.this.refreshCallback.refresh(false);
               }
            });
            this.secondRadioButton = new JRadioButton(strings[0]);
            JRadioButton second = this.secondRadioButton;
            int secondSelected = ((ColorModel)this.getModel()).getMode();
            if(!toggle) {
               secondSelected = secondSelected == 2?1:0;
            }

            second.setSelected(secondSelected != 0);
            this.secondRadioButton.setToolTipText(strings[1]);
            this.secondRadioButton.addItemListener(new ItemListener() {
               public void itemStateChanged(ItemEvent event) {
                  ((ColorModel)ColorModeView.this.getModel()).setMode(2);
                  ColorModeView.this.refreshCallback.refresh(true);
               }
            });
            JPanel panel = new JPanel(new GridBagLayout());
            // The picker starts from the model's color; the override lets the picker handle the
            // choice first, then stores it in the model without calling the refresher.
            panel.add(new ColorPickerLabel(((ColorModel)this.getModel()).getColor(), strings[3], this.workbenchManager) {
               private static final long serialVersionUID = 1L;

               @Override
               protected void colorChosen(Color color) {
                  super.colorChosen(color);
                  ((ColorModel)ColorModeView.this.getModel()).setColor(color);
               }
            }, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 2, 2), 0, 0));
            // The mode-2 button takes column 0 with all spare width and the picker sits to its
            // right in column 1; this panel fills row 0 of the layout and the mode-1 button row 1.
            panel.add(this.secondRadioButton, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
            this.layout.add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
            this.layout.add(this.firstRadioButton, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
            this.modeButtonGroup.add(this.firstRadioButton);
            this.modeButtonGroup.add(this.secondRadioButton);
         }

         result = this.layout;
      }

      return result;
   }

   /**
    * Selects the button matching the model's mode; the null checks make the call do nothing before
    * getComponent has built the buttons. Selecting a button that isn't already selected fires its
    * listener, which writes the same mode back and refreshes.
    */
   public void updateUI(SidePanelModel model) {
      boolean toggle = NodeAppearanceBuilder.toggleState;
      int mode = ((ColorModel)model).getMode();
      JRadioButton button = this.defaultRadioButton;
      if(!toggle) {
         if(button != null && mode == 0) {
            this.defaultRadioButton.setSelected(true);
         }

         button = this.firstRadioButton;
      }

      if(!toggle) {
         if(button != null && mode == 1) {
            this.firstRadioButton.setSelected(true);
         }

         button = this.secondRadioButton;
      }

      if(button != null && mode == 2) {
         this.secondRadioButton.setSelected(true);
      }

   }

   // Reverses the XOR obfuscation of the string constants.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int i = 0;
      // The flag starts true so the bounds test runs first, except for a one-character input,
      // which goes straight to the transform; after that the loop alternates test and transform,
      // XORing each character in place with one of five keys picked by its index modulo 5, and
      // interns the result.
      boolean check = length != 1;

      while(true) {
         if(!check) {
            char c = chars[i];
            int key;
            switch(i % 5) {
            case 0:
               key = 10;
               break;
            case 1:
               key = 105;
               break;
            case 2:
               key = 105;
               break;
            case 3:
               key = 45;
               break;
            default:
               key = 68;
            }

            chars[i] = (char)(c ^ key);
            ++i;
            check = true;
         } else {
            if(length <= i) {
               return new String(chars).intern();
            }

            check = false;
         }
      }
   }
}
