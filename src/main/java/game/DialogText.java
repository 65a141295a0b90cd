/*
 * Draws dialog text on screen in four modes. Mode 0 reveals the text two characters per update and
 * wraps it to the width. Modes 1 and 2 draw the images in RandomSource.images, and mode 2 scrolls
 * them upward. Mode 3 shows precomputed line ranges one page at a time. start picks the mode and
 * prepares the text, update (or tick) moves the reveal and timers on each frame, render (or draw)
 * paints the current state, and advance responds to a press by jumping ahead or closing. Text may
 * hold seven-character '#' color codes, which the loops skip for width and turn into colors kept
 * in a ring of ten slots.
 */
package game;

import app.ui.Font;
import app.ui.Graphics;
import app.pet.PurchaseScene;
import app.pet.RandomSource;

public class DialogText {
	/**
	 * Created on the first call to getInstance and returned by every later call.
	 */
	private static DialogText instance;
	public static int mode = 0;
	public static boolean finished = false;
	public static boolean active = false;
	public static boolean paused = false;
	public static boolean skipAllowed = false;
	private boolean cursorVisible;
	private int lineWidth;
	private long waitUntil;
	int width, height;
	private char[] text;
	private int charsPerRow;
	private int offsetX;
	private int posX, posY;
	private int pageStart = 0;
	private int readPos = 0;
	/**
	 * Counts the color-code characters passed since pageStart; advance adds it to the page
	 * capacity so codes don't use up visible room.
	 */
	private int pendingSkip;
	/**
	 * Ring of the last ten parsed colors. bufferIndex is the slot in use while drawing, and
	 * bufferEnd is where the last draw stopped, so turning a page copies that color into slot 0 to
	 * carry it over.
	 */
	private int[] colors = new int[10];
	private int bufferIndex;
	private int bufferEnd = 0;
	private int scrollStep = 2;
	private int scrollPos = 0;
	private int charIndex = 0;
	/**
	 * In mode 0, start overwrites this with the result of countPages; setSize derives it from the
	 * height, with a minimum of 2.
	 */
	private int linesPerPage = 2;
	private int pageIndex;
	public byte align;
	private int frameCounter = 0;
	/**
	 * Start and end text indexes of each wrapped line built by layoutPages; in mode 3, pageIndex
	 * counts how many of these lines are shown.
	 */
	public int[][] pageRanges = null;
	public int pageNum = 0;
	public char hexLower[];
	public char hexUpper[];
	public String nibbles[];
	public DialogText() {
		PurchaseScene.getSmallFontHeight();
		hexLower = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		hexUpper = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		nibbles = new String[]{"0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011", "1100", "1101", "1110", "1111"};
	}
	public static DialogText getInstance() {
		if (instance == null) {
			instance = new DialogText();
		}
		return instance;
	}
	private void drawPage(Graphics g, int x, int y, int anchor) {
		Font fontObj = Font.getDefault();
		charIndex = pageStart;
		char[] chars = this.text;
		char[] wordChars = new char[]{'c', 'o', 'l', 'l', 'e', 'c', 't', 'i', 'o', 'n'};
		int totalChars = chars.length;
		int maxX = (x + width) - 10;
		// Width of the first eight characters of wordChars, kept as a margin: a space that lands
		// past maxX minus this width breaks the line early.
		int spaceWidth = fontObj.charsWidth(wordChars, 0, 8);
		int remaining = (maxX - spaceWidth);
		int penX = x;
		for (int i = pageStart; i < readPos; i++) {
			// '#' starts a 7-character color code
			while ((i < totalChars) && (chars[i] == '#')) {
				String hexCode = "";
				for (int j = 0; j < 7; j++) {
					hexCode += chars[i + j];
				}
				// Each code takes the next ring slot and wraps after slot 9; text before any code
				// is drawn in slot 0, where the carried-over color sits.
				if (++bufferIndex >= colors.length) {
					bufferIndex = 0;
				}
				colors[bufferIndex] = parseColorCode(hexCode);
				g.setColor(colors[bufferIndex]);
				// i moves to the character after the code; the while loop handles codes placed
				// back to back.
				i += 7;
			}
			g.setColor(colors[bufferIndex]);
			if (i < totalChars) {
				char currentChar = chars[i];
				int charDisplayWidth = fontObj.charWidth(currentChar);
				int nextX = penX + charDisplayWidth;
				if (nextX > maxX || (currentChar == ' ' && nextX > remaining)) {
					// A wrapping space restarts the pen at x, while any other character is drawn
					// at the line start and the pen moves past it.
					nextX = currentChar == ' ' ? x : (x + charDisplayWidth);
					y += fontObj.getHeight() + 1;
					penX = x;
				}
				g.drawChar(currentChar, penX, y, 0);
				penX = nextX;
			}
			charIndex++;
		}
		// The last slot used is kept for the color carry-over, and bufferIndex resets so the next
		// frame draws from slot 0 again.
		bufferEnd = bufferIndex;
		bufferIndex = 0;
	}
	/**
	 * Appends four bits per character from nibbleOf and sums the set bits, so the leading '#' adds
	 * four zeros. For example, "#FF0000" gives 0000 1111 1111 0000 0000 0000 0000, which is
	 * 0xFF0000.
	 */
	public int parseColorCode(String hexStr) {
		int value = 0;
		char[] chars = hexStr.toCharArray();
		StringBuffer binary = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {
			binary.append(nibbleOf(chars[i]));
		}
		char[] binBits = binary.toString().toCharArray();
		for (int i = 0; i < binBits.length; i++) {
			if (binBits[i] == '1') {
				value += 1 << (binBits.length - i - 1);
			}
		}
		return value;
	}
	/**
	 * Any character that is not a hex digit, in either case, maps to 0000.
	 */
	public String nibbleOf(char hexChar) {
		for (int i = 0; i < hexLower.length; i++) {
			if ((hexChar == hexLower[i]) || (hexChar == hexUpper[i])) {
				return nibbles[i];
			}
		}
		return "0000";
	}
	/**
	 * countPages scans from readPos and moves it and pendingSkip, so both are reset again after the
	 * switch. In mode 0 the value returned by countPages is stored as linesPerPage.
	 */
	public void start(byte newMode, String content, int align) {
		text = content.toCharArray();
		mode = newMode;
		switch (mode) {
		case 0:
			// A dialog that closed by itself leaves readPos at its end
			readPos = 0;
			linesPerPage = countPages();
			break;
		case 3:
			pageNum = 0;
			// Mode 3 is laid out from the left edge at y 80, and width must be set before
			// layoutPages because it wraps against that width.
			setLayout(0, 80);
			layoutPages();
			break;
		}
		pageStart = 0;
		readPos = 0;
		pendingSkip = 0;
		active = true;
		finished = false;
		setCursorVisible(false);
		this.align = (byte) align;
	}
	public void setLayout(int x, int y) {
		posX = x;
		posY = y;
		// Leaves a margin of posX on each side.
		width = PurchaseScene.getScreenWidth() - (posX * 2);
		offsetX = 0;
	}
	public void draw(Graphics g) {
		render(g);
	}
	public void drawLines(Graphics g, int x, int y, int anchor) {
		Font fontObj = Font.getDefault();
		char[] chars = text;
		int totalChars = chars.length;
		for (int line = pageNum * linesPerPage; line < pageIndex; line++) {
			int baseY = y + (fontObj.getHeight() * (line - (pageNum * linesPerPage)));
			int penX = x;
			for (int i = pageRanges[line][0]; i < pageRanges[line][1]; i++) {
				// Color codes are handled as in drawPage, but the lines are already wrapped, so
				// the pen only moves right.
				while ((i < totalChars) && (chars[i] == '#')) {
					String hexCode = "";
					for (int j = 0; j < 7; j++) {
						hexCode += chars[i + j];
					}
					if (++bufferIndex >= colors.length) {
						bufferIndex = 0;
					}
					colors[bufferIndex] = parseColorCode(hexCode);
					g.setColor(colors[bufferIndex]);
					i += 7;
				}
				g.setColor(colors[bufferIndex]);
				if (i < totalChars) {
					char currentChar = chars[i];
					g.drawChar(currentChar, penX, baseY, 0);
					penX += fontObj.charWidth(currentChar);
				}
			}
		}
		bufferEnd = bufferIndex;
		bufferIndex = 0;
	}
	public void setCursorVisible(boolean visible) {
		cursorVisible = visible;
	}
	public void update() {
		Font fontObj = Font.getDefault();
		char[] chars = text;
		char[] wordChars = new char[]{'c', 'o', 'l', 'l', 'e', 'c', 't', 'i', 'o', 'n'};
		if (!active) {
			return;
		}
		switch (mode) {
		case 0:
			int totalChars = chars.length;
			// Uses the same wrap rule as drawPage but measures from 0 instead of from x, so the
			// reveal and the drawing break lines at the same characters.
			int boundary = width - 10;
			int remaining = (boundary - fontObj.charsWidth(wordChars, 0, 8));
			int lineCount = 1;
			// Reveals at most two steps per update, and a color code counts as one step that moves
			// readPos by seven.
			for (int j = 0; j < 2 && active; j++) {
				if (readPos < totalChars) {
					waitUntil = 0L;
					if (readPos == 0) {
						lineWidth = 0;
					}
					char currentChar = chars[readPos];
					if (currentChar == '#') {
						pendingSkip += 7;
						readPos += 7;
					} else {
						int charDisplayWidth = fontObj.charWidth(currentChar);
						int newWidth = lineWidth + charDisplayWidth;
						if (newWidth > boundary || (currentChar == ' ' && (newWidth > remaining))) {
							newWidth = currentChar == ' ' ? 0 : charDisplayWidth;
							lineCount++;
							if (lineCount > linesPerPage) {
								lineCount = 0;
								pageStart = readPos;
							}
						}
						lineWidth = newWidth;
						readPos++;
					}
				} else if (waitUntil == 0L) {
					waitUntil = System.currentTimeMillis() + 2500L;
				} else if (System.currentTimeMillis() > waitUntil) {
					if (!isCursorVisible()) {
						reset();
						active = false;
						if (Game.current().panel.hasPage("/data/ui/dialog.ui")) {
							Game.current().view.closeDialog();
						}
					}
					finished = true;
					// pageIndex keeps counting on each later step, and render uses it to blink the
					// continue prompt.
					pageIndex++;
				}
			}
			break;
		case 1:
			finished = true;
			pageIndex++;
			break;
		case 2:
			scrollPos += scrollStep;
			// Scrolling ends once scrollPos passes one and a half screen heights per image; for
			// example, 3 images on a 320-high screen stop after 1440 pixels, which is 720 updates
			// at step 2.
			if (scrollPos > RandomSource.images.length * (PurchaseScene.getScreenHeight() + PurchaseScene.getScreenHeight() / 2)) {
				scrollPos = 0;
				finished = true;
				active = false;
				pageIndex++;
			}
			break;
		case 3:
			if (pageIndex < pageRanges.length) {
				frameCounter++;
				// One more line is shown every 20 updates; passing the last line of a page turns
				// to the next page and carries the last drawn color into slot 0.
				if (frameCounter >= 20) {
					pageIndex = (pageIndex + 1);
					if (pageIndex > linesPerPage * (pageNum + 1)) {
						pageNum++;
						colors[0] = colors[bufferEnd];
					}
					frameCounter = 0;
				}
			}
		}
	}
	public void setSize(int w, int h) {
		width = w;
		height = h;
		int charWidth = Font.getDefault().charWidth('w');
		// For example, w 100 with a 'w' 7 pixels wide gives 14 characters per row and an offsetX
		// of 1.
		charsPerRow = (w / charWidth);
		int remainder = w - charsPerRow * charWidth;
		offsetX = (remainder >> 1);
		// The extra pixel per line matches the line step used in drawPage.
		linesPerPage = (h / (Font.getDefault().getHeight() + 1));
		if (linesPerPage <= 1) {
			linesPerPage = 2;
		}
	}
	public void render(Graphics g) {
		if (!active) {
			return;
		}
		switch (mode) {
		case 0:
			switch (align) {
			case 0:
				g.setColor(0xFFFFFF);
				drawPage(g, posX, posY, Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
				// Raises the text by half the small font height.
				int centeredY = posY - (PurchaseScene.getSmallFontHeight() >> 1);
				drawPage(g, posX, centeredY, Graphics.TOP | Graphics.HCENTER);
				break;
			case 2:
				break;
			}
			break;
		case 3:
			drawLines(g, posX, posY, Graphics.TOP | Graphics.LEFT);
			break;
		case 1:
		case 2:
			int scrollOffset = mode == 2 ? this.scrollPos : 0;
			switch (align) {
			case 0:
				for (int i = 0; i < RandomSource.images.length; i++) {
					g.drawImage(RandomSource.images[i], posX, posY - scrollOffset + ((PurchaseScene.getSmallFontHeight() + PurchaseScene.getSmallFontHeight() / 2) * i), Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 1:
				for (int i = 0; i < RandomSource.images.length; i++) {
					g.setColor(0xFFFFFF);
					// The stack starts at half of posY minus the total stack height, and each
					// image sits one and a half small font heights below the previous one.
					g.drawImage(RandomSource.images[i], posX, ((posY - ((PurchaseScene.getSmallFontHeight() + PurchaseScene.getSmallFontHeight() / 2) * RandomSource.images.length)) >> 1) - scrollOffset + ((PurchaseScene.getSmallFontHeight() + PurchaseScene.getSmallFontHeight() / 2) * i), Graphics.TOP | Graphics.HCENTER);
				}
				break;
			case 2:
				break;
			}
			break;
		}
		// The prompt appears only when the cursor is enabled and the content has finished.
		if (cursorVisible && finished && ((pageIndex % 10 < 5))) {
			g.setColor(0xFFFFFF);
			g.drawString("Click here to continue", (PurchaseScene.getScreenWidth() >> 1), PurchaseScene.getScreenHeight() - 8, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
	public void advance() {
		switch (mode) {
		case 0:
			if (readPos < text.length) {
				// A full page is linesPerPage times charsPerRow characters plus the skipped code
				// characters. If the page is already full, the press turns the page; otherwise the
				// loop below reveals the rest of the page at once.
				if (readPos - pageStart >= (linesPerPage * charsPerRow + pendingSkip)) {
					pageStart = readPos;
					pendingSkip = 0;
					colors[0] = colors[bufferEnd];
					finished = false;
					break;
				}
				while ((readPos - pageStart < (linesPerPage * charsPerRow + pendingSkip)) && (readPos < text.length)) {
					if (text[readPos] == '#') {
						pendingSkip += 7;
						readPos += 7;
					} else {
						readPos++;
					}
				}
				break;
			}
			// A press past the end of the text closes the dialog and carries the last color over
			// to the next dialog.
			BattleRules.pendingDialog = null;
			colors[0] = colors[bufferEnd];
			active = false;
			pageStart = 0;
			readPos = 0;
			pendingSkip = 0;
			finished = false;
			break;
		case 1:
			active = false;
			pageStart = 0;
			readPos = 0;
			pendingSkip = 0;
			break;
		case 3:
			// A press shows the whole current page at once, capped at the total line count; once
			// the page is full, the press does nothing and update turns the page.
			if (pageIndex >= linesPerPage * (pageNum + 1)) {
				break;
			}
			if (linesPerPage * (pageNum + 1) > pageRanges.length) {
				pageIndex = pageRanges.length;
				break;
			}
			pageIndex = linesPerPage * (pageNum + 1);
			break;
		}
	}
	public void reset() {
		text = null;
		// Also drops the shared image list that modes 1 and 2 draw.
		RandomSource.images = null;
		pageIndex = 0;
	}
	/**
	 * Walks the text from readPos with the same wrap rule as update and counts the breaks, adding
	 * one when the last line has any width; for example, text that wraps twice gives 3 plus 1,
	 * which is 4.
	 */
	public int countPages() {
		Font fontObj = Font.getDefault();
		char[] chars = text;
		int totalChars = chars.length;
		char[] wordChars = new char[]{'c', 'o', 'l', 'l', 'e', 'c', 't', 'i', 'o', 'n'};
		int boundary = width - 10;
		int remaining = (boundary - fontObj.charsWidth(wordChars, 0, 8));
		StringBuffer buffer = new StringBuffer();
		int pages = 1;
		int lineWidth = 0;
		while (readPos < totalChars) {
			char currentChar = chars[readPos];
			if (currentChar == '#') {
				pendingSkip += 7;
				readPos += 7;
			} else {
				readPos++;
				int charWidth = fontObj.charWidth(currentChar);
				int newWidth = lineWidth + charWidth;
				buffer.append(currentChar);
				if ((lineWidth > boundary || (currentChar == ' ' && (lineWidth > remaining)))) {
					lineWidth = currentChar == ' ' ? 0 : charWidth;
					pages++;
					buffer = new StringBuffer();
					continue;
				}
				lineWidth = newWidth;
			}
		}
		return lineWidth > 0 ? pages + 1 : pages;
	}
	/**
	 * A line closes at the character where the width before it passes the bound, or where a space
	 * passes the margin, and that character starts the next line. Color codes add no width but
	 * stay inside the ranges so drawLines can apply them. The 50-row scratch buffer is copied into
	 * an array of exactly the used size.
	 */
	public void layoutPages() {
		Font fontObj = Font.getDefault();
		mode = 3;
		int pageCount = 0;
		char[] chars = text;
		int totalChars = chars.length;
		int[][] pageBuffer = new int[50][2];
		char[] wordChars = new char[]{'c', 'o', 'l', 'l', 'e', 'c', 't', 'i', 'o', 'n'};
		int boundary = width - 10;
		int remaining = (boundary - fontObj.charsWidth(wordChars, 0, 8));
		// This local variable shadows the field of the same name, which this method leaves
		// unchanged.
		int pageStart = 0;
		int pos = 0;
		int lineWidth = 0;
		while (pos < totalChars) {
			char currentChar = chars[pos];
			if (currentChar == '#') {
				pos += 7;
				continue;
			}
			int charWidth = fontObj.charWidth(currentChar);
			int newWidth = lineWidth + charWidth;
			if ((lineWidth > boundary || (currentChar == ' ' && (lineWidth > remaining)))) {
				newWidth = currentChar == ' ' ? 0 : charWidth;
				pageBuffer[pageCount][0] = pageStart;
				pageBuffer[pageCount][1] = pos;
				pageCount++;
				pageStart = pos;
			}
			pos++;
			lineWidth = newWidth;
		}
		// The trailing partial line ends at the end of the text.
		if (lineWidth > 0) {
			pageBuffer[pageCount][0] = pageStart;
			pageBuffer[pageCount][1] = totalChars;
			pageCount++;
		}
		pageRanges = new int[pageCount][2];
		for (int i = 0; i < pageCount; i++) {
			System.arraycopy(pageBuffer[i], 0, pageRanges[i], 0, 2);
		}
	}
	public void tick() {
		update();
	}
	public boolean isCursorVisible() {
		return cursorVisible;
	}
}
