/*
 * Groups what a device platform declares: its platform, dev types and subtypes, supported actions,
 * event codes, video capabilities, and the factory class for each creation template type. The
 * tests and the example read it to reach the template factories and the cross-authenticator class
 * by reflection.
 */
package z9.platform

import z9.db.importexport.demodata.DevCreationTemplateDataFactory
import z9.om.api.DevCreationTemplateType
import z9.om.dev.DevPlatform
import z9.om.dev.DevSubType
import z9.om.dev.DevType
import z9.om.evt.EvtCode
import z9.om.evt.EvtSubCode

class DevPlatformInfo(
    val devPlatform: DevPlatform,
    val devTypes: Array<DevType>,
    val devSubTypes: Array<DevSubType>,
    val actionCapabilities: DevActionCapabilities,
    val evtCodes: Set<EvtCode>,
    val evtSubCodes: Set<EvtSubCode>,
    val videoCapabilities: VideoCapabilities,
    val templateFactories: Map<DevCreationTemplateType, Class<out DevCreationTemplateDataFactory>>
) {
    companion object {
        /** Registers the template type's factory class in the map, and returns the map. */
        @JvmStatic
        fun add(
            type: DevCreationTemplateType,
            factoryClass: Class<out DevCreationTemplateDataFactory>,
            map: HashMap<DevCreationTemplateType, Class<out DevCreationTemplateDataFactory>>
        ): HashMap<DevCreationTemplateType, Class<out DevCreationTemplateDataFactory>> {
            // Returning the same map lets calls nest, as in add(A, F, add(B, G, HashMap())). A
            // repeated type replaces the earlier class.
            map[type] = factoryClass
            return map
        }
    }
}
