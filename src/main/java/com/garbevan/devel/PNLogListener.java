package com.garbevan.devel;

/**
 * Receives every log line PNLog writes, after it has gone to Logcat.
 */
public interface PNLogListener {

	void onWriteLog(String log);

}
