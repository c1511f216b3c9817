// Stand-in for the platform class kd.bos.mq.MQFactory: publishers that append messages to in-memory queues
// the host reads.
package kd.bos.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();

    private static final Map<String, List<Object>> QUEUES = new ConcurrentHashMap<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queueName) {
        return new MessagePublisher(getQueue(queueName));
    }

    /** the messages published to the queue, oldest first; the host reads (and may clear) them */
    public static List<Object> getQueue(String queueName) {
        return QUEUES.computeIfAbsent(queueName, key -> Collections.synchronizedList(new ArrayList<>()));
    }
}
