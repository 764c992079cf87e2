package javax.wireless.messaging;

/**
 * Stand-in for the WMA API (JSR 120), which no package serves: only what GameApp.sendSms uses.
 */
public interface Message {
}
