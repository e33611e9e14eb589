package presenter;

import model.CProject;

/**
 * Makes a project the opened project of the program, as the project loader does, because model
 * classes read project-wide settings from it while loading.
 */
public final class OpenProject {

	private OpenProject() {
	}

	/** @param project the project to open */
	public static void set(CProject project) {
		Presenter.project = project;
	}
}
