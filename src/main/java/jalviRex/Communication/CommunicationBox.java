/*
 * Pairs an integer id with an integer value, and flattens boxes from an array or a list into one
 * Integer array of alternating id and value entries.
 */
package jalviRex.Communication;

import java.util.ArrayList;
import java.util.List;

public class CommunicationBox {
    public int Id;
    public int Value;

    public CommunicationBox(int id, int value) {
        Id = id;
        Value = value;
    }

    @Override
    public String toString() {
       return Id + "->" + Value;
    }

    /**
     * For boxes (3,7) and (5,9) the result is [3,7,5,9], and an empty input gives an empty array.
     */
    public static Integer[] ToArray(CommunicationBox[] data){
        List<Integer> temp = new ArrayList<>();
        for (CommunicationBox pair : data) {
            temp.add(pair.Id);
            temp.add(pair.Value);
        }
        Integer[] d = new Integer[temp.size()];
        return temp.toArray(d);
    }
    public static Integer[] ToArray(List<CommunicationBox> data){
        // The list is presized to twice the box count, since each box adds exactly two entries.
        List<Integer> temp = new ArrayList<>(data.size() * 2);
        for (CommunicationBox pair : data) {
            temp.add(pair.Id);
            temp.add(pair.Value);
        }
        Integer[] d = new Integer[temp.size()];
        return temp.toArray(d);
    }
}
