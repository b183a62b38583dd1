/*
 * Tests the arithmetic tools by creating one module per case through SystemApplicationManager.
 * Each module gets its tool's class name in pin 2 and Int32 input pins from 0xFF00 upward, and it
 * runs when 1 is written to the run pin through the pseudo-module connector. block, run and pin
 * share the static appId counter. run reads the output pin right after the write, so each
 * calculation is expected to be done when WritePinValue returns.
 */
package welleNix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Typen.PinType;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
public class ArithmeticToolsTest {

    /**
     * The module's output, run, return-code and error-flag pins, as the tests use them.
     */
    private static final long OUTPUT = 0x10001002L, RUN = 0x10006900L, RETURN = 0x10006A01L, ERROR = 0x10007C00L;
    /**
     * Increased before each module, so blocks get fresh ids from 301 upward; the count carries
     * across both tests of the class.
     */
    private static int appId = 300;

    /** A module made by class name in pin 2, with its inputs 0xFF00.. created as a loaded page creates its pins. */
    private static Connector block(String toolClass, int... inputs) {
        appId++;
        SystemApplicationManager.CreateNewAppWithConnector(appId, "Rechenblock", 4096L);
        // The class name goes to pin 2 through the pseudo-module connector, as every value written
        // to the module here does.
        CommunicationFunctions.WritePinValue(SystemApplicationManager.PseudoModuleConnector, appId, 4096L, 2L, toolClass);
        Connector block = (Connector) SystemApplicationManager.GetConnectorId(appId, 4096L);
        for (int i = 0; i < inputs.length; i++)
            CommunicationFunctions.CreatePin(block, appId, 4096L, 0xFF00L + i, PinType.Int32, inputs[i], "Eingang #" + i);
        return block;
    }

    /** Sets the run pin to 1 and gives the output pin. */
    private static int run(Connector block) {
        CommunicationFunctions.WritePinValue(SystemApplicationManager.PseudoModuleConnector, (int) block.getAppIdentifier(), 4096L, RUN, 1);
        // Number covers whichever integer type the pin value holds.
        return ((Number) block.getPin(OUTPUT).getValue()).intValue();
    }

    private static int pin(Connector block, long id) {
        return ((Number) block.getPin(id).getValue()).intValue();
    }

    @Test
    public void anAdderMadeByClassNameSumsItsInputsEveryTimeItIsRun() {
        AppHost host = new AppHost();
        host.launch();
        Connector adder = block("welleNix.AdderTool", 17, 5, -2);
        // 17 + 5 + -2 = 20; after the run, the return pin reads 1 and the run pin is left at -1.
        assertEquals(20, run(adder));
        assertEquals(1, pin(adder, RETURN));
        assertEquals(-1, pin(adder, RUN));
        // Input 1 set to 40 gives 17 + 40 - 2 = 55, so each run recomputes from the current
        // inputs.
        adder.getPin(0xFF01L).setValue(40);
        assertEquals(55, run(adder));
        host.stop();
    }

    @Test
    public void eachBlockFoldsItsInputsInOrderAndFlagsADivisionByZero() {
        AppHost host = new AppHost();
        host.launch();
        // 10 - 3 - 2 = 5 and 2 * 3 * 4 = 24, folded left to right.
        assertEquals(5, run(block("welleNix.SubstractorTool", 10, 3, 2)));
        assertEquals(24, run(block("welleNix.MultiplierTool", 2, 3, 4)));
        // 65536 * 65536 = 2^32, which wraps to 0 in 32-bit int arithmetic.
        assertEquals(0, run(block("welleNix.MultiplierTool", 65536, 65536)));
        // 17 % 5 = 2, then 2 % 3 = 2.
        assertEquals(2, run(block("welleNix.ModuloTool", 17, 5, 3)));
        // -7 % 3 keeps the sign of the dividend and gives -1, as Java's % does.
        assertEquals(-1, run(block("welleNix.ModuloTool", -7, 3)));

        Connector divider = block("welleNix.DividerTool", 100, 5, 2);
        // 100 / 5 / 2 = 10, with the error flag at 0.
        assertEquals(10, run(divider));
        assertEquals(0, pin(divider, ERROR));
        // a zero divisor gives the largest value and the error flag, also when more inputs follow it
        divider.getPin(0xFF02L).setValue(0);
        assertEquals(Integer.MAX_VALUE, run(divider));
        assertEquals(1, pin(divider, ERROR));
        divider.getPin(0xFF01L).setValue(0);
        divider.getPin(0xFF02L).setValue(-4);
        // With inputs 100, 0 and -4, the zero at input 1 flags the error even though a nonzero
        // divisor follows it.
        assertEquals(Integer.MAX_VALUE, run(divider));
        assertEquals(1, pin(divider, ERROR));
        divider.getPin(0xFF01L).setValue(-5);
        // 100 / -5 / -4 = 5, and the flag is back to 0, so it is set again on each run.
        assertEquals(5, run(divider));
        assertEquals(0, pin(divider, ERROR));

        Connector modulo = block("welleNix.ModuloTool", 17, 0, 5);
        // 17 % 0 flags the error the same way, before the 5 is used.
        assertEquals(Integer.MAX_VALUE, run(modulo));
        assertEquals(1, pin(modulo, ERROR));

        // method 0 answers 0 and calculates nothing; without inputs the output stays
        Connector adder = block("welleNix.AdderTool");
        // The output is preset to 7 to show whether a run overwrites it.
        adder.getPin(OUTPUT).setValue(7);
        // appId is this adder's own id, since it is the last block made; writing 0 to the run pin
        // sets the return pin to 0.
        CommunicationFunctions.WritePinValue(SystemApplicationManager.PseudoModuleConnector, appId, 4096L, RUN, 0);
        assertEquals(0, pin(adder, RETURN));
        // With no inputs the run leaves the preset 7 and still sets the return pin to 1.
        assertEquals(7, run(adder));
        assertEquals(1, pin(adder, RETURN));
        host.stop();
    }
}
