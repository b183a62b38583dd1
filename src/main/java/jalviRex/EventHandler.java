package jalviRex;

public interface EventHandler {
    /**
     * The argument type is jalviRex.Event.EventArgs.EventArgs, not
     * jalviRex.EventArgs. EnergieManagerTool passes null.
     */
    public void run(Object sender, jalviRex.Event.EventArgs.EventArgs eventArgs);
}
