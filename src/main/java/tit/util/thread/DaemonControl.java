package tit.util.thread;

/**
 * DaemonRunnable 에 넘겨지는, 작업을 수행 중인 데몬.
 */
public interface DaemonControl
{
}
