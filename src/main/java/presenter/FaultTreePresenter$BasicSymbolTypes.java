package presenter;

/**
 * <p>
 * The definition of the enumeration type of symbols to be drawn.
 * </p>
 *
 */
enum FaultTreePresenter$BasicSymbolTypes {
    /**
     * Kinds of symbols the presenter can draw.
     */
    OR,
    AND,
    NOT,
    INHIBIT,
    MUX,
    TRANSFER_IN,
    DIAGNOSIS,
    REPLACEMENT,
    SEQUENTIAL,
    SPARE
}
