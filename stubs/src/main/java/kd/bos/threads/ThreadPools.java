// Stand-in for the platform class kd.bos.threads.ThreadPools: runs a job once on a daemon thread of its own.
package kd.bos.threads;

public class ThreadPools {

    public static void executeOnce(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }
}
