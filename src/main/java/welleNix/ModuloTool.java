/*
 * Implements a visual tool that reduces the values of its input pins with the remainder operator
 * and publishes the result on an output pin. setModuleConnector stores the connector and
 * immediately creates the tool's pins on it, attaching three callbacks. Writing 1 to the
 * run-method pin then calls CalcOperation, which takes the input pins chosen by GetInputPinList in
 * array order and folds them as ((first % second) % third) into the output pin, raising the error
 * pin on a zero divisor. Every pin access goes through the shared connector field, so it must be
 * set before any callback fires. Many interface members are empty or return fixed values.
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

public class ModuloTool implements IVisualTool {


    /**
     * Only stored by setContext and handed back by getContext; nothing else in the class reads it.
     */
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
     * Shared by every pin operation; each use casts it to selroVia's Connector, so a connector of
     * another IConnector type makes those casts throw ClassCastException.
     */
    IConnector ModuleConnector = null ;
        String ToolPath = "" ;
        String ShowName = "";
        boolean ShowInToolBox = true;
        boolean IsSelected = false ;
        public EventHandler GotFocus = null;
        public EventHandler LostFocus = null;

        /**
         * Selects the branch CalcOperation takes for each input; it is private and never
         * reassigned in this class, so calculations go through the Int32 branch.
         */
        private PinType pinType = PinType.Int32;

        /**
         * The wrappers are kept in fields so the instances built in the constructor are the ones
         * InitModulePins attaches to the pins.
         */
        private CallbackWrapper pinCountInputValues_PropertyChanged;
        private CallbackWrapper pinDataType_PropertyChanged;
        private CallbackWrapper pinRunMethod_PropertyChanged;


        /**
         * Builds the three callback wrappers, each forwarding run(pin) to the matching private
         * handler; because this runs before any connector can be set, the wrappers exist by the
         * time InitModulePins registers them.
         */
        public ModuloTool(){
                this.ShowName = "Modulo";
                ToolPath  = "welleNix.ModuloTool";

                pinCountInputValues_PropertyChanged = new CallbackWrapper() {
                    @Override
                    public IPin run(IPin pin) {
                        return ModuloTool.this.pinCountInputValues_PropertyChanged(pin);
                    }
                };
                pinDataType_PropertyChanged = new CallbackWrapper() {
                    @Override
                    public IPin run(IPin pin) {
                        return ModuloTool.this.pinDataType_PropertyChanged(pin);
                    }
                };
                pinRunMethod_PropertyChanged = new CallbackWrapper() {
                    @Override
                    public IPin run(IPin pin) {
                        return ModuloTool.this.pinRunMethod_PropertyChanged(pin);
                    }
                };
            }

        /**
         * Dispatches on the value written to the run-method pin: 0 writes 0 to the return-value
         * pin, 1 runs CalcOperation and writes its code there, and any other value does nothing.
         * All of this is skipped when the pin read as AriMethodIsActive holds 1.
         */
        private IPin pinRunMethod_PropertyChanged(IPin pinRunMethod){

                int ActualMethod =  -1 ;
                int ActualIsDeactivated = 0 ;
                Connector Con = (Connector)this.ModuleConnector;
                IPin ReturnValuePin = Con.getPin( 0x10006A01); //Rückgabewert der ausgeführten Methode
                Con.getPin(0x10001002);
                IPin AriMethodIsActive = Con.getPin(0x10007A00);

                // If the run pin's value is not a Number, the first cast throws and both locals
                // keep their defaults (-1 and 0), so the switch hits default and the pin is still
                // reset. If only the second cast fails, the method number is already read and the
                // tool counts as active.
                try {
                    ActualMethod = ((Number) pinRunMethod.getValue()).intValue();
                    ActualIsDeactivated = ((Number) AriMethodIsActive.getValue()).intValue();

                } catch (Exception e) {

                }

                // When deactivated, the run pin is not reset, so it keeps the method number that
                // was written to it.
                if( ActualIsDeactivated != 1){
                    switch( ActualMethod ){
                        case 0:// DoOnInit
                            ReturnValuePin.setValue( 0 ); //ReturnCode Method success
                            break;
                        case 1:
                            // The narrowing cast cannot lose information here, because every
                            // return path of CalcOperation returns 1; success and failure are told
                            // apart by the error pin, not by this value.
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
         * Left fold over the input pins: the first value seeds the accumulator, each later value
         * becomes the divisor of the running remainder, and the output pin is rewritten after
         * every step. With no input pins the loop never runs and the output and error pins are
         * left as they were. The return value is 1 on every path.
         */
        private long CalcOperation() {

            Byte val_byte = 0;
            short val_short = 0;
            int val_int = 0;
            long val_long = 0;
            float val_float = 0;
            double val_double = 0;


                Connector Con = (Connector) this.ModuleConnector;
                // Output pin ("Ausgangswert") receives the intermediate and final results; the
                // error pin ("Fehler") is raised to 1 on a zero divisor and reset to 0 after each
                // successful step.
                IPin ReturnValue = Con.getPin(0x10001002);
                IPin ErrorPin = Con.getPin(0x10007C00);

                // Position within the input list; 0 marks the seed value, which is taken as is and
                // never used as a divisor.
                int c = 0;
                for ( PinAttributeObject InputPin :this.GetInputPinList() ) {

                    switch ( this.pinType ){
                        // val_byte is a boxed Byte, so the % below unboxes both operands and
                        // computes in int before casting back; a zero divisor therefore throws
                        // ArithmeticException like plain int division.
                        case Byte:{
                            Byte CurrentValue_byte = 0;
                            try {
                                CurrentValue_byte = ((Number) InputPin.Value).byteValue();
                            } catch (Exception e) {

                            }

                            if (c == 0)
                                val_byte = CurrentValue_byte; //init value
                            else {
                                //Die Operation wird wie folgt durchgeführt:
                                // (bisheriges Ergebnis) MODULO (aktueller Eingangswert)

                                //Bei einer Exception, dann wird der Maximalwert eine Pins gesetzt.
                                try {
                                    val_byte = (byte) (val_byte % CurrentValue_byte);
                                }catch(ArithmeticException e){
                                    // On a zero divisor the byte maximum 127 is written, the error
                                    // pin is raised and the method returns at once, so later
                                    // inputs are ignored.
                                    ReturnValue.setValue((byte)127); //Maximal Value
                                    ErrorPin.setValue(1);
                                    return 1;
                                }

                            }

                            ErrorPin.setValue(0);
                            ReturnValue.setValue((byte) (val_byte));                        }break;

                        case Int16:{
                            short CurrentValue_short = 0;
                            try {
                                CurrentValue_short = ((Number) CurrentValue_short).shortValue();
                            } catch (Exception e) {

                            }

                            if (c == 0)
                                val_short = CurrentValue_short; //init value
                            else {
                                //Die Operation wird wie folgt durchgeführt:
                                // (bisheriges Ergebnis) MODULO (aktueller Eingangswert)

                                //Bei einer Exception, dann wird der Maximalwert eine Pins gesetzt.
                                try {
                                    // Both shorts are promoted to int, so a zero divisor throws
                                    // ArithmeticException and the catch below writes the short
                                    // maximum 32767.
                                    val_short = (short) (val_short % CurrentValue_short);
                                }catch(ArithmeticException e){
                                    ReturnValue.setValue((short) 32767); //Maximal Value
                                    ErrorPin.setValue(1);
                                    return 1;
                                }

                            }

                            ErrorPin.setValue(0);
                            ReturnValue.setValue((short) (val_short));
                        }break;

                        // Worked example with inputs 17, 5, 3: the seed is 17, then 17 % 5 = 2,
                        // then 2 % 3 = 2, so the output pin ends at 2. Java's % takes the sign of
                        // the dividend, so a seed of -7 followed by 3 gives -1.
                        case Int32:{
                            int CurrentValue_int = 0;
                            try {
                                CurrentValue_int = ((Number) InputPin.Value).intValue();
                            } catch (Exception e) {

                            }

                            if( c == 0 )
                                val_int = CurrentValue_int; //init value
                            else{
                                //Die Operation wird wie folgt durchgeführt:
                                // (bisheriges Ergebnis) MODULO (aktueller Eingangswert)

                                //Bei einer Exception, dann wird der Maximalwert eine Pins gesetzt.
                                try {
                                    // Integer.MIN_VALUE % -1 yields 0 in Java without throwing;
                                    // only a zero divisor reaches the catch.
                                    val_int = val_int % CurrentValue_int;
                                }catch(ArithmeticException e){
                                    ReturnValue.setValue(Integer.MAX_VALUE); //Maximal Value
                                    ErrorPin.setValue(1);
                                    // A zero divisor ends the calculation, so later inputs
                                    // neither clear the flag nor overwrite the output.
                                    return 1;
                                }

                            }

                            // Clearing the error pin on every successful step means a flag left
                            // from an earlier run is cleared as soon as the first input is
                            // processed.
                            ErrorPin.setValue(0);
                            ReturnValue.setValue(val_int);

                        }break;

                        case Int64:{
                            long CurrentValue_long = 0;
                            try {
                                CurrentValue_long = ((Number) CurrentValue_long).longValue();
                            }
                            catch ( Exception e )
                            {

                            }

                            if (c == 0)
                                val_long = CurrentValue_long; //init value
                            else {
                                //Die Operation wird wie folgt durchgeführt:
                                // (bisheriges Ergebnis) MODULO (aktueller Eingangswert)

                                //Bei einer Exception, dann wird der Maximalwert eine Pins gesetzt.
                                try {
                                    // long remainder by zero throws ArithmeticException just as
                                    // int does, and the catch writes Long.MAX_VALUE.
                                    val_long = val_long % CurrentValue_long;
                                }catch(ArithmeticException e){
                                    ReturnValue.setValue(Long.MAX_VALUE); //Maximal Value
                                    ErrorPin.setValue(1);
                                    return 1;
                                }

                            }

                            ErrorPin.setValue(0);
                            ReturnValue.setValue(val_long);
                        }break;

                        // No try/catch around the remainder here: float % 0 does not throw in Java
                        // but yields NaN, so the error pin stays 0 and NaN is written to the
                        // output.
                        case Float32:{
                            float CurrentValue_float = 0;
                            try {
                                CurrentValue_float = ((Number) InputPin.Value).floatValue();
                            }
                            catch ( Exception e )
                            {

                            }

                            // Example: 7.5 then 2 gives 7.5 % 2 = 1.5, since the floating
                            // remainder keeps the fractional part.
                            if( c == 0 )
                                val_float = CurrentValue_float; //init value
                            else{
                                //Die Operation wird wie folgt durchgeführt:
                                // (bisheriges Ergebnis) MODULO (aktueller Eingangswert)

                                val_float = val_float % CurrentValue_float;

                            }

                            ErrorPin.setValue(0);
                            ReturnValue.setValue(val_float);
                        }break;

                        case Float64:{
                            double CurrentValue_double = 0;
                            try {
                                CurrentValue_double = ((Number) InputPin.Value).floatValue();
                            }
                            catch ( Exception e )
                            {

                            }

                            if( c == 0 )
                                val_double = CurrentValue_double; //init value
                            else{
                                //Die Operation wird wie folgt durchgeführt:
                                // (bisheriges Ergebnis) MODULO (aktueller Eingangswert)

                                val_double = val_double % CurrentValue_double;

                            }

                            ErrorPin.setValue(0);
                            ReturnValue.setValue(val_double);
                        }break;

                    }//switch ( this.pinType )

                    // Incremented after the switch, so only the first pin in the list is treated
                    // as the seed.
                    c++; // Es wird der nächste Pin abgearbeitet.
                }//for ( PinAttributeObject InputPin :this.GetInputPinList() ){


                return 1; //Return Code
            }

            /**
             * Returns the pin unchanged; a new value on the data-type pin does not change pinType
             * in this class.
             */
            private  IPin pinDataType_PropertyChanged(IPin ActualDataType) {


                return ActualDataType;
            }

            /**
             * Returns the pin unchanged; the input list is rebuilt from the connector on every
             * calculation, so this count is not consulted there.
             */
            private  IPin pinCountInputValues_PropertyChanged(IPin CountInputValue) {


                return CountInputValue;
            }

            @Override
            public boolean ShowView() {

                return false;
            }

            /**
             * Creates the tool's pins on the connector and attaches each callback right after its
             * pin is created, looking the pin up by the same id. It is called from
             * setModuleConnector, so a null connector fails here with a NullPointerException on
             * getAppIdentifier.
             */
            @Override
            public void InitModulePins() {
                Connector ModuleConnector = (Connector)this.ModuleConnector;
                // The default value is passed as a double although the pin is declared Int64.
                CommunicationFunctions.CreatePin(ModuleConnector, (int)ModuleConnector.getAppIdentifier(),
                        ModuleConnector.getIdentifier(), 0xFF, PinType.Int64, (double)0,
                        "Workspace Id", SaveFileType.Configuration, PinSaveType.DataOnly);

                CommunicationFunctions.CreatePin(ModuleConnector, (int)ModuleConnector.getAppIdentifier(),
                        ModuleConnector.getIdentifier(), 0x10001002 , PinType.Int32,
                        (int)0, "Ausgangswert", SaveFileType.Configuration, PinSaveType.DataOnly);


                // Pin for the number of logic inputs; its callback returns the pin unchanged.
                CommunicationFunctions.CreatePin(ModuleConnector, (int)ModuleConnector.getAppIdentifier(),
                        ModuleConnector.getIdentifier(), 0x10003300, PinType.Int32,
                        (int)0, "Anzahl Logikeingänge", SaveFileType.Configuration, PinSaveType.DataOnly);

                ((Connector)this.ModuleConnector).getPin(0x10003300).addCallback(pinCountInputValues_PropertyChanged);


                // Data-type pin; its callback returns the pin unchanged and leaves pinType as it
                // is.
                CommunicationFunctions.CreatePin(ModuleConnector, (int)ModuleConnector.getAppIdentifier(),
                        ModuleConnector.getIdentifier(), 0x10007B00, PinType.Int32,
                        (int)0, "Datentype", SaveFileType.Configuration, PinSaveType.DataOnly);

                ((Connector)this.ModuleConnector).getPin(0x10007B00).addCallback(pinDataType_PropertyChanged);


                //Method
                CommunicationFunctions.CreatePin(ModuleConnector, (int)ModuleConnector.getAppIdentifier(),
                        ModuleConnector.getIdentifier(), 0x10006900 , PinType.Int32,
                        (int)-1, "Methode Ausführen", SaveFileType.None, PinSaveType.DataOnly);

                ((Connector)this.ModuleConnector).getPin(0x10006900).addCallback(pinRunMethod_PropertyChanged);

                // Return-value pin written by the run-method handler: 0 after method 0 and
                // CalcOperation's code after method 1. Like the run pin, it uses
                // SaveFileType.None.
                CommunicationFunctions.CreatePin(ModuleConnector, (int)ModuleConnector.getAppIdentifier(),
                        ModuleConnector.getIdentifier(), 0x10006A01 , PinType.Int32,
                        (int)0, "Rückgabewert", SaveFileType.None, PinSaveType.DataOnly);
                // Error pin that CalcOperation raises on a zero divisor and clears after
                // successful steps.
                CommunicationFunctions.CreatePin(ModuleConnector, (int)ModuleConnector.getAppIdentifier(),
                        ModuleConnector.getIdentifier(), 0x10007C00 , PinType.Int32,
                        (int)0, "Fehler", SaveFileType.None, PinSaveType.DataOnly);
            }

            /**
             * Collects input pins by id, keeping the array order returned by the connector, and
             * returns an empty list if no pin matches.
             */
            private List<PinAttributeObject> GetInputPinList(){

                List<PinAttributeObject> InputPins = new ArrayList<PinAttributeObject>();

                Connector myConnector = (Connector) this.ModuleConnector;
                PinAttributeObject[] temp  = CommunicationFunctions.GetAttributesOfAllPinsInConnector( myConnector, (int)myConnector.getAppIdentifier(),(int) myConnector.getIdentifier() );

                for ( PinAttributeObject p:temp )
                {
                    // Keeps a pin when its id shifted right by 8 bits equals 255: id 0xFF05 gives
                    // 0xFF = 255 and is kept, while the Workspace Id pin 0xFF gives 0 and the
                    // output pin 0x10001002 gives 0x100010, so neither is treated as an input.
                    if ( (p.Id >> 8) == 255)
                        InputPins.add(p);
                }
                return  InputPins;
            }

    /**
     * Fixed to false.
     */
    @Override
    public boolean IsDeletable(){ return  false; };
    @Override
    public void AddInitMethod(){}

    @Override
    public View getToolContainer() {
        return null;
    }

    /**
     * Returns null; the ToolPath field set in the constructor is not read here.
     */
    @Override
    public String getToolPath() {
        return null;
    }

    @Override
    public void setToolPath(String toolPath) {

    }

    @Override
    public IConnector getModuleConnector() {
        return this.ModuleConnector ;
    }

    /**
     * Order matters: the connector is stored first because InitModulePins reads it from the field.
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
