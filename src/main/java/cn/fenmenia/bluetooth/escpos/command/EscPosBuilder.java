/*
 * Produces printer command bytes: each static method copies a template from PrinterCommands,
 * writes its argument into the parameter byte and returns the result, or null when an argument is
 * out of range. Some methods join several templates with concat, so one call yields a combined
 * sequence. The settings take effect in the order the caller sends the arrays. The no-argument
 * methods return the shared template arrays themselves, not copies, so callers must not write into
 * them.
 */
package cn.fenmenia.bluetooth.escpos.command;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Builds ESC/POS command byte sequences.
 */
public class EscPosBuilder {

	/**
	 * Builds the command for printing text: character size, code page, Chinese mode
	 * (on for code page 0, off otherwise), font and the encoded text.
	 *
	 * @param text
	 * @param charsetName
	 * @param codePage    0..255
	 * @param widthScale  0..3
	 * @param heightScale 0..3
	 * @param font
	 * @return the command, or null if the arguments are invalid or the charset is unsupported
	 */
	public static byte[] printText(String text, String charsetName, int codePage, int widthScale, int heightScale, int font) {
		// Only codePage and the text are checked; widthScale and heightScale are used directly as
		// indexes into the four-entry tables below.
		if (!(codePage >= 0 && codePage <= 255) || (text == null) || "".equals(text) || (text.length() < 1)) {
			return null;
		}
		byte[] data = null;
		try {
			// The text is encoded before any command bytes are built, so an unknown charset
			// returns null without other work.
			data = text.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		byte[] byWidth = new byte[] { 0, 16, 32, 48 };
		byte[] byHeight = new byte[] { 0, 1, 2, 3 };
		byte[] printMode = PrinterCommands.characterSize.clone();
		// Width scales go in the high nibble and height scales in the low nibble, so widthScale 1
		// and heightScale 2 give 16 + 2 = 18 in the parameter byte.
		printMode[2] = (byte) (byWidth[widthScale] + byHeight[heightScale]);
		byte[] codePageData = PrinterCommands.codePage.clone();
		codePageData[2] = (byte) codePage;
		byte[] fontData = PrinterCommands.font.clone();
		fontData[2] = (byte) font;
		byte[] chineseMode = codePage == 0 ? PrinterCommands.chineseModeOn : PrinterCommands.chineseModeOff;
		// The order is fixed: size, code page, Chinese mode and font all come before the text
		// bytes, so they apply to that text.
		return concat(printMode, codePageData, chineseMode, fontData, data);
	}

	/**
	 * @param justification
	 *            0 - left 1 - center 2 - right (or 48..50)
	 * @return the alignment command, or null if the value is out of range
	 */
	public static byte[] setAlignment(int justification) {
		if (!((justification >= 0 && justification <= 2) || (justification >= 48 && justification <= 50))) {
			return null;
		}
		byte[] data = PrinterCommands.justification.clone();
		// Both ranges are written unchanged, so 1 and 49 each pass through as given.
		data[2] = (byte) justification;
		return data;
	}

	/**
	 * Sets bold and double strike together.
	 */
	public static byte[] setEmphasis(int emphasis) {
		byte boldData[] = PrinterCommands.bold.clone();
		byte doubleStrikeData[] = PrinterCommands.doubleStrike.clone();
		// There is no range check, and the cast keeps only the low 8 bits, so 257 becomes 1. Both
		// commands get the same byte.
		boldData[2] = (byte) emphasis;
		doubleStrikeData[2] = boldData[2];
		return concat(boldData, doubleStrikeData);
	}

	/**
	 * Reset the line spacing to default
	 */
	public static byte[] resetLineSpacing() {
		// This returns the shared template, not a clone.
		return PrinterCommands.defaultLineSpacing;
	}


	/**
	 * @param margin
	 * @return set Horizonta start position margin = 0..255
	 */
	public static byte[] setLeftMargin(int margin) {
		if ((margin < 0) | (margin > 255))
			return null;
		byte[] data = PrinterCommands.leftMargin.clone();
		// The value is split into a low byte and a high byte. Because margin is at most 255, the
		// high byte is always 0; for example, 200 gives 200 and 0.
		data[2] = (byte) ((margin) % 256);
		data[3] = (byte) ((margin) / 256);
		return data;
	}

	/**
	 * @param spacing
	 * @return set line space : 0..255
	 */
	public static byte[] setLineSpacing(int spacing) {
		if ((spacing > 255) | (spacing < 0))
			return null;
		byte[] result = PrinterCommands.lineSpacing.clone();
		result[2] = (byte) spacing;
		return result;
	}


	public static byte[] feedPaper(int value) {
		if ((value < 0) | (value > 255))
			return null;
		// The template is cloned so that writing the parameter byte never changes the shared
		// template for other callers.
		byte[] data = PrinterCommands.feedDots.clone();
		data[2] = (byte) value;
		return data;
	}

	/**
	 * Performs a reset
	 */
	public static byte[] initialize() {
		return PrinterCommands.initialize;
	}

	public static byte[] requestStatus() {
		// This returns the shared array; the method only builds the request and does not read any
		// reply.
		return PrinterCommands.printerInfo;
	}

	/**
	 * @param  enable   0 or 1
	 * @return rotation
	 */
	public static byte[] setRotation(int enable) {
		if ((enable >= 0) && (enable <= 1)) {
			byte data[] = PrinterCommands.rotation.clone();
			data[2] = (byte) enable;
			return data;
		}
		return null;
	}
	/**
	 * @param underline 0..2
	 * @return the underline command, or null if the value is out of range
	 */
	public static byte[] setUnderline(int underline) {
		if ((underline >= 0 && underline <= 2)) {
			byte[] underlineData = PrinterCommands.underline.clone();
			underlineData[2] = (byte) underline;
			byte[] chineseUnderlineData = PrinterCommands.chineseUnderline.clone();
			chineseUnderlineData[2] = underlineData[2];
			// The same value goes to both the plain and the Chinese underline commands, so text in
			// either mode is underlined alike.
			return concat(underlineData, chineseUnderlineData);
		}

		return null;
	}

	/**
	 * Concatenates the given byte arrays onto the end of the source array.
	 * 
	 * @param source
	 *            the leading byte array
	 * @param bytes
	 *            the byte arrays to append
	 * @return a new array holding all the bytes in order
	 */

	public static byte[] concat(byte[] source, byte[]... bytes) {
		// The total length is summed first so that the result is allocated once. For example,
		// arrays of lengths 3 and 2 give a 5-byte result.
		int length = source.length;
		for (byte[] b : bytes) {
			length += b.length;
		}
		// Arrays.copyOf places source at the front, and each later array is copied at the running
		// offset.
		byte[] result = Arrays.copyOf(source, length);
		int offset = source.length;
		for (byte[] b : bytes) {
			System.arraycopy(b, 0, result, offset, b.length);
			offset += b.length;
		}
		return result;
	}

	/**
	 * Builds a barcode command, with the text encoded as GBK.
	 * 
	 * @param msg
	 * @param type              barcode type, 65..73
	 * @param width             2..6
	 * @param height            1..255
	 * @param textPositionStart HRI font (low bit)
	 * @param textPositionEnd   HRI position (low two bits)
	 * @return the command, or null if the arguments are invalid
	 */
	public static byte[] printBarcode(String msg, int type, int width,
									  int height, int textPositionStart, int textPositionEnd) {
		// The argument checks use non-short-circuit operators, so every condition is evaluated,
		// including msg.length().
		if ((type < 65 | type > 73) | (width < 2) | (width > 6)
				| (height < 1) | (height > 255) | (msg.length() == 0))
			return null;
		byte[] bysource = null;
		try {
			bysource = msg.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		// The result is a 16-byte header of five three-byte settings plus a length byte, followed
		// by the text. For example, "123" gives 19 bytes with 3 at index 15.
		byte[] source = new byte[bysource.length + 16];
		source[0] = 0x1d;
		source[1] = 0X77;// Set barcodes width
		source[2] = (byte) width;

		source[3] = 0x1d;
		source[4] = 0x68;// Set barcodes height
		source[5] = (byte) height;

		source[6] = 0x1d;
		source[7] = 0x66;// Set HRI character font
		// Only the low bit of textPositionStart is kept, so 3 becomes 1.
		source[8] = (byte) (textPositionStart & 1);

		source[9] = 0x1d;
		source[10] = 0x48;// Set HRI character print position
		// Only the low two bits of textPositionEnd are kept, so 6 becomes 2.
		source[11] = (byte) (textPositionEnd & 3);

		source[12] = 0x1d;
		source[13] = 0x6b; // Print barcode of the given type
		source[14] = (byte) type;

		source[15] = (byte) bysource.length;
		System.arraycopy(bysource, 0, source, 16, bysource.length);
		return source;
	}

}
