/*
 * Serves performance statistics from a PerformanceManager that startService looks up by the
 * configured service name. Each request branches on its cmd input: clear empties the statistics,
 * getRecord returns one resource's record in ds_record, and any other value returns every record,
 * sorted, in ds_list. Both datasets share one column layout and one date pattern, which each
 * request clones before use. setPerformanceServiceName must run before startService, and doAction
 * needs startService to have run.
 */
package tit.engine.monitoring;

import com.tobesoft.platform.data.Dataset;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.biz.BusinessContext;
import tit.biz.WebAction;
import tit.service.performance.PerformanceManager;
import tit.service.performance.PerformanceRecord;

public class PerformanceViewAction extends ServiceBase implements WebAction, PerformanceViewActionMBean {

	/**
	 * Set through the MBean setter; startService resolves it into mPerformance.
	 */
	private ServiceName mPerformanceServiceName;
	private PerformanceManager mPerformance;
	/**
	 * Shared template only; SimpleDateFormat keeps mutable state while formatting, so each request
	 * formats with its own clone instead.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");

	public void startService() throws Exception {
		// A null name stops startup with an IllegalArgumentException built from message
		// COMSVC0001.
		if (mPerformanceServiceName == null || mPerformanceServiceName.equals("")) {
			throw new IllegalArgumentException(getMessageRecordFactory().findEmbedMessage("COMSVC0001",
					"PerformanceServiceName"));
		}
		mPerformance = (PerformanceManager) ServiceManagerFactory.getServiceObject(mPerformanceServiceName);
	}

	public void stopService() throws Exception {
		// Drops the reference, so a later startService resolves the manager again.
		mPerformance = null;
	}

	public void doAction(BusinessContext ctx) throws Exception {
		String command = ctx.getInputVariable("cmd");
		// clear returns with no output dataset; getRecord hands off to selectPerformanceRecord,
		// which builds its own.
		if (command.equals("clear")) {
			mPerformance.clear();
			return;
		} else if (command.equals("getRecord")) {
			selectPerformanceRecord(ctx);
			return;
		}

		String isDesc = ctx.getInputVariable("isDesc");
		String sortKey = ctx.getInputVariable("sortKey");
		// sortKey must parse as an int, or parseInt throws NumberFormatException; isDesc becomes
		// true only for the text true in any letter case, so a null or other value passes false.
		int key = Integer.parseInt(sortKey);
		ArrayList list = mPerformance.toArray(key, Boolean.valueOf(isDesc).booleanValue());

		Dataset ds = getDataset("ds_list");
		SimpleDateFormat formatter = (SimpleDateFormat) this.formatter.clone();
		PerformanceRecord pr = null;
		// The dataset starts empty, so row idx is always the row appendRow just added.
		for (int idx = 0; idx < list.size(); idx++) {
			ds.appendRow();
			pr = (PerformanceRecord) list.get(idx);
			ds.setColumn(idx, "resName", pr.getResourceId());
			ds.setColumn(idx, "best", pr.getBestPerformance());
			ds.setColumn(idx, "bestDate", formatter.format(pr
					.getBestPerformanceTime()));
			ds.setColumn(idx, "worst", pr.getWorstPerformance());
			ds.setColumn(idx, "worstDate", formatter.format(pr
					.getWorstPerformanceTime()));
			ds.setColumn(idx, "avg", pr.getAveragePerformance());
			ds.setColumn(idx, "count", pr.getCallTime());
			ds.setColumn(idx, "lastTime", formatter.format(pr
					.getLastCallTime()));
		}
		ctx.addOutputDataset(ds);
	}

	private void selectPerformanceRecord(BusinessContext ctx) throws Exception {
		String resName = ctx.getInputVariable("resName");
		PerformanceRecord pr = mPerformance.getPerformanceRecord(resName);
		// An unknown resource gives an error result and no ds_record dataset.
		if (pr == null) {
			ctx.makeErrorResult(getMessageRecordFactory().findEmbedMessage("COMSVC0001",
					"PerformanceRecord Resource Id"));
			return;
		}

		Dataset ds = getDataset("ds_record");
		SimpleDateFormat formatter = (SimpleDateFormat) this.formatter.clone();
		ds.appendRow();
		ds.setColumn(0, "resName", pr.getResourceId());
		ds.setColumn(0, "best", pr.getBestPerformance());
		ds.setColumn(0, "bestDate", formatter
				.format(pr.getBestPerformanceTime()));
		ds.setColumn(0, "worst", pr.getWorstPerformance());
		ds.setColumn(0, "worstDate", formatter.format(pr
				.getWorstPerformanceTime()));
		ds.setColumn(0, "avg", pr.getAveragePerformance());
		ds.setColumn(0, "count", pr.getCallTime());
		ds.setColumn(0, "lastTime", formatter.format(pr.getLastCallTime()));
		ctx.addOutputDataset(ds);
	}

	/**
	 * Builds an empty dataset with the eight columns both branches fill; every column gets the
	 * same type code, with width 300 for resName and 100 for the rest.
	 */
	private Dataset getDataset(String name) {
		Dataset ds = new Dataset(name);
		ds.addColumn("resName", (short) 1, 300);
		ds.addColumn("best", (short) 1, 100);
		ds.addColumn("bestDate", (short) 1, 100);
		ds.addColumn("worst", (short) 1, 100);
		ds.addColumn("worstDate", (short) 1, 100);
		ds.addColumn("count", (short) 1, 100);
		ds.addColumn("avg", (short) 1, 100);
		ds.addColumn("lastTime", (short) 1, 100);
		return ds;
	}

	public ServiceName getPerformanceServiceName() {
		return mPerformanceServiceName;
	}

	public void setPerformanceServiceName(ServiceName performanceServiceName) {
		mPerformanceServiceName = performanceServiceName;
	}
}
