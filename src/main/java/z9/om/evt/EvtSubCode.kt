/*
 * An enum with no constants, so any evtSubCodes set stays empty.
 */
package z9.om.evt

enum class EvtSubCode
