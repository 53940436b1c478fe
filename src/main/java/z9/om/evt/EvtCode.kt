/*
 * Event codes that a platform lists in DevPlatformInfo's evtCodes set.
 */
package z9.om.evt

enum class EvtCode {
    VMS_ONLINE,
    VMS_OFFLINE,
    CAMERA_ONLINE,
    CAMERA_OFFLINE,
    VMD_ACTIVE,
    VIDEO_MOVIE_START,
    VIDEO_MOVIE_END
}
