// Stand-in for the platform class kd.bos.exception.KDBizException: a business error with its message.
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message);
    }
}
