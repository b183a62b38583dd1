/*
 * Sixteen bit flags, each mapped to a numeric id. Ids start at 0x900 and rise by 2, so Bit5 is
 * 0x90A.
 */
package jalviRex.Typen;

public enum Merker {
    Bit0(0x900),
    Bit1(0x902),
    Bit2(0x904),
    Bit3(0x906),
    Bit4(0x908),
    Bit5(0x90A),
    Bit6(0x90C),
    Bit7(0x90E),
    Bit8(0x910),
    Bit9(0x912),
    Bit10(0x914),
    Bit11(0x916),
    Bit12(0x918),
    Bit13(0x91A),
    Bit14(0x91C),
    Bit15(0x91E);

    private final int id;
    Merker(int id) { this.id = id; }
    public int getValue() { return id; }
}
