/*
 * Template types, each naming the DevMod that the devs it creates receive.
 */
package z9.om.api

import z9.om.dev.DevMod

enum class DevCreationTemplateType(val devMod: DevMod) {
    VMS_EAGLE_EYE(DevMod.VMS_EAGLE_EYE)
}
