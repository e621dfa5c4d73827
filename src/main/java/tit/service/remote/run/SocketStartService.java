/*
 * Command-line entry point that takes exactly one path to a service configuration file and hands
 * it as a URL to ServiceManagerFactory.loadManager. On success it parks the main thread in an
 * endless sleep loop so the started services keep running. A wrong argument count, a missing file
 * or a false load result prints a message and returns, and any Throwable is printed to standard
 * output.
 */
package tit.service.remote.run;

import java.io.File;

import tit.base.ServiceManagerFactory;

/**
 * socket 방식으로 서비스를 시작한다..<br>
 * java tit.service.remote.run.SocketStartService [service-url]
 */
public class SocketStartService
{
	private static final String C_LINE = "======================================";

	public static void main(String[] pAgrs)
	{
		try
		{
			if (pAgrs.length != 1)
			{
				System.out.println(C_LINE);
				System.out.println("socket service start error");
				System.out.println("service-url is not found.");

				return;
			}

			String	tServiceUrlStr = pAgrs[0];

			System.out.println(C_LINE);
			System.out.println("socket service start");
			System.out.println("service-url : " + tServiceUrlStr);
			System.out.println(C_LINE);

			File	tServiceConfigFile = new File(tServiceUrlStr);

			if (tServiceConfigFile.exists())
			{
				boolean	tStarted = ServiceManagerFactory.loadManager(tServiceConfigFile.toURL());

				if (!tStarted)
				{
					System.out.println("socket service start error");
					return;
				}
				System.out.println(C_LINE);
				System.out.println("socket service started");

				// keep the process alive while the services run
				while(true)
				{
					try
					{
						// Each pass sleeps ten minutes, and any exception from the sleep is
						// ignored, so this loop never ends.
						Thread.sleep(10 * 60 * 1000);
					}
					catch(Exception ex)
					{

					}
				}
			}
			else
			{
				System.out.println(tServiceUrlStr + " is not exist.");
			}
		}
		catch(Throwable t)
		{
			System.out.println("exception :\n");
			t.printStackTrace(System.out);
		}
	}
}
