/*
 * Builds logic blocks the way a loaded page does, by writing a module class name into pin 2 of a
 * fresh app. It then drives each block only through the pin protocol from the pseudo module
 * connector and reads the results from the block's pins. The static appId rises with each block,
 * and write and gate always address the newest one. Each block must therefore be fully exercised
 * before the next is made. One test covers the gate's operations; the other covers the
 * multiplexer, demultiplexer, counter and limiter.
 */
package garriTra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import jalviRex.Communication.CommunicationFunctions;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
public class LogicToolsTest {

    /**
     * COUNT sets how many input pins a block has, writing RUN triggers one evaluation, and RETURN
     * repeats the gate's result.
     */
    private static final long COUNT = 0x10003300L, RUN = 0x10006900L, RETURN = 0x10006A01L;
    /**
     * Static and only ever incremented, so the first block gets app 301 and no two blocks share an
     * app.
     */
    private static int appId = 300;

    /** A module made by class name in pin 2, as a loaded page or the module browser makes it. */
    private static Connector block(String toolClass) {
        appId++;
        SystemApplicationManager.CreateNewAppWithConnector(appId, "Logikblock", 4096L);
        write(appId, 2L, toolClass);
        return (Connector) SystemApplicationManager.GetConnectorId(appId, 4096L);
    }

    /** Writes a pin of the block through the pin protocol, as another module does. */
    private static void write(int app, long pin, Object value) {
        CommunicationFunctions.WritePinValue(SystemApplicationManager.PseudoModuleConnector, app, 4096L, pin, value);
    }

    private static int pin(Connector block, long id) {
        return ((Number) block.getPin(id).getValue()).intValue();
    }

    /** Sets the inputs and the operation, runs the gate and gives its output. */
    private static int gate(Connector logic, int operation, int... inputs) {
        // Input i goes to pin 0xFFF0 + i. Inputs and operation are written before RUN, and writing
        // RUN triggers the evaluation.
        for (int i = 0; i < inputs.length; i++)
            write(appId, 0xFFF0L + i, inputs[i]);
        write(appId, 0x10003200L, operation);
        write(appId, RUN, 1);
        // Both output pins must carry the same result.
        assertEquals(pin(logic, 0x10001002L), pin(logic, RETURN));
        return pin(logic, 0x10001002L);
    }

    @Test
    public void aLogicBlockMadeByClassNameGivesEachOperationEveryTimeItIsRun() {
        AppHost host = new AppHost();
        host.launch();
        Connector logic = block("garriTra.LogicTool");
        write(appId, COUNT, 3);
        // Input pins lie at 0xFF00 to 0xFFFF (0xFFF0 >> 8 == 0xFF), so a COUNT of 3 makes exactly
        // three of them.
        assertEquals(3, logic.PinList().stream().filter(p -> p.getIdentifier() >> 8 == 0xFF).count());
        // AND, OR, XOR, NAND, NOR, XNOR over 1, 1, 0
        int[] expected = { 0, 1, 0, 1, 0, 1 };
        for (int operation = 0; operation < expected.length; operation++)
            assertEquals("operation " + operation, expected[operation], gate(logic, operation, 1, 1, 0));
        // XOR works as odd parity here: three ones give 1.
        assertEquals(1, gate(logic, 2, 1, 1, 1));
        assertEquals(0, gate(logic, 1, 0, 0, 0));
        // NOT takes the first input only
        assertEquals(0, gate(logic, 6, 1, 0, 0));
        assertEquals(1, gate(logic, 6, 0, 1, 1));
        host.stop();
    }

    @Test
    public void multiplexerDemultiplexerCounterAndLimiterFollowTheirSelectionRangeAndLimits() {
        AppHost host = new AppHost();
        host.launch();
        Connector mux = block("garriTra.MultiplexerTool");
        write(appId, COUNT, 3);
        write(appId, 0xFFF0L, 10);
        write(appId, 0xFFF1L, 11);
        write(appId, 0xFFF2L, 12);
        // RUN selects the input index: 2 gives the third input, 12, and RUN reads -1 after the
        // run.
        write(appId, RUN, 2);
        assertEquals(12, pin(mux, 0x10001002L));
        assertEquals(-1, pin(mux, RUN));
        // Index 3 is past the three inputs, so the output keeps 12 and RUN keeps 3.
        write(appId, RUN, 3);
        assertEquals(12, pin(mux, 0x10001002L));
        assertEquals(3, pin(mux, RUN));

        Connector demux = block("garriTra.DemultiplexerTool");
        write(appId, COUNT, 3);
        write(appId, 0x10001002L, 42);
        write(appId, RUN, 1);
        // The value goes only to the selected output 1; output 0 stays 0.
        assertEquals(0, pin(demux, 0xFFF0L));
        assertEquals(42, pin(demux, 0xFFF1L));
        assertEquals(0, pin(demux, RETURN));
        assertEquals(-1, pin(demux, RUN));

        // counting 0..2 up: every change of the input is one step, past the end it starts again
        Connector counter = block("garriTra.CounterTool");
        // Sets the end of the count to 2, so the counter runs 0, 1, 2.
        write(appId, 268456961L, 2L);
        int[] values = new int[4];
        for (int i = 0; i < 4; i++) {
            // Writes 1, 0, 1, 0: four changes step to 1, then 2, wrap to 0, then 1.
            write(appId, 268457216L, i % 2 == 0 ? 1 : 0);
            values[i] = pin(counter, 7216L);
        }
        assertEquals("[1, 2, 0, 1]", java.util.Arrays.toString(values));
        assertEquals(0, pin(counter, 268463872L));
        // Two more changes step 1 → 2 → 0. The pin that read 0 above now reads 1, right after this
        // wrap.
        write(appId, 268457216L, 1);
        write(appId, 268457216L, 0);
        assertEquals(0, pin(counter, 7216L));
        assertEquals(1, pin(counter, 268463872L));
        // counting down below the start goes on from the end
        write(appId, 268457472L, 1);
        write(appId, 268457216L, 1);
        assertEquals(2, pin(counter, 7216L));

        Connector limiter = block("garriTra.LimiterTool");
        // Limits are -5 and 5, so input 9 is clamped to 5 and the upper flag reads 1.
        write(appId, 268442881L, -5);
        write(appId, 268443137L, 5);
        write(appId, 7200L, 9);
        assertEquals(5, pin(limiter, 268467456L));
        assertEquals(1, pin(limiter, 268468481L));
        // -8 clamps to -5, which clears the upper flag and sets the lower one; 3 then passes
        // unchanged and clears it.
        write(appId, 7200L, -8);
        assertEquals(-5, pin(limiter, 268467456L));
        assertEquals(0, pin(limiter, 268468481L));
        assertEquals(1, pin(limiter, 268468737L));
        write(appId, 7200L, 3);
        assertEquals(3, pin(limiter, 268467456L));
        assertEquals(0, pin(limiter, 268468737L));
        // a new limit applies to the input at once
        write(appId, 268443137L, 2);
        assertEquals(2, pin(limiter, 268467456L));
        assertEquals(1, pin(limiter, 268468481L));
        host.stop();
    }
}
