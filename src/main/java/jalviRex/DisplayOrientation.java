package jalviRex;

/**
 * Both covers the vertical and horizontal cases together.
 */
public enum DisplayOrientation {
    /**
     * Vertical content while showing content.
     */
    Vertical,
    /**
     * Horizontal content while showing content.
     */
    Horizontal,
    /**
     * Vertical and horizontal content while showing content.
     */
    Both
}
