/*
 * A mutable simulator bridge with an id, a name and an online flag that defaults to true.
 */
package z9.drivers.video.eagleeye.api_sim

class SimBridge(var id: String, var name: String, var online: Boolean = true)
