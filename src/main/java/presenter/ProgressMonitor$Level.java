package presenter;

/**
 * Level indicator for task progress in monitor
 */
class ProgressMonitor$Level {

    int total, completed;
    String name;
    String taskName;
    double progress;

    ProgressMonitor$Level(ProgressMonitor monitor, String namep, int lengthp) {
	total = lengthp;
	name = namep;
	taskName = "Task";
	progress = 0;
        completed = -1;
    }

    final double getFraction() {
	// For example, total 4, completed 1 and progress 0.5 give 0.375.
	return (completed + progress) / total;
    }

    final int getPercent() {
	// The fraction is truncated, so 0.375 becomes 37 percent.
	return (int) (getFraction() * 100);
    }
};
