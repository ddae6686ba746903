/*
 * Connects registration events to a RegistrationScreen. Progress calls are only logged, and accept
 * maps the completion status to one of the screen's methods. A static helper picks the record
 * store name used for log records.
 */
package unnamed;

import com.gartanix.applications.autosync.AutosyncMIDlet;

/**
 * Logs registration progress and shows the matching screen when the
 * registration completes.
 */
public class RegistrationStatusListener implements ProgressListener, CompletionListener {

    /**
     * accept needs the two-argument constructor, because the no-argument one leaves navigator
     * null.
     */
    private RegistrationScreen navigator;

    public RegistrationStatusListener(AutosyncMIDlet midlet, RegistrationScreen navigator) {
        this.navigator = navigator;
    }

    public RegistrationStatusListener() {
    }

    /**
     * Accepts a looked-up name of 1 to 31 characters. An empty name, a missing one or a
     * 40-character one falls back to "LogRecordStore", as does a null messages argument.
     */
    public static String getRecordStoreName(LocalizedStrings messages) {
        String rssName = null;
        if (messages != null) {
            String resourceKey = "microlog.appender.RecordStoreAppender.recordStoreName";
            String candidate = messages.lookup(resourceKey);
            if (candidate != null && candidate.length() > 0 && candidate.length() < 32) {
                rssName = candidate;
            }
        }
        if (rssName == null) {
            rssName = "LogRecordStore";
        }

        return rssName;


    }

    public final void refreshAlert(int value) {
        Logger.logMessage(" update value=" + value);
    }

    public final void onProgress(int state, int value, int total) {
        Logger.logMessage(" update value1=" + state + ", value2=" + value + ", value3=" + total);
    }

    public final void accept(int status) {
        Logger.logMessage("Registration Service completed status=" + status);
        // 7 shows cancelled, -3 permission denied, -2 network error, and 127 hands off to
        // handleRegistrationResult. Any other status, such as 0, shows the failure screen.
        switch (status) {
            case 7: {
                navigator.showCancelled();
                break;
            }
            case -3: {
                navigator.showPermissionDenied();
                break;

            }
            case -2: {
                navigator.showNetworkError();
                break;
            }

            case 127: {
                navigator.handleRegistrationResult();
                break;
            }
            default: {
                Logger.logMessage("Show error screen status=" + status);
                // Show Error message Screen.
                navigator.showRegistrationFailure();
                break;
            }
        }
    }
}
