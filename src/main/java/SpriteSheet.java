/*
 * An AnimatedSprite variant that cuts its sheet into one Image per cell up front and paints the
 * selected cell by index. initSprite fills frames in row-major order, and paint draws
 * frames[frameIndex] at posX - anchorX, posY - offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet extends AnimatedSprite {

    
    private int frameIndex;
    
    public Image[] frames;

    public final void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    
    public SpriteSheet(Image spriteImage, int frameWidth, int frameHeight) {
        super(spriteImage, frameWidth, frameHeight);
    }

    
    protected final void initSprite(Image spriteImage, int frameWidth, int frameHeight) {
        imageWidth = spriteImage.getWidth();
        imageHeight = spriteImage.getHeight();
        columns = imageWidth / frameWidth;
        rows = imageHeight / frameHeight;
        cellWidth = frameWidth;
        cellHeight = frameHeight;
        frames = new Image[columns * rows];
        
        // Cuts each cell by drawing the sheet, shifted back by the cell's origin, into a clipped
        // image the size of one cell. The index is x + y * columns, so with 4 columns cell (1, 2)
        // is frame 9. Partial cells past the whole multiples are skipped, and a cell that fails
        // stays null.
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                try {
                    Image frame = Image.createImage(cellWidth, cellHeight);
                    Graphics g = frame.getGraphics();
                    g.setClip(0, 0, cellWidth, cellHeight);
                    g.drawImage(spriteImage, -(x * frameWidth), -(y * frameHeight), 20);
                    frames[x + y * columns] = frame;
                } catch (Exception e) {
                }
            }
        }
        
        System.gc();
    }

    
    public final void paint(Graphics g) {
        drawFrame(g, posX - anchorX, posY - offset, frameIndex);
    }

    
    private void drawFrame(Graphics g, int x, int y, int frameIndex) {
        g.drawImage(frames[frameIndex], x, y, 20);
    }
}
