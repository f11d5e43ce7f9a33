/*
 * Multi-tap keypad text entry for a short name. Keys 1–9 and # pick rows of keyMap: a new key, or
 * the same key after more than a second, inserts that row's first character after the caret, while
 * quick repeats cycle that character in place. Star toggles upper case, the clear key deletes at
 * the caret, and drawText paints the text with a caret it blinks as it draws. Every editing method
 * reads and updates text, cursorPos and the lastKey/keyCycleIndex pair.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class NameEntryField {

    
    /**
     * Row n holds the letters for keypad key n + 1 followed by that digit, and row 9 serves the #
     * key.
     */
    public char[][] keyMap = new char[][] {
      {'-', '1'}, 
      {'a', 'b', 'c', '2'}, 
      {'d', 'e', 'f', '3'}, 
      {'g', 'h', 'i', '4'}, 
      {'j', 'k', 'l', '5'}, 
      {'m', 'n', 'o', '6'}, 
      {'p', 'q', 'r', 's', '7'}, 
      {'t', 'u', 'v', '8'}, 
      {'w', 'x', 'y', 'z', '9'}, 
      {'_'}
    };
    
        private int clearKeyCode = -8;
    
    private long blinkInterval = 300L;
    
    private int maxLength = 10;
    private String text;
    /**
     * Index of the character just left of the caret; -1 puts the caret before the first character.
     */
    private int cursorPos;
    private boolean cursorVisible;
    private long lastBlinkTime;
    private char currentChar;
    private int keyCycleIndex;
    /**
     * -1 means no key is being cycled, so the next press inserts a new character.
     */
    private int lastKey;
    private long lastKeyTime;
    private boolean upperCase;

    
    public NameEntryField(String initialText) {
        text = initialText;
        if (text == null || text == "") {
            text = "_";
        }
        cursorPos = initialText.length() - 1;
        cursorVisible = true;
        lastBlinkTime = System.currentTimeMillis();
        updateCurrentChar();
        keyCycleIndex = 0;
        lastKey = -1;
        lastKeyTime = System.currentTimeMillis();
        upperCase = false;
    }

    public final void setClearKeyCode(int clearCode) {
        clearKeyCode = clearCode;
    }

    public final void setBlinkInterval(long interval) {
        blinkInterval = interval;
    }

    public final void setMaxLength(int maxLen) {
        maxLength = maxLen;
    }

    
    /**
     * '0' is ignored and the method always returns 0.
     */
    public final int handleKey(int keyCode) {
        if (keyCode != 0) {
            if (keyCode == clearKeyCode) {
                deleteCharAtCursor();
                lastKey = -1;
                // Clearing back to the start turns upper case on, so a fresh first letter is
                // capitalised.
                upperCase = cursorPos < 0;
            } else {
                switch (keyCode) {
                    case Canvas.KEY_POUND:
                        pressKey(9);
                        break;
                    case Canvas.KEY_STAR:
                        upperCase = !upperCase;
                        break;
                    case Canvas.KEY_NUM1:
                        pressKey(0);
                        break;
                    case Canvas.KEY_NUM2:
                        pressKey(1);
                        break;
                    case Canvas.KEY_NUM3:
                        pressKey(2);
                        break;
                    case Canvas.KEY_NUM4:
                        pressKey(3);
                        break;
                    case Canvas.KEY_NUM5:
                        pressKey(4);
                        break;
                    case Canvas.KEY_NUM6:
                        pressKey(5);
                        break;
                    case Canvas.KEY_NUM7:
                        pressKey(6);
                        break;
                    case Canvas.KEY_NUM8:
                        pressKey(7);
                        break;
                    case Canvas.KEY_NUM9:
                        pressKey(8);
                }
            }
        }
        return 0;
    }

    
    public final void drawText(Graphics g, int x, int y, int alignment, int textColor, int cursorColor) {
        Font font = g.getFont();
        int textWidth = font.stringWidth(text);
        int drawX = x;
        
        // Code 1 centres on x and code 8 right-aligns at x. Any other code draws from x.
        switch (alignment) {
            case 1:
                drawX = x - (textWidth >> 1);
                break;
            case 8:
                drawX = x - textWidth;
        }
        
        g.setColor(textColor);
        g.drawString(text, drawX, y, 20);
        
        if (cursorVisible) {
            // The caret sits after character cursorPos. With cursorPos -1 the substring is empty
            // and the caret lands at drawX.
            int cursorX = drawX + font.stringWidth(text.substring(0, cursorPos + 1));
            g.setColor(cursorColor);
            g.drawLine(cursorX, y - 1, cursorX, y - 1 + font.getHeight() + 1);
        }
        
        // The blink flips only while drawText runs, so its rate also depends on how often the
        // field is painted.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBlinkTime > blinkInterval) {
            lastBlinkTime = currentTime;
            cursorVisible = !cursorVisible;
        }
    }

    public final void drawModeLabel(Graphics g, int x, int y, int anchor, int color) {
        g.setColor(color);
        g.drawString(upperCase ? "ABC" : "abc", x, y, anchor);
    }

    private void updateCurrentChar() {
        try {
            currentChar = text.charAt(cursorPos);
            // Subtracting 32 turns ASCII lower case into upper case: 'a' (97) becomes 'A' (65).
            // When cursorPos is -1, charAt throws and currentChar keeps its old value.
            if (upperCase && currentChar >= 'a' && currentChar <= 'z') {
                currentChar = (char) (currentChar - 32);
            }
        } catch (Exception e) {
        }
    }

    private void replaceCurrentChar() {
        char[] chars = text.toCharArray();
        if (upperCase && currentChar >= 'a' && currentChar <= 'z') {
            currentChar = (char) (currentChar - 32);
        }
        if (cursorPos >= 0) {
            chars[cursorPos] = currentChar;
            text = new String(chars);
        }
    }

    private void deleteCharAtCursor() {
        try {
            // Removes the character at cursorPos and moves the caret one place left. With
            // cursorPos -1 or empty text the array work throws, the catch swallows it, and text
            // stays unchanged.
            char[] newChars = new char[text.length() - 1];
            
            for (int i = 0; i < cursorPos; i++) {
                newChars[i] = text.charAt(i);
            }
            
            for (int i = cursorPos; i < newChars.length; i++) {
                newChars[i] = text.charAt(i + 1);
            }
            
            text = new String(newChars);
            cursorPos--;
            updateCurrentChar();
        } catch (Exception e) {
        }
    }

    private void insertCharAtCursor(int keyIndex, int pos) {
        try {
            char[] newChars = new char[text.length() + 1];
            
            for (int i = 0; i < pos; i++) {
                newChars[i] = text.charAt(i);
            }
            
            // keyCycleIndex is 0 here because pressKey resets it before inserting.
            newChars[pos] = keyMap[keyIndex][keyCycleIndex];
            
            if (upperCase && newChars[pos] >= 'a' && newChars[pos] <= 'z') {
                newChars[pos] = (char) (newChars[pos] - 32);
            }
            
            for (int i = pos + 1; i < newChars.length; i++) {
                newChars[i] = text.charAt(i - 1);
            }
            
            text = new String(newChars);
            updateCurrentChar();
        } catch (Exception e) {
        }
    }

    private void pressKey(int keyIndex) {
        if (System.currentTimeMillis() - lastKeyTime > 1000L) {
            lastKey = -1;
        }
        
        lastKeyTime = System.currentTimeMillis();
        
        // Trace: with text "ab" and cursorPos 1, pressing key 2 inserts 'a' to give "aba". A
        // repeat within a second inserts nothing, and keyMap[1][1] replaces that character to give
        // "abb". At maxLength a new key inserts nothing and instead overwrites the character at
        // the caret.
        if (keyIndex != lastKey) {
            keyCycleIndex = 0;
            if (text.length() < maxLength) {
                insertCharAtCursor(keyIndex, cursorPos + 1);
                cursorPos++;
            }
        }
        
        currentChar = keyMap[keyIndex][keyCycleIndex];
        if (upperCase && currentChar >= 'a' && currentChar <= 'z') {
            currentChar = (char) (currentChar - 32);
        }
        
        keyCycleIndex++;
        // Wraps past the row's last entry, so the fifth quick press of key 2 comes back to 'a'
        // after 'a', 'b', 'c' and '2'.
        if (keyCycleIndex > keyMap[keyIndex].length - 1) {
            keyCycleIndex = 0;
        }
        
        replaceCurrentChar();
        lastKey = keyIndex;
    }

    public final String getText() {
        return text;
    }

    public final void moveCursorLeft() {
        if (cursorPos >= 0) {
            cursorPos--;
            updateCurrentChar();
        }
        // Moving the caret ends cycling, so the next key press inserts.
        lastKey = -1;
    }

    public final void moveCursorRight() {
        if (cursorPos < text.length() - 1) {
            cursorPos++;
            updateCurrentChar();
        }
        lastKey = -1;
    }
}
