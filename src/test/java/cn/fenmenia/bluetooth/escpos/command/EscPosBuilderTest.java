/*
 * Checks the exact bytes each EscPosBuilder method returns, and checks that a rejected argument
 * gives null rather than bytes or an exception. Expected arrays are written as ints and narrowed
 * by bytes(), so values above 127 can be written unsigned.
 */
package cn.fenmenia.bluetooth.escpos.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.Test;

public class EscPosBuilderTest {

    /**
     * The cast keeps the low 8 bits, so 200 is stored as -56 and 0xe1 as -31, which matches the
     * bytes the builder produces.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void text() {
        // The fourth and fifth arguments share one byte with the fourth in the high nibble: 1 and
        // 2 give 0x12, and 3 and 3 give 0x33. The third argument follows 0x1b 0x74 and the sixth
        // follows 0x1b 0x4d. The charset sets both the text's encoding (á is two bytes in UTF-8
        // but 0xe1 in ISO-8859-1) and the byte after 0x1c.
        assertArrayEquals(bytes(0x1d, 0x21, 0x12, 0x1b, 0x74, 0, 0x1c, 0x26, 0x1b, 0x4d, 1, 'O', 'l', 0xc3, 0xa1),
                EscPosBuilder.printText("Olá", "UTF-8", 0, 1, 2, 1));
        assertArrayEquals(bytes(0x1d, 0x21, 0x33, 0x1b, 0x74, 16, 0x1c, 0x2e, 0x1b, 0x4d, 0, 'O', 'l', 0xe1),
                EscPosBuilder.printText("Olá", "ISO-8859-1", 16, 3, 3, 0));
        // Empty text, a third argument of 256 or -1, and an unknown charset name all give null
        // instead of throwing.
        assertNull(EscPosBuilder.printText("", "UTF-8", 0, 0, 0, 0));
        assertNull(EscPosBuilder.printText("a", "UTF-8", 256, 0, 0, 0));
        assertNull(EscPosBuilder.printText("a", "UTF-8", -1, 0, 0, 0));
        assertNull(EscPosBuilder.printText("a", "no-such-charset", 0, 0, 0, 0));
    }

    @Test
    public void layoutAndStyle() {
        assertArrayEquals(bytes(0x1b, 0x61, 2), EscPosBuilder.setAlignment(2));
        assertArrayEquals(bytes(0x1b, 0x61, 48), EscPosBuilder.setAlignment(48));
        assertNull(EscPosBuilder.setAlignment(3));
        assertNull(EscPosBuilder.setAlignment(51));
        // This stays 0 after setAlignment(2) and setAlignment(48), so the builder must not write
        // its argument into the shared PrinterCommands.justification array.
        assertEquals(0, PrinterCommands.justification[2]);
        assertArrayEquals(bytes(0x1b, 0x45, 1, 0x1b, 0x47, 1), EscPosBuilder.setEmphasis(1));
        assertArrayEquals(bytes(0x1b, 0x2d, 2, 0x1c, 0x2d, 2), EscPosBuilder.setUnderline(2));
        assertNull(EscPosBuilder.setUnderline(3));
        assertArrayEquals(bytes(0x1b, 0x56, 1), EscPosBuilder.setRotation(1));
        assertNull(EscPosBuilder.setRotation(2));
        assertArrayEquals(bytes(0x1b, 0x33, 30), EscPosBuilder.setLineSpacing(30));
        assertNull(EscPosBuilder.setLineSpacing(256));
        assertArrayEquals(bytes(0x1b, 0x32), EscPosBuilder.resetLineSpacing());
        // 200 is split into two bytes, low byte first: 200, 0.
        assertArrayEquals(bytes(0x1d, 0x4c, 200, 0), EscPosBuilder.setLeftMargin(200));
        assertNull(EscPosBuilder.setLeftMargin(-1));
        assertArrayEquals(bytes(0x1b, 0x4a, 255), EscPosBuilder.feedPaper(255));
        assertNull(EscPosBuilder.feedPaper(256));
    }

    @Test
    public void printerControl() {
        assertArrayEquals(bytes(0x1b, 0x40), EscPosBuilder.initialize());
        assertArrayEquals(bytes(0x1f, 0x11, 0x04), EscPosBuilder.requestStatus());
    }

    @Test
    public void barcode() {
        assertArrayEquals(bytes(0x1d, 0x77, 3, 0x1d, 0x68, 80, 0x1d, 0x66, 1, 0x1d, 0x48, 2, 0x1d, 0x6b, 73, 3, '1', '2', '3'),
                EscPosBuilder.printBarcode("123", 73, 3, 80, 3, 6));
        byte[] gbk = "编号".getBytes(Charset.forName("GBK"));
        byte[] chinese = EscPosBuilder.printBarcode("编号", 65, 2, 1, 0, 0);
        // The data is encoded as GBK. Its byte length sits at index 15, right after fifteen bytes
        // of fixed settings, just as the length 3 does in the case above.
        assertEquals(gbk.length, chinese[15]);
        assertArrayEquals(gbk, Arrays.copyOfRange(chinese, 16, chinese.length));
        // Each rejected value lies next to one that passes elsewhere: types 64 and 74 against 65
        // and 73, a third argument of 1 and 7 against 2 and 3, a fourth argument of 0 and 256
        // against 1 and 80, and empty data.
        assertNull(EscPosBuilder.printBarcode("123", 64, 3, 80, 0, 0));
        assertNull(EscPosBuilder.printBarcode("123", 74, 3, 80, 0, 0));
        assertNull(EscPosBuilder.printBarcode("123", 73, 1, 80, 0, 0));
        assertNull(EscPosBuilder.printBarcode("123", 73, 7, 80, 0, 0));
        assertNull(EscPosBuilder.printBarcode("123", 73, 3, 0, 0, 0));
        assertNull(EscPosBuilder.printBarcode("123", 73, 3, 256, 0, 0));
        assertNull(EscPosBuilder.printBarcode("", 73, 3, 80, 0, 0));
    }

    @Test
    public void concat() {
        // Order is kept and an empty array adds nothing.
        assertArrayEquals(bytes(1, 2, 3, 4, 5), EscPosBuilder.concat(bytes(1, 2), bytes(3), bytes(), bytes(4, 5)));
    }
}
