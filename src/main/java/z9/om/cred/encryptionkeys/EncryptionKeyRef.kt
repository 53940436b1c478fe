/*
 * An embeddable reference naming an EncryptionKey by its keyIdentifier, or nothing when null.
 */
package z9.om.cred.encryptionkeys

import javax.persistence.Embeddable

@Embeddable
class EncryptionKeyRef(var keyIdentifier: String? = null)
