// Stand-in for the platform class kd.bos.mq.MessagePublisher: appends messages to one in-memory queue.
package kd.bos.mq;

import java.util.List;

public class MessagePublisher {

    private final List<Object> queue;

    private boolean closed;

    MessagePublisher(List<Object> queue) {
        this.queue = queue;
    }

    public void publishInDbTranscation(String appId, Object message) {
        if (closed) {
            throw new IllegalStateException("publisher is closed");
        }
        queue.add(message);
    }

    public void close() {
        closed = true;
    }
}
