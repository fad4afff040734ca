package qualifiers;

/**
 * Nullness a qualifier states, named by Nullness.
 */
public enum NullKind {
    /**
     * The only constant, so every Nullness value is NULL.
     */
    NULL,
}
