package presenter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import model.CModel;
import model.CPackage;
import model.CProject;
import model.component.CComponent;
import model.eventtree.CEventTree;
import model.faulttree.CFaultTree;
import model.markov.CMarkovModel;

/**
 * Drives the started program for the presenter tests: a project folder is written and opened as
 * File > Open project does, actions run on the Swing thread, and the program's option dialogs are
 * answered from a second thread as a user would.
 */
final class Ui {

	private Ui() {
	}

	interface Job {
		void run() throws Exception;
	}

	/** Runs the job on the Swing thread and waits; modal dialogs it opens must be answered */
	static void edt(Job job) throws Exception {
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.run();
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
	}

	static <T> T get(Callable<T> c) throws Exception {
		AtomicReference<T> value = new AtomicReference<>();
		edt(() -> value.set(c.call()));
		return value.get();
	}

	/**
	 * Runs the job on the Swing thread; each option dialog it shows is given to the answer, which
	 * sets the pane's value (and input) as the user's button press would.
	 */
	static void answering(Consumer<JOptionPane> answer, Job job) throws Exception {
		answeringDialogs(d -> {
			JOptionPane pane = find(d, JOptionPane.class);
			if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE)
				answer.accept(pane);
		}, job);
	}

	/**
	 * Runs the job on the Swing thread; each dialog it shows is given to the answer, which
	 * presses a button of it as the user would.
	 */
	static void answeringDialogs(Consumer<JDialog> answer, Job job) throws Exception {
		Thread t = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(30);
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows())
							if (w instanceof JDialog && w.isShowing())
								answer.accept((JDialog) w);
					});
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			edt(job);
		} finally {
			t.interrupt();
		}
	}

	/** @return an answer that types text into an input dialog and presses OK */
	static Consumer<JOptionPane> input(String text) {
		return pane -> {
			pane.setInputValue(text);
			pane.setValue(JOptionPane.OK_OPTION);
		};
	}

	/** Answers "No" to a question (e.g. save the changes of the closed project?) */
	static final Consumer<JOptionPane> NO = pane -> pane.setValue(JOptionPane.NO_OPTION);

	/** Ticks every check box of an option dialog and presses OK */
	static final Consumer<JOptionPane> ALL = pane -> {
		for (JCheckBox box : findAll(pane, JCheckBox.class))
			box.setSelected(true);
		pane.setValue(JOptionPane.OK_OPTION);
	};

	/** Accepts the file a file chooser proposes */
	static final Consumer<JDialog> APPROVE = d -> {
		JFileChooser chooser = find(d, JFileChooser.class);
		if (chooser != null)
			chooser.approveSelection();
	};

	/** Starts the program once, as its main method does */
	static void start() throws Exception {
		if (get(() -> Presenter.mainWindow) == null)
			Presenter.main(new String[0]);
		while (get(() -> Presenter.mainWindow) == null)
			Thread.sleep(20);
	}

	/**
	 * Saves the project made by Fixture.project as File > Save all does: the project file, the
	 * library of each package and the models, each written by a presenter of its kind
	 */
	static File write(CPackage pack, File dir, CModel... models) throws Exception {
		start();
		CProject project = Presenter.getProject();
		edt(() -> {
			Presenter.projectFile = new File(dir, project.getProjectName() + "." + Presenter.PROJECT_FILE_EXTENSION);
			for (Object p : project.getPackages())
				Presenter.addPresenter(new LibraryPresenter((CPackage) p, new File(Presenter.getPackageDirectory((CPackage) p),
						((CPackage) p).getPackageName() + "." + LibraryPresenter.getFileNameExtension())));
			for (CModel m : models) {
				File d = Presenter.getPackageDirectory(m.getPackage());
				Presenter.addPresenter(m instanceof CFaultTree ? new FaultTreePresenter((CFaultTree) m, d)
						: m instanceof CEventTree ? new EventTreePresenter((CEventTree) m, d)
						: m instanceof CMarkovModel ? new MarkovPresenter((CMarkovModel) m, d)
						: new ComponentPresenter((CComponent) m, d));
			}
			Presenter.saveAll(true);
		});
		return Presenter.projectFile;
	}

	/** Opens the project file as File > Open project does; the previous project is closed unsaved */
	static void open(File prj) throws Exception {
		start();
		answering(NO, () -> Presenter.openProject(prj));
	}

	/** Closes the opened project without saving it */
	static void close() throws Exception {
		answering(NO, Presenter::closeProject);
	}

	/** @return the presenter of the model of the opened project's global package, made active */
	@SuppressWarnings("unchecked")
	static <P extends ProjectMemberPresenter> P activate(String model) throws Exception {
		return get(() -> {
			ProjectMemberPresenter p = Presenter.getPresenter(Presenter.getProject().getGlobalPackage().getModel(model));
			Presenter.setActivePresenter(p);
			return (P) p;
		});
	}

	/** Opens the project anew from its file, as File > Reload project does with saved changes */
	static void reopen() throws Exception {
		open(get(() -> Presenter.projectFile));
	}

	static <T> T find(Container c, Class<T> type) {
		return find(c, type, null);
	}

	/** @return the first component of the type (and name, unless null) in the container */
	static <T> T find(Container c, Class<T> type, String name) {
		for (T t : findAll(c, type))
			if (name == null || name.equals(((Component) t).getName()))
				return t;
		return null;
	}

	static <T> List<T> findAll(Container c, Class<T> type) {
		List<T> all = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				all.add(type.cast(k));
			if (k instanceof Container)
				all.addAll(findAll((Container) k, type));
		}
		return all;
	}

	/** @return the showing window of the type */
	static <W extends Window> W window(Class<W> type) throws Exception {
		return get(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			return null;
		});
	}
}
