/*
 * Ways a dev authenticates; OAUTH is the only one defined.
 */
package z9.om.dev

enum class DevAuthenticationType {
    OAUTH
}
