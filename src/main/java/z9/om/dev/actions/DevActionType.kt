/*
 * Actions a platform can offer on its devs; VMS_RESYNC is the only one.
 */
package z9.om.dev.actions

enum class DevActionType {
    VMS_RESYNC
}
