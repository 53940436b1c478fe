@file:JvmName("EagleEyeApiSimKt")

package z9.drivers.video.eagleeye.api_sim

import org.apache.logging.log4j.LogManager

private val logger = LogManager.getLogger(EagleEyeApiSim::class.java)
