/*
 * Kinds of dev; VMS sets its own type, and the tests use NODE_DEV and CAMERA for parents.
 */
package z9.om.dev

enum class DevType {
    NODE_DEV,
    IO_CONTROLLER,
    VMS,
    CAMERA
}
