// Stand-in for the platform class kd.bos.logging.LogFactory: logs to the console.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        String name = clazz.getName();
        return new Log() {
            public void info(String msg) {
                System.out.println("INFO  " + name + " - " + msg);
            }

            public void error(String msg) {
                System.err.println("ERROR " + name + " - " + msg);
            }

            public void error(Throwable e) {
                error(String.valueOf(e));
            }

            // Only the exception's toString is printed, so the stack trace is lost, unlike the
            // platform logger, which writes it.
            public void error(String msg, Throwable e) {
                error(msg + " " + e);
            }
        };
    }
}
