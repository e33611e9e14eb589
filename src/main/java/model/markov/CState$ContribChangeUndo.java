package model.markov;

import model.IUndo;

/**
 * Captures both flags, since either setter may change both of them.
 */
class CState$ContribChangeUndo implements IUndo {
    private boolean savedContribUnavail;

    private boolean savedContribOccRate;

    private CState state;

    CState$ContribChangeUndo(CState state) {
        this.state = state;
        savedContribUnavail = state.contribUnavail;
        savedContribOccRate = state.contribOccRate;
    }

    @Override
    public void undo() {
        state.contribUnavail = savedContribUnavail;
        state.contribOccRate = savedContribOccRate;
        // Restoring the flags also invalidates computed probabilities.
        state.setChanged();
        state.resetProbabilities();
    }
}
