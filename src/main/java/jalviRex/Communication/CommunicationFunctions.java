package jalviRex.Communication;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jalviRex.BitConverter;
import jalviRex.CallbackWrapper;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.AppCommand;
import jalviRex.Typen.CommandCode;
import jalviRex.Typen.ConnectionAttributeObject;
import jalviRex.Typen.ConnectionCommand;
import jalviRex.Typen.ConnectionType;
import jalviRex.Typen.ConnectorAttributeObject;
import jalviRex.Typen.ConnectorCommand;
import jalviRex.Typen.DataRecord;
import jalviRex.Typen.PinAttributeObject;
import jalviRex.Typen.PinCommand;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

/**
 * Has no fields and every member is static, so the only state shared between calls lives in the
 * connector pins and in SystemApplicationManager.syncObject.
 */
public class CommunicationFunctions {
    /**
     * Returns a new array holding Data followed by four boxes: sender app id, sender connector id,
     * receiver app id and receiver connector id, in that order. Data must not be null, because
     * Arrays.asList throws on a null array; only COM_SET_COMMAND_BLOCK_START turns null into an
     * empty array.
     */
    public static CommunicationBox[] COM_SET_APPLICATION_CONNECTOR_IDS(CommunicationBox[] Data, int SenderAppId, int SenderConnectorId, int ReceiverAppId, int ReceiverConnectorId) {
        List<CommunicationBox> DataList = new ArrayList<CommunicationBox>();
        DataList.add(new CommunicationBox(268566785, SenderAppId));
        DataList.add(new CommunicationBox(268567297, SenderConnectorId));
        DataList.add(new CommunicationBox(268567809, ReceiverAppId));
        DataList.add(new CommunicationBox(268568321, ReceiverConnectorId));

        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and addAll
        // on it would throw UnsupportedOperationException.
        List<CommunicationBox> temp = new ArrayList<CommunicationBox>(Arrays.asList(Data));
        temp.addAll(DataList);

        CommunicationBox[] boxs = new CommunicationBox[temp.size()];
        temp.toArray(boxs);

        return boxs;
    }

    /**
     * Appends one box naming PinId under code 268608769; ReadPinValue wraps it in a block and
     * decodes the reply.
     */
    public static CommunicationBox[] COM_COMMAND_READ(CommunicationBox[] Data, int PinId) {
        List<CommunicationBox> DataList = new ArrayList<CommunicationBox>();
        DataList.add(new CommunicationBox(268608769, PinId));

        List<CommunicationBox> temp = new ArrayList<CommunicationBox>(Arrays.asList(Data));
        temp.addAll(DataList);

        CommunicationBox[] boxs = new CommunicationBox[temp.size()];
        temp.toArray(boxs);

        return boxs;
    }

    /**
     * Appends start index, count and finally the pin id, each under its own code; the values go
     * out as given, so the count -1 that GetAttributesOfPin passes is sent unchanged.
     */
    public static CommunicationBox[] COM_COMMAND_READ_ARRAY(CommunicationBox[] Data, int PinId, int StartIndex, int Count) {
        List<CommunicationBox> DataList = new ArrayList<CommunicationBox>();
        DataList.add(new CommunicationBox(268609281, StartIndex));
        DataList.add(new CommunicationBox(268609537, Count));
        DataList.add(new CommunicationBox(268609025, PinId));

        List<CommunicationBox> temp = new ArrayList<CommunicationBox>(Arrays.asList(Data));
        temp.addAll(DataList);

        CommunicationBox[] boxs = new CommunicationBox[temp.size()];
        temp.toArray(boxs);

        return boxs;
    }


    public static <T> CommunicationBox[] COM_COMMAND_WRITE_ARRAY(CommunicationBox[] Data, int pinid, int StartIndex, int Count, T[] Value) {
        return  COM_COMMAND_WRITE_ARRAY(Data, pinid, StartIndex, Count, Value, false);
    }

    /**
     * Appends a type box (code 268608513 carrying the PinType ordinal) and then the array's words:
     * the very first word is sent under pinid and every later one under 268607745, which is how
     * the reply parsers tell a fresh value from its follow-on words. An array of any other element
     * class appends nothing at all, and if an exception occurs the method returns Data unchanged
     * with none of the new boxes.
     */
    public static <T> CommunicationBox[] COM_COMMAND_WRITE_ARRAY(CommunicationBox[] Data, int pinid, int StartIndex, int Count, T[] Value, boolean withDouble) {
        List<CommunicationBox> DataList = new ArrayList<CommunicationBox>();

        try {
            // The branch is chosen by the runtime class of the array, not by T; an Integer[] sends
            // one word per non-null element.
            if (Value instanceof Integer[]) {
                final Integer[] values = ((Integer[]) Value);
                int valueCount = 0;

                DataList.add(new CommunicationBox(268608513, PinType.Int32.ordinal()));

                for (Integer val : values) {
                    // Null elements are skipped, so the first non-null element takes the pinid
                    // slot: {null, 5, 7} yields (pinid, 5) then (268607745, 7).
                    if (val == null) continue;

                    if (valueCount == 0) {
                        DataList.add(new CommunicationBox(pinid, ((int) val)));
                        valueCount++;
                    } else {
                        DataList.add(new CommunicationBox(268607745, ((int) val)));
                        valueCount++;
                    }
                }
            } else if (Value instanceof Long[]) {
                final Long[] values = ((Long[]) Value);

                int v = 0;
                int counter = 0;
                int testCounter = 0;

                DataList.add(new CommunicationBox(268608513, PinType.Int64.ordinal()));

                // Each non-null long becomes two words, so n longs give 2n words after the type
                // box.
                for (Long val : values) {
                    if (val != null) {
                        byte[] byteArrayF64 = BitConverter.getBytes(val.longValue());

                        // After reversal the last byte from BitConverter.getBytes lands in the
                        // high position of the first word.
                        byteArrayF64 = ReverseArray(byteArrayF64);

                        v = 0;
                        counter = 0;

                        for (byte b : byteArrayF64) {
                            // Java masks int shift distances to their low five bits, so shifts of
                            // 56, 48, 40 and 32 act as 24, 16, 8 and 0 and each group of four
                            // bytes is packed high byte first. Reversed bytes 01 02 03 04 05 06 07
                            // 08 give the words 0x01020304 and 0x05060708.
                            if (counter == 3) {
                                v |= ((b & 0xFF) << 32);
                            } else if (counter == 2) {
                                v |= ((b & 0xFF) << 40);
                            } else if (counter == 1) {
                                v |= ((b & 0xFF) << 48);
                            } else if (counter == 0) {
                                v |= ((b & 0xFF) << 56);
                            }

                            counter++;

                            if (counter > 3) {
                                counter = 0;

                                // testCounter runs across all elements, so only the first word of
                                // the whole array uses pinid; two longs give four words, one under
                                // pinid and three under 268607745.
                                if (testCounter == 0) {
                                    DataList.add(new CommunicationBox(pinid, v));
                                } else {
                                    DataList.add(new CommunicationBox(268607745, v));
                                }
                                v = 0;
                                testCounter++;
                            }
                        }
                    }
                }
            } else if (Value instanceof Float[]) {
                final Float[] values = ((Float[]) Value);

                int v = 0;
                int counter = 0;

                DataList.add(new CommunicationBox(268608513, PinType.Float32.ordinal()));

                for (Float val : values) {
                    if (val != null) {
                        v = 0;
                        counter = 0;

                        // Unlike the long and double branches, the bytes are not reversed and are
                        // packed low byte first: bytes 01 02 03 04 give the word 0x04030201.
                        byte[] byteArrayF32 = BitConverter.getBytes(val.floatValue());

                        for (byte b : byteArrayF32) {
                            if (counter == 0) {
                                v |= (b & 0xFF);
                            } else if (counter == 1) {
                                v |= ((b & 0xFF) << 8);
                            } else if (counter == 2) {
                                v |= ((b & 0xFF) << 16);
                            } else if (counter == 3) {
                                v |= ((b & 0xFF) << 24);
                            }

                            counter++;
                        }

                        // DataList holds only the type box until the first float is added, so size
                        // 1 marks the first word, which goes under pinid.
                        DataList.add(new CommunicationBox(DataList.size() == 1 ? pinid : 268607745, v));
                    }
                }
            } else if (Value instanceof Double[]) {
                final Double[] values = ((Double[]) Value);

                int v = 0;
                int counter = 0;
                int testCounter = 0;

                DataList.add(new CommunicationBox(268608513, PinType.Float64.ordinal()));

                for (Double val : values) {
                    if (val != null) {
                        // Reversed bytes are packed high byte first with plain shifts, two words
                        // per double; counter is not reset per value but returns to 0 after every
                        // eight bytes.
                        byte[] byteArrayF64 = ReverseArray(BitConverter.getBytes(val.doubleValue()));

                        for (byte b : byteArrayF64) {
                            if (counter == 0) {
                                v |= ((b & 0xFF) << 24);
                            } else if (counter == 1) {
                                v |= ((b & 0xFF) << 16);
                            } else if (counter == 2) {
                                v |= ((b & 0xFF) << 8);
                            } else if (counter == 3) {
                                v |= (b & 0xFF);
                            }

                            counter++;

                            if (counter > 3) {
                                counter = 0;

                                if (testCounter == 0) {
                                    DataList.add(new CommunicationBox(pinid, v));
                                } else {
                                    DataList.add(new CommunicationBox(268607745, v));
                                }
                                v = 0;
                                testCounter++;
                            }
                        }
                    }
                }
            } else if (Value instanceof String[]) {
                final String[] values = ((String[]) Value);
                int valueCount = 0;

                int v = 0;
                int counter = 0;

                // The strings are joined into one byte stream with line breaks between them, so
                // ReadPinArray can split the elements again.
                DataList.add(new CommunicationBox(268608513, PinType.String.ordinal()));

                int c = 0;

                for (String val : values) {
                    // all strings but the last are terminated by a line break
                    String s = (c < values.length - 1 ? val + "\n" : val);

                    // Bytes come straight from BitConverter.getBytes(String); no zero byte is
                    // inserted per character, unlike GetBytesOfString used for single string
                    // values.
                    byte[] byteArrayString = BitConverter.getBytes(s);

                    c++;

                    int cc = 0;

                    for (byte b : byteArrayString) {
                        // Assigning instead of OR-ing at counter 0 clears what the previous word
                        // held, so each word starts clean even though the flush branch below
                        // leaves v as it is. Bytes fill from the top: three bytes b0, b1, b2 give
                        // b0<<24 | b1<<16 | b2<<8 with a zero low byte.
                        if (counter == 0) {
                            v = ((b & 0xFF) << 24);
                        } else if (counter == 1) {
                            v |= ((b & 0xFF) << 16);
                        } else if (counter == 2) {
                            v |= ((b & 0xFF) << 8);
                        } else if (counter == 3) {
                            v |= (b & 0xFF);
                        }

                        counter++;
                        cc++;

                        if (counter > 3) {
                            counter = 0;

                            if (valueCount == 0) {
                                DataList.add(new CommunicationBox(pinid, v));
                            } else {
                                DataList.add(new CommunicationBox(268607745, v));
                            }
                            Count++;
                            v = 0;
                            valueCount++;
                        } else if (cc == byteArrayString.length) {
                            if (valueCount == 0) {
                                DataList.add(new CommunicationBox(pinid, v));
                            } else {
                                DataList.add(new CommunicationBox(268607745, v));
                            }
                            valueCount++;
                            Count++;
                            counter = 0;
                        }
                    }
                }
            }

            // The new boxes are joined to Data only here, so an exception anywhere above leaves
            // the caller's array as it was.
            List<CommunicationBox> temp = new ArrayList<CommunicationBox>(Arrays.asList(Data));
            temp.addAll(DataList);

            Data = new CommunicationBox[temp.size()];
            temp.toArray(Data);
        } catch (Exception e) {
            int zero = 0;
            int next = zero + 1;
        }

        return Data;
    }

    /**
     * Appends TargetPinId under 268609793 and then SourcePinId under 268611585; CopyPinValueToPin
     * passes its senderPinId as TargetPinId and its receiverPinId as SourcePinId.
     */
    public static CommunicationBox[] COM_WRITE_VALUE_OF_PIN_TO_PIN(CommunicationBox[] Data, int TargetPinId, int SourcePinId) {
        List<CommunicationBox> DataList = new ArrayList<CommunicationBox>();
        DataList.add(new CommunicationBox(268609793, TargetPinId));
        DataList.add(new CommunicationBox(268611585, SourcePinId));

        List<CommunicationBox> temp = new ArrayList<CommunicationBox>(Arrays.asList(Data));
        temp.addAll(DataList);

        CommunicationBox[] boxs = new CommunicationBox[temp.size()];
        temp.toArray(boxs);

        return boxs;
    }

    /**
     * Closes a message with code 268608257; once a reply parser meets this code, later pin-id
     * words no longer replace the collected bytes.
     */
    public static CommunicationBox[] COM_SET_COMMAND_BLOCK_END(CommunicationBox[] Data) {
        List<CommunicationBox> DataList = new ArrayList<CommunicationBox>();
        DataList.add(new CommunicationBox(268608257, 1));

        List<CommunicationBox> temp = new ArrayList<CommunicationBox>(Arrays.asList(Data));
        temp.addAll(DataList);

        CommunicationBox[] boxs = new CommunicationBox[temp.size()];
        temp.toArray(boxs);

        return boxs;
    }

    /**
     * Opens a message with code 268608001 and is the only builder that accepts null, which is why
     * every message here begins with it on an empty array.
     */
    public static CommunicationBox[] COM_SET_COMMAND_BLOCK_START(CommunicationBox[] Data) {
        if (Data == null) Data = new CommunicationBox[0];

        List<CommunicationBox> DataList = new ArrayList<CommunicationBox>();
        DataList.add(new CommunicationBox(268608001, 1));

        List<CommunicationBox> temp = new ArrayList<CommunicationBox>(Arrays.asList(Data));
        temp.addAll(DataList);

        Data = new CommunicationBox[temp.size()];
        temp.toArray(Data);

        return Data;
    }

    public static CommunicationBox[] COM_COMMAND_WRITE(CommunicationBox[] data, int pinid, Object value) {
        return COM_COMMAND_WRITE(data, pinid, value, false);
    }

    /**
     * Encodes one value for pinid. Arrays of Integer, Long, Float, Double or String go to
     * COM_COMMAND_WRITE_ARRAY with start 0 and count 65535; scalars get a type box plus one word
     * (Integer, Float), two words (Long, Double) or one word per two characters (String). A
     * primitive array such as int[], or any other class, matches no branch and appends nothing, as
     * with CreatePin's placeholder Object. value must not be null, since getClass is called first.
     */
    public static CommunicationBox[] COM_COMMAND_WRITE(CommunicationBox[] data, int pinid, Object value, boolean withDouble) {
        if (value.getClass().isArray()) {
            if (value instanceof Integer[]) {
                    if (withDouble) {
                        return COM_COMMAND_WRITE_ARRAY(data, pinid, 0, 65535, (Integer[]) value, true);
                    } else {
                        return COM_COMMAND_WRITE_ARRAY(data, pinid, 0, 65535, (Integer[]) value);
                    }
            } else if (value instanceof Long[]) {
                return COM_COMMAND_WRITE_ARRAY(data, pinid, 0, 65535, (Long[]) value);
            } else if (value instanceof Float[]) {
                return COM_COMMAND_WRITE_ARRAY(data, pinid, 0, 65535, (Float[]) value);
            } else if (value instanceof Double[]) {
                return COM_COMMAND_WRITE_ARRAY(data, pinid, 0, 65535, (Double[]) value);
            } else if (value instanceof String[]) {
                return COM_COMMAND_WRITE_ARRAY(data, pinid, 0, 65535, (String[]) value);
            }
        }

        // Shared by the Long, Double and String branches; only one branch runs per call, so each
        // starts from zero.
        int counter = 0;
        int v = 0;
        int testCounter = 0;
        List<CommunicationBox> DataList = new ArrayList<CommunicationBox>();

        if (value instanceof Integer) {
                DataList.add(new CommunicationBox(268608513, PinType.Int32.ordinal()));

                // Goes through the decimal text and back, so the word equals the Integer's own
                // value.
                int valueInt32 = Integer.parseInt(value.toString());

                DataList.add(new CommunicationBox(pinid, valueInt32));
        } else if (value instanceof Long) {
                DataList.add(new CommunicationBox(268608513, PinType.Int64.ordinal()));

                // Reversed bytes 01 02 03 04 05 06 07 08 become 0x01020304 under pinid and
                // 0x05060708 under 268607745.
                byte[] byteArrayF64 = ReverseArray(BitConverter.getBytes(Long.parseLong(value.toString())));

                for (byte b : byteArrayF64) {
                    // The same five-bit shift masking as in the array encoder: 56, 48, 40 and 32
                    // act as 24, 16, 8 and 0.
                    if (counter == 3) {
                        v |= ((b & 0xFF) << 32);
                    } else if (counter == 2) {
                        v |= ((b & 0xFF) << 40);
                    } else if (counter == 1) {
                        v |= ((b & 0xFF) << 48);
                    } else if (counter == 0) {
                        v |= ((b & 0xFF) << 56);
                    }

                    counter++;

                    if (counter > 3) {
                        counter = 0;

                        if (testCounter == 0) {
                            DataList.add(new CommunicationBox(pinid, v));
                        } else {
                            DataList.add(new CommunicationBox(268607745, v));
                        }
                        v = 0;
                        testCounter++;
                    }
                }
        } else if (value instanceof Float) {
                DataList.add(new CommunicationBox(268608513, PinType.Float32.ordinal()));

                // The reversed bytes are read back as one int by BitConverter.toInt32; if that
                // throws, the stack trace is printed and v stays 0, so a zero word is still sent
                // under pinid.
                byte[] bs = ReverseArray(BitConverter.getBytes(Float.parseFloat(value.toString())));

                try {
                    v = BitConverter.toInt32(bs, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DataList.add(new CommunicationBox(pinid, v));
        } else if (value instanceof Double) {
                DataList.add(new CommunicationBox(268608513, PinType.Float64.ordinal()));

                // Encoded exactly like a Long: reversed BitConverter bytes, two high-byte-first
                // words, the first under pinid.
                byte[] byteArrayF64 = ReverseArray(BitConverter.getBytes(Double.parseDouble(value.toString())));

                for (byte b : byteArrayF64) {
                    if (counter == 3) {
                        v |= ((b & 0xFF) << 32);
                    } else if (counter == 2) {
                        v |= ((b & 0xFF) << 40);
                    } else if (counter == 1) {
                        v |= ((b & 0xFF) << 48);
                    } else if (counter == 0) {
                        v |= ((b & 0xFF) << 56);
                    }

                    counter++;

                    if (counter > 3) {
                        counter = 0;

                        if (testCounter == 0) {
                            DataList.add(new CommunicationBox(pinid, v));
                        } else {
                            DataList.add(new CommunicationBox(268607745, v));
                        }
                        v = 0;
                        testCounter++;
                    }
                }
        } else if (value instanceof String) {
                DataList.add(new CommunicationBox(268608513, PinType.String.ordinal()));
                int count = 0;

                int counter_2 = 0;

                // GetBytesOfString yields two bytes per character, so each word carries two
                // characters: "AB" gives four bytes and one word, "ABC" six bytes and two words,
                // the second with a zero low half. An empty string adds only the type box.
                byte[] test = GetBytesOfString((String) value.toString());

                for (byte b : test) {
                    if (counter == 3) {
                        v |= ((b & 0xFF) << 32);
                    } else if (counter == 2) {
                        v |= ((b & 0xFF) << 40);
                    } else if (counter == 1) {
                        v |= ((b & 0xFF) << 48);
                    } else if (counter == 0) {
                        v = ((b & 0xFF) << 56);
                    }

                    counter++;
                    counter_2++;

                    if (counter > 3) {
                        counter = 0;

                        if (testCounter == 0) {
                            DataList.add(new CommunicationBox(pinid, v));
                        } else {
                            DataList.add(new CommunicationBox(268607745, v));
                        }
                       count++;
                        v = 0;
                        testCounter++;
                    } else if (counter_2 == test.length) {
                        if (testCounter == 0) {
                            DataList.add(new CommunicationBox(pinid, v));
                        } else {
                            DataList.add(new CommunicationBox(268607745, v));
                        }
                        testCounter++;
                        count++;
                    }
                }
        }

        List<CommunicationBox> temp = new ArrayList<CommunicationBox>(Arrays.asList(data));
        temp.addAll(DataList);

        data = new CommunicationBox[temp.size()];
        temp.toArray(data);

        return data;
    }

    /**
     * Sends one block to connector 2 of reciverAppId that selects connectorId and pinId and then
     * issues PinCommand.Delete, the selection boxes ahead of the command box. It reads no reply,
     * takes no lock and returns 0.
     */
    public static int DeletePin(Connector moduleConnector, int reciverAppId, int connectorId, int pinId) {
        CommunicationBox[] data = new CommunicationBox[0];

        // Commands always go out through pin 268469505; where a method needs a reply it reads pin
        // 268469761.
        final IPin pinSend = moduleConnector.getPin((long) 268469505);
        final IPin pinReceive = moduleConnector.getPin((long) 268469761);

        // The builder calls fix the message order: block start, ids, selection values, command,
        // block end.
        data = COM_SET_COMMAND_BLOCK_START(data);
        data = COM_SET_APPLICATION_CONNECTOR_IDS(data, ((int) moduleConnector.getAppIdentifier()), (int) moduleConnector.getIdentifier(), (int) (reciverAppId), 2);
        data = COM_COMMAND_WRITE(data, 4145, connectorId);
        data = COM_COMMAND_WRITE(data, 6945, pinId);
        data = COM_COMMAND_WRITE(data, 6928, PinCommand.Delete.ordinal());
        data = COM_SET_COMMAND_BLOCK_END(data);

        pinSend.setValue(CommunicationBox.ToArray(data));

        return 0;
    }

    /**
     * Uses SaveFileType.None and PinSaveType.None.
     */
    public static int CreatePin(Connector moduleConnector, int reciverAppId, long connectorId, long pinId, PinType type, Object value, String pinName) {
        return CreatePin(moduleConnector, reciverAppId, connectorId, pinId, type, value, pinName, SaveFileType.None);
    }

    public static int CreatePin(Connector moduleConnector, int reciverAppId, long connectorId, long pinId, PinType type, Object value, String pinName, SaveFileType saveType) {
        return CreatePin(moduleConnector, reciverAppId, connectorId, pinId, type, value, pinName, saveType, PinSaveType.None);
    }

    /**
     * Creates the pin with one block (connector id, type ordinal, pin id, name, save type, then
     * PinCommand.CreateAdd) and writes the initial value in a second step: arrays through
     * WritePinArray over their full length, anything else through WritePinValue. The reply to the
     * create block is read under the lock but its content does not change the result; the method
     * returns 0 or a negative WritePinValue result.
     */
    public static int CreatePin(Connector moduleConnector, int reciverAppId, long connectorId, long pinId, PinType type, Object value, String pinName, SaveFileType saveFileType, PinSaveType saveType) {
        CommunicationBox[] data = new CommunicationBox[0];

        final IPin pinSend = moduleConnector.getPin((long) 268469505);
        final IPin pinReceive = moduleConnector.getPin((long) 268469761);

        data = COM_SET_COMMAND_BLOCK_START(data);
        data = COM_SET_APPLICATION_CONNECTOR_IDS(data, ((int) moduleConnector.getAppIdentifier()), (int) moduleConnector.getIdentifier(), (int) (reciverAppId), 2);
        // Ids are narrowed to int so they travel as single Int32 words rather than the two-word
        // Int64 form a long would get.
        data = COM_COMMAND_WRITE(data, 4145, (int) connectorId);
        data = COM_COMMAND_WRITE(data, 7024, (int) type.ordinal());
        data = COM_COMMAND_WRITE(data, 6945, (int) pinId);
        // The name goes through the String branch of COM_COMMAND_WRITE, two bytes per character.
        data = COM_COMMAND_WRITE(data, 7426, pinName);
        data = COM_COMMAND_WRITE(data, 7328, saveType.ordinal());
        data = COM_COMMAND_WRITE(data, 6928, PinCommand.CreateAdd.ordinal());
        data = COM_SET_COMMAND_BLOCK_END(data);

        synchronized (SystemApplicationManager.syncObject) {
            pinSend.setValue(CommunicationBox.ToArray(data));
            Object test = pinReceive.getValue();

            Integer[] temp;

            // The reply may arrive as Integer[] or int[]; the int[] form is boxed by
            // ConvertIntArray.
            if (test instanceof Integer[]) {
                temp = (Integer[]) pinReceive.getValue();
            } else {
                temp = ConvertIntArray((int[]) pinReceive.getValue());
            }
        }

        int res = 0;

        // A null value becomes a plain Object, which gets past WritePinValue's null check but
        // matches no encoding in COM_COMMAND_WRITE, so the follow-up message carries only the
        // header.
        if (value == null) {
            value = new Object();
        }

        // Array values are written from index 0 over their whole length; scalars take the
        // WritePinValue path below.
        if (value.getClass().isArray()) {
            if (value instanceof Integer[]) {
                value = (Integer[]) value;
                Integer[] arrayInt32 = (Integer[]) value;

                WritePinArray(moduleConnector, reciverAppId, connectorId, (int) pinId, arrayInt32, 0, arrayInt32.length);
            } else if (value instanceof Long[]) {
                value = (Long[]) value;
                Long[] arrayInt64 = (Long[]) value;

                WritePinArray(moduleConnector, reciverAppId, connectorId, (int) pinId, arrayInt64, 0, arrayInt64.length);
            } else if (value instanceof Float[]) {
                value = (Float[]) value;
                Float[] arrayFloat32 = (Float[]) value;

                WritePinArray(moduleConnector, reciverAppId, connectorId, (int) pinId, arrayFloat32, 0, arrayFloat32.length);
            } else if (value instanceof Double[]) {
                value = (Double[]) value;
                Double[] arrayFloat64 = (Double[]) value;

                WritePinArray(moduleConnector, reciverAppId, connectorId, (int) pinId, arrayFloat64, 0, arrayFloat64.length);
            } else if (value instanceof String[]) {
                value = (String[]) value;
                String[] arrayString = (String[]) value;

                WritePinArray(moduleConnector, reciverAppId, connectorId, (int) pinId, arrayString, 0, arrayString.length);
            }
        } else {
            res = WritePinValue(moduleConnector, reciverAppId, connectorId, pinId, value);

            if (res < 0) return res;
        }

        return 0;
    }

    /**
     * Targets connector 1 of appId, selecting connectorId before issuing ConnectorCommand.Delete;
     * no reply is read and 0 is returned.
     */
    public static int DeleteConnector(Connector moduleConnector, int appId, int connectorId) {
        final IPin pinSend = moduleConnector.getPin((long) 268469505);
        final IPin pinReceive = moduleConnector.getPin((long) 268469761);

        CommunicationBox[] data = new CommunicationBox[0];

        data = COM_SET_COMMAND_BLOCK_START(data);
        data = COM_SET_APPLICATION_CONNECTOR_IDS(data, ((int) moduleConnector.getAppIdentifier()), (int) moduleConnector.getIdentifier(), (int) appId, 1);
        data = COM_COMMAND_WRITE(data, 4145, connectorId);
        data = COM_COMMAND_WRITE(data, 4128, (int) ConnectorCommand.Delete.ordinal());
        data = COM_SET_COMMAND_BLOCK_END(data);

        pinSend.setValue(CommunicationBox.ToArray(data));

        return 0;
    }

    /**
     * Asks reciverAppId to create a connector from connectorBaseId and decodes the new id from the
     * reply. Returns {0, id}, where id stays -1 if BitConverter throws while decoding.
     */
    public static Object[] CreateConnector(Connector moduleConnector, int reciverAppId, int connectorBaseId) {
        CommunicationBox[] data = new CommunicationBox[0];

        final IPin pinSend = moduleConnector.getPin((long) 268469505);
        final IPin pinReceive = moduleConnector.getPin((long) 268469761);

        data = COM_SET_COMMAND_BLOCK_START(data);
        data = COM_SET_APPLICATION_CONNECTOR_IDS(data, (int) moduleConnector.getAppIdentifier(), (int) moduleConnector.getIdentifier(), (int) reciverAppId, 1);
        data = COM_COMMAND_WRITE(data, 4161, (int) connectorBaseId);
        data = COM_COMMAND_WRITE(data, 4128, (int) ConnectorCommand.CreateAdd.ordinal());
        // The read of pin 4145 travels in the same block, so one reply carries the value this
        // method decodes.
        data = COM_COMMAND_READ(data, 4145);
        data = COM_SET_COMMAND_BLOCK_END(data);

        Integer[] receiveData;

        synchronized (SystemApplicationManager.syncObject) {
            pinSend.setValue(CommunicationBox.ToArray(data));

            // This method casts the reply straight to Integer[]; an int[] reply is not converted
            // here.
            receiveData = (Integer[]) pinReceive.getValue();
        }

        List<Byte> bytes = new ArrayList<>();

        // Takes the word at index 5 high byte first; when index 6 holds 268607745 the value spans
        // two words and index 7 is appended too. The reply must therefore hold at least six
        // entries, and eight when index 6 has that code.
        bytes.add((byte) (receiveData[5] >> 24));
        bytes.add((byte) (receiveData[5] >> 16));
        bytes.add((byte) (receiveData[5] >> 8));
        bytes.add((byte) (receiveData[5] >> 0));

        if (receiveData[6] == 268607745) {
            bytes.add((byte) (receiveData[7] >> 24));
            bytes.add((byte) (receiveData[7] >> 16));
            bytes.add((byte) (receiveData[7] >> 8));
            bytes.add((byte) (receiveData[7] >> 0));
        }

        Byte[] bytesArray = new Byte[bytes.size()];
        bytes.toArray(bytesArray);

        int newConnectorId = -1;

        try {
            // bytes can only hold four or eight entries; eight are read by toInt64 and narrowed to
            // int, four by toInt32.
            if (bytes.size() == 8) {
                newConnectorId = (int) BitConverter.toInt64(bytesArray, 0);
            } else if (bytes.size() == 4) {
                newConnectorId = BitConverter.toInt32(bytesArray, 0);
            } else {
                newConnectorId = -1;
            }
        } catch (Exception e) {

        }

        return new Object[]{0, newConnectorId};
    }


    /**
     * Writes connectorId to pin 4145, where the other overload writes a base id to pin 4161, then
     * issues ConnectorCommand.CreateAdd; no reply is read and 0 is returned.
     */
    public static int CreateConnector(Connector moduleConnector, int reciverAppId, long connectorId) {
        CommunicationBox[] data = new CommunicationBox[0];

        final IPin pinSend = moduleConnector.getPin((long) 268469505);
        final IPin pinReceive = moduleConnector.getPin((long) 268469761);

        data = COM_SET_COMMAND_BLOCK_START(data);
        data = COM_SET_APPLICATION_CONNECTOR_IDS(data, ((int) moduleConnector.getAppIdentifier()), (int) moduleConnector.getIdentifier(), (int) (reciverAppId), 1);
        data = COM_COMMAND_WRITE(data, 4145, (int) connectorId);
        data = COM_COMMAND_WRITE(data, 4128, (int) ConnectorCommand.CreateAdd.ordinal());
        data = COM_SET_COMMAND_BLOCK_END(data);

        pinSend.setValue(CommunicationBox.ToArray(data));

        return 0;
    }


    /**
     * Unlike the other senders, the header names senderAppId and senderConnectorId as sender
     * instead of moduleConnector's own ids; the pin pair is appended by
     * COM_WRITE_VALUE_OF_PIN_TO_PIN. No reply is read and 0 is returned.
     */
    public static int CopyPinValueToPin(Connector moduleConnector, int receiverAppId, long receiverConnectorId, long receiverPinId, int senderAppId, long senderConnectorId, long senderPinId) {
        CommunicationBox[] data = new CommunicationBox[0];

        final IPin pinSend = moduleConnector.getPin((long) 268469505);
        final IPin pinReceive = moduleConnector.getPin((long) 268469761);

        data = COM_SET_COMMAND_BLOCK_START(data);
        data = COM_SET_APPLICATION_CONNECTOR_IDS(data, senderAppId, (int) senderConnectorId, receiverAppId, (int) receiverConnectorId);
        data = COM_WRITE_VALUE_OF_PIN_TO_PIN(data, (int) senderPinId, (int) receiverPinId);
        data = COM_SET_COMMAND_BLOCK_END(data);

        pinSend.setValue(CommunicationBox.ToArray(data));

        return 0;
    }


    /**
     * Sends one value to receiverPinId in its own block, encoded by the runtime class of value, so
     * an Integer takes one word and a Long two. Returns -1 for a null value and 0 otherwise,
     * including when sending throws; the exception is only logged. The reply is fetched inside the
     * lock but does not affect the result.
     */
    public static <T> int WritePinValue(Connector moduleConnector, int receiverAppId, long receiverConnectorId, long receiverPinId, T value) {
        if (value == null) return -1;

        CommunicationBox[] data = new CommunicationBox[0];

        final IPin pinSend = moduleConnector.getPin((long) 268469505);
        final IPin pinReceive = moduleConnector.getPin((long) 268469761);

        Integer[] receiveData;

        try {
            data = COM_SET_COMMAND_BLOCK_START(data);
            // The sender connector is the literal 2, where ReadPinValue and ReadPinArray use
            // moduleConnector's own id.
            data = COM_SET_APPLICATION_CONNECTOR_IDS(data, (int) moduleConnector.getAppIdentifier(), 2, receiverAppId, (int) receiverConnectorId);
            data = COM_COMMAND_WRITE(data, (int) receiverPinId, value);
            data = COM_SET_COMMAND_BLOCK_END(data);

            // Background tasks write pins too: one command and its reply at a time.
            synchronized (SystemApplicationManager.syncObject) {
                pinSend.setValue(CommunicationBox.ToArray(data));

                Object test = pinReceive.getValue();

                if (test instanceof Integer[]) {
                    receiveData = (Integer[]) pinReceive.getValue();
                } else {
                    receiveData = ConvertIntArray((int[]) pinReceive.getValue());
                }
            }
        } catch (Exception e) {
            Log.d("WritePinValue()", "Fehler beim Schreiben des Pins: " + e.getMessage());
        }

        return 0;
    }


    /**
     * Reads a range of an array pin and returns {1, array}; the element class follows the PinType
     * in the reply: Integer[], Long[], Float[], Double[] or String[], and null for any other type.
     * The reply is walked as code/value pairs into one byte list that is then cut into elements.
     */
    public static <T> Object[] ReadPinArray(Connector moduleConnector, int receiverAppId, int receiverConnectorId, int receiverPinId, int startIndex, int count) {
        Integer[] receiveData;
        T[] values = null;

        final IPin pinSend = moduleConnector.getPin((long) 268469505);
        final IPin pinReceive = moduleConnector.getPin((long) 268469761);

        CommunicationBox[] data = new CommunicationBox[0];

        data = COM_SET_COMMAND_BLOCK_START(data);
        data = COM_SET_APPLICATION_CONNECTOR_IDS(data, (int) moduleConnector.getAppIdentifier(), (int) moduleConnector.getIdentifier(), receiverAppId, receiverConnectorId);
        data = COM_COMMAND_READ_ARRAY(data, receiverPinId, startIndex, count);
        data = COM_SET_COMMAND_BLOCK_END(data);

        synchronized (SystemApplicationManager.syncObject) {
            pinSend.setValue(CommunicationBox.ToArray(data));

            // Cast straight to Integer[]; an int[] reply is not converted here, unlike
            // ReadPinValue.
            receiveData = (Integer[]) pinReceive.getValue();
        }

        List<Byte> byteList = new ArrayList<>();

        Boolean endBlock = false;

        // Stays Int32 unless the reply carries a 268608513 type box.
        PinType type = PinType.Int32;

        // the response is a sequence of (code, value) pairs
        for (int i = 0; i < receiveData.length; i += 2) {
            int pinId = receiveData[i];
            int pinValue = receiveData[i + 1];

            // A pin-id word (the default case) restarts the byte list, so only the last pin-id
            // word before the block end and the 268607745 words after it survive. Codes 268568577,
            // 268568833 and 268607489 append the low one, two and three bytes of their value.
            // Pairs (pin, 0x11223344), (268607745, 0x55667788) give bytes 11 22 33 44 55 66 77 88.
            switch (pinId) {
                case 268608001:
                    endBlock = false;
                    break;

                case 268608257:
                    endBlock = true;
                    break;

                case 268607745:
                    byteList.add((byte) (pinValue >> 24));
                    byteList.add((byte) (pinValue >> 16));
                    byteList.add((byte) (pinValue >> 8));
                    byteList.add((byte) pinValue);
                    break;

                case 268568577:
                    byteList.add((byte) pinValue);
                    break;

                case 268607489:
                    byteList.add((byte) (pinValue >> 16));
                    byteList.add((byte) (pinValue >> 8));
                    byteList.add((byte) pinValue);
                    break;

                case 268568833:
                    byteList.add((byte) (pinValue >> 8));
                    byteList.add((byte) pinValue);
                    break;

                case 268608513:
                    // The ordinal indexes PinType.values(); a value outside the enum throws
                    // ArrayIndexOutOfBoundsException, which this method does not catch.
                    type = PinType.values()[pinValue];
                    break;

                default:
                    // After the block end, words with unknown codes are ignored, so nothing after
                    // the end can replace the collected bytes.
                    if (endBlock) break;

                    byteList.clear();

                    byteList.add((byte) (pinValue >> 24));
                    byteList.add((byte) (pinValue >> 16));
                    byteList.add((byte) (pinValue >> 8));
                    byteList.add((byte) pinValue);
                    break;
            }
        }

        int byteSize;

        // Element width follows the type: four bytes for Int32 and Float32, eight for Int64 and
        // Float64; an element whose read throws becomes zero.
        switch (type) {
            case Int32:
                byteSize = byteList.size() / 4;
                List<Integer> tempInt32 = new ArrayList<>();

                for (int i = 0; i < byteList.size(); i += 4) {
                    int val = 0;

                    try {

                        // A fresh copy of the whole list is made for each element and read at
                        // offset i.
                        Byte[] bytesInt32 = new Byte[byteList.size()];
                        byteList.toArray(bytesInt32);

                        val = BitConverter.toInt32(bytesInt32, i);
                    } catch (Exception e) {
                        Log.d("ReadPinArray()", "Fehler beim Lesen des Arrays");
                    }

                    tempInt32.add(val);
                }
                values = (T[]) tempInt32.toArray(new Integer[tempInt32.size()]);
                break;

            case Int64:
                byteSize = byteList.size() / 8;
                List<Long> tempInt64 = new ArrayList<>();

                for (int i = 0; i < byteList.size(); i += 8) {
                    Long val = 0L;

                    try {
                        Byte[] bytesInt64 = new Byte[byteList.size()];
                        byteList.toArray(bytesInt64);

                        // Reversing the whole list also reverses element order: for elements A and
                        // B the reversed list is rev(B) rev(A), so offset 0 yields B and offset 8
                        // yields A, each from its own reversed bytes, and Collections.reverse
                        // below restores the order to A, B.
                        val = BitConverter.toInt64(ReverseArray(bytesInt64), i);
                    } catch (Exception e) {
                    }

                    tempInt64.add(val);
                }

                Collections.reverse(tempInt64);
                Long[] arrayInt64 = new Long[tempInt64.size()];
                tempInt64.toArray(arrayInt64);

                values = (T[]) arrayInt64;


                values = (T[]) values;
                break;

            case Float32:
                byteSize = byteList.size() / 4;
                List<Float> tempFloat32 = new ArrayList<>();

                for (int i = 0; i < byteList.size(); i += 4) {

                    float val = 0f;

                    try {
                        Byte[] bytesFloat32 = new Byte[byteList.size()];
                        byteList.toArray(bytesFloat32);

                        // Float32 uses the same reverse-then-restore order with four-byte
                        // elements, and Float64 below with eight-byte ones.
                        val = BitConverter.toSingle(ReverseArray(bytesFloat32), i);
                    } catch (Exception e) {
                    }

                    tempFloat32.add(val);
                }

                Collections.reverse(tempFloat32);
                values = (T[]) tempFloat32.toArray(new Float[tempFloat32.size()]);
                break;

            case Float64:
                byteSize = byteList.size() / 8;
                List<Double> tempFloat64 = new ArrayList<>();

                for (int i = 0; i < byteList.size(); i += 8) {
                    double val = 0.0;
                    try {
                        Byte[] bytesFloat64 = new Byte[byteList.size()];
                        byteList.toArray(bytesFloat64);

                        val = BitConverter.toDouble(ReverseArray(bytesFloat64), i);
                    } catch (Exception e) {
                    }

                    tempFloat64.add(val);
                }

                Collections.reverse(tempFloat64);
                values = (T[]) tempFloat64.toArray(new Double[tempFloat64.size()]);
                break;

            case String:
                String valueString = "";

                try {

                    // ISO-8859-1 maps each byte to one char, so the zero padding from the writer's
                    // last partial word becomes NUL characters, which the loop drops.
                    valueString = new String(ConvertByteArray(byteList.toArray(new Byte[byteList.size()])), "ISO-8859-1");
                    String temp = "";

                    // drop null characters
                    for (int i = 0; i < valueString.length(); i++) {
                        char b = valueString.charAt(i);

                        if (b == 0) {
                            continue;
                        }

                        temp += b;
                    }

                    valueString = temp;
                } catch (Exception e) {

                }

                // Line breaks separate the elements as COM_COMMAND_WRITE_ARRAY inserted them;
                // split drops trailing empty strings, so "a\nb\n" gives {"a", "b"}, and text with
                // no break gives a one-element array, {""} when empty.
                if (valueString.contains("\n")) {
                    String[] strArray = valueString.split("\n");
                    values = (T[]) strArray;
                } else {
                    String[] strArray = new String[1];
                    strArray[0] = valueString;
                    values = (T[]) strArray;
                }
                values = (T[]) values;
                break;
        }

        // Status is 1 whenever the method returns; decoding errors only zero single elements or
        // leave the string empty.
        return new Object[]{1, values};
    }


    /**
     * Sends values through COM_COMMAND_WRITE_ARRAY in one block with sender connector 2, as
     * WritePinValue does. It takes no lock, reads no reply and returns 0.
     */
    public static <T> int WritePinArray(Connector moduleConnector, int receiverAppId, long receiverConnectorId, int receiverPinId, T[] values, int startIndex, int count) {
        CommunicationBox[] data = new CommunicationBox[0];

        final IPin pinSend = moduleConnector.getPin((long) 268469505);
        final IPin pinReceive = moduleConnector.getPin((long) 268469761);

        data = COM_SET_COMMAND_BLOCK_START(data);
        data = COM_SET_APPLICATION_CONNECTOR_IDS(data, (int) moduleConnector.getAppIdentifier(), 2, receiverAppId, (int) receiverConnectorId);
        data = COM_COMMAND_WRITE_ARRAY(data, receiverPinId, startIndex, count, values);
        data = COM_SET_COMMAND_BLOCK_END(data);

        pinSend.setValue(CommunicationBox.ToArray(data));

        return 0;
    }


    /**
     * Reads one pin and returns {status, value}: {-1, null} for an empty reply, {-1, Integer -1}
     * if decoding throws outside the inner handlers, otherwise {1, value} with an Integer, Long,
     * Float, Double or String chosen by the reply's PinType, and null for other types. Callers
     * that cast index 1 rely on the pin reporting the matching type.
     */
    public static <T> Object[] ReadPinValue(Connector moduleConnector, int receiverAppId, long receiverConnectorId, int receiverPinId) {
        Integer[] receiveData;

        T value = null;

        final IPin pinSend = moduleConnector.getPin((long) 268469505);
        final IPin pinReceive = moduleConnector.getPin((long) 268469761);

        CommunicationBox[] data = new CommunicationBox[0];

        data = COM_SET_COMMAND_BLOCK_START(data);
        data = COM_SET_APPLICATION_CONNECTOR_IDS(data, (int) moduleConnector.getAppIdentifier(), (int) moduleConnector.getIdentifier(), receiverAppId, (int) receiverConnectorId);
        data = COM_COMMAND_READ(data, receiverPinId);
        data = COM_SET_COMMAND_BLOCK_END(data);

        synchronized (SystemApplicationManager.syncObject) {
            pinSend.setValue(CommunicationBox.ToArray(data));


            // Accepts the reply as Integer[] or as int[], boxing the latter.
            if (pinReceive.getValue() instanceof Integer[]) {
                receiveData = (Integer[]) pinReceive.getValue();

                receiveData = (Integer[]) receiveData;
            } else {
                receiveData = ConvertIntArray((int[]) pinReceive.getValue());
            }
        }

        // An empty reply has no pairs to walk; index 1 is then null, so callers that unbox it
        // throw NullPointerException.
        if (receiveData.length == 0) {
            return new Object[]{-1, value};
        }

        List<Byte> byteList = new ArrayList<>();

        Boolean endBlock = false;

        PinType type = PinType.Int32;

        int valueInt32 = 0;
        long valueInt64 = 0;
        float valueFloat32 = 0;
        double valueFloat64 = 0;

        // the response is a sequence of (code, value) pairs
        for (int i = 0; i < receiveData.length; i += 2) {
            int pinId = receiveData[i];
            int pinValue = receiveData[i + 1];

            // Same collection rules as in ReadPinArray; a single value comes as one pin-id word,
            // e.g. (pin, 0x0000002A) gives bytes 00 00 00 2A.
            switch (pinId) {
                case 268608001:
                    endBlock = false;
                    break;

                case 268608257:
                    endBlock = true;
                    break;

                case 268607745:
                    byteList.add((byte) (pinValue >> 24));
                    byteList.add((byte) (pinValue >> 16));
                    byteList.add((byte) (pinValue >> 8));
                    byteList.add((byte) pinValue);
                    break;

                case 268568577:
                    byteList.add((byte) pinValue);
                    break;

                case 268607489:
                    byteList.add((byte) (pinValue >> 16));
                    byteList.add((byte) (pinValue >> 8));
                    byteList.add((byte) pinValue);
                    break;

                case 268568833:
                    byteList.add((byte) (pinValue >> 8));
                    byteList.add((byte) pinValue);
                    break;

                case 268608513:
                    type = PinType.values()[pinValue];
                    break;

                default:
                    if (endBlock) break;

                    byteList.clear();

                    byteList.add((byte) (pinValue >> 24));
                    byteList.add((byte) (pinValue >> 16));
                    byteList.add((byte) (pinValue >> 8));
                    byteList.add((byte) (pinValue >> 0));
                    break;
            }
        }

        try {
            switch (type) {
                case Int32:
                    try {
                        valueInt32 = BitConverter.toInt32(byteList.toArray(new Byte[byteList.size()]), 0);
                    } catch (Exception e) {
                    }

                    value = (T) ((Integer) valueInt32);
                    break;

                case Int64:
                try {
                    // A 64-bit reply holding one word (four bytes) is read as Int32 and widened
                    // without reversing; eight bytes are reversed and read as Int64, mirroring the
                    // reversal in COM_COMMAND_WRITE's Long encoding.
                    if (byteList.size() == 4) {
                        valueInt64 = BitConverter.toInt32(byteList.toArray(new Byte[byteList.size()]), 0);
                    } else {
                        valueInt64 = BitConverter.toInt64(ReverseArray(byteList.toArray(new Byte[byteList.size()])), 0);
                    }
                } catch (Exception e) {
                }
                    value = (T) ((Long) valueInt64);
                    break;

                case Float32:
                try {
                    // Reversed before reading, mirroring the writer, which reversed the float's
                    // bytes before turning them into a word.
                    valueFloat32 = BitConverter.toSingle(ReverseArray(byteList.toArray(new Byte[byteList.size()])), 0);
                } catch (Exception e) {
                }

                    value = (T) ((Float) valueFloat32);
                    break;

                case Float64:
                try {
                    valueFloat64 = BitConverter.toDouble(ReverseArray(byteList.toArray(new Byte[byteList.size()])), 0);
                } catch (Exception e) {
                }

                    value = (T) ((Double) valueFloat64);
                    break;

                case String:
                    byte[] bytesString;
                    String valueString = null;

                    try {
                        valueString = "";

                        // Single strings written through GetBytesOfString carry a zero byte after
                        // each character, so after decoding and dropping NULs the bytes c0 00 c1
                        // 00 yield the two characters c0 c1.
                        bytesString = ConvertByteArray(byteList.toArray(new Byte[byteList.size()]));
                        valueString = new String(bytesString, "ISO-8859-1");

                        String temp = "";

                        // drop null characters
                        for (int i = 0; i < valueString.length(); i++) {
                            char b = valueString.charAt(i);

                            if (b == 0) continue;

                            temp += b;
                        }

                        valueString = temp;
                        int zero = 0;
                        int next = zero + 1;
                    } catch (Exception e) {

                    }

                    value = (T) valueString;
                    break;
            }
        } catch (Exception e) {
            Log.d("ReadPinValue()", "Fehler beim Lesen des Pins");

            value = (T) ((Integer) (-1));
            return new Object[]{-1, value};
        }

        return new Object[]{1, value};
    }


    /**
     * Reads the application count from pin 7456 of app 1, connector 3, then for each index writes
     * it to pin 7472, issues AppCommand.SearchIndex on pin 4224 and reads the found id from pin
     * 4177. Index, command and read must stay in that order. Each call is its own message and the
     * lock covers only one message and its reply, not the whole sequence. The casts to int need
     * Int32 replies.
     */
    public static int[] GetApplicationIds(Connector moduleConnector) {
        List<Integer> appIds = new ArrayList<>();

        int countApp = (int) ReadPinValue(moduleConnector, 1, 3L, 7456)[1];

        for (int i = 0; i < countApp; i++) {
            WritePinValue(moduleConnector, 1, 3L, 7472L, i);
            WritePinValue(moduleConnector, 1, 3L, 4224L, AppCommand.SearchIndex.ordinal());

            int appid = (int) ReadPinValue(moduleConnector, 1, 3L, 4177)[1];
            appIds.add(appid);
        }

        // Unboxes into int[]; a count of zero gives an empty array.
        return ConvertIntegerArray(appIds.toArray(new Integer[appIds.size()]));
    }

    /**
     * Starts from appId and counts up past every id that ApplicationExists reports, so asking for
     * 5 while 5 and 6 exist writes 7. The id then goes to pin 4177, AppCommand.CreateAdd is issued
     * on pin 4224, and whatever pin 4177 reports afterwards is returned.
     */
    public static int CreateApplication(Connector moduleConnector, int appId) {
        while (ApplicationExists(moduleConnector, appId)) {
            appId++;
        }

        WritePinValue(moduleConnector, 1, 3L, 4177L, appId);
        WritePinValue(moduleConnector, 1, 3L, 4224L, AppCommand.CreateAdd.ordinal());

        Object[] result = ReadPinValue(moduleConnector, 1, 3L, 4177);
        return (int) result[1];
    }


    /**
     * Selects appId on pin 4177, then issues AppCommand.Delete on pin 4224; no result is read and
     * 1 is returned.
     */
    public static int DeleteApplication(Connector moduleConnector, int appId) {
        WritePinValue(moduleConnector, 1, 3L, 4177L, appId);
        WritePinValue(moduleConnector, 1, 3L, 4224L, AppCommand.Delete.ordinal());

        return 1;
    }

    /**
     * Counts connectors through pin 4112 of the app's connector 1, then for each index writes it
     * to pin 4192, issues ConnectorCommand.SearchIndex on pin 4128 and reads the id from pin 4145,
     * in that order.
     */
    public static int[] GetConnectorIds(Connector moduleConnector, long appId) {
        List<Integer> connectorIds = new ArrayList<>();

        int connectorCount = (int) ReadPinValue(moduleConnector, (int) appId, 1L, 4112)[1];

        for (int i = 0; i < connectorCount; i++) {
            WritePinValue(moduleConnector, (int) appId, 1L, 4192L, i);
            WritePinValue(moduleConnector, (int) appId, 1L, 4128L, ConnectorCommand.SearchIndex.ordinal());

            connectorIds.add((int) ReadPinValue(moduleConnector, (int) appId, 1L, 4145)[1]);
        }

        Integer[] temp = new Integer[connectorIds.size()];
        connectorIds.toArray(temp);

        return ConvertIntegerArray(temp);
    }

    /**
     * The id is truncated to 32 bits but kept as a long, so WritePinValue sends it through the
     * Long branch as a two-word Int64. The count comes from connector 1, while the selection and
     * the per-index search use connector 2: the connector is selected once, then each round writes
     * the index to pin 6960, issues PinCommand.SearchIndex on pin 6928 and reads the id from pin
     * 6945.
     */
    public static int[] GetPinIds(Connector moduleConnector, long appId, long connectorId) {
        long connectorIdInt32 = (int) connectorId;
        List<Integer> pinIds = new ArrayList<>();

        int pinCount = CountPinsOfConnector(moduleConnector, appId, connectorIdInt32);

        WritePinValue(moduleConnector, (int) appId, 2L, 4145L, connectorIdInt32);

        for (int i = 0; i < pinCount; i++) {
            WritePinValue(moduleConnector, (int) appId, 2L, 6960L, i);
            WritePinValue(moduleConnector, (int) appId, 2L, 6928L, PinCommand.SearchIndex.ordinal());

            pinIds.add((int) ReadPinValue(moduleConnector, (int) appId, 2L, 6945)[1]);
        }

        Integer[] temp = new Integer[pinIds.size()];
        pinIds.toArray(temp);

        return ConvertIntegerArray(temp);
    }

    /**
     * Selects the connector by id through ConnectorCommand.SearchId on connector 1, then reads
     * pins 2 and 268470018 as strings; both casts need String replies. The id is sent as a long,
     * so as an Int64.
     */
    public static ConnectorAttributeObject GetAttributesOfConnector(Connector moduleConnector, long appId, long connectorId) {
        long connectorIdInt32 = (int) connectorId;

        WritePinValue(moduleConnector, (int) appId, 1L, 4145L, connectorIdInt32);
        WritePinValue(moduleConnector, (int) appId, 1L, 4128L, ConnectorCommand.SearchId.ordinal());

        ConnectorAttributeObject connectorAttributes = new ConnectorAttributeObject();

        String moduleName = (String) ReadPinValue(moduleConnector, (int) appId, 1L, 2)[1];
        String showName = (String) ReadPinValue(moduleConnector, (int) appId, 1L, 268470018)[1];

        connectorAttributes.Identifier = connectorIdInt32;
        connectorAttributes.ModuleName = moduleName;
        connectorAttributes.ShowName = showName;

        return connectorAttributes;
    }

    /**
     * One GetAttributesOfConnector round per id from GetConnectorIds; an application with no
     * connectors gives an empty array.
     */
    public static ConnectorAttributeObject[] GetAttributesOfAllConnectorsInApp(Connector moduleConnector, long appId) {
        List<ConnectorAttributeObject> connectorAttributesList = new ArrayList<>();
        int[] connectorIds = GetConnectorIds(moduleConnector, appId);

        ConnectorAttributeObject connectorAttributes;

        for (int connectorId : connectorIds) {
            connectorAttributes = GetAttributesOfConnector(moduleConnector, appId, connectorId);
            connectorAttributesList.add(connectorAttributes);
        }

        ConnectorAttributeObject[] temp = new ConnectorAttributeObject[connectorAttributesList.size()];
        connectorAttributesList.toArray(temp);

        return temp;
    }

    /**
     * Selects the pin by writing connectorId, then pinId, then PinCommand.SearchId to connector 2,
     * and reads name, type, save kind and array flag from that connector's attribute pins. The
     * value itself is read from the pin (connectorId, pinId), and the limits come from pins
     * 7040/7056 for integer and string types or 7169/7185 for float types. Each cast requires the
     * reply type to match.
     */
    public static PinAttributeObject GetAttributesOfPin(Connector moduleConnector, int appId, int connectorId, int pinId) {
        List<PinAttributeObject> pinAttributesList = new ArrayList<>();
        PinAttributeObject pinAttribute = new PinAttributeObject();

        WritePinValue(moduleConnector, appId, 2L, 4145L, connectorId);
        WritePinValue(moduleConnector, appId, 2L, 6945L, pinId);
        WritePinValue(moduleConnector, appId, 2L, 6928L, PinCommand.SearchId.ordinal());

        String pinName = (String) ReadPinValue(moduleConnector, appId, 2L, 7426)[1];
        int pinType = (int) ReadPinValue(moduleConnector, appId, 2L, 7024)[1];
        int pinSaveTypeInt32 = (int) ReadPinValue(moduleConnector, appId, 2L, 7328)[1];

        pinAttribute.AppId = appId;
        pinAttribute.ConnectorId = connectorId;
        pinAttribute.Id = pinId;
        pinAttribute.Name = pinName;
        // Type and save kind are enum ordinals; an ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException.
        pinAttribute.Type = PinType.values()[pinType];
        pinAttribute.PinSaveKind = PinSaveType.values()[pinSaveTypeInt32];
        // Any nonzero flag sets IsArray, but the value branches below run only for flags 0 and 1,
        // so other flags leave Value and the limits unset.
        int pinIsArray = (int) ReadPinValue(moduleConnector, appId, 2L, 7296)[1];

        if (pinIsArray == 0) {
            pinAttribute.IsArray = false;
        } else {
            pinAttribute.IsArray = true;
        }

        int valueInt32;
        long valueInt64;
        String valueString;
        byte valueByte;
        double valueFloat64;
        float valueFloat32;

        int minValueInt32;
        int maxValueInt32;

        int minValueInt64;
        int maxValueInt64;

        double minValueFloat64;
        double maxValueFloat64;

        int minValueByte;
        int maxValueByte;

        if (pinIsArray == 0) {
            switch (pinAttribute.Type) {
                case Int32:
                case Int16:
                    // Int32 and Int16 share this path; the cast to int requires ReadPinValue to
                    // have decoded an Integer.
                    valueInt32 = (int) ReadPinValue(moduleConnector, appId, connectorId, pinId)[1];
                    minValueInt32 = (int) ReadPinValue(moduleConnector, appId, 2L, 7040)[1];
                    maxValueInt32 = (int) ReadPinValue(moduleConnector, appId, 2L, 7056)[1];

                    pinAttribute.MinValue = minValueInt32;
                    pinAttribute.MaxValue = maxValueInt32;
                    pinAttribute.Value = valueInt32;
                    break;

                case Int64:
                    valueInt64 = (long) ReadPinValue(moduleConnector, appId, connectorId, pinId)[1];
                    // Int64 limits are read and stored as int, so those pins must report Int32.
                    minValueInt64 = (int) ReadPinValue(moduleConnector, appId, 2L, 7040)[1];
                    maxValueInt64 = (int) ReadPinValue(moduleConnector, appId, 2L, 7056)[1];

                    pinAttribute.MinValue = minValueInt64;
                    pinAttribute.MaxValue = maxValueInt64;
                    pinAttribute.Value = valueInt64;
                    break;

                case Float32:
                    // The limits are cast to double, so pins 7169 and 7185 must report Float64
                    // even for a Float32 pin.
                    minValueFloat64 = (double) ReadPinValue(moduleConnector, appId, 2L, 7169)[1];
                    maxValueFloat64 = (double) ReadPinValue(moduleConnector, appId, 2L, 7185)[1];
                    valueFloat32 = (float) ReadPinValue(moduleConnector, appId, connectorId, pinId)[1];

                    pinAttribute.MinValue = minValueFloat64;
                    pinAttribute.MaxValue = maxValueFloat64;
                    pinAttribute.Value = valueFloat32;
                    break;

                case Float64:
                    minValueFloat64 = (double) ReadPinValue(moduleConnector, appId, 2L, 7169)[1];
                    maxValueFloat64 = (double) ReadPinValue(moduleConnector, appId, 2L, 7185)[1];
                    valueFloat64 = (double) ReadPinValue(moduleConnector, appId, connectorId, pinId)[1];

                    pinAttribute.MinValue = minValueFloat64;
                    pinAttribute.MaxValue = maxValueFloat64;
                    pinAttribute.Value = valueFloat64;
                    break;

                case String:
                    minValueInt32 = (int) ReadPinValue(moduleConnector, appId, 2L, 7040)[1];
                    maxValueInt32 = (int) ReadPinValue(moduleConnector, appId, 2L, 7056)[1];
                    valueString = (String) ReadPinValue(moduleConnector, appId, connectorId, pinId)[1];

                    pinAttribute.MinValue = minValueInt32;
                    pinAttribute.MaxValue = maxValueInt32;
                    pinAttribute.Value = valueString;
                    break;

                case Byte:
                    valueByte = Byte.valueOf((byte) 0);
                    valueByte = (byte) ReadPinValue(moduleConnector, appId, connectorId, pinId)[1];
                    minValueByte = (int) ReadPinValue(moduleConnector, appId, 2L, 7040)[1];
                    maxValueByte = (int) ReadPinValue(moduleConnector, appId, 2L, 7056)[1];

                    pinAttribute.MinValue = minValueByte;
                    pinAttribute.MaxValue = maxValueByte;
                    pinAttribute.Value = valueByte;
                    break;

                // Object pins get zero limits and no Value.
                case Object:
                    pinAttribute.MinValue = 0;
                    pinAttribute.MaxValue = 0;
                    break;
            }
        } else if (pinIsArray == 1) {
            switch (pinAttribute.Type) {
                case Int32:
                    Integer[] valueInt32Temp = (Integer[]) ReadPinArray(moduleConnector, appId, connectorId, pinId, 0, -1)[1];
                    Integer[] valueInt32Array = valueInt32Temp;

                    minValueInt32 = (int) ReadPinValue(moduleConnector, appId, 2L, 7040)[1];
                    maxValueInt32 = (int) ReadPinValue(moduleConnector, appId, 2L, 7056)[1];

                    pinAttribute.MinValue = minValueInt32;
                    pinAttribute.MaxValue = maxValueInt32;
                    pinAttribute.Value = valueInt32Array;
                    break;

                case Int64:
                    Long[] valueInt64Temp = (Long[]) ReadPinArray(moduleConnector, appId, connectorId, pinId, 0, -1)[1];
                    Long[] valueInt64Array = valueInt64Temp;

                    minValueInt64 = (int) ReadPinValue(moduleConnector, appId, 2L, 7040)[1];
                    maxValueInt64 = (int) ReadPinValue(moduleConnector, appId, 2L, 7056)[1];

                    pinAttribute.MinValue = minValueInt64;
                    pinAttribute.MaxValue = maxValueInt64;
                    pinAttribute.Value = valueInt64Array;
                    break;

                case Float32:
                    minValueFloat64 = (double) ReadPinValue(moduleConnector, appId, 2L, 7169)[1];
                    maxValueFloat64 = (double) ReadPinValue(moduleConnector, appId, 2L, 7185)[1];

                    Float[] valueFloat32Temp = (Float[]) ReadPinArray(moduleConnector, appId, connectorId, pinId, 0, -1)[1];
                    Float[] valueFloat32Array = valueFloat32Temp;

                    pinAttribute.MinValue = minValueFloat64;
                    pinAttribute.MaxValue = maxValueFloat64;
                    pinAttribute.Value = valueFloat32Array;
                    break;

                case Float64:
                    minValueFloat64 = (double) ReadPinValue(moduleConnector, appId, 2L, 7169)[1];
                    maxValueFloat64 = (double) ReadPinValue(moduleConnector, appId, 2L, 7185)[1];

                    Double[] valueFloat64Temp = (Double[]) ReadPinArray(moduleConnector, appId, connectorId, pinId, 0, -1)[1];
                    Double[] valueFloat64Array = valueFloat64Temp;

                    pinAttribute.MinValue = minValueFloat64;
                    pinAttribute.MaxValue = maxValueFloat64;
                    pinAttribute.Value = valueFloat64Array;
                    break;

                case String:
                    minValueInt32 = (int) ReadPinValue(moduleConnector, appId, 2L, 7040)[1];
                    maxValueInt32 = (int) ReadPinValue(moduleConnector, appId, 2L, 7056)[1];

                    String[] valueStringTemp = (String[]) ReadPinArray(moduleConnector, appId, connectorId, pinId, 0, -1)[1];
                    String[] valueStringArray = valueStringTemp;

                    pinAttribute.MinValue = minValueInt32;
                    pinAttribute.MaxValue = maxValueInt32;
                    pinAttribute.Value = valueStringArray;
                    break;

                case Byte:
                    Integer[] valueByteTemp = (Integer[]) ReadPinArray(moduleConnector, appId, connectorId, pinId, 0, -1)[1];
                    Integer[] valueByteArray = valueByteTemp;

                    minValueByte = (int) ReadPinValue(moduleConnector, appId, 2L, 7040)[1];
                    maxValueByte = (int) ReadPinValue(moduleConnector, appId, 2L, 7056)[1];

                    pinAttribute.MinValue = minValueByte;
                    pinAttribute.MaxValue = maxValueByte;
                    pinAttribute.Value = valueByteArray;
                    break;

                case Int16:
                    Integer[] valueInt16Temp = (Integer[]) ReadPinArray(moduleConnector, appId, connectorId, pinId, 0, -1)[1];
                    Integer[] valueInt16Array = valueInt16Temp;

                    int minValueInt16 = (int) ReadPinValue(moduleConnector, appId, 2L, 7040)[1];
                    int maxValueInt16 = (int) ReadPinValue(moduleConnector, appId, 2L, 7056)[1];

                    pinAttribute.MinValue = minValueInt16;
                    pinAttribute.MaxValue = maxValueInt16;
                    pinAttribute.Value = valueInt16Array;
                    break;

                case Object:
                    pinAttribute.MinValue = 0;
                    pinAttribute.MaxValue = 0;
                    break;
            }
        }

        // Read last, after the value, from pin 7312; the ordinal indexes SaveFileType.values().
        int pinSaveFileType = (int) ReadPinValue(moduleConnector, appId, 2L, 7312)[1];
        pinAttribute.SaveType = SaveFileType.values()[pinSaveFileType];

        return pinAttribute;
    }

    /**
     * Lists the pin ids first, then runs one full GetAttributesOfPin sequence per pin, so the
     * message count grows with the number of pins.
     */
    public static PinAttributeObject[] GetAttributesOfAllPinsInConnector(Connector moduleConnector, int appId, long connectorId) {
        List<PinAttributeObject> pinAttributesList = new ArrayList<>();
        int[] pinIds = GetPinIds(moduleConnector, appId, connectorId);
        long connectorIdInt32 = (int) connectorId;

        PinAttributeObject pinAttributes;

        for (int pinId : pinIds) {
            pinAttributes = GetAttributesOfPin(moduleConnector, appId, (int) connectorIdInt32, pinId);
            pinAttributesList.add(pinAttributes);
        }

        PinAttributeObject[] temp = new PinAttributeObject[pinAttributesList.size()];
        pinAttributesList.toArray(temp);

        return temp;
    }

    /**
     * Selects the connector on connector 1 with ConnectorCommand.SearchId, then reads the pin
     * count from pin 6704; the id is sent as a long, so as an Int64.
     */
    public static int CountPinsOfConnector(Connector moduleConnector, long appId, long connectorId) {
        WritePinValue(moduleConnector, (int) appId, 1L, 4145L, connectorId);
        WritePinValue(moduleConnector, (int) appId, 1L, 4128L, ConnectorCommand.SearchId.ordinal());

        return (int) ReadPinValue(moduleConnector, (int) appId, 1L, 6704)[1];
    }

    /**
     * Selects appId on pin 4177, runs AppCommand.SearchId on pin 4224 and treats a positive value
     * on pin 7488 as found; zero or a negative value means not found.
     */
    public static boolean ApplicationExists(Connector moduleConnector, int appId) {
        WritePinValue(moduleConnector, 1, 3L, 4177L, appId);
        WritePinValue(moduleConnector, 1, 3L, 4224L, AppCommand.SearchId.ordinal());

        int res = (int) ReadPinValue(moduleConnector, 1, 3L, 7488)[1];

        return (res > 0);
    }

    /**
     * The id is truncated to 32 bits and sent as a long, so as an Int64. After
     * ConnectorCommand.SearchId, any value of zero or more on pin 4208 counts as found.
     */
    public static boolean ConnectorExists(Connector moduleConnector, long appId, long connectorId) {
        WritePinValue(moduleConnector, (int) appId, 1L, 4145L, (long) (int) connectorId);
        WritePinValue(moduleConnector, (int) appId, 1L, 4128L, ConnectorCommand.SearchId.ordinal());

        Object[] result = ReadPinValue(moduleConnector, (int) appId, 1L, 4208);

        // The unboxing needs an Integer; an empty reply leaves null here and throws
        // NullPointerException.
        return ((int) result[1] >= 0);
    }

    /**
     * Creates a temporary Object pin 4369 on this connector, hooks a callback that stores the
     * pin's value as IVisualTool, asks for pin 3 of the target connector to be copied into the
     * temporary pin, and deletes the pin again. The result is non-null only if the callback ran
     * before the return.
     */
    public static IVisualTool GetVisualToolOfConnectorModule(Connector moduleConnector, int appId, long connectorId) {
        // A one-element array so the anonymous callback can store its result in a local.
        final IVisualTool[] tool = {null};

        // temporary pin that receives the tool of the target connector
        CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 4369L, PinType.Object, 0, "Temp. Pin");

        // Creation goes through the message pins, so the local check confirms pin 4369 exists
        // before the callback is attached; when it is missing, null is returned and no DeletePin
        // is sent.
        if (moduleConnector.containsPin(4369L)) {
            moduleConnector.getPin(4369L).addCallback(new CallbackWrapper() {
                @Override
                public IPin run(IPin pin) {
                    tool[0] = (IVisualTool) pin.getValue();
                    return pin;
                }
            });
        } else {
            return null;
        }

        // The copy message names the target connector as sender and this connector as receiver,
        // with pin 3 and pin 4369 as the pin pair.
        if (tool[0] == null) {
            CopyPinValueToPin(moduleConnector, (int) moduleConnector.getAppIdentifier(), (int) moduleConnector.getIdentifier(), 4369L, appId, connectorId, 3L);
        }

        // Removes pin 4369 whether or not a tool arrived.
        DeletePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), (int) moduleConnector.getIdentifier(), 4369);

        return tool[0];
    }

    /**
     * Writes the seven connection fields to pins of app 1, connector 7, then
     * ConnectionCommand.Delete to pin 64048 last, as the command acts on the fields already
     * written. Each field is a separate message and 1 is returned unconditionally.
     */
    public static int DeletePinConnection(Connector moduleConnector, int sourceAppId, int sourceConnectorId, int sourcePinId, int destinationAppId, int destinationConnectorId, int destinationPinId, ConnectionType connectionType) {
        WritePinValue(moduleConnector, 1, 7L, 64065L, sourceAppId);
        WritePinValue(moduleConnector, 1, 7L, 64081L, sourceConnectorId);
        WritePinValue(moduleConnector, 1, 7L, 64097L, sourcePinId);
        WritePinValue(moduleConnector, 1, 7L, 64113L, destinationAppId);
        WritePinValue(moduleConnector, 1, 7L, 64129L, destinationConnectorId);
        WritePinValue(moduleConnector, 1, 7L, 64145L, destinationPinId);
        WritePinValue(moduleConnector, 1, 7L, 64160L, connectionType.ordinal());
        WritePinValue(moduleConnector, 1, 7L, 64048L, ConnectionCommand.Delete.ordinal());

        return 1;
    }

    /**
     * Unpacks a ConnectionAttributeObject into the field-by-field overload.
     */
    public static int DeletePinConnection(Connector moduleConnector, ConnectionAttributeObject connection) {
        return DeletePinConnection(moduleConnector, connection.SourceAppId, connection.SourceConnectorId, connection.SourcePinId, connection.DestinationAppId, connection.DestinationConnectorId, connection.DestinationPinId, connection.ConnectionType);
    }

    /**
     * Same field writes as DeletePinConnection, ending with ConnectionCommand.CreateAdd on pin
     * 64048; returns nothing.
     */
    public static void CreatePinConnection(Connector moduleConnector, int sourceAppId, int sourceConnectorId, int sourcePinId, int destinationAppId, int destinationConnectorId, int destinationPinId, ConnectionType connectionType) {
        WritePinValue(moduleConnector, 1, 7L, 64065L, sourceAppId);
        WritePinValue(moduleConnector, 1, 7L, 64081L, sourceConnectorId);
        WritePinValue(moduleConnector, 1, 7L, 64097L, sourcePinId);
        WritePinValue(moduleConnector, 1, 7L, 64113L, destinationAppId);
        WritePinValue(moduleConnector, 1, 7L, 64129L, destinationConnectorId);
        WritePinValue(moduleConnector, 1, 7L, 64145L, destinationPinId);
        WritePinValue(moduleConnector, 1, 7L, 64160L, (int) connectionType.ordinal());
        WritePinValue(moduleConnector, 1, 7L, 64048L, ConnectionCommand.CreateAdd.ordinal());
    }

    /**
     * Reads four bytes high first, each offset by 128 so -128 maps to 0 and 127 to 255: bytes
     * -128,-128,-128,-127 give 1 and four zeros give 0x80808080. The array needs at least four
     * entries.
     */
    public static int toInt(byte[] bytes) {
        int result = 0;

        for (int i = 0; i < 4; i++) {
            result = (result << 8) + 128 + bytes[i];
        }

        return result;
    }

    /**
     * Creates a connector from a base id, then deletes every pin it reports; exceptions from
     * clearing are swallowed and the CreateConnector result is returned as is.
     */
    public static Object[] CreateConnectorEmpty(Connector moduleConnector, int receiverAppId, int connectorBaseId) {
        Object[] result = CreateConnector(moduleConnector, receiverAppId, connectorBaseId);

        // The id is read from index 1 of the CreateConnector result, which holds -1 when decoding
        // failed.
        long connectorId = (int) result[1];

        try {
            ClearConnector(moduleConnector, receiverAppId, connectorId);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Sends no message and returns {0, -1}.
     */
    public static Object[] CreateVisualTool(Connector moduleConnector, int appId, String toolName) {
        int connectorId = -1;
        return new Object[]{0, connectorId};
    }

    /**
     * Reads full attributes for every pin, a whole GetAttributesOfPin sequence each, only to get
     * ids, then sends one DeletePin per pin; always returns 0.
     */
    public static int ClearConnector(Connector moduleConnector, int receiverAppId, long connectorId) {
        PinAttributeObject[] pins = GetAttributesOfAllPinsInConnector(moduleConnector, receiverAppId, connectorId);

        for (PinAttributeObject pin : pins) {
            DeletePin(moduleConnector, receiverAppId, (int) connectorId, pin.Id);
        }

        return 0;
    }

    /**
     * Splits a flat int array into records, each made of a count word, a command code word and
     * data words, where the count covers all of the record's words. The int array must not be
     * null, since ConvertIntArray reads its length.
     */
    public static List<DataRecord> ConvertDataArrayToDataRecordList(int[] d) {
        Integer[] data = ConvertIntArray(d);

        if (data == null) return new ArrayList<DataRecord>();

        List<Integer> temp = Arrays.asList(data);

        List<Integer> dataList = new ArrayList<>();
        dataList.addAll(temp);

        List<DataRecord> dataRecords = new ArrayList<>();

        DataRecord record;

        int dataCount = 0;
        int commandCode = 0;

        List<Integer> commandData = new ArrayList<>();

        int c = 0;

        // each record: count, command code, then command data
        for (int i = 0; i < dataList.size(); i++) {
            // Trace [3, 5, 9, 2, 6]: count 3, code 5, data [9]; index 3 closes the record and is
            // re-read as the next count 2, code 6, which the last-element check closes, giving
            // records (5, [9]) and (6, []) when both codes are valid. A count below 2 never
            // matches the closing branch, so the rest of the input becomes one record's data.
            if (c == 0) {
                dataCount = dataList.get(i);
            } else if (c == 1) {
                commandCode = dataList.get(i);
            } else if (c == dataCount) {
                try {
                    record = new DataRecord();

                    record.CommandCode = CommandCode.values()[commandCode];
                    record.Count = dataCount;
                    record.Data = commandData;

                    dataRecords.add(record);

                    commandData = new ArrayList<>();

                    // Steps back so the word that closed this record is read again as the next
                    // record's count.
                    i--;
                    c = 0;
                } catch (Exception e) {
                    // If the code is outside CommandCode, the exception is swallowed and c stays
                    // at dataCount, so every later word lands in this branch again and no further
                    // records are produced.
                    int zero = 0;
                    int next = zero + 1;
                }

                continue;
            } else {
                commandData.add(dataList.get(i));
            }

            // Closes the final record at the last word; CommandCode.getValue is used here, and the
            // record is kept only when it returns non-null.
            if (i == dataList.size() - 1) {
                record = new DataRecord();

                record.CommandCode = CommandCode.getValue(commandCode);
                record.Count = dataCount;
                record.Data = commandData;

                if (record.CommandCode != null) {
                    dataRecords.add(record);
                }

                commandData = new ArrayList<>();
            }

            c++;
        }

        return dataRecords;
    }

    /**
     * Unboxes each element; a null element throws, the exception is swallowed, and it and all
     * later entries stay 0.
     */
    public static byte[] ConvertByteArray(Byte[] bytes) {
        byte[] new_bytes = new byte[bytes.length];

        try {
            for (int i = 0; i < bytes.length; i++) {
                new_bytes[i] = (byte) bytes[i];
            }
        } catch (Exception e) {
            int zero = 0;
            int next = zero + 1;
        }

        return new_bytes;
    }

    /**
     * Two bytes per character: the first byte BitConverter.getBytes gives for the char, then a
     * zero byte, so "Hi" yields four bytes.
     */
    public static byte[] GetBytesOfString(String str) {
        byte[] bytes = new byte[str.length() * 2];
        char[] test = str.toCharArray();

        int c = 0;

        for (int i = 0; i < test.length; i++) {
            byte[] temp = BitConverter.getBytes(test[i]);

            bytes[c] = temp[0];
            bytes[c + 1] = 0;

            c += 2;
        }

        return bytes;
    }

    /**
     * Boxes each byte into a new array of the same length.
     */
    public static Byte[] ConvertByteArray(byte[] bytes) {
        Byte[] new_bytes = new Byte[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            new_bytes[i] = bytes[i];
        }

        return new_bytes;
    }

    /**
     * Unboxing throws NullPointerException on any null element.
     */
    public static int[] ConvertIntegerArray(Integer[] ints) {
        int[] new_ints = new int[ints.length];

        for (int i = 0; i < ints.length; i++) {
            new_ints[i] = (int) ints[i];
        }

        return new_ints;
    }

    public static Integer[] ConvertIntArray(int[] ints) {
        Integer[] new_ints = new Integer[ints.length];

        for (int i = 0; i < ints.length; i++) {
            new_ints[i] = (int) ints[i];
        }

        return new_ints;
    }

    /**
     * Truncates toward zero: -2.7 gives -2.0 and 2.7 gives 2.0.
     */
    public static double RoundAwayFromZero(double val) {
        if (val < 0.0)
            return Math.ceil(val);

        return Math.floor(val);
    }

    public static long[] ConvertLongArray(Long[] longs) {
        long[] new_longs = new long[longs.length];

        for (int i = 0; i < longs.length; i++) {
            new_longs[i] = (long) longs[i];
        }

        return new_longs;
    }

    public static Long[] ConvertLongArray(long[] longs) {
        Long[] new_longs = new Long[longs.length];

        for (int i = 0; i < longs.length; i++) {
            new_longs[i] = (long) longs[i];
        }

        return new_longs;
    }

    public static float[] ConvertFloatArray(Float[] floats) {
        float[] new_floats = new float[floats.length];

        for (int i = 0; i < floats.length; i++) {
            new_floats[i] = (float) floats[i];
        }

        return new_floats;
    }

    public static Float[] ConvertFloatArray(float[] floats) {
        Float[] new_floats = new Float[floats.length];

        for (int i = 0; i < floats.length; i++) {
            new_floats[i] = (float) floats[i];
        }

        return new_floats;
    }

    public static Double[] ConvertDoubleArray(double[] doubles) {
        Double[] new_doubles = new Double[doubles.length];

        for (int i = 0; i < doubles.length; i++) {
            new_doubles[i] = (double) doubles[i];
        }

        return new_doubles;
    }

    public static double[] ConvertDoubleArray(Double[] doubles) {
        double[] new_doubles = new double[doubles.length];

        for (int i = 0; i < doubles.length; i++) {
            new_doubles[i] = (double) doubles[i];
        }

        return new_doubles;
    }

    /**
     * Returns a new reversed array and leaves the input alone; unboxing in the loop throws on a
     * null element.
     */
    public static Byte[] ReverseArray(Byte[] array) {
        Byte[] temp = new Byte[array.length];
        int i = array.length - 1;

        for (byte b : array) {
            temp[i] = b;
            i--;
        }

        return temp;
    }

    public static Long[] ReverseArray(Long[] array) {
        Long[] temp = new Long[array.length];
        int i = array.length - 1;

        for (long b : array) {
            temp[i] = b;
            i--;
        }

        return temp;
    }

    public static byte[] ReverseArray(byte[] array) {
        byte[] temp = new byte[array.length];
        int i = array.length - 1;

        for (byte b : array) {
            temp[i] = b;
            i--;
        }

        return temp;
    }

    /**
     * The array's runtime class is Object[], so assigning the result to a typed array such as
     * String[] throws ClassCastException at the call site.
     */
    public static <T> T[] ConvertListToArray(List<T> list) {
        T[] arr_temp = (T[]) new Object[list.size()];

        int i = 0;

        for (T val : list) {
            arr_temp[i] = val;
            i++;
        }

        return arr_temp;
    }
}
