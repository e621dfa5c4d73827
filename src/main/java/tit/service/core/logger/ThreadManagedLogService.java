/*
 * Extends LogService to stamp every log record with a per-thread request id and a date string.
 * startIndividualLog puts the id in an InheritableThreadLocal, and both createLogEnqueuedRecord
 * overrides copy it onto the new record. createWritableElementMap later stores it under the
 * request key, or the default key when it is null or empty, and stores the formatted current date
 * under the date key. startService must run first, since it builds both the thread local and the
 * formatter.
 */
package tit.service.core.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class ThreadManagedLogService extends LogService implements
		ThreadManagedLogServiceMBean, Logger {
	private String mLogRequestKey = "LOG_REQ_ID";

	private String mDefaultLogRequestKey = "ALL";

	private boolean mDatePrint = true;

	private String mFileDateKey = "LOG_TIME";

	private SimpleDateFormat mFormat = null;

	private String mFileDateFormat = "yyyy-MM-dd";

	// Request id of the current thread, inherited by child threads
	private ThreadLocal mReqId = null;

	protected Map createWritableElementMap(LogEnqueuedRecord record,
			LogCategory category) {
		record.getLogMessageRecord();
		String rid = record.getReqId();
		// Example: with the default keys and no id set, the record gets LOG_REQ_ID=ALL.
		if ((rid == null) || (rid.equals("")))
			record.addWritableElement(this.mLogRequestKey,
					this.mDefaultLogRequestKey);
		else {
			record.addWritableElement(this.mLogRequestKey, rid);
		}
		// When date printing is off the key is still added, with an empty value, so consumers
		// always find it.
		if (this.mDatePrint)
			record.addWritableElement(this.mFileDateKey, this.mFormat
					.format(new Date()));
		else {
			record.addWritableElement(this.mFileDateKey, "");
		}
		return record.getWritableElements();
	}

	public void startIndividualLog(String rid) {
		this.mReqId.set(rid);
	}

	public void endIndividualLog() {
		// Setting null rather than removing makes later records fall back to the default request
		// key.
		this.mReqId.set(null);
	}

	public void startService() throws Exception {
		// The pattern is read only here, so setFileDateFormat after start takes effect only on the
		// next start.
		this.mFormat = new SimpleDateFormat(this.mFileDateFormat);
		// Inheritable, so threads started after startIndividualLog carry the parent's id.
		this.mReqId = new InheritableThreadLocal();
		super.startService();
	}

	public void stopService() throws Exception {
		// Before start and after stop this field is null, so startIndividualLog, endIndividualLog
		// and record creation need a started service.
		this.mReqId = null;
		super.stopService();
	}

	protected LogEnqueuedRecord createLogEnqueuedRecord(LogMessageRecord lmr,
			Locale locale, String message, Throwable t) {
		LogEnqueuedRecord ler = new LogEnqueuedRecord(lmr, locale, message, t);

		// The id is captured when the record is created on the caller's thread, not when the
		// writable elements are built later.
		ler.setReqId((String) this.mReqId.get());
		return ler;
	}

	protected LogEnqueuedRecord createLogEnqueuedRecord(LogMessageRecord lmr,
			Locale locale, String[] argument, Throwable t) {
		LogEnqueuedRecord ler = new LogEnqueuedRecord(lmr, locale, argument, t);

		ler.setReqId((String) this.mReqId.get());
		return ler;
	}

	public String getLogRequestKey() {
		return this.mLogRequestKey;
	}

	public void setLogRequestKey(String mLogRequestKey) {
		this.mLogRequestKey = mLogRequestKey;
	}

	public String getDefaultLogRequestKey() {
		return this.mDefaultLogRequestKey;
	}

	public void setDefaultLogRequestKey(String mDefaultLogRequestKey) {
		this.mDefaultLogRequestKey = mDefaultLogRequestKey;
	}

	public boolean isDatePrint() {
		return this.mDatePrint;
	}

	public void setDatePrint(boolean mDatePrint) {
		this.mDatePrint = mDatePrint;
	}

	public String getFileDateKey() {
		return this.mFileDateKey;
	}

	public void setFileDateKey(String mFileDateKey) {
		this.mFileDateKey = mFileDateKey;
	}

	public String getFileDateFormat() {
		return this.mFileDateFormat;
	}

	public void setFileDateFormat(String mFileDateFormat) {
		this.mFileDateFormat = mFileDateFormat;
	}
}
