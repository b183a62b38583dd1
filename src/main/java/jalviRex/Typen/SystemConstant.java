/*
 * Defines the integer keys that other code uses to tag workspace, connector, pin, connection,
 * application, sensor and state machine data. They are public static final int constants in one
 * class with no methods or state. Each is a compile-time constant, so the Java compiler copies its
 * value into every class that reads it; after a value changes here, those callers must be
 * recompiled too. The constants can serve as case labels, but labels in one switch must differ,
 * and several groups reuse the same small numbers.
 */
package jalviRex.Typen;

/**
 * No constructor is declared, so Java supplies a public no-argument one; every member is static,
 * so callers read a key as SystemConstant.Name without creating an instance.
 */
public class SystemConstant {

    // WorkspaceModul
    public final static int IdentifierWorkspaceModule = 0x00000ff;

    // Workspace and tool ids
    public final static int IdentifierModuleIds = 0xA01;
    /**
     * The workspace and tool keys run 0xA01 to 0xA0C in steps of one, twelve values, 2561 to 2572
     * in decimal, all above IdentifierWorkspaceModule at 0x0ff, which is 255.
     */
    public final static int IdentifierToolBoxId = 0xA02;
    public final static int IdentifierActiveWorkspaceId = 0xA03;
    public final static int IdentifierActiveToolName = 0xA04;
    public final static int IdentifierWorkspaceIds = 0xA05;
    public final static int IdentifierMenuToolModule = 0xA06;
    public final static int IdentifierMenuToolItemRole = 0xA07;
    public final static int IdentifierMenuToolItemIds = 0xA08;
    public final static int IdentifierWorkspaceSelectedTool = 0xA09;
    public final static int IdentifierPropertyBoxId = 0xA0A;
    public final static int IdentifierRefreshTool = 0xA0B;
    public final static int IdentifierDeleteToolId = 0xA0C;

    /**
     * The four system keys step by 0x10: 0x1011, 0x1021, 0x1031 and 0x1041, that is 4113, 4129,
     * 4145 and 4161 in decimal.
     */
    public final static int IdentifierSystemConnectorAdmin = 0x1011;
    public final static int IdentifierSystemPinAdmin = 0x1021;
    public final static int IdentifierSystemAdmin = 0x1031;
    public final static int IdentifierSystemConnection = 0x1041;

    // Identifier fuer Systemnachrichten
    // Connector
    public final static int IdentifierApplicationSystemConnector = 0x1;
    public final static int IdentifierApplicationPinConnector = 0x2;
    public final static int IdentifierApplicationAppConnector = 0x3;
    public final static int IdentifierApplicationPinAttributeConnector = 0x4;
    public final static int IdentifierApplicationConnectorAttributeConnector = 0x5;
    public final static int IdentifierApplicationConfigConnector = 0x6;
    public final static int IdentifierApplicationCommunicationConnector = 0x7;

    // Keys of a connector pin entry
    public final static int IdentifierConnectorPinIdentifier = 0x1;
    /**
     * The pin entry keys 0x1 to 0x4 are the same numbers as IdentifierApplicationSystemConnector
     * through IdentifierApplicationPinAttributeConnector above, so a bare value does not show
     * which of the two groups it came from.
     */
    public final static int IdentifierConnectorPinModuleName = 0x2;
    public final static int IdentifierConnectorPinModuleObject = 0x3;
    public final static int IdentifierConnectorPinConnectorStatus = 0x4;

    /**
     * Has the value 0x1041, the same as IdentifierSystemConnection; the leading zeros in the
     * literal change nothing, so an int comparison against either constant matches both.
     */
    public final static int IdentifierConnectorIdBase = 0x00001041;

    /**
     * Has the value 0x1031, the same as IdentifierSystemAdmin, so the two cannot both be case
     * labels in one switch and they land on one entry in an int-keyed map.
     */
    public final static int IdentifierConnectorId = 0x00001031;

    /*
    Identifizierer fuer die Byte-Befehle die an die Apps oder die einzelnen Pins gesendet werden
    */
    public final static int IdentifierConnectorCommand = 0x00001020;
    /**
     * The connector keys step by 0x10 from IdentifierConnectorCount to this one: 0x1010, 0x1020,
     * 0x1031, 0x1041, 0x1051, 0x1060, 0x1070 and 0x1080, with the declarations spread over several
     * lines.
     */
    public final static int IdentifierConnectorAppCommand = 0x00001080;
    public final static int IdentifierConnectorAppId = 0x00001051;
    public final static int IdentifierConnectorIndex = 0x00001060;
    public final static int IdentifierConnectorStatus = 0x00001070;

    /**
     * Starts the 0x1b10 to 0x1b90 run of pin keys, which continues further down: 0x1b21 for
     * IdentifierPinId, 0x1b30 for the index, 0x1b40 for the status, 0x1b50 and 0x1b61 for the
     * current pin, 0x1b70 for the type, and 0x1b80 and 0x1b90 for the int limits.
     */
    public final static int IdentifierPinCommand = 0x00001b10;

    /**
     * Count, index and status step by 0x10 (0x1d20, 0x1d30, 0x1d40) above IdentifierPinName at
     * 0x1d02 and IdentifierPinModuleName at 0x1d12, both declared further down.
     */
    public final static int IdentifierApplicationCount = 0x00001d20;
    public final static int IdentifierApplicationIndex = 0x00001d30;
    public final static int IdentifierApplicationStatus = 0x00001d40;
    /**
     * At 0x1010 this is the lowest value in the connector run, 16 below IdentifierConnectorCommand
     * at 0x1020.
     */
    public final static int IdentifierConnectorCount = 0x00001010;
    public final static int IdentifierPinCount = 0x00001a30;

    /**
     * Opens the connection run of thirteen keys, 0x10 apart, from 0xfa10 (64016) to 0xfad0, in
     * this order: count, index, command, app source, connector source, pin source, the three
     * destinations, type, status, list object and receive type pin.
     */
    public final static int IdentifierConnectionCount = 0x0000fa10;

    public final static int IdentifierCurrentIndex = 0x00001a10;
    public final static int IdentifierCurrentId = 0x00001a21;

    /**
     * The current pin keys 0x1b50 and 0x1b61 are 0x11 apart, the same gap as between
     * IdentifierCurrentIndex 0x1a10 and IdentifierCurrentId 0x1a21.
     */
    public final static int IdentifierPinCurrentIndex = 0x00001b50;
    public final static int IdentifierPinCurrentId = 0x00001b61;

    /**
     * Each destination key is 0x30 (48) above its source: app 0xfa41 to 0xfa71, connector 0xfa51
     * to 0xfa81, pin 0xfa61 to 0xfa91.
     */
    public final static int IdentifierAppDestination = 0x0000fa71;

    public final static int IdentifierConnectorDestination = 0x0000fa81;

    public final static int IdentifierPinDestination = 0x0000fa91;

    //stellt ein welche Daten die app an ihren connector schiken soll und dann anliegen
    public final static int IdentifierConnectorSource = 0x0000fa51;

    //connection source : pinIdentifier oder pin object
    public final static int IdentifierPinSource = 0x0000fa61;
    public final static int IdentifierConnectionCommand = 0x0000fa30;
    public final static int IdentifierConnectionStatus = 0x0000fab0;
    public final static int IdentifierConnectionIndex = 0x0000fa20; //wird bei den connections auf den pin destination gesetzt oder direkt mit der index...
    public final static int IdentifierConnectionType = 0x0000faa0; // wird wichtig damit ein verstärker oder filter an der richtigen stelle liegt
    public final static int IdentifierConnectionListObject = 0x0000fac3;
    public final static int IdentifierConnectionReceiveTypePin = 0x0000fad0;

    //---------------------------------------------------------------------------------------------------
    // Applications
    public final static int IdentifierApplicationManufactureCode = 0x10008802;
    /**
     * The application keys are above 0x10000000 (268435456) but below 0x7FFFFFFF,
     * Integer.MAX_VALUE, so each literal fits an int without turning negative.
     */
    public final static int IdentifierApplicationType = 0x10008902;
    public final static int IdentifierApplicationTitle = 0x1002B702;
    public final static int IdentifierApplicationVersion = 0x10008A02;
    public final static int IdentifierApplicationDescription = 0x10008B02;
    public final static int IdentifierApplicationIncludes = 0x1002C001;
    public final static int IdentifierApplicationImage = 0x1002B803;
    public final static int IdentifierApplicationSavePath = 0x1002B902;
    public final static int IdentifierAppId = 0x1002B101;
    /**
     * At 0x10031C01 this key sits far above the other application keys, between the display keys
     * 0x10031B00 and 0x10031D00.
     */
    public final static int IdentifierAutoStartAppId = 0x10031C01;
    public final static int IdentifierCollectionIds = 0x1002C201;
    public final static int IdentifierBackgroundImage = 0x1002C303;

    //---------------------------------------------------------------------------------------------------
    // Connectoren
    public final static int IdentifierAutoConnect = 0x1002B200;
    public final static int IdentifierSourcePinId = 0x1002B001;
    public final static int IdentifierTargetPinId = 0x1002A901;
    public final static int IdentifierConnectorName = 0x10008702;

    //---------------------------------------------------------------------------------------------------
    //additional data sending over another connection or connector RCOpen / BTOpen
    public final static int IdentifierInputType = 0x10008300;
    /**
     * Numerically the order is input type 0x10008300, output type 0x10008400, send 0x10008501,
     * then receive 0x10008601, so send comes before receive even though receive is declared first.
     */
    public final static int IdentifierOutputType = 0x10008400;
    public final static int IdentifierComReceive = 0x10008601;
    public final static int IdentifierComSend = 0x10008501;

    // CMM communication
    public final static int IdentifierCMMComCallerAppId = 0x10008C01;
    /**
     * The ten CMM keys step by 0x100 (256) from 0x10008C01 to 0x10009501 in the order they are
     * declared here.
     */
    public final static int IdentifierCMMComCallerConnectorId = 0x10008D01;
    public final static int IdentifierCMMComNewConnectorId = 0x10008E01;
    public final static int IdentifierCMMComConnectorCommand = 0x10008F01;
    public final static int IdentifierCMMComModuleId = 0x10009001;
    public final static int IdentifierCMMComAddress = 0x10009102;
    public final static int IdentifierCMMComTimeout = 0x10009201;
    public final static int IdentifierCMMComConnected = 0x10009300;
    public final static int IdentifierCMMComOwnerAppId = 0x10009401;
    public final static int IdentifierCMMComOwnerConnectorId = 0x10009501;

    //for external sending to appackage from external controller
    public final static int IdentifierExternComReceive = 0x10009B01;
    /**
     * External receive and send, mirror tool and the two save keys go on in 0x100 steps from
     * 0x10009B01 to 0x10009F01, right after IdentifierWorkspaceElementPosFixed at 0x10009A00.
     */
    public final static int IdentifierExternComSend = 0x10009C01;
    public final static int IdentifierMirrorToolId = 0x10009D01;
    public final static int IdentifierSave = 0x10009E01;
    public final static int IdentifierSaveAppId = 0x10009F01;

    public final static int IdentifierDisplayOrientation = 0x10033701;
    public final static int IdentifierPageFormat = 0x10033801;


    /**
     * Numerically 0xfa41 belongs to the connection run, 0x30 below IdentifierAppDestination at
     * 0xfa71, although it is declared here among the application keys.
     */
    public final static int IdentifierAppSource = 0x0000fa41;

    //---------------------------------------------------------------------------------------------------
    // System messages
    public final static int IdentifierStateMachineXML = 0x10006402; //Zustandmaschinen xml
    /**
     * Apart from IdentifierModuleMethodsReturnValues at 0x10006501, the values from 0x10006402 to
     * 0x10006E00 belong to the state machine keys of this block, 0x100 apart; they are not
     * declared in numeric order, for example RunMethod 0x10006900 is declared after ResetStepIndex
     * 0x10006B00.
     */
    public final static int IdentifiereStateMachineRun = 0x10006600; //startet die xml zustandsmaschine
    public final static int IdentifiereStateMachineResetStepIndex = 0x10006B00;
    public final static int IdentifiereStateMachineNextStepIndex = 0x10006700; //next set in statemachine
    public final static int IdentifiereStateMachineCurrentValue = 0x10006801; //current set in statemachine
    public final static int IdentifiereStateMachineStopAfterNextStep = 0x10006C00; //stoppt nach einem schritt sich selbst
    public final static int IdentifiereStateMachineShowSteps = 0x10006E00; //zeigt die schritte als nummer über den pins
    public final static int IdentifierCounterOverflow = 0x10006F00;
    public final static int IdentifiereDebugMode = 0x10006D00;

    /**
     * 0x10004600 follows the value array keys 0x10004200 to 0x10004500 numerically, not the state
     * machine keys it is declared with.
     */
    public final static int IdentifierMapWriteType = 0x10004600; //Map save mode bitmap or Vector
    public final static int IdentifierStateMachineRunMethod = 0x10006900;//runs a method and get the result - can be combined with returncode
    public final static int IdentifierStateMachineRunMethodReturnValue = 0x10006A01;//result of the state machine
    public final static int IdentifierStateMachineRunMethodInactive = 0x10007A00;// set inactive code after finished/etc

    public final static int IdentifierPinPolylineToolId = 0x10004D01;
    /**
     * Position, size, color and font keys fill 0x10001101 to 0x10001902; window width 0x10001601
     * is 0x100 above window height 0x10001501 although width is declared first.
     */
    public final static int IdentifierPinPositionX = 0x10001101;
    public final static int IdentifierPinPositionY = 0x10001201;
    public final static int IdentifierPinWindowWidth = 0x10001601;
    public final static int IdentifierPinWindowHeight = 0x10001501;
    public final static int IdentifierPinForeground = 0x10001902;
    public final static int IdentifierPinBackground = 0x10001802;
    public final static int IdentifierPinFontFamily = 0x10001302;
    public final static int IdentifierPinFontSize = 0x10001401;
    public final static int IdentifierPinInputStream = 0x10002E01;
    public final static int IdentifierPinOutputStream = 0x10002F01;

    /**
     * The four array keys step by 0x100 from 0x10004200 to 0x10004500 in the order int32, long,
     * float32, float64, the same order as the output keys below and the single value keys 0x1c20
     * to 0x1c51.
     */
    public final static int IdentifierPinValuesInt32 = 0x10004200;
    public final static int IdentifierPinValuesLong = 0x10004300;
    public final static int IdentifierPinValuesFloat32 = 0x10004400;
    public final static int IdentifierPinValuesFloat64 = 0x10004500;

    /**
     * The output keys step by 0x100 with a carry at the end: 0x7F + 1 = 0x80, so float64 gets
     * 0x10008001 after float32 at 0x10007F01.
     */
    public final static int IdentifierPinOutputInt32 = 0x10007D00;
    public final static int IdentifierPinOutputLong = 0x10007E01;
    public final static int IdentifierPinOutputFloat32 = 0x10007F01;
    public final static int IdentifierPinOutputFloat64 = 0x10008001;

    /**
     * The line ends take 0x10004701 to 0x10004A01 in the order X1, X2, Y1, Y2, so both X keys come
     * before both Y keys, and the angle follows at 0x10004B01.
     */
    public final static int IdentifierPinLinePositionX1 = 0x10004701;
    public final static int IdentifierPinLinePositionX2 = 0x10004801;
    public final static int IdentifierPinLinePositionY1 = 0x10004901;
    public final static int IdentifierPinLinePositionY2 = 0x10004A01;
    public final static int IdentifierPinAngle = 0x10004B01;
    /**
     * 0x10001002 is the lowest value in the 0x1000 range, while IdentifierPinHtmlText at
     * 0x10033402 sits far above it, next to the website keys.
     */
    public final static int IdentifierPinText = 0x10001002;
    public final static int IdentifierPinHtmlText = 0x10033402;

    public final static int IdentifierPinMinValue = 0x10001D01;
    public final static int IdentifierPinMaxValue = 0x10001E01;
    public final static int IdentifierPinHeight = 0x10002101;
    public final static int IdentifierPinWidth = 0x10002201;

    /**
     * The percentage keys run X, Y, height, width at 0x10009601 to 0x10009901, 0x100 apart, with
     * height below width as in IdentifierPinHeight and IdentifierPinWidth.
     */
    public final static int IdentifierPinPosXPercentage = 0x10009601;
    public final static int IdentifierPinPosYPercentage = 0x10009701;
    public final static int IdentifierPinHeightPercentage = 0x10009801;
    public final static int IdentifierPinWidthPercentage = 0x10009901;

    public final static int IdentifierPinUnit = 0x10001F02;
    public final static int IdentifierPinDivisionCount = 0x10002000;
    public final static int IdentifierPinThickness = 0x10003601;
    public final static int IdentifierPinSmallChange = 0x10003801;
    public final static int IdentifierPinTickFrequency = 0x10003701;
    public final static int IdentifierPinBlinkFrequency = 0x10003501;
    public final static int IdentifierPinBlinkEnabled = 0x10003400;

    public final static int IdentifierPinCountInputValues = 0x10003300;
    public final static int IdentifierPinCountColumns = 0x10004000;
    public final static int IdentifierPinCountRows = 0x10004100;
    public final static int IdentifierPinFactor = 0x10003F01;
    public final static int IdentifierPinOffset = 0x10003E01;

    /**
     * Progress complete 0x10003B00, checked value 0x10003C00 and unchecked value 0x10003D01 are
     * declared in reverse numeric order.
     */
    public final static int IdentifierPinUncheckedValue = 0x10003D01;
    public final static int IdentifierPinCheckedValue = 0x10003C00;
    public final static int IdentifierPinProgressComplete = 0x10003B00;

    public final static int IdentifierPinIsCheckable = 0x10001C00;
    public final static int IdentifierPinChecked = 0x10001B00;

    /**
     * Communication type 0x10002D00 is separated from search active 0x10003000 and open 0x10003100
     * by the stream keys 0x10002E01 and 0x10002F01.
     */
    public final static int IdentifierPinCommunicationSearchActive = 0x10003000;
    public final static int IdentifierPinCommunicationOpen = 0x10003100;

    public final static int IdentifierPinCommunicationType = 0x10002D00;


    public final static int IdentifierPinEventValue = 0x10002701;
    public final static int IdentifierPinEventFired = 0x10002801;
    public final static int IdentifierSetSelectedToolId = 0x10002601;

    public final static int IdentifierPinOrientation = 0x10002901;
    public final static int IdentifierWindowResizeMode = 0x10001A00;
    public final static int IdentifierWindowTitle = 0x10002502;
    public final static int IdentifierPinWindowShown = 0x10001700;
    public final static int IdentifierWindowPosX = 0x10002301;
    public final static int IdentifierWindowPosY = 0x10002401;
    public final static int IdentifierPinImagePath = 0x10003902;
    public final static int IdentifierShowRaster = 0x10003A00;

    /**
     * Toggle, direction, start and reset take 0x10005500 to 0x10005800 in 0x100 steps, directly
     * after count start and count end at 0x10005301 and 0x10005401.
     */
    public final static int IdentifierPinToggle = 0x10005500;
    public final static int IdentifierPinDirection = 0x10005600;
    public final static int IdentifierStart = 0x10005700;
    public final static int IdentifierReset = 0x10005800;
    public final static int IdentifierSelectAll = 0x10004E00;
    public final static int IdentifierToggle1Ms = 0x10005201; //timer or callbackscount /1000 ms
    public final static int IdentifierTimestamp = 0x10005101;//Anzeige für die unfangszeit in ms

    public final static int IdentifierCountStart = 0x10005301;
    public final static int IdentifierCountEnd = 0x10005401;

    /**
     * The single value keys are 0x10 apart per type: int32 0x1c20 (7200 decimal), int64 0x1c30,
     * float32 0x1c41, float64 0x1c51, string 0x1c62 and object 0x1c73.
     */
    public final static int IdentifierPinValueInt32 = 0x00001c20;
    public final static int IdentifierPinValueInt64 = 0x00001c30;
    public final static int IdentifierPinValueFloat32 = 0x00001c41;
    public final static int IdentifierPinValueFloat64 = 0x00001c51;
    public final static int IdentifierPinValueString = 0x00001c62;
    /**
     * Max is declared before min, but each min is 0x10 below its max: 0x1b80 below 0x1b90 for int,
     * 0x1c01 below 0x1c11 for double.
     */
    public final static int IdentifierPinMaxValueInt = 0x00001b90;
    public final static int IdentifierPinMinValueInt = 0x00001b80;
    public final static int IdentifierPinMaxValueDouble = 0x00001c11;
    public final static int IdentifierPinMinValueDouble = 0x00001c01;
    public final static int IdentifierPinValueObject = 0x00001c73;


    public final static int IdentifierPinId = 0x00001b21;
    public final static int IdentifierPinIndex = 0x00001b30;
    public final static int IdentifierPinStatus = 0x00001b40;
    public final static int IdentifierPinType = 0x00001b70;
    /**
     * This is the only key in this block from the 0x1000 range; the other pin keys here use values
     * from 0x1b21 to 0x1d12.
     */
    public final static int IdentifierPinLogicOperation = 0x10003200;
    public final static int IdentifierPinName = 0x00001d02;
    public final static int IdentifierPinModuleName = 0x00001d12;

    /**
     * IsArray 0x1c80 and the two save type keys 0x1c90 and 0x1ca0 follow IdentifierPinValueObject
     * at 0x1c73 in the same 0x10 steps.
     */
    public final static int IdentifierPinIsArray = 0x00001c80;

    public final static int IdentifierPinSaveFileType = 0x00001c90;
    public final static int IdentifierPinSaveType = 0x00001ca0;

    //Module Connection
    public final static int IdentifierAppVersionsCode = 0x10034D01;
    public final static int IdentifierDataType = 0x10007B00;
    public final static int IdentifierSavePath = 0x10005902;
    /**
     * Max limit 0x10008101 is one 0x100 step below min limit 0x10008201, the reverse of the order
     * they are declared in.
     */
    public final static int IdentifierMinLimitExceeded = 0x10008201;
    public final static int IdentifierMaxLimitExceeded = 0x10008101;

    public final static int IdentifierModuleMethodPin = 0x10006301;
    public final static int IdentifierModuleMethodsStringArray = 0x10006202;
    public final static int IdentifierModuleMethodsReturnValues = 0x10006501;
    public final static int IdentifierModuleError = 0x10007C00;


    /**
     * The sender keys take 0x10020001 to 0x10020301 and the receiver keys 0x10020401 to
     * 0x10020701, 0x100 apart; in both groups the connector key is declared before the sub app key
     * although it is 0x100 higher.
     */
    public final static int IdentifierSenderOwnerId = 0x10020001;
    public final static int IdentifierSenderAppId = 0x10020101;
    public final static int IdentifierSenderConnectorId = 0x10020301;
    public final static int IdentifierSenderSubAppId = 0x10020201;

    public final static int IdentifierReceiverOwnerId = 0x10020401;
    public final static int IdentifierReceiverAppId = 0x10020501;
    public final static int IdentifierReceiverConnectorId = 0x10020701;
    public final static int IdentifierReceiverSubAppId = 0x10020601;
    public final static int IdentifierSendPinType = 0x1002A401;
    public final static int IdentifierStartBlock = 0x1002A201;
    public final static int IdentifierEndBlock = 0x1002A301;
    public final static int IdentifierReadId = 0x1002A501;
    /**
     * The read array keys go id, start index, count at 0x1002A601 to 0x1002A801; the next slot,
     * 0x1002A901, is IdentifierTargetPinId.
     */
    public final static int IdentifierReadArrayId = 0x1002A601;
    public final static int IdentifierReadArrayStartIndex = 0x1002A701;
    public final static int IdentifierReadArrayCount = 0x1002A801;

    public final static int IdentifierLeadingZeros = 0x1002B300;

    public final static int IdentifierIntervall = 0x10004F01;
    public final static int IdentifierIsEnabled = 0x10005000;

    /**
     * The date and time fields take 0x10007101 to 0x10007701 in the order hour, minute, second, ms
     * second, day, month, year, so second 0x10007301 is below ms second 0x10007401 although it is
     * declared after it.
     */
    public final static int IdentifierDateTimeHour = 0x10007101;
    public final static int IdentifierDateTimeMinute = 0x10007201;
    public final static int IdentifierDateTimeMsSecound = 0x10007401;
    public final static int IdentifierDateTimeSecound = 0x10007301;
    public final static int IdentifierDateTimeDay = 0x10007501;
    public final static int IdentifierDateTimeMonth = 0x10007601;
    public final static int IdentifierDateTimeYear = 0x10007701;

    public final static int IdentifierDateString = 0x10007802;
    public final static int IdentifierTimeString = 0x10007902;
    public final static int IdentifierCurrentTimeString = 0x10034103;
    public final static int IdentifierCurrentDateString = 0x10034203;
    public final static int IdentifierUseInStateMachine = 0x10007000;//state machine has to jump forward/etc this dataset to set variables

    /**
     * This constant has no Identifier prefix, so a search for that prefix misses it; its value
     * 0x10005E01 lies between the grid color 0x10005D02 and the position offset 0x10005F01.
     */
    public final static int RefreshInterval = 0x10005E01;


    public final static int IdentifierNodeStyle = 0x10004C00; // Font Style
    public final static int IdentifierBalkStyle = 0x10031800;
    public final static int IdentifierScreenBehaviorDC = 0x10031A00;
    public final static int IdentifierScreenBehaviorAccu = 0x10031900;


    /**
     * The text colors 0x10030502 to 0x10030702 sit between background colors 1 to 3 (0x10030202 to
     * 0x10030402) and 4 to 10, so the ten background colors do not form one run.
     */
    public final static int IdentifierTextColor1 = 0x10030502;
    public final static int IdentifierTextColor2 = 0x10030602;
    public final static int IdentifierTextColor3 = 0x10030702;
    public final static int IdentifierBackgroundColor1 = 0x10030202;
    public final static int IdentifierBackgroundColor2 = 0x10030302;
    public final static int IdentifierBackgroundColor3 = 0x10030402;
    /**
     * Background colors 4 to 10 step by 0x100 from 0x10031F02; 0x1F + 1 carries to 0x20, which
     * gives color 5 the value 0x10032002.
     */
    public final static int IdentifierBackgroundColor4 = 0x10031F02;
    public final static int IdentifierBackgroundColor5 = 0x10032002;
    public final static int IdentifierBackgroundColor6 = 0x10032102;
    public final static int IdentifierBackgroundColor7 = 0x10032202;
    public final static int IdentifierBackgroundColor8 = 0x10032302;
    public final static int IdentifierBackgroundColor9 = 0x10032402;
    public final static int IdentifierBackgroundColor10 = 0x10032502;

    public final static int IdentifierFrameColor = 0x10031602;
    public final static int IdentifierShowValueAsText = 0x10031700;
    public final static int IdentifierTextAlignment = 0x10031D00;
    public final static int IdentifierSmoothValue = 0x10031E01;


    public final static int IdentifierMajorGridColor = 0x10005C02;
    public final static int IdentifierMinorGridColor = 0x10005D02;
    public final static int IdentifierBackgroundColorTop = 0x10005A02;
    public final static int IdentifierBackgroundColorBottom = 0x10005B02;
    public final static int IdentifierPinButtonText0 = 0x10034603;
    public final static int IdentifierPinButtonText1 = 0x10034703;
    public final static int IdentifierPinButtonState = 0x10034800;

    public final static int IdentifierModuleDescription = 0x10006102;
    public final static int IdentifierModuleActionPin = 0x10034B01;

    // User account
    public final static int IdentifierUserAccountEmail = 0x10034903;
    public final static int IdentifierUserAccountPassword = 0x10034A03;
    public final static int IdentifierLoginStatus = 0x10034C01;


    /**
     * Latitude 0x10030001 and longitude 0x10030101 follow available 0x1002F900, while speed and
     * altitude are far higher at 0x10033F01 and 0x10034001.
     */
    public final static int IdentifierGPSLatitude = 0x10030001;
    public final static int IdentifierGPSLongitude = 0x10030101;
    public final static int IdentifierGPSAvailable = 0x1002F900;
    public final static int IdentifierGPSRefreshIntervall = 0x1002F801;
    public final static int IdentifierGPSSpeed = 0x10033F01;
    public final static int IdentifierGPSAltitude = 0x10034001;

    public final static int IdentifierLowRangeColor = 0x1002D002; //bereich - int color - blau
    public final static int IdentifierHighRangeColor = 0x1002D102; //bereich - int color - rot

    /**
     * At 0x10034F01 this is the highest value below the Merker keys, one step above show max value
     * only 0x10034E01 and two above IdentifierAppVersionsCode 0x10034D01.
     */
    public final static int IdentifierResetMaxValue = 0x10034F01;//reset
    public final static int IdentifierShowMaxValueOnly = 0x10034E01;//show text only
    public final static int IdentifierDataBlocksToRefresh = 0x1002B401;
    public final static int IdentifierSyncSerialDataBlocks = 0x1002B501;

    public final static int IdentifierSmartPhoneEnabled = 0x1002C400;
    public final static int IdentifierSerialNumber = 0x1002C501;
    public final static int IdentifierMacAddress = 0x1002B302;
    public final static int IdentifierLastUnitFound = 0x1002B602;

    public final static int IdentifierMainAppId = 0x1002C101;
    public final static int IdentifierDATA01 = 0x10020801;
    public final static int IdentifierDATA02 = 0x10020901;
    public final static int IdentifierDATA03 = 0x1002A001;
    public final static int IdentifierDATA04 = 0x1002A101;
    public final static int IdentifierMajorDivisionsCount = 0x1002C801;
    public final static int IdentifierOptimalRangeStartValue = 0x1002C601;
    public final static int IdentifierOptimalRangeEndValue = 0x1002C701;
    public final static int IdentifierOptimalRangeColor = 0x1002C902;

    public final static int IdentifierPositionOffsetX = 0x10005F01;
    public final static int IdentifierPositionOffsetY = 0x10006001;

    public final static int IdentifierMapValues = 0x10002C01;
    public final static int IdentifierWorkspaceElementPosFixed = 0x10009A00;
    public final static int IdentifierMapSupportPointsX = 0x10002A01;
    public final static int IdentifierMapSupportPointsY = 0x10002B01;


    public final static int IdentifierImageOriginalWidth = 0x10033A01;
    public final static int IdentifierImageOriginalHeight = 0x10033B01;
    public final static int IdentifierImageScaleType = 0x10033900;

    public final static int IdentifierCreatorResWidth = 0x10033501;
    public final static int IdentifierCreatorResHeight = 0x10033601;

    /**
     * The fourteen alert keys form one run from message 0x10030802 to ids 0x10031501, 0x100 apart,
     * with the owner app, connector and pin at 0x10030B01 to 0x10030D01.
     */
    public final static int IdentifierAlertOwnerAppId = 0x10030B01;
    public final static int IdentifierAlertOwnerConnectorId = 0x10030C01;
    public final static int IdentifierAlertOwnerPinId = 0x10030D01;

    public final static int IdentifierAlertType = 0x10030A00;
    public final static int IdentifierAlertMessage = 0x10030802;
    public final static int IdentifierAlertTitle = 0x10030902;
    public final static int IdentifierAlertSoundType = 0x10030F00;
    public final static int IdentifierAlertVibrationEnabled = 0x10031000;
    public final static int IdentifierAlertRangeFrom = 0x10031101;
    public final static int IdentifierAlertRangeTo = 0x10031201;
    public final static int IdentifierAlertHysterisisFrom = 0x10031301;
    public final static int IdentifierAlertHysterisisTo = 0x10031401;
    public final static int IdentifierAlertAutoReset = 0x10030E00;
    public final static int IdentifierAlertIds = 0x10031501;

    public final static int IdentifierSkalarAngleStart = 0x10033001;
    public final static int IdentifierSkalarAngleEnd = 0x10033101;
    public final static int IdentifierWebsiteLink = 0x10033202;
    public final static int IdentifierWebsiteOfflineAvailable = 0x10033300;

    public final static int IdentifierPageRotationDisabled = 0x10034500;

    public final static int IdentifierLoggerTimestamp = 0x10034301;
    public final static int IdentifierLoggerStatus = 0x10034400;

    public final static int IdentifierSensorPressureValue = 0x1002F401;
    public final static int IdentifierSensorPressureAvailable = 0x1002F600;
    public final static int IdentifierSensorPressureUpdateTime = 0x1002F501;
    public final static int IdentifierSensorPressureEnabled = 0x1002F700;

    /**
     * The accelerometer keys run X, Y, Z, square root, update time, available, enabled from
     * 0x1002D201 to 0x1002D800; the update time 0x1002D601 is declared apart from the others but
     * sits between square root and available.
     */
    public final static int IdentifierSensorAccelerometerX = 0x1002D201;
    public final static int IdentifierSensorAccelerometerY = 0x1002D301;
    public final static int IdentifierSensorAccelerometerZ = 0x1002D401;
    public final static int IdentifierSensorAccelerometerSquareRoot = 0x1002D501;
    public final static int IdentifierSensorAccelerometerAvailable = 0x1002D700;
    public final static int IdentifierSensorAccelerometerEnbaled = 0x1002D800;

    public final static int IdentifierSensorAccelerometerUpdateTime = 0x1002D601;

    public final static int IdentifierSensorLightAvailable = 0x1002F200;
    public final static int IdentifierSensorLightUpdateTime = 0x1002F101;
    public final static int IdentifierSensorLightEnabled = 0x1002F300;
    public final static int IdentifierSensorLightLuxValue = 0x1002F001;

    /**
     * The magnetic field X, Y, Z, update time, available and enabled keys take 0x1002E401 to
     * 0x1002E900, directly after the gyroscope block ends at 0x1002E300.
     */
    public final static int IdentifierSensorMagneticFieldX = 0x1002E401;
    public final static int IdentifierSensorMagneticFieldY = 0x1002E501;
    public final static int IdentifierSensorMagneticFieldZ = 0x1002E601;
    public final static int IdentifierSensorMagneticFieldAvailable = 0x1002E800;
    public final static int IdentifierSensorMagneticFieldUpdateTime = 0x1002E701;
    public final static int IdentifierSensorMagneticFieldEnbaled = 0x1002E900;

    /**
     * Between Y and Z the literals jump from 0x1002D901 to 0x1002E001, skipping 0xDA to 0xDF.
     */
    public final static int IdentifierSensorGyroscopeX = 0x1002D801;
    public final static int IdentifierSensorGyroscopeY = 0x1002D901;
    public final static int IdentifierSensorGyroscopeZ = 0x1002E001;

    public final static int IdentifierSensorGyroscopeAvailable = 0x1002E200;
    public final static int IdentifierSensorGyroscopeUpdateTime = 0x1002E101;
    public final static int IdentifierSensorGyroscopeEnbaled = 0x1002E300;

    public final static int IdentifierSensorMagneticDegrees = 0x10033E01;

    public final static int IdentifierPowerConnectionStatus = 0x10031B00; // accu enabled

    public final static int IdentifierSensorPressureHight = 0x10033C01;
    public final static int IdentifierSensorPressureDefaultAtmosphere = 0x10033D01;

    // Merker
    public final static int IdentifierMerker1 = 0x20000761;
    /**
     * The sixteen Merker keys step by 0x10 from 0x20000761 to 0x20000851; for example 0x200007F1
     * plus 0x10 carries to 0x20000801 for Merker11. They are the only values here at or above
     * 0x20000000.
     */
    public final static int IdentifierMerker2 = 0x20000771;
    public final static int IdentifierMerker3 = 0x20000781;
    public final static int IdentifierMerker4 = 0x20000791;
    public final static int IdentifierMerker5 = 0x200007A1;
    public final static int IdentifierMerker6 = 0x200007B1;
    public final static int IdentifierMerker7 = 0x200007C1;
    public final static int IdentifierMerker8 = 0x200007D1;
    public final static int IdentifierMerker9 = 0x200007E1;
    public final static int IdentifierMerker10 = 0x200007F1;
    public final static int IdentifierMerker11 = 0x20000801;
    public final static int IdentifierMerker12 = 0x20000811;
    public final static int IdentifierMerker13 = 0x20000821;
    public final static int IdentifierMerker14 = 0x20000831;
    public final static int IdentifierMerker15 = 0x20000841;
    public final static int IdentifierMerker16 = 0x20000851;

}
