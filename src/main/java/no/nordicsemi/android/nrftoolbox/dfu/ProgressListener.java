package no.nordicsemi.android.nrftoolbox.dfu;

/**
 * The progress listener is used for reporting the download and update progress to Activity. If not
 * set the information is not reported.
 * 
 */
public interface ProgressListener {

	/** Indicates that the progress type is download. */
	final int PROGRESS_TYPE_DOWN_FILE = 1;
	/** Indicates that the progress type is firmware update. */
	final int PROGRESS_TYPE_FIRMWARE_UPDATE = 2;

	/**
	 * Report the updating process with type.
	 * 
	 * @param progress
	 *            The process to log.
	 * @param max
	 *            The max value of process.
	 * @param type
	 *            Type of progress, {@link #PROGRESS_TYPE_DOWN_FILE} or
	 *            {@link #PROGRESS_TYPE_FIRMWARE_UPDATE}.
	 */
	public void progressChange(int progress, int max, int type);
}
