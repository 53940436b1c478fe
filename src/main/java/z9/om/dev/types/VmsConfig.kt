/*
 * Embedded in each VMS: an optional reference to the EncryptionKey used for cross-authentication.
 */
package z9.om.dev.types

import javax.persistence.Embeddable
import javax.persistence.Embedded
import z9.om.cred.encryptionkeys.EncryptionKeyRef

@Embeddable
class VmsConfig {
    @Embedded
    var encryptionKeyRef: EncryptionKeyRef? = null
}
