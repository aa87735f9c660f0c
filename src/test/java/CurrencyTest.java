/*
 * Starts the MIDlet with a JAD whose Coin property is the euro sign, then checks that the currency
 * and the stake-limit message follow it. Phone.start only acts once per JVM, so this holds only
 * when this class is the first to start the phone in its JVM.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;

public class CurrencyTest {

    @Test
    public void theCoinPropertySetsTheCurrency() throws IOException {
        File jad = File.createTempFile("coin", ".jad");
        jad.deleteOnExit();
        try (OutputStream out = new FileOutputStream(jad)) {
            out.write("MIDlet-1: Greyhounds, , VinnieJones\nCoin: \u20ac\n".getBytes("UTF-8"));
        }
        Phone.start("--propertiesjad", jad.getAbsolutePath());
        assertEquals("\u20ac", VinnieJones.currency);
        // The stake limit's message, built before the MIDlet read the property, follows it.
        GreyhoundCanvas.cash = 20000;
        Phone.newGame();
        // Set again after newGame, since a new game starts with 1000.
        GreyhoundCanvas.cash = 20000;
        Phone.keys("5" + "65" + "888888" + "55");
        for (int i = 0; i < 88; i++)
            Phone.press('6');
        assertEquals("BET LIMIT AT \u20ac9999", GreyhoundCanvas.message);
    }
}
