/*
 * Reports the JVM, operating system, memory, host and thread figures of the running server as a
 * one-row dataset named ds_system. doAction reads them from a ServerInfo service that startService
 * resolves from the configured service name, so startService must run first. Memory byte counts
 * pass through getSize, which turns them into text in megabytes or kilobytes.
 */
package tit.engine.monitoring;

import java.net.InetAddress;

import com.tobesoft.platform.data.Dataset;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.biz.BusinessContext;
import tit.biz.WebAction;
import tit.service.core.ctx.ServerInfo;

public class ServerInfoviewAction extends ServiceBase implements WebAction {

	private ServiceName mServerInfoServiceName;
	private ServerInfo mServerInfo;

	public void doAction(BusinessContext ctx) throws Exception {
		Dataset ds = new Dataset("ds_system");
		ds.addColumn("JAVA_VERSION", (short) 1, 100);
		ds.addColumn("JAVA_VENDOR", (short) 1, 100);
		ds.addColumn("JAVA_VM_NAME", (short) 1, 100);
		ds.addColumn("JAVA_VM_VERSION", (short) 1, 100);
		ds.addColumn("JAVA_VM_VENDOR", (short) 1, 100);
		ds.addColumn("OS_NAME", (short) 1, 100);
		ds.addColumn("OS_VERSION", (short) 1, 100);
		ds.addColumn("OS_ARCH", (short) 1, 100);
		ds.addColumn("TOTAL_MEMORY", (short) 1, 100);
		ds.addColumn("USED_MEMORY", (short) 1, 100);
		ds.addColumn("FREE_MEMORY", (short) 1, 100);
		ds.addColumn("MAX_MEMORY", (short) 1, 100);
		ds.addColumn("AVAILABLE_PROCESSORS", (short) 1, 100);
		ds.addColumn("HOST_NAME", (short) 1, 100);
		ds.addColumn("HOST_ADDRESS", (short) 1, 100);
		ds.addColumn("ACTIVE_THREAD_COUNT", (short) 1, 100);
		ds.addColumn("ACTIVE_THREAD_GROUP_COUNT", (short) 1, 100);

		// The index appendRow returns addresses every column set below.
		int row = ds.appendRow();
		ds.setColumn(row, "JAVA_VERSION", mServerInfo.getJavaVersion());
		ds.setColumn(row, "JAVA_VENDOR", mServerInfo.getJavaVendor());
		ds.setColumn(row, "JAVA_VM_NAME", mServerInfo.getJavaVMName());
		ds.setColumn(row, "JAVA_VM_VERSION", mServerInfo.getJavaVMVersion());
		ds.setColumn(row, "JAVA_VM_VENDOR", mServerInfo.getJavaVMVendor());
		ds.setColumn(row, "OS_NAME", mServerInfo.getOSName());
		ds.setColumn(row, "OS_VERSION", mServerInfo.getOSVersion());
		ds.setColumn(row, "OS_ARCH", mServerInfo.getOSArch());
		ds.setColumn(row, "TOTAL_MEMORY", getSize(mServerInfo.getTotalMemory()));
		ds.setColumn(row, "USED_MEMORY", getSize(mServerInfo.getUsedMemory()));
		ds.setColumn(row, "FREE_MEMORY", getSize(mServerInfo.getFreeMemory()));
		ds.setColumn(row, "MAX_MEMORY", getSize(mServerInfo.getMaxMemory()));
		ds.setColumn(row, "AVAILABLE_PROCESSORS", mServerInfo
				.getAvailableProcessors());
		ds.setColumn(row, "HOST_NAME", mServerInfo.getHostName());
		// The address comes straight from InetAddress rather than ServerInfo; an unresolvable
		// local host raises UnknownHostException out of doAction.
		ds.setColumn(row, "HOST_ADDRESS", InetAddress.getLocalHost().getHostAddress());
		ds.setColumn(row, "ACTIVE_THREAD_COUNT", mServerInfo.getActiveThreadCount());
		ds.setColumn(row, "ACTIVE_THREAD_GROUP_COUNT", mServerInfo
				.getActiveThreadGroupCount());

		ctx.addOutputDataset(ds);
	}

	/**
	 * Integer arithmetic gives three decimals of the next unit down: 3,670,016 bytes is kb 3584,
	 * mb 3, fraction 512*1000/1024 = 500, so "3.500 MBytes ". Megabytes are used only when mb
	 * exceeds 1, so 1,572,864 bytes (kb 1536, mb 1) reads "1536.000 KBytes ". The text always ends
	 * in a space.
	 */
	private static String getSize(long size) {
		long kb = size / 1024;
		long mb = kb / 1024;

		if (mb > 1) {
			return String.format("%d.%03d", mb, (kb % 1024) * 1000 / 1024) + " MBytes ";
		} else {
			return String.format("%d.%03d", kb, (size % 1024) * 1000 / 1024) + " KBytes ";
		}
	}

	public void startService() throws Exception {
		// A null name stops startup with an IllegalArgumentException built from message
		// COMSVC0001.
		if (mServerInfoServiceName == null || mServerInfoServiceName.equals("")) {
			throw new IllegalArgumentException(getMessageRecordFactory().findEmbedMessage("COMSVC0001",
					"ServerInfo ServiceName"));
		}
		mServerInfo = (ServerInfo) ServiceManagerFactory
				.getServiceObject(mServerInfoServiceName);
	}

	public void stopService() throws Exception {
		mServerInfo = null;
	}

	public ServiceName getServerInfoServiceName() {
		return mServerInfoServiceName;
	}

	public void setServerInfoServiceName(ServiceName serverInfoServiceName) {
		mServerInfoServiceName = serverInfoServiceName;
	}
}
