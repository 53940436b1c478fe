/*
 * Holds the same eight values as DevPlatformInfo and builds one from them. build hands over the
 * same array, set and map references without copying them, so every info built from one builder
 * shares them.
 */
package z9.platform

import z9.db.importexport.demodata.DevCreationTemplateDataFactory
import z9.om.api.DevCreationTemplateType
import z9.om.dev.DevPlatform
import z9.om.dev.DevSubType
import z9.om.dev.DevType
import z9.om.evt.EvtCode
import z9.om.evt.EvtSubCode

class DevPlatformInfoBuilder(
    private val devPlatform: DevPlatform,
    private val devTypes: Array<DevType>,
    private val devSubTypes: Array<DevSubType>,
    private val actionCapabilities: DevActionCapabilities,
    private val evtCodes: Set<EvtCode>,
    private val evtSubCodes: Set<EvtSubCode>,
    private val videoCapabilities: VideoCapabilities,
    private val templateFactories: Map<DevCreationTemplateType, Class<out DevCreationTemplateDataFactory>>
) {
    fun build() = DevPlatformInfo(
        devPlatform, devTypes, devSubTypes, actionCapabilities,
        evtCodes, evtSubCodes, videoCapabilities, templateFactories
    )
}
