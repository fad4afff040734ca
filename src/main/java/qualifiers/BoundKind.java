package qualifiers;

/**
 * Places in a type where a qualifier may stand, named by Bound and Bounds.
 */
public enum BoundKind {
    /**
     * Bound and Bounds name these constants, so renaming one breaks every qualifier that uses it.
     */
    LOWER_BOUND,
    EXPLICIT_LOWER_BOUND,
    EXPLICIT_UPPER_BOUND,
    RECEIVER,
    RETURN,
}
