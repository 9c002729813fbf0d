// Stand-in for the SMS verification SDK's cn.smssdk.EventHandler: the callback SMSSDK answers.
package cn.smssdk;

public class EventHandler {

    /**
     * event is one of SMSSDK's EVENT_ constants; result RESULT_COMPLETE or RESULT_ERROR; on an
     * error data is the Throwable.
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
