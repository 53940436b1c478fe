/*
 * A marker annotation with no parameters and no behavior of its own.
 */
package z9.obfuscation

annotation class Obfuscate
