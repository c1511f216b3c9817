// Stand-in for the platform class kd.bos.form.events.MessageBoxClosedEvent: how a message box closed.
package kd.bos.form.events;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent {

    private final MessageBoxResult result;

    private final String customVaule;

    public MessageBoxClosedEvent(MessageBoxResult result, String customVaule) {
        this.result = result;
        this.customVaule = customVaule;
    }

    public MessageBoxResult getResult() {
        return result;
    }

    public String getCustomVaule() {
        return customVaule;
    }
}
