package tit.service.scheduler;

import java.util.Iterator;

import tit.base.ServiceName;
import tit.util.TitUtility;
import tit.util.thread.Daemon;
import tit.util.thread.DaemonControl;
import tit.util.thread.DaemonRunnable;

/**
 * 매일 한번씩 특정 시간에 주어진 task 를 수행하는 기능을 가진다.
 */
public class DayTimerSchedulerService
extends TimerSchedulerService
implements Scheduler, DayTimerSchedulerServiceMBean
{

	/**
	 * Last execution day in yyyyMMdd form. Only 8-character values are honoured.
	 */
	protected String mLastExecuteDay = null;

    /**
     * Daily start time in HHmm form, appended to a yyyyMMdd day.
     */
    protected String mStartHHMM = null;

/** 다음에 Schedule 을 수행할 시점. */
	protected long mExecuteTime = 0;

    protected transient Daemon daemon;

    public DayTimerSchedulerService()
    {
    }

//----------------------------------------------------------------------------
//    Timer Service MBean Lifecycle
//----------------------------------------------------------------------------
    public void startService() throws Exception
    {
        // Without a start time the daily time is the start time: the schedules run now when due
        // (LastExecuteDay before today, or ScheduleOnStart), and next a day from now.
        if (this.mStartHHMM == null)
        {
            if (this.mLastExecuteDay != null && this.mLastExecuteDay.length() == 8)
            {
				long last_exec_day = TitUtility.getTime(this.mLastExecuteDay, "yyyyMMdd");
				long cur_day = TitUtility.getTime(TitUtility.getDateTimeString("yyyyMMdd"), "yyyyMMdd");
				//마지막 시작한 날짜와 해야하는 날짜가 다르면 수행한다.
				if (last_exec_day < cur_day)this.startSchedule(this.scheduleFactoryKey);
            }
            else if (this.isScheduleOnStart) 
            {
				this.startSchedule(this.scheduleFactoryKey);
			}
            //Day Timer 를 실행시키는 시점 설정
            mExecuteTime = TitUtility.getTime(TitUtility.getDay(TitUtility.getDateTimeString("yyyyMMddHHmm"), 1, "yyyyMMddHHmm"), "yyyyMMddHHmm");
        }
		else
		{
			// Example: a start time of 0930 checked at 10:00 gives 09:30 tomorrow, and checked at
			// 09:00 gives 09:30 today.
			String cur_time = TitUtility.getDateTimeString("yyyyMMddHHmm");
			String cur_time_day = TitUtility.getDateTimeString("yyyyMMdd");

            //오늘 이미 수행했으면 내일 부터 시작한다.
            if (this.mLastExecuteDay != null && this.mLastExecuteDay.length() == 8
                    && Integer.parseInt(this.mLastExecuteDay) == Integer.parseInt(cur_time_day))
            {cur_time_day = TitUtility.getDay(this.mLastExecuteDay, 1, "yyyyMMdd");}

			String exec_time = cur_time_day + this.mStartHHMM;

			long cur_time_long = TitUtility.getTime(cur_time, "yyyyMMddHHmm");
			long exec_time_long = TitUtility.getTime(exec_time, "yyyyMMddHHmm");

			//실행시키는 시간이 과거 시간이면 날짜를 추가하여 다음날 부터 실행시킨다.
			if (exec_time_long < cur_time_long)
			{
				String exec_day = TitUtility.getDateTimeString("yyyyMMdd");
				exec_day = TitUtility.getDay(exec_day, 1, "yyyyMMdd");
                exec_time_long = TitUtility.getTime(exec_day + this.mStartHHMM, "yyyyMMddHHmm");
			}
			// An unparsable StartHHMM gives 0, which CheckDay would find due at every check.
			if (exec_time_long == 0) throw new IllegalArgumentException("StartHHMM : " + this.mStartHHMM);
			
			//날마다 수행하는 exec_time_long 설정
			this.mExecuteTime = exec_time_long;
		}
        // The daemon starts only after mExecuteTime is set in either branch.
        this.daemon = new Daemon(new CheckDay());
        this.daemon.start();
    }

    public void stopService() throws Exception
    {
        this.daemon.stop();
        this.stopSchedule();
    }

//----------------------------------------------------------------------------
//    Accessor
//----------------------------------------------------------------------------
    
    public String getLastExecuteDay(){return this.mLastExecuteDay;}
    public void setLastExecuteDay(String pName)
    {this.mLastExecuteDay = pName;}

    public void setScheduleFactoryServiceName(ServiceName pName)
    {this.scheduleFactoryServiceName = pName;}
    public ServiceName getScheduleFactoryServiceName(){return this.scheduleFactoryServiceName;}


//----------------------------------------------------------------------------
//    Timer Task operation Methods
//----------------------------------------------------------------------------

	/**
	 * ScheduleFactory Key 에 해당하는 Schedule 들을 수행한다.
	 */
	public synchronized void startSchedule(Object pKey)
	{
		if (this.getState() < 1 || this.getState() > 3) throw new IllegalStateException();

		// Each run stops the previous schedules and then adds those for pKey. Every schedule gets
		// this scheduler before executeForce runs it.
		this.stopSchedule();

		this.schedules.putAll(this.createScheduleMap(pKey));
		if (this.schedules.size() != 0)
		{
			//수행시킬 스케쥴의 스케쥴러를 Setting 해준다.
			Iterator ie = this.schedules.values().iterator();
			while (ie.hasNext())((TimerSchedule)ie.next()).setScheduler(this);
			//각 스케쥴을 즉시 수행시킨다.
			ie = this.schedules.values().iterator();
            while (ie.hasNext()) ((TimerSchedule)ie.next()).executeForce();
		}
	}

	public String getStartHHMM()
	{
		return mStartHHMM;
	}

	public void setStartHHMM(String startHHMM)
	{
		this.mStartHHMM = startHHMM;
	}

    //수행시간이 지났는가를 판단해서 startSchedule() 을 호출한다.    
    protected class CheckDay implements DaemonRunnable
    {
        /**
         * Next run is mExecuteTime plus one day, not now plus one day, so the daily time stays
         * fixed. For example, due at 09:30 and checked at 09:31, the next run is 09:30 tomorrow.
         * Exceptions are printed and swallowed so the daemon keeps looping.
         */
        public void consume(Object pData, DaemonControl pDaemonCtrl) throws Throwable
        {
            try
            {
                //수행시간이 되었는지를 판단.
                if (mExecuteTime < System.currentTimeMillis())
                {
                    startSchedule(scheduleFactoryKey);
					//다음 수행시간을 설정한다.
					String executeTimeStr = TitUtility.getDateTimeString("yyyyMMddHHmm", mExecuteTime);
					executeTimeStr = TitUtility.getDay(executeTimeStr, 1, "yyyyMMddHHmm");
					mExecuteTime = TitUtility.getTime(executeTimeStr, "yyyyMMddHHmm");
                }
            }
            catch(Exception e){e.printStackTrace();}
        }
        
        public void garbage(){}
        public boolean onStart(){ return true;}
        public boolean onResume(){ return true;}
        public boolean onStop(){ return true;}
        public boolean onSuspend(){ return true;}        
        /**
         * Sleeps one minute between checks, so a run can start up to about a minute late. An
         * interrupted sleep is printed and the check still follows; after stop, startSchedule
         * refuses to run.
         */
        public Object provide(DaemonControl pDaemonCtrl) throws Throwable
        {
            try
            {
            	//1분 대기한다.
                Thread.currentThread().sleep(1000*60);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }
}
