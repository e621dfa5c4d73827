/*
 * Checks DayTimerSchedulerService against a date-keyed schedule mapping built from temporary
 * service definitions. Each schedule class appends its simple name to the shared RUNS list, so the
 * tests can count and order runs. The first test drives the service's CheckDay by hand to check a
 * catch-up run at load, one run when the set time is due, no second run the same day, and no run
 * after stop. The second test checks the next run time worked out from StartHHMM and
 * LastExecuteDay, and which factory each date key selects.
 */
package tit.service.scheduler;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import tit.base.ServiceManagerFactory;
import tit.util.TitUtility;

public class DayTimerSchedulerServiceTest
{
   /**
    * Shared by every Run instance and both tests, so each test clears it first; the synchronized
    * wrapper covers appends from the daemon thread.
    */
   static final List<String> RUNS = Collections.synchronizedList(new ArrayList<String>());

   /**
    * Each run appends only the concrete subclass's simple name, so the list shows which factory's
    * schedule ran.
    */
   public static class Run implements TimerSchedule
   {
      public void setScheduler(Scheduler scheduler) { }
      public void executeForce() { RUNS.add(getClass().getSimpleName()); }
   }
   /**
    * Empty subclasses whose only job is to give distinct names, one for each factory in mapping().
    */
   public static class Today extends Run { }
   public static class Other extends Run { }
   public static class Default extends Run { }

   /** the day's schedules (matching date key) run at start after a past LastExecuteDay, again when the set time comes, not twice a day, and not after the service stops its daemon. */
   @Test
   public void runsTheDaysSchedulesOnceADayUntilStopped() throws Throwable
   {
      RUNS.clear();
      // Daemon threads alive before loading; subtracting this set later isolates the one CheckDay
      // thread this load starts.
      Set<Thread> daemons = daemons();
      // A LastExecuteDay long past marks today as not yet run, so loading runs the day's schedules
      // at once.
      File def = definition(mapping() + service("Scheduler", DayTimerSchedulerService.class, "ScheduleFactoryServiceName", "Mapping",
            "LastExecuteDay", "20000101"));
      try
      {
         assertTrue(ServiceManagerFactory.loadManager(def.getPath()));
         DayTimerSchedulerService scheduler = scheduler("Scheduler");
         // The Mapping factory maps today's yyyyMMdd key to TodayFactory, so the load-time run
         // yields exactly one "Today".
         assertEquals(Arrays.asList("Today"), RUNS);
         // A separate CheckDay built on the same service, so checks can be triggered on demand
         // instead of waiting for the daemon.
         DayTimerSchedulerService.CheckDay check = scheduler.new CheckDay();
         // The execute time is still ahead, so this check runs nothing and the count stays at 1.
         check.consume(null, null);
         assertEquals(1, RUNS.size());
         // Moving the execute time one second into the past makes the next check due; the first
         // consume runs once, and the second finds the day already run.
         scheduler.mExecuteTime = System.currentTimeMillis() - 1000;
         check.consume(null, null);
         check.consume(null, null);
         assertEquals(Arrays.asList("Today", "Today"), RUNS);

         // Threads alive now minus those seen before loading leaves exactly the daemon this
         // service started.
         Set<Thread> started = daemons();
         started.removeAll(daemons);
         assertEquals(1, started.size());
         // Zero makes the execute time overdue, so a run after stop can only be prevented by the
         // stop itself.
         scheduler.mExecuteTime = 0;
         scheduler.stop();
         for (Thread thread : started)
         {
            // Waits up to five seconds for each started daemon to end before asserting it has.
            thread.join(5000);
            assertFalse(thread.isAlive());
         }
         // Even with the time overdue, a check after stop must not add a third run.
         check.consume(null, null);
         assertEquals(2, RUNS.size());
      }
      finally
      {
         ServiceManagerFactory.unloadManager(def.getPath());
      }
   }

   /** Next run at StartHHMM: today when ahead, tomorrow when past or already run today; an unparsable one fails. Date keys pick their factory, else the default. */
   @Test
   public void nextRunTimeAndDateKeys() throws Exception
   {
      RUNS.clear();
      long now = System.currentTimeMillis();
      // Two minutes ahead and two minutes back, both formatted as HHmm, give one start time still
      // to come today and one already passed.
      String ahead = TitUtility.getDateTimeString("HHmm", now + 120000);
      String past = TitUtility.getDateTimeString("HHmm", now - 120000);
      String today = TitUtility.getDateTimeString("yyyyMMdd");
      // Ahead expects today, Past expects tomorrow, Done (already run today) expects tomorrow, and
      // Bad's "9:30" does not match the HHmm form.
      File def = definition(mapping() + service("Ahead", DayTimerSchedulerService.class, "StartHHMM", ahead)
            + service("Past", DayTimerSchedulerService.class, "StartHHMM", past)
            + service("Done", DayTimerSchedulerService.class, "StartHHMM", ahead, "LastExecuteDay", today)
            + service("Bad", DayTimerSchedulerService.class, "StartHHMM", "9:30"));
      try
      {
         // Loading reports false because the Bad service fails, but the other services still load
         // and are checked below.
         assertFalse(ServiceManagerFactory.loadManager(def.getPath()));
         assertEquals(minute(now + 120000), scheduler("Ahead").mExecuteTime);
         // Past's time, shifted one day with getDay, gives tomorrow at the same HHmm.
         assertEquals(TitUtility.getTime(TitUtility.getDay(TitUtility.getDateTimeString("yyyyMMddHHmm", now - 120000), 1, "yyyyMMddHHmm"), "yyyyMMddHHmm"),
               scheduler("Past").mExecuteTime);
         assertEquals(TitUtility.getTime(TitUtility.getDay(today, 1, "yyyyMMdd") + ahead, "yyyyMMddHHmm"), scheduler("Done").mExecuteTime);
         assertNull(ServiceManagerFactory.getServiceObject("s8#Bad"));
         // None of these four services set LastExecuteDay in the past, and no start time has come
         // yet, so nothing ran during loading.
         assertTrue(RUNS.isEmpty());

         ScheduleFactory mapping = (ScheduleFactory) ServiceManagerFactory.getServiceObject("s8#Mapping");
         // A Date on 20000101 at noon is reduced by the evaluator to the 20000101 key, which
         // selects OtherFactory.
         assertTrue(mapping.getSchedules(new Date(TitUtility.getTime("200001011200", "yyyyMMddHHmm")))[0] instanceof Other);
         // No key matches 20000102, so the default factory answers.
         assertTrue(mapping.getSchedules(new Date(TitUtility.getTime("20000102", "yyyyMMdd")))[0] instanceof Default);
         // Passing the key as a String also returns the default factory's schedule, as this
         // assertion fixes.
         assertTrue(mapping.getSchedules("20000101")[0] instanceof Default);
      }
      finally
      {
         ServiceManagerFactory.unloadManager(def.getPath());
      }
   }

   /** Evaluator, three class factories, and a date mapping: today, 20000101, else the default. */
   private static String mapping()
   {
      // Key pairs are newline-separated "key=factory" entries; today's key is computed on each
      // call, so it matches the date the test runs on.
      return service("Evaluator", FormatDateEvaluatorService.class)
            + service("TodayFactory", ClassScheduleFactoryService.class, "ScheduleClassNames", Today.class.getName())
            + service("OtherFactory", ClassScheduleFactoryService.class, "ScheduleClassNames", Other.class.getName())
            + service("DefaultFactory", ClassScheduleFactoryService.class, "ScheduleClassNames", Default.class.getName())
            + service("Mapping", DateMappingScheduleFactoryService.class, "DateEvaluatorServiceName", "Evaluator",
                  "KeyAndScheduleFactoryServiceNames", TitUtility.getDateTimeString("yyyyMMdd") + "=TodayFactory\n20000101=OtherFactory",
                  "DefaultScheduleFactoryServiceName", "DefaultFactory");
   }

   /**
    * Attributes are alternating name and value strings; an odd count makes attributes[i + 1] throw
    * ArrayIndexOutOfBoundsException. Values are inserted without escaping, so they must not
    * contain XML markup characters.
    */
   private static String service(String name, Class<?> code, String... attributes)
   {
      StringBuilder s = new StringBuilder("<service name='" + name + "' code='" + code.getName() + "'>");
      for (int i = 0; i < attributes.length; i += 2)
         s.append("<attribute name='" + attributes[i] + "'>" + attributes[i + 1] + "</attribute>");
      return s.append("</service>").toString();
   }

   private static File definition(String services) throws Exception
   {
      File def = File.createTempFile("scheduler", ".xml");
      def.deleteOnExit();
      // A single manager named s8, so every service is looked up as "s8#" plus its name.
      Files.writeString(def.toPath(), "<server><manager name='s8'>" + services + "</manager></server>");
      return def;
   }

   private static DayTimerSchedulerService scheduler(String name)
   {
      return (DayTimerSchedulerService) ServiceManagerFactory.getServiceObject("s8#" + name);
   }

   /**
    * Formatting to yyyyMMddHHmm and parsing back drops seconds and milliseconds, so 12:34:56.789
    * becomes 12:34:00.000, the precision an HHmm start time carries.
    */
   private static long minute(long time)
   {
      return TitUtility.getTime(TitUtility.getDateTimeString("yyyyMMddHHmm", time), "yyyyMMddHHmm");
   }

   private static Set<Thread> daemons()
   {
      Set<Thread> daemons = new HashSet<Thread>();
      // Matches threads by name suffix, the binary name of the CheckDay inner class.
      for (Thread thread : Thread.getAllStackTraces().keySet())
         if (thread.isAlive() && thread.getName().endsWith("DayTimerSchedulerService$CheckDay"))
            daemons.add(thread);
      return daemons;
   }
}
