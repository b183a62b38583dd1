/*
 * Implements a visual tool that multiplies the values of its input pins and publishes the product
 * on an output pin. setModuleConnector stores the connector and immediately creates the tool's
 * pins, attaching three callbacks. Writing 1 to the run-method pin calls CalcOperation, which
 * takes the input pins chosen by GetInputPinList in array order, seeds the product with the first
 * value and multiplies in each later value, rewriting the output pin after every step. Every pin
 * access goes through the shared connector field, so it must be set before any callback fires.
 * Many interface members are empty or return fixed values.
 */
package welleNix;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinAttributeObject;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.Typen.Connector;

public class MultiplierTool implements  IVisualTool {

    private Context mContext;
    @Override
    public void setContext(Context c) {
        this.mContext = c;
    }

    @Override
    public Context getContext() {
        return this.mContext;
    }

        /**
         * Set only through setModuleConnector; each use casts it to selroVia's Connector, so a
         * connector of another IConnector type makes those casts throw ClassCastException.
         */
        IConnector ModuleConnector = null ;
        String ToolPath = "" ;
        String ShowName = "";
        boolean ShowInToolBox = true;
        boolean IsSelected = false ;
        public EventHandler GotFocus = null;
        public EventHandler LostFocus = null;

        /**
         * Private and never reassigned in this class, so CalcOperation goes through the Int32
         * branch.
         */
        private PinType pinType = PinType.Int32;

        private CallbackWrapper pinCountInputValues_PropertyChanged;
        private CallbackWrapper pinDataType_PropertyChanged;
        private CallbackWrapper pinRunMethod_PropertyChanged;


        /**
         * Builds the callback wrappers that forward to the private handlers; they are stored in
         * fields so InitModulePins can attach these same instances.
         */
        public MultiplierTool (){
            this.ShowName = "Multiplizierer";
            ToolPath  = "welleNix.MultiplierTool";

            pinCountInputValues_PropertyChanged = new CallbackWrapper() {
                @Override
                public IPin run(IPin pin) {
                    return MultiplierTool.this.pinCountInputValues_PropertyChanged(pin);
                }
            };
            pinDataType_PropertyChanged = new CallbackWrapper() {
                @Override
                public IPin run(IPin pin) {
                    return MultiplierTool.this.pinDataType_PropertyChanged(pin);
                }
            };
            pinRunMethod_PropertyChanged = new CallbackWrapper() {
                @Override
                public IPin run(IPin pin) {
                    return MultiplierTool.this.pinRunMethod_PropertyChanged(pin);
                }
            };
        }


            /**
             * Dispatches on the run pin: 0 writes 0 to the return-value pin, 1 runs CalcOperation
             * and stores its code, and any other value is ignored. When the pin read as
             * AriMethodIsActive holds 1, nothing runs and the run pin keeps its value.
             */
            private IPin pinRunMethod_PropertyChanged(IPin pinRunMethod){

                int ActualMethod =  -1 ;
                int ActualIsDeactivated = 0 ;
                Connector Con = (Connector)this.ModuleConnector;
                IPin ReturnValuePin = Con.getPin( 0x10006A01); //Rückgabewert der ausgeführten Methode
                Con.getPin(0x10001002);
                IPin AriMethodIsActive = Con.getPin(0x10007A00);

                // A non-Number value on either pin throws inside the try; the defaults of -1 and 0
                // then make the switch fall to default.
                try {
                    ActualMethod = ( ( Number ) pinRunMethod.getValue() ).intValue() ;
                    ActualIsDeactivated = ( ( Number ) AriMethodIsActive.getValue() ).intValue();

                } catch (Exception e) {

                }

                if( ActualIsDeactivated != 1){
                    switch( ActualMethod ){
                        case 0:// DoOnInit
                            ReturnValuePin.setValue( 0 ); //ReturnCode Method success
                            break;
                        case 1:
                            // CalcOperation returns 1 on every path, so the return-value pin reads
                            // 1 after any calculation.
                            ReturnValuePin.setValue((int)this.CalcOperation());
                            break;

                        default:
                            break;
                    }
                    pinRunMethod.setValue(-1); //Diesen Pin auf -1 setzen, damit die Pin Änderung nur einmal ausgeführt wird
                }// if ( ActualIsDeactivated != 1)

                return pinRunMethod;

            }


            /**
             * With no input pins the loop never runs and the output pin keeps its previous value.
             * With one input the output equals that input, and a zero input makes every later
             * product zero. No error pin is written here.
             */
            private long CalcOperation() {

                Byte val_byte = 0;
                short val_short = 0;
                int val_int = 0;
                long val_long = 0;
                float val_float = 0;
                double val_double = 0;

                Connector Con = (Connector) this.ModuleConnector;
                // Output pin ("Ausgangswert") that receives each intermediate product and, after
                // the last pin, the final one.
                IPin ReturnValue = Con.getPin(0x10001002);
                Con.getPin(0x10007C00);

                // Position within the input list; 0 marks the seed value, which replaces the
                // accumulator instead of being multiplied into it.
                int c = 0;
                for ( PinAttributeObject InputPin :this.GetInputPinList() ) {

                    switch ( this.pinType ){
                        case Byte:{
                            Byte CurrentValue_byte = 0;
                            try {
                                CurrentValue_byte = ((Number) InputPin.Value).byteValue();
                            } catch (Exception e) {

                            }

                            if (c == 0)
                                val_byte = CurrentValue_byte; //init value
                            else
                               val_short = (short) (CurrentValue_byte * val_short );

                            ReturnValue.setValue( (byte) ( val_byte) );

                        }break;

                        // The shorts are multiplied in int and narrowed by the cast, so overflow
                        // wraps silently: 300 * 300 = 90000, and 90000 - 65536 gives 24464.
                        case Int16:{
                            short CurrentValue_short = 0;
                            try {
                                CurrentValue_short = ((Number) InputPin.Value).shortValue();
                            } catch (Exception e) {

                            }

                            if( c == 0 )
                                val_short = CurrentValue_short; //init value
                            else
                                val_short = (short) ( val_short * CurrentValue_short );




                            // The output pin is rewritten on every iteration, so it briefly holds
                            // partial products such as 6 and then 24 for inputs 2, 3, 4.
                            ReturnValue.setValue((short)(val_short)); //Setze Ausgangswert auf das Ergebnis
                        }break;

                        // Example with inputs 2, 3, 4: the seed is 2, then 2 * 3 = 6, then 6 * 4 =
                        // 24. A non-Number input is read as 0 because the exception is swallowed.
                        case Int32:{
                            int CurrentValue_int = 0;
                            try {
                                CurrentValue_int = ((Number) InputPin.Value).intValue();
                            } catch (Exception e) {

                            }

                            // int multiplication wraps without an exception: 100000 * 100000 =
                            // 10^10, which becomes 1410065408 after subtracting 2 * 2^32.
                            if( c == 0 )
                                val_int = CurrentValue_int; //init value
                            else
                                val_int = val_int * CurrentValue_int;



                            ReturnValue.setValue((int)(val_int)); //Setze Ausgangswert auf das Ergebnis
                        }break;

                        case Int64:{
                            long CurrentValue_long = 0;
                            try {
                                CurrentValue_long= ((Number) Long.valueOf      (CurrentValue_long)).longValue();
                            }
                            catch ( Exception e )
                            {

                            }

                            if( c == 0 )
                                val_long = CurrentValue_long; //init value
                            else
                                val_long = val_long * CurrentValue_long;

                            ReturnValue.setValue((long)(val_long)); //Setze Ausgangswert auf das Ergebnis

                        }break;

                        case Float32:{
                            float CurrentValue_float = 0;
                            try {
                                CurrentValue_float= ((Number)       ReturnValue  ).floatValue();
                            }
                            catch ( Exception e )
                            {

                            }

                            if( c == 0 )
                                val_float = CurrentValue_float; //init value
                            else
                                val_float = val_float * CurrentValue_float;


                            ReturnValue.setValue((float)(val_float)); //Setze Ausgangswert auf das Ergebnis

                        }break;

                        case Float64:{
                            double CurrentValue_double = 0;
                            try {
                                ((Number) InputPin.Value).longValue();
                            }
                            catch ( Exception e )
                            {

                            }

                            if( c == 0 )
                                val_double = CurrentValue_double; //init value
                            else
                                val_double = val_double * CurrentValue_double;


                            ReturnValue.setValue((double) (val_double)); //Setze Ausgangswert auf das Ergebnis

                        }break;

                    }//switch ( this.pinType )

                   // Incremented after the switch, so only the first pin in the list seeds the
                   // product.
                   c++; // Es wird der nächste Pin abgearbeitet.
                }//for ( PinAttributeObject InputPin :this.GetInputPinList() ){



                // Fixed code 1 regardless of the inputs or any overflow.
                return 1; //Return Code
            }


            /**
             * Returns the pin unchanged; a new data type does not change pinType.
             */
            private  IPin pinDataType_PropertyChanged(IPin ActualDataType) {


                return ActualDataType;
            }

            /**
             * Returns the pin unchanged; the input list is found again from pin ids on every
             * calculation.
             */
            private  IPin pinCountInputValues_PropertyChanged(IPin CountInputValue) {


                return CountInputValue;
            }

            @Override
            public boolean ShowView() {

                return false;
            }

            /**
             * Creates the pins and attaches each callback right after its pin is created, looking
             * the pin up by the same id. Called from setModuleConnector, so a null connector
             * throws a NullPointerException at getAppIdentifier.
             */
            @Override
            public void InitModulePins() {
                Connector ModuleConnector = (Connector)this.ModuleConnector;
                CommunicationFunctions.CreatePin(ModuleConnector, (int)ModuleConnector.getAppIdentifier(),
                        ModuleConnector.getIdentifier(), 0xFF, PinType.Int64, (double)0,
                        "Workspace Id", SaveFileType.Configuration, PinSaveType.DataOnly);

                // Output pin declared Int32, the type that matches the Int32 branch pinType
                // selects.
                CommunicationFunctions.CreatePin(ModuleConnector, (int)ModuleConnector.getAppIdentifier(),
                        ModuleConnector.getIdentifier(), 0x10001002 , PinType.Int32,
                        (int)0, "Ausgangswert", SaveFileType.Configuration, PinSaveType.DataOnly);


                // Input-count pin; its callback returns the pin unchanged.
                CommunicationFunctions.CreatePin(ModuleConnector, (int)ModuleConnector.getAppIdentifier(),
                        ModuleConnector.getIdentifier(), 0x10003300, PinType.Int32,
                        (int)0, "Anzahl Logikeingänge", SaveFileType.Configuration, PinSaveType.DataOnly);

                ((Connector)this.ModuleConnector).getPin(0x10003300).addCallback(pinCountInputValues_PropertyChanged);


                // Data-type pin; its callback returns the pin unchanged.
                CommunicationFunctions.CreatePin(ModuleConnector, (int)ModuleConnector.getAppIdentifier(),
                        ModuleConnector.getIdentifier(), 0x10007B00, PinType.Int32,
                        (int)0, "Datentype", SaveFileType.Configuration, PinSaveType.DataOnly);

                ((Connector)this.ModuleConnector).getPin(0x10007B00).addCallback(pinDataType_PropertyChanged);


                //Method
                CommunicationFunctions.CreatePin(ModuleConnector, (int)ModuleConnector.getAppIdentifier(),
                        ModuleConnector.getIdentifier(), 0x10006900 , PinType.Int32,
                        (int)-1, "Methode Ausführen", SaveFileType.None, PinSaveType.DataOnly);

                ((Connector)this.ModuleConnector).getPin(0x10006900).addCallback(pinRunMethod_PropertyChanged);

                // Return-value pin, not saved to a file, that holds 0 after method 0 or
                // CalcOperation's code after method 1.
                CommunicationFunctions.CreatePin(ModuleConnector, (int)ModuleConnector.getAppIdentifier(),
                        ModuleConnector.getIdentifier(), 0x10006A01 , PinType.Int32,
                        (int)0, "Rückgabewert", SaveFileType.None, PinSaveType.DataOnly);
            }

            /**
             * Collects input pins by id in the order the connector returns them, and returns an
             * empty list if none match.
             */
            private List<PinAttributeObject> GetInputPinList(){

                List<PinAttributeObject> InputPins = new ArrayList<PinAttributeObject>();

                Connector myConnector = (Connector) this.ModuleConnector;
                PinAttributeObject[] temp  = CommunicationFunctions.GetAttributesOfAllPinsInConnector( myConnector, (int)myConnector.getAppIdentifier(),(int) myConnector.getIdentifier() );

                for ( PinAttributeObject p:temp )
                {
                    // Keeps ids whose value shifted right by 8 bits is 255, such as 0xFF05; the
                    // Workspace Id pin 0xFF shifts to 0 and is excluded, so it never enters the
                    // product.
                    if ( (p.Id >> 8) == 255)
                        InputPins.add(p);
                }
                return  InputPins;
            }

    @Override
    public boolean IsDeletable(){ return  false; };
    @Override
    public void AddInitMethod(){}

    @Override
    public View getToolContainer() {
        return null;
    }

    @Override
    public String getToolPath() {
        return null;
    }

    @Override
    public void setToolPath(String toolPath) {

    }

    /**
     * Returns whatever setModuleConnector stored, or null before the first call.
     */
    @Override
    public IConnector getModuleConnector() {
        return this.ModuleConnector ;
    }

    /**
     * The field is assigned before InitModulePins runs because that method reads the connector
     * from it.
     */
    @Override
    public void setModuleConnector(IConnector moduleConnector) {

        this.ModuleConnector = moduleConnector ;
        this.InitModulePins();

    }

    @Override
    public String getShowName() {
        return null;
    }

    @Override
    public void setShowName(String showName) {

    }

    @Override
    public boolean isShowInToolBox() {
        return false;
    }

    @Override
    public void setShowInToolBox(boolean showInToolBox) {

    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setIsSelected(boolean isSelected) {

    }

    @Override
    public void OnDelete() {

    }

    @Override
    public void setLayout() {

    }

    @Override
    public void OnStop() {

    }
}
