/*
 * Wraps the array of DevActionType values that a platform supports.
 */
package z9.platform

import z9.om.dev.actions.DevActionType

class DevActionCapabilities(val actionTypes: Array<DevActionType>)
