/**
 * Single-method callback that receives one untyped argument.
 */
public interface Callback2 {
    void handle(Object arg);
}
