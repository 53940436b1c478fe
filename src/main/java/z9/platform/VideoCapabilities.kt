/*
 * Names the VideoCrossAuthenticator class that callers create by reflection.
 */
package z9.platform

class VideoCapabilities(val crossAuthenticatorClassName: String)
