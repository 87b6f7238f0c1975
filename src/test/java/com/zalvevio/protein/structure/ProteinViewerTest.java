/*
 * Starts ProteinViewer through its main method, takes the newest frame's first content component
 * as the viewer, and drives it with synthetic key and mouse events. Results are judged by painting
 * the viewer into an off-screen RGB image and comparing the pixels. The window is shared by all
 * tests and closed once at the end, so each test sees the view that earlier tests left behind.
 */
package com.zalvevio.protein.structure;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ProteinViewer as its main method starts it: the window, its keys and its mouse. */
class ProteinViewerTest {

    private static JFrame frame;
    private static ProteinViewer viewer;

    @BeforeAll
    static void start() {
        ProteinViewer.main(new String[0]);
        // Assumes the frame main created is the last one in Frame.getFrames().
        frame = (JFrame) Frame.getFrames()[Frame.getFrames().length - 1];
        viewer = (ProteinViewer) frame.getContentPane().getComponent(0);
    }

    @AfterAll
    static void stop() {
        frame.dispose();
    }

    private static int[] render() {
        BufferedImage image = new BufferedImage(viewer.getWidth(), viewer.getHeight(), BufferedImage.TYPE_INT_RGB);
        viewer.paint(image.getGraphics());
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    private static void type(char key) {
        // KEY_TYPED events carry their meaning in the char; AWT requires VK_UNDEFINED as their key
        // code.
        frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key));
    }

    private static void drag(int modifiers, int dx, int dy) {
        // A press at (400, 300) followed by one drag to the offset point, with no release.
        viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_PRESSED, 0, modifiers, 400, 300, 1, false, MouseEvent.BUTTON1));
        viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_DRAGGED, 0, modifiers, 400 + dx, 300 + dy, 0, false, MouseEvent.BUTTON1));
    }

    /** Centre x, centre y and spread of the lit pixels. */
    private static double[] litPixels(int[] pixels) {
        // Takes every non-black pixel, gets x and y from its index in the row-major array, and
        // returns the mean x, the mean y and the standard deviation of x, sqrt(E[x²] - E[x]²).
        // With no lit pixel, n is 0 and all three are NaN.
        double sx = 0, sy = 0, sxx = 0, n = 0;
        int width = viewer.getWidth();
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) == 0) continue;
            int x = i % width, y = i / width;
            sx += x; sy += y; sxx += x * (double) x; n++;
        }
        return new double[] {sx / n, sy / n, Math.sqrt(sxx / n - (sx / n) * (sx / n))};
    }

    @Test
    void startDrawsAShadedColouredRibbonWithWhiteCoil() {
        int[] pixels = render();
        boolean white = false, coloured = false;
        for (int p : pixels) {
            // White means grey above 200; coloured means the channels span more than 100.
            int r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
            white |= r > 200 && r == g && g == b;
            coloured |= Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 100;
        }
        assertTrue(white, "coil drawn white");
        assertTrue(coloured, "helices and sheets coloured from the gradient");
    }

    @Test
    void keysRebuildAtFourLevelsFromTheSameInputEachTime() {
        // Resets to level 0 first, so the reference image does not depend on earlier tests.
        type('0');
        int[] start = render();
        int[][] first = new int[4][];
        for (char key = '0'; key <= '3'; key++) {
            type(key);
            first[key - '0'] = render();
        }
        assertArrayEquals(start, first[0]);
        for (int level = 1; level < 4; level++)
            assertFalse(Arrays.equals(first[level - 1], first[level]), "level " + level + " differs");
        for (char key = '3'; key >= '0'; key--) {
            type(key);
            assertArrayEquals(first[key - '0'], render(), "level " + key + " repeated");
        }
        // After the descending loop ends on '0', keys outside '0' to '3' must leave the level-0
        // image unchanged.
        type('x');
        type('4');
        assertArrayEquals(start, render(), "other keys change nothing");
    }

    @Test
    void mouseRotatesPansAndZooms() {
        int[] image = render();
        drag(0, 40, 0);
        int[] rotated = render();
        assertFalse(Arrays.equals(image, rotated), "plain drag rotates");

        // Shift wins over control: the scene follows the cursor pixel for pixel.
        double[] before = litPixels(rotated);
        // With shift and control together, the lit pixels move by exactly (30, 20) and their
        // spread stays the same, so this drag pans rather than zooms.
        drag(InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, 30, 20);
        double[] panned = litPixels(render());
        assertEquals(before[0] + 30, panned[0], 0.5);
        assertEquals(before[1] + 20, panned[1], 0.5);
        assertEquals(before[2], panned[2], 0.5);

        drag(InputEvent.CTRL_DOWN_MASK, 0, -50);
        double[] zoomed = litPixels(render());
        // Dragging up by 50 with control grows the spread by e^0.5, about 1.65.
        assertEquals(Math.exp(0.5), zoomed[2] / panned[2], 0.05);
    }

    @Test
    void normalizeCoordinatesCentresItsInput() {
        // Points (i, 2i, 3i) for i from 0 to 199 have mean (99.5, 199, 298.5), so point 0 becomes
        // (-99.5, -199, -298.5) and point 199 has z = 597 - 298.5 = 298.5.
        Vector3[] input = new Vector3[200];
        for (int i = 0; i < input.length; i++) input[i] = new Vector3(i, 2 * i, 3 * i);
        Vector3[] centred = ProteinViewer.normalizeCoordinates(input);
        assertNotSame(input, centred);
        assertEquals(input.length, centred.length);
        assertEquals(-99.5, centred[0].x, 1e-9);
        assertEquals(-199, centred[0].y, 1e-9);
        assertEquals(3 * 99.5, centred[199].z, 1e-9);
    }
}
