/*
 * Holds the shared command templates that EscPosBuilder reads. Arrays with a trailing zero byte
 * carry a parameter slot, which callers fill only in a clone. The fields are public, static and
 * mutable, so any write into them changes every later command built from them, and the arrays that
 * EscPosBuilder returns directly would change too.
 */
package cn.fenmenia.bluetooth.escpos.command;

/**
 * ESC/POS command templates. Commands with a parameter byte are copied and filled in before use.
 */
public class PrinterCommands {

	/**
	 * Initializes the print head. 
	 */
	public static byte[] initialize = new byte[] {0x1b, 0x40};

	public static byte[] lineFeed = new byte[] {0x0A};

	public static byte[] feedDots = new byte[] {0x1b, 0x4a, 0x00 };

	public static byte[] printerInfo = new byte[] { 0x1f, 0x11, 0x04 };
	/**
	 * Sets the character size.
	 */
	public static byte[] characterSize = new byte[] { 0x1d, 0x21, 0x00 };

	public static byte[] rotation = new byte[] { 0x1b, 0x56, 0x00 };

	public static byte[] font = new byte[] { 0x1b, 0x4d, 0x00 };

	public static byte[] doubleStrike = new byte[] { 0x1b, 0x47, 0x00 };

	public static byte[] bold = new byte[] { 0x1b, 0x45, 0x00 };

	public static byte[] underline = new byte[] { 0x1b, 0x2d, 0x00 };

	public static byte[] chineseModeOff = new byte[] { 0x1c, 0x2e };
	public static byte[] chineseModeOn = new byte[] { 0x1c, 0x26 };
	public static byte[] chineseUnderline = new byte[] { 0x1c, 0x2d, 0x00 };

	public static byte[] codePage = new byte[] { 0x1b, 0x74, 0x00 };

	public static byte[] defaultLineSpacing = new byte[] { 0x1b, 0x32 };
	public static byte[] lineSpacing = new byte[] { 0x1b, 0x33, 0x00 };

	public static byte[] justification = new byte[] { 0x1b, 0x61, 0x00 };

	/**
	 * Both trailing bytes are parameter slots: EscPosBuilder.setLeftMargin writes the low byte and
	 * then the high byte.
	 */
	public static byte[] leftMargin = new byte[] { 0x1d, 0x4c, 0x00, 0x00 };
}
