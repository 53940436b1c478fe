/*
 * Describes the Eagle Eye video platform to the rest of the system: one DevPlatformInfo is built
 * in the companion object and getInstance hands back that same object. It lists the VMS and camera
 * device types, a VMS resync action, the events the platform raises, a cross-authenticator named
 * by class string, and a VMS creation template.
 */
package z9.platform.video

import java.util.EnumSet
import java.util.HashMap

import z9.drivers.video.eagleeye.DevCreationTemplateData_VMS_EAGLE_EYE
import z9.obfuscation.NoObfuscate
import z9.obfuscation.NoObfuscateReason
import z9.om.api.DevCreationTemplateType
import z9.om.dev.DevPlatform
import z9.om.dev.DevSubType
import z9.om.dev.DevType
import z9.om.dev.actions.DevActionType
import z9.om.evt.EvtCode
import z9.om.evt.EvtSubCode
import z9.platform.DevActionCapabilities
import z9.platform.DevPlatformInfo
import z9.platform.DevPlatformInfoBuilder
import z9.platform.DevPlatformInfoHolder
import z9.platform.VideoCapabilities

@NoObfuscate(reason = NoObfuscateReason.REFLECTION)
class EagleEyeDevPlatformInfoHolder : DevPlatformInfoHolder
{
	companion object
	{
		private val EVT_CODES = EnumSet.of(
				EvtCode.VMS_ONLINE,
				EvtCode.VMS_OFFLINE,
				EvtCode.CAMERA_ONLINE,
				EvtCode.CAMERA_OFFLINE,
				EvtCode.VMD_ACTIVE,
				EvtCode.VIDEO_MOVIE_START,
				EvtCode.VIDEO_MOVIE_END)
		// An empty set, not null, means the platform raises no sub-codes.
		private val EVT_SUB_CODES = EnumSet.noneOf(EvtSubCode::class.java)

		// Built once, when the companion object initializes. The authenticator is named only as a
		// string, so renaming that class needs this text changed too.
		private val INSTANCE = DevPlatformInfoBuilder(
				DevPlatform.VIDEO_EAGLE_EYE,
				arrayOf(DevType.VMS, DevType.CAMERA),
				arrayOf<DevSubType>(),
				DevActionCapabilities(
						arrayOf(DevActionType.VMS_RESYNC)),
				EVT_CODES,
				EVT_SUB_CODES,
				VideoCapabilities(
						"z9.drivers.video.eagleeye.EagleEyeCrossAuthenticator"),
				DevPlatformInfo.add(
						DevCreationTemplateType.VMS_EAGLE_EYE,
						DevCreationTemplateData_VMS_EAGLE_EYE.Factory::class.java,
						HashMap()))
				.build()
	}
	
	override fun getInstance(): DevPlatformInfo
	{
		// Every caller gets the same shared object.
		return INSTANCE
	}
}
