/*
 * A one-line text box sized from the game font and placed against a screen edge or centred by
 * alignment codes. It is painted as a filled rectangle with a two-colour border and centred text.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuLabel {

    
    public String text;
    
    public int x, y;
    
    public int width, height;

    
    public MenuLabel(String text, byte horizontalAlign, byte verticalAlign) {
        this.text = text;
        // Pads 4 px across and 2 px down, so text 40 px wide gives a width of 44.
        width = GameCanvas.instance.font.stringWidth(text) + 4;
        height = GameCanvas.instance.font.getHeight() + 2;
        
        // Code 0 is left, 1 is right and 2 is centred, and any other code leaves x at 0. The minus
        // 1 for right and bottom keeps on screen the border, which paint draws one pixel past
        // width and height.
        switch (horizontalAlign) {
            case 0:
                x = 0;
                break;
            case 1:
                x = GameCanvas.screenWidth - width - 1;
                break;
            case 2:
                x = (GameCanvas.screenWidth >> 1) - (width >> 1);
        }
        
        // Code 2 centres, 3 is top and 4 is bottom, and other codes leave y at 0.
        switch (verticalAlign) {
            case 2:
                y = (GameCanvas.screenHeight >> 1) - (height >> 1);
                break;
            case 3:
                y = 0;
                break;
            case 4:
                y = GameCanvas.screenHeight - height - 1;
        }
    }

    
    public final void paint(Graphics g) {
        g.setColor(12548352);
        g.fillRect(x, y, width, height);
        
        g.setColor(15772160);
        g.drawLine(x, y, x + width, y);
        g.drawLine(x, y, x, y + height - 1);
        
        g.setColor(7686656);
        g.drawLine(x, y + height, x + width, y + height);
        g.drawLine(x + width, y + 1, x + width, y + height);
        
        g.setColor(16777215);
        // Anchor 17 is HCENTER | TOP, so the text centres on x + width / 2.
        g.drawString(text, x + (width >> 1), y + 2, 17);
    }
}
