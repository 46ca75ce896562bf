package javax.microedition.midlet;

/**
 * MIDlet不能切换到要求的状态
 */
public class MIDletStateChangeException extends Exception {
}
