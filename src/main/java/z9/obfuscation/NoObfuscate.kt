package z9.obfuscation

/**
 * Every use must name a reason, since there is no default.
 */
annotation class NoObfuscate(val reason: NoObfuscateReason)
