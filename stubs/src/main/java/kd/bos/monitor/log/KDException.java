// Stand-in for the platform class kd.bos.monitor.log.KDException.
package kd.bos.monitor.log;

public class KDException extends RuntimeException {
}
