/*
 * Device models, each tied to the DevPlatform it belongs to.
 */
package z9.om.dev

enum class DevMod(val devPlatform: DevPlatform) {
    VMS_EAGLE_EYE(DevPlatform.VIDEO_EAGLE_EYE)
}
