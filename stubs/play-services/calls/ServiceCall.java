/*
 * Stand-in for play-services' internal remote-call interface (no public name in the served jars):
 * a call that runs against a connected client and completes the caller's task.
 */
package calls;

public interface ServiceCall {
    void execute(Object client, Object callback);
}
