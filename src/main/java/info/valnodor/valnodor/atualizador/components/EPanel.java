/*
 * A transparent panel that paints its own rounded rectangle, filled with a vertical gradient from
 * the top colour to the bottom colour.
 */
package info.valnodor.valnodor.atualizador.components;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public final class EPanel extends JPanel {

    private Color color1;
    private Color color2;

    public EPanel(){
        // Without an opaque background, the area outside the rounded corners shows the parent.
        setOpaque(false);
    }
    public EPanel(Color color1, Color color2) {
        setOpaque(false);
        this.color1 = color1;
        this.color2 = color2;
    }

    @Override
    protected void paintComponent(Graphics grphcs) {
        super.paintComponent(grphcs);
        Color gradient1 = this.getBackground();
        Color gradient2 = this.getForeground();

        // Both colours must be set; otherwise the gradient runs from the background to the
        // foreground, which is always the case with the no-argument constructor.
        if (color1 != null && color2 != null) {
            gradient1 = color1;
            gradient2 = color2;
        }

        Graphics2D g2 = (Graphics2D) grphcs;

        FlatUIUtils.setRenderingHints(g2);

        GradientPaint g = new GradientPaint(0, 0, gradient1, 0, getHeight(), gradient2);
        g2.setPaint(g);
        g2.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), 20, 20);

    }
}
