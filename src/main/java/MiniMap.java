/*
 * Renders a scaled overview of a boolean wall grid into an image once, then paints that image with
 * a frame, an optional legend and three labels. The constructor tiles a paper background, fills
 * wall and marker cells, and keeps an immutable copy, so paint only blits it. The icon paint calls
 * turn world coordinates, 16 units per tile, into pixels inside the map rectangle using the size
 * and offset fields the constructor set. addMessage grows the legend that paintMessages draws
 * under the map when showLabels is true.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MiniMap implements GameConstants {

    private Image mapImage;
    public int widthPx;
    public int heightPx;
    public int worldWidth;
    public int worldHeight;
    public int offsetX;
    public int offsetY;
    public boolean showLabels;
    public String[] messages;
    public byte messageCount;
    MenuLabel layoutLabel;
    MenuLabel backLabel;
    MenuLabel titleLabel;
    private AnimatedSprite iconSprite;

    public MiniMap(boolean[][] wallMap, int widthPx, int heightPx, boolean showLabels) {
        mapImage = null;
        messageCount = 0;
        
        try {
            iconSprite = new AnimatedSprite(Midlet.loadImage(38), 5, 5);
        } catch (Exception e) {
        }
        
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.showLabels = showLabels;
        
        // The grid is indexed [x][y], so the outer length is the width in tiles. Integer division
        // can leave a strip unfilled on the right or bottom: 150 px over 40 tiles gives 3 px tiles
        // that cover only 120 px.
        int mapWidth = wallMap.length;
        int mapHeight = wallMap[0].length;
        int tileWidth = widthPx / mapWidth;
        int tileHeight = heightPx / mapHeight;
        
        // Each tile spans 16 world units, matching the << 4 in paintTileMarker.
        worldWidth = mapWidth << 4;
        worldHeight = mapHeight << 4;
        // Centres the map across the screen, with its top 14 px down.
        offsetX = (GameCanvas.screenWidth >> 1) - (widthPx >> 1);
        offsetY = 14;
        
        Image tempImage = Image.createImage(widthPx, heightPx);
        Graphics g = tempImage.getGraphics();
        Image paper = null;
        
        try {
            paper = Midlet.loadImage(36);
        } catch (Exception e) {
        }
        
        int paperWidth = paper.getWidth();
        int paperHeight = paper.getHeight();
        int drawX = 0;
        int drawY = 0;
        
        // Tiles the paper row by row with anchor 20 (TOP | LEFT) and wraps to the next row once a
        // row reaches widthPx. The do-while always draws at least one copy.
        do {
            g.drawImage(paper, drawX, drawY, 20);
            drawX += paperWidth;
            if (drawX >= widthPx) {
                drawX = 0;
                drawY += paperHeight;
            }
        } while (drawX < widthPx && drawY < heightPx);
        
        for (int y = 0; y < mapHeight; y++) {
            int renderY = y * tileHeight;
            
            for (int x = 0; x < mapWidth; x++) {
                int renderX = x * tileWidth;
                boolean isWall = wallMap[x][y];
                int color = 0;
                int[] playerPos = GameCanvas.instance.board.playerPosition;
                boolean isPlayerTile = playerPos[0] == x && playerPos[1] == y;
                boolean draw = true;
                
                // Markers take priority: types 0..2 get their own colours and any other type is
                // filled black. Walls without a marker are filled black. Floor tiles and
                // the player's tile keep the background.
                if (GameCanvas.instance.board.hasMarker(x, y)) {
                    byte tileType = GameCanvas.instance.board.getMarkerType(x, y);
                    if (tileType >= 0 && tileType <= 2) {
                        int[] colors = new int[] {47872, 187, 12255232};
                        color = colors[tileType];
                    }
                    draw = true;
                } else {
                    if (!isWall || isPlayerTile) {
                        color = 8740864;
                        draw = false;
                    }
                }
                
                if (draw) {
                    g.setColor(color);
                    g.fillRect(renderX, renderY, tileWidth, tileHeight);
                }
            }
        }
        
        // Image.createImage(Image) makes an immutable copy of the mutable drawing surface.
        mapImage = Image.createImage(tempImage);
        // The back label goes bottom right, the layout label bottom left with its text chosen by
        // showLabels, and the title top centre.
        backLabel = new MenuLabel(GameCanvas.instance.getText(5), (byte) 1, (byte) 4);
        layoutLabel = new MenuLabel(GameCanvas.instance.getText(showLabels ? 87 : 88), (byte) 0, (byte) 4);
        titleLabel = new MenuLabel(GameCanvas.instance.getText(89), (byte) 2, (byte) 3);
    }

    private int scaleX(int worldX) {
        // Multiplies before dividing to keep precision: world x 320 with widthPx 120 and
        // worldWidth 640 gives 60 + offsetX.
        return worldX * widthPx / worldWidth + offsetX;
    }

    private int scaleY(int worldY) {
        return worldY * heightPx / worldHeight + offsetY;
    }

    public final void paint(Graphics g) {
        if (mapImage != null) {
            g.setColor(0);
            g.drawRect(offsetX - 1, offsetY - 1, widthPx + 1, heightPx + 1);
            // This rectangle is widthPx + 2 * offsetX wide, so it covers equal margins on both
            // sides and runs from the screen top to the map's bottom edge.
            g.drawRect(0, 0, widthPx + (offsetX << 1) - 1, heightPx + offsetY);
            g.drawImage(mapImage, offsetX, offsetY, 20);
            paintMessages(g);
            backLabel.paint(g);
            layoutLabel.paint(g);
            titleLabel.paint(g);
        }
    }

    private void paintMessages(Graphics g) {
        if (showLabels) {
            // Legend lines start 2 px under the map and are one font height apart, with text
            // indented 15 px to leave room for an icon.
            int startY = offsetY + heightPx + 2;
            int fontHeight = GameCanvas.instance.font.getHeight();
            
            for (int i = 0; i < messageCount; i++) {
                int y = startY + i * fontHeight;
                g.setColor(16776960);
                g.drawString(messages[i], offsetX + 15, y, 20);
                
                // Only the first four lines get icons, using frames 0, 5, 4 and 6. The - 5 cancels
                // the + 5 in drawMarker, so icons sit 4 px below the line top, or 1 px for the
                // fourth line.
                if (i == 0) {
                    paintMarkerOfType(g, 0, offsetX + 3, y + 4 - 5);
                } else if (i == 1) {
                    paintBlueMarker(g, offsetX + 3, y + 4 - 5);
                } else if (i == 2) {
                    paintGreenMarker(g, offsetX + 3, y + 4 - 5);
                } else if (i == 3) {
                    paintRedMarker(g, offsetX + 3, y + 1 - 5);
                }
                
                // Resets the clip to the whole screen after each line, so the next line and the
                // labels start with a full-screen clip.
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
        }
    }

    
    public final void addMessage(String message) {
        // Copies into an array one longer. With messageCount 0 the loop does nothing, so a null
        // messages array is fine on the first call.
        String[] newMessages = new String[messageCount + 1];
        
        for (int i = 0; i < messageCount; i++) {
            newMessages[i] = messages[i];
            messages[i] = null;
        }
        
        newMessages[messageCount] = message;
        messages = null;
        messages = newMessages;
        messageCount++;
    }

    private void paintMarkerOfType(Graphics g, int type, int x, int y) {
        drawMarker(g, type, x, y);
    }

    private void paintBlueMarker(Graphics g, int x, int y) {
        drawMarker(g, 5, x, y);
    }

    private void paintGreenMarker(Graphics g, int x, int y) {
        drawMarker(g, 4, x, y);
    }

    private void paintRedMarker(Graphics g, int x, int y) {
        drawMarker(g, 6, x, y);
    }

    /**
     * Shows column frame of row 0 of the icon sheet, and draws nothing when the sheet failed to
     * load.
     */
    private void drawMarker(Graphics g, int frame, int x, int y) {
        if (iconSprite != null) {
            iconSprite.setFrame(frame, 0);
            iconSprite.setPosition(x, y + 5);
            iconSprite.paint(g);
        }
    }

    
    public final void paintObjectAtWorld(Graphics g, int worldX, int worldY, int type) {
        paintMarkerOfType(g, type, scaleX(worldX), scaleY(worldY));
    }

    
    /**
     * Tile coordinates are in world units. Type 11 appears only while hitPoints > 0. Every other
     * type appears unless collected.
     */
    public final void paintObjects(Graphics g, Tile[] tiles) {
        for (int i = 0; i < tiles.length; i++) {
            Tile tile = tiles[i];
            byte type = tile.kind;
            int x = scaleX(tile.x);
            int y = scaleY(tile.y);
            
            if (type == 11) {
                if (tile.hitPoints > 0) {
                    paintGreenMarker(g, x, y);
                }
            } else if (!tile.collected) {
                paintBlueMarker(g, x, y);
            }
        }
    }

    public final void paintTileMarker(Graphics g, int tileX, int tileY) {
        // Shifts tile coordinates into world units first, so tile 3 becomes 48.
        paintRedMarker(g, scaleX(tileX << 4), scaleY(tileY << 4));
    }
}
