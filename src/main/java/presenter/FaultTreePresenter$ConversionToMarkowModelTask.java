package presenter;

import java.awt.Point;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import model.faulttree.CFaultTree;
import model.faulttree.CGateEvent;
import model.faulttree.CGateEvent$GateToMarkovConversionTypes;
import model.faulttree.ITreeEvent;
import model.markov.CMarkovModel;

import view.MainWindow;
import view.TextOutput;
import view.TextOutput$TextCategories;

/**
 * Builds a Markov model from a gate on a worker thread and installs it when done. gate, name and
 * permanent must be set before the worker is started.
 */
class FaultTreePresenter$ConversionToMarkowModelTask extends SwingWorker {
        CGateEvent gate;
        String name;
        private CMarkovModel model;
        boolean permanent;
        private FaultTreePresenter presenter;

        FaultTreePresenter$ConversionToMarkowModelTask(final FaultTreePresenter presenter) {
            super();
            this.presenter = presenter;
        }

        /**
         * Add the converted model to the package and open it in a Markov presenter.
         * Executed in event dispatching thread.
         */
        @Override
        public void done() {
            // The shared progress dialog is closed first, so it goes away whether the conversion
            // succeeded, returned null or failed.
            if (Presenter.progressDialog != null) {
                Presenter.progressDialog.dispose();
                Presenter.progressDialog = null;
            }
            try {
                // get() does not block here, because done runs only after doInBackground has
                // finished; a failure inside it arrives as ExecutionException.
                model = (CMarkovModel) get();
                if (model == null) {
                    MainWindow.setStatusText("Could not convert gate to a Markov model.");
                    return;
                }
                model.setName(name);
                presenter.model.getPackage().addModel(model);
                // Start the Markov presenter.
                MarkovPresenter modelPresenter = new MarkovPresenter(model,
                        Presenter.getProjectOf(presenter.model.getPackage()));
                // Positions are copied by index, so state i in the presenter takes position i from
                // the model.
                if (modelPresenter.initialized) {
                    // Set the initial layout in the presenter.
                    for (int i = 0; i < model.statepositions.size(); i++) {
                        modelPresenter.setStatePosition(i, (Point) model.statepositions.get(i));
                    }
                    Presenter.addPresenter(modelPresenter);
                    modelPresenter.save(true);
                    Presenter.setActivePresenter(modelPresenter);
                }
            } catch (InterruptedException ignore) {
            } catch (ExecutionException e) {
                String modelMessage;
                ExecutionException e2 = e;
                // The cause holds the message thrown during conversion; the wrapper's own message
                // is used only when there is no cause.
                Throwable why = e2.getCause();
                if (why != null) {
                    modelMessage = why.getMessage();
                } else {
                    modelMessage = e2.getMessage();
                }
                TextOutput.addText("Error converting to Markov model: " + modelMessage, TextOutput$TextCategories.Error);
            }
        }

        @Override
        public Object doInBackground() {
            // Without a progress dialog nothing is converted; null makes done report that the
            // conversion failed.
            if (Presenter.progressDialog == null) {
                return null;
            }
            CFaultTree tree = (CFaultTree) presenter.model;
            // Conversion starts from the event the tree picks as final top event for the given
            // gate; anything but a gate yields null.
            ITreeEvent finalgate = tree.determineFinalTopEventForMarkov(gate);
            if (!(finalgate instanceof CGateEvent)) {
                return null;
            }
            return ((CGateEvent) finalgate).convertToMarkovModel(Presenter.progressDialog, tree,
                    CGateEvent$GateToMarkovConversionTypes.PERMANENT, permanent);
        }
    }
