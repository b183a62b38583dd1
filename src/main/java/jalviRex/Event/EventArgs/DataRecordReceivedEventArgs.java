/*
 * Carries a received record as an Integer or a Byte array; each constructor fills one field and
 * leaves the other null.
 */
package jalviRex.Event.EventArgs;

public class DataRecordReceivedEventArgs implements EventArgs {
    public Integer[] DataRecordInteger;
    public Byte[] DataRecordByte;

    public DataRecordReceivedEventArgs(Integer[] dataRecordInteger) {
        DataRecordInteger = dataRecordInteger;
    }

    public DataRecordReceivedEventArgs(Byte[] dataRecordByte) {
        DataRecordByte = dataRecordByte;
    }
}
