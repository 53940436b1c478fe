/*
 * Exception with a message; the driver test expects it when cross-authentication finds no
 * credential.
 */
package z9.drivers.video

class VideoCrossAuthenticationException(message: String) : Exception(message)
