/*
 * Declares one shared integer constant, Empty, whose value is zero.
 */
package jalviRex;

public interface EventArgs {
    public static final int Empty = 0;
}
