/*
 * Builds one receipt by concatenating EscPosBuilder's command arrays in the order listed, then
 * writes those bytes unchanged to standard output.
 */
import cn.fenmenia.bluetooth.escpos.command.EscPosBuilder;

/**
 * Builds a receipt from EscPosBuilder's commands and writes its bytes to standard output:
 * java -cp target/classes examples/Receipt.java > receipt.bin
 */
public class Receipt {

    public static void main(String[] args) throws Exception {
        // Every argument here is one the tests accept, for example 16 as printText's third
        // argument and 69 as the barcode type, since each builder returns null on a value it
        // rejects.
        byte[] receipt = EscPosBuilder.concat(EscPosBuilder.initialize(),
                EscPosBuilder.setAlignment(1),
                EscPosBuilder.setEmphasis(1),
                EscPosBuilder.printText("CysaRia OS\n", "ISO-8859-1", 16, 1, 1, 0),
                EscPosBuilder.setEmphasis(0),
                EscPosBuilder.setAlignment(0),
                EscPosBuilder.printText("OS Nº 123\nCliente: Maria Souza\n", "ISO-8859-1", 16, 0, 0, 0),
                EscPosBuilder.printBarcode("123", 69, 2, 60, 0, 2),
                EscPosBuilder.feedPaper(80));
        // The bytes go out unconverted, and flush empties the stream's buffer before main returns.
        System.out.write(receipt);
        System.out.flush();
    }
}
