/*
 * Declares one method, getUserAgent, which returns a user agent string.
 */
package app.version;

public interface UserAgentProvider {
    String getUserAgent();
}
