/*
 * Declares EagleEyeDriverConfig as an empty class with no members or behavior.
 */
package z9.config.video

class EagleEyeDriverConfig
