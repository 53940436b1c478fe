/*
 * Device platforms; VIDEO_EAGLE_EYE is the only constant.
 */
package z9.om.dev

enum class DevPlatform {
    VIDEO_EAGLE_EYE
}
