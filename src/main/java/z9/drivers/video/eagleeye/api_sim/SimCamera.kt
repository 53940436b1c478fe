/*
 * A mutable simulator camera with an id, a name, an optional bridge id and online true by default.
 */
package z9.drivers.video.eagleeye.api_sim

class SimCamera(var id: String, var name: String, var bridgeId: String?, var online: Boolean = true)
