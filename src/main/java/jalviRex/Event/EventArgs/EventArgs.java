package jalviRex.Event.EventArgs;

/**
 * Basis Klasse aller EventArgs-Klassen.
 */
public interface EventArgs {
}
