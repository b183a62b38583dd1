/*
 * A command code with a count and an integer data list; its text form is the command's name.
 */
package jalviRex.Typen;

import java.util.List;

public class DataRecord
{
    public CommandCode CommandCode;
    public int Count;
    public List<Integer> Data;

    @Override
    public String toString() {
        return CommandCode.toString();
    }
}
