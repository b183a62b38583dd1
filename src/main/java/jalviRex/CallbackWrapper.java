package jalviRex;

/*
    Interface to add Callbacks easily to specific pins. the callback function must return the pin that has started the callback function
 */
public interface CallbackWrapper {

    /**
     * Both callbacks in EnergieManagerTool return their argument unchanged.
     */
    public IPin run(IPin pin);
}
