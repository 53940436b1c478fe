/*
 * Gives access to one platform's DevPlatformInfo; callers load implementations by class name.
 */
package z9.platform

interface DevPlatformInfoHolder {
    fun getInstance(): DevPlatformInfo
}
